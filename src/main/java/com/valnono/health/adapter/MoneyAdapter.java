/*
 * Lists money records for either income or withdrawals, chosen by the type passed to the
 * constructor. Each row shows a message, a time and an amount. Income rows get a "+" before the
 * amount and hide the status line, while other types show a withdrawal status derived from
 * umo_type. Holders are inflated directly from adapter_money, bypassing BaseItemAdapter's creation
 * hooks.
 */
package com.valnono.health.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnono.health.AppInitializer;
import com.valnono.health.R;
import com.valnono.health.bean.MoneyBean;

import java.util.ArrayList;

public class MoneyAdapter extends BaseItemAdapter<MoneyAdapter.MoneyViewHolder, MoneyBean.ListEntey> {

    private Context context;
    private final int screenWidth;
    private int selectedPosition = -1;
    private int displayMode = 0;
    /**
     * Private and set only in the constructor, so every row of one adapter is formatted the same
     * way.
     */
    private int type;
    //0为收入，其余为支出

    public MoneyAdapter(Context context, ArrayList<MoneyBean.ListEntey> data,int type) {
        super(data);
        this.context = context;
        this.type=type;
        screenWidth = AppInitializer.getScreenWidth();
    }

    @Override
    public MoneyViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    public MoneyViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_money, null);
        return new MoneyViewHolder(item);
    }

    @Override
    public void bindData(final MoneyViewHolder holder, int position, final MoneyBean.ListEntey item) {
        if (item == null) {
            return;
        }
        ViewGroup.LayoutParams params = holder.root.getLayoutParams();
        // Root width is set to the full screen width in its existing layout params.
        params.width = AppInitializer.getScreenWidth();

        holder.description.setText(item.getUm_msg());
        holder.time.setText(item.getAddtime()+"");
        // With type 0 and money "12.5" the text is "+12.5"; any other type shows "12.5"
        // unprefixed.
        holder.amount.setText((type==0?"+":"")+item.getMoney());

        // Visibility is written on every bind in both cases, so reused holders follow this
        // adapter's type.
        holder.statusText.setVisibility(type==0?View.GONE:View.VISIBLE);


        // TextUtils.equals accepts null, so a null umo_type matches none of the three codes and
        // sets no text here.
        if (TextUtils.equals("0",item.getUmo_type())){

            holder.statusText.setText("提现申请中");

        }else if (TextUtils.equals("1",item.getUmo_type())){

            holder.statusText.setText("提现申请成功");


        }else if (TextUtils.equals("2",item.getUmo_type())){

            holder.statusText.setText("提现失败");

        }



    }






    public static class MoneyViewHolder extends BaseViewHolder {

        private final RelativeLayout root;
        private final TextView description;
        private final TextView time;
        private final TextView amount;
        private final TextView statusText;


        public MoneyViewHolder(View itemView) {
            super(itemView);
            root=findView(R.id.rel);
            description=findView(R.id.name);
            time=findView(R.id.time);
            amount=findView(R.id.money);
            statusText=findView(R.id.money_statue);
        }

    }
}
