// Stands in for the store's install count of the licence, which is not in this tree. Without it the
// count is not known, so it answers with a count that no limit allows.
package unnamed;

import android.content.Context;

/** How many devices the licence is installed on. */
public class InstallInfo {

    public static int getCount(Context context) {
        return Integer.MAX_VALUE;
    }
}
