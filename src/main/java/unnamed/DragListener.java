package unnamed;

/**
 * A background thread that tells its listener every period milliseconds until cancelled. With two
 * listeners, the first is told while the player plays, and the second once after it has stopped,
 * so that what the first shows falls back.
 */
public class DragListener extends Thread {
    final ChangeListener first;
    final ChangeListener second;
    final long period;
    volatile boolean cancelled;

    public DragListener(ChangeListener listener, long period) {
        this(listener, null, period);
    }

    public DragListener(ChangeListener first, ChangeListener second, long period) {
        this.first = first;
        this.second = second;
        this.period = period;
        setDaemon(true);
    }

    @Override
    public void run() {
        boolean wasPlaying = false;
        while (!cancelled) {
            if (second == null) {
                first.onChange();
            } else {
                Sequencer player = SequencerHolder.sequencer;
                boolean playing = player != null && player.enabled;
                if (playing) {
                    first.onChange();
                } else if (wasPlaying) {
                    second.onChange();
                }
                wasPlaying = playing;
            }
            try {
                Thread.sleep(period);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void cancel() {
        cancelled = true;
        interrupt();
    }
}
