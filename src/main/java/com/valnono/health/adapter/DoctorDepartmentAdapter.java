/*
 * Shows departments from RoomAllBean as a list in which one row is highlighted. The base adapter
 * supplies each item to bindData, which casts it for bindDepartmentItem. That method compares the
 * row's position with selectedPosition to pick the highlighted or plain look, and
 * setSelectedPosition changes that index and redraws the rows.
 */
package com.valnono.health.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnono.health.AppInitializer;
import com.valnono.health.R;
import com.valnono.health.bean.RoomAllBean;
import com.valnono.health.utils.DensityUtils;

import java.util.ArrayList;

public class DoctorDepartmentAdapter extends BaseItemAdapter {
  private Context context;
  private final int screenWidth;
  private int defaultPosition = -1;
  private int defaultOffset = 0;
  /**
   * Starts at 0, so the first department is highlighted before any selection is made; an index
   * outside the list highlights no row.
   */
  private int selectedPosition = 0;

  public DoctorDepartmentAdapter(Context context, ArrayList<RoomAllBean.ListsEntity> list) {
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

  public DoctorDepartmentAdapter.DoctorDepartmentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
    return new DoctorDepartmentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_doctor_left, null));
  }

  @Override
  public void bindData(BaseViewHolder holder, final int position, Object item) {
    bindDepartmentItem((DoctorDepartmentAdapter.DoctorDepartmentViewHolder) holder, position, (RoomAllBean.ListsEntity) item);
  }

  public void bindDepartmentItem(DoctorDepartmentAdapter.DoctorDepartmentViewHolder holder, final int position, RoomAllBean.ListsEntity entity) {
    if (entity == null) {
      return;
    }
    // Screen width minus dip2px(48), halved; for example, (1080 - 144) / 2 = 468 px.
    holder.container.getLayoutParams().width = (AppInitializer.getScreenWidth() - DensityUtils.dip2px(context, 48.0F)) / 2;
    // Both branches set background, marker and text color, because a recycled row may still carry
    // the other look from its previous position.
    if (selectedPosition == position) {
      holder.container.setBackgroundColor(Color.WHITE);
      holder.tipsImage.setVisibility(View.VISIBLE);
      holder.nameText.setTextColor(Color.parseColor("#1F8CF6"));
    } else {
      holder.container.setBackgroundColor(Color.TRANSPARENT);
      // INVISIBLE rather than GONE keeps the marker's space in the layout, so the row keeps the
      // same arrangement whether selected or not.
      holder.tipsImage.setVisibility(View.INVISIBLE);
      holder.nameText.setTextColor(Color.parseColor("#44484A"));
    }
    holder.nameText.setText(entity.getD_name());
  }

  public void setSelectedPosition(int selectedPosition) {
    this.selectedPosition = selectedPosition;
    // Rebinding every row is what clears the highlight from the previously selected row, since its
    // old index is not kept anywhere.
    notifyDataSetChanged();
  }

  public static class DoctorDepartmentViewHolder extends BaseViewHolder {
    private final RelativeLayout container;
    private final ImageView tipsImage;
    private final TextView nameText;

    public DoctorDepartmentViewHolder(View itemView) {
      super(itemView);
      container = (RelativeLayout) itemView.findViewById(R.id.rel);
      tipsImage = (ImageView) itemView.findViewById(R.id.tips);
      nameText = (TextView) itemView.findViewById(R.id.text);
    }
  }
}
