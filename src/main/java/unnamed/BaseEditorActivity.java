package unnamed;

import com.jalvilix.gstompercommon.GstBaseActivity;

/**
 * Base of the pattern editor: a screen object that tells the user about failures and messages on
 * the UI thread, whichever thread the work ran on.
 */
public abstract class BaseEditorActivity extends BaseActivity2 {

    /** An audio export runs; set while it lasts. */
    public static boolean exporting;

    public BaseEditorActivity(GstBaseActivity activity, Integer layoutId) {
        super(activity, layoutId);
    }

    /** Tells the user that an action failed: the message and the exception's cause. */
    public void showError(final String message, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DialogHelper.showError(context, message, e);
            }
        });
    }

    /** Shows the message of a string resource. */
    public void showMessage(final int messageId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                new DialogBuilder(context).setMessage(context.getString(messageId))
                        .setPositiveButton(context.getString(StringIds.ok), Listeners.dismiss).show();
            }
        });
    }

    /** Shows a message under its title, as a warning when asked. */
    public void showMessage(final String title, final String message, final boolean warning) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DialogBuilder builder = new DialogBuilder(context);
                if (warning) {
                    builder.setIcon(ThemeAttrs.warningIcon);
                }
                builder.setTitle(title).setMessage(message)
                        .setPositiveButton(context.getString(StringIds.ok), Listeners.dismiss).show();
            }
        });
    }
}
