/*
 * Wraps the Context's default SharedPreferences in a Store that reads through to them, and a
 * Store.Editor that queues changes until apply or commit stores them. Each get call makes a new
 * Store, and each edit call starts a new Editor. The put methods return the same Editor, so
 * changes can be chained before one final apply or commit.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

/** The app's stored settings. */
public abstract class Prefs {

    public static Store get(Context context) {
        return new Store(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static class Store {
        final SharedPreferences prefs;

        Store(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public boolean getBoolean(String key, boolean defaultValue) {
            return prefs.getBoolean(key, defaultValue);
        }

        public int getInt(String key, int defaultValue) {
            return prefs.getInt(key, defaultValue);
        }

        /**
         * The set that SharedPreferences returns must not be modified; copy it before changing it
         * and storing it again.
         */
        public Set<String> getStringSet(String key, Set<String> defaultValue) {
            return prefs.getStringSet(key, defaultValue);
        }

        public Editor edit() {
            return new Editor(prefs.edit());
        }

        public static class Editor {
            final SharedPreferences.Editor editor;

            Editor(SharedPreferences.Editor editor) {
                this.editor = editor;
            }

            public Editor putBoolean(String key, boolean value) {
                editor.putBoolean(key, value);
                return this;
            }

            public Editor putInt(String key, int value) {
                editor.putInt(key, value);
                return this;
            }

            public Editor putStringSet(String key, Set<String> value) {
                editor.putStringSet(key, value);
                return this;
            }

            /**
             * Stores the queued changes in the background and reports no result; use commit to
             * learn whether the write succeeded.
             */
            public void apply() {
                editor.apply();
            }

            /** Writes the changes at once; false when they could not be stored. */
            public boolean commit() {
                return editor.commit();
            }
        }
    }
}
