package unnamed;

/** The view of one channel effect parameter (channelViews of the screen). */
public class ChannelEffect {
}
