/*
 * Holds image-picking settings and selection state in one process-wide instance, reached through
 * getInstance. It starts camera or gallery capture through GetPhotoActivity once the needed
 * runtime permission is granted. openCamera first calls prepareCameraOutput, which fills photoFile
 * and photoUri, so later calls to getPhotoFile and getPhotoUri return that capture target.
 * Selection changes go through updateSelection, which edits selectedImages and then notifies each
 * registered OnSelectionListener. reset clears listeners, folders and the selection but keeps the
 * setting values.
 */
package com.valnono.health.utils.photo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;

import com.valnono.health.AppInitializer;
import com.valnono.health.activity.GetPhotoActivity;
import com.valnono.health.utils.DensityUtils;
import com.valnono.health.utils.LogUtils;
import com.valnono.health.utils.SdCardUtils;
import com.valnono.health.utils.permission.PermissionCallback;
import com.valnono.health.utils.permission.PermissionHelper;
import com.valnono.health.utils.upload.CropImageView;
import com.valnono.health.utils.upload.ImageFolder;
import com.valnono.health.utils.upload.ImageItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 主要功能：
 * 1、提供多种图片选择方式（相机拍照和相册选择）
 * 2、管理图片选择状态和结果回调
 * 3、支持裁剪功能
 */
public class ImagePicker {

    // Activity请求码
    public static final int REQUEST_TAKE_PHOTO = 1001;
    public static final int REQUEST_PICK_IMAGE = 1002;
    public static final int REQUEST_CROP = 1003;
    public static final int REQUEST_PREVIEW = 1004;
    public static final int REQUEST_SETTINGS = 1005;
    public static final int REQUEST_PERMISSION = 1006;
    public static final int REQUEST_RESULT = 1007;

    // 数据存储键名
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final String EXTRA_SELECTED_POSITION = "selected_image_position";
    public static final String EXTRA_IMAGE_ITEMS = "extra_image_items";

    // 单例模式实现
    private static ImagePicker instance;
    
    // 配置参数
    private boolean cropping = false;               // 是否裁剪
    private int outputWidth = 500;                  // 输出图片宽度
    private int outputHeight = 500;                 // 输出图片高度
    /**
     * This is evaluated when the single instance is first created, using the screen width and
     * AppInitializer.application at that moment. For example, if dip2px gives 90 for 30dp, a
     * 1080-pixel screen yields 990.
     */
    private int cropWidth = AppInitializer.getScreenWidth() - DensityUtils.dip2px(AppInitializer.application, 30.0F); // 裁剪宽度
    /**
     * Copies cropWidth when the instance is created, giving a square crop; a later setCropWidth
     * does not change this value.
     */
    private int cropHeight = cropWidth;             // 裁剪高度
    private CropImageView.Style cropStyle = CropImageView.Style.RECTANGLE; // 裁剪样式
    private boolean enableCamera = true;            // 是否启用拍照
    private int selectLimit = 9;                    // 最大选择图片数量
    private boolean enablePreview = true;           // 是否可预览
    private boolean enableMultiSelect = true;       // 是否可多选
    private boolean enableOriginal = false;         // 是否支持原图
    
    // 相机相册相关
    private File takePhotoDir;                      // 拍照保存路径
    private Uri photoUri;                           // 拍照Uri
    private File photoFile;                         // 拍照文件
    private List<ImageFolder> imageFolders;         // 图片文件夹列表
    /**
     * Created once and only ever emptied, never replaced, so a list returned by getSelectedImages
     * stays live and sees later changes.
     */
    private ArrayList<ImageItem> selectedImages = new ArrayList<>(); // 选中的图片
    private int currentFolderIndex = 0;             // 当前显示文件夹索引
    /**
     * Created lazily by addListener and set back to null by reset.
     */
    private List<OnSelectionListener> listeners;    // 图片选择监听器列表
    
    // 权限相关
    private String[] requiredPermissions = new String[]{Manifest.permission.CAMERA}; // 必需权限
    
    /**
     * 图片选择监听器接口
     */
    public interface OnSelectionListener{
        void onItemSelected(int selectedCount,ImageItem imageItem,boolean isAdd);
    }

    private ImagePicker() {
    }
 
    /**
     * Lazily creates the single instance on the first call; settings and selection then persist on
     * it until setters or reset change them.
     */
    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            synchronized (ImagePicker.class) {
                if (instance == null) {
                    instance = new ImagePicker();
                }
            }
        }
        return instance;
    }
    
    // ========== 配置参数 ==========
    
    /**
     * 是否启用拍照
     */
    public boolean isEnableCamera() {
        return enableCamera;
    }

    public void setEnableCamera(boolean enableCamera) {
        this.enableCamera = enableCamera;
    }
    
    /**
     * 获取最大选择数量
     */
    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public boolean isEnablePreview() {
        return enablePreview;
    }

    public void setEnablePreview(boolean enablePreview) {
        this.enablePreview = enablePreview;
    }

    public boolean isEnableMultiSelect() {
        return enableMultiSelect;
    }

    public void setEnableMultiSelect(boolean enableMultiSelect) {
        this.enableMultiSelect = enableMultiSelect;
    }

    public boolean isEnableOriginal() {
        return enableOriginal;
    }

    public void setEnableOriginal(boolean enableOriginal) {
        this.enableOriginal = enableOriginal;
    }

    public boolean isCropping() {
        return cropping;
    }

    public void setCropping(boolean cropping) {
        this.cropping = cropping;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public void setOutputWidth(int outputWidth) {
        this.outputWidth = outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public void setOutputHeight(int outputHeight) {
        this.outputHeight = outputHeight;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
    }

    public CropImageView.Style getCropStyle() {
        return cropStyle;
    }

    public void setCropStyle(CropImageView.Style cropStyle) {
        this.cropStyle = cropStyle;
    }

    /**
     * 获取拍照保存路径
     */
    public File getTakePhotoDir(Context context) {
        if (takePhotoDir == null) {
            takePhotoDir = new File(AppInitializer.imageDir);
        }
        return takePhotoDir;
    }

    /**
     * 设置拍照保存路径
     */
    public void setTakePhotoDir(File takePhotoDir) {
        this.takePhotoDir = takePhotoDir;
    }

    /**
     * 获取拍照文件
     */
    public File getPhotoFile() {
        return photoFile;
    }

    /**
     * 获取图片文件夹列表
     */
    public List<com.valnono.health.utils.upload.ImageFolder> getImageFolders() {
        return imageFolders;
    }

    /**
     * 设置图片文件夹列表
     */
    public void setImageFolders(List<com.valnono.health.utils.upload.ImageFolder> imageFolders) {
        this.imageFolders = imageFolders;
    }

    /**
     * 获取当前显示文件夹索引
     */
    public int getCurrentFolderIndex() {
        return currentFolderIndex;
    }

    /**
     * 设置当前显示文件夹索引
     */
    public void setCurrentFolderIndex(int position) {
        currentFolderIndex = position;
    }

    /**
     * 获取当前文件夹的图片列表
     */
    public ArrayList<ImageItem> getCurrentImages() {
        // Throws if imageFolders is null or currentFolderIndex is out of range, so setImageFolders
        // must be called first.
        return imageFolders.get(currentFolderIndex).images;
    }

    /**
     * 判断图片是否已经选中
     */
    public boolean isSelected(ImageItem item) {
        // Relies on ImageItem equality through ArrayList.contains.
        return selectedImages.contains(item);
    }

    /**
     * 获取已选中的图片数量
     */
    public int getSelectedCount() {
        if (selectedImages == null) {
            return 0;
        }
        return selectedImages.size();
    }

    /**
     * 获取已选中的图片集合
     */
    public ArrayList<ImageItem> getSelectedImages() {
        return selectedImages;
    }

    /**
     * 清除已选中的图片
     */
    public void clearSelected() {
        if (selectedImages != null) {
            selectedImages.clear();
        }
    }

    /**
     * 重置ImagePicker
     */
    public void reset() {
        // Listeners are dropped, so a screen must call addListener again after a reset; settings,
        // photoFile and photoUri are left as they are.
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }

        if (imageFolders != null) {
            // clear empties the very list given to setImageFolders, so any caller still holding
            // that list sees it empty too.
            imageFolders.clear();
            imageFolders = null;
        }

        if (selectedImages != null) {
            selectedImages.clear();
        }
        
        currentFolderIndex = 0;
    }
    
    // ========== 图片操作方法 ==========
    
    /**
     * 打开相机，使用统一的Activity来处理拍照
     */
    public void openCamera(Context context, boolean isCrop) {
        // 检查权限
        PermissionHelper.requestPermissions(context, requiredPermissions, new PermissionCallback() {
            @Override
            public void onGranted() {
                // This must run before the intent is built so that photoUri is set for the grant
                // loop below. The cast fails unless the context is an AppCompatActivity.
                prepareCameraOutput((AppCompatActivity) context);

                Intent intent = new Intent(context, GetPhotoActivity.class);
                intent.setAction("take_photo");
                intent.putExtra("need_crop", isCrop);
                
                //兼容性处理
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // On Android 7.0 and above, each activity that resolves this intent gets read
                    // and write access to photoUri. Because the intent names GetPhotoActivity
                    // explicitly, that activity is this app's own.
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo info : resInfoList) {
                        String packageName = info.activityInfo.packageName;
                        context.grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                
                ((Activity)context).startActivityForResult(intent, REQUEST_TAKE_PHOTO);
            }

            // A denial does nothing, so the caller gets no signal on this path.
            @Override
            public void onDenied() {
            }
        });
    }
    
    /**
     * 打开相册，使用GetPhotoActivity统一处理
     */
    public void openGallery(Context context, boolean isCrop) {
        // 检查权限
        PermissionHelper.requestPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionCallback() {
            @Override
            public void onGranted() {

                Intent intent = new Intent(context, GetPhotoActivity.class);
                intent.setAction("pick_photo");
                intent.putExtra("need_crop", isCrop);
                // Started with startActivity rather than for a result, so no request code comes
                // back to the caller from this path.
                context.startActivity(intent);
            }

            @Override
            public void onDenied() {
            }
        });
    }
    
    /**
     * 准备相机拍照输出
     */
    public void prepareCameraOutput(AppCompatActivity activity) {
        // 创建图片文件
        if (SdCardUtils.isMounted()) {
            // Falls back to the app's own files directory when external storage is not mounted.
            photoFile  = new File(Environment.getExternalStorageDirectory(), "/DCIM/camera/");
        } else {
            photoFile = activity.getFilesDir();
        }
        // Turns the directory held in photoFile into a file inside it, named IMG_ plus a
        // yyyyMMdd_HHmmss stamp plus .jpg.
        photoFile = createImageFile(photoFile, "IMG_", ".jpg");
        
        // 获取文件Uri路径
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            // Android 6.0 及以下使用Uri.fromFile
            photoUri = Uri.fromFile(photoFile);
        } else {
            // Android 7.0及以上 使用FileProvider
            photoUri = FileProvider.getUriForFile(activity, getAppPackage(activity) + ".fileprovider", photoFile);
        }

    }
    
    /**
     * 获取应用包名
     */
    private String getAppPackage(Context context) {
        return context.getPackageName();
    }

    public void setPhotoUri(Uri uri){
        photoUri = uri;

    }
    /**
     * 获取相机Uri
     */
    public Uri getPhotoUri() {
        // Logs the path first, so calling this before photoUri is set throws a
        // NullPointerException.
        LogUtils.print("photo", new Object[]{"image uri path = " + photoUri.getPath()});
        return photoUri;
    }

    public static File createImageFile(File storageDir, String prefix, String suffix) {
        // 创建文件目录
        if(!storageDir.exists() || !storageDir.isDirectory()) {
            storageDir.mkdirs();
        }

        // 创建文件
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date(System.currentTimeMillis()));
        // Names have one-second resolution, so two captures in the same second map to the same
        // path.
        String imageFileName = prefix + timeStamp  + suffix;
        // Only builds the File object; nothing is written to disk here.
        return new File(storageDir, imageFileName);
    }
  
    /**
     * 扫描图片文件到相册
     */
    public static void scanFileToGallery(Context context, File file) {
        // Asks the media scanner through a broadcast to index the file so that gallery apps list
        // it.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }
    
    // ========== 监听器相关方法 ==========
    
    /**
     * 添加图片选择监听器
     */
    public void addListener(OnSelectionListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<OnSelectionListener>();
        }
        // Duplicates are not filtered, so adding the same listener twice makes it fire twice per
        // change.
        listeners.add(listener);
    }

    /**
     * 移除图片选择监听器
     */
    public void removeListener(OnSelectionListener listener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
    }
    
    /**
     * 更新图片选中状态
     */
    public void updateSelection(int selectedCount, ImageItem item, boolean isAdd) {
        // selectedCount comes from the caller and is passed on as given; it is not recomputed from
        // selectedImages or checked against selectLimit here.
        if (isAdd) {
            selectedImages.add(item);
        } else {
            // remove matches by equals and drops only the first equal item.
            selectedImages.remove(item);
        }
        notifyListeners(selectedCount, item, isAdd);
    }

    /**
     * 通知所有监听器图片选中状态变化
     */
    private void notifyListeners(int selectedCount, ImageItem item, boolean isAdd) {
        if (listeners == null) {
            return;
        }
        // The loop walks the live list, so a listener must not add or remove listeners from inside
        // its callback.
        for (OnSelectionListener l : listeners) {
            l.onItemSelected(selectedCount, item, isAdd);
        }
    }
}
