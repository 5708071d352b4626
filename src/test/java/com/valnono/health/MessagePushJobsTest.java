package com.valnono.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.valnono.health.activity.MainActivity;
import com.valnono.health.activity.MineActivity;
import com.valnono.health.activity.MyMessageActivity;
import com.valnono.health.activity.SplashActivity;
import com.valnono.health.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** My messages (paging, all read, opened from a message) and push (registration, alias, messages). */
@RunWith(RobolectricTestRunner.class)
public class MessagePushJobsTest {

    private static int rows(MyMessageActivity messages) {
        RecyclerView list = messages.findViewById(R.id.recylerview);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void messagesPageAreMarkedReadAndOpenFromAMessage() {
        // a new user with eleven messages: its own welcome and one for each of ten invited users
        String phone = Screens.newUser("");
        for (int i = 0; i < 10; i++) {
            Screens.newUser(phone);
        }
        MainActivity main = Screens.logIn(phone, "123456");
        Screens.tap(main, R.id.usercenter);
        MineActivity mine = Screens.next(main, MineActivity.class);
        Screens.waitFor("the unread dot", () -> mine.findViewById(R.id.point).getVisibility() == View.VISIBLE);

        Screens.tap(mine, R.id.xiaoxi);
        MyMessageActivity messages = Screens.next(mine, MyMessageActivity.class);
        Screens.waitFor("the first page", () -> rows(messages) == 10);
        RecyclerView list = messages.findViewById(R.id.recylerview);
        list.scrollBy(0, 100000);
        Screens.waitFor("the second page", () -> rows(messages) == 11);

        // all read on opening: back on Mine the dot is gone
        Screens.waitFor("the user refreshed", () -> "0".equals(UserManager.getInstance().getUnreadFlag()));
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(mine);
        instrumentation.callActivityOnResume(mine);
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.point).getVisibility());

        // opening the app from a message: Splash with the message id lands on the list
        SpUtil.getInstance().putBoolean("isprivacy", true);
        SpUtil.getInstance().commit();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("id", "3");
        MainActivity again = Screens.next(Screens.open(open), MainActivity.class);
        Screens.next(again, MyMessageActivity.class);
    }

    @Test
    public void pushRegistersSetsTheAliasAndHandsOnMessages() {
        Application app = RuntimeEnvironment.getApplication();
        // the push service registered when the app started; the app's receiver keeps the id
        String id = app.getSharedPreferences("cn.jpush.android.prefs", Context.MODE_PRIVATE).getString("registration_id", null);
        Screens.waitFor("the registration id", () -> !SpUtil.getInstance().getString("registration_id", "").isEmpty());
        assertEquals(id, SpUtil.getInstance().getString("registration_id", ""));

        // Main reports it, then the alias is the user id
        Screens.logIn(Screens.newUser(""), "123456");
        String userId = UserManager.getInstance().getUserId();
        Screens.waitFor("the alias", () -> userId.equals(
                app.getSharedPreferences("cn.jpush.android.prefs", Context.MODE_PRIVATE).getString("alias", null)));
        assertTrue(Screens.serverLog("REQ POST www.api-server.example/index.php/api/user/upjpush/")
                .contains("registration_id=" + id + ", "));

        // a custom message reaches Main's receiver, which logs it
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "体检提醒").putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":\"7\"}"));
        Screens.waitFor("Main's receiver", () -> ShadowLog.getLogsForTag(AppInitializer.LOG_TAG).stream()
                .anyMatch(log -> log.msg.equals("message : 体检提醒\nextras : {\"id\":\"7\"}\n")));

        // a tapped notification opens the app with the message id
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":\"7\"}"));
        Screens.waitFor("the splash", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(SplashActivity.class.getName());
        });
        assertEquals("7", shadowOf(app).getNextStartedActivity().getStringExtra("id"));
    }
}
