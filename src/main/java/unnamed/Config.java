package unnamed;

/**
 * What the engine output gives one track: the sound source the track's parameters drive and the
 * parameter groups of its insert slots. compactLayout (all tracks) limits the drum parameters
 * sent to the engine to the compact tables (see GridBase2.applyParams); playEnabled is the
 * sequencer's play state.
 */
public class Config {

    public static boolean compactLayout = false;

    /** Play state last applied by the sequencer (Sequencer.applyPlayState). */
    public static boolean playEnabled = false;

    public final AudioSource source;
    public final ParameterGroup[] slotGroups;

    public Config(AudioSource source, ParameterGroup[] slotGroups) {
        this.source = source;
        this.slotGroups = slotGroups;
    }
}
