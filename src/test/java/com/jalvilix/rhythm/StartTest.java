/*
 * Tests the app's start under Robolectric: the init activity launched as the launcher does, its
 * background worker, and the main activity the init starts. Static app state is reset before and
 * after every test, so no test sees another's player, settings, link session or engine.
 * nextActivity polls the main looper until the init has started an activity, and startMain builds
 * the main activity from that intent. The tests cover the init screen, a successful init, an init
 * that fails, leaving the init while its worker runs, the main activity opened without the init,
 * the phone and tablet layouts, and the back button.
 */
package com.jalvilix.rhythm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppFlags;
import unnamed.AppSettings;
import unnamed.AppState;
import unnamed.Engine;
import unnamed.LinkSession;
import unnamed.Prefs;
import unnamed.R;
import unnamed.ScreenFactoryBase;
import unnamed.StorageDirs;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    @After
    public void resetApp() {
        // The same reset on both sides of a test means a test that fails halfway still leaves
        // nothing behind for the next one.
        AppState.reset();
        AppSettings.clear();
        LinkSession.shutdown();
        Engine.releaseAll();
    }

    static ActivityController<GstomperInit> launch() {
        // setup() takes the activity through create, start and resume and makes it visible, which
        // starts the init's worker.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(GstomperInit.class, launcher).setup();
    }

    /** Lets the init worker and its handler run until the init starts another activity. */
    static Intent nextActivity(GstomperInit init) throws InterruptedException {
        // Up to 1200 rounds of 25 ms give the worker about 30 seconds; each round first runs what
        // has been posted to the main looper, then checks for a started activity.
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(init).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // The worker runs on its own thread, so the sleep gives it time between idles of the
            // looper.
            Thread.sleep(25);
        }
        throw new AssertionError("the init started no activity");
    }

    static GstomperMain startMain() throws InterruptedException {
        Intent next = nextActivity(launch().get());
        // Main is built from the intent the init started, so it gets whatever extras the init put
        // into it.
        GstomperMain main = Robolectric.buildActivity(GstomperMain.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void initScreenShowsHeaderStatusAndBackground() {
        GstomperInit init = launch().get();
        assertEquals(init.getString(R.string.initTitle),
                ((TextView) init.findViewById(R.id.initHeaderTitle)).getText().toString());
        assertEquals(init.getString(R.string.initSubtitle),
                ((TextView) init.findViewById(R.id.initHeaderSubtitle)).getText().toString());
        assertEquals(6, ((ProgressBar) init.findViewById(R.id.statusView)).getMax());
        assertNotNull(init.findViewById(R.id.rootLayout).getBackground());
    }

    @Test
    public void initWorkerSetsUpThePlayerAndStartsMain() throws Exception {
        GstomperInit init = launch().get();
        Intent next = nextActivity(init);
        assertEquals(GstomperMain.class.getName(), next.getComponent().getClassName());
        assertTrue(AppState.isStarted());
        assertNotNull(AppState.player);
        assertNotNull(Engine.output);
        assertNotNull(AppState.player.getCurrentGrid());
        File demos = new File(StorageDirs.getDirectory(), "demo");
        // The demo folder must hold exactly ten files, and the named demo must be non-empty.
        assertEquals(10, demos.list().length);
        assertTrue(new File(demos, "Rhythm 5 Demo.ryp").length() > 0);
        // Reading with default 0 means a missing key fails the check as well as a wrong revision.
        assertEquals(6, Prefs.get(init).getInt("demoContentRevision", 0));
        assertNotNull(LinkSession.link);
        // getIncTempo returns a double, cast to float to compare with the player's clamped tempo
        // within 0.001.
        assertEquals(AppState.player.getClampedTempo(), (float) LinkSession.link.getIncTempo(), 0.001F);
        assertTrue(init.isFinishing());
    }

    @Test
    public void initFailureShowsTheErrorDialog() throws Exception {
        // A pattern count of 0 makes the init fail; the real count is restored in finally so later
        // tests get it back even when an assertion fails.
        int patterns = AppFlags.patternCount;
        AppFlags.patternCount = 0;
        try {
            launch();
            AlertDialog dialog = null;
            // Polls up to 400 rounds of 25 ms until an alert dialog has been shown.
            for (int i = 0; i < 400 && dialog == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                dialog = ShadowAlertDialog.getLatestAlertDialog();
                Thread.sleep(25);
            }
            assertNotNull(dialog);
            assertEquals("Unable to initialize App!", shadowOf(dialog).getTitle().toString());
            assertTrue(!AppState.isStarted());
        } finally {
            AppFlags.patternCount = patterns;
        }
    }

    @Test
    public void leavingTheInitWhileItsWorkerRunsStartsNothing() throws Exception {
        ActivityController<GstomperInit> init = launch();
        // The init is finished and taken down to destroyed at once, while its worker may still be
        // running.
        init.get().finish();
        init.pause().stop().destroy();
        // The worker ends, then what it and the release queued behind it post runs.
        java.util.concurrent.CountDownLatch idle = new java.util.concurrent.CountDownLatch(1);
        // The latch opens only when the pool runs this task; until then every 25 ms wait is
        // followed by an idle of the main looper.
        unnamed.ThreadPool.execute(idle::countDown);
        while (!idle.await(25, java.util.concurrent.TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs whatever was posted after the latch opened, before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(init.get()).getNextStartedActivity());
        assertTrue(!AppState.isStarted());
        assertNull(LinkSession.link);
    }

    @Test
    public void mainWithoutInitGoesBackToInit() {
        // Built without the init having run, and with the app state just reset, so main finds the
        // app not started.
        ActivityController<GstomperMain> main = Robolectric.buildActivity(GstomperMain.class).setup();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(GstomperInit.class.getName(), next.getComponent().getClassName());
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void mainShowsThePlayersFirstPageInThePhoneLayout() throws Exception {
        GstomperMain main = startMain();
        // The main activity's session controller is the very player object the init put in
        // AppState.
        assertSame(AppState.player, main.sessionController);
        assertNotNull(main.phoneController);
        // The phone controller's content view is the first child of the activity's content frame.
        assertSame(main.phoneController.contentView,
                ((android.view.ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(View.VISIBLE, main.phoneController.getActivePage().rootView.getVisibility());
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
    public void mainUsesTheTabletLayoutOnALargeScreen() throws Exception {
        GstomperMain main = startMain();
        assertTrue(AppSettings.isTablet);
        assertNull(main.phoneController);
        assertSame(main.tabletController.rootView,
                ((android.view.ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(View.VISIBLE, main.tabletController.getActivePanel().rootView.getVisibility());
    }

    @Test
    public void backGoesUpALevelThenShowsTheExitDialog() throws Exception {
        GstomperMain main = startMain();
        // From the mixer tab the first back press only goes up to the root and shows no dialog of
        // any kind; the second, at the root, opens the exit dialog.
        main.phoneController.selectTab(ScreenFactoryBase.MIXER_ID);
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.phoneController.isAtRoot());
        assertEquals(null, ShadowDialog.getLatestDialog());
        main.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.exitTitle), shadowOf(exit).getTitle().toString());
    }
}
