package com.valnono.health;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.valnono.health.activity.AboutActivity;
import com.valnono.health.activity.MainActivity;
import com.valnono.health.activity.MineActivity;
import com.valnono.health.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** About (version, service phone, agreement pages) and the web page screen with the body-parts page. */
@RunWith(RobolectricTestRunner.class)
public class AboutWebJobsTest {

    /** The URL the web page screen handed to its WebView. */
    private static String loaded(WebActivity web) {
        return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void aboutAndWebPages() {
        MainActivity main = Screens.logIn(Screens.newUser(""), "123456");
        String userId = UserManager.getInstance().getUserId();

        // the body-parts page: its own title, and the use is reported
        Screens.tap(main, R.id.jiqiren);
        WebActivity bodyParts = Screens.next(main, WebActivity.class);
        assertEquals("https://h5.witspring.com/jd/body/bodyparts", loaded(bodyParts));
        assertEquals("智能问答", Screens.text(bodyParts, R.id.titletext));
        Screens.waitFor("user/askin", () -> {
            String line = Screens.serverLog("REQ POST www.api-server.example/index.php/api/user/askin/");
            return line != null && line.contains("u_id=" + userId + "}");
        });

        Screens.tap(main, R.id.usercenter);
        MineActivity mine = Screens.next(main, MineActivity.class);
        Screens.tap(mine, R.id.guanyuwomen);
        AboutActivity about = Screens.next(mine, AboutActivity.class);
        assertEquals("当前版本：1.0.2", Screens.text(about, R.id.version));
        assertEquals("客服电话：400-800-1234", Screens.text(about, R.id.phone));

        // the service phone goes to the dialler
        Screens.tap(about, R.id.phone);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.go).performClick();
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());

        // the agreement pages
        Screens.tap(about, R.id.fwxy);
        assertEquals("https://www.company-site.example/yhxy.htm", loaded(Screens.next(about, WebActivity.class)));
        Screens.tap(about, R.id.yszc);
        WebActivity privacy = Screens.next(about, WebActivity.class);
        assertEquals("https://www.company-site.example/yssm.htm", loaded(privacy));

        // a page that has just started has no title yet: the screen keeps its own
        WebView view = privacy.findViewById(R.id.webview);
        String title = Screens.text(privacy, R.id.titletext);
        shadowOf(view).getWebViewClient().onPageStarted(new WebView(privacy), loaded(privacy), null);
        assertEquals(title, Screens.text(privacy, R.id.titletext));

        // when the page has loaded, its title shows and the progress bar goes
        shadowOf(view).getWebViewClient().onPageFinished(view, loaded(privacy));
        assertEquals(view.getTitle(), Screens.text(privacy, R.id.titletext));
        assertEquals(View.GONE, privacy.findViewById(R.id.progress).getVisibility());
    }
}
