/*
 * Gives the screens and dialogs access to the context's default shared preferences through the
 * Prefs store and editor types. Each getPrefs call wraps them in a new PrefsStore, and each edit
 * call on that store opens a fresh preferences editor.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/** The app's stored settings under the names the screens and dialogs use (see Prefs). */
public abstract class ThemeUtil extends Prefs {

    public static PrefsStore getPrefs(Context context) {
        return new PrefsStore(context);
    }

    public static class PrefsStore extends Prefs.Store {

        PrefsStore(Context context) {
            super(PreferenceManager.getDefaultSharedPreferences(context));
        }

        @Override
        public PrefsEditor edit() {
            return new PrefsEditor(prefs);
        }

        public static class PrefsEditor extends Prefs.Store.Editor {

            PrefsEditor(android.content.SharedPreferences prefs) {
                super(prefs.edit());
            }
        }
    }
}
