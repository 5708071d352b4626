/*
 * Drives the phone-doctor, medical-service and hospital, insurance and fund screens through the
 * real log-in flow. Each test signs in as a server-side user whose grade, authentication and
 * application state decide what the screen shows. Every path starts at fromHome, which logs in,
 * taps a home entry and follows the activity it starts. Assertions then read view visibility,
 * toasts, the dialler intent or the server's log. Popups are reached through VipJobsTest.popup and
 * tapped through VipJobsTest.tapIn, so tapInPopup first waits until that popup is of the requested
 * class and showing.
 */
package com.valnono.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnono.health.activity.DoctorServiceActivity;
import com.valnono.health.activity.HMBaoXianActivity;
import com.valnono.health.activity.HMjijinActivity;
import com.valnono.health.activity.KFHospitalActivity;
import com.valnono.health.activity.MainActivity;
import com.valnono.health.activity.NameOauthActivity;
import com.valnono.health.activity.PhoneDoctotActivity;
import com.valnono.health.activity.PhoneDoctotDetailActivity;
import com.valnono.health.activity.UpVipActivity;
import com.valnono.health.popup.CallPhonePopup;
import com.valnono.health.popup.OauthVipPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Phone doctor, medical service and the hospital, insurance and fund pages, as the server's user data allows. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    /**
     * Each call logs in again through the login screen, so several calls in one test switch
     * between users; Screens.next asserts the class of the screen the home entry opens.
     */
    private static <T extends Activity> T fromHome(String phone, int entry, Class<T> screen) {
        MainActivity main = Screens.logIn(phone, "123456");
        Screens.tap(main, entry);
        return Screens.next(main, screen);
    }

    /**
     * Returns the raw visibility constant (VISIBLE, INVISIBLE or GONE) for the assertions to
     * compare; it throws NullPointerException if the id is not in the activity's layout.
     */
    private static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Waits for the popup of this kind, then taps its button. */
    private static void tapInPopup(Class<? extends PopupWindow> type, int id) {
        // Both parts of the condition must hold in the same poll, and waitFor keeps running the
        // main looper meanwhile, so a popup shown after a server reply has time to appear.
        Screens.waitFor(type.getSimpleName(), () -> type.isInstance(VipJobsTest.popup()) && VipJobsTest.popup().isShowing());
        VipJobsTest.tapIn(VipJobsTest.popup(), id);
    }

    /** Confirms the call popup and checks the dialler opens with this number. */
    private static void dials(Activity activity, String phone) {
        tapInPopup(CallPhonePopup.class, R.id.go);
        // getNextStartedActivity consumes intents in order, so this reads the one started by the
        // popup's go button; if nothing was started it is null and the next line throws.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + phone, dial.getDataString());
    }

    /**
     * Depth-first search: a TextView (Buttons and EditTexts included) counts only if its text
     * contains the string and isShown() is true, which also needs every ancestor visible; a hidden
     * match is skipped and the search goes on to later siblings.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void phoneDoctorApplicationGoesToTheServer() {
        // a gold member, authenticated, who has not applied
        PhoneDoctotActivity doctor = fromHome("13800000010", R.id.dianhuayisheng, PhoneDoctotActivity.class);
        assertEquals(View.VISIBLE, shown(doctor, R.id.yishengyes));
        // The phone is shown masked, keeping the first three and last four digits: 13800000010
        // becomes 138 + **** + 0010.
        assertEquals("138****0010", Screens.text(doctor, R.id.phone));
        // The log size is taken before the tap, so waitForServerLog ignores calldoct requests
        // logged earlier in this JVM's run.
        int log = Screens.serverLogSize();
        Screens.tap(doctor, R.id.bottom_btn_);
        Screens.waitForToast("你已经完成实名认证，资料已提交审核");
        // The tap alone switches the screen from the apply button to the under-review banner, with
        // no reload.
        assertEquals(View.VISIBLE, shown(doctor, R.id.shenhe1));
        assertEquals(View.GONE, shown(doctor, R.id.bottom_btn_));
        // Waits until the server has logged the POST to calldoct, so the application is known to
        // have reached the server and not just the screen.
        Screens.waitForServerLog(log, "REQ POST www.clinic.example/index.php/api/server/calldoct/");

        // the server now has it pending
        Screens.tap(doctor, R.id.servicejieshao);
        PhoneDoctotDetailActivity intro = Screens.next(doctor, PhoneDoctotDetailActivity.class);
        assertEquals("电话医生服务介绍", Screens.text(intro, R.id.titletext));
        assertEquals(View.VISIBLE, shown(intro, R.id.yishengno));
        // A second log-in loads the user again, so the pending state checked below (call_doct "1")
        // must come from the server's stored record.
        MainActivity main = Screens.logIn("13800000010", "123456");
        Screens.tap(main, R.id.dianhuayisheng);
        PhoneDoctotActivity again = Screens.next(main, PhoneDoctotActivity.class);
        assertEquals("1", UserManager.getInstance().getCallDoct());
        assertEquals(View.VISIBLE, shown(again, R.id.shenhe1));
    }

    @Test
    public void phoneDoctorFollowsGradeAuthenticationAndState() {
        // ordinary user: only the upgrade button
        PhoneDoctotActivity doctor = fromHome("13800000004", R.id.dianhuayisheng, PhoneDoctotActivity.class);
        assertEquals(View.VISIBLE, shown(doctor, R.id.yishengno));
        assertEquals(View.GONE, shown(doctor, R.id.yishengyes));
        // bottom_btn is a different view from bottom_btn_ used below; for an ordinary user it
        // leads to the upgrade page.
        Screens.tap(doctor, R.id.bottom_btn);
        Screens.next(doctor, UpVipActivity.class);

        // a member not authenticated: the real-name popup leads to authentication
        doctor = fromHome("13800000003", R.id.dianhuayisheng, PhoneDoctotActivity.class);
        Screens.tap(doctor, R.id.bottom_btn_);
        tapInPopup(OauthVipPopup.class, R.id.go);
        Screens.next(doctor, NameOauthActivity.class);

        // approved: the dialler with the server's phone, here and on the service page
        doctor = fromHome("13800000001", R.id.dianhuayisheng, PhoneDoctotActivity.class);
        Screens.tap(doctor, R.id.bottom_btn_);
        // The number dialled comes from the server for an approved user; the detail page must dial
        // the same one.
        dials(doctor, "400-800-1200");
        Screens.tap(doctor, R.id.servicejieshao);
        PhoneDoctotDetailActivity intro = Screens.next(doctor, PhoneDoctotDetailActivity.class);
        Screens.tap(intro, R.id.bottom_btn_);
        dials(intro, "400-800-1200");

        // pending, refused, expired
        doctor = fromHome("13800000002", R.id.dianhuayisheng, PhoneDoctotActivity.class);
        // A pending application hides the button entirely, while refused and expired users still
        // see it but get a toast instead of an action.
        assertEquals(View.VISIBLE, shown(doctor, R.id.shenhe1));
        assertEquals(View.GONE, shown(doctor, R.id.bottom_btn_));
        doctor = fromHome("13800000005", R.id.dianhuayisheng, PhoneDoctotActivity.class);
        Screens.tap(doctor, R.id.bottom_btn_);
        Screens.waitForToast("您的审核未通过");
        doctor = fromHome("13800000007", R.id.dianhuayisheng, PhoneDoctotActivity.class);
        Screens.tap(doctor, R.id.bottom_btn_);
        Screens.waitForToast("您的审核已失效");
    }

    @Test
    public void medicalServiceDialsForAnApprovedDiamondMember() {
        DoctorServiceActivity service = fromHome("13800000001", R.id.jiuyifuwu, DoctorServiceActivity.class);
        // The label reads 立即使用 only for an approved diamond member, and its number differs from
        // the phone doctor's.
        assertEquals("立即使用", Screens.text(service, R.id.jiuyifuwu));
        Screens.tap(service, R.id.jiuyifuwu);
        dials(service, "400-800-1300");
    }

    @Test
    public void medicalServiceFollowsGradeAuthenticationAndState() {
        // platinum: the upgrade page offers diamond only, for the difference
        DoctorServiceActivity service = fromHome("13800000002", R.id.jiuyifuwu, DoctorServiceActivity.class);
        assertEquals("开通钻石会员", Screens.text(service, R.id.jiuyifuwu));
        Screens.tap(service, R.id.jiuyifuwu);
        UpVipActivity up = Screens.next(service, UpVipActivity.class);
        // Polled rather than asserted, because the price text is not yet final when the upgrade
        // page starts; ¥300.00 is the diamond difference for this platinum user.
        Screens.waitFor("the diamond price", () -> Screens.text(up, R.id.price).equals("¥300.00"));
        // With both of these rows gone, only the diamond choice remains on the page.
        assertEquals(View.GONE, shown(up, R.id.rel1));
        assertEquals(View.GONE, shown(up, R.id.rel2));

        // diamond, not authenticated: the real-name popup
        service = fromHome("13800000072", R.id.jiuyifuwu, DoctorServiceActivity.class);
        Screens.tap(service, R.id.jiuyifuwu);
        tapInPopup(OauthVipPopup.class, R.id.go);
        Screens.next(service, NameOauthActivity.class);

        // diamond with no uses left
        service = fromHome("13800000007", R.id.jiuyifuwu, DoctorServiceActivity.class);
        Screens.tap(service, R.id.jiuyifuwu);
        Screens.waitForToast("你的就医服务次数已用尽");
    }

    @Test
    public void hospitalInsuranceAndFundPagesOpenFromHome() {
        // These three pages do not depend on grade, so an ordinary user opens all of them, each
        // from the same main screen, whose next started intent is read after each tap.
        MainActivity main = Screens.logIn("13800000004", "123456");
        Screens.tap(main, R.id.kangfuyiyuan);
        KFHospitalActivity hospital = Screens.next(main, KFHospitalActivity.class);
        assertEquals("康复医院", Screens.text(hospital, R.id.titletext));
        // The text with a full-width colon is looked for in the page body, separate from the title
        // checked above.
        assertTrue(showsText(hospital.getWindow().getDecorView(), "康复医院："));
        Screens.tap(main, R.id.huiminbaoxian);
        HMBaoXianActivity insurance = Screens.next(main, HMBaoXianActivity.class);
        assertEquals("惠民保险", Screens.text(insurance, R.id.titletext));
        assertTrue(showsText(insurance.getWindow().getDecorView(), "惠民保险："));
        Screens.tap(main, R.id.huiminjijin);
        HMjijinActivity fund = Screens.next(main, HMjijinActivity.class);
        assertEquals("惠民基金", Screens.text(fund, R.id.titletext));
        assertTrue(showsText(fund.getWindow().getDecorView(), "惠民基金："));
        // Only the fund page's back button is checked; isFinishing turns true once finish() is
        // called.
        Screens.tap(fund, R.id.back);
        assertTrue(fund.isFinishing());
    }
}
