/*
 * Builds the per-pad parameter dialog: a tab host with seven panels, each bound lazily the first
 * time its tab is selected, plus the list and confirm dialogs reached from those panels. Parameter
 * list dialogs share the mutable selectedItems field, which each list's item listener refills on
 * every click and the confirm listeners consume and null. Position picking works alike through
 * pendingPositions and selectedPositions. One tabbed dialog at a time is tracked in currentDialog,
 * and dismissDialog closes it. Both handlers hold the editor through weak references, so queued
 * messages do not keep it reachable.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomTabHost;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.gstompercommon.BaseApplication;
import com.jalvilix.gstompercommon.GstBaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public abstract class ParameterEditor extends BaseActivity2{

    /**
     * A message's what value is taken as the pad index whose tabbed dialog showDialogById opens.
     */
    public final Handler dialogHandler = new DialogRequestHandler(this);
    /**
     * Shows range toasts built from a message's what, arg1 and arg2.
     */
    public final Handler toastHandler = new ToastMessageHandler(this);

    /**
     * Row indices ticked in the open parameter list dialog; every list dialog starts with a new
     * empty list, and the confirm listeners set it to null once they read it.
     */
    public ArrayList selectedItems;
    /**
     * Working copy of ticked rows while the position list dialog is open; set to null when its OK
     * is pressed.
     */
    public ArrayList pendingPositions;
    /**
     * Positions kept for the radio dialog, 0-based; null stands for all positions and is passed to
     * applySelection as such.
     */
    public int[] selectedPositions;

    /**
     * The tabbed dialog now showing, or null; showTabbedDialog returns early while it is set, and
     * its dismiss listener clears it.
     */
    public Dialog currentDialog = null;
    /**
     * Info dialog made by inflateInfoView; while it is non-null no second one is inflated.
     */
    public Dialog infoDialog = null;

    /**
     * Static, so shared by every editor: the tag of the tab last chosen in a dialog opened without
     * a tab name, used to reopen the next such dialog on the same tab.
     */
    public static String lastTabTag;

    public ParameterEditor(GstBaseActivity activity, Integer resourceId) {
        super(activity, resourceId);
    }

    /**
     * Holds its editor only through a weak reference; a message arriving after the editor was
     * collected is dropped without a toast.
     */
    public static class ToastMessageHandler extends BaseHandler {
        public final WeakReference ownerRef;

        public ToastMessageHandler(ParameterEditor owner) {
            ownerRef = new WeakReference(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            ParameterEditor owner = (ParameterEditor) ownerRef.get();
            if(owner != null) {
                String toastStr = null;

                // what 0 formats the info text and what 2 the error text, each with the label "T"
                // and arg1 and arg2 passed through ViewUtils.formatPosition.
                switch(msg.what) {
                    case 0:
                        toastStr = getResourcesForMessage(owner).getString(StringIds.rangeInfoMessage, "T", ViewUtils.formatPosition(msg.arg1), ViewUtils.formatPosition(msg.arg2));
                        break;
                    case 2:
                        toastStr = getResourcesForErrorMessage(owner).getString(StringIds.rangeErrorMessage, "T", ViewUtils.formatPosition(msg.arg1), ViewUtils.formatPosition(msg.arg2));
                        break;
                }

                Toast.makeText(owner.activity, toastStr, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * All three getters return owner.resources(); they differ only in the call sites that use
     * them.
     */
    public static Resources getResourcesForMessage(ParameterEditor owner) {
        return owner.resources();
    }
    public static Resources getResourcesForErrorMessage(ParameterEditor owner) {
        return owner.resources();
    }
    public static Resources getResourcesForTabTitle(ParameterEditor owner) {
        return owner.resources();
    }

    /**
     * Opens the tabbed dialog for pad msg.what, unless the weakly held editor is already gone.
     */
    public static class DialogRequestHandler extends BaseHandler {
        public final WeakReference ownerRef;

        public DialogRequestHandler(ParameterEditor owner) {
            ownerRef = new WeakReference<ParameterEditor>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            ParameterEditor owner = (ParameterEditor) ownerRef.get();
            if(owner != null) {
                owner.showDialogById(msg.what);
            }
        }
    }

    /**
     * Stores an eight-slot position mask for pad panel in the current pattern, then marks the
     * sequence changed. For example positions {0,2} give
     * true,false,true,false,false,false,false,false. Each value must lie in 0..7 or the array
     * write throws ArrayIndexOutOfBoundsException; duplicates only set the same slot twice.
     */
    public void applySelection(int panel, int[] positions) {
        boolean[] sel;

        // null positions stand for all positions
        if(positions != null) {
            sel = new boolean[8];
            for(int i = 0; i < sel.length; i++) {
                sel[i] = false;
            }
            for(int j = 0; j < positions.length; j++) {
                sel[positions[j]] = true;
            }
        } else {
            sel = null;
        }

        sequencer.getParameterBank().setPositionMask(sequencer.currentPattern(), panel, sel);
        sequencer.markChanged();
    }

    /**
     * Builds the multi-choice list of sample-only parameters that leads to the parameter reset
     * flow. selectedItems is replaced first, so the row listener and ParamResetConfirmListener
     * share a new empty list.
     */
    public Dialog createSampleAssignDialog(final int index) {
        selectedItems = new ArrayList();

        final Resources res = resources();

        // In limited mode only a notice with a cancel button is returned, and the new
        // selectedItems list stays empty.
        if(Preferences.limited) {
            return new DialogBuilder(activity).setTitle(res.getString(StringIds.featureUnavailableTitle)).setMessage(res.getString(StringIds.featureUnavailableMessage)).setNegativeButton(res.getString(StringIds.cancel), Listeners.dismiss).create();
        }

        // The pad's rollCount is passed on as the start value; with sampleOnly true the
        // ParameterList constructor receives rollCount minus 21.
        final ParameterList parameters = buildParameterList(sequencer.getParameterBank().tracks[index].rollCount, true);
        final ListView listView = new ListView(activity);
        // 2 is ListView.CHOICE_MODE_MULTIPLE, so several rows can stay ticked at once.
        listView.setChoiceMode(2);
        listView.setItemsCanFocus(false);
        listView.setFastScrollEnabled(false);
        // A zero cache colour hint makes the list draw no solid colour behind its rows while
        // scrolling, so the dialog background stays visible.
        listView.setCacheColorHint(0);
        listView.setAdapter( new CheckableListAdapter(activity, LayoutIds.checkable_list_item, ResourceIds.text1, parameters.names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int pos, long l) {
                // The list is rebuilt from the checked rows on each click, so it is in ascending
                // row order, not click order. If a confirm listener has already nulled
                // selectedItems, clear() throws a NullPointerException, which is swallowed so
                // later clicks change nothing.
                try {
                    selectedItems.clear();
                    SparseBooleanArray selected = listView.getCheckedItemPositions();
                    for(int i = 0; i < parameters.count; i++) {
                        if(selected.get(i)) {
                            selectedItems.add(Integer.valueOf(i));
                        }
                    }
                } catch(NullPointerException e) { /* do nothing */ }
            }
        });
        // The title is the pad name, ": " and the dialog title; OK goes to
        // ParamResetConfirmListener, which reads the selectedItems filled above.
        return new DialogBuilder(activity).setTitle(ViewUtils.getPadName(index) + ": " + res.getString(StringIds.paramResetDialogTitle)).setView(listView).setPositiveButton(res.getString(StringIds.ok), new ParamResetConfirmListener(this, parameters, res, index)).setNegativeButton(res.getString(StringIds.cancel), Listeners.dismiss).create();
    }

    /**
     * Same list pattern, but with the full parameter list. OK is handled by
     * SampleResetConfirmListener on this pad's channel, so this copy button leads to the sample
     * reset flow.
     */
    public Dialog createSampleCopyDialog(final int index) {
        selectedItems = new ArrayList();

        final Resources res = resources();
        ChannelBuffer ch = sequencer.getParameterBank().tracks[index];

        // The one-argument form uses sampleOnly false, so FX Send, reverse, roll, filter type, the
        // mod destinations, mod env type and reverse, and Note No are included.
        final ParameterList parameters = buildParameterList(ch.rollCount);
        final ListView listView = new ListView(activity);
        listView.setChoiceMode(2);
        listView.setItemsCanFocus(false);
        listView.setFastScrollEnabled(false);
        listView.setCacheColorHint(0);
        listView.setAdapter(new CheckableListAdapter(activity, LayoutIds.checkable_list_item, ResourceIds.text1, parameters.names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int pos, long l) {
                try {
                    selectedItems.clear();
                    SparseBooleanArray selected = listView.getCheckedItemPositions();
                    for(int i = 0; i < parameters.count; i++) {
                        if(selected.get(i)) {
                            selectedItems.add(Integer.valueOf(i));
                        }
                    }
                } catch(NullPointerException e) { /* do nothing */ }
            }
        });

        String msg0 = res.getString(StringIds.sampleResetTitle);
        return (new DialogBuilder(activity)).setTitle(ViewUtils.getPadName(index) + ": " + msg0).setView(listView).setPositiveButton(res.getString(StringIds.ok), new SampleResetConfirmListener(this, parameters, res, ch)).setNegativeButton(res.getString(StringIds.cancel), Listeners.dismiss).create();
    }

    /**
     * Inflates an info panel and wraps it in infoDialog without showing it; the caller must show
     * the dialog and must handle null. Null is returned while an info dialog already exists.
     */
    public View inflateInfoView(int layoutRid) {
        if(infoDialog != null) {
            return null;
        }
        View view = LayoutInflater.from(activity).inflate(layoutRid, null);
        ViewUtils.setupPanel(view.findViewById(ResourceIds.panelRoot));
        final BaseApplication app = activity.getBaseApplication();
        RelativeLayout dimmerLayout = app.createOverlay(14, activity);
        // The overlay is inserted as child 0 of the panel root, so it is drawn before, and
        // therefore behind, the panel's other children.
        if(dimmerLayout != null) {
            ((ViewGroup)view.findViewById(ResourceIds.panelRoot)).addView(dimmerLayout, 0);
        }

        // The dismiss listener both clears infoDialog, allowing the next inflate, and releases the
        // application overlay taken above.
        infoDialog = new DialogBuilder(activity).setView(view).create();
        infoDialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                infoDialog = null;
                app.releaseOverlay();
            }
        });

        return view;
    }

    /**
     * Full parameter list again, whose OK goes to ParamDeleteConfirmListener on the pad's channel,
     * so this options button leads to deleting parameters.
     */
    public Dialog createSampleOptionsDialog(final int index) {
        selectedItems = new ArrayList();

        final Resources res = resources();
        ChannelBuffer ch = sequencer.getParameterBank().tracks[index];

        final ParameterList parameters = buildParameterList(ch.rollCount);
        final ListView listView = new ListView(activity);
        listView.setChoiceMode(2);
        listView.setItemsCanFocus(false);
        listView.setFastScrollEnabled(false);
        listView.setCacheColorHint(0);
        listView.setAdapter(new CheckableListAdapter(activity, LayoutIds.checkable_list_item, ResourceIds.text1, parameters.names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int pos, long l) {
                try {
                    selectedItems.clear();
                    SparseBooleanArray selected = listView.getCheckedItemPositions();
                    for(int i = 0; i < parameters.count; i++) {
                        if(selected.get(i)) {
                            selectedItems.add(Integer.valueOf(i));
                        }
                    }
                } catch(NullPointerException e) { /* do nothing */ }
            }
        });

        String msg0 = res.getString(StringIds.paramDeleteDialogTitle);
        return (new DialogBuilder(activity)).setTitle(ViewUtils.getPadName(index) + ": " + msg0).setView(listView).setPositiveButton(res.getString(StringIds.ok), new ParamDeleteConfirmListener(this, parameters, res, ch)).setNegativeButton(res.getString(StringIds.cancel), Listeners.dismiss).create();
    }

    /**
     * Shortcut for the full list with sampleOnly false.
     */
    public final ParameterList buildParameterList(int start) {
        return buildParameterList(start, false);
    }

    /**
     * Adds pairs of bank ids and labels in a fixed order. The full list has 21 entries and the
     * sample-only list 12; sampleOnly drops FX Send, reverse, roll, filter type, the mod env
     * destination, type and reverse, the LFO destination and Note No. The constructor receives
     * start minus 21 for the sample-only list and start minus 12 otherwise. The confirm and OK
     * listeners read names and ids at the same list index, so each label must stay paired with its
     * id in one add call.
     */
    public final ParameterList buildParameterList(int start, boolean sampleOnly) {
        ParameterList parameters = new ParameterList(sampleOnly ? start - 21 : start - 12);

        if(!sampleOnly) {
            parameters.add(9, "FX Send");
        }

        parameters.add(1, "Sample: Level");
        parameters.add(31, "Sample: Panorama");
        parameters.add(0, "Sample: Accent Amount");
        parameters.add(3, "Sample: Start Point");
        parameters.add(4, "Sample: Length");
        parameters.add(5, "Sample: Pitch");
        parameters.add(32, "Sample: Speed");

        if(!sampleOnly) {
            parameters.add(6, "Sample: Reverse");
            parameters.add(15, "Sample: Roll");
            parameters.add(10, "Filter: Type");
        }

        parameters.add(11, "Filter: Cutoff");
        parameters.add(12, "Filter: Resonance");
        if(!sampleOnly) {
            parameters.add(7, "Mod Env: Destination (Amp, Filter, Pitch)");
            parameters.add(8, "Mod Env: Type");
            parameters.add(13, "Mod Env: Reverse");
        }
        parameters.add(16, "Mod Env: Depth");
        if(!sampleOnly) {
            parameters.add(28, "Mod LFO: Destination (Amp, Filter, Pitch)");
        }
        parameters.add(29, "Mod LFO: Rate");
        parameters.add(30, "Mod LFO: Depth");
        if(!sampleOnly) {
            parameters.add(14, "Note No");
        }

        return parameters;
    }

    /**
     * Turns 0-based positions into a 1-based comma list, e.g. {0,2,5} gives "1,3,6". Null gives
     * the all-positions text from resources, and an empty array gives an empty string.
     */
    public String formatPositions(int[] positions) {
        String result = null;

        if(positions == null) {
            result = resources().getString(StringIds.allPositionsText);
            return result;
        }
        if(positions != null) {
            StringBuffer buf = new StringBuffer();
            for(int j = 0; j < positions.length; j++) {
                if(j > 0) {
                    buf.append(',');
                }
                buf.append(String.valueOf(positions[j] + 1));
            }

            result = buf.toString();
        }

        return result;
    }

    /**
     * Wires the six sample-tab buttons and makes the action, copy-confirm and clear-confirm rows
     * visible. By the code, copy leads to the sample reset list, options to the delete list and
     * assign to the parameter reset list. Each of those three builds a new dialog, and a new
     * selectedItems list, on every click.
     */
    public void bindSampleTab(View v, final int index) {
        ViewUtils.setupPanel(v.findViewById(ResourceIds.panelRoot));
        ViewUtils.findButton(v, ResourceIds.sampleCopyButton).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                createSampleCopyDialog(index).show();
            }
        });

        ViewUtils.findButton(v, ResourceIds.sampleOptionsButton).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                createSampleOptionsDialog(index).show();
            }
        });

        ViewUtils.findButton(v, ResourceIds.sampleAssignButton).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                createSampleAssignDialog(index).show();
            }
        });

        ViewUtils.findButton(v, ResourceIds.sampleActionButton).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showSampleActionDialog(index);
            }
        });

        v.findViewById(ResourceIds.sampleActionRow).setVisibility(View.VISIBLE);
        ViewUtils.findButton(v, ResourceIds.copyConfirmButton).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showCopyConfirmDialog(index);
            }
        });

        v.findViewById(ResourceIds.copyConfirmRow).setVisibility(View.VISIBLE);
        ViewUtils.findButton(v, ResourceIds.clearConfirmButton).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showClearConfirmDialog(index);
            }
        });

        v.findViewById(ResourceIds.clearConfirmRow).setVisibility(View.VISIBLE);
    }

    /**
     * Binds the toggle tab for pad index: three option toggles, the humanize and rename buttons,
     * the pure MIDI toggle and four group toggles. Each control is first set from the current
     * channel or bank state. The method returns before touching the view when no resources are
     * available.
     */
    public void bindToggleTab(View v, final int index) {
        final Resources res = resources();
        if(res == null) {
            return;
        }

        ViewUtils.setupPanel(v.findViewById(ResourceIds.panelRoot));
        final ChannelBuffer ch = sequencer.getParameterBank().tracks[index];

        final CustomToggleButton b0 = ViewUtils.findToggleButton(v, ResourceIds.firstOptionToggle);
        b0.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                sequencer.toggleFirstOption(index, 29);
                sequencer.refreshPad(index);
            }
        });

        b0.setChecked(ch.enabled);

        final CustomToggleButton b1 = ViewUtils.findToggleButton(v, ResourceIds.secondOptionToggle);
        b1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                sequencer.toggleSecondOption(index, 28);
                sequencer.refreshPad(index);
            }
        });

        b1.setChecked(ch.muted);

        final CustomToggleButton b2 = ViewUtils.findToggleButton(v, ResourceIds.thirdOptionToggle);
        b2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                sequencer.toggleThirdOption(index, 27);
                if(sequencer.arpController != null && index == sequencer.currentSlot) {
                    sequencer.refreshPadEditor();
                }
            }
        });

        b2.setChecked(ch.looped);

        CustomButton ctl = ViewUtils.findButton(v, ResourceIds.humanizeButton);
        // The listener keeps ctl, so the deferred HumanizeTimingApplyCallback can relabel this
        // same button after confirmation.
        ctl.setOnClickListener(new HumanizeTimingClickListener(this, ch, index, res, ctl));

        int value = ch.humanizeTiming;
        boolean enabled = (value != 0);
        // Same label rule as in the click listener: 0 shows the off text, and any other value
        // indexes GridBase.timingLabels and enables the button look.
        String title = (value == 0) ? res.getString(StringIds.humanizeOff) : res.getString(StringIds.humanizeValue, GridBase.timingLabels[value]);
        ViewUtils.setButtonState(ctl, enabled, title);

        ctl = ViewUtils.findButton(v, ResourceIds.renameButton);
        ctl.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showRenameDialog(index);
            }
        });
        CustomToggleButton pureMidiButton = ViewUtils.findToggleButton(v, ResourceIds.pureMidiToggle);
        pureMidiButton.setOnClickListener(new PureMidiClickListener(this, ch, index, res, pureMidiButton));

        pureMidiButton.setChecked(ch.midiMode);

        // Each group toggle gets its own two state drawables: the plain pair, and the lcsel pair
        // shown while that group's bank flag is set.
        Drawable layerPanelBkg = DrawableFactory.createDrawable(DrawableNames.statePair("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", true), null);
        final Drawable layerPanelBkgSel = DrawableFactory.createDrawable(DrawableNames.statePair("rbutton_on_lc_lcsel.9.png", "rbutton_off_lc_lcsel.9.png", true), null);
        final CustomToggleButton b6 = ViewUtils.findGroupToggleButton(v, ResourceIds.muteGroup1Toggle);

        b6.setLongClickable(true);
        // A click stores the toggle's new checked state for this pad in the bank's armed array.
        // Only checking, never unchecking, shows the notice, and only while the shared preference
        // "showSmpMuteGroupConfirm" is true; all four group toggles use that same key.
        b6.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                boolean c = ((CompoundButton)v).isChecked();
                sequencer.getParameterBank().armed[index] = c;
                sequencer.markChanged();

                ThemeUtil.PrefsStore pc = ThemeUtil.getPrefs(activity);
                if(pc.getBoolean("showSmpMuteGroupConfirm", true) && c) {
                    DialogHelper.showNotice(activity, res.getString(StringIds.muteGroupConfirmTitle), res.getString(StringIds.muteGroupConfirmMessage), "showSmpMuteGroupConfirm");
                }
            }
        });

        // a long click switches the group's alternate mode and its background
        b6.setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(View v) {
                // The flag is read before it is flipped, so !oldSm is the new value and selects
                // the matching background.
                boolean oldSm = sequencer.getParameterBank().flagA;
                sequencer.getParameterBank().flagA = !oldSm;
                sequencer.markChanged();

                Drawable layerPanelBkg1 = !oldSm ? layerPanelBkgSel : layerPanelBkg;
                b6.setBackground(layerPanelBkg1);
                b6.refreshBackground();
                // Returning true consumes the long press, so no click and no checked-state change
                // follows it.
                return true;
            }
        });
        // The initial background follows the stored flag, the same choice the long press makes
        // after flipping it.
        boolean sm6 = sequencer.getParameterBank().flagA;
        Drawable layerPanelBkg1 = sm6 ? layerPanelBkgSel : layerPanelBkg;
        b6.setBackground(layerPanelBkg1);
        b6.refreshBackground();

        b6.setChecked(sequencer.getParameterBank().armed[index]);
        // Group 2 repeats the pattern with bankArmed for the click and flagB for the long press,
        // using its own drawable instances.
        Drawable layerPanelBkg2 = DrawableFactory.createDrawable(DrawableNames.statePair("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", true), null);
        final Drawable layerPanelBkgSel2 = DrawableFactory.createDrawable(DrawableNames.statePair("rbutton_on_lc_lcsel.9.png", "rbutton_off_lc_lcsel.9.png", true), null);
        final CustomToggleButton b7 = ViewUtils.findGroupToggleButton(v, ResourceIds.muteGroup2Toggle);
        b7.setLongClickable(true);
        b7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean c = ((CompoundButton)v).isChecked();
                sequencer.getParameterBank().bankArmed[index] = c;
                sequencer.markChanged();

                ThemeUtil.PrefsStore pc = ThemeUtil.getPrefs(activity);
                if(pc.getBoolean("showSmpMuteGroupConfirm", true) && c) {
                    DialogHelper.showNotice(activity, res.getString(StringIds.muteGroupConfirmTitle), res.getString(StringIds.muteGroupConfirmMessage), "showSmpMuteGroupConfirm");
                }
            }
        });
        b7.setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(View v) {
                boolean oldSm = sequencer.getParameterBank().flagB;
                sequencer.getParameterBank().flagB = !oldSm;
                sequencer.markChanged();
                Drawable layerPanelBkg = !oldSm ? layerPanelBkgSel2 : layerPanelBkg2;
                b7.setBackground(layerPanelBkg);
                b7.refreshBackground();
                return true;
            }
        });

        boolean sm7 = sequencer.getParameterBank().flagB;
        Drawable layerPanelBkg3 = sm7 ? layerPanelBkgSel2 : layerPanelBkg2;
        b7.setBackground(layerPanelBkg3);
        b7.refreshBackground();
        b7.setChecked(sequencer.getParameterBank().bankArmed[index]);

        // Group 3 uses soloLocked for the click and flagC for the long press.
        Drawable layerPanelBkg4 = DrawableFactory.createDrawable(DrawableNames.statePair("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", true), null);
        final Drawable layerPanelBkgSel3 = DrawableFactory.createDrawable(DrawableNames.statePair("rbutton_on_lc_lcsel.9.png", "rbutton_off_lc_lcsel.9.png", true), null);
        final CustomToggleButton b8 = ViewUtils.findGroupToggleButton(v, ResourceIds.muteGroup3Toggle);
        b8.setLongClickable(true);
        b8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean c = ((CompoundButton)v).isChecked();
                sequencer.getParameterBank().soloLocked[index] = c;
                sequencer.markChanged();

                ThemeUtil.PrefsStore pc = ThemeUtil.getPrefs(activity);
                if(pc.getBoolean("showSmpMuteGroupConfirm", true) && c) {
                    DialogHelper.showNotice(activity, res.getString(StringIds.muteGroupConfirmTitle), res.getString(StringIds.muteGroupConfirmMessage), "showSmpMuteGroupConfirm");
                }
            }
        });
        b8.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                boolean oldSm = sequencer.getParameterBank().flagC;
                sequencer.getParameterBank().flagC = !oldSm;
                sequencer.markChanged();
                Drawable layerPanelBkg = !oldSm ? layerPanelBkgSel3 : layerPanelBkg4;
                b8.setBackground(layerPanelBkg);
                b8.refreshBackground();
                return true;
            }
        });
        boolean sm8 = sequencer.getParameterBank().flagC;
        Drawable layerPanelBkg5 = sm8 ? layerPanelBkgSel3 : layerPanelBkg4;
        b8.setBackground(layerPanelBkg5);
        b8.refreshBackground();
        b8.setChecked(sequencer.getParameterBank().soloLocked[index]);

        // Group 4 uses holdFlags for the click and flagD for the long press.
        Drawable layerPanelBkg6 = DrawableFactory.createDrawable(DrawableNames.statePair("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", true), null);
        final Drawable layerPanelBkgSel4 = DrawableFactory.createDrawable(DrawableNames.statePair("rbutton_on_lc_lcsel.9.png", "rbutton_off_lc_lcsel.9.png", true), null);
        final CustomToggleButton b9 = ViewUtils.findGroupToggleButton(v, ResourceIds.muteGroup4Toggle);
        b9.setLongClickable(true);
        b9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean c = ((CompoundButton)v).isChecked();

                sequencer.getParameterBank().holdFlags[index] = c;
                sequencer.markChanged();
                ThemeUtil.PrefsStore pc = ThemeUtil.getPrefs(activity);
                if(pc.getBoolean("showSmpMuteGroupConfirm", true) && c) {
                    DialogHelper.showNotice(activity, res.getString(StringIds.muteGroupConfirmTitle), res.getString(StringIds.muteGroupConfirmMessage), "showSmpMuteGroupConfirm");
                }
            }
        });

        b9.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                boolean oldSm = sequencer.getParameterBank().flagD;
                sequencer.getParameterBank().flagD = !oldSm;
                sequencer.markChanged();
                Drawable layerPanelBkg = !oldSm ? layerPanelBkgSel4 : layerPanelBkg6;
                b9.setBackground(layerPanelBkg);
                b9.refreshBackground();
                return true;
            }
        });

        boolean sm9 = sequencer.getParameterBank().flagD;
        Drawable layerPanelBkg7 = sm9 ? layerPanelBkgSel4 : layerPanelBkg6;
        b9.setBackground(layerPanelBkg7);
        b9.refreshBackground();
        b9.setChecked(sequencer.getParameterBank().holdFlags[index]);
    }

    /**
     * The edit button first asks for the tabbed dialog to be dismissed, then opens page 2 of
     * pageFiveButtons for this pad when a main screen exists. The button text is set from
     * resources each time the tab is bound.
     */
    public void bindMidiTab(View v, final int index) {
        final Resources res = resources();
        ViewUtils.setupPanel(v.findViewById(ResourceIds.panelRoot));

        CustomButton ctl = ViewUtils.findButton(v, ResourceIds.editPageButton);
        ctl.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                requestDialogDismiss();
                if(mainScreen != null)  {
                    mainScreen.pageFiveButtons.openPage(index, 2);
                }
            }
        });

        ctl.setText(res.getString(StringIds.midiButtonText));
    }

    /**
     * Shows the two edit rows, which open pages 0 and 1 for the pad, and a positions button that
     * leads to the radio dialog.
     */
    public void bindVelocityTab(View v, final int index) {
        ViewUtils.setupPanel(v.findViewById(ResourceIds.panelRoot));
        v.findViewById(ResourceIds.editPageRow).setVisibility(View.VISIBLE);
        v.findViewById(ResourceIds.altEditPageRow).setVisibility(View.VISIBLE);
        ViewUtils.findButton(v, ResourceIds.editPageButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                requestDialogDismiss();
                if(mainScreen != null) {
                    mainScreen.pageFiveButtons.openPage(index, 0);
                }
            }
        });

        ViewUtils.findButton(v, ResourceIds.altEditPageButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                requestDialogDismiss();
                if(mainScreen != null) {
                    mainScreen.pageFiveButtons.openPage(index, 1);
                }
            }
        });
        // The extra page row is shown and wired only when ConfigCheck.isAvailable(), and hidden
        // otherwise.
        if(ConfigCheck.isAvailable()) {
            v.findViewById(ResourceIds.extraPageRow).setVisibility(View.VISIBLE);
            ViewUtils.findButton(v, ResourceIds.extraPageButton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    requestDialogDismiss();
                    if(mainScreen != null) {
                        mainScreen.pageFiveButtons.openExtraPage(index);
                    }
                }
            });
        } else {
            v.findViewById(ResourceIds.extraPageRow).setVisibility(View.GONE);
        }

        ViewUtils.findButton(v, ResourceIds.positionsButton).setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                showRadioSelectDialog(index);
            }
        });
    }

    /**
     * Binds the layer tab's edit and load buttons. Both ask for the tabbed dialog to be dismissed,
     * close the editor if it is open, and open the sample browser for this pad. Edit passes the
     * pad's current spec, while load passes null. Load uses the locked button variant whenever
     * isUnlocked() is false.
     */
    public void bindLayerTab(View v, final int index) {
        ViewUtils.setupPanel(v.findViewById(ResourceIds.panelRoot));

        // Edit uses the normal button only when the editor is unlocked and the pad's sample spec
        // is not empty; otherwise the locked variant is found and wired with the same listener.
        boolean empty = SampleUtil.isEmpty(sequencer.getParameterBank().tracks[index].spec);
        (isUnlocked() && !empty ? ViewUtils.findButton(v, ResourceIds.editSampleButton) : ViewUtils.findLockedButton(v, ResourceIds.editSampleButton)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                requestDialogDismiss();
                if(ParameterEditor.this.isOpen()) {
                    ParameterEditor.this.close();
                }

                if(mainScreen != null) {
                    mainScreen.openSampleBrowser(1, index, sequencer.getParameterBank().tracks[index].spec);
                }
            }
        });

        (isUnlocked() ? ViewUtils.findButton(v, ResourceIds.loadSampleButton) : ViewUtils.findLockedButton(v, ResourceIds.loadSampleButton)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                requestDialogDismiss();
                if(isOpen()) {
                    close();
                }

                if(mainScreen != null) {
                    mainScreen.openSampleBrowser(1, index, null);
                }
            }
        });

    }

    /**
     * Copy and paste both ask for the tabbed dialog to be dismissed, then call the main screen for
     * this pad, and do nothing more when it is absent.
     */
    public void bindCopyTab(View v, final int index) {
        ViewUtils.setupPanel(v.findViewById(ResourceIds.panelRoot));
        ViewUtils.findButton(v, ResourceIds.copyButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                requestDialogDismiss();
                if(mainScreen != null) {
                    mainScreen.copyPad(index);
                }
            }
        });

        ViewUtils.findButton(v, ResourceIds.pasteButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                requestDialogDismiss();
                if(mainScreen != null) {
                    mainScreen.pastePad(index, -1);
                }
            }
        });
    }

    /**
     * Wires the position tab's edit, select, settings and load buttons; each first asks for the
     * tabbed dialog to be dismissed, and load uses the locked variant unless isUnlocked().
     */
    public void bindPositionTab(View v, final int index) {
        ViewUtils.setupPanel(v.findViewById(ResourceIds.panelRoot));
        ViewUtils.findButton(v, ResourceIds.positionEditButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                requestDialogDismiss();
                if(mainScreen != null) {
                    mainScreen.openPositionEditor(index);
                }
            }
        });

        View newView = ViewUtils.findButtonView(v, ResourceIds.positionSelectButton, true);
        newView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                requestDialogDismiss();
                if(mainScreen != null) {
                    mainScreen.openPositionSelect(index, false);
                }
            }
        });

        // The long press opens position select with true instead of false; returning true keeps
        // the short-click handler from also running.
        newView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                requestDialogDismiss();
                if(mainScreen != null) {
                    mainScreen.openPositionSelect(index, true);
                }

                return true;
            }
        });

        ViewUtils.findButton(v, ResourceIds.positionSettingsButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                requestDialogDismiss();
                if(mainScreen != null) {
                    mainScreen.openPositionSettings(index);
                }
            }
        });

        (isUnlocked() ? ViewUtils.findButton(v, ResourceIds.positionTabLoadButton) : ViewUtils.findLockedButton(v, ResourceIds.positionTabLoadButton)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                requestDialogDismiss();
                if(isOpen()) {
                    close();
                }

                if(mainScreen != null) {
                    mainScreen.openSampleBrowser(1, index, null);
                }
            }
        });

    }

    /**
     * Asks the main screen to check position code for index. Its callback opens the tabbed dialog
     * for pad code directly on the position tab, whose tag is the tabPosition string. Dialogs
     * opened this way do not update lastTabTag. Nothing happens when mainScreen is null.
     */
    public void runWithErrorFallback(final int code, int index) {
        if(mainScreen != null) {
            mainScreen.checkPosition(code, index, new Callback() {
                @Override
                public void invoke() {
                    showTabbedDialog(code, ParameterEditor.getResourcesForTabTitle(ParameterEditor.this).getString(StringIds.tabPosition));
                }
            });
        }
    }

    /**
     * Does not close anything itself: it gives the main screen a callback that calls
     * dismissDialog, so the tabbed dialog closes when the main screen invokes it.
     */
    public void requestDialogDismiss() {
        if(mainScreen != null) {
            mainScreen.setDismissCallback( new Callback() {

                @Override
                public void invoke() {
                    dismissDialog();
                }
            });
        }
    }

    /**
     * Called from the tabbed dialog's dismiss listener, so the callback set by
     * requestDialogDismiss does not stay after its dialog is gone.
     */
    public void clearDialogCallback() {
        if(mainScreen != null) {
            mainScreen.setDismissCallback(null);
        }
    }

    /**
     * The field starts with the current name and shows the default name as its hint. OK stores the
     * typed text, refreshes pad names and closes the tabbed dialog.
     */
    public void showRenameDialog(final int index) {
        final Resources res = resources();
        final ChannelBuffer ch = sequencer.getParameterBank().tracks[index];
        View v = LayoutInflater.from(activity).inflate(LayoutIds.rename_sample, null);
        final EditText et1 = (EditText)v.findViewById(ResourceIds.renameInput);

        String defaultName = ch.getDefaultName();
        et1.setHint(defaultName);
        et1.setText(ch.name);

        ((TextView)v.findViewById(ResourceIds.renameCaption)).setText(res.getString(StringIds.renameCaption, ViewUtils.getPadName(index), defaultName));
        ((Button)v.findViewById(ResourceIds.clear_rename)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                et1.setText(null);
            }
        });

        String titleString = ViewUtils.getPadName(index) + ": " + res.getString(StringIds.renameTitle);
        (new DialogBuilder(activity)).setTitle(titleString).setView(v).setPositiveButton(res.getString(StringIds.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                String text = et1.getText().toString();
                // An empty field sets the name to null instead of storing an empty string.
                if(text != null && text.length() > 0) {
                    ch.name = text;
                } else {
                    ch.name = null;
                }

                sequencer.refreshPadNames();
                dismissDialog();
            }
        }).setNegativeButton(res.getString(StringIds.cancel), Listeners.dismiss).show();
    }

    /**
     * Lets the user apply all positions or a subset for pad index. selectedPositions is reset to
     * null first, so each opening starts from all positions. The selected radio opens the position
     * list. OK applies the mask through applySelection and toasts the pattern number and the
     * formatted positions.
     */
    public void showRadioSelectDialog(final int index) {
        final Resources res = resources();
        selectedPositions = null;
        final View v = LayoutInflater.from(activity).inflate(LayoutIds.row_action, null);

        String msg = res.getString(StringIds.positionsDialogTitle);
        String title = ViewUtils.getPadName(index) + ": " + msg;
        final RadioButton pc0 = (RadioButton)v.findViewById(ResourceIds.allPositions);
        final RadioButton pc1 = (RadioButton)v.findViewById(ResourceIds.selectedPositions);

        pc0.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Choosing all drops any saved subset and puts the subset label back to its plain
                // text.
                selectedPositions = null;
                pc1.setText(res.getString(StringIds.selectedPositionsLabel));
            }
        });

        pc1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                showPositionSelectDialog(index, pc0, pc1);
            }
        });

        (new DialogBuilder(activity)).setTitle(title).setView(v).setPositiveButton(res.getString(StringIds.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dismissDialog();
                applySelection(index, selectedPositions);

                // The pattern is shown 1-based, so currentPattern() 0 appears as "1"; null
                // positions show the all-positions text.
                Toast.makeText(activity, res.getString(StringIds.positionsAppliedToast, String.valueOf(sequencer.currentPattern() + 1), formatPositions(selectedPositions)), Toast.LENGTH_SHORT).show();
            }
        }).setNegativeButton(res.getString(StringIds.cancel), Listeners.dismiss).show();
    }

    /**
     * Shows the options view of the modulation apply flow; its OK opens the parameter list with a
     * new PositionChooser from AppFlags.
     */
    public void showSampleActionDialog(final int index) {
        final Resources res = resources();
        View v = null;

        // A NullPointerException while building the options view ends the method with no dialog
        // shown.
        try {
            v = buildSampleActionView();
        } catch(NullPointerException e) {
            return;
        }
        String msg = res.getString(StringIds.modulationApplyTitle);
        String title = ViewUtils.getPadName(index) + ": " + msg;

        (new DialogBuilder(activity)).setTitle(title).setView(v).setPositiveButton(res.getString(StringIds.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                showSampleListDialog(index, AppFlags.createPositionChooser());
            }
        }).setNegativeButton(res.getString(StringIds.cancel), Listeners.dismiss).show();
    }

    /**
     * Sample-only list whose OK goes to ModulationApplyConfirmListener with the pad index and the
     * chooser pc; selectedItems is replaced first, as in the other list dialogs.
     */
    public void showSampleListDialog(final int index, final PositionChooser pc) {
        final Resources res = resources();
        selectedItems = new ArrayList();

        final ParameterList parameters = buildParameterList(sequencer.getParameterBank().tracks[index].rollCount, true);
        final ListView listView = new ListView(activity);
        listView.setChoiceMode(2);
        listView.setItemsCanFocus(false);
        listView.setFastScrollEnabled(false);
        listView.setCacheColorHint(0);
        listView.setAdapter(new CheckableListAdapter(activity, LayoutIds.checkable_list_item, ResourceIds.text1, parameters.names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int pos, long l) {
                try {
                    selectedItems.clear();
                    SparseBooleanArray selected = listView.getCheckedItemPositions();
                    for(int i = 0; i < parameters.count; i++) {
                        if(selected.get(i)) {
                            selectedItems.add(Integer.valueOf(i));
                        }
                    }
                } catch(NullPointerException e) { /* do nothing */ }
            }
        });

        String msg0 = res.getString(StringIds.modulationApplyTitle);
        String title = ViewUtils.getPadName(index) + ": " + msg0;

        (new DialogBuilder(activity)).setTitle(title).setView(listView).setPositiveButton(res.getString(StringIds.ok), new ModulationApplyConfirmListener(this, parameters, res, index, pc)).setNegativeButton(res.getString(StringIds.cancel), Listeners.dismiss).show();
    }

    /**
     * Lists positions 1 to bank.currentLevel as "Position k" rows, while pendingPositions collects
     * the ticked rows 0-based. OK with nothing ticked falls back to all positions and the pc0
     * radio. Otherwise the picks become selectedPositions, and pc1's label gains the list, e.g.
     * rows 0 and 2 add " (1,3)". Cancel, by button or back, reverts the radios to all only when no
     * subset was saved.
     */
    public void showPositionSelectDialog(final int index, final RadioButton pc0, final RadioButton pc1) {
        pendingPositions = new ArrayList();

        ParameterBank bank = sequencer.getParameterBank();
        final Resources res = resources();
        // The row count comes from the bank's current level at the moment the dialog opens.
        int n = bank.currentLevel;
        final String[] names = new String[n];
        for(int k = 0; k < n; k++) {
            names[k] = (new StringBuilder()).append("Position ").append(k + 1).toString();
        }

        final ListView listView = new ListView(activity);
        listView.setChoiceMode(2);
        listView.setItemsCanFocus(false);
        listView.setFastScrollEnabled(false);
        listView.setCacheColorHint(0);
        listView.setAdapter(new CheckableListAdapter(activity, LayoutIds.checkable_list_item, ResourceIds.text1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int pos, long l) {
                pendingPositions.clear();
                SparseBooleanArray selected = listView.getCheckedItemPositions();
                for(int i = 0; i < names.length; i++) {
                    if(selected.get(i)) {
                        pendingPositions.add(Integer.valueOf(i));
                    }
                }
            }
        });

        // A subset saved earlier is ticked again. setItemChecked does not fire the item click
        // listener, so the same indices are also added to pendingPositions by hand.
        if(selectedPositions != null) {
            for(int i = 0; i < selectedPositions.length; i++) {
                int pos = selectedPositions[i];
                listView.setItemChecked(pos, true);
                pendingPositions.add(Integer.valueOf(pos));
            }
        }

        String msg0 = res.getString(StringIds.selectPositionsTitle);
        String title = ViewUtils.getPadName(index) + ": " + msg0;

        (new DialogBuilder(activity)).setTitle(title).setView(listView).setPositiveButton(res.getString(StringIds.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ArrayList list = pendingPositions;
                pendingPositions = null;
                // Only the list is checked for emptiness; pendingPositions is non-null here
                // because it was assigned when this dialog was built.
                if(list.isEmpty()) {
                    selectedPositions = null;
                    pc0.setChecked(true);
                    pc1.setChecked(false);
                    pc1.setText(res.getString(StringIds.selectedPositionsLabel));

                    Toast.makeText(activity, res.getString(StringIds.noPositionSelected), Toast.LENGTH_SHORT).show();
                } else {
                    int selection[] = new int[list.size()];
                    for(int k = 0; k < list.size(); k++) {
                        selection[k] = ((Integer)list.get(k)).intValue();
                    }
                    selectedPositions = selection;
                    pc1.setText((new StringBuilder()).append(res.getString(StringIds.selectedPositionsLabel)).append(" (").append(formatPositions(selection)).append(")").toString());
                }
            }
        }).setNegativeButton(res.getString(StringIds.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // cancel() is used instead of dismiss so the OnCancelListener below also runs for
                // the cancel button.
                dialog.cancel();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // A subset saved by an earlier OK stays in force, so the radios only revert when
                // none exists.
                if(selectedPositions == null) {
                    pc0.setChecked(true);
                    pc1.setChecked(false);
                    pc1.setText(res.getString(StringIds.selectedPositionsLabel));
                }
            }
        }).show();
    }

    /**
     * The options view writes its choice straight into AppFlags.positionTarget. OK then opens the
     * parameter list that PositionActionConfirmListener and PositionActionOkListener act on.
     */
    public void showCopyConfirmDialog(final int index) {
        final Resources res = resources();
        View v = buildCopyOptionsView();
        String title = res.getString(StringIds.positionActionTitle);
        title = ViewUtils.getPadName(index) + ": " + title;

        (new DialogBuilder(activity)).setTitle(title).setView(v).setPositiveButton(res.getString(StringIds.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                showCopyListDialog(index);
            }
        }).setNegativeButton(res.getString(StringIds.cancel), Listeners.dismiss).show();
    }

    /**
     * Sample-only list for the position action; selectedItems is replaced first and OK goes to
     * PositionActionConfirmListener.
     */
    public void showCopyListDialog(final int index) {
        selectedItems = new ArrayList();

        final Resources res = resources();
        final ParameterList parameters = buildParameterList(sequencer.getParameterBank().tracks[index].rollCount, true);
        final ListView listView = new ListView(activity);
        listView.setChoiceMode(2);
        listView.setItemsCanFocus(false);
        listView.setFastScrollEnabled(false);
        listView.setCacheColorHint(0);
        listView.setAdapter(new CheckableListAdapter(activity, LayoutIds.checkable_list_item, ResourceIds.text1, parameters.names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int pos, long l) {
                try {
                    selectedItems.clear();
                    SparseBooleanArray selected = listView.getCheckedItemPositions();

                    for(int i = 0; i < parameters.count; i++) {
                        if(selected.get(i)) {
                            selectedItems.add(Integer.valueOf(i));
                        }
                    }

                } catch(NullPointerException e) { /* do nothing */ }
            }
        });

        String title0 = res.getString(StringIds.positionActionTitle);
        title0 = ViewUtils.getPadName(index) + ": " + title0;
        (new DialogBuilder(activity)).setTitle(title0).setView(listView).setPositiveButton(res.getString(StringIds.ok), new PositionActionConfirmListener(this, parameters, res, index)).setNegativeButton(res.getString(StringIds.cancel), Listeners.dismiss).show();
    }

    /**
     * The choice view writes AppFlags.clearTarget as 0, 1 or 2, matching its steps, step values
     * and both labels. OK closes the tabbed dialog and clears the pad with that target.
     */
    public void showClearConfirmDialog(final int index) {
        final Resources res = resources();
        View v = buildClearOptionsView();
        final String title = ViewUtils.getPadName(index) + ": " + res.getString(StringIds.clearTitle);

        (new DialogBuilder(activity)).setTitle(title).setView(v).setPositiveButton(res.getString(StringIds.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dismissDialog();
                sequencer.clearPad(index, AppFlags.clearTarget);
            }
        }).setNegativeButton(res.getString(StringIds.cancel), Listeners.dismiss).show();
    }

    /**
     * Opens the tabbed dialog with no forced tab, so it starts on lastTabTag when set and on the
     * first tab otherwise.
     */
    public void showDialogById(int code) {
        showTabbedDialog(code, null);
    }

    /**
     * Opens the seven-tab dialog for pad code unless one is already showing or resources are
     * missing. Tabs are added in onShow, and the tab change adapter binds each panel the first
     * time its tab is selected. The start tab is tabName when given, else the remembered
     * lastTabTag, else tab 0.
     */
    public void showTabbedDialog(final int code, final String tabName) {
        if(currentDialog != null) {
            return;
        }
        final Resources res = resources();
        if(res == null) {
            return;
        }

        final String tab0 = res.getString(StringIds.tabToggle);
        final String tab1 = res.getString(StringIds.tabPosition);
        final String tab2 = res.getString(StringIds.tabLayer);
        final String tab3 = res.getString(StringIds.tabVelocity);
        final String tab4 = res.getString(StringIds.tabMidi);
        final String tab5 = res.getString(StringIds.tabCopy);
        final String tab6 = res.getString(StringIds.tabSample);
        final View v = LayoutInflater.from(activity).inflate(LayoutIds.pattern_parameter_dialog, null);
        final View panel0 = v.findViewById(ResourceIds.toggleTabPanel);
        final View panel1 = v.findViewById(ResourceIds.positionTabPanel);
        final View panel2 = v.findViewById(ResourceIds.layerTabPanel);
        final View panel3 = v.findViewById(ResourceIds.velocityTabPanel);
        final View panel4 = v.findViewById(ResourceIds.midiTabPanel);
        final View panel5 = v.findViewById(ResourceIds.copyTabPanel);
        final View panel6 = v.findViewById(ResourceIds.sampleTabPanel);
        final CustomTabHost tabHost = (CustomTabHost)v.findViewById(android.R.id.tabhost);
        CustomTabHost.OnTabChangedAdapter tabChangedHandler = new CustomTabHost.OnTabChangedAdapter() {

            private boolean initialized = false;
            // Tab ids already bound in this dialog, so each panel's bind method runs at most once
            // however often its tab is selected again.
            private Set oneTimeSetup = new HashSet();

            @Override
            public void onTabChanged(String tabId) {
                // the first change comes from building the tabs and is not remembered
                if(initialized) {
                    // Only dialogs opened without a forced tab record the user's choice for the
                    // next opening.
                    if(tabName == null) {
                        lastTabTag = tabId;
                    }
                } else {
                    initialized = true;
                }

                if(oneTimeSetup.contains(tabId)) {
                    return;
                }
                oneTimeSetup.add(tabId);
                // Ids are compared with the tab strings passed as the second argument of
                // addContentTab in onShow, so both must come from the same resources.
                if(tab0.equals(tabId)) {
                    bindToggleTab(panel0, code);
                } else if(tab1.equals(tabId)) {
                    bindPositionTab(panel1, code);
                } else if(tab2.equals(tabId)) {
                    bindLayerTab(panel2, code);
                } else if(tab3.equals(tabId)) {
                    bindVelocityTab(panel3, code);
                } else if(tab4.equals(tabId)) {
                    bindMidiTab(panel4, code);
                } else if(tab5.equals(tabId)) {
                    bindCopyTab(panel5, code);
                } else if(tab6.equals(tabId)) {
                    bindSampleTab(panel6, code);
                }
            }
        };
        tabHost.setOnTabChangedAdapter(tabChangedHandler);

        Dialog dialog = new DialogBuilder(activity).setOnShowListener( new DialogInterface.OnShowListener() {

            public void onShow(DialogInterface dialog) {
                tabHost.resetTabs();
                tabHost.addContentTab(ResourceIds.toggleTabPanel, tab0, ViewUtils.getPadName(code));
                tabHost.addContentTab(ResourceIds.positionTabPanel, tab1, tab1);
                tabHost.addContentTab(ResourceIds.layerTabPanel, tab2, tab2);
                tabHost.addContentTab(ResourceIds.velocityTabPanel, tab3, tab3);
                tabHost.addContentTab(ResourceIds.midiTabPanel, tab4, tab4);
                tabHost.addContentTab(ResourceIds.copyTabPanel, tab5, tab5);
                tabHost.addContentTab(ResourceIds.sampleTabPanel, tab6, tab6);
                if(!ConfigCheck.isAvailable()) {
                    // Index 5 is the copy tab, counting from 0 in the order the tabs are added
                    // above.
                    tabHost.hideTab(5);
                }
                // A forced tab wins over the remembered one; with neither, tab 0, the toggle tab,
                // is selected.
                if(tabName != null) {
                    tabHost.setCurrentTabHostTabByTag(tabName);
                } else {
                    if (ParameterEditor.lastTabTag == null) {
                        tabHost.setCurrentTabHostTab(0);
                    } else {
                        tabHost.setCurrentTabHostTabByTag(ParameterEditor.lastTabTag);
                    }
                }

            }
        }).setView(v).create();
        // Stored before show, so any further request reaching the guard at the top returns instead
        // of opening a second dialog.
        currentDialog = dialog;
        currentDialog.setOnDismissListener( new DialogInterface.OnDismissListener() {

            public void onDismiss(DialogInterface dialog) {
                // Clearing the main screen's dismiss callback and the field lets the next request
                // open a new tabbed dialog.
                clearDialogCallback();
                currentDialog = null;
            }
        });
        currentDialog.show();
    }

    /**
     * Does nothing when no tabbed dialog is open; when one is, its dismiss listener then resets
     * currentDialog.
     */
    public void dismissDialog() {
        if(currentDialog != null) {
            currentDialog.dismiss();
        }
    }


    /* The options views of the sample tab's assign, copy and clear (see AppFlags). */
    public View buildSampleActionView() {
        return ViewUtils.shapeOptionsView(activity);
    }

    public View buildCopyOptionsView() {
        // The view starts on the current AppFlags.positionTarget, and each choice is written back
        // at once to that static field, so it carries over to later dialogs.
        return ViewUtils.valueView(activity, AppFlags.positionTarget, new ViewUtils.ChoiceListener() {
            @Override
            public void onChosen(int value) {
                AppFlags.positionTarget = value;
            }
        });
    }

    public View buildClearOptionsView() {
        // names[i] labels the value targets[i]; the current AppFlags.clearTarget is passed as the
        // preselected value.
        int[] names = {StringIds.clearSteps, StringIds.clearStepValues, StringIds.clearBoth};
        int[] targets = {0, 1, 2};
        return ViewUtils.choiceView(activity, names, targets, AppFlags.clearTarget, new ViewUtils.ChoiceListener() {
            @Override
            public void onChosen(int value) {
                AppFlags.clearTarget = value;
            }
        });
    }
}
