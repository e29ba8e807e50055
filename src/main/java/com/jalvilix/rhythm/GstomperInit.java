/*
 * Startup activity that prepares the app and then hands off to GstomperMain. onCreate goes
 * straight to launchMain when AppState reports the app already started; otherwise it builds the
 * screen, and initScreen loads the game mode and begins init unless ConfigCheck reports something
 * pending. onStartInit runs performInit and the file preparation (default pattern seeding, demo
 * and data copies) on the thread pool and reports back through InitHandler. Message 3 shows an
 * error, and message 99 starts the Link session and launches the main activity. The handler holds
 * the activity weakly, so messages that arrive after it is gone are dropped.
 */
package com.jalvilix.rhythm;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvilix.android.common.res.AssetLoader;
import com.jalvilix.gstompercommon.BaseActivity;
import com.jalvilix.gstompercommon.GstBaseActivity;
import com.jalvilix.gstompercommon.GstBaseInitActivity;

import java.io.File;
import java.lang.ref.WeakReference;

import unnamed.AppSettings;
import unnamed.AppState;
import unnamed.BaseHandler;
import unnamed.ConfigCheck;
import unnamed.EngineRegistry;
import unnamed.FileNameUtils;
import unnamed.GameMode;
import unnamed.GridOps;
import unnamed.IntentFactory;
import unnamed.NoteMask;
import unnamed.ParameterBank;
import unnamed.Prefs;
import unnamed.ProjectOpener;
import unnamed.Sequencer;
import unnamed.StorageDirs;
import unnamed.StringIds;
import unnamed.ThreadPool;
import unnamed.ViewIds;

public class GstomperInit extends GstBaseInitActivity {
    /**
     * Creates <storage>/demo if it is missing; a runtime error is swallowed so that init carries
     * on.
     */
    public void createDemoDir() {
        try {
            final File demoDir = new File(StorageDirs.getDirectory().getAbsolutePath() + "/demo");
            if (!demoDir.exists()) {
                demoDir.mkdirs();
            }
        } catch (final RuntimeException ignored) {
        }
    }

    /**
     * Copies the asset only when the target is absent, so a demo already on storage is kept as is;
     * e.g. "Rhythm 5 Demo.ryp" goes from assets:demo/Rhythm 5 Demo.ryp to <storage>/demo/Rhythm 5
     * Demo.ryp.
     */
    public void copyDemoFile(final String demoFileName) {
        try {
            final String filePath = StorageDirs.getDirectory().getAbsolutePath() + "/demo/" + demoFileName;
            if (!FileNameUtils.exists(filePath)) {
                final String assetPath = "assets:demo/" + demoFileName;

                EngineRegistry.assets.copyAsset(assetPath, filePath);
            }

        } catch (final RuntimeException ignored) {
        }
    }

    /** Copies a data file of assets/data into the folder of its type, as copyDemoFile does. */
    public void copyDataFile(final String name, final int type) {
        try {
            final File file = new File(FileNameUtils.getDefaultFolder(type), name);
            // A name can carry a subfolder, e.g. "PCM Based Presets/GM Drum Kit - Mixed PH.gsy",
            // so the parent folders are created before the existence check and the copy.
            file.getParentFile().mkdirs();
            if (!FileNameUtils.exists(file.getPath())) {
                EngineRegistry.assets.copyAsset("assets:data/" + name, file.getPath());
            }
        } catch (final RuntimeException ignored) {
        }
    }

    /**
     * Opens the demo already on storage with ProjectOpener and does nothing if the file is absent;
     * runtime errors are swallowed.
     */
    public void processExistingDemo(final String demoFileName) {
        try {
            final String filePath = StorageDirs.getDirectory().getAbsolutePath() + "/demo/" + demoFileName;
            if (new File(filePath).exists()) {
                ProjectOpener.open(filePath, false);
            }

        } catch (final RuntimeException ignored) {
        }
    }

    /**
     * The game mode is loaded, marked loaded and applied before the header is built; init begins
     * here only when no config check is pending.
     */
    public void initScreen() {
        final Resources resources = getResources();
        GameMode.load();
        GameMode.loaded = true;
        GameMode.apply();
        initHeader(resources.getString(StringIds.initTitle), resources.getString(StringIds.initSubtitle), 24, 12, true);
        if (!ConfigCheck.isPending(this)) {
            beginInit();
        }
    }


    /**
     * createLooper is true on the fresh-init path from message 99 and false when the app was
     * already started; only a fresh init clears the player's waiting state and marks an autosave
     * as pending.
     */
    public void launchMain(final boolean createLooper) {
        if (createLooper) {
            player.clearWaiting();

            GstBaseActivity.markAutosavePending(getPackageName());
        }

        final Intent intent = getIntent();

        // A VIEW intent whose URI has a scheme is forwarded to handleViewIntent before the main
        // activity starts.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            final Uri uri = intent.getData();
            if (uri != null && uri.getScheme() != null) {
                BaseActivity.handleViewIntent(uri, intent.getType(), createLooper);
            }
        }

        onInitFinished();

        final Intent i = IntentFactory.create(this, GstomperMain.class);
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The saved state is not passed to the superclass, so each creation starts from the layout
        // again.
        super.onCreate(null);

        // When the app is already running, no init is done and the main activity is started at
        // once.
        if (AppState.isStarted()) {
            launchMain(false);
            return;
        }

        setContentView(buildContentView());

        initScreen();
    }


    @Override
    public void onStartInit() {
        setStatus(ViewIds.statusView, 6);

        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // WAIT FOR PREVIOUS INIT STOP
                while (isInitRunning()) {
                    ThreadPool.sleep(200L);
                }
            }
        });

        // Created before the worker task starts, so that task can report its result; it holds the
        // activity only through a weak reference.
        final Handler handler = new InitHandler(this);

        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    performInit();

                } catch (final RuntimeException e) {
                    // A failure in performInit is sent as message 3 carrying the exception, and
                    // the task returns, so the demos are not copied, message 99 is never sent and
                    // the main activity is not started.
                    final Message message = new Message();
                    message.obj = e;
                    message.what = 3;

                    handler.sendMessage(message);
                    return;
                }

                System.gc();
                System.gc();

                // Only when the sequencer has no init patch: builds a randomly named temporary
                // ParameterBank, merges it with the player's default pattern over channels A, B
                // and C, installs that pattern at the active index and releases the temporary
                // bank.
                if (!Sequencer.hasInitPatch()) {
                    try {
                        final ParameterBank presetBank = FileNameUtils.createParameterBank(
                                FileNameUtils.concat(FileNameUtils.randomString(12),
                                        "TR-909" + FileNameUtils.randomSuffix(12)),
                                null);

                        final NoteMask allChannels = new NoteMask(false);
                        allChannels.useA = true;
                        allChannels.useB = true;
                        allChannels.useC = true;

                        final ParameterBank from = player.getDefaultPattern();

                        GridOps.merge(presetBank, from, allChannels, null);

                        player.setBank(from, player.getActiveIndex());

                        presetBank.releaseAll();
                    } catch (final RuntimeException ignored) {
                    }
                }

                createDemoDir();

                // refresh the vocoder demos once per content revision
                checkRevision: {
                    Prefs.Store prefs;
                    try {
                        prefs = Prefs.get(GstomperInit.this);
                        if (prefs.getInt("demoContentRevision", 0) >= 6) {
                            break checkRevision;
                        }
                    } catch (final Exception ignored) {
                        break checkRevision;
                    }

                    // The revision is written before the demos are opened; if the write fails the
                    // demos are still processed, and the refresh runs again on the next start.
                    try {
                        final Prefs.Store.Editor editor = prefs.edit();
                        editor.putInt("demoContentRevision", 6);
                        editor.apply();
                    } catch (final Exception ignored) {
                    }

                    processExistingDemo("Rhythm Demo Vocoder1.ryp");
                    processExistingDemo("Rhythm Demo Vocoder2.ryp");
                }

                // These copies run on every init, but copyDemoFile writes only the files that are
                // missing.
                copyDemoFile("Rhythm Demo Vocoder1.ryp");
                copyDemoFile("Rhythm Demo Vocoder2.ryp");

                copyDemoFile("Rhythm 5 Demo.ryp");

                copyDemoFile("Rhythm Demo Clean.ryp");
                copyDemoFile("Rhythm Demo Compr-Sidechain1.ryp");
                copyDemoFile("Rhythm Demo Compr-Sidechain2.ryp");
                copyDemoFile("Rhythm Demo Filter-Env-Sidechain.ryp");
                copyDemoFile("Rhythm Demo Gate Sidechain.ryp");
                copyDemoFile("Rhythm Demo Transient Shaper Sidechain.ryp");
                copyDemoFile("Rhythm Demo Transient Shaper.ryp");

                // The data files the editor names: the init sound, the MIDI import's GM drum kits.
                copyDataFile("Init Sound.gsy", 13);
                copyDataFile("GM Drum Kit - Mixed.ryk", 12);
                copyDataFile("PCM Based Presets/GM Drum Kit - Mixed PH.gsy", 11);

                System.gc();
                System.gc();

                // Sent only after every copy step has finished, and only on the path where
                // performInit succeeded.
                handler.sendEmptyMessage(99);
            }
        });

        // runInitSteps is posted 200 ms after this point and is not tied to the worker task's
        // progress.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runInitSteps();
            }
        }, 200L);
    }

    @Override
    public void setupBackground() {
        // The background PNG is loaded through AssetLoader and set on the root layout.
        findViewById(ViewIds.rootLayout).setBackground(AssetLoader.loadDrawable("rinit_bg_add_rhythm.png", true));
    }


    public static class InitHandler extends BaseHandler {
        public final WeakReference activityRef;

        public InitHandler(final GstomperInit activity) {
            activityRef = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(final Message message) {
            // If the activity has been collected, the message is ignored.
            final GstomperInit activity = (GstomperInit)activityRef.get();
            if (activity != null) {
                switch (message.what) {
                    case 3:
                        activity.dismissProgress();
                        activity.showErrorDialog(activity, "Unable to initialize App!",
                                (RuntimeException)message.obj, false);
                        break;

                    // The original exception travels as the cause of a new one whose text names
                    // AppSettings.audioDriverName; this case passes true as the last argument,
                    // where case 3 passes false.
                    case 4:
                        activity.dismissProgress();
                        activity.showErrorDialog(activity, "Unable to claim Audio Hardware",
                                new RuntimeException(
                                        activity.getResources().getString(StringIds.audioClaimFailed, AppSettings.audioDriverName),
                                        (RuntimeException)message.obj), true);
                        break;

                    case 99:
                        // Left before the app started: onDestroy releases this init, nothing starts.
                        if (activity.isFinishing()) {
                            break;
                        }
                        // Link is started and the progress display dismissed before
                        // launchMain(true) opens GstomperMain.
                        activity.initAudioEngine();

                        activity.dismissProgress();
                        activity.launchMain(true);
                        break;
                }
            }
        }
    }

}
