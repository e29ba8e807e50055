package unnamed;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import com.jalvilix.android.common.view.CustomTabHost;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

/**
 * The static fields are shared by all editor instances and persist while the process lives.
 */
public abstract class PatternEditorBase extends BaseActivity2 {

    public void showChoiceDialog(final int choice) {
        // newFileDialog is set before show and cleared only in the dismiss listener, so at most
        // one choice dialog is open at a time.
        if ((!canShowDialog()) || (newFileDialog != null)) {
            return;
        }

        final Resources context = getAppResources();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View attachment = inflater.inflate(LayoutIds.exportChoice, null);

        final RadioButton juceContainer = (RadioButton) attachment.findViewById(ResourceIds.optionRadio);

        // 0 is View.VISIBLE, 8 is View.GONE and 4 is View.INVISIBLE. The option row appears only
        // for choices 0 and 1.
        if ((choice == 0) || (choice == 1)) {
            attachment.findViewById(ResourceIds.optionRow).setVisibility(0);
        }

        TextView title = (TextView) attachment.findViewById(ResourceIds.choiceTitle);

        // Choices 2, 3 and any others keep the title text from the layout.
        switch (choice) {
            case 0:
                title.setText(context.getString(StringIds.exportLabel));
                break;
            case 1:
                title.setText(context.getString(StringIds.selectLabel));
                break;
            case 2:
            case 3:
            default:
                break;
            case 4:
            case 8:
                title.setText(context.getString(StringIds.exportLabel));
        }

        boolean digitalInputs = ConfigCheck.lacksInstruments();
        boolean midiInputs = ConfigCheck.lacksChannels();

        // This is an else-if, so when both instruments and channels are lacking only the
        // instrument rows are hidden. The channel checkboxes are still disabled below through
        // midiInputs.
        if (digitalInputs) {
            attachment.findViewById(ResourceIds.instrumentLabel).setVisibility(8);
            attachment.findViewById(ResourceIds.instrumentGroup).setVisibility(8);
        } else if (midiInputs) {
            attachment.findViewById(ResourceIds.channelHeader).setVisibility(8);
            attachment.findViewById(ResourceIds.channelRowTop).setVisibility(8);
            attachment.findViewById(ResourceIds.channelRowMiddle).setVisibility(8);
            attachment.findViewById(ResourceIds.channelRowBottom).setVisibility(8);
        }

        final CheckBox[] aButton = {
                (CheckBox) attachment.findViewById(ResourceIds.channelCheck1),
                (CheckBox) attachment.findViewById(ResourceIds.channelCheck2),
                (CheckBox) attachment.findViewById(ResourceIds.channelCheck3),
                (CheckBox) attachment.findViewById(ResourceIds.channelCheck4),
                (CheckBox) attachment.findViewById(ResourceIds.channelCheck5),
                (CheckBox) attachment.findViewById(ResourceIds.channelCheck6),
                (CheckBox) attachment.findViewById(ResourceIds.channelCheck7),
                (CheckBox) attachment.findViewById(ResourceIds.channelCheck8),
                (CheckBox) attachment.findViewById(ResourceIds.channelCheck9),
                (CheckBox) attachment.findViewById(ResourceIds.channelCheck10),
                (CheckBox) attachment.findViewById(ResourceIds.channelCheck11),
                (CheckBox) attachment.findViewById(ResourceIds.channelCheck12),
                (CheckBox) attachment.findViewById(ResourceIds.channelCheck13),
                (CheckBox) attachment.findViewById(ResourceIds.channelCheck14),
                (CheckBox) attachment.findViewById(ResourceIds.channelCheck15),
                (CheckBox) attachment.findViewById(ResourceIds.channelCheck16),
                (CheckBox) attachment.findViewById(ResourceIds.channelCheck17),
                (CheckBox) attachment.findViewById(ResourceIds.channelCheck18),
                (CheckBox) attachment.findViewById(ResourceIds.channelCheck19),
                (CheckBox) attachment.findViewById(ResourceIds.channelCheck20),
                (CheckBox) attachment.findViewById(ResourceIds.channelCheck21),
                (CheckBox) attachment.findViewById(ResourceIds.channelCheck22),
                (CheckBox) attachment.findViewById(ResourceIds.channelCheck23),
                (CheckBox) attachment.findViewById(ResourceIds.channelCheck24)
        };

        final CheckBox[] bButton = {
                (CheckBox) attachment.findViewById(ResourceIds.instrumentCheck1),
                (CheckBox) attachment.findViewById(ResourceIds.instrumentCheck2),
                (CheckBox) attachment.findViewById(ResourceIds.instrumentCheck3),
                (CheckBox) attachment.findViewById(ResourceIds.instrumentCheck4),
                (CheckBox) attachment.findViewById(ResourceIds.instrumentCheck5),
                (CheckBox) attachment.findViewById(ResourceIds.instrumentCheck6),
                (CheckBox) attachment.findViewById(ResourceIds.instrumentCheck7),
                (CheckBox) attachment.findViewById(ResourceIds.instrumentCheck8),
                (CheckBox) attachment.findViewById(ResourceIds.instrumentCheck9),
                (CheckBox) attachment.findViewById(ResourceIds.instrumentCheck10),
                (CheckBox) attachment.findViewById(ResourceIds.instrumentCheck11),
                (CheckBox) attachment.findViewById(ResourceIds.instrumentCheck12)
        };

        ParameterBank instruments = engine.getParameterBank();

        ChannelBuffer[] instrument = instruments.channelSlots;
        Instrument[] convertedInstrument = instruments.instrumentSlots;

        int color = ThemeColors.disabledText();

        // All 24 channel boxes are labelled. Boxes at or past channelLimit, or every box when
        // channels are lacking, are disabled and greyed. Choices 0 and 8 pre-check used or
        // selected channels, and choice 4 pre-checks only selected ones. Any other choice checks
        // every enabled box.
        for (int j = 0; j < 24; ++j) {

            aButton[j].setText(ViewUtils.channelLabel(j));

            if ((j >= AppFlags.channelLimit) || (midiInputs)) {
                aButton[j].setEnabled(false);
                aButton[j].setTextColor(color);
            } else if ((choice == 0) || (choice == 4) || (choice == 8)) {

                boolean isExportable = instruments.isChannelUsed(instrument[j]);
                boolean isVisible = instruments.isChannelSelected(instrument[j]);

                if (choice == 4) {
                    aButton[j].setChecked(isVisible);
                } else {
                    // For choices 0 and 8 a box can end up checked but disabled, when the item is
                    // selected but not used. The OK handler counts only boxes that are both
                    // checked and enabled, so such an item is never passed on.
                    aButton[j].setChecked(isVisible || isExportable);
                }

                if (!isExportable) {
                    aButton[j].setEnabled(false);
                    aButton[j].setTextColor(color);
                }

            } else {
                aButton[j].setChecked(true);
            }
        }

        // Same rules as the channel loop, for the 12 instrument boxes, using instrumentLimit and
        // digitalInputs.
        for (int j2 = 0; j2 < 12; ++j2) {

            bButton[j2].setText(ViewUtils.instrumentLabel(j2));

            if ((j2 >= AppFlags.instrumentLimit) || (digitalInputs)) {
                bButton[j2].setEnabled(false);
                bButton[j2].setTextColor(color);
            } else if ((choice == 0) || (choice == 4) || (choice == 8)) {

                boolean isExportable = instruments.isInstrumentUsed(convertedInstrument[j2]);
                boolean isVisible = instruments.isInstrumentSelected(convertedInstrument[j2]);

                if (choice == 4) {
                    bButton[j2].setChecked(isVisible);
                } else {
                    bButton[j2].setChecked(isVisible || isExportable);
                }

                if (!isExportable) {
                    bButton[j2].setEnabled(false);
                    bButton[j2].setTextColor(color);
                }

            } else {
                bButton[j2].setChecked(true);
            }

        }

        // Select all and select none touch only enabled boxes, so disabled boxes keep the state
        // set above.
        attachment.findViewById(ResourceIds.selectAllButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                for (int i = 0; i < aButton.length; ++i) {
                    if (aButton[i].isEnabled()) {
                        aButton[i].setChecked(true);
                    }
                }

                for ( int j = 0; j < bButton.length; ++j) {
                    if (bButton[j].isEnabled()) {
                        bButton[j].setChecked(true);
                    }
                }
            }
        });

        attachment.findViewById(ResourceIds.selectNoneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                for (int n = 0; n < aButton.length; ++n) {
                    if (aButton[n].isEnabled()) {
                        aButton[n].setChecked(false);
                    }
                }

                for (int n = 0; n < bButton.length; ++n) {
                    if (bButton[n].isEnabled()) {
                        bButton[n].setChecked(false);
                    }
                }

            }
        });

        // Choice 4 opens the advanced panel at once and removes the button that would reveal it.
        if (choice == 4) {
            attachment.findViewById(ResourceIds.advancedPanel).setVisibility(0);
            attachment.findViewById(ResourceIds.advancedButton).setVisibility(8);
        } else {

            final Button juceButton = (Button) attachment.findViewById(ResourceIds.advancedButton);
            juceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    attachment.findViewById(ResourceIds.advancedPanel).setVisibility(0);
                    juceButton.setVisibility(8);
                }
            });
        }

        final Spinner spinnerView = (Spinner) attachment.findViewById(ResourceIds.targetSpinner);

        // The target picker is set up only for choice 8 when export targets exist. Otherwise the
        // spinner stays unset, and the OK handler uses -1 in its place.
        if ((choice == 8) && (ConfigCheck.hasExportTargets())) {

            TextView viewText = (TextView) attachment.findViewById(ResourceIds.targetText);

            String autoFilename = context.getString(StringIds.targetFormat, context.getString(StringIds.targetName));

            viewText.setText(autoFilename);

            // INVISIBLE rather than GONE, so the info keeps its space in the layout.
            attachment.findViewById(ResourceIds.targetInfo).setVisibility(4);

            final Button view = (Button) attachment.findViewById(ResourceIds.targetButton);

            view.setVisibility(0);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    attachment.findViewById(ResourceIds.targetPanel).setVisibility(0);
                    // Here view is the click parameter, which is the target button itself, so the
                    // button hides itself.
                    view.setVisibility(8);
                }
            });

            ArrayAdapter adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, getButtonLabels());

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerView.setAdapter(adapter);
            spinnerView.setSelection(0);

            attachment.findViewById(ResourceIds.targetApplyButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int number = spinnerView.getSelectedItemPosition();

                    PatternEditorBase.this.onTargetChosen(number);
                }
            });
        }

        String uri;

        // Choices other than 0, 1, 4 and 8 get a null title.
        switch (choice) {
            default:
                uri = null;
                break;
            case 0:
                uri = context.getString(StringIds.exportTitle);
                break;
            case 1:
                uri = context.getString(StringIds.selectionTitle);
                break;
            case 4:
                uri = context.getString(StringIds.overwriteTitle);
                break;
            case 8:
                uri = context.getString(StringIds.exportTargetTitle);
                break;
        }

        String neutralButton = context.getString(StringIds.ok);
        String negativeButton = context.getString(StringIds.cancel);

        Dialog choiceDialog = new DialogBuilder(activity).setTitle(uri).setView(attachment).setPositiveButton(neutralButton, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                boolean flag = juceContainer.isChecked();

                IndexSet juceSet = new IndexSet(24);

                // Selected indices are the checkbox positions, 0 to 23 for channels and 0 to 11
                // for instruments. Disabled boxes are skipped even when checked.
                for (int n = 0; n < aButton.length; ++n) {
                    if (aButton[n].isChecked() && aButton[n].isEnabled()) {
                        juceSet.add(n);
                    }
                }

                IndexSet variables = new IndexSet(12);

                for (int n = 0; n < bButton.length; ++n) {
                    if (bButton[n].isChecked() && bButton[n].isEnabled()) {
                        variables.add(n);
                    }
                }

                // An empty selection shows an error instead of acting. For choices outside 0, 1, 4
                // and 8, title and message are both null.
                if (juceSet.size + variables.size <= 0) {

                    String i;
                    String line;

                    switch (choice) {
                        default:
                            i = null;
                            line = null;
                            break;

                        case 0:
                            i = context.getString(StringIds.errorTitle);
                            line = context.getString(StringIds.exportErrorMessage);
                            break;
                        case 1:
                            i = context.getString(StringIds.errorTitle);
                            line = context.getString(StringIds.selectionErrorMessage);
                            break;
                        case 4:
                            i = context.getString(StringIds.errorTitle);
                            line = context.getString(StringIds.overwriteErrorMessage);
                            break;
                        case 8:
                            i = context.getString(StringIds.targetErrorTitle);
                            line = context.getString(StringIds.targetErrorMessage);
                    }

                    new DialogBuilder(PatternEditorBase.this.activity).setTitle(i).setMessage(line).setPositiveButton(context.getString(StringIds.ok), Listeners.dismissListener)
                            .show();

                } else {

                    int[] tabs = juceSet.toArray();
                    int[] tracks = variables.toArray();

                    // Choice 4 and unknown choices return without showing a status. Only choices
                    // 0, 1 and 8 call showStatus.
                    switch (choice) {
                        default:
                            return;
                        case 0:
                            // The selections fill the last two slots of showExportDialog (endEntry
                            // and samples), and startEntry is null. For choice 8, juce is always
                            // false and the spinner position travels as count, or -1 when there
                            // are no export targets.
                            showExportDialog(0, flag, -1, null, tabs, tracks);
                            showStatus(ViewUtils.exportStatus);
                            break;
                        case 1:
                            exportWithSelection(flag, tabs, tracks);
                            showStatus(5);
                            break;
                        case 4:
                            confirmOverwrite(tabs, tracks);
                            return;
                        case 8:
                            int index = -1;

                            if (ConfigCheck.hasExportTargets()) {
                                index = spinnerView.getSelectedItemPosition();
                            }

                            showExportDialog(8, false, index, null, tabs, tracks);
                            showStatus(ViewUtils.exportStatus);
                    }

                }
            }
        }).setNegativeButton(negativeButton, Listeners.dismissListener).create();
        // Stored before show so the guard at the top of the method already sees it. The dismiss
        // listener releases it.
        this.newFileDialog = choiceDialog;
        choiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                PatternEditorBase.this.newFileDialog = null;
            }
        });
        choiceDialog.show();
    }

    public void showActionsDialog() {
        // At most one actions dialog at a time. The field is cleared on dismiss.
        if (actionDialog != null) {
            return;
        }
        getAppResources();
        View view = LayoutInflater.from(activity).inflate(LayoutIds.actionsDialog, null);
        ViewUtils.applyHeaderStyle(view.findViewById(ResourceIds.actionsHeader));
        ViewUtils.findButton(view, ResourceIds.primaryActionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                PatternEditorBase.this.runPrimaryAction(true);
            }
        });
        // A long click passes longPress = true. Returning true consumes the event, so the plain
        // click handler does not also run.
        View mainButton = ViewUtils.findHoldButton(view, ResourceIds.mainActionButton, true);
        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                PatternEditorBase.this.runMainAction(true, false);
            }
        });
        mainButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View clicked) {
                PatternEditorBase.this.runMainAction(true, true);
                return true;
            }
        });
        ViewUtils.findButton(view, ResourceIds.secondaryActionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                PatternEditorBase.this.runSecondaryAction(true);
            }
        });
        Dialog dialog = new DialogBuilder(activity).setView(view).create();
        actionDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                PatternEditorBase.this.actionDialog = null;
            }
        });
        dialog.show();
    }

    /**
     * Validation runs only for format 5 when the sample path is not yet ready. Only then are the
     * progress screen and listener used. Loading runs on dispatcher queue 3.
     */
    public void loadSample(SampleInfo sampleInfo, int sampleSlot, int sampleFormat) {

        final ChannelBuffer resampledBuffer = engine.getParameterBank().channelSlots[sampleSlot];
        boolean validateAudio = false;

        if (sampleFormat == 5) {
            validateAudio = !SampleValidator.isReady(sampleInfo.path);
        }

        // Final copies are needed because the anonymous classes below capture them.
        final boolean finalValidateAudio = validateAudio;
        final int finalSampleSlot = sampleSlot;
        final SampleInfo finalSampleInfo = sampleInfo;

        if (validateAudio) {
            screen.showProgress(100);
        }

        final ProgressListener progressListener = new ProgressListener() {
            @Override
            public void onStart() {
                PatternEditorBase.this.screen.setStage(1);
            }

            @Override
            public void onProgress(int progress) {
                PatternEditorBase.this.screen.setProgress(progress);
            }
        };

        Runnable task = new Runnable() {

            @Override
            public void run() {
                // On failure the error is logged and the engine is not notified or marked
                // modified. The screen is hidden either way, even when no progress was shown.
                try {
                    resampledBuffer.load(finalSampleInfo, finalValidateAudio ? progressListener : null);
                    PatternEditorBase.this.engine.onSampleLoaded(finalSampleSlot);
                    PatternEditorBase.this.engine.markModified();
                    PatternEditorBase.this.engine.refreshDisplay();
                } catch (Exception e) {
                    PatternEditorBase.this.logError("Unable to load Sample '" + finalSampleInfo.fileName + "'!", e);
                } finally {
                    PatternEditorBase.this.screen.hide();
                }
            }
        };
        Dispatcher.post(3, task);
    }

    /**
     * copyCount is reset to 1 on every open and stays within 1 to 32. It is an instance field read
     * when OK is pressed, so it holds whatever the last opened export dialog set.
     */
    public void showExportDialog(final int type, final boolean juce, final int count, final int[] startEntry, final int[] endEntry, final int[] samples) {
        final Resources context = getAppResources();
        View view = LayoutInflater.from(activity).inflate(LayoutIds.exportOptions, null);
        final CheckBox selectBox = (CheckBox) view.findViewById(ResourceIds.optionCheck);
        selectBox.setChecked(true);
        copyCount = 1;

        final TextView countView = (TextView) view.findViewById(ResourceIds.countText);

        countView.setText(String.valueOf(copyCount));
        view.findViewById(ResourceIds.countUpButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (copyCount < 32) {
                    TextView localTextView = countView;
                    int i = 1 + copyCount;
                    copyCount = i;
                    localTextView.setText(String.valueOf(i));
                }
            }
        });
        view.findViewById(ResourceIds.countDownButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (copyCount > 1) {
                    TextView localTextView = countView;
                    int i = -1 + copyCount;
                    copyCount = i;
                    localTextView.setText(String.valueOf(i));
                }
            }
        });
        TextView textView = (TextView) view.findViewById(ResourceIds.exportInfoText);
        String message;
        // An unknown type logs an error and returns before any dialog is built. Only types 0 and 7
        // show the option panel.
        switch (type) {
            default:
                logError("Unknown Export Type!", null);
                return;
            case 7:
                view.findViewById(ResourceIds.optionPanel).setVisibility(View.VISIBLE);
                textView.setText(context.getString(StringIds.exportInfo, context.getString(juce ? StringIds.optionOn : StringIds.optionOff)));
                message = context.getString(StringIds.altExportTitle);
                break;
            case 8:
                // Type 8 is reached from showChoiceDialog with juce false, so the info argument is
                // the empty string there.
                textView.setText(context.getString(StringIds.exportInfo, juce ? context.getString(StringIds.optionExtra) : ""));
                message = context.getString(StringIds.exportTargetTitle);
                break;
            case 0:
                view.findViewById(ResourceIds.optionPanel).setVisibility(View.VISIBLE);
                textView.setText(context.getString(StringIds.exportInfo, juce ? context.getString(StringIds.optionExtra) : ""));
                message = context.getString(StringIds.exportTitle);
                break;
            case 9:
                textView.setText(context.getString(StringIds.exportInfo, context.getString(juce ? StringIds.optionOn : StringIds.optionOff)));
                message = context.getString(StringIds.sampleExportTitle);
                break;
        }

        new DialogBuilder(activity).setTitle(message).setView(view).setPositiveButton(context.getString(StringIds.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                switch (type) {
                    default:
                        logError("Unknown Export Type!", null);
                        break;
                    case 7:
                    case 0:
                        boolean checked = selectBox.isChecked();
                        applySampleSlot(null, type, juce, startEntry, endEntry, samples, -1, checked, copyCount, false);
                        break;
                    case 8:
                        exportToTarget(copyCount, count, endEntry, samples);
                        break;
                    case 9:
                        selectSamples(startEntry, copyCount, count);
                }
            }
        }).setNegativeButton(context.getString(StringIds.cancel), Listeners.dismissListener).show();
    }

    /**
     * The permission request happens only on a short press. A long press goes straight to
     * runConfirmedAction even when the permission is missing. Both paths use action code 5.
     */
    public void runMainAction(final boolean fromDialog, final boolean longPress) {
        if (!longPress && Permissions.mustRequest(activity, 1)) {
            Permissions.request(activity, 5, 1, new Callback() {
                @Override
                public void onDone() {
                    PatternEditorBase.this.runConfirmedAction(5, fromDialog, longPress);
                }
            });
            return;
        }
        runConfirmedAction(5, fromDialog, longPress);
    }

    /**
     * Only one MIDI load runs at a time. If tryAcquireLoad fails, the task returns at once, and
     * releaseLoad in the finally block is reached only after a successful acquire. Parsing runs on
     * dispatcher queue 3, and the parsed ListData goes back through the handler to
     * showTrackPicker.
     */
    public void loadMidiFile(final String path) {
        screen.showBusy();

        final Handler handler = new ItemHandler(this);

        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (!PatternEditorBase.tryAcquireLoad()) {
                    return;
                }

                try {
                    MidiData importData = MidiParser.parse(path);
                    ListData loadedData = new ListData(importData, path, false);
                    Message message = new Message();
                    message.obj = loadedData;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    PatternEditorBase.this.logError("Unable to load MIDI File \'" + path + "\'!", e);
                } finally {
                    PatternEditorBase.this.screen.hide();
                    PatternEditorBase.releaseLoad();
                }
            }
        };

        Dispatcher.post(3, task);
    }

    public abstract void exportWithSelection(boolean checked, int[] channels, int[] instruments);

    public void showTabsDialog() {
        showTabbedDialog(null);
    }

    /**
     * A modified buffer has its flag cleared and marks the engine modified once, before the
     * browser opens.
     */
    public void showSampleOptions(int slot, int startMode, Callback callback) {
        ChannelBuffer buf = engine.getParameterBank().channelSlots[slot];
        if (buf.modified) {
            buf.modified = false;
            engine.markModified();
        }
        SampleInfo extra = buf.sampleInfo;
        String srcDir = extra.path;
        int type;
        String entry;
        // While busy, the browser starts at doneMessage instead of the sample's own file name.
        if (busy) {
            entry = doneMessage;
        } else {
            entry = extra.fileName;
        }
        // A name with a known extension opens in mode 5. Otherwise mode 4 is used, and the start
        // entry is dropped when the sample's directory is missing.
        if (entry != null && PathBuilder.hasKnownExtension(entry)) {
            type = 5;
        } else {
            if (SampleUtil.isMissing(srcDir)) {
                entry = null;
            }
            type = 4;
        }
        new FileBrowserDialog(activity, 0).setMode(type).setListener(new SampleLoadHandler(this, callback, type, buf, slot)).open(entry, startMode);
    }

    public void pickDocument() {
        int[] types;
        // The MIME type list depends on the configuration. When none of the three checks holds, no
        // picker is launched.
        if (ConfigCheck.hasAllFeatures()) {
            types = new int[]{1, 0, 6, 7, 2, 3, 17};
        } else if (ConfigCheck.lacksInstruments()) {
            types = new int[]{7, 2, 17};
        } else {
            if (!ConfigCheck.lacksChannels()) {
                return;
            }
            types = new int[]{6, 3, 17};
        }
        Intent intent = Intents.create("android.intent.action.OPEN_DOCUMENT", "*/*");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.putExtra("android.intent.extra.MIME_TYPES", PathBuilder.mimeTypes(types, true));
        getAppResources();
        intent.putExtra("android.provider.extra.INITIAL_URI", DocumentUris.initialUri(null));
        // The flag is set before launching so it is already true when the activity pauses for the
        // picker. The result returns with request code 100.
        ViewUtils.externalActivityPending = true;
        launchForResult(intent, 100);
    }

    /**
     * errorDialog guards against a second tabbed dialog and is cleared on dismiss. A non-null hint
     * selects that tab and is not remembered. With no hint, the last chosen tab is reopened, or
     * the first tab if none.
     */
    public void showTabbedDialog(final String hint) {
        if (errorDialog != null) {
            return;
        }

        Resources tabbedPaneComponent = getAppResources();

        final String tabOne = tabbedPaneComponent.getString(StringIds.samplesTab);
        final String tabTwo = tabbedPaneComponent.getString(StringIds.presetsTab);

        View view = LayoutInflater.from(activity).inflate(LayoutIds.tabbedDialog, null);

        final View tabOneView = view.findViewById(ResourceIds.sampleTab);
        final View tabTwoView = view.findViewById(ResourceIds.presetTab);

        final CustomTabHost tabbedPaneComponent2 = (CustomTabHost) view.findViewById(android.R.id.tabhost);

        tabbedPaneComponent2.setOnTabChangedAdapter(new CustomTabHost.TabChangeAdapter() {
            public boolean initialized = false;
            // Each tab's buttons are built only the first time its tag is seen in this dialog.
            // Tags are the tab labels, so the comparisons below depend on those strings.
            public Set seenTabs = new HashSet<>();

            @Override
            public void onTabChanged(String tag) {
                // The first change comes from building the tabs, so it is not remembered
                if (initialized) {
                    if (hint == null) {
                        lastMessage = tag;
                    }
                } else {
                    initialized = true;
                }

                if (seenTabs.contains(tag)) {
                    return;
                }

                seenTabs.add(tag);

                if (tabOne.equals(tag)) {
                    initSampleSlotButtons(tabOneView);
                } else if (tabTwo.equals(tag)) {
                    initPresetButtons(tabTwoView);
                }
            }
        });

        Dialog errorDialog = new DialogBuilder(activity).withOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Tabs are cleared and added again on every show, which keeps repeated onShow
                // calls from duplicating them.
                tabbedPaneComponent2.clearTabs();
                tabbedPaneComponent2.addTab(ResourceIds.sampleTab, tabOne, tabOne);
                tabbedPaneComponent2.addTab(ResourceIds.presetTab, tabTwo, tabTwo);
                if (hint == null) {
                    if (lastMessage == null) {
                        tabbedPaneComponent2.setCurrentTabHostTab(0);
                    } else {
                        String hintTwo = lastMessage;
                        tabbedPaneComponent2.setCurrentTabHostTabByTag(hintTwo);
                    }
                } else {
                    tabbedPaneComponent2.setCurrentTabHostTabByTag(hint);
                }

            }
        }).setView(view).create();
        this.errorDialog = errorDialog;
        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                PatternEditorBase.this.errorDialog = null;
            }
        });
        errorDialog.show();
    }

    /**
     * Forwards to loadPattern unchanged, with null as its last argument.
     */
    public void saveFile(final String line, final int fileName, final int entry, final boolean track) {
        loadPattern(line, fileName, entry, track, null);
    }

    public abstract void refreshLists();
}
