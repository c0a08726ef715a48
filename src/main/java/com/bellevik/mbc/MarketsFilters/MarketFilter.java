/*
 * Describes one entry in the market filter list: a FilterType added to the name and selected flag
 * inherited from Filter, plus Parcel support so lists of entries can travel in intents.
 * writeToParcel writes the name, selected as one byte, then the type's ordinal. The private
 * constructor reads them back in that same order, and CREATOR calls it.
 */
package com.bellevik.mbc.MarketsFilters;

import android.os.Parcel;
import android.os.Parcelable;

import com.bellevik.mbc.Common.Filter;

public class MarketFilter extends Filter {


  public enum FilterType{
        GROUP_BY_CATEGORY(0),
        GROUP_BY_DATE(1),
        GROUP_BY_BETSLIP(2),
        LIVE_FILTER(3),
        SEPERATOR(4);

      private final int value;

      FilterType(int value)
      {
        this.value = value;
      }

      public String getValue()
      {
        return String.valueOf(value);
      }
    }




    private  FilterType filterType;

    public MarketFilter()
    {

    }

    private MarketFilter(Parcel in)
    {
        name =in.readString();
        selected = in.readByte() != 0;

        // The type is restored by its position in values(), so reordering the constants changes
        // which type an ordinal maps to.
        this.filterType = FilterType.values()[in.readInt()];

    }



    public FilterType getFilterType()
    {
        return  this.filterType;
    }

    public void  setFilterType(FilterType filterType)
    {
        this.filterType = filterType;
    }


    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(name);
        out.writeByte((byte) (selected ? 1 : 0));
        // filterType must be set before parceling, because the no-arg constructor leaves it null.
        out.writeInt(this.filterType.ordinal());
    }


    public static final Parcelable.Creator<MarketFilter> CREATOR = new Parcelable.Creator<MarketFilter>()
    {
        @Override
        public MarketFilter createFromParcel(Parcel in) {
            return new MarketFilter(in);
        }

        @Override
        public MarketFilter[] newArray(int size) {
            return new MarketFilter[size];
        }
    };
}
