/*
 * Robolectric tests for the referral screens reached from Mine: the customer list with its letter
 * index and nickname search, the paged list of a user's shares, and the share popup on the
 * membership page. Each test logs in as a seeded user and drives the real activities, waiting on
 * the list adapters as server pages arrive and checking the server log where a request matters.
 * The last test installs a stub package so that sharing goes ahead, then opens the shares list
 * again to see that the share was recorded.
 */
package com.valnono.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnono.health.activity.MainActivity;
import com.valnono.health.activity.MineActivity;
import com.valnono.health.activity.MyKeHuActivity;
import com.valnono.health.activity.MyShareActivity;
import com.valnono.health.activity.VipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Referral: my customers, my shares, and sharing the membership page. */
@RunWith(RobolectricTestRunner.class)
public class ReferralJobsTest {

    /**
     * Sends one touch event straight to the view at its horizontal centre and the given y, with
     * the down time equal to the event time and no meta state, so no real input pipeline is
     * needed.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0));
    }

    @Test
    public void customersAreSortedByPinyinUnderLetterHeadersWithAnIndexAndSearch() {
        MainActivity main = Screens.logIn("13800000001", "123456");
        Screens.tap(main, R.id.usercenter);
        MineActivity mine = Screens.next(main, MineActivity.class);
        Screens.tap(mine, R.id.kehu);
        MyKeHuActivity kehu = Screens.next(mine, MyKeHuActivity.class);
        RecyclerView list = kehu.findViewById(R.id.recylerview);
        // The first page holds exactly ten customers, so the second page only arrives after
        // scrolling to the end.
        Screens.waitFor("the first page", () -> list.getAdapter().getItemCount() == 10);
        // Laying out first gives the list a real size; without it the scroll would not reach the
        // end and the next page would not load.
        Screens.layOut(kehu);
        list.scrollBy(0, 100000);
        Screens.waitFor("the second page", () -> list.getAdapter().getItemCount() > 10);

        // customers other tests registered ("用户...") may be there too
        List<String> seed = Screens.rows(kehu, list, R.id.name);
        // Customers registered by other tests contain "用户" and are removed, so only the twelve
        // seed customers are compared.
        seed.removeIf(name -> name.contains("用户"));
        // The expected order follows the pinyin of each name, Chen, Feng, He, Li, Liu, then Lucy,
        // Ma and so on to Zhou, with the text compared exactly as each row shows it.
        assertEquals(Arrays.asList("|陈静", "|冯涛", "|何静", "|李娜", "刘洋", "Lucy", "|马超", "|孙悦", "|王芳", "吴敏",
                "|郑爽", "周杰"), seed);

        // the letter index: H jumps to 何静
        View index = kehu.findViewById(R.id.civ_pinyin);
        assertEquals(View.VISIBLE, index.getVisibility());
        // The index is split into 27 equal rows, and y = cell * 7.5 lands in the middle of the
        // eighth row, which the test expects to select H.
        float cell = index.getHeight() / 27f;
        touch(index, MotionEvent.ACTION_DOWN, cell * 7.5f);
        assertEquals("H", Screens.text(kehu, R.id.tv_index));
        // The jump only shows in the children after a layout pass, which is why the first visible
        // child is read after this call.
        Screens.layOut(kehu);
        // The first visible row is 何静, the first seed customer under H in the expected order.
        assertEquals("何静", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        touch(index, MotionEvent.ACTION_UP, cell * 7.5f);
        // Lifting the finger hides the big letter overlay again.
        assertEquals(View.INVISIBLE, kehu.findViewById(R.id.tv_index).getVisibility());

        // the nickname search
        Screens.type(kehu, R.id.searchEdit, "李");
        ((EditText) kehu.findViewById(R.id.searchEdit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching for "李" narrows the list to one row, which shows the search is sent and its
        // result replaces both loaded pages.
        Screens.waitFor("the search result", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("|李娜"), Screens.rows(kehu, list, R.id.name));
    }

    @Test
    public void mySharesComePageByPageNewestFirst() {
        // Seed account 13800000010 has exactly eleven shares, so the second page holds one row.
        MainActivity main = Screens.logIn("13800000010", "123456");
        Screens.tap(main, R.id.usercenter);
        MineActivity mine = Screens.next(main, MineActivity.class);
        Screens.tap(mine, R.id.share);
        MyShareActivity shares = Screens.next(mine, MyShareActivity.class);
        RecyclerView list = shares.findViewById(R.id.recylerview);
        Screens.waitFor("the first page", () -> list.getAdapter().getItemCount() == 10);
        Screens.layOut(shares);
        list.scrollBy(0, 100000);
        Screens.waitFor("the second page", () -> list.getAdapter().getItemCount() == 11);
        List<String> rows = Screens.rows(shares, list, R.id.des);
        assertEquals(11, rows.size());
        // The newest share comes first, so the first two rows are checked by their exact text.
        assertEquals("分享了会员权益", rows.get(0));
        assertEquals("分享了视频：高血压患者的日常饮食", rows.get(1));
    }

    @Test
    public void sharingTheMembershipPageNeedsWeChatAndIsRecorded() {
        MainActivity main = Screens.logIn("13800000009", "123456");
        Screens.tap(main, R.id.usercenter);
        MineActivity mine = Screens.next(main, MineActivity.class);
        Screens.tap(mine, R.id.huiyuanquanyi);
        VipActivity vip = Screens.next(mine, VipActivity.class);
        Screens.tap(vip, R.id.vipdec);
        // The share popup is the latest PopupWindow the shadow application recorded, taken right
        // after the tap.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ImageView code = popup.getContentView().findViewById(R.id.share_img);
        Screens.waitFor("the mini-program code", () -> code.getDrawable() != null);
        // The code image must have been fetched from the server path checked here, not just drawn
        // from a cached placeholder.
        assertNotNull(Screens.serverLog("REQ GET www.api-server.example/img/acode_9.png"));

        // With no com.tencent.mm package installed, tapping share shows the "not installed" toast
        // and records no share.
        popup.getContentView().findViewById(R.id.weixin).performClick();
        Screens.waitForToast("您未安装微信");
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // After installing a stub PackageInfo for that package, the next share goes ahead and the
        // user's share count rises to "1".
        shadowOf(vip.getPackageManager()).installPackage(wechat);
        popup.getContentView().findViewById(R.id.pengyouquan).performClick();
        Screens.waitFor("the share counted", () -> "1".equals(UserManager.getInstance().getSumShare()));

        // Opening the shares screen directly shows the single recorded share, with the same text
        // as in the paged-list test.
        MyShareActivity shares = Screens.start(MyShareActivity.class);
        RecyclerView list = shares.findViewById(R.id.recylerview);
        Screens.waitFor("the share listed", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("分享了会员权益"), Screens.rows(shares, list, R.id.des));
    }
}
