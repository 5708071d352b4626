/*
 * Crops the pictures whose paths arrive in the "image_pick_path" extra. It builds one
 * CropImageView per picture, stacked in rlCrop, and keeps only the current one visible. The crop
 * frame size, style and output size come from the ImagePicker singleton, with the frame scaled by
 * the "minx"/"miny" extras. The previous/next buttons move currentIndex, and showPic loads that
 * picture through Glide when "neturl" is true, or by a down-sampled file decode otherwise.
 * Finishing saves the crops into cropImages; onFinish then writes them back into the picker's
 * selected list and returns that list with result code 1004. With a single picture, the crop is
 * first uploaded as the user icon.
 */
package com.valnono.health.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valnono.health.AppInitializer;
import com.valnono.health.R;
import com.valnono.health.event.AppEventBus;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_User;
import com.valnono.health.utils.LogUtils;
import com.valnono.health.utils.StatusBarUtil;
import com.valnono.health.utils.ToastUtils;
import com.valnono.health.utils.photo.ImagePicker;
import com.valnono.health.utils.upload.CropImageView;
import com.valnono.health.utils.upload.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ImageCropActivity extends BaseAcivity implements View.OnClickListener {
    private ImageButton ib_back;//返回
    private TextView txtPre;//上一张
    private TextView txtNext;//下一张
    private TextView tv_finish;
    private ProgressBar loadingView;
    /**
     * One crop view per entry of imagePaths, in the same order. showPic's file branch reads
     * rlCrop.getChildAt(position), which matches this list only while the crop views are rlCrop's
     * first children.
     */
    private List<CropImageView> clipViews = new ArrayList<>();
    /**
     * Absolute paths of saved crops, in the order the saves succeed. onFinish reads this list.
     */
    private ArrayList<String> cropImages = new ArrayList<>();

    /**
     * Output width and height, both passed unchanged to every saveBitmapToFile call.
     */
    private int mOutputX;
    private int mOutputY;
    private boolean mIsSaveRectangle;
    /**
     * The picker's selected-image list. onFinish empties it, refills it with cropped paths and
     * puts it in the result intent.
     */
    private ArrayList<ImageItem> mImageItems;
    private RelativeLayout rlCrop;
    /**
     * Replaced in initView by the intent extra; its size drives the crop views and the nav
     * buttons.
     */
    private List<String> imagePaths = new ArrayList<>();
    /**
     * When true, the paths are loaded through Glide instead of being decoded from local files.
     */
    private boolean netUrl = false;
    private int currentIndex = 0;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_crop;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        // Sizes the spacer view to the status bar height so the header sits below the status bar.
        findViewById(R.id.height).getLayoutParams().height = AppInitializer.getStatusBarHeight();
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        txtPre = (TextView) findViewById(R.id.txt_pre);
        loadingView = (ProgressBar) findViewById(R.id.loadingview);
        txtNext = (TextView) findViewById(R.id.txt_next);
        tv_finish = (TextView) findViewById(R.id.tv_finish);
        rlCrop = (RelativeLayout) findViewById(R.id.rl_crop);

        ib_back.setOnClickListener(this);
        tv_finish.setOnClickListener(this);
        txtPre.setOnClickListener(this);
        txtNext.setOnClickListener(this);

        mImageItems = ImagePicker.getInstance().getSelectedImages();
        mOutputX = ImagePicker.getInstance().getOutputWidth();
        mOutputY = ImagePicker.getInstance().getOutputHeight();
        mIsSaveRectangle = ImagePicker.getInstance().isCropping();
        imagePaths = getIntent().getStringArrayListExtra("image_pick_path");
        netUrl = getIntent().getBooleanExtra("neturl", false);

        // The crop views must exist before showPic, which indexes clipViews by position.
        initCropImages();
        currentIndex = 0;
        showPic(currentIndex);
        StatusBarUtil.setStatusBarMode(this,true);

    }

    /**
     * 为每张图片创建一个裁剪框
     */
    private void initCropImages() {
        // Each scale defaults to 1.0 when the extra is missing. A picker crop width of 300 with
        // minx 1.5 gives a frame 450 wide, and the int cast drops any fraction.
        float scaleX = getIntent().getFloatExtra("minx", 1.0f);
        float scaleY = getIntent().getFloatExtra("miny", 1.0f);
        LogUtils.e("打印比例X" + scaleX + "," + scaleY);
        for (int i = 0; i < imagePaths.size(); i++) {
            CropImageView cropImageView = new CropImageView(this);
            cropImageView.setFocusStyle(ImagePicker.getInstance().getCropStyle());
            cropImageView.setFocusWidth((int) (ImagePicker.getInstance().getCropWidth() * scaleX));
            cropImageView.setFocusHeight((int) (ImagePicker.getInstance().getCropHeight() * scaleY));
            // Every crop view fills the container, so they overlap, and showPic decides which one
            // is visible.
            rlCrop.addView(cropImageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            clipViews.add(cropImageView);
        }
    }


    /**
     * 完成
     */
    private void onFinish() {
        loadingView.setVisibility(View.GONE);
        // In the single-picture case, cropImages holds exactly the one crop saved and uploaded in
        // onClick.
        if (imagePaths.size() == 1) {
            // The picker's own list is emptied and refilled, so anything reading the selection
            // afterwards sees the cropped paths, not the originals.
            if (mImageItems != null && mImageItems.size() > 0) {
                mImageItems.clear();
            }
            ImageItem item = new ImageItem();
            item.path = cropImages.get(0);
            mImageItems.add(item);
            Intent intent = new Intent();
            intent.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, mImageItems);
            // Result code 1004 carries the items under ImagePicker.EXTRA_RESULT_ITEMS.
            setResult(1004, intent);
            finish();
        } else {
            if (mImageItems != null && mImageItems.size() > 0) {
                mImageItems.clear();
            }
            // One ImageItem per saved crop, in save order.
            for (String url : cropImages) {
                ImageItem item = new ImageItem();
                item.path = url;
                mImageItems.add(item);
            }
            Intent intent = new Intent();
            intent.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, mImageItems);
            setResult(1004, intent);
            finish();
        }


    }

    /**
     * 初始化标题
     */
    private void updateNavButtons() {
        // One picture shows back and finish. With several, the first shows back and next, the last
        // shows previous and finish, and any middle one shows previous and next. With three
        // pictures: index 0 is back+next, 1 is previous+next, 2 is previous+finish.
        if (imagePaths.size() == 1) {
            ib_back.setVisibility(View.VISIBLE);
            tv_finish.setVisibility(View.VISIBLE);
            txtPre.setVisibility(View.GONE);
            txtNext.setVisibility(View.GONE);
        } else {
            if (currentIndex == 0) {
                ib_back.setVisibility(View.VISIBLE);
                tv_finish.setVisibility(View.GONE);
                txtPre.setVisibility(View.GONE);
                txtNext.setVisibility(View.VISIBLE);
            } else if (currentIndex == imagePaths.size() - 1) {
                ib_back.setVisibility(View.GONE);
                tv_finish.setVisibility(View.VISIBLE);
                txtPre.setVisibility(View.VISIBLE);
                txtNext.setVisibility(View.GONE);
            } else {
                ib_back.setVisibility(View.GONE);
                tv_finish.setVisibility(View.GONE);
                txtPre.setVisibility(View.VISIBLE);
                txtNext.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置图片
     *
     * @param position
     */
    private void showPic(final int position) {
        // The buttons are updated first, so an index at either end hides the button that would
        // step out of range.
        updateNavButtons();
        // Only the view at position is visible; the others are GONE but keep their bitmaps.
        for (int i = 0; i < clipViews.size(); i++) {
            if (position == i) {
                clipViews.get(i).setVisibility(View.VISIBLE);
            } else {
                clipViews.get(i).setVisibility(View.GONE);
            }
        }
        if (netUrl) {
            // Glide loads asynchronously. The final position is captured, so the bitmap goes to
            // the view requested, even if the user has moved on.
            Glide.with(this)
                    .asBitmap()
                    .load(imagePaths.get(position))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            clipViews.get(position).setImageBitmap(resource);
                        }
                    });
        } else {

            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePaths.get(position), opts);

            // Calculate inSampleSize
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The screen size is the requested size, so a picture larger than the screen is
            // down-sampled.
            opts.inSampleSize = calculateInSampleSize(opts, dm.widthPixels, dm.heightPixels);
            // Decode bitmap with inSampleSize set
            opts.inJustDecodeBounds = false;
            // The second decode uses the computed sample size and returns the reduced bitmap.
            Bitmap bm = BitmapFactory.decodeFile(imagePaths.get(position), opts);
            ((CropImageView) rlCrop.getChildAt(position)).setImageBitmap(bm);
        }
    }

    /**
     * 图片超出请求尺寸时，按较长的一边计算采样率
     *
     * @param options   已通过 inJustDecodeBounds 读取尺寸的 Options
     * @param reqWidth  请求宽度
     * @param reqHeight 请求高度
     * @return inSampleSize
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        // These are the raw dimensions from the bounds-only decode, before any sampling.
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Sampling only happens when at least one side is larger than requested; otherwise the
        // size stays at 1.
        if (height > reqHeight || width > reqWidth) {
            // The ratio is taken on the image's longer side, with integer division. For 4000x3000
            // on a 1080x1920 screen, width is longer, so 4000/1080 = 3. For 800x2500, height is
            // longer, so 2500/1920 = 1. A square image uses the height. The decoder may round the
            // value down to a power of two.
            inSampleSize = width > height ? width / reqWidth : height / reqHeight;
        }
        return inSampleSize;
    }

    @Override
    public void onClick(View v) {
        // Only the four buttons registered in initView reach this switch.
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_finish:
                //裁剪并通知使用者
                if (imagePaths.size() == 1) {
                    // The spinner stays up through both saving and uploading; onFinish, an upload
                    // refusal or a save error hides it.
                    loadingView.setVisibility(View.VISIBLE);
                    // The listener is set before the save call below, so the completion is not
                    // missed.
                    clipViews.get(0).setOnBitmapSaveCompleteListener(new CropImageView.OnBitmapSaveCompleteListener() {
                        @Override
                        public void onBitmapSaveSuccess(final File file) {
                            // The path is recorded before the upload, so onFinish finds it at
                            // index 0.
                            cropImages.add(file.getAbsolutePath());
                            // The activity finishes, and event 4374 is posted, once the server
                            // takes the picture; a refusal shows its message and stays here.
                            API_User.ins().updateIcon("updateIcon", file.getAbsolutePath(), new JsonResponseCallback() {
                                @Override
                                public boolean onJsonResponse(JSONObject resp, int returnCode, String msg, int callId, boolean fromCache) {
                                    if (returnCode != 200) {
                                        loadingView.setVisibility(View.GONE);
                                        ToastUtils.showShortToast(ImageCropActivity.this, msg);
                                        return false;
                                    }
                                    // The event carries the arguments 1 and 0 along with the saved
                                    // file's path.
                                    AppEventBus.getInstance().post(4374, 1, 0, file.getAbsolutePath() + "");
                                    onFinish();
                                    return false;
                                }
                            });
                        }

                        @Override
                        public void onBitmapSaveError(File file) {
                            loadingView.setVisibility(View.GONE);
                        }
                    });
                    // The crop is saved into the picker's take-photo directory at the configured
                    // output size, as a rectangle or not depending on mIsSaveRectangle.
                    clipViews.get(0).saveBitmapToFile(ImagePicker.getInstance().getTakePhotoDir(this), mOutputX, mOutputY, mIsSaveRectangle);
                } else {
                    // This branch chains exactly two saves: view 0 first, then view 1 from inside
                    // view 0's success callback. onFinish runs only after both succeed, and only
                    // these two crops go into cropImages.
                    clipViews.get(0).setOnBitmapSaveCompleteListener(new CropImageView.OnBitmapSaveCompleteListener() {
                        @Override
                        public void onBitmapSaveSuccess(File file) {
                            cropImages.add(file.getAbsolutePath());

                            clipViews.get(1).setOnBitmapSaveCompleteListener(new CropImageView.OnBitmapSaveCompleteListener() {
                                @Override
                                public void onBitmapSaveSuccess(File file) {
                                    cropImages.add(file.getAbsolutePath());
                                    onFinish();
                                }

                                @Override
                                public void onBitmapSaveError(File file) {
                                }
                            });
                            // The second save starts 1000 ms after the first succeeds, and runs on
                            // the view's message queue.
                            clipViews.get(1).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    clipViews.get(1).saveBitmapToFile(ImagePicker.getInstance().getTakePhotoDir(ImageCropActivity.this), mOutputX, mOutputY, mIsSaveRectangle);
                                }
                            }, 1000);
                        }

                        @Override
                        public void onBitmapSaveError(File file) {

                        }
                    });
                    clipViews.get(0).saveBitmapToFile(ImagePicker.getInstance().getTakePhotoDir(this), mOutputX, mOutputY, mIsSaveRectangle);
                }


                break;
            case R.id.txt_pre:
                // No bounds check is made here; updateNavButtons hides "previous" on the first
                // picture, which keeps the index from going below 0.
                currentIndex--;
                showPic(currentIndex);
                break;
            case R.id.txt_next:
                // "Next" is hidden on the last picture, which keeps the index below
                // imagePaths.size().
                currentIndex++;
                showPic(currentIndex);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
