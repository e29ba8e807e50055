package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

/**
 * The question asked before a save browser opens, until the user chooses not to be asked again.
 * The type is the file type code of what is saved.
 */
public class SaveGuard {

    /** Preference that turns the question off. */
    public static final String KEY = "showSaveConfirm";

    public static boolean needsConfirmation(Context context) {
        return Prefs.get(context).getBoolean(KEY, true);
    }

    public static void confirm(Context context, int type, Callback onConfirmed) {
        confirmWithTitle(context, type, null, onConfirmed);
    }

    /** The title starts with titlePrefix when it is not null. The callback runs on OK. */
    public static void confirmWithTitle(final Context context, int type, String titlePrefix, final Callback onConfirmed) {
        String typeName = FileNameUtils.getTypeName(type, false);
        final CheckBox dontAsk = new CheckBox(context);
        dontAsk.setText(context.getString(StringIds.dontAskAgain));
        new DialogBuilder(context)
                .setTitle((titlePrefix != null ? titlePrefix : "") + context.getString(StringIds.saveConfirmTitle, typeName))
                .setMessage(context.getString(StringIds.saveConfirmMessage, typeName))
                .setView(dontAsk)
                .setPositiveButton(context.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dontAsk.isChecked()) {
                            Prefs.get(context).edit().putBoolean(KEY, false).apply();
                        }
                        onConfirmed.invoke();
                    }
                })
                .setNegativeButton(context.getString(StringIds.cancel), Listeners.dismiss)
                .show();
    }
}
