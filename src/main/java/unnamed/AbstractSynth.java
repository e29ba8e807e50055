package unnamed;

import com.jalvilix.audio.composer.SequencerEvent;
import java.util.ArrayList;

/**
 * Base of an engine sound source that is driven by sequencer events: a set of byte parameters and
 * flags (setup), the id the events carry to reach it, the events dispatched to it and waiting for
 * its next block, and render(), which the engine calls once per audio block.
 */
public abstract class AbstractSynth {

    /** Name and colour shown for the source. */
    public static class Info {
        public String name = "";
        public int color;
    }

    public Info info = new Info();
    public byte[] params = new byte[0];
    public byte[] flags = new byte[0];
    /** The targetId of the events meant for this source. */
    public int eventTargetId;
    /** Events dispatched to the source and not yet taken by a render. */
    public final ArrayList<SequencerEvent> pendingEvents = new ArrayList<SequencerEvent>();

    /** Makes room for count parameters and count flags. */
    public void setup(int count) {
        params = new byte[count];
        flags = new byte[count];
    }

    public String getLabel() {
        return info.name;
    }

    /** Queues an event for the source; it is handled in the next render. */
    public void dispatchEvent(SequencerEvent event) {
        synchronized (pendingEvents) {
            pendingEvents.add(event);
        }
    }

    /** Renders one audio block and returns it. */
    public abstract AudioBuffer render();
}
