/*
 * Lists expert videos as cards with a cover image, title, play count and an expert bar, sized from
 * the screen width on every bind. Compact mode, chosen in the constructor, hides the expert bar
 * and uses shorter card and background heights. Tapping the expert bar opens DoctorDetailActivity
 * for the video's e_id. Tapping the player area opens FullScreenActivity with the video's id, URL,
 * title and cover. Creation bypasses BaseItemAdapter's hook chain and always inflates
 * adapter_doctor.
 */
package com.valnono.health.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnono.health.AppInitializer;
import com.valnono.health.R;
import com.valnono.health.activity.DoctorDetailActivity;
import com.valnono.health.activity.FullScreenActivity;
import com.valnono.health.bean.DoctorVideoListBean;
import com.valnono.health.utils.DensityUtils;
import com.valnono.health.utils.ImageLoader;

import java.util.ArrayList;

public class DoctorVideoAdapter extends BaseItemAdapter<DoctorVideoAdapter.DoctorVideoViewHolder,DoctorVideoListBean.ListsBean> {


    private Context context;
    private final int screenWidth;
    private int selectedPosition = -1;
    private int displayMode = 0;
    /**
     * The two-argument constructor leaves it false.
     */
    boolean compactMode;//紧凑模式



    public DoctorVideoAdapter(Context context, ArrayList<DoctorVideoListBean.ListsBean> data) {
        super(data);
        this.context = context;
        screenWidth = AppInitializer.getScreenWidth();
    }

    public DoctorVideoAdapter(Context context, ArrayList<DoctorVideoListBean.ListsBean> data, boolean compact) {
        super(data);
        this.context = context;
        this.compactMode = compact;
        screenWidth = AppInitializer.getScreenWidth();
    }

    @Override
    public DoctorVideoViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    public DoctorVideoViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_doctor, null);
        return new DoctorVideoViewHolder(item);
    }

    @Override
    public void bindData(final DoctorVideoViewHolder holder, int position, final DoctorVideoListBean.ListsBean item) {
        if (item == null) {
            return;
        }
        ViewGroup.LayoutParams params = holder.itemRoot.getLayoutParams();
        // Width is the full screen width, written into the root's existing layout params.
        params.width = AppInitializer.getScreenWidth();

        // Sizes derive from W, the screen width minus 32dp, with integer division by 343. Assuming
        // dpToPx(32) is 96 on a 1080px screen, W is 984, so the compact card is 984 by 550 and the
        // normal card 984 by 740.
        if(compactMode){
            // Both branches set visibility explicitly, so a reused holder never keeps a value from
            // a previous bind.
            holder.doctorBar.setVisibility(View.GONE);
            // The background is wider than the card (screen minus 10dp), but its height still
            // scales from W: 984 * 167 / 343 gives 479.
            holder.backgroundImage.getLayoutParams().width = AppInitializer.getScreenWidth() - DensityUtils.dpToPx(context, 10.0F);
            holder.backgroundImage.getLayoutParams().height = (AppInitializer.getScreenWidth() - DensityUtils.dpToPx(context, 32.0F)) * 167 / 343;
            holder.cardView.getLayoutParams().width = AppInitializer.getScreenWidth() - DensityUtils.dpToPx(context,32.0F);
            holder.cardView.getLayoutParams().height = (AppInitializer.getScreenWidth() - DensityUtils.dpToPx(context, 32.0F)) * 192 / 343;

        }else {
            holder.doctorBar.setVisibility(View.VISIBLE);
            holder.backgroundImage.getLayoutParams().width = AppInitializer.getScreenWidth() - DensityUtils.dpToPx(context, 10.0F);
            // With W = 984 the background height here is 984 * 232 / 343, which is 665.
            holder.backgroundImage.getLayoutParams().height = (AppInitializer.getScreenWidth() - DensityUtils.dpToPx(context, 32.0F)) * 232 / 343;
            holder.cardView.getLayoutParams().width = AppInitializer.getScreenWidth() - DensityUtils.dpToPx(context,32.0F);
            holder.cardView.getLayoutParams().height = (AppInitializer.getScreenWidth() - DensityUtils.dpToPx(context, 32.0F)) * 258 / 343;

        }


        // Expert bar and player area get the same size in both modes: with W = 984 they are 180
        // and 438 px tall.
        holder.doctorBar.getLayoutParams().width = AppInitializer.getScreenWidth() - DensityUtils.dpToPx(context, 32.0F);
        holder.doctorBar.getLayoutParams().height = (AppInitializer.getScreenWidth() - DensityUtils.dpToPx(context, 32.0F)) * 63 / 343;

        holder.playerContainer.getLayoutParams().width = AppInitializer.getScreenWidth() - DensityUtils.dpToPx(context, 32.0F);
        holder.playerContainer.getLayoutParams().height = (AppInitializer.getScreenWidth() - DensityUtils.dpToPx(context, 32.0F)) * 153 / 343;

        ImageLoader.getInstance().load(context,item.getV_img(),R.drawable.shape_wihte4,holder.coverImage);
        // getExpert() is dereferenced without a check, so every item needs an expert object.
        holder.doctorName.setText(item.getExpert().getE_name());
        holder.doctorTitle.setText(item.getExpert().getE_title());
        holder.doctorIntro.setText(item.getExpert().getContent());
        // Appending "" makes a null title show as the text "null" rather than passing null to
        // setText.
        holder.videoTitle.setText(item.getV_title()+"");
        // Listeners are set on every bind, so a reused holder acts on its current item.
        holder.doctorBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoctorDetailActivity.startActivity(context,item.getE_id());
            }
        });
        holder.playerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // id, URL, title and cover are read from the item captured at bind time.
                FullScreenActivity.startActivity(context,
                        item.getId()
                        ,item.getV_video_url(),
                        item.getV_title()
                        ,item.getV_img());
            }
        });

        holder.playCountText.setText(formatPlayCount(item.getV_counts()));
    }


    /**
     * Below 10000 shows the exact count. From 10000 up, shows tens of thousands with one truncated
     * decimal: 123456 gives "播放12.3w次". A missing or non-numeric count counts as 0.
     */
    private String formatPlayCount(String count){
        Long playCount;
        try {
            playCount=Long.parseLong(count);
        } catch (NumberFormatException e) {
            playCount=0L;
        }
        // Negative parsed values are below 10000 and are shown as they are.
        if(playCount<10000){

            return "播放"+playCount+"次";

        }else {

            // 123456 / 10000 is 12 and 123456 % 10000 / 1000 is 3. Digits past the single decimal
            // are dropped, not rounded, so 129999 gives 12.9.
            return "播放"+playCount/10000+"."+playCount%10000/1000 +"w次";
        }
    }




    /**
     * Holds the eleven views looked up once per inflated item. bindData only writes to them.
     */
    public static class DoctorVideoViewHolder extends BaseViewHolder {

        private final RelativeLayout itemRoot;
        private final RelativeLayout playerContainer;
        private final ImageView backgroundImage;
        private final ImageView coverImage;
        private final TextView doctorName;
        private final TextView doctorTitle;
        private final TextView doctorIntro;
        private final RelativeLayout doctorBar;
        private final CardView cardView;
        private final TextView playCountText;
        private final TextView videoTitle;


        public DoctorVideoViewHolder(View itemView) {
            super(itemView);
            itemRoot=findView(R.id.rel);
            playerContainer=findView(R.id.rel1);
            backgroundImage=findView(R.id.allyinying);
            coverImage=findView(R.id.imagecover);
            doctorName=findView(R.id.name);
            doctorTitle=findView(R.id.zhiwei);
            doctorIntro=findView(R.id.content);
            doctorBar=findView(R.id.bottom);
            cardView=findView(R.id.card);
            playCountText=findView(R.id.play_count);
            videoTitle=findView(R.id.title);

        }

    }
}
