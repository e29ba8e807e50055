package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.TextView;

/** A page's listener for the keys and activity results that reach the main activity. */
public abstract class Listeners {

    /** A dialog button that only closes its dialog. */
    public static final DialogInterface.OnClickListener dismiss = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /** Density-independent pixels in the screen's pixels. */
    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static void setPadding(android.view.View view, float left, float top, float right, float bottom) {
        view.setPadding((int) left, (int) top, (int) right, (int) bottom);
    }

    public abstract void onKeyState(int keyCode, boolean pressed);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    // Selection lists
    /** The Cancel of the selection lists' confirms: it only closes the confirm. */
    public static final DialogInterface.OnClickListener cancel = dismiss;
    // PlayerScreen

    /** A view's margins, in dp. */
    public static void bindSlider(android.view.View view, float left, float top, float right, float bottom) {
        android.view.ViewGroup.MarginLayoutParams params = (android.view.ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins((int) dpToPx(left), (int) dpToPx(top), (int) dpToPx(right), (int) dpToPx(bottom));
        view.setLayoutParams(params);
    }
}
