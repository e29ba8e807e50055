package com.jalvilix.rhythm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android's launcher would: GstomperInit, its init worker, then the activity it
 * starts. Saves a PNG of each activity's screen under target/screens/. Run it with README's start
 * command; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
        Bitmap bitmap = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen of " + activity.getClass().getSimpleName() + ": " + file.getAbsolutePath());
    }

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<GstomperInit> init = Robolectric.buildActivity(GstomperInit.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        save(init.get(), "1-GstomperInit");

        Intent next = null;
        for (int i = 0; i < 600 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(init.get()).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("GstomperInit started no activity");
        }
        ActivityController<GstomperMain> main = Robolectric.buildActivity(GstomperMain.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        save(main.get(), "2-GstomperMain");

        // The pages the drum machine page's buttons open (the pattern selector as the other
        // editions' patterns button opens it), each saved, then back to the drum machine page.
        int[] pages = {unnamed.ScreenFactoryBase.PATTERN_SETTINGS_ID, unnamed.ScreenFactoryBase.EFX_SETTINGS_ID,
                unnamed.ScreenFactoryBase.MASTER_SETTINGS_ID, unnamed.ScreenFactoryBase.PATTERN_SELECTOR_ID,
                unnamed.ScreenFactoryBase.DRUM_PADS_ID, unnamed.ScreenFactoryBase.TRACK_SEQUENCER_ID,
                unnamed.ScreenFactoryBase.MIXER_ID};
        String[] names = {"3-PatternSettings", "4-EffectSettings", "5-MasterSettings", "6-PatternSelector",
                "7-DrumPads", "8-StepRows", "9-Mixer"};
        for (int i = 0; i < pages.length; i++) {
            main.get().scheduleSetTab(pages[i]);
            shadowOf(Looper.getMainLooper()).idle();
            save(main.get(), names[i]);
            main.get().phoneController.navigateUp();
        }
    }
}
