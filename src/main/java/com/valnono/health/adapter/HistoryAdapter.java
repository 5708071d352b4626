/*
 * Shows watch-history entries with the video title and the expert's name, title and hospital, plus
 * two tap targets. The play button opens FullScreenActivity with the entry's id, URL, title and
 * cover. The expert row opens DoctorDetailActivity for the entry's e_id. Holders are created
 * straight from adapter_history, bypassing BaseItemAdapter's creation hooks, and each bind
 * stretches the root to full screen width.
 */
package com.valnono.health.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnono.health.AppInitializer;
import com.valnono.health.R;
import com.valnono.health.activity.DoctorDetailActivity;
import com.valnono.health.activity.FullScreenActivity;
import com.valnono.health.bean.HistoryBean;

import java.util.ArrayList;

public class HistoryAdapter extends BaseItemAdapter<HistoryAdapter.HistoryViewHolder,HistoryBean.ListsEntity> {


    private Context context;
    private final int screenWidth;
    private int selectedPosition = -1;
    private int displayMode = 0;



    public HistoryAdapter(Context context, ArrayList<HistoryBean.ListsEntity> data) {
        super(data);
        this.context = context;
        screenWidth = AppInitializer.getScreenWidth();
    }

    @Override
    public HistoryViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Same inflation as buildViewHolder, so both entry points yield identical holders.
        return createItemViewHolder(parent,viewType);
    }

    public HistoryViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_history, null);
        return new HistoryViewHolder(item);
    }

    @Override
    public void bindData(final HistoryViewHolder holder, int position, final HistoryBean.ListsEntity item) {
        // A null entry binds nothing.
        if (item == null) {
            return;
        }
        ViewGroup.LayoutParams params = holder.root.getLayoutParams();
        // Only the width changes; the layout params object already attached to the root is edited
        // in place.
        params.width = AppInitializer.getScreenWidth();

        holder.videoTitle.setText(item.getV_title());
        // Every entry must carry an expert object, since getExpert() is called on it three times
        // without a check.
        holder.doctorName.setText(item.getExpert().getE_name());
        holder.doctorTitle.setText(item.getExpert().getE_title());
        holder.hospital.setText(item.getExpert().getHospital());

        // Listeners are replaced on each bind, so a reused holder opens the entry it now shows
        // rather than an earlier one.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FullScreenActivity.startActivity(context,
                        item.getId()
                        ,item.getV_video_url(),
                        item.getV_title()
                        ,item.getV_img());

            }
        });


        holder.doctorBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DoctorDetailActivity.startActivity(context,item.getE_id());

            }
        });

    }






    public static class HistoryViewHolder extends BaseViewHolder {

        private final RelativeLayout root;
        private final LinearLayout doctorBar;
        private final RelativeLayout playButton;
        private final TextView videoTitle;
        private final TextView doctorName;
        private final TextView doctorTitle;
        private final TextView hospital;



        /**
         * Views are looked up once here; bindData only writes text and listeners to them.
         */
        public HistoryViewHolder(View itemView) {
            super(itemView);
            root=findView(R.id.rel);
            doctorBar=findView(R.id.ll);
            playButton=findView(R.id.play);
            videoTitle=findView(R.id.title);
            doctorName=findView(R.id.name);
            doctorTitle=findView(R.id.des);
            hospital=findView(R.id.hospital);


        }

    }
}
