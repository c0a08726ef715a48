/*
 * Holds one section of the markets page: its title, the grouping mode it was built under, its
 * markets, and an image resource or favorite flag that sets the header icon.
 */
package com.bellevik.mbc.markets;

import com.bellevik.mbc.MarketsFilters.MarketFilter;
import com.bellevik.mbc.ObjectModels.Market.Market;

import java.util.ArrayList;

class MarketGroup {

  private MarketFilter.FilterType groupBy;

  private String title;

  private ArrayList<Market> markets;

  /**
   * Set only by markFavorite and never cleared. When true, it takes precedence over imageRes for
   * betslip-grouped headers.
   */
  private boolean favorite;

  private int imageRes;

  void setImageRes(int imageRes) {
    this.imageRes = imageRes;
  }

  void setGroupBy(MarketFilter.FilterType groupBy) {
    this.groupBy = groupBy;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setMarkets(ArrayList<Market> markets) {
    this.markets = markets;
  }

  boolean isFavorite() {
    return favorite;
  }

  void markFavorite() {
    this.favorite = true;
  }

  int getImageRes() {
    return imageRes;
  }

  public ArrayList<Market> getMarkets() {
    return markets;
  }

  public MarketFilter.FilterType getGroupBy() {
    return groupBy;
  }

  public String getTitle() {
    return title;
  }
}
