/*
 * Shows the user's shared items as cards with an image, title and time. The base adapter supplies
 * each item to bindData, which casts it for bindShareItem. The image gets the share_vip_icon
 * placeholder only for items whose type_num is "1"; all other items load without one.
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
import com.valnono.health.bean.ShareListBean;
import com.valnono.health.utils.DensityUtils;
import com.valnono.health.utils.ImageLoader;

import java.util.ArrayList;

public class ShareAdapter extends BaseItemAdapter {
  private Context context;
  private final int screenWidth;
  private int selectedPosition = -1;
  private int scrollOffset = 0;

  public ShareAdapter(Context context, ArrayList<ShareListBean.ListsEntity> list) {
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

  public ShareAdapter.ShareViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
    return new ShareViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_myshare, null));
  }

  @Override
  public void bindData(BaseViewHolder holder, final int position, Object item) {
    bindShareItem((ShareAdapter.ShareViewHolder) holder, position, (ShareListBean.ListsEntity) item);
  }

  public void bindShareItem(ShareAdapter.ShareViewHolder holder, final int position, final ShareListBean.ListsEntity entity) {
    if (entity == null) {
      return;
    }
    // Leaves 32 dp of margin; with a 1080 px screen and dip2px returning 96, the card is 984 px
    // wide.
    holder.cardView.getLayoutParams().width = AppInitializer.getScreenWidth() - DensityUtils.dip2px(context, 32.0F);
    // 设置时间
    holder.timeText.setText(entity.getAddtime() + "");
    // 设置描述
    holder.desText.setText(entity.getTitle());
    // TextUtils.equals accepts null, so a missing type_num falls through to the plain load instead
    // of throwing.
    if (TextUtils.equals("1", entity.getType_num())) {
      ImageLoader.getInstance().loadWithPlaceholder(context, entity.getImage(), R.drawable.share_vip_icon, holder.imageView);
    } else {
      // Any type_num other than "1" loads the image with no placeholder drawable.
      ImageLoader.getInstance().load(context, entity.getImage(), holder.imageView);
    }
  }

  public static class ShareViewHolder extends BaseViewHolder {
    private final CardView cardView;
    private final TextView desText;
    private final TextView timeText;
    private final ImageView imageView;

    public ShareViewHolder(View itemView) {
      super(itemView);
      cardView = (CardView) itemView.findViewById(R.id.card);
      imageView = (ImageView) itemView.findViewById(R.id.image);
      desText = (TextView) itemView.findViewById(R.id.des);
      timeText = (TextView) itemView.findViewById(R.id.time);
    }
  }
}
