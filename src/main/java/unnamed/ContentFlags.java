/*
 * Fills a ParameterBank's content flags in one of two ways. When the bank has saved pattern
 * options, each flag copies one or more option bits. Otherwise, the flags are derived from the
 * bank's own tracks, bus tracks, armed state and master.
 */
package unnamed;

/** What a loaded sound set holds: the parts its load dialog offers. */
public class ContentFlags {
    /** Drum tracks and synth tracks with a sound (a sample or sound settings). */
    public boolean hasWaves;
    public boolean hasSamples;
    public boolean hasTuning;
    public boolean hasAbsoluteTuning;
    public boolean hasDynamics;
    public boolean hasPlayback;
    public boolean hasPlaybackRange;
    public boolean hasPlaybackDirection;
    public boolean hasOtherSettings;
    public boolean hasEffectSettings;

    public ContentFlags(ParameterBank source) {
        PatternOptions saved = source.owner;
        // With saved options present the constructor returns early, so the track scan below never
        // runs.
        if (saved != null) {
            // The parts its file records (see ExportController.optionsOf).
            hasWaves = saved.optA || saved.optB || saved.optC;
            hasSamples = saved.optF;
            hasTuning = saved.optC;
            hasAbsoluteTuning = saved.optF;
            hasPlayback = hasPlaybackRange = hasPlaybackDirection = saved.optD || saved.optG;
            hasOtherSettings = saved.optJ;
            hasEffectSettings = saved.optI;
            hasDynamics = saved.optJ;
            return;
        }
        for (ChannelBuffer track : source.tracks) {
            // The |= keeps the flag true once any track sets it; an empty array leaves it false.
            hasWaves |= track.spec != null || track.rollParams != null;
        }
        for (Instrument track : source.auxTracks) {
            hasSamples |= track.spec != null || track.rollParams != null;
        }
        hasTuning = source.tracks.length > 0;
        hasAbsoluteTuning = source.auxTracks.length > 0;
        hasDynamics = source.armed != null;
        // With no drum tracks but one aux track, all three playback flags are true.
        hasPlayback = hasPlaybackRange = hasPlaybackDirection = hasTuning || hasAbsoluteTuning;
        hasOtherSettings = source.busTracks.length > 0;
        hasEffectSettings = source.master != null;
    }
}
