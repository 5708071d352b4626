package com.valnono.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnono.health.activity.MainActivity;
import com.valnono.health.activity.MineActivity;
import com.valnono.health.activity.PhoneDoctotActivity;
import com.valnono.health.activity.UpVipActivity;
import com.valnono.health.activity.VipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The VIP page, upgrading and paying: orders are made on the server, payment ends unpaid, the grade stays the server's. */
@RunWith(RobolectricTestRunner.class)
public class VipJobsTest {

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void tapIn(PopupWindow popup, int id) {
        popup.getContentView().findViewById(id).performClick();
        Screens.pass(0);
    }

    static String textIn(PopupWindow popup, int id) {
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }

    private static VipActivity vipPage(MainActivity main) {
        Screens.tap(main, R.id.usercenter);
        MineActivity mine = Screens.next(main, MineActivity.class);
        Screens.tap(mine, R.id.huiyuanquanyi);
        return Screens.next(mine, VipActivity.class);
    }

    @Test
    public void vipPageShowsTiersRightsRenewUpgradeAndShare() {
        // a gold member whose membership ends within 30 days
        VipActivity vip = vipPage(Screens.logIn("13800000003", "123456"));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.vip_l_bg2).getVisibility());
        assertEquals("NO.000003", Screens.text(vip, R.id.user_vip_num));
        assertEquals("138****0003", Screens.text(vip, R.id.user_phone));

        // the selected tier's rights open their popup; a higher tier's only once its tab is chosen
        Screens.tap(vip, R.id.vipqy_im3);
        PopupWindow rights = popup();
        assertEquals("电话医生", textIn(rights, R.id.text));
        tapIn(rights, R.id.close);
        Screens.tap(vip, R.id.vipqy_im8);
        assertFalse(rights.isShowing());
        Screens.tap(vip, R.id.vip_l_rel4);
        Screens.tap(vip, R.id.vipqy_im8);
        assertTrue(rights.isShowing());
        assertEquals("就医服务", textIn(rights, R.id.text));
        tapIn(rights, R.id.close);

        // share: there is no WeChat here
        Screens.tap(vip, R.id.vipdec);
        PopupWindow share = popup();
        assertTrue(share.isShowing());
        tapIn(share, R.id.weixin);
        Screens.waitForToast("您未安装微信");
        tapIn(share, R.id.rel);

        // renewal (the server allows it) and upgrade
        Screens.tap(vip, R.id.huiyuanxufei);
        UpVipActivity renew = Screens.next(vip, UpVipActivity.class);
        assertEquals("续费会员", Screens.text(renew, R.id.titletext));
        Screens.waitFor("the renewal price", () -> Screens.text(renew, R.id.price).equals("¥99.00"));
        Screens.tap(vip, R.id.shengjihuiyuan);
        UpVipActivity upgrade = Screens.next(vip, UpVipActivity.class);
        assertEquals("升级会员", Screens.text(upgrade, R.id.titletext));
        // platinum for the difference: 299 - 99
        Screens.waitFor("the upgrade price", () -> Screens.text(upgrade, R.id.price).equals("¥200.00"));
    }

    @Test
    public void upgradeMakesAnOrderAndPaymentEndsUnpaid() {
        MainActivity main = Screens.logIn("13800000006", "123456");
        VipActivity vip = vipPage(main);
        Screens.tap(vip, R.id.shengjihuiyuan);
        UpVipActivity up = Screens.next(vip, UpVipActivity.class);
        Screens.waitFor("the prices", () -> Screens.text(up, R.id.jiage3).equals("¥599.00/年"));
        Screens.pass(100); // the tab the VIP page had chosen is selected after 50 ms
        assertEquals("¥99.00", Screens.text(up, R.id.price));
        Screens.tap(up, R.id.rel3);
        assertEquals("¥599.00", Screens.text(up, R.id.price));

        // Alipay (the default): PayTask runs off the main thread and can't reach Alipay
        Screens.tap(up, R.id.lijieshengji);
        PopupWindow pay = popup();
        assertEquals("确认支付 ¥599.00", textIn(pay, R.id.query));
        int log = Screens.serverLogSize();
        tapIn(pay, R.id.query);
        assertTrue(Screens.waitForServerLog(log, "ORDER ").endsWith(" u 6 g 3 pay 2 599.00 unpaid"));
        Screens.waitForToast("取消支付");
        assertFalse(up.isFinishing());

        // WeChat: the SDK is asked to pay, and with no WeChat nothing opens
        Screens.tap(up, R.id.lijieshengji);
        tapIn(pay, R.id.pay_weixin);
        log = Screens.serverLogSize();
        tapIn(pay, R.id.query);
        assertTrue(Screens.waitForServerLog(log, "ORDER ").endsWith(" u 6 g 3 pay 1 599.00 unpaid"));
        Screens.waitFor("the WeChat request", () -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(l -> l.msg.startsWith("sendReq")));
        assertFalse(pay.isShowing());
        assertNull(shadowOf(up).getNextStartedActivity());

        // the grade is still the server's: the phone doctor reloads the user and shows the ordinary panel
        Screens.tap(main, R.id.dianhuayisheng);
        PhoneDoctotActivity doctor = Screens.next(main, PhoneDoctotActivity.class);
        assertEquals("0", UserManager.getInstance().getGrade());
        assertEquals(View.VISIBLE, doctor.findViewById(R.id.yishengno).getVisibility());
    }

    @Test
    public void renewalAndOrdersTheServerRefuses() {
        // platinum, more than 30 days left: no renewal
        VipActivity vip = vipPage(Screens.logIn("13800000002", "123456"));
        Screens.tap(vip, R.id.huiyuanxufei);
        Screens.waitForToast("会员有效期30天内可续费");
        assertNull(shadowOf(vip).getNextStartedActivity());

        // a diamond member the server sends to the upgrade page: the server refuses a lower tier
        MainActivity main = Screens.logIn("13800000071", "123456");
        UpVipActivity up = Screens.next(main, UpVipActivity.class);
        Screens.tap(up, R.id.lijieshengji);
        PopupWindow pay = popup();
        tapIn(pay, R.id.query);
        Screens.waitForToast("不能购买低于当前等级的会员");
        assertTrue(pay.isShowing());
        assertTrue(pay.getContentView().findViewById(R.id.query).isEnabled());
    }
}
