package com.valnono.health.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.valnono.health.R;
import com.valnono.health.event.EventBus;
import com.valnono.health.utils.LogUtils;
import com.valnono.health.utils.PathUtils;
import com.valnono.health.utils.ToastUtils;
import com.valnono.health.utils.permission.PermissionCallback;
import com.valnono.health.utils.permission.PermissionHelper;
import com.valnono.health.utils.photo.ImagePicker;

import java.io.File;
import java.util.ArrayList;

public class GetPhotoActivity extends BaseAcivity {

    /**
     * The intent action is compared with these two strings; any other action launches nothing.
     */
    public static final String ACTION_PICK_PHOTO = "pick_photo";
    public static final String ACTION_TAKE_PHOTO = "take_photo";

    /**
     * Request codes that onActivityResult uses to tell a gallery result from a camera result.
     */
    public static final int CODE_PICK_PHOTO = 998;
    public static final int CODE_TAKE_PHOTO = 999;

    public static final String NEED_CROP = "need_crop";//是否需要裁剪

    public String picturePath;

    /**
     * Holds either the camera output uri taken from ImagePicker or the content uri returned by the
     * picker.
     */
    private Uri mImageCaptureUri;

    private boolean needCrop = false;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        // After recreation the saved path is rebuilt as a file uri and stored back in ImagePicker,
        // not in mImageCaptureUri.
        if (savedInstanceState != null) {
            //页面重启时的数据恢复，恢复mImageCaptureUri
            String imagePath = savedInstanceState.getString("image_path");
            if (!TextUtils.isEmpty(imagePath)) {
                ImagePicker.getInstance().setPhotoUri(Uri.fromFile(new File(imagePath)));
            }
        }
    }


    @Override
    public void initView() {
        if (getIntent() != null) {
            needCrop = getIntent().getBooleanExtra(NEED_CROP, false);
            String action = getIntent().getAction();
            if (ACTION_PICK_PHOTO.equals(action)) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                startActivityForResult(intent, CODE_PICK_PHOTO);
            } else if (ACTION_TAKE_PHOTO.equals(action)) {
                try {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // The output uri is attached only when some activity can handle the capture
                    // intent. If none can, startActivityForResult throws, and the catch shows a
                    // toast and finishes.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        mImageCaptureUri = ImagePicker.getInstance().getPhotoUri();
                        if (Build.VERSION.SDK_INT >= 24) {
                            // setFlags replaces the CLEAR_TOP flag set earlier, so on API 24 and
                            // above only the write grant remains.
                            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                    }
                    startActivityForResult(intent, CODE_TAKE_PHOTO);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(GetPhotoActivity.this, getResources().getString(R.string.insert_sdcard));
                    finish();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //保存mImageCaptureUri
        if (mImageCaptureUri != null) {
            // Only the uri's path is stored; onRestoreInstanceState and init rebuild it with
            // Uri.fromFile.
            outState.putString("image_path", mImageCaptureUri.getPath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        //恢复mImageCaptureUri
        String imagePath = savedInstanceState.getString("image_path");
        if (!TextUtils.isEmpty(imagePath)) {
            ImagePicker.getInstance().setPhotoUri(Uri.fromFile(new File(imagePath)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path;
        // Cancelling or failing in the other app closes this screen without sending any event.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        switch (requestCode) {
            case CODE_PICK_PHOTO:
                // With no data uri this returns without finishing, so the empty activity stays in
                // front.
                if (data == null || data.getData() == null) {
                    return;
                }
                mImageCaptureUri = data.getData();
                path = "";
                try {
                    // Any failure to resolve the path is swallowed and leaves path as "", which
                    // the next check treats as empty.
                    path = PathUtils.getPathFromUri(this, mImageCaptureUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A picture with no file path is reported like an empty capture.
                if (TextUtils.isEmpty(path)) {
                    ToastUtils.showShortToast(GetPhotoActivity.this, getResources().getString(R.string.photo_empty));
                    return;
                }

                if (needCrop && null != path) {
                    LogUtils.log("photo", "path:" + path);
                    gotoCropView(new File(path).getAbsolutePath());
                } else {
                    EventBus.getInstance().sendEvent(4374, 1, 0, "file://" + path);
                    finish();
                }
                break;
            case CODE_TAKE_PHOTO:
                path = "";
                try {
                    // The path is resolved from the uri this activity stored when it launched the
                    // camera, not from the result intent.
                    path = PathUtils.getPathFromCameraUri(this, mImageCaptureUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                File f = new File(path);
                if (f != null && f.exists()) {
                    // Cropping is skipped when ImagePicker has original mode enabled, even if
                    // NEED_CROP was true.
                    if (needCrop && null != path && !ImagePicker.getInstance().isEnableOriginal()) {
                        LogUtils.log("photo", "path:" + path);
                        gotoCropView(new File(path).getAbsolutePath());
                    } else {
                        setResult(RESULT_OK);
                        finish();
                        // The event is sent after finish() is called; finish only schedules the
                        // close, so this line still runs.
                        EventBus.getInstance().sendEvent(4374, 1, 0, "file://" + path);
                    }
                } else {
                    ToastUtils.showShortToast(GetPhotoActivity.this, getResources().getString(R.string.photo_empty));
                }
                break;
        }
    }

    /**
     * 提供一个简单的直接获取本地图片真实路径的工具方法
     *
     * @param contentUri
     */
    String getRealPathFromURI(Uri contentUri) {
        if (contentUri != null && contentUri.toString().startsWith("file://")) {
            return contentUri.toString().substring("file://".length());
        }
        String[] proj = {MediaStore.Images.Media.DATA};
        // managedQuery leaves the cursor's lifecycle to the activity, so it is not closed here.
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public int getLayoutRes() {
        // Returning 0 means no layout resource; the screen has nothing of its own to show.
        return 0;
    }

    @Override
    public void initData() {

    }

    /**
     * Cropping needs READ_EXTERNAL_STORAGE first. When it is granted, the path goes as a one-item
     * list under "image_pick_path" and this activity finishes. When it is denied, nothing happens
     * and the activity stays open.
     */
    public void gotoCropView(String path) {
        PermissionHelper.requestPermission(GetPhotoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionCallback() {
            @Override
            public void onGranted() {
                Intent cropIntent = new Intent(GetPhotoActivity.this, ImageCropActivity.class);
                ArrayList<String> photos = new ArrayList<>();
                photos.add(path);
                cropIntent.putExtra("image_pick_path", photos);
                startActivity(cropIntent);
                finish();
            }

            @Override
            public void onDenied() {

            }
        });
    }
}
