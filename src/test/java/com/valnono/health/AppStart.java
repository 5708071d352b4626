package com.valnono.health;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.valnono.health.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The README's start command (mvn -B test -Dtest=AppStart): Robolectric creates MyApp from the manifest
 * and launches the launcher activity with the backend replacement running; the user agrees to the
 * privacy terms and grants the permissions, then the app goes as far as it goes on its own. Prints the
 * screen reached and saves a picture of it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Screens.grantPermissions();
        Activity screen = Screens.start(SplashActivity.class);
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        screen = Screens.next(screen);
        Screens.pass(500);
        System.out.println("START reached " + screen.getClass().getName());

        View root = screen.getWindow().getDecorView();
        Screens.layOut(root);
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("START picture target/start.png");
    }
}
