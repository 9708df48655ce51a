/*
 * Starts an ApiServer and points the server.host property at it, then builds whichever activity
 * the app's launch intent names and lets the main looper run its posted work. It draws the
 * window's decor view into a bitmap and writes it to target/start.png. It prints the text of each
 * visible, non-empty text view, then stops the server. Native graphics mode makes the drawing
 * produce real pixels rather than blank ones.
 */
package com.talrator.tujun2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrator.stub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start (README): the stand-in server, then the launcher activity, its screenshot and texts. Not a test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        ApiServer vServer = new ApiServer();
        System.setProperty("server.host", vServer.start());
        // The activity class comes from the package manager's launch intent, so a change of
        // launcher in the manifest is picked up without editing this code.
        Intent vLaunch = TujunApp.instance.getPackageManager().getLaunchIntentForPackage(TujunApp.instance.getPackageName());
        Activity vActivity = Robolectric.buildActivity(
                Class.forName(vLaunch.getComponent().getClassName()).asSubclass(Activity.class), vLaunch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View vRoot = vActivity.getWindow().getDecorView();
        // The decor view has its size only after setup and the looper idle above; a zero width or
        // height would make createBitmap throw.
        Bitmap vShot = Bitmap.createBitmap(vRoot.getWidth(), vRoot.getHeight(), Bitmap.Config.ARGB_8888);
        vRoot.draw(new android.graphics.Canvas(vShot));
        // The target directory must already exist, otherwise FileOutputStream throws
        // FileNotFoundException.
        FileOutputStream vOut = new FileOutputStream("target/start.png");
        vShot.compress(Bitmap.CompressFormat.PNG, 100, vOut);
        vOut.close();
        System.out.println("Screenshot: target/start.png of " + vActivity.getClass().getName());
        printTexts(vRoot);
        vServer.stop();
    }

    /**
     * Walks the tree depth first; a view that is not VISIBLE returns before its children, so a
     * whole hidden subtree is skipped.
     */
    private static void printTexts(View pView) {
        if (pView.getVisibility() != View.VISIBLE) {
            return;
        }
        if (pView instanceof TextView && ((TextView) pView).getText().length() > 0) {
            System.out.println("  " + ((TextView) pView).getText());
        }
        if (pView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                printTexts(((ViewGroup) pView).getChildAt(i));
            }
        }
    }
}
