/*
 * Drives the account screens under Robolectric through the Screens helper: each test starts a
 * screen, types into its fields, taps its buttons and waits for the next activity or a toast.
 * Image codes, SMS codes and reset passwords are read back from the server log line that matches a
 * phone, not from the UI. The image-code popup is found as the latest popup window that
 * Robolectric recorded for the application. Countdown labels are checked by moving the clock with
 * Screens.pass, and the @After method clears the UserManager user that a test logged in.
 */
package com.valnono.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.valnono.health.activity.FindPwdActivity;
import com.valnono.health.activity.LoginActivity;
import com.valnono.health.activity.MainActivity;
import com.valnono.health.activity.MineActivity;
import com.valnono.health.activity.RegiestActivity;
import com.valnono.health.activity.SplashActivity;
import com.valnono.health.bean.User;
import com.valnono.health.popup.VerifyCodePopup;
import com.valnono.health.utils.SpUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The account jobs from the app's screens against the backend replacement: register, log in, find password, sessions. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @After
    public void logOut() {
        // UserManager is a singleton that lives on across tests in one JVM, so clearing it stops
        // one test's logged-in user from carrying into the next.
        UserManager.getInstance().clearUser();
    }

    /** Taps "get code" and waits for the image-code popup with its picture loaded. */
    private static VerifyCodePopup imageCodePopup(Activity screen) {
        Screens.tap(screen, R.id.code);
        // popup() returns whatever popup was shown last, so the wait needs it to exist and be
        // showing before any of its views are read.
        Screens.waitFor("the image-code popup", () -> popup() != null && popup().isShowing());
        ImageView picture = popup().getContentView().findViewById(R.id.codeimage);
        // Waiting for a drawable means the picture has loaded, so the IMGCODE line that imageCode
        // reads belongs to this picture.
        Screens.waitFor("the image-code picture", () -> picture.getDrawable() != null);
        return popup();
    }

    /** The code drawn in the phone's latest image-code picture. */
    private static String imageCode(String phone) {
        // The line is split on spaces and its third word is taken. For a line of the form "IMGCODE
        // <phone> <code>", that word is the code. A line with fewer than three words throws.
        return Screens.serverLog("IMGCODE " + phone).split(" ")[2];
    }

    /**
     * An empty code is allowed here: theImageCodeMustBeTheLatestPictures relies on it to get the
     * toast asking for a code.
     */
    private static void query(VerifyCodePopup popup, String code) {
        ((EditText) popup.getContentView().findViewById(R.id.editcode)).setText(code);
        popup.getContentView().findViewById(R.id.query).performClick();
    }

    /** Passes the image-code popup with the picture's code and waits for the SMS code to be sent. */
    private static void sendSmsCode(Activity screen, String phone) {
        VerifyCodePopup popup = imageCodePopup(screen);
        query(popup, imageCode(phone));
        Screens.waitForToast("验证码已发送");
        // A correct code closes the popup, while a wrong one leaves it showing, as
        // theImageCodeMustBeTheLatestPictures checks.
        assertTrue(!popup.isShowing());
    }

    private static VerifyCodePopup popup() {
        // The cast assumes that the last PopupWindow shown anywhere in the application is the
        // image-code popup.
        return (VerifyCodePopup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The code the server "texted" to the phone for this purpose (1 register, 2 login, 3 reset). */
    private static String sms(String phone, int type) {
        String line = Screens.serverLog("SMS " + phone + " type " + type);
        // Takes the last space-separated word, so a line "SMS 13900000001 type 1 4821" gives
        // "4821".
        return line.substring(line.lastIndexOf(' ') + 1);
    }

    @Test
    public void register() {
        String phone = "13900000001";
        Screens.grantPermissions();
        LoginActivity login = Screens.start(LoginActivity.class);
        Screens.tap(login, R.id.regiest);
        RegiestActivity regiest = Screens.next(login, RegiestActivity.class);
        Screens.type(regiest, R.id.edit_phone, phone);
        sendSmsCode(regiest, phone);
        // After a send, the code button counts down from 59s one step per second. 1000 ms gives
        // 58s, and 58000 ms more gives 0 and restores the button's label.
        assertEquals("59s", Screens.text(regiest, R.id.code));
        Screens.pass(1000);
        assertEquals("58s", Screens.text(regiest, R.id.code));
        Screens.pass(58000);
        assertEquals("获取验证码", Screens.text(regiest, R.id.code));

        Screens.type(regiest, R.id.edit_ems, sms(phone, 1));
        Screens.type(regiest, R.id.edit_pwd, "abc123");
        Screens.type(regiest, R.id.edit_query_pwd, "abc124");
        Screens.type(regiest, R.id.edit_yq_phone, "13800000016");
        Screens.tap(regiest, R.id.regiest);
        // abc124 differs from abc123, so registration stops with the password-mismatch toast.
        Screens.waitForToast("两次输入密码不一致");
        Screens.type(regiest, R.id.edit_query_pwd, "abc123");
        Screens.tap(regiest, R.id.des); // agree to the terms
        Screens.refuseNext("user/checkphone"); // the phone check is refused once: its message shows
        Screens.tap(regiest, R.id.regiest);
        // Only the first checkphone call is refused, so the second tap below registers and opens
        // the main screen.
        Screens.waitForToast("服务器繁忙，请稍后再试");
        Screens.tap(regiest, R.id.regiest);
        MainActivity main = Screens.next(regiest, MainActivity.class);
        assertEquals(phone, UserManager.getInstance().user.getPhone());
        // The greeting ends with the phone's last four digits, 0001.
        assertEquals("你好，用户0001", Screens.text(main, R.id.user_name));
    }

    @Test
    public void logInWithPassword() {
        Screens.grantPermissions();
        LoginActivity login = Screens.start(LoginActivity.class);
        Screens.type(login, R.id.edit_phone, "13900000099");
        Screens.type(login, R.id.edit_password, "123456");
        Screens.tap(login, R.id.login);
        // An unknown phone gets the user-not-found toast; Screens.logIn then goes through with a
        // known user.
        Screens.waitForToast("用户不存在");

        MainActivity main = Screens.logIn("13800000005", "123456");
        assertEquals("你好，陈静", Screens.text(main, R.id.user_name));
    }

    @Test
    public void logInWithSmsCode() {
        String phone = "13800000008";
        Screens.grantPermissions();
        LoginActivity login = Screens.start(LoginActivity.class);
        Screens.tap(login, R.id.login_type);
        // After the tap, the switch's label offers password login back, which shows the screen is
        // now in SMS-code mode.
        assertEquals("密码登录", Screens.text(login, R.id.login_type));
        Screens.type(login, R.id.edit_phone, phone);
        sendSmsCode(login, phone);
        assertEquals("59s", Screens.text(login, R.id.code));
        Screens.pass(1000);
        assertEquals("58s", Screens.text(login, R.id.code));
        // Type 2 is the login code, matching the numbering in sms.
        Screens.type(login, R.id.edit_ems, sms(phone, 2));
        Screens.tap(login, R.id.login);
        MainActivity main = Screens.next(login, MainActivity.class);
        assertEquals("你好，孙悦", Screens.text(main, R.id.user_name));
    }

    @Test
    public void findPasswordThenLogInWithTheNewOne() throws Exception {
        // Screens.newUser gives a phone of its own, so the reset changes only this test's user.
        String phone = Screens.newUser("");
        Screens.grantPermissions();
        LoginActivity login = Screens.start(LoginActivity.class);
        Screens.tap(login, R.id.back_mima);
        FindPwdActivity find = Screens.next(login, FindPwdActivity.class);
        Screens.type(find, R.id.edit_phone, phone);
        sendSmsCode(find, phone);
        assertEquals("59s", Screens.text(find, R.id.code));
        Screens.pass(1000);
        assertEquals("58s", Screens.text(find, R.id.code));
        Screens.type(find, R.id.edit_ems, sms(phone, 3));
        Screens.tap(find, R.id.resetpwd);
        Screens.waitForToast("新密码已发送至您的手机");
        // The find-password screen finishes after the reset, so the login screen started earlier
        // is reused below.
        assertTrue(find.isFinishing());

        Screens.type(login, R.id.edit_phone, phone);
        Screens.type(login, R.id.edit_password, "123456");
        Screens.tap(login, R.id.login);
        // After the reset, the old password 123456 is refused.
        Screens.waitForToast("密码错误");
        // As in imageCode, the third word of the RESETPWD line is the new password.
        String password = Screens.serverLog("RESETPWD " + phone).split(" ")[2];
        Screens.type(login, R.id.edit_password, password);
        Screens.tap(login, R.id.login);
        Screens.next(login, MainActivity.class);
    }

    @Test
    public void loggedInElsewhereGoesBackToTheStart() throws Exception {
        String phone = Screens.newUser("");
        MainActivity main = Screens.logIn(phone, "123456");
        Screens.post("user/login/", "phone=" + phone + "&login_type=0&pwd=123456"); // the second device
        // Marks the privacy terms as accepted in the preferences before the app restarts through
        // SplashActivity.
        SpUtil.getInstance().putBoolean("isprivacy", true);
        SpUtil.getInstance().commit();
        Screens.tap(main, R.id.usercenter);
        MineActivity mine = Screens.next(main, MineActivity.class); // asks user/info
        // The second login above replaced this session, so user/info now answers with the
        // logged-in-elsewhere message.
        Screens.waitForToast("您的账号已在其它设备登录");
        // every screen still resumed (Robolectric pauses none under Mine) sends the user to the start
        Intent start = shadowOf(mine).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
        // Drains the remaining queued start intents; only the first one is checked.
        while (shadowOf(mine).getNextStartedActivity() != null) {
            // the same from the screens below
        }
        Screens.next(Screens.open(start), LoginActivity.class);
    }

    @Test
    public void theImageCodeMustBeTheLatestPictures() {
        String phone = "13800000009";
        Screens.grantPermissions();
        FindPwdActivity find = Screens.start(FindPwdActivity.class);
        Screens.type(find, R.id.edit_phone, phone);
        VerifyCodePopup popup = imageCodePopup(find);
        query(popup, "");
        Screens.waitForToast("请输入校验码");
        // The empty query has already logged the first picture's code, so this reads what the
        // first picture showed.
        String first = imageCode(phone);

        ImageView picture = popup.getContentView().findViewById(R.id.codeimage);
        // Clearing the drawable makes the wait below succeed only once the replacement picture has
        // loaded.
        picture.setImageDrawable(null);
        popup.getContentView().findViewById(R.id.huanyige).performClick(); // a new picture, a new code
        Screens.waitFor("the new picture", () -> picture.getDrawable() != null);
        String latest = imageCode(phone);
        // If the new picture happens to draw the same code, "x" is sent instead, so a wrong code
        // is still tested.
        query(popup, first.equals(latest) ? "x" : first); // the first picture's code no longer counts
        Screens.waitForToast("图形验证码错误");
        // A wrong code keeps the popup open for another try.
        assertTrue(popup.isShowing());
        query(popup, latest);
        Screens.waitForToast("验证码已发送");
    }

    @Test
    public void returningUserGoesStraightToTheMainScreen() {
        Screens.logIn("13800000006", "123456");
        UserManager.getInstance().user = new User(); // a new start of the app: the user is only in its preferences
        SpUtil.getInstance().putBoolean("isprivacy", true);
        // shop_val starts at 0 so that the check below shows the splash path set it to 1.
        SpUtil.getInstance().putInt("shop_val", 0);
        SpUtil.getInstance().commit();
        SplashActivity splash = Screens.start(SplashActivity.class);
        MainActivity main = Screens.next(splash, MainActivity.class);
        assertEquals(1, SpUtil.getInstance().getInt("shop_val", 0));
        assertEquals("你好，赵磊", Screens.text(main, R.id.user_name));
    }
}
