/*
 * Shows searched video entries from SearchBean as rows with the video title and the expert's name,
 * title and hospital. The base adapter supplies each item to bindData, which casts it for
 * bindHistoryItem. That method fills the texts and attaches two click listeners: one opens
 * FullScreenActivity for the video, and the other opens DoctorDetailActivity for the expert.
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
import com.valnono.health.bean.SearchBean;

import java.util.ArrayList;

public class SearchHistoryAdapter extends BaseItemAdapter {
  private Context context;
  private final int screenWidth;
  private int selectedPosition = -1;
  private int scrollOffset = 0;

  public SearchHistoryAdapter(Context context, ArrayList<SearchBean.ListsBean> list) {
    super(list);
    this.context = context;
    screenWidth = AppInitializer.getScreenWidth();
  }

  @Override
  public BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
    return inflateViewHolder(parent, viewType);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return inflateViewHolder(parent, viewType);
  }

  public SearchHistoryAdapter.SearchHistoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
    return new SearchHistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_history, null));
  }

  @Override
  public void bindData(BaseViewHolder holder, final int position, Object item) {
    bindHistoryItem((SearchHistoryAdapter.SearchHistoryViewHolder) holder, position, (SearchBean.ListsBean) item);
  }

  public void bindHistoryItem(SearchHistoryAdapter.SearchHistoryViewHolder holder, final int position, final SearchBean.ListsBean entity) {
    if (entity == null) {
      return;
    }
    holder.container.getLayoutParams().width = AppInitializer.getScreenWidth();
    holder.titleText.setText(entity.getV_title());
    // getExpert is read three times with no null check, so each entry must carry an expert.
    holder.nameText.setText(entity.getExpert().getE_name());
    holder.desText.setText(entity.getExpert().getE_title());
    holder.hospitalText.setText(entity.getExpert().getHospital());
    // Each bind replaces the old listener with a new one that captures this bind's entity, so a
    // recycled row opens the item it now shows.
    holder.playLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Passes the entry's id, video url, title and image to the full-screen player.
        FullScreenActivity.startActivity(context, entity.getId(), entity.getV_video_url(), entity.getV_title(), entity.getV_img());
      }
    });
    holder.infoLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The expert's detail is opened using getE_id from the entry itself, not from the nested
        // expert object.
        DoctorDetailActivity.startActivity(context, entity.getE_id());
      }
    });
  }

  public static class SearchHistoryViewHolder extends BaseViewHolder {
    private final RelativeLayout container;
    private final TextView nameText;
    private final TextView desText;
    private final TextView hospitalText;
    private final LinearLayout infoLayout;
    private final RelativeLayout playLayout;
    private final TextView titleText;

    public SearchHistoryViewHolder(View itemView) {
      super(itemView);
      container = (RelativeLayout) itemView.findViewById(R.id.rel);
      infoLayout = (LinearLayout) itemView.findViewById(R.id.ll);
      playLayout = (RelativeLayout) itemView.findViewById(R.id.play);
      titleText = (TextView) itemView.findViewById(R.id.title);
      nameText = (TextView) itemView.findViewById(R.id.name);
      desText = (TextView) itemView.findViewById(R.id.des);
      hospitalText = (TextView) itemView.findViewById(R.id.hospital);
    }
  }
}
