/*
 * A centred single-line text title with 12dp side padding; the navigator calls onSelected or
 * onDeselected to switch its text colour.
 */
package com.valnono.health.views.magic.buildins.commonnavigator.titles;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.valnono.health.views.magic.buildins.commonnavigator.abs.PagerTitleView;

/** Tab title whose text colour switches between the normal and the selected colour. */
public class SimplePagerTitleView extends TextView implements PagerTitleView {

    /**
     * Both colours are 0, fully transparent, until set; a setter does not recolour the text until
     * the next onSelected or onDeselected call.
     */
    private int normalColor;
    private int selectedColor;

    public SimplePagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    @Override
    public void onSelected() {
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected() {
        setTextColor(normalColor);
    }
}
