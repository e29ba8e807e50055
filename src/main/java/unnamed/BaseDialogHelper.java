package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.CheckBox;

import com.jalvilix.gstompercommon.GstBaseActivity;

/**
 * Base of the editor's dialog helpers: each opens the dialogs of one kind of track edit for the
 * host activity and carries the edit out on the engine.
 */
public abstract class BaseDialogHelper {

    public final GstBaseActivity activity;
    public final ProgressSink progress;
    /** Told when the helper's work is done, so the editor can refresh. */
    public final DialogHelper.Listener listener;
    public Engine engine;

    public BaseDialogHelper(GstBaseActivity activity, ProgressSink progress, DialogHelper.Listener listener) {
        this.activity = activity;
        this.progress = progress;
        this.listener = listener;
        this.engine = Engine.current;
    }

    public Resources getResources() {
        return activity.getResources();
    }

    /** The short title of a track, "T" and its number, as the helper's dialogs show it. */
    public String getTrackTitle(int track) {
        return "T" + formatTrackNumber(track);
    }

    /** Stops playback before an edit changes the patterns. */
    public void prepareEdit() {
        if (!engine.stopped) {
            engine.stop();
        }
    }

    /** A track's number as shown to the user: one-based. */
    public static String formatTrackNumber(int track) {
        return String.valueOf(track + 1);
    }

    /** A bank of 16 patterns is named by a letter: A, B, C... */
    public static String formatBankName(int bank) {
        return String.valueOf((char) ('A' + bank));
    }

    /** A pattern is named by its bank's letter and its two-digit place in the bank: A01..A16, B01... */
    public static String formatPatternName(int pattern) {
        return TextUtil.format(pattern, 16);
    }

    /**
     * Shows a message with a "do not show again" box. The callers read the preference key first
     * (default true) and show a toast instead when it is off; a checked box turns it off.
     */
    public static void showInfoDialog(final Context context, String title, String message, final String prefKey) {
        final CheckBox dontShow = new CheckBox(context);
        dontShow.setText(context.getString(StringIds.dontShowAgain));
        new DialogBuilder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(dontShow)
                .setPositiveButton(context.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dontShow.isChecked()) {
                            Prefs.get(context).edit().putBoolean(prefKey, false).apply();
                        }
                    }
                })
                .show();
    }

    /** The editor is released: the helper forgets what was asked of it. */
    public void release() {
    }
}
