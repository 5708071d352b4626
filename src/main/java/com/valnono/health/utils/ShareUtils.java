/*
 * Wraps the Umeng share API for one activity. The constructor stores the activity and the listener
 * and gets the API instance. shareImage and isWeixinInstalled both then use that stored state.
 */
package com.valnono.health.utils;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareUtils{

	private Activity activity;
	private UMShareListener listener;
	private UMShareAPI shareApi = null;
	
	public ShareUtils(Activity context, UMShareListener umShareListener) {
		this.activity = context;
		this.listener = umShareListener;
		shareApi = UMShareAPI.get(context);
	}
	
	public void shareImage(SHARE_MEDIA shareMedia, String path) {
		UMImage image = new UMImage(activity, path);
		// The image is set as its own thumbnail, so the preview comes from the same path.
		image.setThumb(image);
		ShareAction action = new ShareAction(activity);
		action.setPlatform(shareMedia);
		action.withMedia(image);
		// Success, error and cancel callbacks go to the listener passed to the constructor.
		shareApi.doShare(activity, action, listener);
	}
	
	public  boolean isWeixinInstalled() {
		return shareApi.isInstall(activity, SHARE_MEDIA.WEIXIN);
	}
}
