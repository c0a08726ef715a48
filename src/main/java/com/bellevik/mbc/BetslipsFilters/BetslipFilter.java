/*
 * Holds one entry of the betslip filter list: its FilterType, the betslip status it matches, and a
 * year, month and day. The name and selected fields come from Filter. It is Parcelable through
 * writeToParcel and the private Parcel constructor, which must read the fields in exactly the
 * order they were written.
 */
package com.bellevik.mbc.BetslipsFilters;

import android.os.Parcel;
import android.os.Parcelable;

import com.bellevik.mbc.Common.Filter;
import com.bellevik.mbc.database.AppDatabaseHelper;

public class BetslipFilter extends Filter {


  /**
   * Parcelled by ordinal, so reordering or inserting constants changes how filters that are
   * already parcelled read back.
   */
  public enum FilterType{
        STATUS,
        SEPARATOR,
        MANUAL,
        DATE_FROM,
        DATE_TO
    }




    private  FilterType type;
    /**
     * writeToParcel calls ordinal on both type and status, so both must be set before parcelling,
     * whatever the filter's type.
     */
    private  AppDatabaseHelper.BetslipStatus status;
    private int year;
    private int month;
    private int day;

    public BetslipFilter()
    {

    }

    /**
     * Reads name, the selected byte, the type ordinal, the status ordinal, then year, month and
     * day, which mirrors writeToParcel field for field.
     */
    private BetslipFilter(Parcel in)
    {
        name =in.readString();
        selected = in.readByte() != 0;

        this.type = FilterType.values()[in.readInt()];
        this.status = AppDatabaseHelper.BetslipStatus.values()[in.readInt()];
        this.year = in.readInt();
        this.month = in.readInt();
        this.day = in.readInt();

    }



    public FilterType getType()
    {
        return  this.type;
    }

    public void  setType(FilterType type)
    {
        this.type = type;
    }

    public AppDatabaseHelper.BetslipStatus getStatus()
    {
        return this.status;
    }

    public void setStatus(AppDatabaseHelper.BetslipStatus status)
    {
        this.status = status;
    }

    public int getYear()
    {
        return this.year;
    }

    public void setYear(int year)
    {
        this.year = year;
    }

    // 1-based month
    public int getMonth()
    {
        return this.month;
    }

    public void setMonth(int month)
    {
        this.month = month;
    }

    public int getDay()
    {
        return this.day;
    }

    public void setDay(int day)
    {
        this.day = day;
    }


    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(name);
        // The boolean goes in as 1 or 0 and is read back as any non-zero byte meaning true.
        out.writeByte((byte) (selected ? 1 : 0));
        out.writeInt(this.type.ordinal());
        out.writeInt(this.status.ordinal());
        out.writeInt(this.year);
        out.writeInt(this.month);
        out.writeInt(this.day);
    }


    /**
     * Parcelable requires this static CREATOR to rebuild filters through the private constructor.
     */
    public static final Parcelable.Creator<BetslipFilter> CREATOR = new Parcelable.Creator<BetslipFilter>()
    {
        @Override
        public BetslipFilter createFromParcel(Parcel in) {
            return new BetslipFilter(in);
        }

        @Override
        public BetslipFilter[] newArray(int size) {
            return new BetslipFilter[size];
        }
    };
}
