package unnamed;

/** Follows the tempo clock that the app syncs to (the link session, MIDI clock). */
public interface LevelListener {
    /** A tick of the link session's timer. */
    void onTimerTick(int ticks);

    void onClockReset();

    void addSyncClient(SyncClient client);
}
