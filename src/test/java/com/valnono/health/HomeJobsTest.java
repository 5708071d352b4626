/*
 * Drives the home screen, personal centre, daily sign-in and avatar change under Robolectric
 * against the backend replacement. Helpers log in through the login screen, then either restart
 * from SplashActivity (startSignedIn) or start MineActivity directly and wait for its name to fill
 * (mine). Popups are read from Robolectric's record of the latest popup window. Some checks call
 * API_User directly with a callback that stores the answer in a one-element array, and the waits
 * poll that array. The avatar tests write a one-colour PNG as a gallery or camera would, return it
 * as an activity result and compare the colour that Mine finally shows.
 */
package com.valnono.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnono.health.activity.AboutActivity;
import com.valnono.health.activity.AccountManagerActivity;
import com.valnono.health.activity.DoctorActivity;
import com.valnono.health.activity.DoctorServiceActivity;
import com.valnono.health.activity.FullScreenActivity;
import com.valnono.health.activity.GetPhotoActivity;
import com.valnono.health.activity.HMBaoXianActivity;
import com.valnono.health.activity.HMjijinActivity;
import com.valnono.health.activity.ImageCropActivity;
import com.valnono.health.activity.KFHospitalActivity;
import com.valnono.health.activity.LoginActivity;
import com.valnono.health.activity.LovePriceActivity;
import com.valnono.health.activity.LoveRankActivity;
import com.valnono.health.activity.MainActivity;
import com.valnono.health.activity.MineActivity;
import com.valnono.health.activity.MyKeHuActivity;
import com.valnono.health.activity.MyMessageActivity;
import com.valnono.health.activity.MyMoneyActivity;
import com.valnono.health.activity.MyShareActivity;
import com.valnono.health.activity.PhoneDoctotActivity;
import com.valnono.health.activity.SearchActivity;
import com.valnono.health.activity.SplashActivity;
import com.valnono.health.activity.UpVipActivity;
import com.valnono.health.activity.VipActivity;
import com.valnono.health.activity.WebActivity;
import com.valnono.health.http.JsonResponseCallback;
import com.valnono.health.http.api.API_User;
import com.valnono.health.utils.SpUtil;
import com.valnono.health.views.EasyFlipView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/** The home and profile jobs: home screen, personal centre, daily sign-in, new avatar. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /** The app's singletons outlive a test here (not a process on a phone): log the user out again. */
    @After
    public void logOut() {
        UserManager.getInstance().clearUser();
    }

    /** Logs in on the login screen (the home screen it asks for is not opened). */
    private static void logIn(String phone) {
        Screens.grantPermissions();
        LoginActivity login = Screens.start(LoginActivity.class);
        Screens.type(login, R.id.edit_phone, phone);
        Screens.type(login, R.id.edit_password, "123456");
        Screens.tap(login, R.id.login);
        // Robolectric only records the start of the next screen, so a queued intent shows that the
        // login answer arrived.
        Screens.waitFor("the login", () -> shadowOf(login).getNextStartedActivity() != null);
    }

    /** A returning user: logged in once, then the app is started from its launcher. */
    private static MainActivity startSignedIn(String phone) {
        logIn(phone);
        // Stores the privacy flag as accepted before SplashActivity reads the preferences.
        SpUtil.getInstance().putBoolean("isprivacy", true);
        SpUtil.getInstance().commit();
        return Screens.next(Screens.start(SplashActivity.class), MainActivity.class);
    }

    private static PopupWindow popup() {
        // Robolectric's record of the last PopupWindow shown in the application; callers check it
        // for null.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void homeScreen() {
        MainActivity main = startSignedIn("13800000015");
        // is_goto "1": the upgrade offer opens over the home screen
        Screens.next(main, UpVipActivity.class);
        // For this user the shopping block shows and its alternative is hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.yes_shopping).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.no_shopping).getVisibility());
        assertEquals("你好，黄磊", Screens.text(main, R.id.user_name));

        // the red packet: one invitation and its reward, announced once; the card flips once
        Screens.waitFor("the red packet", () -> popup() != null && popup().isShowing());
        View packet = popup().getContentView();
        assertEquals("成功邀请1名会员", ((TextView) packet.findViewById(R.id.count)).getText().toString());
        assertEquals("10.00", ((TextView) packet.findViewById(R.id.money)).getText().toString());
        EasyFlipView card = packet.findViewById(R.id.flipView);
        // Two clicks: the first turns the card to its back child. After the second, the back is
        // still visible and the front invisible, so the card does not turn back.
        card.performClick();
        Screens.pass(1000);
        assertEquals(View.VISIBLE, card.getChildAt(1).getVisibility());
        card.performClick();
        Screens.pass(1000);
        assertEquals(View.VISIBLE, card.getChildAt(1).getVisibility());
        assertEquals(View.INVISIBLE, card.getChildAt(0).getVisibility());
        packet.findViewById(R.id.close).performClick();
        assertFalse(popup().isShowing());

        // the banner: the newest recommended video, played full screen
        Screens.waitFor("the banner video", () -> Screens.text(main, R.id.main_text).equals("高血压患者的日常饮食"));
        Screens.tap(main, R.id.mingyizhuajia);
        FullScreenActivity player = Screens.next(main, FullScreenActivity.class);
        assertEquals("https://www.clinic.example/video/1.mp4", player.getIntent().getStringExtra("url"));

        // pull to refresh reloads the user: a name changed elsewhere shows
        String[] renamed = new String[1];
        // Renames the user on the server outside the screen; the callback stores the message, and
        // the wait below polls it.
        API_User.ins().updateName("t", "磊哥", new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject data, int code, String msg, int type, boolean cache) {
                renamed[0] = msg;
                return false;
            }
        });
        Screens.waitFor("the new name on the server", () -> "ok".equals(renamed[0]));
        SwipeRefreshLayout refresh = main.findViewById(R.id.refresh);
        // setRefreshing(true) puts the layout in the state a pull leaves it in. The later wait for
        // !isRefreshing shows that the screen ends the refresh itself.
        refresh.setRefreshing(true);
        main.onRefresh(); // what the layout calls when pulled
        Screens.waitFor("the refreshed name", () -> Screens.text(main, R.id.user_name).equals("你好，磊哥"));
        Screens.waitFor("the refresh to end", () -> !refresh.isRefreshing());

        // each entry opens its screen
        Screens.tap(main, R.id.usercenter);
        // main stays in front, so each entry is tapped on it in turn.
        Screens.next(main, MineActivity.class);
        Screens.tap(main, R.id.alldoctor);
        Screens.next(main, DoctorActivity.class);
        Screens.tap(main, R.id.search);
        Screens.next(main, SearchActivity.class);
        Screens.tap(main, R.id.huiminbaoxian);
        Screens.next(main, HMBaoXianActivity.class);
        Screens.tap(main, R.id.huiminjijin1);
        Screens.next(main, HMjijinActivity.class);
        Screens.tap(main, R.id.kangfuyiyuan1);
        Screens.next(main, KFHospitalActivity.class);
        Screens.tap(main, R.id.dianhuayisheng);
        Screens.next(main, PhoneDoctotActivity.class);
        Screens.tap(main, R.id.jiuyifuwu);
        Screens.next(main, DoctorServiceActivity.class);
        Screens.tap(main, R.id.jiqiren);
        WebActivity web = Screens.next(main, WebActivity.class);
        assertEquals("https://h5.witspring.com/jd/body/bodyparts", web.getIntent().getStringExtra("url"));
        Screens.tap(main, R.id.kangboshangcheng);
        // This entry opens no screen and only shows a toast.
        Screens.waitForToast("敬请期待");
    }

    private static MineActivity mine(String phone) {
        logIn(phone);
        MineActivity mine = Screens.start(MineActivity.class);
        // A non-empty name shows that the user/info answer has been applied to the screen.
        Screens.waitFor("user/info", () -> !Screens.text(mine, R.id.name).isEmpty());
        return mine;
    }

    @Test
    public void personalCentre() {
        MineActivity mine = mine("13800000002");
        assertEquals("李娜", Screens.text(mine, R.id.name));
        // The phone is masked: digits 4 to 7 of 13800000002 become asterisks.
        assertEquals("138****0002", Screens.text(mine, R.id.phone));
        assertEquals("白金会员", Screens.text(mine, R.id.vipstate));
        assertEquals("1", Screens.text(mine, R.id.kehunum));
        assertEquals("0", Screens.text(mine, R.id.sharenum));
        assertEquals("80", Screens.text(mine, R.id.lovenum));
        assertEquals("3", Screens.text(mine, R.id.rank));
        assertEquals("已签到", Screens.text(mine, R.id.qiandao));
        // The unread dot shows for this user, unlike for the users without messages in
        // gradeLabels.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.point).getVisibility());

        // entries and screens are parallel arrays, so a tap on entries[i] must start screens[i];
        // both must keep the same order and length.
        int[] entries = {R.id.guanyuwomen, R.id.share, R.id.kehu, R.id.xiaoxi, R.id.aixinzhi, R.id.aixinrank,
                R.id.zhanghuguanli, R.id.huiyuanquanyi, R.id.money};
        Class<?>[] screens = {AboutActivity.class, MyShareActivity.class, MyKeHuActivity.class, MyMessageActivity.class,
                LovePriceActivity.class, LoveRankActivity.class, AccountManagerActivity.class, VipActivity.class,
                MyMoneyActivity.class};
        for (int i = 0; i < entries.length; i++) {
            Screens.tap(mine, entries[i]);
            assertEquals(screens[i], Screens.next(mine).getClass());
        }
    }

    @Test
    public void gradeLabels() {
        // grade 2 is in personalCentre; users 4 and 3 have no messages, so no unread dot
        String[][] users = {{"13800000004", "普通会员"}, {"13800000003", "黄金会员"}, {"13800000001", "钻石会员"}};
        for (String[] u : users) {
            // Each pass logs in another user and starts a new Mine. The dot is not checked for the
            // last user.
            MineActivity mine = mine(u[0]);
            assertEquals(u[1], Screens.text(mine, R.id.vipstate));
            if (!u[0].equals("13800000001")) {
                assertEquals(View.INVISIBLE, mine.findViewById(R.id.point).getVisibility());
            }
        }
    }

    @Test
    public void dailySignIn() {
        MineActivity mine = mine("13800000012");
        assertEquals("签到", Screens.text(mine, R.id.qiandao));
        // 40 before the tap and 41 after, so the first sign-in adds 1.
        assertEquals("40", Screens.text(mine, R.id.lovenum));
        Screens.tap(mine, R.id.qiandao);
        Screens.waitFor("the sign-in popup", () -> popup() != null && popup().isShowing());
        View sign = popup().getContentView();
        assertEquals("1", ((TextView) sign.findViewById(R.id.num)).getText().toString());
        assertEquals("+1", ((TextView) sign.findViewById(R.id.love)).getText().toString());
        assertEquals("明天签到可获得2爱心值", ((TextView) sign.findViewById(R.id.next)).getText().toString());
        Screens.waitFor("the new love value", () -> Screens.text(mine, R.id.lovenum).equals("41"));
        assertEquals("已签到", Screens.text(mine, R.id.qiandao));
        sign.findViewById(R.id.close).performClick();
        assertFalse(popup().isShowing());

        // a second tap: the app knows; and the server itself refuses a second sign-in today
        Screens.tap(mine, R.id.qiandao);
        Screens.waitForToast("已签到");
        String[] again = new String[1];
        API_User.ins().sign("t", new JsonResponseCallback() {
            @Override
            public boolean onJsonResponse(JSONObject data, int code, String msg, int type, boolean cache) {
                // Code and message are joined with a space, so one equality check covers both.
                again[0] = code + " " + msg;
                return false;
            }
        });
        Screens.waitFor("the refusal", () -> again[0] != null);
        assertEquals("1005 今日已签到", again[0]);
    }

    /** Writes a picture of one colour, as a gallery or a camera would. */
    private static void writePicture(OutputStream out, int color) throws IOException {
        // A 400×300 PNG; PNG ignores the quality argument. The stream is closed here, so each call
        // takes a fresh one.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** The colour in the middle of what the view shows. */
    private static int shownColor(ImageView view) {
        Drawable d = view.getDrawable();
        // Draws the drawable scaled into a 40×40 bitmap and reads the centre pixel, so a cropped
        // or scaled one-colour picture still gives its colour.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 40, 40);
        d.draw(new Canvas(b));
        return b.getPixel(20, 20);
    }

    private static boolean near(int a, int b) {
        // Each channel may differ by up to 15, and alpha is ignored: 0xFFFF0000 against 0xFFF20000
        // differs by 13 in red and passes.
        return Math.abs(Color.red(a) - Color.red(b)) < 16 && Math.abs(Color.green(a) - Color.green(b)) < 16
                && Math.abs(Color.blue(a) - Color.blue(b)) < 16;
    }

    /** Mine's avatar → big-icon popup → change-icon popup → one of its two sources. */
    private static PopupWindow chooseSource(MineActivity mine, int source) {
        Screens.tap(mine, R.id.user_icon);
        // The first popup is the big avatar. Its change button opens a second popup, which must be
        // a different window that is showing, and the source is tapped on that one. The big popup
        // is returned so cropAndUpload can check that it closed.
        PopupWindow big = popup();
        assertTrue(big.isShowing());
        big.getContentView().findViewById(R.id.changeicon).performClick();
        assertTrue(popup() != big && popup().isShowing());
        popup().getContentView().findViewById(source).performClick();
        return big;
    }

    /** The crop screen: finish → saved, uploaded, 4374 → Mine shows the picture the server serves back. */
    private static void cropAndUpload(MineActivity mine, PopupWindow big, Activity photo, int color) {
        ImageCropActivity crop = Screens.next(photo, ImageCropActivity.class);
        // The avatar URL before the upload; a changed URL shows that the upload's answer was
        // stored.
        String before = UserManager.getInstance().getAvatarUrl();
        Screens.tap(crop, R.id.tv_finish);
        Screens.waitFor("the upload", crop::isFinishing);
        ImageView icon = mine.findViewById(R.id.user_icon);
        // Waits for a new URL, a drawable in the icon, and a centre colour near the chosen one,
        // which shows that the served picture is the uploaded one.
        Screens.waitFor("the new avatar", () -> !UserManager.getInstance().getAvatarUrl().equals(before)
                && icon.getDrawable() != null && near(shownColor(icon), color));
        // The stored URL must carry the avatar upload path that the server answers with.
        assertTrue(UserManager.getInstance().getAvatarUrl().startsWith("https://www.api-server.example/upload/avatar_6_"));
        assertFalse(big.isShowing());
    }

    /** A camera app that takes ACTION_IMAGE_CAPTURE. */
    private static void cameraApp() {
        // FileProvider keeps the folders of the first test that used it; each test has its own
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // A made-up activity that answers ACTION_IMAGE_CAPTURE with the default category, so the
        // app's camera intent resolves; addActivityIfNotPresent avoids adding it twice.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, capture);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newAvatarFromTheGallery() throws IOException {
        MineActivity mine = mine("13800000006");
        PopupWindow big = chooseSource(mine, R.id.xiangce);
        GetPhotoActivity photo = Screens.next(mine, GetPhotoActivity.class);
        // The photo screen asks for a picture with ACTION_GET_CONTENT, and its request is taken
        // from Robolectric's record.
        Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, null); // a picker that answers with nothing
        // The picture is written in the app's external files folder and returned as a file URI.
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "red.png");
        writePicture(new FileOutputStream(picture), Color.RED);
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        cropAndUpload(mine, big, photo, Color.RED);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newAvatarFromTheCamera() throws IOException {
        cameraApp();
        // With storage mounted, the output URI must be a content URI under the app's FileProvider
        // authority.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MineActivity mine = mine("13800000006");
        PopupWindow big = chooseSource(mine, R.id.xiangji);
        GetPhotoActivity photo = Screens.next(mine, GetPhotoActivity.class);
        Intent shoot = shadowOf(photo).getNextStartedActivityForResult().intent;
        Uri output = shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("com.rjhm.health.fileprovider", output.getAuthority());
        // The photo is written through the content resolver into the URI the app gave the camera,
        // and the result then carries no data, as a camera app's would.
        writePicture(RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output), Color.BLUE);
        shadowOf(photo).receiveResult(shoot, Activity.RESULT_OK, null);
        cropAndUpload(mine, big, photo, Color.BLUE);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoWithoutExternalStorageIsKeptInTheAppsFiles() throws IOException {
        cameraApp();
        // With storage unmounted, the output path must start with /files/, the app's own folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        MineActivity mine = mine("13800000006");
        chooseSource(mine, R.id.xiangji);
        GetPhotoActivity photo = Screens.next(mine, GetPhotoActivity.class);
        Intent shoot = shadowOf(photo).getNextStartedActivityForResult().intent;
        Uri output = shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("/files/", output.getPath().substring(0, 7));
        writePicture(RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output), Color.GREEN);
        shadowOf(photo).receiveResult(shoot, Activity.RESULT_OK, null);
        // Only reaching the crop screen is checked here.
        Screens.next(photo, ImageCropActivity.class);
    }
}
