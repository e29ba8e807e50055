package unnamed;

/** One connected follower of the screen's step edits (SequencerScreen.addSyncClient). */
public interface SyncClient extends SyncTarget {
}
