package unnamed;

/**
 * Which parts of a loaded pattern or sound set are applied and saved (ParameterBank.owner): A..E
 * the drum tracks (D their MIDI flag, E their names), F..H the synth tracks (G their MIDI flag, H
 * their names), I and J the rest.
 */
public class PatternOptions {
    public boolean optA, optB, optC, optD, optE, optF, optG, optH, optI, optJ;
}
