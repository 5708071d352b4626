/*
 * Supplies a ViewPager with one page per banner entry. Each page is an image card that opens the
 * entry's URL in WebActivity when tapped. The page view itself serves as the key object:
 * instantiateItem adds it to the container and returns it, isViewFromObject matches by identity,
 * and destroyItem removes it again.
 */
package com.valnono.health.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valnono.health.AppInitializer;
import com.valnono.health.R;
import com.valnono.health.activity.WebActivity;
import com.valnono.health.bean.TJBannerBean;
import com.valnono.health.utils.DensityUtils;
import com.valnono.health.utils.ImageLoader;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter {

    private Context context;

    /**
     * Held by reference and read again when a page is tapped, so getBanners and the pager work on
     * the same list.
     */
    private ArrayList<TJBannerBean.ListsEntity> list;

    private CardView cardView;

    private ImageView imageView;


    public BannerPagerAdapter(Context context, ArrayList<TJBannerBean.ListsEntity> list){
        this.list=list;
        this.context=context;
    }


    public ArrayList<TJBannerBean.ListsEntity> getBanners(){
        return list;
    }

    @Override
    public int getCount() {
        // The list must be non-null before the pager asks for a count.
        return list.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = View.inflate(context, R.layout.layout_pager_tv_item, null);
        cardView=view.findViewById(R.id.card);
        imageView=view.findViewById(R.id.image);
        // Width is screen width minus 32dp, and height keeps a 343:145 ratio with integer
        // division. If dpToPx(32) gives 96 on a 1080px screen, the card is 984 by 415.
        cardView.getLayoutParams().width = AppInitializer.getScreenWidth() - DensityUtils.dpToPx(context, 32.0F);
        cardView.getLayoutParams().height = (AppInitializer.getScreenWidth() - DensityUtils.dpToPx(context, 32.0F)) * 145 / 343;


        ImageLoader.getInstance().load(context, list.get(position).getImg(), imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // position is fixed when the page is built, but the entry is looked up in the list
                // at tap time.
                WebActivity.startActivity(context,list.get(position).getUrl());

            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
