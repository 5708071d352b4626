/*
 * Launches SplashActivity as the launcher would and follows each start-up branch: the privacy
 * dialog, the permission request handled through the permission library's PermissionActivity, and
 * the choice between GuideActivity and LoginActivity. That choice rests on the isprivacy and guide
 * flags in SpUtil, which some tests set by hand before starting. Dialogs are read through
 * ShadowDialog, and later screens are followed with Screens.next.
 */
package com.valnono.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.valnono.health.activity.GuideActivity;
import com.valnono.health.activity.LoginActivity;
import com.valnono.health.activity.SplashActivity;
import com.valnono.health.utils.SpUtil;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The app starts from its launcher: privacy consent, permissions, then the guide or the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** A start with nobody signed in (the app's singletons outlive a test here, unlike a process on a phone). */
    @Before
    public void signedOut() {
        UserManager.getInstance().clearUser();
    }

    private static AlertDialog dialog() {
        // Casts to the support-library AlertDialog, so it throws ClassCastException if the latest
        // dialog is of any other kind.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstRunReachesTheGuideAndTheGuideLeadsToLogin() {
        // With permissions granted before start, agreeing to the privacy terms leads straight on
        // without the permission screen.
        Screens.grantPermissions();
        SplashActivity splash = Screens.start(SplashActivity.class);
        // The positive button agrees to the privacy terms.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GuideActivity guide = Screens.next(splash, GuideActivity.class);
        assertTrue(splash.isFinishing());
        Screens.tap(guide, R.id.button);
        Screens.next(guide, LoginActivity.class);
        // The guide's button records the guide flag, which the next test sets by hand to skip the
        // guide.
        assertTrue(SpUtil.getInstance().getBoolean("guide", false));
    }

    @Test
    public void withTheGuideSeenItReachesLogin() {
        SpUtil.getInstance().putBoolean("isprivacy", true);
        SpUtil.getInstance().putBoolean("guide", true);
        // commit stores both flags before the splash reads them, so neither the privacy dialog nor
        // the guide appears.
        SpUtil.getInstance().commit();
        Screens.grantPermissions();
        SplashActivity splash = Screens.start(SplashActivity.class);
        Screens.next(splash, LoginActivity.class);
    }

    @Test
    public void closingThePrivacyDialogFinishesTheSplash() {
        SplashActivity splash = Screens.start(SplashActivity.class);
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.waitFor("the splash to finish", splash::isFinishing);
        // Refusing the terms leaves isprivacy unset, so the read falls back to false.
        assertEquals(false, SpUtil.getInstance().getBoolean("isprivacy", false));
    }

    /** The splash with the privacy terms agreed, once the user has refused the permissions for good: the settings dialog shows. */
    private static Activity refusedForGood() {
        SpUtil.getInstance().putBoolean("isprivacy", true);
        SpUtil.getInstance().commit();
        Activity splash = Screens.start(SplashActivity.class);
        Activity asking = Screens.next(splash, PermissionActivity.class);
        // Android's permission screen: the user refuses
        android.content.Intent request = shadowOf(asking).getNextStartedActivity();
        // No permissions were granted in this test, so the request comes back with them still
        // denied, and the library shows its settings dialog.
        shadowOf(asking).receiveResult(request, Activity.RESULT_OK, new android.content.Intent());
        Screens.waitFor("the settings dialog", () -> ShadowDialog.getLatestDialog() != null);
        return splash;
    }

    @Test
    public void refusingAPermissionFinishesTheSplash() {
        Activity splash = refusedForGood();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.waitFor("the splash to finish", splash::isFinishing);
    }

    @Test
    public void permissionsGrantedInTheSettingsPageReachTheGuide() {
        Activity splash = refusedForGood();
        // The positive button sends the user to the app's settings page through a second
        // PermissionActivity.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity setting = Screens.next(splash, PermissionActivity.class);
        // Android's settings page for the app: the user turns every permission on and comes back
        android.content.Intent page = shadowOf(setting).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        // Granting before the result comes back makes the library's recheck find every permission
        // granted, so the splash goes on to the guide.
        Screens.grantPermissions();
        shadowOf(setting).receiveResult(page, Activity.RESULT_OK, new android.content.Intent());
        Screens.next(splash, GuideActivity.class);
    }
}
