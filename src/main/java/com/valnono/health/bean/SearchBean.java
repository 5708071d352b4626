package com.valnono.health.bean;

/**
 * A page of videos found by a keyword search: the same endpoint (video/lists/) and fields as
 * {@link DoctorVideoListBean}, whose ListsBean it shares.
 */
public class SearchBean extends DoctorVideoListBean {
}
