package unnamed;

import android.app.AlertDialog;
import android.content.Context;

/** The app's alert dialog builder. */
public class DialogBuilder extends AlertDialog.Builder {

    public DialogBuilder(Context context) {
        super(context);
    }
}
