/*
 * Shows a list of strings as full-width rows. The base adapter supplies each item to bindData,
 * which casts it to String for bindWithdrawItem. The binding sets only the row width and puts no
 * text from the string into the row.
 */
package com.valnono.health.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valnono.health.AppInitializer;
import com.valnono.health.R;

import java.util.ArrayList;

public class WithdrawAdapter extends BaseItemAdapter {
  private Context context;
  private final int screenWidth;
  private int selectedPosition = -1;
  private int scrollOffset = 0;

  public WithdrawAdapter(Context context, ArrayList<String> list) {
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

  public WithdrawAdapter.WithdrawViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
    return new WithdrawViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_tixian, null));
  }

  @Override
  public void bindData(BaseViewHolder holder, final int position, Object item) {
    // Every list element must be a String, or this cast throws ClassCastException.
    bindWithdrawItem((WithdrawAdapter.WithdrawViewHolder) holder, position, (String) item);
  }

  public void bindWithdrawItem(WithdrawAdapter.WithdrawViewHolder holder, final int position, String item) {
    // A null string leaves the row as inflated, without setting its width.
    if (item == null) {
      return;
    }
    // Set on every bind, since rows are recycled and the layout was inflated with no parent.
    holder.container.getLayoutParams().width = AppInitializer.getScreenWidth();
  }

  public static class WithdrawViewHolder extends BaseViewHolder {
    private final RelativeLayout container;

    public WithdrawViewHolder(View itemView) {
      super(itemView);
      container = (RelativeLayout) itemView.findViewById(R.id.rel);
    }
  }
}
