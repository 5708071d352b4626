/*
 * Shows doctor entries from RoomAllBean as name cards sized to half the screen width minus a
 * margin. The base adapter holds the list and hands each item to bindData, which casts it and
 * passes it to bindDoctorItem. Both buildViewHolder and onCreateViewHolder inflate through
 * inflateViewHolder.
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
import com.valnono.health.bean.RoomAllBean;
import com.valnono.health.utils.DensityUtils;

import java.util.ArrayList;

public class DoctorAdapter extends BaseItemAdapter {
  private Context context;
  private final int screenWidth;
  private int defaultPosition = -1;
  private int defaultOffset = 0;
  private int selectedPosition = 0;

  public DoctorAdapter(Context context, ArrayList<RoomAllBean.ListsEntity.DataEntity> list) {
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

  public DoctorAdapter.DoctorViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
    return new DoctorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_doctor_right, null));
  }

  @Override
  public void bindData(BaseViewHolder holder, final int position, Object item) {
    // The item arrives as Object; a list element of any other type throws ClassCastException here.
    bindDoctorItem((DoctorAdapter.DoctorViewHolder) holder, position, (RoomAllBean.ListsEntity.DataEntity) item);
  }

  public void bindDoctorItem(DoctorAdapter.DoctorViewHolder holder, final int position, RoomAllBean.ListsEntity.DataEntity entity) {
    if (entity == null) {
      return;
    }
    // Two cards share a row. With a 1080 px screen and dip2px returning 144 for 48 dp, each card
    // is (1080 - 144) / 2 = 468 px, and integer division drops any odd pixel.
    holder.container.getLayoutParams().width = (AppInitializer.getScreenWidth() - DensityUtils.dip2px(context, 48.0F)) / 2;
    holder.nameText.setText(entity.getD_name());
  }

  /**
   * Only stores the index; no rows are redrawn, and bindDoctorItem does not read it.
   */
  public void setSelectedPosition(int selectedPosition) {
    this.selectedPosition = selectedPosition;
  }

  public static class DoctorViewHolder extends BaseViewHolder {
    private final RelativeLayout container;
    private final TextView nameText;

    public DoctorViewHolder(View itemView) {
      super(itemView);
      container = (RelativeLayout) itemView.findViewById(R.id.rel);
      nameText = (TextView) itemView.findViewById(R.id.text);
    }
  }
}
