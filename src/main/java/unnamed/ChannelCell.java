package unnamed;

public class ChannelCell {
}
