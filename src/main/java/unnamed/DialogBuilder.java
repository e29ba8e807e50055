package unnamed;

import android.app.AlertDialog;
import android.content.Context;

/** The app's alert dialog builder. */
public class DialogBuilder extends AlertDialog.Builder {

    public DialogBuilder(Context context) {
        super(context);
    }

    android.content.DialogInterface.OnShowListener showListener;

    /** Told when the dialog that create() makes is shown. */
    public DialogBuilder setOnShowListener(android.content.DialogInterface.OnShowListener listener) {
        showListener = listener;
        return this;
    }

    /** A title with an icon beside it (none for null). */
    public DialogBuilder setTitle(CharSequence title, android.graphics.drawable.Drawable icon) {
        setTitle(title);
        if (icon != null) {
            setIcon(icon);
        }
        return this;
    }

    @Override
    public android.app.AlertDialog create() {
        android.app.AlertDialog dialog = super.create();
        if (showListener != null) {
            dialog.setOnShowListener(showListener);
        }
        return dialog;
    }
}
