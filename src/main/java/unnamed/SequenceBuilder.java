package unnamed;

/** Packs a pattern bank into bytes for the views that draw a pattern overview. */
public class SequenceBuilder {

    /**
     * One byte per step, 1 for a step that is on and 0 for one that is off, track after track:
     * the drum tracks, then, with withAux, the synth parts. Each track gives its bars
     * (bank.currentLevel) times steps per bar (bank.panValue) bytes.
     */
    public static byte[] encode(ParameterBank bank, boolean withAux) {
        int bars = bank.currentLevel;
        int steps = bank.panValue;
        int tracks = bank.tracks.length + (withAux ? bank.auxTracks.length : 0);
        byte[] out = new byte[tracks * bars * steps];
        int k = 0;
        for (int t = 0; t < tracks; t++) {
            Engine2 track = t < bank.tracks.length ? bank.tracks[t] : bank.auxTracks[t - bank.tracks.length];
            for (int bar = 0; bar < bars; bar++) {
                for (int step = 0; step < steps; step++) {
                    out[k++] = (byte) (track.cells[bar][step].active ? 1 : 0);
                }
            }
        }
        return out;
    }
}
