/*
 * Binds each MarketGroup to a collapsible card in a RecyclerView, made of a header with an icon
 * and a title above a ListView of that group's markets filled by MarketListAdapter. When a card is
 * bound, the full height of its market list is computed and stored in the list's tag. Tapping the
 * header flashes its background and animates the list between zero and that stored height, then
 * scrolls the RecyclerView to the card. Tapping a market opens MarketDetailsActivity with that
 * market. One animating flag, shared by all cards, allows only one height animation to run at a
 * time.
 */
package com.bellevik.mbc.markets;

import africabet.zimbabwe.mbc.R;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevik.mbc.FormatUtils;
import com.bellevik.mbc.MainActivity;
import com.bellevik.mbc.MarketDetails.MarketDetailsActivity;
import com.bellevik.mbc.MarketsFilters.MarketFilter;
import com.bellevik.mbc.ObjectModels.Market.Market;

import java.util.ArrayList;

public class MarketGroupAdapter extends RecyclerView.Adapter {

  private final ArrayList<MarketGroup> groups;
  private final MainActivity activity;
  private final FormatUtils helper;
  /**
   * Shared by every card rather than held per holder. It is set when a height animation starts and
   * cleared in that animation's end callback, so a header tap during an animation only flashes the
   * background.
   */
  private boolean animating = false;
  /**
   * Captured in onAttachedToRecyclerView and used after each height animation to scroll the
   * toggled card into view.
   */
  private RecyclerView recyclerView;

  static class GroupViewHolder extends RecyclerView.ViewHolder {

    final LinearLayout header;
    final TextView leagueName;
    final ImageView leagueImage;
    final ListView marketList;

    GroupViewHolder(View itemView) {
      super(itemView);
      header = itemView.findViewById(R.id.panel_header);
      leagueName = itemView.findViewById(R.id.tv_league);
      leagueImage = itemView.findViewById(R.id.iv_league_image);
      marketList = itemView.findViewById(R.id.lv_markets);
    }
  }

  MarketGroupAdapter(ArrayList<MarketGroup> groups, MainActivity activity) {
    this.groups = groups;
    this.activity = activity;
    this.helper = new FormatUtils(activity);
  }

  private void flashRowBackground(final GroupViewHolder holder) {
    // Fades the header from the selected-row color to its solid color over 250 ms, applying each
    // interpolated ARGB value as the background.
    int startColor = holder.header.getResources().getColor(R.color.selectedRowBackgroundColor);
    int endColor = holder.header.getSolidColor();
    ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
    animator.setDuration(250);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        holder.header.setBackgroundColor((Integer) animation.getAnimatedValue());
      }

    });

    animator.start();
  }

  private void animateListHeight(final GroupViewHolder holder, boolean open) {
    if (!animating) {
      animating = true;
      final ListView marketList = holder.marketList;
      int start = marketList.getHeight();
      // The tag holds the full height stored by bindGroup. Opening animates from the current
      // height up to it, and closing animates down to zero.
      int end = (Integer) marketList.getTag();

      ValueAnimator animator = ValueAnimator.ofInt(start, open ? end : 0).setDuration(300);
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          // Writing the layout height and requesting layout on every frame is what makes the list
          // visibly grow or shrink.
          marketList.getLayoutParams().height = (int) animation.getAnimatedValue();
          marketList.requestLayout();
        }
      });

      AnimatorSet set = new AnimatorSet();
      set.play(animator);
      set.setInterpolator(new AccelerateDecelerateInterpolator());
      set.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationCancel(Animator arg0) {
        }

        @Override
        public void onAnimationEnd(Animator arg0) {

          // The position is read when the animation ends, so the scroll targets wherever the card
          // sits at that moment.
          int position = holder.getAdapterPosition();
          recyclerView.smoothScrollToPosition(position);
          animating = false;
        }

        @Override
        public void onAnimationRepeat(Animator arg0) { }

        @Override
        public void onAnimationStart(Animator arg0) { }

      });

      set.start();
    }
  }

  private void toggleGroup(final GroupViewHolder holder) {
    ListView marketList = holder.marketList;
    // The full list height is kept in the list's tag
    int currentHeight = marketList.getHeight();
    int desiredHeight = (Integer) marketList.getTag();

    // Any height other than the full one counts as closed. With a tag of 340, a list at 0 opens to
    // 340, a list at 340 closes to 0, and a list at 120 opens to 340.
    animateListHeight(holder, currentHeight != desiredHeight);
  }

  @Override
  public int getItemCount() {
    return groups.size();
  }

  public GroupViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {

    View itemView = LayoutInflater.from(parent.getContext()).
        inflate(R.layout.markets_page_rc_item, parent, false);
    return new GroupViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindGroup((GroupViewHolder) holder, position);
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    this.recyclerView = recyclerView;
  }

  public void bindGroup(final GroupViewHolder holder, int position) {

    final MarketGroup mGroup = groups.get(position);
    final ArrayList<Market> list = mGroup.getMarkets();
    String groupTitle = mGroup.getTitle();

    // Groups not grouped by betslip show the category image of their first market, so their list
    // must hold at least one market. Betslip groups use a drawable resource instead.
    if (mGroup.getGroupBy() != MarketFilter.FilterType.GROUP_BY_BETSLIP) {
      Market m = list.get(0);
      com.squareup.picasso.Picasso.with(activity)
          .load(m.getCategoryImageUrl())
          .fit()
          .placeholder(R.drawable.flag_international)
          .into(holder.leagueImage);

    } else {
      // A favorite group shows the favorites icon whatever imageRes holds.
      if (!mGroup.isFavorite()) {
        holder.leagueImage.setImageResource(mGroup.getImageRes());
      } else {
        holder.leagueImage.setImageResource(R.drawable.iv_favorites_icon);
      }
    }
    holder.leagueName.setText(groupTitle);

    // The listener is set on each bind, so it captures the holder currently showing this group.
    holder.header.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        flashRowBackground(holder);
        toggleGroup(holder);
      }
    });

    //binds the list items to a listview
    //PREPARE LIST THEN CALCULATE FRAME HEIGHT
    MarketListAdapter adapter = new MarketListAdapter(activity, R.layout.markets_lv_item, list);
    holder.marketList.setAdapter(adapter);
    holder.marketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

        // pos indexes the same list given to MarketListAdapter, so it maps straight to the tapped
        // row's market.
        Market market = list.get(pos);
        //goto activity
        Intent launchMarketDetails = new Intent(activity, MarketDetailsActivity.class);
        launchMarketDetails.putExtra("MARKET_KEY", market);
        activity.startActivity(launchMarketDetails);

      }
    });

    // The returned height is what toggleGroup compares against and what animateListHeight opens
    // to. It must be stored after the adapter is set, on every bind.
    int totalHeight = helper.setListViewHeight(adapter, holder.marketList, 68, 0, false);
    holder.marketList.setTag(totalHeight);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    return createGroupViewHolder(viewGroup, viewType);
  }
}
