/*
 * Builds each list item for a league or team, showing its name, subtitle, an image loaded by
 * Picasso, and a checked or unchecked mark. The mark is first taken from the row's added flag. For
 * leagues and teams it is then replaced by a database check of whether the object id is already
 * stored, so only rows of any other type keep the flag's value.
 */
package com.bellevik.mbc.LeaguesAndTeams;

import africabet.zimbabwe.mbc.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bellevik.mbc.MarketDetails.DefaultImageTransformation;
import com.bellevik.mbc.ObjectModels.Requests.GetLeagueOrTeamRequest;
import com.bellevik.mbc.database.AppDatabaseHelper;

import java.util.List;

class LeagueOrTeamArrayAdapter extends ArrayAdapter<LeagueOrTeamRow> 
{
  private final Context context;
  private final List<LeagueOrTeamRow> items;
  private final AppDatabaseHelper database;

  LeagueOrTeamArrayAdapter(Context context, int textViewResourceId, List<LeagueOrTeamRow> items) 
  {
    super(context, textViewResourceId, items);
    
    this.items = items;
    this.context = context;
    this.database = AppDatabaseHelper.getInstance(this.context);
  }

  @Override
  public View getView(final int position, View v, ViewGroup parent) 
  {
	final LeagueOrTeamRow row = items.get(position);
    
	// Reuses the recycled view when one is given and inflates a new one only when it is null.
	if (v == null)
		v = LayoutInflater.from(getContext()).inflate(R.layout.initial_league_or_team_item, parent, false);
	
	TextView titleView = (TextView) v.findViewById(R.id.tv_title);
    // Set the text
    titleView.setText(row.getName());
    
    TextView subtitleView = (TextView) v.findViewById(R.id.tv_subtitle);
    subtitleView.setText(row.getSubtitle());
    
    /* Check if league or team already added */
    final ImageView iconView = (ImageView) v.findViewById(R.id.iv_icon);
    final ImageView addedIconView = (ImageView) v.findViewById(R.id.is_added);
    
    // Default mark; it remains only when the type is neither League nor Team.
    addedIconView.setImageResource(row.isAdded() ? R.drawable.ic_row_checked : R.drawable.ic_row_unchecked);
    
    if (row.getObjectType() == GetLeagueOrTeamRequest.eApplicationObjectType.League)
    {
    	// The placeholder and the error image are the same flag, so a slow or failed load looks
    	// the same as no image.
    	Picasso.with(context)
    		.load(row.getImageUrl())
			.placeholder(R.drawable.flag_international)
			.error(R.drawable.flag_international)
			.into(iconView);
    	
    	// This database answer overrides the mark set from isAdded above.
    	if (database.leagueExists(String.valueOf(row.getObjectId())))
        	addedIconView.setImageResource(R.drawable.ic_row_checked);
    	else
    		addedIconView.setImageResource(R.drawable.ic_row_unchecked);
    }
    else if (row.getObjectType() == GetLeagueOrTeamRequest.eApplicationObjectType.Team)
    {
    	// A new transformation is created on every getView call.
    	DefaultImageTransformation imageTransformation = new DefaultImageTransformation(context);
    	
    	Picasso.with(context)
	    	.load(row.getImageUrl())
	    	.placeholder(R.drawable.emblem_0000)
	    	.error(R.drawable.emblem_0000)
	    	.transform(imageTransformation)
	    	.into(iconView);
    	
    	// Same check as for leagues, but against the stored teams.
    	if (database.teamExists(String.valueOf(row.getObjectId())))
        	addedIconView.setImageResource(R.drawable.ic_row_checked);
        else
        	addedIconView.setImageResource(R.drawable.ic_row_unchecked);
    }
    
    return v;
  }
}
