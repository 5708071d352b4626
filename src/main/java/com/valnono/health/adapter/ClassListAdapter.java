/*
 * Shows a list of expert entries, each as an image with a one-line caption. It replaces both
 * creation paths of BaseItemAdapter, so every holder inflates adapter_doctor_item directly.
 * bindData then fills the image and caption from the item.
 */
package com.valnono.health.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnono.health.AppInitializer;
import com.valnono.health.R;
import com.valnono.health.bean.TJclassBean;
import com.valnono.health.utils.ImageLoader;

import java.util.ArrayList;

public class ClassListAdapter extends BaseItemAdapter<ClassListAdapter.ClassViewHolder, TJclassBean.ListsEntity> {

    private Context context;

    private final int screenWidth;

    private int selectedPosition = -1;

    private int displayMode = 0;

    public ClassListAdapter(Context context, ArrayList<TJclassBean.ListsEntity> data) {
        super(data);
        this.context = context;
        screenWidth = AppInitializer.getScreenWidth();
    }

    @Override
    public ClassViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Overrides RecyclerView's entry point directly, so the base buildViewHolder chain is not
        // used on this path.
        return createItemViewHolder(parent,viewType);
    }

    public ClassViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_doctor_item, null);
        return new ClassViewHolder(item);
    }

    @Override
    public void bindData(final ClassViewHolder holder, int position, final TJclassBean.ListsEntity item) {
        if (item == null) {
            // A null entry binds nothing.
            return;
        }


        ImageLoader.getInstance().load(context,item.getE_img(),R.drawable.shape_wihte10,holder.image);
        // Caption is name, a space, then title: "A" and "B" give "A B". A null part appears as the
        // text "null" through string concatenation.
        holder.description.setText(item.getE_name()+" "+item.getE_title());



    }

    public static class ClassViewHolder extends BaseViewHolder {

        private final ImageView image;
        private final TextView description;


        public ClassViewHolder(View itemView) {
            super(itemView);
            image=findView(R.id.image);
            // Both views are looked up once per inflated item, and bindData only writes to them.
            description=findView(R.id.des1);

        }

    }
}
