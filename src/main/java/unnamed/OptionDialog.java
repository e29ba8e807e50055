package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog that offers one option and an info button: the option's entry gives its title,
 * message and what choosing it does; closing the dialog runs the close callback.
 */
public class OptionDialog {

    /** The option: its title, its message and what choosing it does. */
    public static class Entry {
        final String title;
        final String message;
        final Callback callback;

        public Entry(String title, String message, Callback callback) {
            this.title = title;
            this.message = message;
            this.callback = callback;
        }
    }

    final Context context;
    final Callback onClose;
    final Entry entry;
    final Callback onInfo;

    /** buttons: how many buttons the dialog has (2: the option and info). */
    public OptionDialog(Context context, int buttons, Callback onClose, Entry entry, Callback onInfo) {
        this.context = context;
        this.onClose = onClose;
        this.entry = entry;
        this.onInfo = onInfo;
    }

    public void show() {
        AlertDialog dialog = new DialogBuilder(context).setTitle(entry.title).setMessage(entry.message)
                .setPositiveButton(context.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        entry.callback.invoke();
                    }
                })
                .setNeutralButton(context.getString(StringIds.infoButtonLabel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        onInfo.invoke();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        onClose.invoke();
                    }
                })
                .create();
        dialog.show();
    }
}
