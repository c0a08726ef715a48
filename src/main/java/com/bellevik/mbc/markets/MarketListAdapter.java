/*
 * Renders each market of a group as one row showing team names and crests, start time or live
 * minute, score, half-time score and per-side card counts. Which time, minute and score views are
 * visible follows the market's played, half-time, full-time and overtime flags, and a cancelled
 * market restyles the live-minute label. When a market's id is in the messaging service's goalIds
 * collection, the row background runs a highlight cycle that ends by removing that id. Rows can be
 * reused through convertView, so the binding code sets or hides views explicitly rather than
 * relying on their inflated state.
 */
package com.bellevik.mbc.markets;

import africabet.zimbabwe.mbc.R;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellevik.mbc.FormatUtils;
import com.bellevik.mbc.FCM.MyFirebaseMessagingService;
import com.bellevik.mbc.MarketDetails.DefaultImageTransformation;
import com.bellevik.mbc.ObjectModels.Market.Card;
import com.bellevik.mbc.ObjectModels.Market.Market;

import java.util.List;

class MarketListAdapter extends ArrayAdapter<Market> {

  /**
   * The same list handed to the ArrayAdapter superclass, so positions in getView line up with
   * getCount.
   */
  private final List<Market> markets;
  private final Context context;

  MarketListAdapter(Context context, int textViewResourceId,
                    List<Market> objects) {
    super(context, textViewResourceId, objects);
    markets = objects;
    this.context = context;
  }

  /**
   * Runs in two steps. Called with highlight false, it fades from the initial color to the
   * highlight color over 1 s, waits 3 s, then calls itself with highlight true to fade back, and
   * finally removes marketId from goalIds.
   */
  private void animateHighlight(final View view, final boolean highlight, final int marketId) {
    int initialColor = android.support.v4.content.ContextCompat.getColor(getContext(), R.color.anim_bg_color_initial);
    int highlightColor = android.support.v4.content.ContextCompat.getColor(getContext(), R.color.anim_bg_color_highlight);
    int from = highlight ? highlightColor : initialColor;
    int to = highlight ? initialColor : highlightColor;
    ValueAnimator backgroundColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), from, to).setDuration(1_000);
    backgroundColorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

      @Override
      public void onAnimationUpdate(ValueAnimator animator) {
        view.setBackgroundColor((int) animator.getAnimatedValue());
      }
    });

    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.play(backgroundColorAnimation);
    animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
    animatorSet.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationCancel(Animator arg0) {
      }

      @Override
      public void onAnimationEnd(Animator arg0) {
        if (!highlight) {
          // Posting to the main looper keeps the second fade on the UI thread. The view reference
          // is held through the 3 s delay even if the row is reused in the meantime.
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
              animateHighlight(view, true, marketId);
            }
          }, 3_000);
        } else {
          // Boxed as Long, the same type getView checks with, so the value removed equals the one
          // that started the highlight.
          MyFirebaseMessagingService.goalIds.remove(Long.valueOf(marketId));
        }
      }

      @Override
      public void onAnimationRepeat(Animator arg0) {
      }

      @Override
      public void onAnimationStart(Animator arg0) {
      }

    });

    animatorSet.start();

  }


  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    TextView tvStartTime, tvCompetitor1Name, tvCompetitor2Name, tvScore,
        tvMinuteLive, tvMinute, tvHTScore;

    ImageView ivHomeCrest, ivAwayCrest;

    TextView homeYellowTextView = null;
    TextView homeRedTextView = null;
    TextView awayYellowTextView = null;
    TextView awayRedTextView = null;

    View v = null;
    if (convertView == null) {
      v = LayoutInflater.from(getContext()).inflate(
          R.layout.markets_lv_item, parent, false);
    } else {
      v = convertView;
    }
    Market row = markets.get(position);

    tvMinuteLive = v.findViewById(R.id.tv_minute_live);
    tvMinute = v.findViewById(R.id.tv_minute);
    tvStartTime = v.findViewById(R.id.tv_start_time);
    tvCompetitor1Name = v.findViewById(R.id.tv_competitor1_name);
    tvCompetitor2Name = v.findViewById(R.id.tv_competitor2_name);
    tvScore = v.findViewById(R.id.tv_score);
    tvHTScore = v.findViewById(R.id.tv_ht_score);
    ivHomeCrest = v.findViewById(R.id.iv_competitor1_emblem);
    ivAwayCrest = v.findViewById(R.id.iv_competitor2_emblem);
    homeYellowTextView = v.findViewById(R.id.tv_home_yellow_cards);
    homeRedTextView = v.findViewById(R.id.tv_home_red_cards);
    awayYellowTextView = v.findViewById(R.id.tv_away_yellow_cards);
    awayRedTextView = v.findViewById(R.id.tv_away_red_cards);

    // A market counts as started if it is being played or has any of the HT, FT or OT flags.
    // Started rows hide the start time and show the score.
    boolean hasStarted = row.isPlayed() || row.isFt() || row.isHt() || row.isOt();
    boolean hasPlayed = row.isPlayed();
    boolean hasFinished = row.isFt() || row.isHt() || row.isOt();

    tvScore.setVisibility(hasStarted ? View.VISIBLE : View.GONE);
    tvMinuteLive.setVisibility(hasPlayed ? View.VISIBLE : View.GONE);
    // Example: a full-time market not flagged as played shows the score and tvMinute, which gets
    // the full-time text below, while tvMinuteLive and the start time are hidden.
    tvMinute.setVisibility(hasFinished ? View.VISIBLE : View.GONE);
    tvStartTime.setVisibility(hasStarted ? View.GONE : View.VISIBLE);
    tvHTScore.setVisibility( (row.getHtScore()!=null) ? View.VISIBLE : View.GONE);

    int home_yellow_cards = 0;
    int away_yellow_cards = 0;
    int home_red_cards = 0;
    int away_red_cards = 0;

    // YELLOW cards are counted per side, and YELLOW_RED and RED both count as red. A card of any
    // other type, or with a side that is neither HOME nor AWAY, is skipped. For example, home
    // YELLOW, home YELLOW_RED and away RED give home 1 yellow and 1 red, and away 1 red.
    for (Card c : row.getCards()) {
      switch (c.getType()) {
        case YELLOW:
          if (c.getSide() == Market.MatchSide.HOME) {
            home_yellow_cards++;
          } else if (c.getSide() == Market.MatchSide.AWAY) {
            away_yellow_cards++;
          }
          break;
        case YELLOW_RED:
        case RED:
          if (c.getSide() == Market.MatchSide.HOME) {
            home_red_cards++;
          } else if (c.getSide() == Market.MatchSide.AWAY) {
            away_red_cards++;
          }
          break;

        default:
          break;
      }

    }

    // A zero count hides its label. The text is still written, so the label never keeps a count
    // from a reused row.
    homeYellowTextView.setVisibility(home_yellow_cards > 0 ? View.VISIBLE : View.GONE);
    homeYellowTextView.setText(String.valueOf(home_yellow_cards));
    homeRedTextView.setVisibility(home_red_cards > 0 ? View.VISIBLE : View.GONE);
    homeRedTextView.setText(String.valueOf(home_red_cards));
    awayYellowTextView.setVisibility(away_yellow_cards > 0 ? View.VISIBLE : View.GONE);
    awayYellowTextView.setText(String.valueOf(away_yellow_cards));
    awayRedTextView.setVisibility(away_red_cards > 0 ? View.VISIBLE : View.GONE);
    awayRedTextView.setText(String.valueOf(away_red_cards));

    if(row.getHtScore()!=null){
      tvHTScore.setText(row.getHtScore());
    }

    String time24hr = FormatUtils.extractTime(row.getStart_Date());

    tvStartTime.setText(time24hr);

    // Checked in the order HT, FT, OT, so a market with several of these flags takes the first
    // match. A market with none is treated as live and shows its minute followed by an apostrophe,
    // plus the live score.
    if (row.isHt()) {
      tvMinuteLive.setText(context.getString(R.string.ht));
      tvMinute.setVisibility(View.GONE);
      tvScore.setText(row.getHtScore());
    } else if (row.isFt()) {
      tvMinute.setText(context.getString(R.string.ft));
      tvScore.setText(row.getFtScore());
    } else if (row.isOt()) {
      tvMinute.setText(context.getString(R.string.ot));
      tvScore.setText(row.getOtScore());
    } else {
      tvMinuteLive.setText(row.getMinute() + "'");
      tvScore.setText(row.getLiveScore());
    }

    // Mark a cancelled market with the cancelled background and text color
    if (row.isCancelled()) {
      tvMinuteLive.setVisibility(View.VISIBLE);
      tvMinuteLive.setText(context.getString(R.string.intr));
      tvMinuteLive.setBackgroundResource(R.drawable.ft_cancelled);
      tvMinuteLive.setTextColor(context.getResources().getColor(R.color.ft_text_cancel_color));
    } else {
      // Resetting the background and text color stops a reused row from keeping the cancelled
      // styling.
      tvMinuteLive.setBackgroundResource(0);
      tvMinuteLive.setTextColor(context.getResources().getColor(R.color.colorPrimary));
    }

    tvCompetitor1Name.setText(row.getCompetitor1Name());
    tvCompetitor2Name.setText(row.getCompetitor2Name());

    // One transformation instance serves both crest loads. A missing or failing crest falls back
    // to the default emblem.
    DefaultImageTransformation tImg = new DefaultImageTransformation(context);

    com.squareup.picasso.Picasso.with(context).load(row.getCompetitor1CrestUrl()).placeholder(R.drawable.emblem_0000).error(R.drawable.emblem_0000).transform(tImg).into(ivHomeCrest);
    com.squareup.picasso.Picasso.with(context).load(row.getCompetitor2CrestUrl()).placeholder(R.drawable.emblem_0000).error(R.drawable.emblem_0000).transform(tImg).into(ivAwayCrest);


    // The id is cast to long so that its boxed form is a Long. A rebind while the id is still
    // present starts another highlight cycle on this row.
    if (MyFirebaseMessagingService.goalIds.contains((long) row.getMarket_Id())) {
      animateHighlight(v, false, row.getMarket_Id());
    }

    return v;
  }

}
