/*
 * Performs the clear confirmed in CopyOptionsClickListener's warning dialog. Inside one engine
 * change it optionally empties the track's sample, then resets the track with the captured mode
 * and flags, and finally refreshes it.
 */
package unnamed;

import android.content.DialogInterface;

public class CopyOverwriteClickListener implements DialogInterface.OnClickListener {
    private final CopyOptionsClickListener owner;
    private final boolean flagA;
    private final int overwriteMode;
    private final boolean flagB;
    private final boolean flagC;
    private final boolean flagD;

    public CopyOverwriteClickListener(CopyOptionsClickListener owner, boolean flagA, int overwriteMode, boolean flagB, boolean flagC, boolean flagD) {
        this.owner = owner;
        this.flagA = flagA;
        this.overwriteMode = overwriteMode;
        this.flagB = flagB;
        this.flagC = flagC;
        this.flagD = flagD;
    }

    @Override
    public void onClick(DialogInterface dia, int arg1) {
        owner.helper.prepareEdit();
        owner.helper.engine.beginChange();
        // flagA comes from the first checkbox, the sample box in showCopyOptionsDialog. The sample
        // is emptied before resetTrack runs.
        if (flagA)
            owner.helper.clearSample(owner.trackIndex);
        owner.helper.engine.resetTrack(owner.trackIndex, this.overwriteMode,
                flagB, flagC, flagD);
        owner.helper.engine.refreshTrack();
    }
}
