/*
 * Builds the dialogs for copying or clearing a drum track and for copying its sequence to a synth
 * track. showCopyOptionsDialog is the entry point for copy and clear: it resets selectedIndices,
 * wires checkboxes, radio buttons and the destination spinner, and hands the OK press to
 * CopyOptionsClickListener. That listener may open the pattern or bank selection dialog built
 * here. Each selection list is recreated with its dialog, rebuilt from the ListView's checked
 * positions on every item click, and nulled on OK. selectedIndices is the shared state: the
 * position dialog commits it, and the copy handlers pass it to the engine.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilix.gstompercommon.GstBaseActivity;

import java.util.ArrayList;

public class TrackDialogHelper extends BaseDialogHelper {

    /**
     * Bank indices checked in the bank dialog; set to null when its OK is pressed.
     */
    public ArrayList sampleSelection;

    /**
     * Pattern indices checked in the pattern dialog; set to null when its OK is pressed.
     */
    public ArrayList itemSelection;

    /**
     * Position indices checked in the position dialog; on opening, it is seeded with the committed
     * selection.
     */
    public ArrayList positionSelection;
    /**
     * The committed subset of positions for a copy. Null stands for all positions: the
     * all-positions radio button and an empty OK both set it back to null.
     */
    public int[] selectedIndices;

    public TrackDialogHelper(GstBaseActivity activity, ProgressSink callback, DialogHelper.Listener handler) {
        super(activity, callback, handler);
    }

    public void clearSample(int track) {
        try {
            SampleInfo sample = SampleUtil.createEmpty();
            // tracks[track] must exist. An out-of-range index throws
            // ArrayIndexOutOfBoundsException, a RuntimeException, so it too ends in the error
            // dialog below instead of propagating.
            ChannelBuffer buf = engine.getParameterBank().tracks[track];
            buf.reset();
            for (Note note : buf.slots) {
                note.reset();
            }
            // The empty sample is set only after the reset, and onAttach() runs last, so it sees
            // the final state.
            buf.loadSpec(sample);
            buf.onAttach();
        } catch (RuntimeException ex) {
            DialogHelper.showError(activity, "Unable to clear Sample!", ex);
        }
    }
    /**
     * Copies the track's sequence to a synth track at once, then confirms with an info dialog or a
     * toast. A preference chooses between them and defaults to the dialog.
     */
    public void copyTrackSeqToSynTrack(int track) {
        // prepareEdit runs before the engine copy, as in the other copy paths here.
        prepareEdit();
        Resources r = getResources();

        engine.copySequenceToSynthTrack(track);

        // The title is copy_title filled with the seq-to-synth label and the track title followed
        // by ": ".
        String msg = r.getString(StringIds.copy_title,
                r.getString(StringIds.seq_to_syn_track), getTrackTitle(track) + ": ");
        boolean showDialog = Prefs.get(activity).getBoolean("showDestDlgOnTrackSeqToSynTrackCopy", true);
        if (showDialog)
            BaseDialogHelper.showInfoDialog(activity, msg,
                    r.getString(StringIds.seq_copied_info, "VT", "T", BaseDialogHelper.formatTrackNumber(track)),
                    "showDestDlgOnTrackSeqToSynTrackCopy");
        else
            Toast.makeText(activity,
                    r.getString(StringIds.seq_copied_toast, "VT", "T", BaseDialogHelper.formatTrackNumber(track)),
                    Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds, but does not show, a multi-choice list of banks. On OK each chosen bank expands to
     * its 16 pattern positions, the track is copied with the given options and written to those
     * positions, and a toast lists the banks. The callers show the returned dialog.
     */
    public Dialog createSampleSelectionDialog(final int track, final int howMuch,
            final boolean transMidiOut, final boolean copyMaster, final boolean copyFx,
            final boolean copyEnv, final int[] emphasisPos) {
        // A fresh list for each dialog, so checks from an earlier dialog never carry over.
        sampleSelection = new ArrayList();

        final Resources r = getResources();

        // 16 patterns make one bank, so the bank count is patternCount/16 rounded down. For
        // example, 64 patterns give 4 banks; with 70, patterns 64 to 69 belong to no bank and
        // cannot be reached here.
        final int cnt = AppFlags.patternCount / 16;
        String[] items = new String[cnt];
        for (int i = 0; i < cnt; i++)
            items[i] = BaseDialogHelper.formatBankName(i);

        // Each selection dialog builds its own ListView in multiple-choice mode. With items not
        // focusable, row taps go to the item click listener.
        final ListView lv = new ListView(activity);
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lv.setItemsCanFocus(false);
        lv.setFastScrollEnabled(false);
        // A cache color hint of 0 tells the list it is not drawn over a solid opaque colour.
        lv.setCacheColorHint(0);
        ArrayAdapter adapter = new CheckedItemAdapter(
                activity,
                LayoutIds.list_item_checked,
                ResourceIds.item_text,
                items);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView parent, View view, int position,
                            long id) {
                        // The selection is rebuilt from the list's checked positions on every
                        // click rather than toggled. It therefore matches the checkmarks and stays
                        // in ascending index order.
                        sampleSelection.clear();
                        SparseBooleanArray checkedItems = lv.getCheckedItemPositions();
                        for (int i = 0; i < items.length; i++)
                            if (checkedItems.get(i))
                                sampleSelection.add(i);
                    }
                });
        AlertDialog.Builder alertDialogBuilder = new DialogBuilder(activity)
                .setTitle(r.getString(StringIds.select_banks))
                .setView(lv)
                .setPositiveButton(r.getString(StringIds.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                prepareEdit();
                                // The list is taken into a local and the field cleared, so the
                                // field no longer holds this dialog's choice after OK.
                                ArrayList sel = sampleSelection;
                                sampleSelection = null;
                                // prepareEdit has already run, but an OK with nothing checked only
                                // shows a toast and copies nothing.
                                if (sel.isEmpty())
                                    Toast.makeText(
                                            activity,
                                            r.getString(StringIds.no_bank_selected),
                                            Toast.LENGTH_SHORT).show();
                                else {
                                    // Each bank b covers positions b·16 through b·16+15. Choosing
                                    // banks 0 and 2 gives 32 positions: 0–15, then 32–47.
                                    int[] positions = new int[sel.size() * 16];
                                    int n = 0;
                                    for (int i = 0; i < sel.size(); i++) {
                                        // Entries are Integer bank indices boxed by the click
                                        // handler and unboxed here.
                                        int sampleIdx = (int) sel.get(i);
                                        for (int j = 0; j < 16; j++)
                                            positions[n++] = sampleIdx * 16 + j;
                                    }
                                    // Bank names are joined with commas in ascending bank order
                                    // for the toast.
                                    StringBuffer msg = new StringBuffer();
                                    for (int i = 0; i < sel.size(); i++) {
                                        if (i > 0)
                                            msg.append(',');
                                        msg.append(BaseDialogHelper.formatBankName((int) sel.get(i)));
                                    }
                                    // The copy is made first and then spread to the listed
                                    // positions, and refreshPatterns follows both steps.
                                    engine.beginChange();
                                    engine.copyTrack(track, howMuch,
                                            transMidiOut, copyMaster, copyFx, copyEnv, emphasisPos);
                                    engine.copyToPatterns(track, positions);
                                    engine.refreshPatterns();
                                    Toast.makeText(
                                            activity,
                                            r.getString(StringIds.copied_to_banks,
                                                    "T", BaseDialogHelper.formatTrackNumber(track), msg.toString()),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                .setNegativeButton(r.getString(StringIds.cancel),
                        Listeners.dismiss);
        // Returned unshown; CopyOptionsClickListener calls show() on it.
        return alertDialogBuilder.create();
    }

    /**
     * Builds, but does not show, a multi-choice list of every pattern, labelled with its formatted
     * name and its titleA. On OK the track is copied with the given options to exactly the checked
     * patterns, and a toast lists them.
     */
    public Dialog createNamedSelectionDialog(final int track, final int howMuch,
            final boolean transMidiOut, final boolean copyMaster, final boolean copyFx,
            final boolean copyEnv, final int[] emphasisPos) {
        itemSelection = new ArrayList();

        final Resources r = getResources();
        final int cnt = AppFlags.patternCount;
        final String[] items = new String[cnt];
        for (int i = 0; i < cnt; i++) {
            // getPattern is called for every index below patternCount, so each index must resolve
            // to a pattern.
            String name = engine.getPattern(i).titleA;
            // Null and empty titles both show as "<unnamed>".
            if (name == null || name.length() == 0)
                name = "<unnamed>";
            items[i] = BaseDialogHelper.formatPatternName(i) + ": " + name;
        }

        final ListView lv = new ListView(activity);
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lv.setItemsCanFocus(false);
        lv.setFastScrollEnabled(false);
        lv.setCacheColorHint(0);
        ArrayAdapter adapter = new CheckedItemAdapter(
                activity,
                LayoutIds.list_item_checked,
                ResourceIds.item_text,
                items);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView parent, View view, int position,
                            long id) {
                        itemSelection.clear();
                        SparseBooleanArray checkedItems = lv.getCheckedItemPositions();
                        for (int i = 0; i < items.length; i++)
                            if (checkedItems.get(i))
                                itemSelection.add(i);
                    }
                });
        AlertDialog.Builder alertDialogBuilder = new DialogBuilder(activity)
                .setTitle(r.getString(StringIds.select_patterns,
                        "T", BaseDialogHelper.formatTrackNumber(track)))
                .setView(lv)
                .setPositiveButton(r.getString(StringIds.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                prepareEdit();
                                ArrayList sel = itemSelection;
                                itemSelection = null;
                                if (sel.isEmpty())
                                    Toast.makeText(
                                            activity,
                                            r.getString(StringIds.no_pattern_selected),
                                            Toast.LENGTH_SHORT).show();
                                else {
                                    // The positions are the checked pattern indices themselves,
                                    // one per entry: checking patterns 2 and 5 sends {2, 5}.
                                    int len = sel.size();
                                    int[] positions = new int[len];
                                    for (int i = 0; i < sel.size(); i++)
                                        positions[i] = (int) sel.get(i);
                                    StringBuffer msg = new StringBuffer();
                                    for (int i = 0; i < len; i++) {
                                        if (i > 0)
                                            msg.append(',');
                                        // The toast names the patterns by formatted name, in
                                        // ascending index order.
                                        msg.append(BaseDialogHelper.formatPatternName(positions[i]));
                                    }
                                    engine.beginChange();
                                    engine.copyTrack(track, howMuch,
                                            transMidiOut, copyMaster, copyFx, copyEnv, emphasisPos);
                                    engine.copyToPatterns(track, positions);
                                    engine.refreshPatterns();
                                    Toast.makeText(
                                            activity,
                                            r.getString(StringIds.copied_to_patterns,
                                                    "T", BaseDialogHelper.formatTrackNumber(track), msg.toString()),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                .setNegativeButton(r.getString(StringIds.cancel),
                        Listeners.dismiss);
        return alertDialogBuilder.create();
    }

    /**
     * Shows a multi-choice list of the current level's positions, prechecked from selectedIndices.
     * OK commits the checked set to selectedIndices and shows it on the selected-positions label.
     * An empty OK, or a cancel with no earlier selection, falls back to the all-positions button.
     */
    public void showPositionSelectionDialog(final int track, final RadioButton rbAll, final RadioButton rbSel) {
        positionSelection = new ArrayList();

        final ParameterBank pb = engine.getParameterBank();
        final Resources r = getResources();

        // One row per position below pb.currentLevel, numbered from 1 for display while the stored
        // indices stay 0-based.
        final String[] items = new String[pb.currentLevel];
        for (int i = 0; i < items.length; i++)
            items[i] = "Position " + (i + 1);

        final ListView lv = new ListView(activity);
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lv.setItemsCanFocus(false);
        lv.setFastScrollEnabled(false);
        lv.setCacheColorHint(0);
        ArrayAdapter adapter = new CheckedItemAdapter(
                activity,
                LayoutIds.list_item_checked,
                ResourceIds.item_text,
                items);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView parent, View view, int position,
                            long id) {
                        positionSelection.clear();
                        SparseBooleanArray checkedItems = lv.getCheckedItemPositions();
                        for (int i = 0; i < items.length; i++)
                            if (checkedItems.get(i))
                                positionSelection.add(i);
                    }
                });

        // The prior selection is checked in the list and also copied into positionSelection, so
        // pressing OK without touching the list keeps it.
        if (selectedIndices != null)
            for (int i = 0; i < selectedIndices.length; i++) {
                int sel = selectedIndices[i];
                lv.setItemChecked(sel, true);
                positionSelection.add(sel);
            }
        AlertDialog.Builder alertDialogBuilder = new DialogBuilder(activity)
                .setTitle(getTrackTitle(track) + ": " + r.getString(StringIds.select_positions))
                .setView(lv)
                .setPositiveButton(r.getString(StringIds.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ArrayList sel = positionSelection;
                                positionSelection = null;
                                // With nothing checked, the selection is dropped and the radio
                                // buttons switch back to all positions, restoring the plain label.
                                if (sel.isEmpty()) {
                                    selectedIndices = null;
                                    rbAll.setChecked(true);
                                    rbSel.setChecked(false);
                                    rbSel.setText(r.getString(StringIds.selected_positions));
                                    Toast.makeText(activity,
                                            r.getString(StringIds.no_position_selected),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    int len = sel.size();
                                    // Built in a temporary array and assigned to selectedIndices
                                    // only once the label text has been composed.
                                    int[] tmpSelectedIndices = new int[len];
                                    for (int i = 0; i < sel.size(); i++)
                                        tmpSelectedIndices[i] = (int) sel.get(i);
                                    StringBuffer msg = new StringBuffer();
                                    for (int i = 0; i < len; i++) {
                                        if (i > 0)
                                            msg.append(',');
                                        // Shown 1-based: indices 0 and 3 read "(1,4)" on the radio
                                        // label.
                                        msg.append(String.valueOf(tmpSelectedIndices[i] + 1));
                                    }
                                    // commit
                                    selectedIndices = tmpSelectedIndices;
                                    rbSel.setText(r.getString(StringIds.selected_positions) +
                                            " (" + msg.toString() + ")");
                                }
                            }
                        })
                .setNegativeButton(r.getString(StringIds.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // cancel() rather than dismiss(), so the OnCancelListener below
                                // runs for this button as well as for the back key.
                                dialog.cancel();
                            }
                        })
                .setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                // With an earlier committed selection, the buttons are left as
                                // they are and that selection is kept. With none, the
                                // selected-positions button that opened this dialog is unchecked
                                // again.
                                if (selectedIndices == null) {
                                    rbAll.setChecked(true);
                                    rbSel.setChecked(false);
                                    rbSel.setText(r.getString(StringIds.selected_positions));
                                }
                            }
                        });
        alertDialogBuilder.show();
    }

    /**
     * Builds and shows the options dialog for one track, with howMuch 0 (copy), 1 (copy to all) or
     * 2 (clear). The checkboxes, spinner, title and howMuch go to CopyOptionsClickListener, which
     * acts when OK is pressed.
     */
    public void showCopyOptionsDialog(final int track, final int howMuch) {
        final Resources r = getResources();

        // Every new options dialog starts with all positions; a subset chosen in an earlier dialog
        // is dropped.
        selectedIndices = null;
        final LayoutInflater li = LayoutInflater.from(activity);
        final View view = li.inflate(LayoutIds.dialog_copy_track, null);
        final String title;
        final String msg;
        final Spinner spinner;
        ViewUtils.applyStyle(view.findViewById(ResourceIds.dialog_root));
        // cb1 to cb4 get their labels here, while cb5 and cb6 keep the layout's.
        // CopyOptionsClickListener passes cb1 to cb4 on as four flags and folds cb5 and cb6 into
        // its copy mode.
        final CheckBox cb1 = ((CheckBox) view.findViewById(ResourceIds.cb_sample));
        cb1.setText(r.getString(StringIds.label_sample));
        final CheckBox cb2 = ((CheckBox) view.findViewById(ResourceIds.cb_sequence));
        cb2.setText(r.getString(StringIds.label_sequence));
        final CheckBox cb3 = ((CheckBox) view.findViewById(ResourceIds.cb_fx));
        cb3.setText(r.getString(StringIds.label_fx));
        final CheckBox cb4 = ((CheckBox) view.findViewById(ResourceIds.cb_envelope));
        cb4.setText(r.getString(StringIds.label_envelope));
        final CheckBox cb5 = ((CheckBox) view.findViewById(ResourceIds.cb_notes));
        final CheckBox cb6 = ((CheckBox) view.findViewById(ResourceIds.cb_automation));
        // all the checkboxes are checked.
        cb1.setChecked(true);
        cb2.setChecked(true);
        cb3.setChecked(true);
        cb4.setChecked(true);
        cb5.setChecked(true);
        cb6.setChecked(true);
        view.findViewById(ResourceIds.btn_all).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // all the checkboxes are checked.
                        cb1.setChecked(true);
                        cb2.setChecked(true);
                        cb3.setChecked(true);
                        cb4.setChecked(true);
                        cb5.setChecked(true);
                        cb6.setChecked(true);
                    }
                });
        view.findViewById(ResourceIds.btn_none).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // none of the checkboxes are checked.
                        cb1.setChecked(false);
                        cb2.setChecked(false);
                        cb3.setChecked(false);
                        cb4.setChecked(false);
                        cb5.setChecked(false);
                        cb6.setChecked(false);
                    }
                });
        spinner = ((Spinner) view.findViewById(ResourceIds.spinner_destination));
        // howMuch chooses the title and message. Any other value leaves both null, and the OK
        // handler then makes no edit.
        switch (howMuch) {
            case 0:
                title = r.getString(StringIds.copy_title,
                        r.getString(StringIds.track),
                        getTrackTitle(track) + ": ");
                // The destination spinner is filled only for a plain copy with ConfigCheck
                // enabled. Its four entries must stay in the order CopyOptionsClickListener
                // expects: current, all patterns, chosen patterns, banks.
                if (ConfigCheck.isEnabled()) {
                    msg = r.getString(StringIds.copy_message_dest);
                    ((TextView) view.findViewById(ResourceIds.label_destination)).setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.VISIBLE);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                            android.R.layout.simple_spinner_item,
                            new String[]{
                                    r.getString(StringIds.dest_current, "T"),
                                    r.getString(StringIds.dest_all_patterns, "T", BaseDialogHelper.formatTrackNumber(track)),
                                    r.getString(StringIds.dest_patterns, "T", BaseDialogHelper.formatTrackNumber(track)),
                                    r.getString(StringIds.dest_banks, "T", BaseDialogHelper.formatTrackNumber(track))
                            });
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                    spinner.setSelection(0);
                } else {
                    msg = r.getString(StringIds.copy_message, "T");
                }
                break;
            case 1:
                // The "s" is appended to the whole formatted title, after its trailing ": ".
                title = r.getString(StringIds.copy_all_title,
                        r.getString(StringIds.track),
                        getTrackTitle(track) + ": ") + "s";
                msg = r.getString(StringIds.copy_all_message, "T");
                break;
            case 2:
                title = r.getString(StringIds.clear_title,
                        r.getString(StringIds.track),
                        getTrackTitle(track) + ": ");
                msg = r.getString(StringIds.clear_message);
                break;
            default:
                title = null;
                msg = null;
        }
        ((TextView) view.findViewById(ResourceIds.text_message)).setText(msg);

        final RadioButton rbAll = ((RadioButton) view.findViewById(ResourceIds.rb_all_positions));
        final RadioButton rbSel = ((RadioButton) view.findViewById(ResourceIds.rb_selected_positions));
        // Choosing all positions drops any committed subset and restores the other button's plain
        // label.
        rbAll.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        selectedIndices = null;
                        rbSel.setText(r.getString(StringIds.selected_positions));
                    }
                });
        rbSel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Every click reopens the position dialog, prechecked with the current
                        // selection.
                        showPositionSelectionDialog(track, rbAll, rbSel);
                    }
                });

        final Button btnAdv = (Button) view.findViewById(ResourceIds.btn_advanced);
        btnAdv.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The destination row is revealed only for a plain copy, the one case that
                        // fills the spinner.
                        if (howMuch == 0)
                            view.findViewById(ResourceIds.row_destination).setVisibility(View.VISIBLE);
                        view.findViewById(ResourceIds.panel_advanced).setVisibility(View.VISIBLE);
                        btnAdv.setVisibility(View.GONE);
                    }
                });
        // The warning icon marks only the clear dialog. The title is passed to
        // CopyOptionsClickListener so its follow-up info or confirmation dialog reuses it.
        AlertDialog.Builder alertDialogBuilder = new DialogBuilder(activity)
                .setTitle(title)
                .setIcon((howMuch == 2) ? ThemeAttrs.warningIcon : 0)
                .setView(view)
                .setPositiveButton(r.getString(StringIds.ok),
                        new CopyOptionsClickListener(this, cb1, cb2, cb3, cb4, cb5, cb6, howMuch, spinner, track, title, r))
                .setNegativeButton(r.getString(StringIds.cancel),
                        Listeners.dismiss);
        alertDialogBuilder.show();
    }

    /*
     * The pad dialog's pages for a drum track (ParameterEditor's velocity and MIDI tabs): page 0
     * copies the track, 1 copies it to all patterns, 2 clears it (showCopyOptionsDialog's
     * howMuch); the extra page copies its sequence to a synth track.
     */
    public void openPage(int track, int page) {
        showCopyOptionsDialog(track, page);
    }

    /**
     * The extra page opens no options dialog; the sequence copy runs at once.
     */
    public void openExtraPage(int track) {
        copyTrackSeqToSynTrack(track);
    }
}
