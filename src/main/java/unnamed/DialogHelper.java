package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface;
import android.widget.CheckBox;

/** Small dialogs shared by the screens, and the listener the dialog helpers report to. */
public class DialogHelper {

    /** Told when a helper's dialog has closed. */
    public interface Listener {
        void onClosed();
    }

    /**
     * Asks to confirm a change, with a "do not show again" box: OK runs ok, Cancel (or closing
     * the dialog) runs cancel, if there is one. A checked box turns the preference prefKey off,
     * so that callers that read it (default true) apply the change without asking next time.
     */
    public static void showConfirm(final Context context, String title, String message, final String prefKey,
            final Callback ok, final Callback cancel) {
        buildConfirm(context, title, message, prefKey, ok, cancel).show();
    }

    static android.app.Dialog buildConfirm(final Context context, String title, String message,
            final String prefKey, final Callback ok, final Callback cancel) {
        final CheckBox dontShow = new CheckBox(context);
        dontShow.setText(context.getString(StringIds.dontShowAgain));
        return new DialogBuilder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(dontShow)
                .setPositiveButton(context.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dontShow.isChecked()) {
                            Prefs.get(context).edit().putBoolean(prefKey, false).apply();
                        }
                        ok.invoke();
                    }
                })
                .setNegativeButton(context.getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (cancel != null) {
                            cancel.invoke();
                        }
                    }
                })
                .create();
    }

    /** As showConfirm above; cancel runs when the user declines. */
    public static void showConfirmWithCancel(Context context, String title, String message, String prefKey,
            Callback ok, Callback cancel) {
        showConfirm(context, title, message, prefKey, ok, cancel);
    }

    /** As showConfirm above, with nothing to do on cancel; cancelable: whether back closes it. */
    public static void showConfirm(Context context, String title, String message, String prefKey, Callback ok,
            boolean cancelable) {
        android.app.Dialog dialog = buildConfirm(context, title, message, prefKey, ok, null);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    /** A notice with a "do not show again" box (see BaseDialogHelper.showInfoDialog). */
    public static void showNotice(Context context, String title, String message, String prefKey) {
        BaseDialogHelper.showInfoDialog(context, title, message, prefKey);
    }

    /** As showConfirm above, with nothing to do on cancel. */
    public static void showConfirm(Context context, String title, String message, String prefKey, Callback ok) {
        showConfirm(context, title, message, prefKey, ok, null);
    }

    /** Tells the user that an action failed, with no more detail than that. */
    public static void showError(Context context) {
        new DialogBuilder(context)
                .setTitle(context.getString(StringIds.errorTitle))
                .setMessage(context.getString(StringIds.errorMessage))
                .setPositiveButton(context.getString(StringIds.ok), Listeners.dismiss)
                .show();
    }

    /** Tells the user that an action failed: the message, then the cause the exception gives. */
    public static void showError(Context context, String message, Exception e) {
        showError(context, message, e, true);
    }

    /** Tells the user that an action failed: the message, and with showCause the exception's. */
    public static void showError(Context context, String message, Exception e, boolean showCause) {
        String cause = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
        new DialogBuilder(context)
                .setTitle(context.getString(StringIds.errorTitle))
                .setMessage(showCause ? message + "\n\n" + cause : message)
                .setPositiveButton(context.getString(StringIds.ok), Listeners.dismiss)
                .show();
    }

    /** Asks whether to leave the app for another one; the callback runs on yes. */
    public static void confirmExternalLink(Context context, final Callback callback) {
        new DialogBuilder(context)
                .setMessage(context.getString(StringIds.leaveAppMessage))
                .setPositiveButton(context.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke();
                    }
                })
                .setNegativeButton(context.getString(StringIds.cancel), Listeners.dismiss)
                .show();
    }

    /** Dialogs are shown only while the activity is there to show them. */
    public static boolean canShowDialog(android.app.Activity activity) {
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    public static void showDialog(android.app.Dialog dialog, android.app.Activity activity) {
        if (canShowDialog(activity)) {
            dialog.show();
        }
    }

    /**
     * A message with one button besides OK: it runs onButton (onOk after OK, when given).
     * cancelable: whether back closes it.
     */
    public static void show(Context context, String title, String message, boolean cancelable, String button,
            final Callback onButton, final Callback onOk) {
        new DialogBuilder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(context.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onOk != null) {
                            onOk.invoke();
                        }
                    }
                })
                .setNeutralButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onButton.invoke();
                    }
                })
                .show();
    }
}
