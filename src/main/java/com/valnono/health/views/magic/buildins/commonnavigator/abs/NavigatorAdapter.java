package com.valnono.health.views.magic.buildins.commonnavigator.abs;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * Supplies the navigator's title views and its indicator. {@link #notifyDataSetChanged()} makes
 * the navigator rebuild its titles.
 */
public abstract class NavigatorAdapter {

    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    /** The returned object must be a View. */
    public abstract PagerTitleView getTitleView(Context context, int index);

    /** The returned object must be a View. */
    public abstract PagerIndicator getIndicator(Context context);

    public final void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public final void notifyDataSetChanged() {
        observable.notifyChanged();
    }
}
