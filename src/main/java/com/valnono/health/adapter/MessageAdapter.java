/*
 * Shows the user's messages as cards with title, text, time and an icon chosen from words in the
 * title. The base adapter supplies each item to bindData, which casts it and calls
 * bindMessageItem. The card width is set again from the screen width on every bind, because rows
 * are recycled.
 */
package com.valnono.health.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnono.health.AppInitializer;
import com.valnono.health.R;
import com.valnono.health.bean.MsgBean;
import com.valnono.health.utils.DateUtils;
import com.valnono.health.utils.DensityUtils;

import java.util.ArrayList;

public class MessageAdapter extends BaseItemAdapter {
  private Context context;
  private final int screenWidth;
  private int selectedPosition = -1;
  private int scrollOffset = 0;

  /**
   * The list is handed to the base adapter, which supplies each item to bindData.
   */
  public MessageAdapter(Context context, ArrayList<MsgBean.ListsEntity> list) {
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

  public MessageAdapter.MessageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
    return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mymessage, null));
  }

  @Override
  public void bindData(BaseViewHolder holder, final int position, Object item) {
    bindMessageItem((MessageAdapter.MessageViewHolder) holder, position, (MsgBean.ListsEntity) item);
  }

  public void bindMessageItem(MessageAdapter.MessageViewHolder holder, final int position, final MsgBean.ListsEntity entity) {
    if (entity == null) {
      return;
    }
    // Leaves 32 dp of margin; with a 1080 px screen and dip2px returning 96 for 32 dp, the card is
    // 984 px wide.
    holder.cardView.getLayoutParams().width = AppInitializer.getScreenWidth() - DensityUtils.dip2px(context, 32.0F);
    // 设置标题
    holder.titleText.setText(entity.getM_title());
    // 设置描述
    holder.desText.setText(entity.getM_msg());
    // 设置时间
    holder.timeText.setText(DateUtils.formatTime(Long.parseLong(entity.getAddtime()) * DateUtils.UNIT_SECOND));
    // Checks run in order and the first match wins, so a title containing both 注册 and 收益 gets
    // message_type3.
    if (!TextUtils.isEmpty(entity.getM_title()) && entity.getM_title().contains("注册")) {
      holder.imageView.setBackgroundResource(R.drawable.message_type3);
    } else if (!TextUtils.isEmpty(entity.getM_title()) && (entity.getM_title().contains("收益") || entity.getM_title().contains("佣金"))) {
      // 收益通知
      holder.imageView.setBackgroundResource(R.drawable.message_type1);
    } else if (!TextUtils.isEmpty(entity.getM_title()) && entity.getM_title().contains("服务")) {
      // 服务通知
      holder.imageView.setBackgroundResource(R.drawable.message_type2);
    } else {
      // The 服务 branch and this fallback set the same icon, so any title without 注册, 收益 or 佣金,
      // including a null or empty one, shows message_type2.
      holder.imageView.setBackgroundResource(R.drawable.message_type2);
    }
  }

  public static class MessageViewHolder extends BaseViewHolder {
    private final CardView cardView;
    private final TextView desText;
    private final TextView titleText;
    private final TextView timeText;
    private final ImageView imageView;

    public MessageViewHolder(View itemView) {
      super(itemView);
      cardView = (CardView) itemView.findViewById(R.id.card);
      desText = (TextView) itemView.findViewById(R.id.des);
      titleText = (TextView) itemView.findViewById(R.id.title);
      timeText = (TextView) itemView.findViewById(R.id.time);
      imageView = (ImageView) itemView.findViewById(R.id.image);
    }
  }
}
