/*
 * Puts server and token in the "core" preferences, starts the bill screen from a plain activity,
 * builds each later screen from the Intent the last one started, and idles the main looper so
 * replies land before drawing.
 */
package com.garribex.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.garribex.chat.bean.redpacket.ConsumeRecordItem;
import com.garribex.chat.ui.me.redpacket.BillinfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test (see README): logs in with -Dserver and -Dtoken, opens the bill -Dbill,
 * taps the view named by -Dclick if given, and saves a PNG of the screen shown last.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BillLauncher {
    @Test
    public void launch() throws Exception {
        Activity screen = Robolectric.setupActivity(Activity.class);
        screen.getSharedPreferences("core", Activity.MODE_PRIVATE).edit().putString("apiUrl", System.getProperty("server"))
                .putString("accessToken", System.getProperty("token")).commit();
        BillinfoActivity.start(screen, JSON.parseObject(System.getProperty("bill"), ConsumeRecordItem.PageDataEntity.class));
        String click = System.getProperty("click");
        // Round 0 opens the bill screen and may click; rounds 1 and 2 open whatever that started,
        // if anything, otherwise keep the current screen.
        for (int step = 0; step < 3; step++) {
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                // getNextStartedActivity pops the Intent, so each one is built once.
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            // About 3 s per round, 150 idles 20 ms apart, so HTTP replies posted from OkHttp
            // threads get run.
            for (int i = 0; i < 150; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            if (step == 0 && click != null) {
                // The name is resolved in this class's package, which must be the app's resource
                // package; an unknown name gives id 0 and no view.
                screen.findViewById(screen.getResources().getIdentifier(click, "id", getClass().getPackage().getName())).performClick();
            }
        }
        View root = screen.getWindow().getDecorView();
        // NATIVE graphics mode makes draw give real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
        System.out.println("Screen: " + png.getAbsolutePath() + ", closing: " + screen.isFinishing() + ", toast: " + ShadowToast.getTextOfLatestToast());
    }
}
