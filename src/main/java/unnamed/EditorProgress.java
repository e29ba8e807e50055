package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

/**
 * The progress an editor shows while its work runs (loads and saves on worker threads): a dialog
 * with a bar, counting to the steps it was shown with, or turning when it counts nothing. Every
 * call may come from any thread; the dialog changes on the main thread.
 */
public class EditorProgress implements ProgressSink {
    final Activity activity;
    final Handler handler = new Handler(Looper.getMainLooper());
    Dialog dialog;
    ProgressBar bar;
    volatile boolean showing;
    /** The value the stages begun so far reached; update counts on from it. */
    int base;
    int value;

    public EditorProgress(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void show(final int max) {
        showing = true;
        base = value = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!showing || activity.isFinishing()) {
                    return;
                }
                if (dialog == null) {
                    bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                    dialog = new DialogBuilder(activity).setView(bar).setCancelable(false).create();
                }
                bar.setIndeterminate(max <= 0);
                bar.setMax(Math.max(max, 1));
                bar.setProgress(0);
                dialog.show();
            }
        });
    }

    @Override
    public void show() {
        show(0);
    }

    @Override
    public void begin(int count) {
        base = value;
    }

    @Override
    public void update(int progress) {
        value = base + progress;
        final int shown = value;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bar != null) {
                    bar.setProgress(shown);
                }
            }
        });
    }

    @Override
    public void dismiss() {
        showing = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && !showing) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public boolean isShowing() {
        return showing;
    }
}
