package com.valnono.health.pinyin.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/** Holder of a letter header row ({@code item_header}, whose root is the letter's TextView). */
public class HeaderViewHolder extends RecyclerView.ViewHolder {

    public final TextView headerText;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        headerText = (TextView) itemView;
    }
}
