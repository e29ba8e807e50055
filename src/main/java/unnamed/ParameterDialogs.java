/*
 * Builds the parameter dialogs for a track, an aux track or the master (viewType 0, 1 or other)
 * and hosts the gain and pan presenters. One menu dialog offers clear, reset, remove, assign and
 * copy. Each choice opens a multi-choice parameter list whose item clicks rebuild
 * selectedPositions; its OK hands that list to a confirm listener, which reads and nulls it before
 * asking for a final confirmation. The menu is held in dialog until it is dismissed, so only one
 * is open at a time. Lifecycle and back-press events go to the base class first, then to both
 * presenters.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvilix.gstompercommon.GstBaseActivity;

import java.util.ArrayList;

@SuppressWarnings({"UnusedDeclaration", "RawUseOfParameterizedType"})
public abstract class ParameterDialogs extends BaseActivity2 {

    // Holds the open menu dialog, or null. buildMenuDialog refuses to open another while it is
    // set, and its dismiss listener clears it.
    public Dialog dialog = null;
    // Holds the positions checked in the most recently built list dialog. Each list builder sets a
    // new empty list, item clicks refill it, and the confirm listeners take it and set it to null;
    // a null value tells them the selection was already used.
    public ArrayList selectedPositions;

    public ParameterDialogs(GstBaseActivity gstBaseActivity, Integer integer) {
        super(gstBaseActivity, integer);
    }

    // Builds the remove dialog for the slot at position. When AppSettings.restricted is set it
    // returns a message-only dialog with just a cancel button, so no list and no
    // RemoveConfirmListener is created.
    public Dialog buildListDialog(final int position, final int viewType) {
        // A fresh empty list replaces any earlier selection before either branch runs.
        selectedPositions = new ArrayList();
        final Resources resources = resources();
         if (AppSettings.restricted) {
            return (new DialogBuilder(context)).setTitle(resources.getString(StringIds.restrictedTitle)).setMessage(resources.getString(StringIds.restrictedMessage)).setNegativeButton(resources.getString(StringIds.cancel), Listeners.dismiss).create();
        } else {
            final ParameterList parameterList = GainPresenter.getParameterList(viewType);
            final ListView listView = new ListView(context);
            // Mode 2 is ListView.CHOICE_MODE_MULTIPLE, which lets several parameters be checked; a
            // cache color hint of 0 is transparent.
            listView.setChoiceMode(2);
            listView.setItemsCanFocus(false);
            listView.setFastScrollEnabled(false);
            listView.setCacheColorHint(0);
            // Rows show parameterList.names, so a row position is also an index into that list's
            // names and ids arrays, which the confirm and item listeners rely on.
            listView.setAdapter(new ParameterListAdapter(context, LayoutIds.parameterListItem, ResourceIds.listItemText, parameterList.names));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    try {
                        // The selection is rebuilt from scratch on every click from the list
                        // view's checked positions, so unchecking a row drops it. With rows 3 and
                        // 1 checked, the list becomes [1, 3], because positions are scanned in
                        // ascending order up to parameterList.count.
                        selectedPositions.clear();
                        SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();

                        for (int i = 0; i < parameterList.count; i++) {
                            if (checkedItemPositions.get(i)) {
                                selectedPositions.add(i);
                            }
                        }
                    } catch (NullPointerException nullPointerException) {
                    }
                }
            });
            // gainPresenter formats the title from the slot and view type. OK hands the shared
            // selection to a RemoveConfirmListener, with viewType as its mode.
            return (new DialogBuilder(context)).setTitle(gainPresenter.formatTitle(position, viewType, resources.getString(StringIds.removeDialogTitle))).setView(listView).setPositiveButton(resources.getString(StringIds.ok), new RemoveConfirmListener(this, parameterList, resources, viewType, position)).setNegativeButton(resources.getString(StringIds.cancel), Listeners.dismiss).create();
        }
    }

    // Builds the clear dialog and fixes here which StatusItem gets cleared: tracks[position] for
    // viewType 0, auxTracks[position] for 1, and the grid's master for any other value, in which
    // case position only feeds the title.
    public Dialog buildFirstUnitDialog(final int position, final int viewType) {
        selectedPositions = new ArrayList();
        Resources resources = resources();
        StatusItem item;
        if (viewType != 0) {
            switch (viewType) {
                case 1:
                    item = sequencer.getCurrentGrid().auxTracks[position];
                    break;
                default:
                    item = sequencer.getCurrentGrid().master;
            }
        } else
            item = sequencer.getCurrentGrid().tracks[position];
        // The item is resolved from the grid that is current when the dialog is built, not when OK
        // is pressed.
        final StatusItem finalItem = item;
        final ParameterList parameterList = GainPresenter.getParameterList(viewType);
        final ListView listView = new ListView(context);
        listView.setChoiceMode(2);
        listView.setItemsCanFocus(false);
        listView.setFastScrollEnabled(false);
        listView.setCacheColorHint(0);
        listView.setAdapter(new ParameterListAdapter(context, LayoutIds.parameterListItem, ResourceIds.listItemText, parameterList.names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                try {
                    selectedPositions.clear();
                    SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();

                    for (int i = 0; i < parameterList.count; i++) {
                        if (checkedItemPositions.get(i)) {
                            selectedPositions.add(i);
                        }
                    }
                } catch (NullPointerException nullPointerException) {
                }
            }
        });
        // OK passes the resolved item to ClearConfirmListener, which later calls clearParameter on
        // it for each chosen id.
        return (new DialogBuilder(context)).setTitle(gainPresenter.formatTitle(position, viewType, resources.getString(StringIds.clearTitle))).setView(listView).setPositiveButton(resources.getString(StringIds.ok), new ClearConfirmListener(this, parameterList, resources, finalItem)).setNegativeButton(resources.getString(StringIds.cancel), Listeners.dismiss).create();
    }

    // Builds the reset dialog, choosing the StatusItem the same way as buildFirstUnitDialog. Only
    // the title and the listener differ: ResetConfirmListener leads to resetParameter for each
    // chosen id.
    public Dialog buildSecondUnitDialog(final int position, final int viewType) {
        selectedPositions = new ArrayList();
        Resources resources = resources();
        StatusItem item;
        if (viewType != 0) {
            switch (viewType) {
                case 1:
                    item = sequencer.getCurrentGrid().auxTracks[position];
                    break;
                default:
                    item = sequencer.getCurrentGrid().master;
            }
        } else
            item = sequencer.getCurrentGrid().tracks[position];
        final StatusItem finalItem = item;
        final ParameterList parameterList = GainPresenter.getParameterList(viewType);
        final ListView listView = new ListView(context);
        listView.setChoiceMode(2);
        listView.setItemsCanFocus(false);
        listView.setFastScrollEnabled(false);
        listView.setCacheColorHint(0);
        listView.setAdapter(new ParameterListAdapter(context, LayoutIds.parameterListItem, ResourceIds.listItemText, parameterList.names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                try {
                    selectedPositions.clear();
                    SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();

                    for (int i = 0; i < parameterList.count; i++) {
                        if (checkedItemPositions.get(i)) {
                            selectedPositions.add(i);
                        }
                    }
                } catch (NullPointerException nullPointerException) {
                }
            }
        });
        return (new DialogBuilder(context)).setTitle(gainPresenter.formatTitle(position, viewType, resources.getString(StringIds.resetDialogTitle))).setView(listView).setPositiveButton(resources.getString(StringIds.ok), new ResetConfirmListener(this, parameterList, resources, finalItem)).setNegativeButton(resources.getString(StringIds.cancel), Listeners.dismiss).create();
    }

    // Shows the parameter menu for slot index of the given view type. If a menu dialog is already
    // open, the call does nothing.
    public void buildMenuDialog(final int index, final int viewType) {
        if (dialog != null) {
            return;
        } else {
            View view = LayoutInflater.from(context).inflate(LayoutIds.parameterMenu, null);
            ViewUtils.setupLayout(view.findViewById(ResourceIds.menuLayout));
            // Each button builds a new sub-dialog on every click, so every list starts with a
            // fresh selection; the menu itself stays open beneath it.
            ViewUtils.findView(view, ResourceIds.clearButton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    buildFirstUnitDialog(index, viewType).show();
                }
            });
            ViewUtils.findView(view, ResourceIds.resetButton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    buildSecondUnitDialog(index, viewType).show();
                }
            });
            ViewUtils.findView(view, ResourceIds.removeButton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    buildListDialog(index, viewType).show();
                }
            });
            ViewUtils.findView(view, ResourceIds.assignButton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Assign and copy first show an options view and open their parameter lists
                    // only after OK is pressed there.
                    showViewConfirm(index, viewType);
                }
            });
            view.findViewById(ResourceIds.assignSection).setVisibility(View.VISIBLE);
            ViewUtils.findView(view, ResourceIds.copyButton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showConfirmWithView(index, viewType);
                }
            });
            view.findViewById(ResourceIds.copySection).setVisibility(View.VISIBLE);
            dialog = ((new DialogBuilder(context)).setView(view)).create();
            // Clearing the field on dismiss is what lets the next buildMenuDialog call open a menu
            // again; dismissDialog, called from the item listeners, triggers this.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    ParameterDialogs.this.dialog = null;
                }
            });
            dialog.show();
        }
    }

    // Shows the assign options view. On OK it opens the assign parameter list, passing the
    // position chooser that AppFlags returns at that moment. If building the options view throws
    // NullPointerException, nothing is shown.
    public void showViewConfirm(final int index, final int viewType) {
        Resources resources = resources();
        View view;
        try {
            view = createAssignOptionsView();
        } catch (NullPointerException nullPointerException) {
            return;
        }
        (new DialogBuilder(context)).setTitle(gainPresenter.formatTitle(index, viewType, resources.getString(StringIds.assignTitle))).setView(view).setPositiveButton(resources.getString(StringIds.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                confirmAssign(index, viewType, AppFlags.getPositionChooser());
            }
        }).setNegativeButton(resources.getString(StringIds.cancel), Listeners.dismiss).show();
    }

    // Builds and shows the assign list for slot index. OK hands the selection, viewType, index and
    // positionChooser to AssignConfirmListener.
    public void confirmAssign(final int index, final int viewType, final PositionChooser positionChooser) {
        selectedPositions = new ArrayList();
        Resources resources = resources();
        final ParameterList parameterList = GainPresenter.getParameterList(viewType);
        final ListView listView = new ListView(context);
        // These are the same list settings as in the other builders, written with named constants.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setItemsCanFocus(false);
        listView.setFastScrollEnabled(false);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setAdapter(new ParameterListAdapter(context, LayoutIds.parameterListItem, ResourceIds.listItemText, parameterList.names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                try {
                    selectedPositions.clear();
                    SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();

                    for (int i = 0; i < parameterList.count; i++)
                        if (checkedItemPositions.get(i)) {
                            selectedPositions.add(i);
                        }
                } catch (NullPointerException nullPointerException) {
                }
            }
        });
        (new DialogBuilder(context)).setTitle(gainPresenter.formatTitle(index, viewType, resources.getString(StringIds.assignTitle))).setView(listView).setPositiveButton(resources.getString(StringIds.ok), new AssignConfirmListener(this, parameterList, resources, viewType, index, positionChooser)).setNegativeButton(resources.getString(StringIds.cancel), Listeners.dismiss).show();
    }

    // Shows the copy options view, whose choice is stored in AppFlags.copyOption. On OK it opens
    // the copy parameter list through confirmAction.
    public void showConfirmWithView(final int index, final int viewType) {
        Resources resources = resources();
        View tmpView = createCopyOptionsView();
        (new DialogBuilder(context)).setTitle(gainPresenter.formatTitle(index, viewType, resources.getString(StringIds.copyTitle))).setView(tmpView).setPositiveButton(resources.getString(StringIds.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                confirmAction(index, viewType);
            }
        }).setNegativeButton(resources.getString(StringIds.cancel), Listeners.dismiss).show();
    }

    // Builds and shows the copy list for slot position. OK passes the selection to
    // CopyConfirmListener, with viewType as its mode.
    public void confirmAction(final int position, final int viewType) {
        selectedPositions = new ArrayList();
        Resources resources = resources();
        final ParameterList parameterList = GainPresenter.getParameterList(viewType);
        final ListView listView = new ListView(context);
        listView.setChoiceMode(2);
        listView.setItemsCanFocus(false);
        listView.setFastScrollEnabled(false);
        listView.setCacheColorHint(0);
        listView.setAdapter(new ParameterListAdapter(context, LayoutIds.parameterListItem, ResourceIds.listItemText, parameterList.names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                try {
                    selectedPositions.clear();
                    SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();

                    for (int i = 0; i < parameterList.count; i++) {
                        if (checkedItemPositions.get(i)) {
                            selectedPositions.add(i);
                        }
                    }
                } catch (NullPointerException nullPointerException) {
                }
            }
        });
        (new DialogBuilder(context)).setTitle(gainPresenter.formatTitle(position, viewType, resources.getString(StringIds.copyTitle))).setView(listView).setPositiveButton(resources.getString(StringIds.ok), new CopyConfirmListener(this, parameterList, resources, viewType, position)).setNegativeButton(resources.getString(StringIds.cancel), Listeners.dismiss).show();
    }

    // Dismisses the menu dialog if one is open, and its dismiss listener then sets dialog back to
    // null. When no menu is open, the call does nothing.
    public void dismissDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    // Passes a selected pan position on to sequencer.selectPan.
    public PanPresenter.Listener panListener = new PanPresenter.Listener() {
        public void onValueSelected(int position) {
            sequencer.selectPan(position);
        }
    };

    // Passes a selected gain position on to sequencer.selectGain.
    public GainPresenter.Listener gainListener = new GainPresenter.Listener() {
        public void onValueSelected(int position) {
            sequencer.selectGain(position);
        }
    };

    // Both presenters are built in field initializers with this activity, which Java runs only
    // after the superclass constructor returns.
    public GainPresenter gainPresenter = new GainPresenter(this);
    public PanPresenter panPresenter = new PanPresenter(this);

    @Override
    public void onActivate() {
        // The base class is activated first, then the gain presenter, then the pan presenter. The
        // null checks cover a call that arrives before the presenter fields are initialized.
        super.onActivate();
        if (gainPresenter != null) {
            gainPresenter.onActivate();
        }
        if (panPresenter != null) {
            panPresenter.onActivate();
        }
    }

    @Override
    public void onDeactivate() {
        // Deactivation follows the same order as onActivate: base class, then gain, then pan.
        super.onDeactivate();
        if (gainPresenter != null)
            gainPresenter.onDeactivate();
        if (panPresenter != null) {
            panPresenter.onDeactivate();
        }
    }

    @Override
    public void onAttach(ViewGroup viewGroup) {
        // Both presenters are attached to the same view group, after the base class has attached.
        super.onAttach(viewGroup);
        if (gainPresenter != null)
            gainPresenter.onAttach(viewGroup);
        if (panPresenter != null)
            panPresenter.onAttach(viewGroup);
    }

    @Override
    public boolean onBackPressed() {
        // The back press is offered to the base class first, then to the gain presenter, and to
        // the pan presenter only if gain did not consume it. True means one of them handled it.
        if (super.onBackPressed()) {
            return true;
        } else {
            return (gainPresenter != null && gainPresenter.onBackPressed())
                    || (panPresenter != null && panPresenter.onBackPressed());
        }
    }

    /* The options views of the menu's assign and copy (see AppFlags). */
    public View createAssignOptionsView() {
        // showViewConfirm treats a NullPointerException from this call as nothing to show.
        return ViewUtils.shapeOptionsView(context);
    }

    // Builds a chooser preset to the current AppFlags.copyOption. Each choice writes straight back
    // to AppFlags.copyOption, which CopyItemListener reads when a copy is applied.
    public View createCopyOptionsView() {
        return ViewUtils.valueView(context, AppFlags.copyOption, new ViewUtils.ChoiceListener() {
            @Override
            public void onChosen(int value) {
                AppFlags.copyOption = value;
            }
        });
    }
}
