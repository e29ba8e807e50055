package unnamed;

/** Drawables the dialogs take from the theme. */
public class ThemeAttrs {
    /** The icon of a warning dialog. */
    public static int warningIcon = android.R.drawable.ic_dialog_alert;
}
