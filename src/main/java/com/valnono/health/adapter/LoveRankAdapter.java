/*
 * Shows a leaderboard list of users, each with a rank number, round avatar, nickname and
 * love-point total. Holders are inflated directly from adapter_loverank, bypassing
 * BaseItemAdapter's creation hooks. bindData sizes the card before filling the row. The displayed
 * rank is derived from the adapter position, not from the item.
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
import com.valnono.health.bean.RankBean;
import com.valnono.health.utils.DensityUtils;
import com.valnono.health.utils.ImageLoader;
import com.valnono.health.utils.roundimg.RoundedImageView;

import java.util.ArrayList;

public class LoveRankAdapter extends BaseItemAdapter<LoveRankAdapter.RankViewHolder, RankBean.ListsEntity> {

    private Context context;
    private final int screenWidth;



    public LoveRankAdapter(Context context, ArrayList<RankBean.ListsEntity> data) {
        super(data);
        this.context = context;
        screenWidth = AppInitializer.getScreenWidth();
    }

    @Override
    public RankViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    public RankViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_loverank, null);
        return new RankViewHolder(item);
    }

    @Override
    public void bindData(final RankViewHolder holder, int position, final RankBean.ListsEntity item) {
        if (item == null) {
            // A null entry binds nothing and leaves the row's rank unset.
            return;
        }
        ViewGroup.LayoutParams params = holder.cardView.getLayoutParams();
        // Card width is screen width minus 32dp, written into the card's current layout params.
        params.width = AppInitializer.getScreenWidth()- DensityUtils.dpToPx(context, 32.0F);


        // Rank is position plus 4, so the first row reads 4 and the tenth reads 13. Inserting or
        // removing rows renumbers every later row once it is rebound.
        holder.rank.setText("" + (position + 4));
        ImageLoader.getInstance().loadCircle(context, item.getU_img(),R.drawable.normal_icon, holder.avatar);
        holder.nickname.setText(item.getNick_name());
        // Appending "" turns the total into text, so a number is shown with no grouping or units.
        holder.total.setText(item.getSum_lovenum()+"");

    }



    public static class RankViewHolder extends BaseViewHolder {

        private final RelativeLayout cardView;
        private final TextView rank;
        private final RoundedImageView avatar;
        private final TextView nickname;
        private final TextView total;


        public RankViewHolder(View itemView) {
            super(itemView);
            cardView = findView(R.id.card);
            rank = findView(R.id.rank);
            // Assigned through findView's unchecked cast, so a view at R.id.icon that is not a
            // RoundedImageView throws ClassCastException here.
            avatar = findView(R.id.icon);
            nickname = findView(R.id.name);
            total = findView(R.id.sum);
        }

    }
}
