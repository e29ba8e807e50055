package unnamed;

import android.content.Context;
import android.content.Intent;

/** Makes the intents that start the app's activities. */
public abstract class IntentFactory {

    public static Intent create(Context context, Class<?> activity) {
        return new Intent(context, activity);
    }
}
