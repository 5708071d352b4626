/*
 * Shows customers, each wrapped in a CNPinyin entry, as rows with an avatar and nickname, grouped
 * under sticky letter headers. RecyclerView calls onCreateViewHolder and onBindViewHolder, which
 * forward to createItemViewHolder and bindContactRow. The sticky header code calls getHeaderId,
 * onCreateHeaderViewHolder and onBindHeaderViewHolder, and all of them read the same contacts list
 * by index.
 */
package com.valnono.health.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnono.health.AppInitializer;
import com.valnono.health.R;
import com.valnono.health.bean.KeHuBean;
import com.valnono.health.pinyin.holder.HeaderViewHolder;
import com.valnono.health.pinyin.stickyheader.StickyHeaderAdapter;
import com.valnono.health.pinyin.cn.CNPinyin;
import com.valnono.health.utils.ImageLoader;
import com.valnono.health.utils.roundimg.RoundedImageView;

import java.util.ArrayList;

public class CustomerAdapter extends RecyclerView.Adapter implements StickyHeaderAdapter {
  private Context context;
  /**
   * Kept by reference as passed in, so changes the caller makes to this list show up once the
   * adapter is notified.
   */
  private ArrayList<CNPinyin<KeHuBean.ListsEntity>> contacts;
  private final int screenWidth;
  private int selectedPosition = -1;
  private int lastPosition = 0;

  public CustomerAdapter(Context context, ArrayList<CNPinyin<KeHuBean.ListsEntity>> contacts) {
    this.context = context;
    this.contacts = contacts;
    screenWidth = AppInitializer.getScreenWidth();
  }

  public CustomerAdapter.CustomerViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    return new CustomerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mykehu, null));
  }

  /**
   * Rows are recycled, so the width and avatar are set again on every bind; normal_icon is passed
   * to the loader as the placeholder for the getU_img image.
   */
  public void bindContactRow(@NonNull CustomerAdapter.CustomerViewHolder holder, final int position) {
    final KeHuBean.ListsEntity entity = contacts.get(position).data;
    holder.card.getLayoutParams().width = AppInitializer.getScreenWidth();
    ImageLoader.getInstance().loadWithPlaceholder(context, entity.getU_img(), R.drawable.normal_icon, holder.iconImage);
    // 设置名字
    holder.nameText.setText(entity.getNick_name());
  }

  @Override
  public int getItemCount() {
    return contacts.size();
  }

  @Override
  public long getHeaderId(int position) {
    // The first char is widened to a long, so all contacts sharing a first char get the same
    // header id; for example, a first char of 'Z' returns 90.
    return contacts.get(position).getFirstChar();
  }

  @Override
  public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
    return createHeaderViewHolder(parent);
  }

  public HeaderViewHolder createHeaderViewHolder(ViewGroup parent) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_header, parent, false);
    return new HeaderViewHolder(view);
  }

  @Override
  public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindHeaderView((HeaderViewHolder) holder, position);
  }

  public void bindHeaderView(HeaderViewHolder holder, int position) {
    // String.valueOf turns the char into a one-character string, so the header shows the same
    // letter that getHeaderId groups by.
    holder.headerText.setText(String.valueOf(contacts.get(position).getFirstChar()));
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    // The cast holds because onCreateViewHolder builds only CustomerViewHolder instances.
    bindContactRow((CustomerAdapter.CustomerViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemViewHolder(parent, viewType);
  }

  public static class CustomerViewHolder extends BaseItemAdapter.BaseViewHolder {
    private final RelativeLayout card;
    private final TextView nameText;
    private final RoundedImageView iconImage;

    public CustomerViewHolder(View itemView) {
      super(itemView);
      card = (RelativeLayout) itemView.findViewById(R.id.card);
      nameText = (TextView) itemView.findViewById(R.id.name);
      iconImage = (RoundedImageView) itemView.findViewById(R.id.icon);
    }
  }
}
