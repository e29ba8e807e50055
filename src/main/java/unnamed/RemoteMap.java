package unnamed;

/**
 * Which remote events reach which part (SequencerScreen.dispatchEvent): an event comes from a
 * device on a channel and carries a command (RemoteCommands). A synth part and a drum track each
 * take the commands of the channel learned for them on that device (Keys.remotePartKey,
 * remoteTrackKey); the selected one also those of the channel learned for the selected part or
 * track (AppFlags.SELECTED). Nothing is learned after Keys.reset, so no part takes any.
 */
public abstract class RemoteMap {

    /** Bit 0: remote events drive the sequencer; while it is clear they are dropped. */
    public static int flags = 0;
    /** The parts that take remote commands: the synth tracks and the drum tracks. */
    public static int paramSlotCount = AppFlags.synthTrackCount;
    public static int trackSlotCount = AppFlags.trackCount;

    /** Whether synth part part takes the commands of device on channel (selected: the selected part). */
    public static boolean matchesParamSlot(int part, int selected, int device, int channel) {
        return Keys.mapping.lookup(Keys.remotePartKey(part, device)) == channel || part == selected
                && Keys.mapping.lookup(Keys.remotePartKey(AppFlags.SELECTED, device)) == channel;
    }

    /** As matchesParamSlot, for drum track track; selected is the selected drum track. */
    public static boolean matchesTrackSlot(int track, int selected, int device, int channel) {
        return Keys.mapping.lookup(Keys.remoteTrackKey(track, device)) == channel || track == selected
                && Keys.mapping.lookup(Keys.remoteTrackKey(AppFlags.SELECTED, device)) == channel;
    }
}
