package com.valnono.health.views.magic.buildins.commonnavigator.abs;

/** One title of the navigator; implementations are Views. */
public interface PagerTitleView {

    void onSelected();

    void onDeselected();
}
