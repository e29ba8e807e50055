package unnamed;

/** String ids of the tempo-session messages. */
public abstract class LinkStrings {
    public static int peersConnected = R.string.peersConnected;
}
