package unnamed;

/** Resources of the document provider. */
public abstract class ProviderConfig {
    public static int icon = R.drawable.icon;
}
