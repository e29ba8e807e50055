package unnamed;

/** The sync state view of the screen (SequencerScreen.syncState); the screen only holds it. */
public class SyncState {
}
