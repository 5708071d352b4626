/*
 * Exercises account settings end to end on users created fresh by Screens.newUser, so each test
 * starts from default values and its edits touch no other test's account. Each test reaches
 * AccountManagerActivity through log-in, the Mine screen and the account entry, then opens child
 * screens with Screens.next. After a child closes, backTo pauses and resumes the settings screen
 * so the labels it shows can catch up. Results are read from toasts, view texts, UserManager and
 * SpUtil, and the password change and log-out are proved by a real second log-in.
 */
package com.valnono.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.valnono.health.activity.AccountManagerActivity;
import com.valnono.health.activity.ChangeNameActivity;
import com.valnono.health.activity.ChangePwdActivity;
import com.valnono.health.activity.LoginActivity;
import com.valnono.health.activity.MainActivity;
import com.valnono.health.activity.MineActivity;
import com.valnono.health.activity.NameOauthActivity;
import com.valnono.health.activity.NameOauthInfoActivity;
import com.valnono.health.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Account settings (nickname, password, city, log out) and real-name authentication, each on a new user. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /** Main → Mine → account settings, signed in as a new user. */
    private static AccountManagerActivity accountSettings(String phone) {
        // Uses the password 123456 that newUser registers, so it works only for users whose
        // password has not been changed.
        MainActivity main = Screens.logIn(phone, "123456");
        Screens.tap(main, R.id.usercenter);
        MineActivity mine = Screens.next(main, MineActivity.class);
        Screens.tap(mine, R.id.zhanghuguanli);
        return Screens.next(mine, AccountManagerActivity.class);
    }

    /** The screen comes back to the front (paused, then resumed). */
    private static void backTo(Activity activity) {
        // A bare Instrumentation calls only onPause and onResume directly, without Robolectric's
        // ActivityController and without onStop or onStart.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
    }

    /** Drags a wheel up by one row, slowly (no fling), past the touch slop, and lets it come to rest. */
    private static void dragOneRowUp(View wheel) {
        // The code takes one row as a third of the wheel's height: on a 300-pixel wheel, row is
        // 100, and the finger goes down at y 290, moves through 250, 200, 150 and 100, and lifts
        // at 100.
        float row = wheel.getHeight() / 3f;
        float x = wheel.getWidth() / 2f;
        float[] ys = {row * 2.5f, row * 2, row * 1.5f, row};
        // All events share downTime t, with moves 500 ms apart and the lift 3000 ms after the
        // press, so the speed at release stays low enough not to fling.
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, row * 2.9f, 0));
        for (int i = 0; i < ys.length; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + (i + 1) * 500, MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x, row, 0));
        // Advancing the main looper's clock a second lets the wheel settle on its row before the
        // selection is confirmed.
        Screens.pass(1000);
    }

    @Test
    public void nicknamePasswordCityAndLogOut() {
        // An empty inviter registers the user with no referrer.
        String phone = Screens.newUser("");
        AccountManagerActivity account = accountSettings(phone);
        assertEquals("未设置", Screens.text(account, R.id.city));

        // nickname
        Screens.tap(account, R.id.changename);
        ChangeNameActivity name = Screens.next(account, ChangeNameActivity.class);
        // The default nickname is 用户 followed by the phone from index 7; newUser phones have 11
        // digits, so that is the last four, e.g. 14712345678 gives 用户5678.
        assertEquals("用户" + phone.substring(7), Screens.text(name, R.id.name));
        // type replaces the whole text through setText, so clear is tapped only as a person would.
        Screens.tap(name, R.id.clear);
        Screens.type(name, R.id.name, "小明同学");
        Screens.tap(name, R.id.save);
        // The name screen finishes only after the server answers, so its toast is read after this
        // wait and not right after the tap.
        Screens.waitFor("the name screen to close", name::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The settings screen is not re-created, so it must be paused and resumed before it shows
        // the new name.
        backTo(account);
        assertEquals("小明同学", Screens.text(account, R.id.name));

        // password: the new one is needed at the next log-in
        Screens.tap(account, R.id.changepwd);
        ChangePwdActivity pwd = Screens.next(account, ChangePwdActivity.class);
        Screens.type(pwd, R.id.edit1, "123456");
        Screens.type(pwd, R.id.edit2, "abc12345");
        Screens.type(pwd, R.id.edit3, "abc12345");
        Screens.tap(pwd, R.id.save);
        Screens.waitFor("the password screen to close", pwd::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // city: the wheels start on the first province and its first city; one row on is 深圳市
        Screens.tap(account, R.id.address);
        // The application's shadow records the latest PopupWindow shown by any activity, which is
        // how the city popup is found.
        Screens.waitFor("the city popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Only the city wheel moves; the province wheel stays on its first row.
        dragOneRowUp(popup.getContentView().findViewById(R.id.wheel2));
        popup.getContentView().findViewById(R.id.query).performClick();
        Screens.waitFor("the city label", () -> Screens.text(account, R.id.city).equals("广东省/深圳市"));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // 4376: Main reloads the user (then sends 4377)
        Screens.waitFor("Main to reload the user", () -> "102".equals(UserManager.getInstance().getSmallCategoryId()));
        // a new settings screen names the saved city through area/row
        AccountManagerActivity again = Screens.start(AccountManagerActivity.class);
        Screens.waitFor("the city label", () -> Screens.text(again, R.id.city).equals("广东省/深圳市"));

        // log out
        Screens.tap(account, R.id.logout);
        // Log-out asks for confirmation, and the positive button of the latest AlertDialog
        // confirms it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginActivity login = Screens.next(account, LoginActivity.class);
        assertTrue(account.isFinishing());
        assertFalse(UserManager.getInstance().isLogin());
        // The stored user info is set to "" rather than removed, since a removed key would return
        // the null default given here.
        assertEquals("", SpUtil.getInstance().getString("key_user_info", null));

        // the new password is the one that now logs in
        Screens.type(login, R.id.edit_phone, phone);
        Screens.type(login, R.id.edit_password, "abc12345");
        Screens.tap(login, R.id.login);
        Screens.next(login, MainActivity.class);
        // Log-out emptied the stored user, so the new nickname can only have come back from the
        // server.
        assertEquals("小明同学", UserManager.getInstance().getNickName());
    }

    @Test
    public void realNameAuthentication() {
        AccountManagerActivity account = accountSettings(Screens.newUser(""));
        assertEquals("未认证", Screens.text(account, R.id.isOauth));
        Screens.tap(account, R.id.shimingrenzheng);
        NameOauthActivity form = Screens.next(account, NameOauthActivity.class);
        Screens.type(form, R.id.editname, "李小龙");
        // The number has 18 characters, which the masked form checked below also has.
        Screens.type(form, R.id.editnum, "440101199001011234");
        Screens.tap(form, R.id.save);
        Screens.waitFor("the form to close", form::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        backTo(account);
        assertEquals("已认证", Screens.text(account, R.id.isOauth));
        Screens.tap(account, R.id.shimingrenzheng);
        NameOauthInfoActivity info = Screens.next(account, NameOauthInfoActivity.class);
        // The first character of the name becomes a star, and the number keeps its first and last
        // two digits with the 14 between them starred.
        assertEquals("*小龙", Screens.text(info, R.id.editname));
        assertEquals("44**************34", Screens.text(info, R.id.editnum));
    }

    @Test
    public void nameLimitPasswordChecksAndRefusals() {
        AccountManagerActivity account = accountSettings(Screens.newUser(""));

        // the nickname is cut at 14 GB2312 bytes, never inside a character
        Screens.tap(account, R.id.changename);
        ChangeNameActivity name = Screens.next(account, ChangeNameActivity.class);
        // GB2312 encodes each Chinese character in 2 bytes and each ASCII letter in 1: seven
        // characters use 14 bytes, while an eighth would make 16; a plus six characters use 13,
        // and a seventh would make 15.
        Screens.type(name, R.id.name, "一二三四五六七八");
        assertEquals("一二三四五六七", Screens.text(name, R.id.name));
        Screens.type(name, R.id.name, "a一二三四五六七");
        assertEquals("a一二三四五六", Screens.text(name, R.id.name));
        // Two spaces are treated as no name, and the toast appears at once, before any request.
        Screens.type(name, R.id.name, "  ");
        Screens.tap(name, R.id.save);
        assertEquals("请输入新昵称", ShadowToast.getTextOfLatestToast());

        // the password screen's checks, in order, then the server refuses a wrong old password
        Screens.tap(account, R.id.changepwd);
        ChangePwdActivity pwd = Screens.next(account, ChangePwdActivity.class);
        // Each row sets one field and expects the next check in line to fire, so the rows follow
        // the screen's order of checks: old password empty, new empty, confirmation empty, length
        // or character rule, mismatch. Ids are turned into strings only to fit the table.
        String[][] steps = {
                {R.id.edit1 + "", "", "请输入密码"},
                {R.id.edit1 + "", "654321", "请输入新密码"},
                {R.id.edit2 + "", "abc", "请输入确认密码"},
                {R.id.edit3 + "", "abc", "请输入6-16位数字或字母组合"},
                {R.id.edit2 + "", "abc12345", "两次输入密码不一致"},
        };
        for (String[] step : steps) {
            Screens.type(pwd, Integer.parseInt(step[0]), step[1]);
            Screens.tap(pwd, R.id.save);
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
        }
        // With all three fields valid and matching, only the server can object: the old password
        // 654321 is wrong, because newUser set 123456.
        Screens.type(pwd, R.id.edit3, "abc12345");
        Screens.tap(pwd, R.id.save);
        Screens.waitForToast("原密码错误");
        // After the refusal the screen stays open with save enabled again, so the user can retry.
        assertFalse(pwd.isFinishing());
        assertTrue(pwd.findViewById(R.id.save).isEnabled());

        // real-name: both fields are needed; the server's refusal is shown
        Screens.tap(account, R.id.shimingrenzheng);
        NameOauthActivity form = Screens.next(account, NameOauthActivity.class);
        Screens.type(form, R.id.editname, "李小龙");
        Screens.tap(form, R.id.save);
        // A name alone is refused on the screen at once; the short number is refused later, with
        // the server's message, hence waitForToast.
        assertEquals("请输入信息", ShadowToast.getTextOfLatestToast());
        Screens.type(form, R.id.editnum, "12345");
        Screens.tap(form, R.id.save);
        Screens.waitForToast("身份证号格式不正确");
        assertFalse(form.isFinishing());
    }
}
