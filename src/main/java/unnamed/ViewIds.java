package unnamed;

/** View ids of the init screen. */
public abstract class ViewIds {
    public static int rootLayout = R.id.rootLayout;
    public static int statusView = R.id.statusView;
}
