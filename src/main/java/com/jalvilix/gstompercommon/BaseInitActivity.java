package com.jalvilix.gstompercommon;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import unnamed.AppState;
import unnamed.Engine;
import unnamed.InitParams;
import unnamed.ThreadPool;

/**
 * The init screen: a header, a progress bar and a background, shown while a worker sets up the
 * player and the engine. Subclasses provide the setup steps and what happens around them.
 */
public abstract class BaseInitActivity extends Activity {
    /** The audio device's rate and block size. */
    public static final int SAMPLE_RATE = 44100;
    public static final int BLOCK_SIZE = 256;

    static volatile boolean initRunning;

    final Handler uiHandler = new Handler(Looper.getMainLooper());
    ProgressBar progressView;
    boolean setupDone;

    public abstract void onStartInit();

    public abstract void setupBackground();

    public abstract void releaseAudio();

    public abstract void releaseAllAudio();

    public abstract void releaseMemory();

    public abstract int setupEngine(InitParams params, int proceedFlag);

    public abstract void onSetup(boolean createLooper);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View buildContentView() {
        return getLayoutInflater().inflate(R.layout.init_screen, null);
    }

    /** Sets the header texts and sizes (sp), then the background. */
    public void initHeader(String title, String subtitle, int titleSize, int subtitleSize, boolean bold) {
        TextView titleView = (TextView) findViewById(R.id.initHeaderTitle);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        if (bold) {
            titleView.setTypeface(titleView.getTypeface(), android.graphics.Typeface.BOLD);
        }
        TextView subtitleView = (TextView) findViewById(R.id.initHeaderSubtitle);
        subtitleView.setText(subtitle);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, subtitleSize);
        setupBackground();
    }

    public void beginInit() {
        onStartInit();
    }

    /** The given view shows the progress, in the given number of steps. */
    public void setStatus(int viewId, int steps) {
        progressView = (ProgressBar) findViewById(viewId);
        progressView.setMax(steps);
        progressView.setProgress(0);
    }

    /** Shows the progress while the worker runs. */
    public void runInitSteps() {
        if (progressView != null && initRunning) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /** One more setup step is done; may be called from the worker. */
    public void stepProgress() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressView != null) {
                    progressView.incrementProgressBy(1);
                }
            }
        });
    }

    public void dismissProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.INVISIBLE);
        }
    }

    /** True while an init's worker is setting up the player and the engine. */
    public boolean isInitRunning() {
        return initRunning;
    }

    /** Runs on the worker: sets up the player and the engine, then starts the engine on the device. */
    public void performInit() {
        initRunning = true;
        try {
            onSetup(true);
            setupDone = true;
            InitParams params = new InitParams(SAMPLE_RATE, BLOCK_SIZE);
            setupEngine(params, 0);
            Engine.start(params);
        } finally {
            initRunning = false;
        }
    }

    /** The app is started: the main activity takes over and the init screen closes. */
    public void onInitFinished() {
        AppState.started = true;
        finish();
    }

    /**
     * Shows what went wrong. Unless the app can go on without it, closing the dialog releases the
     * audio and ends the init screen.
     */
    public void showErrorDialog(Activity activity, String title, RuntimeException e, final boolean canContinue) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(String.valueOf(e.getMessage()))
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    if (!canContinue) {
                        releaseAllAudio();
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Left before the app started: nothing of this init is kept. The release waits behind the
        // init's worker on ThreadPool's one thread, then runs on the UI thread.
        if (isFinishing() && !AppState.isStarted()) {
            ThreadPool.execute(() -> uiHandler.post(() -> {
                if (setupDone) {
                    releaseMemory();
                }
                releaseAudio();
            }));
        }
    }
}
