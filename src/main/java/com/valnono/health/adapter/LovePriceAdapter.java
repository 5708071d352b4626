/*
 * Lists love-point records, each a card with a title, a time and the points gained. Holders come
 * straight from adapter_loveprice, bypassing BaseItemAdapter's creation hooks. bindData sizes the
 * card and fills the three text fields from the item.
 */
package com.valnono.health.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnono.health.AppInitializer;
import com.valnono.health.R;
import com.valnono.health.bean.LovePriceBean;
import com.valnono.health.utils.DensityUtils;

import java.util.ArrayList;

public class LovePriceAdapter extends BaseItemAdapter<LovePriceAdapter.LovePriceViewHolder, LovePriceBean.ListsEntity> {

    private Context context;
    private final int screenWidth;
    private int selectedPosition = -1;
    private int displayMode = 0;



    public LovePriceAdapter(Context context, ArrayList<LovePriceBean.ListsEntity> data) {
        super(data);
        this.context = context;
        screenWidth = AppInitializer.getScreenWidth();
    }

    @Override
    public LovePriceViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Duplicates buildViewHolder, so RecyclerView's own entry point also inflates
        // adapter_loveprice.
        return createItemViewHolder(parent,viewType);
    }

    public LovePriceViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_loveprice, null);
        return new LovePriceViewHolder(item);
    }

    @Override
    public void bindData(final LovePriceViewHolder holder, int position, final LovePriceBean.ListsEntity item) {
        if (item == null) {
            // A null record binds nothing.
            return;
        }

        // Card width is screen width minus 32dp; height is left as the layout defines it.
        holder.cardView.getLayoutParams().width = AppInitializer.getScreenWidth() - DensityUtils.dpToPx(context, 32.0F);

        holder.description.setText(item.getTitle());
        // addtime is shown as given, with no formatting.
        holder.time.setText(item.getAddtime());
        // The count always gets a "+" prefix, so a lovenum of 5 shows as "+5".
        holder.amount.setText("+"+item.getLovenum());




    }


    public static class LovePriceViewHolder extends BaseViewHolder {

        /**
         * Only this view's width is changed during binding.
         */
        private final RelativeLayout cardView;
        private final TextView description;
        private final TextView time;
        private final TextView amount;


        public LovePriceViewHolder(View itemView) {
            super(itemView);
            cardView = findView(R.id.card);
            description = findView(R.id.des);
            time = findView(R.id.time);
            amount = findView(R.id.num);

        }

    }
}
