package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Makes the intents that start the app's activities. */
public abstract class IntentFactory {

    public static Intent create(Context context, Class<?> activity) {
        return new Intent(context, activity);
    }

    public static Intent create(String action) {
        return new Intent(action);
    }

    public static Intent create(String action, Uri data) {
        return new Intent(action, data);
    }

    /** An intent that lets the user choose the app for intent. */
    public static Intent createChooser(Intent intent, CharSequence title) {
        return Intent.createChooser(intent, title);
    }

    /** An intent for action on data of the MIME type, openable. */
    public static Intent createIntent(String action, String type) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        return intent;
    }
}
