// Stand-in for the app-store upgrade check (a store/billing service that is not rebuilt): it
// answers "not upgraded". Only a test may set the flag.
package com.jalvilix.gstompercommon;

public abstract class UpgradeState {

    static boolean upgraded = false;

    public static boolean isUpgraded() {
        return upgraded;
    }
}
