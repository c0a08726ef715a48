/*
 * Parcelable filter entry holding a display name and a selected flag; subclasses write the parcel
 * contents.
 */
package com.bellevik.mbc.Common;

import android.os.Parcelable;

/**
 * Facilitates filtering.
 */

public abstract class Filter implements Parcelable {
	public String name;
	public boolean selected;
	
	@Override
	public int describeContents() {
		return 0;
	}
	
}
