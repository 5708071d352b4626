/*
 * Holds process-wide static state and runs the app's one-time setup. When the class loads, it
 * resolves a data root on external storage, tries to create or move it into place, and derives the
 * cache, image, gift, log and download paths from it. The singleton's init first stores the
 * Application. It then configures the HTTP client, registers a system-broadcast receiver, selects
 * the video player core and cache, builds the shared video options and hands logDir to
 * LogFileManager, all once per process under a lock. The static helpers read resources and screen
 * metrics through the stored Application, so they need init to have run, except those that take a
 * Context.
 */
package com.valnono.health;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.view.ViewConfiguration;

import com.valnono.health.http.net.NetworkHost;
import com.valnono.health.recevier.LSReceiver;
import com.valnono.health.utils.FileUtil;
import com.valnono.health.utils.LogFileManager;
import com.valnono.health.utils.LogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.lzy.okgo.db.UploadManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.cache.CacheFactory;
import com.shuyu.gsyvideoplayer.cache.ProxyCacheManager;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class AppInitializer {
    public static final String LOG_TAG = "RT";
    public static final boolean DEBUG_MODE = true;
    public static boolean enableLog;
    public static boolean enableStats;
    public static boolean enableCrashReport;
    public static boolean enableTestMode;
    public static boolean enableAutoLogin = true;

    public static final NetworkHost apiHost = (DEBUG_MODE ? NetworkHost.PUBLISH : NetworkHost.PUBLISH);

    public static int defaultStatus = -1;

    private static UploadManager uploadManager;
    /**
     * Shared by every caller; created by init or lazily by getVideoOptionBuilder, and replaced
     * each time initVideoOptions runs again.
     */
    private static GSYVideoOptionBuilder videoOptionBuilder;

    /**
     * Held only in memory; nothing here persists it, so each new process starts with null until
     * setCurrentUserId is called.
     */
    private static String currentUserId;

    /**
     * Set when init's block ends, even when a setup step threw, so a failed init is not retried in
     * the same process.
     */
    public static boolean initialized;

    /**
     * Stays null until init runs. Every helper below that reads it fails before then.
     */
    public static Application application;

    private static AppInitializer instance;

    /**
     * Non-null once registered; registerNetworkReceiver checks it so a second call cannot register
     * a duplicate receiver.
     */
    private LSReceiver receiver;
    private IntentFilter intentFilter;

    /**
     * 程序数据存放文件夹名
     */
    public static String appFolderName = "gamefy";

    /**
     * 外部存储根目录。
     */
    public static String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * 程序文件存储根目录，优先 sd 卡路径。
     */
    public static String rootDir = externalStorageRoot.concat("/").concat(appFolderName);

    /**
     * 程序缓存目录。
     */
    public static String cacheDir;

    /**
     * 程序下载目录。
     */
    public static String downloadDir;

    /**
     * 程序图片存放目录。
     */
    public static String imageDir;

    /**
     * 礼物贴图目录。
     */
    public static String giftDir;

    /**
     * 日志存放目录。
     */
    public static String logDir;

    /**
     * 自动创建文件夹。
     */
    static {
        // 优先使用外部存储 gamefy 目录。
        try {
            // Only a missing root triggers the move-or-create logic below; an existing root is
            // used as it is.
            File appRootDir = new File(rootDir.endsWith("/") ? rootDir : rootDir.concat("/"));
            if (!appRootDir.exists()) {
                String oldDir = externalStorageRoot.concat("/").concat(appFolderName);
                File file = new File(oldDir);
                if (file.exists()) {
                    boolean success = file.renameTo(appRootDir);
                    if (!success) {
                        // 重命名失败时继续使用原目录。
                        rootDir = oldDir;
                    }
                } else {
                    // mkdirs also creates missing parent folders; it returns false on failure and
                    // also when the folder already exists.
                    boolean success = appRootDir.mkdirs();
                    if (!success) {
                        if (canWriteExternalStorage()) {
                            rootDir = externalStorageRoot.concat("/").concat(appFolderName);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure, such as a storage permission exception, is only printed, so class
            // loading still finishes and the paths below are still assigned.
            e.printStackTrace();
        }

        // Each derived path ends with a slash, e.g. with rootDir /sdcard/gamefy, cacheDir is
        // /sdcard/gamefy/cache/; these are only strings, and createAppDirs makes the folders.
        cacheDir = rootDir.concat("/cache/");
        imageDir = rootDir.concat("/images/");
        giftDir = rootDir.concat("/gifts/");
        logDir = rootDir.concat("/logs/");
        downloadDir = rootDir.concat("/download/");
    }

    private AppInitializer() {
    }

    /**
     * Lazily creates the single instance; the class-level lock makes concurrent first calls
     * receive the same object.
     */
    public static synchronized AppInitializer getInstance() {
        if (instance == null) {
            instance = new AppInitializer();
        }
        return instance;
    }

    /**
     * Locks on the singleton and checks the flag, so the setup runs once per process however often
     * this is called.
     */
    public void init(Application app) {
        synchronized (AppInitializer.this) {
            if (!initialized) {
                try {
                    // Assigned first because initOkGo reads it for the cookie store and
                    // registerNetworkReceiver registers against it.
                    application = app;
                    LogUtils.setDebug(true);
                    initOkGo();
                    // 注册广播接收者监听器
                    registerNetworkReceiver();
                    initPlayer();
                    initVideoOptions();
                    // 初始化日志文件管理
                    LogFileManager.init(logDir);
                } catch (Exception pEx) {
                    // A throw in one step skips every later step, e.g. a failed receiver
                    // registration leaves the player, video options and log manager unset, yet
                    // initialized still becomes true below.
                    pEx.printStackTrace();
                }
                initialized = true;
            }
        }
    }

    /**
     * Builds one OkHttpClient with 30-second read and connect timeouts and a cookie jar backed by
     * SPCookieStore, so cookies survive restarts, then installs it as OkGo's global client.
     */
    private void initOkGo() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //全局的读取超时时间
        builder.readTimeout(30000, TimeUnit.MILLISECONDS);
        //全局的写入超时时间
        builder.writeTimeout(30000, TimeUnit.MILLISECONDS);
        //全局的连接超时时间
        builder.connectTimeout(30000, TimeUnit.MILLISECONDS);
        //全局的写入超时时间
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
        //使用sp保持cookie，如果cookie不过期，则一直有效
        builder.cookieJar(new CookieJarImpl(new SPCookieStore(application)));
        // init returns the OkGo instance, so the client is set on the same object that was just
        // bound to the Application.
        OkGo.getInstance().init(application).setOkHttpClient(builder.build());
    }


    /**
     * Static so getVideoOptionBuilder can call it without an instance; each call replaces the
     * shared builder with a fresh one, dropping any settings callers added to the old one.
     */
    private static void initVideoOptions() {
        videoOptionBuilder = new GSYVideoOptionBuilder();
        videoOptionBuilder.setShrinkImageRes(R.drawable.ic_video_toembedd)
                .setEnlargeImageRes(R.drawable.ic_video_tofullscreen)
                .setIsTouchWiget(false)
                .setCacheWithPlay(false)
                .setRotateViewAuto(true)
                .setLockLand(true)
                .setShowFullAnimation(false)
                .setNeedLockFull(false)
        ;
    }

    /**
     * Builds the options on demand if init has not run. Every caller receives the same builder
     * object, so a setting changed by one caller is seen by all.
     */
    public static GSYVideoOptionBuilder getVideoOptionBuilder() {
        if (null == videoOptionBuilder) {
            initVideoOptions();
        }
        return videoOptionBuilder;
    }

    /**
     * These static factory settings are process-wide and apply to players created afterwards, so
     * they belong in init before any player is built.
     */
    private void initPlayer() {
        //使用ijkplayer内核
        PlayerFactory.setPlayManager(IjkPlayerManager.class);
        //使用代理缓存模式
        CacheFactory.setCacheManager(ProxyCacheManager.class);
        // 设置Ijk的日志级别
        IjkPlayerManager.setLogLevel(IjkMediaPlayer.IJK_LOG_WARN);
    }

    /**
     * Registers one receiver at runtime on the Application for connectivity, boot, shutdown,
     * screen and unlock broadcasts.
     */
    private void registerNetworkReceiver() {
        if (null == receiver) {
            intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            //开机
            intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
            //关机
            intentFilter.addAction(Intent.ACTION_SHUTDOWN);
            //灭屏
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            //亮屏
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            //解锁
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            // Integer.MAX_VALUE is the highest priority, so for ordered broadcasts of these
            // actions this receiver is placed ahead of lower-priority ones.
            intentFilter.setPriority(Integer.MAX_VALUE);
            receiver = new LSReceiver();
            // Registered against the Application context, so it lives as long as the process;
            // nothing in this class unregisters it.
            application.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * 创建应用程序数据目录。包括缓存目录、图片缓存目录、等等。
     */
    public static void createAppDirs() {
        // init does not call this; the folders exist only after some caller runs it, and each path
        // comes from the static block above.
        FileUtil.createDir(imageDir);
        FileUtil.createDir(cacheDir);
        FileUtil.createDir(giftDir);
        FileUtil.createDir(logDir);
        FileUtil.createDir(downloadDir);
    }

    public static String getCurrentUserId() {
        return currentUserId;
    }

    public static void setCurrentUserId(String pUserId) {
        AppInitializer.currentUserId = pUserId;
    }

    /**
     * 获取字符串资源。
     *
     * @param pStringId 资源ID。
     * @return 对应的字符串。
     */
    public static String getString(int pStringId) {
        // Precondition: init has run. The same holds for the other helpers that read application.
        return application.getString(pStringId);
    }

    /**
     * 获取带格式化参数的字符串资源。
     *
     * @param pStringId 字符串资源ID。
     * @param pArgs     参数列表。
     * @return 格式化后对应的字符串。
     */
    public static String getFormattedString(int pStringId, Object... pArgs) {
        // Resources.getString formats with String.format rules, e.g. a resource "%1$d items" with
        // pArgs 3 gives "3 items".
        return application.getResources().getString(pStringId, pArgs);
    }

    public static boolean canWriteExternalStorage() {
        // Tests write access on the storage root only, not on rootDir or its subfolders.
        return new File(externalStorageRoot).canWrite();
    }

    public static int getScreenWidth() {
        // Pixel values for the current configuration, so width and height follow the current
        // orientation.
        return application.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return application.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenDensity() {
        // A scale factor, e.g. 2.0 means one dp is two pixels.
        return application.getResources().getDisplayMetrics().density;
    }

    /**
     * 获取状态栏高度
     *
     * @return
     */
    public static int getStatusBarHeight() {
        // Looks up the framework dimen by name; if it is missing, getIdentifier returns 0 and the
        // method returns 0 instead of throwing.
        int statusBarHeight = 0;
        Resources res = application.getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = res.getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }


    /**
     * Takes a Context, so unlike the other helpers it does not need init; it returns 0 when no bar
     * is detected or the dimen is missing.
     */
    public static int getNavigationBarHeight(Context context) {
        int navigationBarHeight = 0;
        Resources rs = context.getResources();
        if (hasNavigationBar(context)) {
            int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
            if (id > 0) {
                navigationBarHeight = rs.getDimensionPixelSize(id);
            }
        }
        return navigationBarHeight;
    }

    /**
     * Starts from the framework flag config_showNavigationBar, which the qemu.hw.mainkeys property
     * can override: "1" forces no bar, "0" forces a bar, and any other value, including null,
     * keeps the flag. Example: flag false and property "0" gives true. Without the flag resource,
     * a device with no permanent menu key is assumed to have a bar.
     */
    @TargetApi(14)
    private static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = true;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            boolean showNavigationBar = rs.getBoolean(id);
            String navBarOverride = getNavBarOverride();
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if (!"0".equals(navBarOverride)) {
                hasNavigationBar = showNavigationBar;
            }
            return hasNavigationBar;
        }
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    /**
     * 读取系统属性 qemu.hw.mainkeys，读取失败时返回 null。
     */
    private static String getNavBarOverride() {
        // SystemProperties is hidden from apps, so it is reached by reflection; before KitKat, or
        // when any reflective step fails, null is returned and hasNavigationBar keeps the
        // framework flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Method m = Class.forName("android.os.SystemProperties").getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                return (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
            }
        }
        return null;
    }


}
