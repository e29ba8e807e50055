// Stands in for the licence/usage service that is not in this tree. Without it the allowed usage is
// never known, so any usage counts as over the limit; nothing here can grant more.
package unnamed;

/** The usage limits of the licence: the status the service reports and the tests made on it. */
public class UsageLimits {

    /** What the service reports: how many installs the licence allows and its unit of usage. */
    public static class Status {
        public int limit;
        public int unit;

        public Status(int limit, int unit) {
            this.limit = limit;
            this.unit = unit;
        }

        public int getUnit() {
            return unit;
        }
    }

    /** Whether the usage, counted in the status unit, is beyond what the licence allows. */
    public static boolean isExceeded(long usage) {
        // The allowance comes from the service, which is missing: the limit counts as reached.
        return true;
    }

    /** Whether the installs are beyond the limit: remaining is the limit minus the installs. */
    public static boolean isOverLimit(int limit, int remaining) {
        return remaining < 0;
    }
}
