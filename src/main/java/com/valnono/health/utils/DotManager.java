/*
 * Shows a horizontal row of page-indicator dots. setDotCount rebuilds the child views and
 * highlights the first one. setDotPosition then repaints each existing child so that only the
 * given index uses the selected drawable. Call setDotCount first, because setDotPosition only
 * walks the children that are already there.
 */
package com.valnono.health.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnono.health.R;

public class DotManager extends LinearLayout {

	public DotManager(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public DotManager(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public DotManager(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context) {
		setOrientation(LinearLayout.HORIZONTAL);
	}
	
	/**
	 * Removes the old dots first, so repeated calls replace the row instead of adding to it. A
	 * count of zero or less leaves it empty. The 12-unit margins are raw pixels.
	 */
	public void setDotCount(Context context, int dotCount) {
		removeAllViews();
		for (int i = 0; i < dotCount; i++) {
			ImageView dot = new ImageView(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(12, 0, 12, 0);
			dot.setLayoutParams(layoutParams);
			if (i ==0) {
				dot.setBackgroundResource(R.drawable.shape_dot_select);
			} else {
				dot.setBackgroundResource(R.drawable.shape_dot_normal);
			}
			addView(dot);
		}
	}
	
	/**
	 * A position outside 0 to getChildCount()-1 matches no child, so every dot gets the normal
	 * drawable.
	 */
	public void setDotPosition(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			if (i == position) {
				getChildAt(i).setBackgroundResource(R.drawable.shape_dot_select);
			} else {
				getChildAt(i).setBackgroundResource(R.drawable.shape_dot_normal);
			}
		}
	}

}
