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
}
