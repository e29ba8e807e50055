/*
 * Makes a new ParameterBank as large as src, then copies src's settings into it and then each
 * part's contents. The constructor takes src's drum and aux track counts and its source buffer's
 * rows and columns, so every copyFrom below pairs parts of matching size. Plain fields are
 * assigned directly; each flag array is cloned, so the copy gets its own array.
 */
package unnamed;

/**
 * Makes independent copies of patterns.
 */
public class PatternCopier {

    /**
     * A new pattern with the same settings, parameters and steps as src. Its parts drive the same
     * engine parts as src's; decoded samples are shared.
     */
    public static ParameterBank copy(ParameterBank src) {
        SourceBuffer source = src.sourceBuffer;
        // The bus loops below index copy.busTracks and copy.auxBuses by src's lengths, so the
        // constructor must give the copy at least as many buses as src has.
        ParameterBank copy = new ParameterBank(src.tracks.length, src.auxTracks.length, source.rows,
            source.cols);
        copy.mode = src.mode;
        copy.titleA = src.titleA;
        copy.titleB = src.titleB;
        copy.author = src.author;
        copy.titleD = src.titleD;
        copy.owner = src.owner;
        copy.enabled = src.enabled;
        copy.storedLevel = src.storedLevel;
        copy.panValue = src.panValue;
        copy.rateValue = src.rateValue;
        copy.offset = src.offset;
        // Cloned, not assigned, so that toggling a step flag on the copy does not change src.
        copy.stepFlags = src.stepFlags.clone();
        copy.openTotal = src.openTotal;
        copy.openBankCount = src.openBankCount;
        copy.openAltCount = src.openAltCount;
        copy.currentLevel = src.currentLevel;
        copy.trackEnabled = src.trackEnabled.clone();
        copy.auxSolo = src.auxSolo.clone();
        copy.armed = src.armed.clone();
        copy.bankArmed = src.bankArmed.clone();
        copy.soloLocked = src.soloLocked.clone();
        copy.holdFlags = src.holdFlags.clone();
        copy.flagA = src.flagA;
        copy.flagB = src.flagB;
        copy.flagC = src.flagC;
        copy.flagD = src.flagD;
        copy.number = src.number;
        copy.transpose = src.transpose;
        copy.pan = src.pan;
        copy.masterValue = src.masterValue;
        copy.scale = src.scale;
        copy.root = src.root;

        // Part contents are copied only after the settings above; the source buffer goes first,
        // then the drum, aux, bus and aux-bus parts, and the master last.
        copy.sourceBuffer.copyFrom(src.sourceBuffer);
        for (int i = 0; i < src.tracks.length; i++) {
            copy.tracks[i].copyFrom(src.tracks[i]);
        }
        for (int i = 0; i < src.auxTracks.length; i++) {
            copy.auxTracks[i].copyFrom(src.auxTracks[i]);
        }
        for (int i = 0; i < src.busTracks.length; i++) {
            copy.busTracks[i].copyFrom(src.busTracks[i]);
        }
        for (int i = 0; i < src.auxBuses.length; i++) {
            copy.auxBuses[i].copyFrom(src.auxBuses[i]);
        }
        copy.master.copyFrom(src.master);
        return copy;
    }
}
