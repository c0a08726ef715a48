/*
 * Renders MarketEvent rows for the live match list. Each row uses one layout: a header panel for
 * separators, and an items panel with home and away views for everything else. getView reuses a
 * row view when one is given, first hides every optional part so nothing from an earlier event
 * stays visible, and then switches on the event type. For goals, cards and substitutions it also
 * switches on the side, to show only the icon, minute, player names and score that apply. Rows
 * come from the list passed to the constructor, in that list's order.
 */
package com.bellevik.mbc.MarketDetails;

import africabet.zimbabwe.mbc.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevik.mbc.ObjectModels.Market.Card;
import com.bellevik.mbc.ObjectModels.Market.Goal;
import com.bellevik.mbc.ObjectModels.Market.Substitution;

import java.util.List;

class MarketLiveAdapter extends ArrayAdapter<MarketEvent> {
    /**
     * Same list the superclass holds, kept so getView can read events by position.
     */
    private final List<MarketEvent> events;

    MarketLiveAdapter(Context context, int resource, List<MarketEvent> objects) {
        super(context, resource, objects);
        events = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list supplies one, and inflates a new row only
        // otherwise. A reused row keeps the visibility left by its previous event, which is why
        // every part is reset below.
        View rowView = convertView;
        if (convertView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.market_live_item, parent, false);
        }
        MarketEvent currentEvent = events.get(position);

        LinearLayout llPanelMatchItems = (LinearLayout) rowView.findViewById(R.id.panelMatchItems);
        LinearLayout llPanelMatchType = (LinearLayout) rowView.findViewById(R.id.panelMatchType);
        TextView tvMatchType = (TextView) rowView.findViewById(R.id.tvMatchType);

        LinearLayout llHomePlayers = (LinearLayout) rowView.findViewById(R.id.panel_home_players);
        LinearLayout llAwayPlayers = (LinearLayout) rowView.findViewById(R.id.panel_away_players);

        TextView tvMinuteHome = (TextView) rowView.findViewById(R.id.tvMinuteHome);
        TextView tvMinuteAway = (TextView) rowView.findViewById(R.id.tvMinuteAway);

        TextView tvRedCardHome = (TextView) rowView.findViewById(R.id.tvRedCardHome);
        TextView tvRedCardAway = (TextView) rowView.findViewById(R.id.tvRedCardAway);

        ImageView ivRedOverYellowCardHome = (ImageView) rowView.findViewById(R.id.ivRedOverYellowCardHome);
        ImageView ivRedOverYellowCardAway = (ImageView) rowView.findViewById(R.id.ivRedOverYellowCardAway);


        TextView tvYellowCardHome = (TextView) rowView.findViewById(R.id.tvYellowCardHome);
        TextView tvYellowCardAway = (TextView) rowView.findViewById(R.id.tvYellowCardAway);

        ImageView ivSubstitutionHome = (ImageView) rowView.findViewById(R.id.ivSubstitutionHome);
        ImageView ivSubstitutionAway = (ImageView) rowView.findViewById(R.id.ivSubstitutionAway);

        ImageView ivSoccerballHome = (ImageView) rowView.findViewById(R.id.ivSoccerballHome);
        ImageView ivSoccerballAway = (ImageView) rowView.findViewById(R.id.ivSoccerballAway);

        TextView tvHomePlayer1 = (TextView) rowView.findViewById(R.id.tv_home_player_1);
        TextView tvHomePlayer2 = (TextView) rowView.findViewById(R.id.tv_home_player_2);

        TextView tvAwayPlayer1 = (TextView) rowView.findViewById(R.id.tv_away_player_1);
        TextView tvAwayPlayer2 = (TextView) rowView.findViewById(R.id.tv_away_player_2);

        TextView tvPlayerHome = (TextView) rowView.findViewById(R.id.tvPlayerHome);
        TextView tvPlayerAway = (TextView) rowView.findViewById(R.id.tvPlayerAway);
        TextView tvScore = (TextView) rowView.findViewById(R.id.tvScore);

        // Reset: all optional parts hidden, header panel hidden and items panel shown. Each
        // non-separator case below builds on this state.
        tvHomePlayer1.setVisibility(View.GONE);
        tvHomePlayer2.setVisibility(View.GONE);
        tvAwayPlayer1.setVisibility(View.GONE);
        tvAwayPlayer2.setVisibility(View.GONE);
        tvPlayerHome.setVisibility(View.GONE);
        tvPlayerAway.setVisibility(View.GONE);

        llHomePlayers.setVisibility(View.GONE);
        llAwayPlayers.setVisibility(View.GONE);

        ivSubstitutionHome.setVisibility(View.GONE);
        ivSubstitutionAway.setVisibility(View.GONE);

        ivSoccerballHome.setVisibility(View.GONE);
        ivSoccerballAway.setVisibility(View.GONE);

        tvMinuteHome.setVisibility(View.GONE);
        tvMinuteAway.setVisibility(View.GONE);

        tvScore.setVisibility(View.GONE);

        llPanelMatchType.setVisibility(View.GONE);
        llPanelMatchItems.setVisibility(View.VISIBLE);

        ivRedOverYellowCardHome.setVisibility(View.GONE);
        ivRedOverYellowCardAway.setVisibility(View.GONE);

        tvRedCardHome.setVisibility(View.GONE);
        tvRedCardAway.setVisibility(View.GONE);

        tvYellowCardHome.setVisibility(View.GONE);
        tvYellowCardAway.setVisibility(View.GONE);

        // Minute text with an apostrophe, e.g. 67 becomes "67'"; separator rows do not use it.
        String minutes = String.valueOf(currentEvent.getMinute()) + "'";


        switch (currentEvent.getType()) {
            // Separators show only their text in the header panel and hide the items panel.
            case SEPERATOR:
                llPanelMatchType.setVisibility(View.VISIBLE);
                tvMatchType.setText(currentEvent.getText());
                llPanelMatchItems.setVisibility(View.GONE);

                break;
            case GOAL:
                Goal goal = currentEvent.getGoal();
                // Score after this goal, e.g. "2:1", as the fragment computed it before sorting;
                // the score view is shown whatever the side.
                String score = goal.getScoreHome() + ":" + goal.getScoreAway();
                // A null or empty player name counts as unknown, and the player view then stays
                // hidden.
                String goalScorer = null;
                if (goal.getPlayer() != null) {
                    if (goal.getPlayer().length() > 0) {
                        goalScorer = goal.getPlayer();
                    }
                }
                tvScore.setVisibility(View.VISIBLE);
                // Home goals fill the home minute, ball and player views, and away goals the away
                // ones; any other side shows only the score.
                switch (goal.getSide()) {
                    case HOME:
                        tvMinuteHome.setVisibility(View.VISIBLE);

                        ivSoccerballHome.setVisibility(View.VISIBLE);
                        tvMinuteHome.setText(minutes);
                        if (goalScorer != null) {
                            tvPlayerHome.setVisibility(View.VISIBLE);
                            tvPlayerHome.setText(goalScorer);
                        }

                        break;
                    case AWAY:
                        tvMinuteAway.setVisibility(View.VISIBLE);

                        ivSoccerballAway.setVisibility(View.VISIBLE);
                        tvMinuteAway.setText(minutes);
                        if (goalScorer != null) {
                            tvPlayerAway.setVisibility(View.VISIBLE);
                            tvPlayerAway.setText(goalScorer);
                        }

                        break;
                    default:
                        break;
                }
                tvScore.setText(score);
                break;
            case CARD:
                Card card = currentEvent.getCard();
                String player = null;
                if (card.getPlayer() != null) {
                    if (card.getPlayer().length() > 0) {
                        player = card.getPlayer();
                    }
                }
                // Each card type shows its own image or text view on the card's side, with the
                // minute and the player name when known. A type or side outside these cases leaves
                // only the empty items panel.
                switch (card.getType()) {
                    // YELLOW_RED uses the red-over-yellow image view instead of the red or yellow
                    // text views.
                    case YELLOW_RED:
                        switch (card.getSide()) {
                            case HOME:
                                ivRedOverYellowCardHome.setVisibility(View.VISIBLE);
                                tvMinuteHome.setVisibility(View.VISIBLE);
                                tvMinuteHome.setText(minutes);

                                if (player != null) {
                                    tvPlayerHome.setVisibility(View.VISIBLE);
                                    tvPlayerHome.setText(player);
                                }
                                break;
                            case AWAY:
                                ivRedOverYellowCardAway.setVisibility(View.VISIBLE);
                                tvMinuteAway.setVisibility(View.VISIBLE);
                                tvMinuteAway.setText(minutes);

                                if (player != null) {
                                    tvPlayerAway.setVisibility(View.VISIBLE);
                                    tvPlayerAway.setText(player);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case YELLOW:
                        switch (card.getSide()) {
                            case HOME:
                                tvYellowCardHome.setVisibility(View.VISIBLE);
                                tvMinuteHome.setVisibility(View.VISIBLE);
                                tvMinuteHome.setText(minutes);

                                if (player != null) {
                                    tvPlayerHome.setVisibility(View.VISIBLE);
                                    tvPlayerHome.setText(player);
                                }
                                break;
                            case AWAY:
                                tvYellowCardAway.setVisibility(View.VISIBLE);
                                tvMinuteAway.setVisibility(View.VISIBLE);
                                tvMinuteAway.setText(minutes);

                                if (player != null) {
                                    tvPlayerAway.setVisibility(View.VISIBLE);
                                    tvPlayerAway.setText(player);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case RED:
                        switch (card.getSide()) {
                            case HOME:
                                tvRedCardHome.setVisibility(View.VISIBLE);
                                tvMinuteHome.setVisibility(View.VISIBLE);
                                tvMinuteHome.setText(minutes);

                                if (player != null) {
                                    tvPlayerHome.setVisibility(View.VISIBLE);
                                    tvPlayerHome.setText(player);
                                }
                                break;
                            case AWAY:
                                tvRedCardAway.setVisibility(View.VISIBLE);
                                tvMinuteAway.setVisibility(View.VISIBLE);
                                tvMinuteAway.setText(minutes);

                                if (player != null) {
                                    tvPlayerAway.setVisibility(View.VISIBLE);
                                    tvPlayerAway.setText(player);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case SUBSTITUTION:
                Substitution sub = currentEvent.getSubstitution();
                // Substitution rows show the pair panel for their side. The first name line is the
                // player coming in and the second the player going out, as set by the fragment
                // when it paired the entries.
                switch (sub.getSide()) {
                    case HOME:
                        llHomePlayers.setVisibility(View.VISIBLE);

                        ivSubstitutionHome.setVisibility(View.VISIBLE);

                        tvHomePlayer1.setVisibility(View.VISIBLE);
                        tvHomePlayer2.setVisibility(View.VISIBLE);

                        tvMinuteHome.setVisibility(View.VISIBLE);
                        tvMinuteHome.setText(minutes);

                        tvHomePlayer1.setText(sub.getPlayerIn());
                        tvHomePlayer2.setText(sub.getPlayerOut());

                        break;
                    case AWAY:
                        llAwayPlayers.setVisibility(View.VISIBLE);

                        ivSubstitutionAway.setVisibility(View.VISIBLE);

                        tvAwayPlayer1.setVisibility(View.VISIBLE);
                        tvAwayPlayer2.setVisibility(View.VISIBLE);

                        tvMinuteAway.setVisibility(View.VISIBLE);
                        tvMinuteAway.setText(minutes);

                        tvAwayPlayer1.setText(sub.getPlayerIn());
                        tvAwayPlayer2.setText(sub.getPlayerOut());

                        break;
                    default:
                        break;
                }
                break;
            // Any other type leaves the reset row unchanged: an empty items panel.
            default:
                break;
        }
        return rowView;
    }
}
