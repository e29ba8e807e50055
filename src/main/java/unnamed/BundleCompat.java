package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * Helper for reading Parcelables from a {@link android.os.Bundle}.
 */
@SuppressWarnings({"deprecation", "unchecked"})
public abstract class BundleCompat {

    /**
     * Returns the value associated with the given key, or {@code null} if no mapping of the desired
     * type exists for the given key or a {@code null} value is explicitly associated with the key.
     *
     * @param key   a String, or {@code null}
     * @param clazz The {@code Class<T>} type token of the Parcelable to be casted to and returned.
     * @return a Parcelable value, or {@code null}
     * @see Bundle#getParcelable(String)
     */
    public static <T> T getParcelableCompat(Bundle bundle, String key, Class<T> clazz) {
        // From API 34, the typed overload checks the class itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return Api34Impl.getParcelable(bundle, key, clazz);
        }

        T value;
        Parcelable parcelable = bundle.getParcelable(key);
        // Before API 34, the untyped lookup is checked with isInstance, so a value of another type
        // yields null instead of a ClassCastException.
        if (clazz.isInstance(parcelable)) {
            value = (T) parcelable;
        } else {
            value = null;
        }

        return value;
    }

    // Holds the API 34 call, which is reached only behind the SDK_INT check.
    public abstract static class Api34Impl {

        public static <T> T getParcelable(Bundle bundle, String key, Class<T> clazz) {
            return bundle.getParcelable(key, clazz);
        }
    }
}
