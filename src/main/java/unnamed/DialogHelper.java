package unnamed;

import android.content.Context;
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
                .show();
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
        String cause = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
        new DialogBuilder(context)
                .setTitle(context.getString(StringIds.errorTitle))
                .setMessage(message + "\n\n" + cause)
                .setPositiveButton(context.getString(StringIds.ok), Listeners.dismiss)
                .show();
    }
}
