package com.valnono.health.views.wheel.adapters;

import android.content.Context;

import java.util.List;

/** One wheel row per list item; the row text is the item's {@code toString()}. */
public class ListWheelAdapter<T> {

    private final List<T> items;

    public ListWheelAdapter(Context context, List<T> items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.size();
    }

    public String getItemText(int index) {
        return String.valueOf(items.get(index));
    }
}
