package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/** The about page's support: where to get help, and consent to send device details by e-mail. */
public abstract class SupportHelper {

    /** Tells where help is found: the user manual and the support e-mail address. */
    public static void showSupport(Activity activity) {
        new DialogBuilder(activity).setTitle(activity.getString(StringIds.supportTitle))
                .setMessage(activity.getString(StringIds.supportMessage, AppSettings.supportEmail))
                .setPositiveButton(activity.getString(StringIds.ok), Listeners.dismiss).show();
    }

    /** Asks whether the e-mail may carry the device's name and Android version; yes runs callback. */
    public static void checkConsent(Activity activity, final Callback callback) {
        new DialogBuilder(activity).setMessage(activity.getString(StringIds.supportConsentMessage))
                .setPositiveButton(activity.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke();
                    }
                })
                .setNegativeButton(activity.getString(StringIds.cancel), Listeners.dismiss).show();
    }
}
