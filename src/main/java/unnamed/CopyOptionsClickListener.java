/*
 * Handles the OK button of the track copy or clear options dialog. It reads six checkboxes and
 * folds the last two into one copy mode. Then, depending on the mode it was built with, it copies
 * the track to the current pattern or to chosen patterns or banks, copies it with copyTrackToAll,
 * or asks for confirmation before clearing. Every edit it makes runs prepareEdit and then the
 * engine's beginChange before the engine call. The position subset comes from the helper's
 * selectedIndices, which the position dialog commits before OK is pressed.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

public class CopyOptionsClickListener implements DialogInterface.OnClickListener {

    /**
     * Public, like trackIndex, because CopyOverwriteClickListener reads both through its owner
     * reference.
     */
    public final TrackDialogHelper helper;
    private final CheckBox checkA;
    private final CheckBox checkB;
    private final CheckBox checkC;
    private final CheckBox checkD;
    private final CheckBox checkE;
    private final CheckBox checkF;
    private final String title;
    /**
     * 0 copies, 1 copies with copyTrackToAll and 2 clears, as passed in by showCopyOptionsDialog.
     * Any other value makes onClick read the checkboxes and then edit nothing.
     */
    private final int mode;
    private final Spinner spinner;
    public final int trackIndex;
    private final Resources resources;

    public CopyOptionsClickListener(TrackDialogHelper helper, CheckBox checkA, CheckBox checkB, CheckBox checkC, CheckBox checkD, CheckBox checkE, CheckBox checkF, int mode, Spinner spinner, int trackIndex, String title, Resources resources) {
        this.helper = helper;
        this.checkA = checkA;
        this.checkB = checkB;
        this.checkC = checkC;
        this.checkD = checkD;
        this.checkE = checkE;
        this.checkF = checkF;
        this.mode = mode;
        this.spinner = spinner;
        this.trackIndex = trackIndex;
        this.title = title;
        this.resources = resources;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        boolean checkedA = checkA.isChecked();
        boolean checkedB = checkB.isChecked();
        boolean checkedC = checkC.isChecked();
        boolean checkedD = checkD.isChecked();
        boolean checkedE = checkE.isChecked();
        boolean checkedF = checkF.isChecked();
        // Checkboxes E and F combine into one code: both checked gives 0, only E gives 1, only F
        // gives 2, and neither gives -1. For example, E on and F off yields 1.
        int copyMode;
        if (checkedE && checkedF) {
            copyMode = 0;
        } else if (checkedE) {
            copyMode = 1;
        } else if (checkedF) {
            copyMode = 2;
        } else {
            copyMode = -1;
        }

        switch (mode) {
            case 0:
                // Spinner positions are 0 current, 1 all patterns, 2 chosen patterns and 3 chosen
                // banks. The spinner is filled only when ConfigCheck.isEnabled(), so the check
                // below keeps an unfilled spinner's position from being used.
                int destination = spinner.getSelectedItemPosition();
                if (destination != 0 && ConfigCheck.isEnabled()) {
                    if (destination == 1) {
                        helper.prepareEdit();
                        helper.engine.beginChange();
                        helper.engine.copyTrack(trackIndex, copyMode, checkedA, checkedB, checkedC, checkedD, helper.selectedIndices);
                        // A null position list is used for the all-patterns destination, while the
                        // selection dialogs pass explicit positions to the same call.
                        helper.engine.copyToPatterns(trackIndex, null);
                        helper.engine.refreshPatterns();
                        Toast.makeText(
                                helper.activity,
                                resources.getString(StringIds.copied_to_all_patterns, "T", BaseDialogHelper.formatTrackNumber(trackIndex)),
                                Toast.LENGTH_SHORT).show();
                    } else if (destination == 2) {
                        // Patterns and banks are chosen in a second dialog whose OK handler makes
                        // the edit, so nothing is changed here yet.
                        helper.createNamedSelectionDialog(trackIndex, copyMode, checkedA, checkedB, checkedC, checkedD, helper.selectedIndices).show();
                    } else if (destination == 3) {
                        helper.createSampleSelectionDialog(trackIndex, copyMode, checkedA, checkedB, checkedC, checkedD, helper.selectedIndices).show();
                    }
                } else {
                    // Reached for destination 0, or when there is no destination choice at all;
                    // the copy goes to the current pattern only.
                    helper.prepareEdit();
                    helper.engine.beginChange();
                    helper.engine.copyTrack(trackIndex, copyMode, checkedA, checkedB, checkedC, checkedD, helper.selectedIndices);
                    // The same preference key is passed to showInfoDialog. When the preference is
                    // false, a short toast replaces the dialog; it defaults to true.
                    boolean showDialog = Prefs.get(helper.activity).getBoolean("showDestDlgOnTrackCopy", true);
                    if (showDialog) {
                        BaseDialogHelper.showInfoDialog(helper.activity,
                                title,
                                resources.getString(StringIds.copied_info, "T", BaseDialogHelper.formatTrackNumber(trackIndex)),
                                "showDestDlgOnTrackCopy");
                    } else {
                        Toast.makeText(
                                helper.activity,
                                resources.getString(StringIds.copied_toast, "T", BaseDialogHelper.formatTrackNumber(trackIndex)),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 1:
                helper.prepareEdit();
                helper.engine.beginChange();
                // No selectedIndices here: copyTrackToAll takes no position list.
                helper.engine.copyTrackToAll(trackIndex, copyMode, checkedA, checkedB, checkedC, checkedD);
                boolean showDialog = Prefs.get(helper.activity).getBoolean("showDestDlgOnTrackCopy", true);
                if (showDialog)
                    BaseDialogHelper.showInfoDialog(helper.activity,
                            title,
                            resources.getString(StringIds.copied_all_info, "T", BaseDialogHelper.formatTrackNumber(trackIndex)),
                            "showDestDlgOnTrackCopy");
                else
                    Toast.makeText(
                            helper.activity,
                            resources.getString(StringIds.copied_all_toast, "T", BaseDialogHelper.formatTrackNumber(trackIndex)),
                            Toast.LENGTH_SHORT).show();
                break;
            case 2:
                // The clear runs only after this second confirmation. The checkbox states and copy
                // mode are captured as plain values now, so the confirmation handler does not read
                // the views again.
                new DialogBuilder(helper.activity)
                        .setTitle(title + "?")
                        .setIcon(ThemeAttrs.warningIcon)
                        .setMessage(resources.getString(StringIds.clear_confirm))
                        .setPositiveButton(resources.getString(StringIds.ok),
                                new CopyOverwriteClickListener(this, checkedA, copyMode, checkedB, checkedC, checkedD))
                        .setNegativeButton(resources.getString(StringIds.cancel),
                                Listeners.dismiss)
                        .show();
                break;
        }
    }
}
