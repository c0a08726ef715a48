package com.bellevik.mbc.Common;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Used as a base class by market and betslip filters.
 */

public abstract class BaseFilterAdapter extends ArrayAdapter<Filter> {
    /**
     * The same list object the ArrayAdapter displays, so edits made through it appear after
     * notifyDataSetChanged.
     */
    protected final ArrayList<Filter> filters;

    protected BaseFilterAdapter(Context context, int resource, ArrayList<Filter> objects) {
        super(context, resource, objects);
        this.filters = objects;
    }
}
