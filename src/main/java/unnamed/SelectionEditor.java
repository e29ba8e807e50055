package unnamed;

import android.app.Dialog;
import android.content.Context;

import com.jalvilix.android.common.seekbar.VerticalSeekBar;

import java.util.ArrayList;

/**
 * The host of the selection lists (TypedSelectionListener, CountedSelectionListener,
 * ToggleSelectionListener, SplitSelectionListener, the Mapped* lists) and of the long-press edit of
 * an effect slot (LongPressEditListener): multi-choice lists of drum and synth track parameters
 * whose OK edits the player's current pattern, as the parameter menu (ParameterDialogs) and the pad
 * dialog (ParameterEditor) do. It holds only what those handlers use; nothing in this version opens
 * these lists.
 */
public class SelectionEditor {

    /** The names of a track's effect slots, as the long-press edit shows them. */
    public interface LabelSource {
        String labelFor(int slot);
    }

    public final Context context;
    /** The player whose current pattern the lists edit. */
    public final SequencerScreen host;
    public final LabelSource labelSource;
    /** The rows checked in the list that is open (null while none is), and in a mapped list. */
    public ArrayList selectedItems;
    public ArrayList pendingRows;
    /** The list dialog shown, if any. */
    public Dialog dialog;

    public SelectionEditor(Context context, SequencerScreen host, LabelSource labelSource) {
        this.context = context;
        this.host = host;
        this.labelSource = labelSource;
    }

    /** Ends the selection: the list closes. */
    public void finishSelection() {
        selectedItems = null;
        dismissDialog();
    }

    public void finishMappedSelection() {
        pendingRows = null;
        dismissDialog();
    }

    void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * The confirmed long-press edit of an effect slot: the two values its row shows go back to the
     * centre, through the bars' own listeners (as the value buttons' long presses do one of them),
     * and the rows of that kind (0 drum, 1 synth) show the slot again.
     */
    public void applyLongPress(int slot, int kind, ChannelRow row, boolean fromUser) {
        centre(row.firstBar, fromUser);
        centre(row.secondBar, fromUser);
        host.refreshEntries(kind);
    }

    static void centre(VerticalSeekBar bar, boolean fromUser) {
        VerticalSeekBar.OnSliderChangeListener listener = bar.getOnSeekBarChangeListener();
        if (listener != null) {
            listener.onProgressChanged(bar, bar.getMax() / 2, fromUser);
        }
    }
}
