/*
 * Shows league or team rows in a RecyclerView where a long press toggles a row's selection and,
 * once any row is selected, a plain tap toggles it too. Each bind recolours the row, shows a
 * selected marker in place of its bitmap, and rechecks whether any row is selected; when that
 * answer changes, the new search mode is pushed to the activity. The remove dialog gathers the
 * selected rows' ids and deletes them from the database as leagues for page 0 or teams for page 1.
 * On success it leaves search mode and reopens the page.
 */
package com.bellevik.mbc.LeaguesAndTeams;

import africabet.zimbabwe.mbc.R;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevik.mbc.FormatUtils;
import com.bellevik.mbc.MainActivity;
import com.bellevik.mbc.database.AppDatabaseHelper;

import java.util.ArrayList;

public class LeagueOrTeamAdapter extends RecyclerView.Adapter
{
	/**
	 * Assigned by reference in the constructor, so selection flags set here live on the caller's
	 * row objects as well.
	 */
	private final ArrayList<LeagueOrTeamRow> items;
	private final MainActivity activity;
	private final AppDatabaseHelper database;
	/**
	 * Records whether any row was selected at the last bind; it gates plain taps and lets bindItem
	 * notify the activity only when the value flips.
	 */
	private boolean searchMode = false;
		
	LeagueOrTeamAdapter(ArrayList<LeagueOrTeamRow> items, MainActivity activity) 
	{
	    this.items = items;
	    this.activity = activity;			
	    database = AppDatabaseHelper.getInstance(this.activity);
	}
	
	/**
	 * Stops at the first selected row; an empty list gives false.
	 */
	private boolean hasSelection()
	{
		for(LeagueOrTeamRow row : items)
			if (row.isSelected())
				return true;
		
		return false;
	}
						
	@Override
    public int getItemCount() 
	{
        return items.size();
    }
	
	/**
	 * Inflated with attach set to false because RecyclerView adds the item view to the parent
	 * itself.
	 */
	public LeagueOrTeamViewHolder createItemViewHolder(ViewGroup parent, int viewType) 
	{
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.leagues_and_teams_item, parent, false);
        return new LeagueOrTeamViewHolder(v);
    }
	
	@Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) 
	{
        bindItem((LeagueOrTeamViewHolder) holder, position);
    }
	
	/**
	 * Listeners are set again on every bind because holders are recycled, and each one captures
	 * the row for this position. The notifyDataSetChanged after a toggle rebinds every visible
	 * row, which is what recomputes searchMode.
	 */
	public void bindItem(LeagueOrTeamViewHolder holder, int position) 
	{
        final LeagueOrTeamRow row = items.get(position);

        holder.titleView.setText(row.getName());
        holder.subtitleView.setText(row.getSubtitle());
        
        holder.parentPanel.setOnClickListener(new View.OnClickListener() 
        {
		    @Override
		    public void onClick(View v) 
		    {
		    	// A plain tap only toggles once some row is already selected; before that it does
		    	// nothing.
		    	if (searchMode)
		    	{
			    	row.setSelected(!row.isSelected());
			    	notifyDataSetChanged();
		    	}		    	
		    }
		});
        holder.parentPanel.setOnLongClickListener(new View.OnLongClickListener()
        {
		    @Override
		    public boolean onLongClick(View v) 
		    {
		    	row.setSelected(!row.isSelected());
		    	notifyDataSetChanged();
		    	// Returning true consumes the long press, so the click listener does not also fire
		    	// and flip the row back.
		    	return true;
		    }
		});
        
        Bitmap icon = row.getIcon();
        int selectedRowBackgroundColor = android.support.v4.content.ContextCompat.getColor(activity, R.color.selectedRowBackgroundColor);
        int originalRowBackgroundColor = android.support.v4.content.ContextCompat.getColor(activity, R.color.originalRowBackgroundColor);
        
        // Both branches set the background and the icon, since a recycled holder may still show
        // the other state.
        if (row.isSelected())
        {
        	holder.parentPanel.setBackgroundColor(selectedRowBackgroundColor);
        	holder.iconView.setImageResource(R.drawable.ic_betslip_selected);
        }
        else
        {
        	holder.parentPanel.setBackgroundColor(originalRowBackgroundColor);        	
        	holder.iconView.setImageBitmap(icon);			        	
        }
        
        // Example: with rows A and B unselected, long-pressing A makes this true while searchMode
        // is false, so the activity is switched once; rebinding B sees no change and makes no
        // call.
        boolean buttonMode = hasSelection();
        
        // activity notification
        if (searchMode != buttonMode)
        {
        	searchMode = buttonMode;
        	activity.setSearchMode(searchMode);
		}
    }
	
	/**
	 * Sets the same flag on every row and then redraws, which runs bindItem and so updates search
	 * mode as well.
	 */
	void setAllSelected(boolean selected)
	{
		for(LeagueOrTeamRow item : items)
			item.setSelected(selected);
		
		// refresh the rows
		notifyDataSetChanged();
	}
	
	@Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) 
	{
		return createItemViewHolder(viewGroup, viewType);
    }
	
	/**
	 * Page 0 gets league texts and any other number gets team texts, but only 0 and 1 delete
	 * anything; for other numbers operationResult stays false and nothing follows.
	 */
	void showRemoveDialog(final int pageNumber)
	{
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity)
			    	.setTitle(activity.getString(pageNumber == 0 ? R.string.remove_selected_leagues : R.string.remove_selected_teams))
			    	.setMessage(activity.getString(pageNumber == 0 ? R.string.the_selected_leagues_will_be_removed : R.string.the_selected_teams_will_be_removed))
			    	.setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() 
			    	{
					    @Override
					    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
						public void onClick(DialogInterface dialog, int which) 
					    {
					        // Ids are object ids converted to strings, the form the database
					        // delete methods take.
					        ArrayList<String> itemOriginalIds = new ArrayList<String>();
					    	for(LeagueOrTeamRow row : items)
					    		if (row.isSelected()) 
					    			itemOriginalIds.add(String.valueOf(row.getObjectId()));
					    	
					    	String[] selectedIds = itemOriginalIds.toArray(new String[itemOriginalIds.size()]);
					    	boolean operationResult = false;
					    	
					    	if (pageNumber == 0)
					    	{
					    		operationResult = database.deleteFollowedLeagues(selectedIds);
					    	}
					    	else if (pageNumber == 1)
					    	{
					    		operationResult = database.deleteFollowedTeams(selectedIds);
					    	}
					    	
					    	// On failure there is no message, and the rows keep their selection.
					    	if (operationResult)
					    	{
								FormatUtils.showToast(
										activity, 
										activity.getString(pageNumber == 0 ? 
												R.string.the_selected_leagues_are_removed : R.string.the_selected_teams_are_removed), 2.0);
								
								// User notification 
								activity.setSearchMode(false);
								// Touch is turned off before the page is reopened.
								activity.setTouchEnabled(false);
								activity.openLeaguesPage(pageNumber);
					    	}
						}
					})
			    	.setNegativeButton(R.string.cancel, null)
			    	.setIcon(R.drawable.ic_dialog_warning);
		
		// show dialog
		android.support.v7.app.AlertDialog dialog = builder.show();
		
		// tint buttons
		FormatUtils.tintDialogButtons(activity, dialog);
	}
	
	/**
	 * Looks the four views up once per inflated item so that binds only set values.
	 */
	static class LeagueOrTeamViewHolder extends RecyclerView.ViewHolder 
	{
		final LinearLayout parentPanel;
		final ImageView iconView;
		final TextView titleView;
		final TextView subtitleView;

		LeagueOrTeamViewHolder(View itemView) 
		{
		    super(itemView);
		    
		    parentPanel = (LinearLayout) itemView.findViewById(R.id.parent_panel);
		    iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
		    titleView = (TextView) itemView.findViewById(R.id.tv_title);
		    subtitleView = (TextView) itemView.findViewById(R.id.tv_subtitle);
		}
	}
}
