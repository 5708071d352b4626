/*
 * Drives the wallet screens end to end through the Screens helpers. Each test signs in a user
 * whose server-side state picks the branch under test: authentication, a pending withdrawal, the
 * balance, the records or the invitations. The helpers open a wallet once its balance has loaded,
 * fetch the app's latest popup and find list rows by the text they show. The tests then assert on
 * toasts, popups, started activities and the balances that follow each step.
 */
package com.valnono.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnono.health.activity.LovePriceActivity;
import com.valnono.health.activity.MainActivity;
import com.valnono.health.activity.MineActivity;
import com.valnono.health.activity.MoneyListActivity;
import com.valnono.health.activity.MyMoneyActivity;
import com.valnono.health.activity.MyMoneyTiXianActivity;
import com.valnono.health.activity.NameOauthActivity;
import com.valnono.health.activity.TiXianSuccessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The wallet: balance, withdrawal and its status, income and withdrawal records, invitation rewards. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    /** The wallet of a freshly signed-in user, once its balance has loaded. */
    private static MyMoneyActivity wallet(String phone, String balance) {
        // Signing in first makes the wallet opened next load this user's balance.
        Screens.logIn(phone, "123456");
        MyMoneyActivity money = Screens.start(MyMoneyActivity.class);
        // The wait ends only when the shown balance equals the expected text, so the returned
        // screen has finished loading.
        Screens.waitFor("the balance " + balance, () -> Screens.text(money, R.id.ketixianmoney).equals(balance));
        return money;
    }

    /**
     * Popups are found here as the latest one the application has shown, or null while none has
     * been shown.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The row of the list whose view with this id shows the text. */
    private static View row(Activity activity, String text, int id) {
        // Laying the activity out first makes the RecyclerView attach its children. Only those
        // attached rows are searched, and the first match wins.
        Screens.layOut(activity);
        RecyclerView list = activity.findViewById(R.id.recylerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView v = list.getChildAt(i).findViewById(id);
            if (v != null && v.getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row showing " + text);
    }

    @Test
    public void myMoneyRefusesWithdrawalsTheUserMayNotMake() {
        // not authenticated: the popup leads to real-name authentication
        MainActivity main = Screens.logIn("13800000008", "123456");
        Screens.tap(main, R.id.usercenter);
        MineActivity mine = Screens.next(main, MineActivity.class);
        Screens.tap(mine, R.id.money);
        MyMoneyActivity money = Screens.next(mine, MyMoneyActivity.class);
        // The tap is repeated inside the wait, because a tap made before the user's state has
        // loaded shows no popup.
        Screens.waitFor("the popup", () -> {
            Screens.tap(money, R.id.tixian);
            return popup() != null;
        });
        popup().getContentView().findViewById(R.id.go).performClick();
        Screens.next(money, NameOauthActivity.class);

        // the server allows no second withdrawal while one is pending
        MyMoneyActivity pending = wallet("13800000002", "120.00元");
        Screens.tap(pending, R.id.tixian);
        Screens.waitForToast("提现订单完成后，可再次提现");

        // the balance rule: above 120.00 only
        MyMoneyActivity poor = wallet("13800000005", "0.00元");
        // Tapping again until the toast appears covers taps made before the balance check has its
        // data.
        Screens.waitFor("the refusal", () -> {
            Screens.tap(poor, R.id.tixian);
            return ShadowToast.showedToast("账户余额小于120.00不可提现");
        });
    }

    @Test
    public void withdrawingLowersTheBalanceAndShowsTheRequestPending() {
        MyMoneyActivity money = wallet("13800000001", "238.00元");
        Screens.tap(money, R.id.tixian);
        MyMoneyTiXianActivity draw = Screens.next(money, MyMoneyTiXianActivity.class);
        assertEquals("238.00元", Screens.text(draw, R.id.mymoney));
        Screens.type(draw, R.id.tixianEdit, "5");
        // 5 is under the minimum of 10 per withdrawal, so the tap only brings the minimum toast.
        Screens.tap(draw, R.id.tixian);
        Screens.waitForToast("单笔提现最少10元");
        // deleting the first digit of 1.5 leaves .5
        EditText amount = draw.findViewById(R.id.tixianEdit);
        amount.setText("1.5");
        // With the cursor just after the 1, deleting that character leaves .5, and the field keeps
        // it as it is.
        amount.setSelection(1);
        amount.getText().delete(0, 1);
        assertEquals(".5", amount.getText().toString());
        Screens.type(draw, R.id.tixianEdit, "100");
        // For 100 the 20% tax is 20, so 100 - 20 = 80.0 is the net amount shown, and the tax row
        // becomes visible.
        assertEquals("收取20%税，预计税后到账金额：80.0元", Screens.text(draw, R.id.shuihou));
        assertEquals(View.VISIBLE, draw.findViewById(R.id.shuifei).getVisibility());
        Screens.tap(draw, R.id.tixian);

        TiXianSuccessActivity done = Screens.next(draw, TiXianSuccessActivity.class);
        // The form is finishing once the status page has started.
        assertTrue(draw.isFinishing());
        Screens.waitFor("the status", () -> Screens.text(done, R.id.order_state).equals("信息提交成功"));
        assertEquals("请耐心等待客服审核", Screens.text(done, R.id.order_msg));
        // The status page repeats the 100.00 asked for and the 20.00 tax taken from it.
        assertEquals("100.00", Screens.text(done, R.id.order_money));
        assertEquals("20.00", Screens.text(done, R.id.order_shuifei));

        MyMoneyActivity after = Screens.start(MyMoneyActivity.class);
        // A freshly opened wallet shows 238.00 - 100.00 = 138.00, and the withdrawal just made now
        // blocks another one.
        Screens.waitFor("the new balance", () -> Screens.text(after, R.id.ketixianmoney).equals("138.00元"));
        Screens.tap(after, R.id.tixian);
        Screens.waitForToast("提现订单完成后，可再次提现");
    }

    @Test
    public void recordsListIncomeByPagesAndOpenAWithdrawalsStatus() {
        Screens.logIn("13800000001", "123456");
        MyMoneyActivity money = Screens.start(MyMoneyActivity.class);
        Screens.tap(money, R.id.shouyimingxi);
        MoneyListActivity income = Screens.next(money, MoneyListActivity.class);
        assertEquals("收益明细", Screens.text(income, R.id.titletext));
        // This user's total income is 288.00. The first page holds 10 rows, one of which shows
        // +10.00.
        Screens.waitFor("the total income", () -> Screens.text(income, R.id.money).equals("288.00元"));
        RecyclerView list = income.findViewById(R.id.recylerview);
        assertEquals(10, list.getAdapter().getItemCount());
        row(income, "+10.00", R.id.money);
        // Scrolling far past the end loads the next page, which brings the count to 12.
        list.scrollBy(0, 100000);
        Screens.waitFor("the second page", () -> list.getAdapter().getItemCount() == 12);

        Screens.tap(money, R.id.tixianmingxi);
        MoneyListActivity withdrawals = Screens.next(money, MoneyListActivity.class);
        assertEquals("提现明细", Screens.text(withdrawals, R.id.titletext));
        // The same list screen, when opened for withdrawals, hides the rel view.
        assertEquals(View.GONE, withdrawals.findViewById(R.id.rel).getVisibility());
        RecyclerView rows = withdrawals.findViewById(R.id.recylerview);
        Screens.waitFor("the withdrawals", () -> rows.getAdapter().getItemCount() >= 2);
        // Each withdrawal row opens its own status page. The failed one gives the reason and the
        // returned 20.00.
        row(withdrawals, "提现失败", R.id.money_statue).performClick();
        TiXianSuccessActivity failed = Screens.next(withdrawals, TiXianSuccessActivity.class);
        Screens.waitFor("the status", () -> Screens.text(failed, R.id.order_state).equals("信息提交失败"));
        assertEquals("银行卡信息有误，提现金额已返回钱包", Screens.text(failed, R.id.order_msg));
        assertEquals("20.00", Screens.text(failed, R.id.order_money));
        row(withdrawals, "提现申请成功", R.id.money_statue).performClick();
        TiXianSuccessActivity paid = Screens.next(withdrawals, TiXianSuccessActivity.class);
        Screens.waitFor("the status", () -> Screens.text(paid, R.id.order_state).equals("提现申请成功"));
        // A successful request shows order_shouqian.
        assertEquals(View.VISIBLE, paid.findViewById(R.id.order_shouqian).getVisibility());
    }

    @Test
    public void twoInvitationsShowAsRedPacketIncomeAndLoveValue() {
        // The first call makes a user and gives its phone. The next two calls pass that phone, and
        // the popup below then counts two invited members.
        String phone = Screens.newUser("");
        Screens.newUser(phone);
        Screens.newUser(phone);
        MainActivity main = Screens.logIn(phone, "123456");
        // Signing in shows the red packet once the invitation data loads: two members at 10.00
        // each make 20.00.
        Screens.waitFor("the red packet", () -> popup() != null && popup().isShowing());
        View packet = popup().getContentView();
        assertEquals("成功邀请2名会员", ((TextView) packet.findViewById(R.id.count)).getText().toString());
        assertEquals("20.00", ((TextView) packet.findViewById(R.id.money)).getText().toString());
        packet.findViewById(R.id.close).performClick();

        Screens.tap(main, R.id.usercenter);
        MineActivity mine = Screens.next(main, MineActivity.class);
        Screens.tap(mine, R.id.money);
        MyMoneyActivity money = Screens.next(mine, MyMoneyActivity.class);
        // The 20.00 reward is the whole balance and the whole income of the inviter.
        Screens.waitFor("the balance", () -> Screens.text(money, R.id.ketixianmoney).equals("20.00元"));
        Screens.tap(money, R.id.shouyimingxi);
        MoneyListActivity income = Screens.next(money, MoneyListActivity.class);
        Screens.waitFor("the total income", () -> Screens.text(income, R.id.money).equals("20.00元"));
        RecyclerView list = income.findViewById(R.id.recylerview);
        // Screens.rows gives each row as its two texts joined by a space.
        assertEquals(Arrays.asList("邀请注册奖励 +10.00", "邀请注册奖励 +10.00"), Screens.rows(income, list, R.id.name, R.id.money));

        Screens.tap(mine, R.id.aixinzhi);
        LovePriceActivity love = Screens.next(mine, LovePriceActivity.class);
        RecyclerView loves = love.findViewById(R.id.recylerview);
        Screens.waitFor("the love records", () -> loves.getAdapter().getItemCount() == 2);
        // Each invitation also gives 20 love value, so the two together make the total of 40.
        assertEquals(Arrays.asList("邀请奖励 +20", "邀请奖励 +20"), Screens.rows(love, loves, R.id.des, R.id.num));
        assertEquals("40", Screens.text(love, R.id.lovenum));
    }
}
