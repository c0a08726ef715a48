/*
 * Binds rows to list items, showing the title, subtitle, crest and a checked or unchecked mark,
 * with the checked state re-read from the activity's selection lists on every bind. Tapping a row
 * flips its added flag, updates the matching selection list of the activity, and redraws the list.
 * League and team rows differ only in their placeholder image and in a transformation applied to
 * team crests.
 */
package com.bellevik.mbc.InitialSetup;

import africabet.zimbabwe.mbc.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.bellevik.mbc.LeaguesAndTeams.LeagueOrTeamRow;
import com.bellevik.mbc.MarketDetails.DefaultImageTransformation;

import java.util.List;

class LeagueOrTeamAdapter extends ArrayAdapter<LeagueOrTeamRow> {

    /**
     * The same list is handed to super, so the ArrayAdapter count and item lookups read it.
     */
    private final List<LeagueOrTeamRow> items;

    private final Context context;

    private final InitialSetupActivity activity;

    LeagueOrTeamAdapter(Context context, int resource, List<LeagueOrTeamRow> items, InitialSetupActivity activity) {
        super(context, resource, items);
        this.items = items;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final LeagueOrTeamRow row = items.get(position);

        // Recycled views are reused; inflating happens only when the list passes no view.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.initial_league_or_team_item, parent, false);
        }

        TextView tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
        TextView tvSubtitle = (TextView)convertView.findViewById(R.id.tv_subtitle);
        ImageView isAdded = (ImageView)convertView.findViewById(R.id.is_added);
        ImageView ivIcon = (ImageView)convertView.findViewById(R.id.iv_icon);

        tvTitle.setText(row.getName());
        tvSubtitle.setText(row.getSubtitle());

        // Sets the mark from the row's stored flag; the switch below refreshes that flag from the
        // activity and then only sets the checked image.
        isAdded.setImageResource(row.isAdded() ?
                R.drawable.ic_row_checked :
                R.drawable.ic_row_unchecked);

        switch (row.getObjectType())
        {
            case League:

                // The activity's list decides the state, so a league seeded from the database in
                // onCreate shows as checked on first display.
                row.setAdded(activity.getSelectedLeagues().contains(row.getLeagueOrTeam()));
                if (row.isAdded())
                    isAdded.setImageResource(R.drawable.ic_row_checked);

                // Picasso loads the image asynchronously, showing the placeholder while loading
                // and the same image if the load fails.
                Picasso.with(context).load(row.getImageUrl())
                        .placeholder(R.drawable.flag_international)
                        .error(R.drawable.flag_international)
                        .into(ivIcon);
                break;
            case Team:

                row.setAdded(activity.getSelectedTeams().contains(row.getLeagueOrTeam()));
                if (row.isAdded())
                    isAdded.setImageResource(R.drawable.ic_row_checked);

                Picasso.with(context).load(row.getImageUrl())
                        .placeholder(R.drawable.emblem_0000)
                        .error(R.drawable.emblem_0000)
                        .transform(new DefaultImageTransformation(context))
                        .into(ivIcon);
                break;
        }

        // A new listener is attached on every bind, so a recycled view always acts on the row it
        // currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first, so the branches below act on the new state.
                row.setAdded(!row.isAdded());
                switch (row.getObjectType())
                {
                    case League:
                        if (row.isAdded()) {
                            // The contains check prevents the same item being added twice.
                            if (!activity.getSelectedLeagues().contains(row.getLeagueOrTeam()))
                                activity.addSelectedLeague(row.getLeagueOrTeam());
                        }
                        else
                            activity.removeSelectedLeague(row.getLeagueOrTeam());
                        break;
                    case Team:
                        if (row.isAdded()) {
                            if (!activity.getSelectedTeams().contains(row.getLeagueOrTeam()))
                                activity.addSelectedTeam(row.getLeagueOrTeam());
                        }
                        else
                            activity.removeSelectedTeam(row.getLeagueOrTeam());
                        break;
                }
                // Triggers a rebind, so getView recomputes each row's flag and mark from the
                // selection lists.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }
}
