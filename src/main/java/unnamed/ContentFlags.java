package unnamed;

/** What a loaded sound set holds: the parts its load dialog offers. */
public class ContentFlags {
    /** Drum tracks and synth tracks with a sample. */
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
        for (ChannelBuffer track : source.tracks) {
            hasWaves |= track.spec != null;
        }
        for (Instrument track : source.auxTracks) {
            hasSamples |= track.spec != null;
        }
        hasTuning = source.tracks.length > 0;
        hasAbsoluteTuning = source.auxTracks.length > 0;
        hasDynamics = source.armed != null;
        hasPlayback = hasPlaybackRange = hasPlaybackDirection = hasTuning || hasAbsoluteTuning;
        hasOtherSettings = source.busTracks.length > 0;
        hasEffectSettings = source.master != null;
    }
}
