package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

/** A page's listener for the keys and activity results that reach the main activity. */
public abstract class Listeners {

    /** A dialog button that only closes its dialog. */
    public static final DialogInterface.OnClickListener dismiss = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    public abstract void onKeyState(int keyCode, boolean pressed);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
