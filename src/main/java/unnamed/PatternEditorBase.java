package unnamed;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.gstompercommon.GstBaseActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import java.lang.ref.WeakReference;


public abstract class PatternEditorBase extends BaseEditorActivity {

    /**
     * Both lock flags are static and shared by every editor instance. The try and unlock methods
     * below change them under the class monitor.
     */
    public static boolean processingLocked;
    public static boolean operationLocked;
    public static Registry sharedState = new Registry();
    public static String lastEditedName = null;
    public static String keptSoundName = null;
    public static boolean keepSoundName = false;
    public static boolean loadInProgress = false;
    public static String lastTabTag = null;
    public static int clickCounter = 0;
    public static DragListener activeHandler = null;
    public static String lastFileName = null;
    public static String lastMessage = null;
    public Callback actionListener;
    public String lastFilePath;
    public int selectedIndex;
    public int copyCount;
    public String categoryText;
    public String pendingName;
    public StatusPanel statusPanel;
    public StatusTracker statusTracker;
    public ProgressSink progressTracker;
    public Dialog dialog = null;
    public AlertDialog alertDialog = null;
    public Dialog clearPromptDialog = null;
    public boolean busy = false;
    public Dialog finalizeDialog = null;
    public Dialog dialogSmoothDelete = null;
    public Thread mWorkerThread = null;
    public boolean cancelRequested = false;
    public boolean pendingReload = false;
    public Dialog renameDialog = null;

    /* Runs the background checks and reports any problem on the UI thread. */
    public BackgroundCheck startupCheck = new BackgroundCheck() {
        @Override
        public void perform() {
            // The checks run in a fixed order. Each failure posts exactly one report to the
            // handler and returns, so at most one result reaches the UI per run and later checks
            // are skipped. A missing status reports 99 before anything else is looked at.
            UsageLimits.Status status = PatternEditorBase.this.engine.getLimitStatus();
            if (status == null) {
                PatternEditorBase.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PatternEditorBase.this.reportCheckResult(99);
                    }
                });
                return;
            }
            if (!PathNames.isReady()) {
                PatternEditorBase.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PatternEditorBase.this.onCheckUnavailable();
                    }
                });
                return;
            }
            // status is known to be non-null here. Total usage is divided by the status unit
            // before the limit test.
            if (UsageLimits.isExceeded(AppState.current.usage.total() / status.getUnit())) {
                PatternEditorBase.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PatternEditorBase.this.reportCheckResult(3);
                    }
                });
                return;
            }
            try {
                // The second argument is the limit minus the install count. For example, a limit
                // of 5 with 2 counted passes 5 and 3. Any exception in this block, including one
                // from reading the install count, ends the check with no report posted.
                int limit = status.limit;
                if (UsageLimits.isOverLimit(limit, limit - InstallInfo.getCount(PatternEditorBase.this.context))) {
                    PatternEditorBase.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            PatternEditorBase.this.reportCheckResult(2);
                        }
                    });
                }
            } catch (Exception e) {}
        }
    };
    public Dialog deleteDialog = null;
    public Dialog confirmDialog = null;
    public Dialog optionsDialog = null;
    public Dialog messageDialog = null;
    public Dialog progressDialog = null;
    public final DialogHelper.Listener refreshListener = new DialogHelper.Listener() {
        @Override
        public void onClosed() {
            PatternEditorBase.this.onHelperClosed();
        }
    };
    public Dialog infoDialog = null;
    public int lastIndex = -1;
    public DataLoadTask dataLoadTask;
    public Controller controller;
    public PageThreeButtons pageThreeButtons;
    public ListHelper fxStore;
    public TrackDialogHelper pageFiveButtons;
    public ValueHelper valueHelper;

    public WaveformEditor currentPatch;

    public Dialog importDialog = null;

    public Dialog dialogPending = null;

    public Dialog alertDialog2 = null;

    public SlotController slotController;

    public static boolean loadFlagA;
    public static boolean loadFlagB;

    public static Registry registry = new Registry();

    /**
     * These static fields are shared by every instance for the life of the process.
     */
    public static boolean dialogLocked;
    public static boolean optionEnabled = false;
    public static boolean captureEnabled = false;

    public WaveformEditor waveformEditor;
    public int mainI;
    public static String doneMessage = null;
    public static String savedName = null;
    public static int savedIndex = 0;
    public boolean stateFlag = false;
    public Dialog newFileDialog = null;
    public Dialog actionDialog = null;
    public Dialog errorDialog = null;
    public Dialog extraDialog = null;
    public int firstIndex;
    public int secondIndex;
    public Dialog activeDialog = null;
    public Dialog exportDialog = null;
    public Dialog pickerDialog = null;
    public static boolean confirmShown = false;
    public Callback pendingCallback;
    public String importFileName;
    public String pendingPath;
    public String previewPresetPath;
    public PlayState playState;
    public static String currentTabTag = null;
    public int currentValue;
    /**
     * Final, so every trigger source registered with it shares one listener that opens the button
     * grid dialog.
     */
    public final Callback buttonGridListener = new Callback() {
        @Override
        public void invoke() {
            PatternEditorBase.this.showButtonGridDialog();
        }
    };
    public Dialog popupDialog = null;
    public ValueHelper hgHelper;
    /**
     * Static, so every editor instance shares it. onActivityResult reads entries and removes them
     * by request code.
     */
    public static Registry pendingResults = new Registry();
    public StatusPanel mProgressMonitor;
    public boolean changesPending = false;
    public Dialog editDialog = null;
    public final ChangeListener changeListener = new ChangeListener() {
        @Override
        public void onChange() {
            handleChange();
        }
    };
    public int pendingSelection = -1;
    public Dialog secondaryDialog = null;
    /**
     * Each store, preset and pattern task started from the store panel reopens the button grid
     * dialog when it finishes.
     */
    public final DialogHelper.Listener folderSelectionListener = new DialogHelper.Listener() {

        @Override
        public void onClosed() {
            showButtonGridDialog();
        }
    };

    public PatternEditorBase(GstBaseActivity activity, ProgressSink sink) {
        super(activity, null);
        progressTracker = sink;
        // Every helper is built with this listener, which refreshes the UI. The listener later
        // passed to their show calls is refreshListener, which calls onHelperClosed instead.
        DialogHelper.Listener closeListener = new DialogHelper.Listener() {
            @Override
            public void onClosed() {
                PatternEditorBase.this.refreshUi();
            }
        };
        dataLoadTask = new DataLoadTask(activity, sink, closeListener);
        controller = new Controller(activity, sink, closeListener);
        pageThreeButtons = new PageThreeButtons(activity, sink, closeListener);
        fxStore = new ListHelper(activity, sink, closeListener);
        pageFiveButtons = new TrackDialogHelper(activity, sink, closeListener);
        valueHelper = new ValueHelper(activity, sink, closeListener);
    }

    /* Checks whether the target file exists, per track or for the combined track selection. */
    public static boolean targetExists(boolean perTrack, boolean combined, String name, String folder, int type, int[] patternTracks, int[] sampleTracks) {
        String extension = FileNameUtils.extension(type);
        String base = FileNameUtils.combine(folder, name);
        // In per-track mode this returns true as soon as any one track file exists. Pattern tracks
        // are tried first and stop at the first hit. Sample tracks are tried only when no pattern
        // file was found. Empty track arrays give false. When perTrack is set, the combined flag
        // is ignored.
        if (perTrack) {
            boolean patternTracksEnabled = AppFlags.patternTracksEnabled();
            int index = 0;
            boolean exists;
            // The pattern track array is read only when pattern tracks are enabled. The sample
            // track array is read only when sample tracks are enabled and no pattern file matched.
            // A disabled kind's array is therefore never touched.
            if (patternTracksEnabled) {
                exists = false;
                for (int i = 0; i < patternTracks.length; i++) {
                    exists = FileNameUtils.exists(base + AppFlags.trackSuffix(patternTracks[i]) + extension);
                    if (exists) {
                        break;
                    }
                }
            } else {
                exists = false;
            }
            if (!exists && AppFlags.sampleTracksEnabled()) {
                for (; index < sampleTracks.length; index++) {
                    exists = FileNameUtils.exists(base + AppFlags.laneSuffix(sampleTracks[index]) + extension);
                    if (exists) {
                        return exists;
                    }
                }
            }
            return exists;
        }
        if (combined) {
            // Combined mode checks a single file whose suffix is built from both track lists
            // together, not one file per track.
            return FileNameUtils.exists(base + AppFlags.selectionSuffix(patternTracks, sampleTracks) + extension);
        }
        return FileNameUtils.exists(base + extension);
    }

    public static boolean isOperationLocked() {
        return operationLocked;
    }

    public static boolean isProcessingLocked() {
        return processingLocked;
    }

    /* A save may start while no other save holds the operation lock. */
    public static boolean isSaveAllowed() {
        return !isOperationLocked();
    }

    /* A load may start while no other load holds the processing lock. */
    public static boolean isLoadAllowed() {
        return !isProcessingLocked();
    }

    public static boolean tryLockOperation() {
        // The check and the set happen under the class monitor, the same one the static
        // synchronized methods hold. Two callers can therefore never both get true. The unlock
        // belongs to the caller that got true.
        synchronized (PatternEditorBase.class) {
            if (!operationLocked) {
                operationLocked = true;
                return true;
            }
        }
        return false;
    }

    public static synchronized boolean tryLockProcessing() {
        if (processingLocked) {
            return false;
        }
        // Taking the processing lock also switches off engine background work. It stays off until
        // unlockProcessing.
        processingLocked = true;
        Engine.backgroundWorkAllowed = false;
        return true;
    }

    /* Returns true on every fourth call. */
    public static boolean tickCounter() {
        // The counter is static, so every instance and caller shares the same count. It resets to
        // zero on the hit, giving the repeating sequence false, false, false, true.
        if (++clickCounter >= 4) {
            clickCounter = 0;
            return true;
        }
        return false;
    }

    public static CheckBox setupCheckBox(View view, int id, boolean enabled) {
        // Enabled boxes start checked and stay usable. Disabled ones are unchecked, disabled and
        // hidden (8 is View.GONE), so a later isChecked on them reads false.
        CheckBox box = (CheckBox) view.findViewById(id);
        if (enabled) {
            box.setChecked(true);
            return box;
        }
        box.setChecked(false);
        box.setEnabled(false);
        box.setVisibility(8);
        return box;
    }

    public static String buildTrackTitle(int type, int track, Resources resources) {
        String string = resources.getString(StringIds.trackTitleSuffix);
        // Type 1 gets the pattern track label as a prefix and type 2 the sample track label. Any
        // other type returns the bare title.
        if (type != 1) {
            if (type != 2) {
                return string;
            }
            return ViewUtils.sampleTrackLabel(track) + ": " + string;
        }
        return ViewUtils.patternTrackLabel(track) + ": " + string;
    }

    public static float getScaleFactor() {
        if (DisplayInfo.isLarge()) {
            return 0.9405F;
        }
        return 0.855F;
    }

    public static float getRelativeScale() {
        // Worked numbers: on a large display, 0.61325 / (0.9405 × 0.525) ≈ 1.242. Otherwise,
        // 0.61325 / (0.855 × 0.525) ≈ 1.366.
        return 0.61325F / (getScaleFactor() * 0.525F);
    }

    public static synchronized void unlockOperation() {
        if (!operationLocked) {
            return;
        }
        operationLocked = false;
    }

    public static synchronized void unlockProcessing() {
        // Background work is turned back on before the lock state is checked. Calling this without
        // a held lock still re-enables it.
        Engine.backgroundWorkAllowed = true;
        if (!processingLocked) {
            return;
        }
        processingLocked = false;
    }

    public void setupToolsView(View view, int track) {
        ViewUtils.applyStyle(view.findViewById(ResourceIds.header));
        ViewUtils.findButton(view, ResourceIds.primaryOptionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                try {
                    PatternEditorBase editor = PatternEditorBase.this;
                    editor.dataLoadTask.show(track, 0, editor.refreshListener);
                } catch (NullPointerException e) {}
            }
        });
        ViewUtils.findButton(view, ResourceIds.secondaryOptionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                try {
                    PatternEditorBase editor = PatternEditorBase.this;
                    editor.dataLoadTask.show(track, 2, editor.refreshListener);
                } catch (NullPointerException e) {}
            }
        });
        ViewUtils.findButton(view, ResourceIds.controllerButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                try {
                    PatternEditorBase editor = PatternEditorBase.this;
                    editor.controller.show(track, editor.refreshListener);
                } catch (NullPointerException e) {}
            }
        });
        ViewUtils.findButton(view, ResourceIds.pageThreeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                try {
                    PatternEditorBase editor = PatternEditorBase.this;
                    editor.pageThreeButtons.show(track, editor.refreshListener);
                } catch (NullPointerException e) {}
            }
        });
        ViewUtils.findButton(view, ResourceIds.listButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                try {
                    PatternEditorBase editor = PatternEditorBase.this;
                    editor.fxStore.show(track, editor.refreshListener);
                } catch (NullPointerException e) {}
            }
        });
    }

    public void setKeepSoundName(int index, boolean keep) {
        // Only a change of state does anything. Switching on captures the name of the sound at
        // index in the current sound set, or null when that sound's path is empty. Switching off
        // keeps the captured name.
        if (keep != keepSoundName) {
            if (keep) {
                SoundSource source = engine.getCurrentSoundSet().sounds[index].source;
                String path = source.path;
                String name = source.name;
                keptSoundName = TextUtil.isEmpty(path) ? null : name;
            }
            keepSoundName = keep;
        }
    }

    public abstract void processTracks(int type, int index, int[] patternTracks, int[] sampleTracks);

    public void setupLoadView(View view, int track) {
        ViewUtils.applyStyle(view.findViewById(ResourceIds.header));
        Resources resources = resources();
        View patternButton = ViewUtils.setupButton(view, ResourceIds.patternButton, true);
        patternButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                PatternEditorBase editor = PatternEditorBase.this;
                editor.applySampleSettings(editor.getLayoutMode(), false, track, false);
            }
        });
        // Short click and long click load the same slot for this track. Only the last argument
        // differs: false for a click, true for a long click.
        patternButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View clicked) {
                PatternEditorBase editor = PatternEditorBase.this;
                editor.applySampleSettings(editor.getLayoutMode(), false, track, true);
                return true;
            }
        });
        ViewUtils.findButton(view, ResourceIds.optionsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                PatternEditorBase.this.showTrackOptions(track);
            }
        });
        // With sound sets on, the method returns once both buttons are wired. The hiding and
        // relabelling below apply only when sound sets are off.
        if (AppFlags.soundSetsEnabled()) {
            View soundSetButton = ViewUtils.setupButton(view, ResourceIds.soundSetButton, true);
            soundSetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    PatternEditorBase.this.loadSoundSet(track, false);
                }
            });
            soundSetButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View clicked) {
                    PatternEditorBase.this.loadSoundSet(track, true);
                    return true;
                }
            });
            View allButton = ViewUtils.setupButton(view, ResourceIds.allButton, true);
            allButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    PatternEditorBase editor = PatternEditorBase.this;
                    editor.applySampleSettings(editor.getLayoutMode(), true, track, false);
                }
            });
            allButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View clicked) {
                    PatternEditorBase editor = PatternEditorBase.this;
                    editor.applySampleSettings(editor.getLayoutMode(), true, track, true);
                    return true;
                }
            });
            return;
        }
        // Without sound sets the sound set button loads everything instead
        view.findViewById(ResourceIds.allButton).setVisibility(8);
        CustomButton button = ViewUtils.setupButton(view, ResourceIds.soundSetButton, true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                PatternEditorBase editor = PatternEditorBase.this;
                editor.applySampleSettings(editor.getLayoutMode(), true, track, false);
            }
        });
        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View clicked) {
                PatternEditorBase editor = PatternEditorBase.this;
                editor.applySampleSettings(editor.getLayoutMode(), true, track, true);
                return true;
            }
        });
        button.setText(resources.getString(StringIds.loadAll));
    }

    public void showApplyDialog(int[] patternTracks, int[] sampleTracks) {
        Resources resources = resources();
        View view = LayoutInflater.from(context).inflate(LayoutIds.applyDialog, null);
        CheckBox applyBox = (CheckBox) view.findViewById(ResourceIds.applyCheckBox);
        // The box starts checked. Its state is read only when OK is pressed, and cancel applies
        // nothing.
        applyBox.setChecked(true);
        new DialogBuilder(context).setTitle(resources.getString(StringIds.applyTitle)).setView(view)
                .setPositiveButton(resources.getString(StringIds.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                boolean checked = applyBox.isChecked();
                PatternEditorBase.this.applyToTracks(patternTracks, sampleTracks, checked);
            }
        }).setNegativeButton(resources.getString(StringIds.cancel), Listeners.dismiss).show();
    }

    public void saveAllChecked(boolean flag) {
        // When confirmation is needed, the save runs from the callback instead of here. Otherwise
        // it runs at once.
        if (SaveGuard.needsConfirmation(context)) {
            SaveGuard.confirm(context, 1, new Callback() {
                @Override
                public void invoke() {
                    PatternEditorBase.this.saveAll(flag);
                }
            });
            return;
        }
        saveAll(flag);
    }

    public void setupSaveView(View view, int track) {
        ViewUtils.applyStyle(view.findViewById(ResourceIds.header));
        ViewUtils.findButton(view, ResourceIds.patternButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                PatternEditorBase editor = PatternEditorBase.this;
                // The save starts from the current slot for this track, passing
                // FileNameUtils.autoConfirm as the confirmed flag.
                editor.exportPatternSet(editor.getLayoutMode(), track, FileNameUtils.autoConfirm);
            }
        });
        if (AppFlags.soundSetsEnabled()) {
            ViewUtils.findButton(view, ResourceIds.soundSetButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    PatternEditorBase.this.showSaveSoundSetDialog(track, FileNameUtils.autoConfirm);
                }
            });
            return;
        }
        // Without sound sets, the whole sound set row is hidden and no listener is set on its
        // button.
        view.findViewById(ResourceIds.soundSetRow).setVisibility(8);
    }

    public abstract void reloadView();

    public void showSaveSoundSetDialog(int track, boolean confirmed) {
        Resources resources = resources();
        View view = LayoutInflater.from(context).inflate(LayoutIds.soundSetPartsDialog, null);
        ViewUtils.applyStyle(view.findViewById(ResourceIds.partsSection));
        View extendedSection = view.findViewById(ResourceIds.extendedSection);
        ViewUtils.applyStyle(extendedSection);
        ViewUtils.applyStyle(view.findViewById(ResourceIds.actionsSection));
        ((TextView) view.findViewById(ResourceIds.partsTitle)).setText(resources.getString(StringIds.selectParts));
        SoundSetOptions options = new SoundSetOptions(true);
        CheckBox samplesBox = (CheckBox) view.findViewById(ResourceIds.samplesCheckBox);
        samplesBox.setChecked(options.includeSamples);
        CheckBox levelsBox = (CheckBox) view.findViewById(ResourceIds.levelsCheckBox);
        levelsBox.setChecked(options.includeLevels);
        CheckBox tuningBox = (CheckBox) view.findViewById(ResourceIds.tuningCheckBox);
        tuningBox.setChecked(options.includeTuning);
        CheckBox envelopesBox = (CheckBox) view.findViewById(ResourceIds.envelopesCheckBox);
        envelopesBox.setChecked(options.includeEnvelopes);
        CheckBox filtersBox = (CheckBox) view.findViewById(ResourceIds.filtersCheckBox);
        CheckBox effectsBox = (CheckBox) view.findViewById(ResourceIds.effectsCheckBox);
        CheckBox sendsBox = (CheckBox) view.findViewById(ResourceIds.sendsCheckBox);
        // In restricted mode, filters, effects and sends are unchecked and disabled. Select-all
        // and deselect-all skip disabled boxes, so these three are always saved as false.
        if (AppFlags.isRestricted()) {
            filtersBox.setChecked(false);
            filtersBox.setEnabled(false);
            effectsBox.setChecked(false);
            effectsBox.setEnabled(false);
            sendsBox.setChecked(false);
            sendsBox.setEnabled(false);
            extendedSection.setVisibility(8);
        } else {
            filtersBox.setChecked(options.includeFilters);
            effectsBox.setChecked(options.includeEffects);
            sendsBox.setChecked(options.includeSends);
        }
        CheckBox mutesBox = (CheckBox) view.findViewById(ResourceIds.mutesCheckBox);
        mutesBox.setChecked(options.includeMutes);
        CheckBox chokesBox = (CheckBox) view.findViewById(ResourceIds.chokesCheckBox);
        chokesBox.setChecked(options.includeChokes);
        CheckBox namesBox = (CheckBox) view.findViewById(ResourceIds.namesCheckBox);
        namesBox.setChecked(options.includeNames);
        view.findViewById(ResourceIds.selectAllButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (samplesBox.isEnabled()) {
                    samplesBox.setChecked(true);
                }
                if (levelsBox.isEnabled()) {
                    levelsBox.setChecked(true);
                }
                if (tuningBox.isEnabled()) {
                    tuningBox.setChecked(true);
                }
                if (envelopesBox.isEnabled()) {
                    envelopesBox.setChecked(true);
                }
                if (filtersBox.isEnabled()) {
                    filtersBox.setChecked(true);
                }
                if (effectsBox.isEnabled()) {
                    effectsBox.setChecked(true);
                }
                if (sendsBox.isEnabled()) {
                    sendsBox.setChecked(true);
                }
                if (mutesBox.isEnabled()) {
                    mutesBox.setChecked(true);
                }
                if (chokesBox.isEnabled()) {
                    chokesBox.setChecked(true);
                }
                if (namesBox.isEnabled()) {
                    namesBox.setChecked(true);
                }
            }
        });
        view.findViewById(ResourceIds.deselectAllButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (samplesBox.isEnabled()) {
                    samplesBox.setChecked(false);
                }
                if (levelsBox.isEnabled()) {
                    levelsBox.setChecked(false);
                }
                if (tuningBox.isEnabled()) {
                    tuningBox.setChecked(false);
                }
                if (envelopesBox.isEnabled()) {
                    envelopesBox.setChecked(false);
                }
                if (filtersBox.isEnabled()) {
                    filtersBox.setChecked(false);
                }
                if (effectsBox.isEnabled()) {
                    effectsBox.setChecked(false);
                }
                if (sendsBox.isEnabled()) {
                    sendsBox.setChecked(false);
                }
                if (mutesBox.isEnabled()) {
                    mutesBox.setChecked(false);
                }
                if (chokesBox.isEnabled()) {
                    chokesBox.setChecked(false);
                }
                if (namesBox.isEnabled()) {
                    namesBox.setChecked(false);
                }
            }
        });
        SoundSet soundSet = engine.getSoundSet(track, true);
        String trackName = ViewUtils.trackName(track);
        boolean multiTrack = AppFlags.isMultiTrack();
        // The track name prefix is added only in multi-track mode. A track named "A" gives the
        // title prefix "A: ".
        String titlePrefix = multiTrack ? trackName + ": " : "";
        // The warning appears only before confirmation. Its OK re-enters this method with
        // confirmed set to true, which inflates a fresh view, so the view built in this pass is
        // dropped.
        if (!confirmed && SoundSetRules.needsWarning(soundSet)) {
            new DialogBuilder(context).setTitle(resources.getString(StringIds.warningTitle)).setMessage(resources.getString(StringIds.warningMessage, "Sound\u00a0Set"))
                    .setPositiveButton(resources.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    PatternEditorBase.this.showSaveSoundSetDialog(track, true);
                }
            }).setNegativeButton(resources.getString(StringIds.cancel), Listeners.dismiss).show();
            return;
        }
        new DialogBuilder(context).setTitle(titlePrefix + resources.getString(StringIds.saveTitle, FileNameUtils.getTypeName(2, confirmed), "")).setView(view)
                .setPositiveButton(resources.getString(StringIds.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                // Options are copied from the boxes only when OK is pressed. Cancel leaves the
                // sound set untouched.
                options.includeSamples = samplesBox.isChecked();
                options.includeLevels = levelsBox.isChecked();
                options.includeTuning = tuningBox.isChecked();
                options.includeEnvelopes = envelopesBox.isChecked();
                options.includeFilters = filtersBox.isChecked();
                options.includeEffects = effectsBox.isChecked();
                options.includeSends = sendsBox.isChecked();
                options.includeMutes = mutesBox.isChecked();
                options.includeChokes = chokesBox.isChecked();
                options.includeNames = namesBox.isChecked();
                // Only the sound set currently in use is snapshotted. The snapshot is taken before
                // the new options are attached.
                if (soundSet == PatternEditorBase.this.engine.getCurrentSoundSet()) {
                    soundSet.snapshot();
                }
                soundSet.options = options;
                PatternEditorBase.this.saveSoundSetChecked(soundSet, track, confirmed);
            }
        }).setNegativeButton(resources.getString(StringIds.cancel), Listeners.dismiss).show();
    }

    public void setupPatternView(View view, int track) {
        ViewUtils.applyStyle(view.findViewById(ResourceIds.header));
        Engine current = engine;
        // The add buttons are wired only when the engine is not read-only and is not both stopped
        // and recording. In every other state they are hidden.
        if (!current.readOnly && (!current.stopped || !current.recording)) {
            ViewUtils.findButton(view, ResourceIds.addOneButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    EngineBase base = PatternEditorBase.this.engine;
                    if (!base.stopped) {
                        base.stop();
                    }
                    PatternEditorBase.this.engine.createPattern(track, true, true, true);
                    PatternEditorBase.this.updatePatternDisplay();
                }
            });
            // Adding two is one create plus one append, and adding three is one create plus two
            // appends. Each path stops a running engine first and updates the display last.
            ViewUtils.findButton(view, ResourceIds.addTwoButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    EngineBase base = PatternEditorBase.this.engine;
                    if (!base.stopped) {
                        base.stop();
                    }
                    PatternEditorBase.this.engine.createPattern(track, true, true, true);
                    PatternEditorBase.this.engine.appendPattern(track, true, true);
                    PatternEditorBase.this.updatePatternDisplay();
                }
            });
            ViewUtils.findButton(view, ResourceIds.addThreeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    EngineBase base = PatternEditorBase.this.engine;
                    if (!base.stopped) {
                        base.stop();
                    }
                    PatternEditorBase.this.engine.createPattern(track, true, true, true);
                    PatternEditorBase.this.engine.appendPattern(track, true, true);
                    PatternEditorBase.this.engine.appendPattern(track, true, true);
                    PatternEditorBase.this.updatePatternDisplay();
                }
            });
        } else {
            ViewUtils.hideView(view, ResourceIds.addOneButton);
            ViewUtils.hideView(view, ResourceIds.addTwoButton);
            ViewUtils.hideView(view, ResourceIds.addThreeButton);
        }
        ViewUtils.findButton(view, ResourceIds.soundButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                String trackName = ViewUtils.trackName(track);
                PatternEditorBase.this.showSoundDialog(track, null, trackName);
            }
        });
    }

    public abstract void selectTrack(int track);

    public void saveSoundSetChecked(SoundSet soundSet, int track, boolean confirmed) {
        if (SaveGuard.needsConfirmation(context)) {
            // The title prefix is the track name followed by ": " only in multi-track mode, and
            // null otherwise. When confirmation is needed, the save runs from the callback.
            SaveGuard.confirmWithTitle(context, 2, AppFlags.isMultiTrack() ? ViewUtils.trackName(track) + ": " : null, new Callback() {
                @Override
                public void invoke() {
                    PatternEditorBase.this.saveSoundSet(soundSet, track, confirmed);
                }
            });
            return;
        }
        saveSoundSet(soundSet, track, confirmed);
    }

    /* Hooks of the concrete editor. */

    public abstract void refreshUi();

    public abstract void onHelperClosed();

    /* Reports a failed licence check: 99 no status, 3 usage over the limit, 2 installs over the limit. */
    public abstract void reportCheckResult(int result);

    public abstract void onCheckUnavailable();

    public abstract void showTrackOptions(int track);

    public abstract void loadSoundSet(int track, boolean longClick);

    public abstract void applyToTracks(int[] patternTracks, int[] sampleTracks, boolean apply);

    public abstract void saveAll(boolean flag);

    public abstract void updatePatternDisplay();

    public abstract void showSoundDialog(int track, SoundSet soundSet, String trackName);

    public abstract void saveSoundSet(SoundSet soundSet, int track, boolean confirmed);

    public abstract void stopInputRecording(int mode);

    public abstract void stopSessionRecording(int mode);

    /* Files were saved: the lists that show them are out of date. */
    public abstract void onFilesChanged();

    /* Remembers the path as the one to offer next. */
    public abstract void storeRecentName(String path);

    public abstract void showShareMenu(boolean files);

    public abstract void showPresetOptions(int pattern, boolean confirmed);

    /* Writes the chosen tracks to audio files. */
    public abstract void requestWrite(boolean confirmed);

    public abstract String getUserManualPath();

    public abstract void refreshTransport(int state);

    public abstract void handleChange();

    /* Shows the hint whose key is given. */
    public abstract void showInfo(String key);

    public void setCallback(Callback callback) {
        actionListener = callback;
    }

    public void initSetupButtons(View view) {
        ViewUtils.applyStyle(view.findViewById(ResourceIds.toolbar));

        // The gate and sound-set buttons check DeviceUtil.isFeatureAvailable() at click time. When
        // it is false they show the not-available message.
        ViewUtils.findButton(
                view,
                ResourceIds.gateButton23
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (DeviceUtil.isFeatureAvailable()) {
                            onNoiseGateChanged(23);
                        } else {
                            showMessage(StringIds.notAvailableMessage);
                        }
                    }
                }
        );

        ViewUtils.findButton(
                view,
                ResourceIds.gateButton8
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (DeviceUtil.isFeatureAvailable()) {
                            onNoiseGateChanged(8);
                        } else {
                            showMessage(StringIds.notAvailableMessage);
                        }
                    }
                }
        );

        ViewUtils.findButton(
                view,
                ResourceIds.gateButton14
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (DeviceUtil.isFeatureAvailable()) {
                            onNoiseGateChanged(14);
                        } else {
                            showMessage(StringIds.notAvailableMessage);
                        }
                    }
                }
        );

        ViewUtils.findButton(
                view,
                ResourceIds.soundSetButton8
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (DeviceUtil.isFeatureAvailable()) {
                            onSoundSetChanged(8);
                        } else {
                            showMessage(StringIds.notAvailableMessage);
                        }
                    }
                }
        );

        ViewUtils.findButton(
                view,
                ResourceIds.soundSetButton14
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (DeviceUtil.isFeatureAvailable()) {
                            onSoundSetChanged(14);
                        } else {
                            showMessage(StringIds.notAvailableMessage);
                        }
                    }
                }
        );

        ViewUtils.findButton(
                view,
                ResourceIds.shareButton
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // There are two checks: the feature first, then sharing. Each failure
                        // shows a different message.
                        if (DeviceUtil.isFeatureAvailable()) {
                            if (DeviceUtil.isShareAvailable()) {
                                showShareMenu(true);
                            } else {
                                showInfo("shrmnu");
                            }
                        } else {
                            showMessage(StringIds.notAvailableMessage);
                        }
                    }
                }
        );

        // Checked once at setup. Without the manual, the button is hidden and gets no listener.
        if (DeviceUtil.isManualAvailable()) {
            ViewUtils.findButton(
                    view,
                    ResourceIds.manualButton
            ).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final Resources r = activity.getResources();

                            final Callback runnable = new Callback() {
                                @Override
                                public void invoke() {
                                    // When no app handles ACTION_VIEW for the address, the click
                                    // has no effect.
                                    try {
                                        // The address is the base string from resources with the
                                        // manual path appended unchanged.
                                        String userManualPath = getUserManualPath();
                                        Intent userManualIntent = IntentFactory.create(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(r.getString(StringIds.manualUrlBase) + userManualPath)
                                        );
                                        startActivity(userManualIntent);
                                    } catch (ActivityNotFoundException ex) {
                                        // ignore
                                    }
                                }
                            };

                            // The manual opens only after the user confirms leaving, through the
                            // callback above.
                            DialogHelper.confirmLeave(activity, runnable);
                        }
                    }
            );
        } else {
            ViewUtils.hideView(view, ResourceIds.manualButton);
        }

    }

    public void initSlotButtons(View view, final int index) {
        ViewUtils.applyStyle(view.findViewById(ResourceIds.toolbar));

        ViewUtils.findButton(
                view,
                ResourceIds.slotOpenButton
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            slotController.open(index, 3);
                        } catch (NullPointerException npex) {
                        }
                    }
                }
        );

        ViewUtils.findButton(
                view,
                ResourceIds.slotDetailsButton
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            slotController.openDetails(index);
                        } catch (NullPointerException npex) {
                        }
                    }
                }
        );

    }

    public void initSampleButtons(View view) {
        ViewUtils.applyStyle(view.findViewById(ResourceIds.toolbar));

        final View bsView = view.findViewById(ResourceIds.valueRow);
        // Padding is applied even when valueRow is hidden further down.
        ViewUtils.applyPadding(
                bsView,
                ViewUtils.padTop,
                ViewUtils.padStart,
                ViewUtils.padTop,
                ViewUtils.padEnd
        );

        final Resources r = resources();

        if (ConfigCheck.showsExportButton()) {
            CustomButton button = ViewUtils.findButton(view, ResourceIds.exportButton);
            button.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestWrite(FileNameUtils.autoConfirm);
                        }
                    }
            );
            // The label shows the track count as read when the buttons are set up.
            String buttonText = r.getString(StringIds.exportButtonFormat, Integer.valueOf(AppFlags.trackCount));
            button.setText(buttonText);
        } else {
            view.findViewById(ResourceIds.exportRow).setVisibility(View.GONE);
        }

        ViewUtils.findButton(
                view,
                ResourceIds.applyButton
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmThenApply(getLayoutMode(), sequencer.getSelectedTab(), FileNameUtils.autoConfirm);
                    }
                }
        );

        if (ConfigCheck.showsPresetButton()) {
            ViewUtils.findButton(
                    view,
                    ResourceIds.presetButton
            ).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showPresetOptions(sequencer.getSelectedTab(), FileNameUtils.autoConfirm);
                        }
                    }
            );
        } else {
            view.findViewById(ResourceIds.presetRow).setVisibility(View.GONE);
        }

        if (ConfigCheck.showsValueButton()) {
            // Read once at setup. Later clicks open the dialog with this value, even after the
            // last edit has changed.
            final int lastEdit = sequencer.getLastEdit();

            CustomButton screenCaptionButton = ViewUtils.findButton(view, ResourceIds.valueButton);
            screenCaptionButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showValueDialog(lastEdit);
                        }
                    }
            );
            // Appends to the button's current text, so running this twice on the same view adds
            // the suffix twice.
            screenCaptionButton.setText((screenCaptionButton.getText() + " : " + ViewUtils.formatLabel(lastEdit)));
        } else {
            view.findViewById(ResourceIds.valueRow).setVisibility(View.GONE);
            view.findViewById(ResourceIds.valueDivider).setVisibility(View.GONE);
        }

    }

    public void initSampleSlotButtons(View view) {
        ViewUtils.applyStyle(view.findViewById(ResourceIds.toolbar));

        final Resources r = resources();

        ViewUtils.findButton(
                view,
                ResourceIds.editButton17
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetPitchBend(17);
                    }
                }
        );

        ViewUtils.findButton(
                view,
                ResourceIds.editButton18
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetPitchBend(18);
                    }
                }
        );

        // Used only to fill the two labels, for example firstStepFormat with 1. The clicks always
        // send the fixed codes 14 and 15, whatever this value is.
        final int tapeSpeed = 1;

        CustomButton button = ViewUtils.findButton(view, ResourceIds.editButton14);
        button.setText(r.getString(StringIds.firstStepFormat, tapeSpeed));
        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetPitchBend(14);
                    }
                }
        );

        button = ViewUtils.findButton(view, ResourceIds.editButton15);
        button.setText(r.getString(StringIds.secondStepFormat, tapeSpeed));
        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetPitchBend(15);
                    }
                }
        );

        // Same as above: 3 only fills the labels, and the clicks send 12 and 13.
        final int deckOffset = 3;

        button = ViewUtils.findButton(view, ResourceIds.editButton12);
        button.setText(r.getString(StringIds.firstStepFormat, deckOffset));
        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetPitchBend(12);
                    }
                }
        );

        button = ViewUtils.findButton(view, ResourceIds.editButton13);
        button.setText(r.getString(StringIds.secondStepFormat, deckOffset));
        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetPitchBend(13);
                    }
                }
        );

        ViewUtils.findButton(
                view,
                ResourceIds.editButton16
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetPitchBend(16);
                    }
                }
        );

        ViewUtils.findButton(
                view,
                ResourceIds.editButton19
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetPitchBend(19);
                    }
                }
        );

        ViewUtils.findButton(
                view,
                ResourceIds.editButton20
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetPitchBend(20);
                    }
                }
        );

        ViewUtils.findButton(
                view,
                ResourceIds.editButton21
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetPitchBend(21);
                    }
                }
        );

        ViewUtils.findButton(
                view,
                ResourceIds.editButton22
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetPitchBend(22);
                    }
                }
        );

        ViewUtils.findButton(
                view,
                ResourceIds.editButton23
        ).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetPitchBend(23);
                    }
                }
        );

    }

    public void initPresetButtons(View view) {
        ViewUtils.applyStyle(view.findViewById(ResourceIds.toolbar));

        final Resources r = resources();

        CustomButton button = ViewUtils.findButton(view, ResourceIds.renameButton);
        button.setText(r.getString(StringIds.renameButtonText));
        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showValueDialog(26);
                    }
                }
        );

        button = ViewUtils.findButton(view, ResourceIds.renameEditedButton);
        button.setText(r.getString(StringIds.renameEditedButtonText));
        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showValueDialog(27);
                    }
                }
        );

        button = ViewUtils.findButton(view, ResourceIds.cutLevelButton);
        // The label shows the cut level as read at setup and is not updated if that value changes
        // later.
        button.setText(r.getString(StringIds.levelButtonFormat, Integer.valueOf(WaveformEditor.cutLevelDb)));
        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetPitchBend(24);
                    }
                }
        );

        button = ViewUtils.findButton(view, ResourceIds.floorLevelButton);
        // The label shows the floor level as read at setup.
        button.setText(r.getString(StringIds.levelButtonFormat, Integer.valueOf(WaveformEditor.floorLevelDb)));
        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetPitchBend(25);
                    }
                }
        );

    }

    public void openFileBrowser() {
        new FileBrowserDialog(activity, 2)
                .withFolderType(18)
                .setShowParent(FileNameUtils.defaultShowParent)
                .setSingleFileCallback(
                        new FileBrowserDialog.SingleFileCallback() {
                            @Override
                            public void onFileSelected(String filePath) {
                                // The chosen path is stored as the recent name and nothing is
                                // loaded here.
                                storeRecentName(filePath);
                            }
                        }
                )
                .show();
    }

    public abstract boolean importFromUri(Uri uri, int type);

    public void confirmThenApply(final int panelType, final int grid, final boolean flag) {
        if (SaveGuard.needsConfirmation(activity)) {
            // prompt type for the given layout mode
            int promptType = panelType != 0 ? panelType != 1 ? panelType != 2 ? -1 : 7 : 6 : 0;
            // Maps layout mode 0 to prompt 0, 1 to 6 and 2 to 7; any other mode gives -1.
            SaveGuard.confirmWithTitle(
                    activity, promptType,
                    ConfigCheck.showsExportButton() ? ViewUtils.patternLabel(grid) + ": " : null,
                    new Callback() {
                        @Override
                        public void invoke() {
                            exportPatternSet(panelType, grid, flag);
                        }
                    }
            );
            // With this return, applyFile runs only from the confirm callback. Without it,
            // applyFile would also run at once, regardless of the user's answer.
            return;
        }
        exportPatternSet(panelType, grid, flag);
    }

    public abstract void selectSamples(int[] indicesA, int indexB, int param);

    public void saveSoundSet(final ParameterBank soundSet, final String name, final boolean overwrite) {
        // The panel is shown and the dialogs closed on the calling thread before the work is
        // queued. The task's finally dismisses the panel.
        progressTracker.show();
        dismissAllDialogs();
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // only one save runs at a time
                if (!tryLockOperation()) {
                    return;
                }
                ProgressListener progressListener = new ProgressListener() {
                    @Override
                    public void onStep() {
                        progressTracker.begin(1);
                    }

                    @Override
                    public void onProgress(int progress) {
                        progressTracker.update(progress);
                    }
                };
                // The try begins after the lock check, so the finally releases the lock only for a
                // save that actually acquired it.
                try {
                    StringUtils.saveSoundSet(soundSet, name, overwrite, progressListener);
                    onFilesChanged();
                } catch (Exception e) {
                    showError("Unable to save Sound Set '" + name + "'!", e);
                } finally {
                    progressTracker.dismiss();
                    unlockOperation();
                }
            }
        });
    }

    public void stopAllPlayback() {
        WaveformEditor control = currentPatch;
        if (control != null && control.isPlaying()) {
            control.stopAndReset();
        }
        // The editor's own playback is always stopped. The transport is refreshed only when
        // AppFlags or the current playback state reports activity.
        if (!sequencer.enabled && !Session.state.recorder.isActive()) {
            return;
        }
        refreshTransport(0);
    }

    public void savePreset(final String name, final Instrument stream, final boolean overwrite) {
        progressTracker.show();
        dismissAllDialogs();
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // only one save runs at a time
                if (!tryLockOperation()) {
                    return;
                }
                try {
                    ProgressListener progressListener = new ProgressListener() {
                        @Override
                        public void onStep() {
                            progressTracker.begin(1);
                        }

                        @Override
                        public void onProgress(int progress) {
                            progressTracker.update(progress);
                        }
                    };
                    ParameterBank bank = sequencer.getCurrentGrid();
                    // The bank is synced before its settings are read, so the preset holds the
                    // bank's current state.
                    bank.syncAll();
                    SongFile preset = new SongFile();
                    preset.instrument = stream;
                    preset.sourceBuffer = bank.sourceBuffer;
                    preset.busTracks = bank.busTracks;
                    preset.auxTracks = bank.auxBuses;
                    preset.master = bank.master;
                    StringUtils.savePreset(preset, name, overwrite, progressListener);
                    // Both notifications run only when the save did not throw. On failure only the
                    // alert is shown.
                    sequencer.onPresetSaved();
                    onFilesChanged();
                } catch (Exception e) {
                    showError("Unable to save Preset '" + name + "'!", e);
                } finally {
                    progressTracker.dismiss();
                    unlockOperation();
                }
            }
        });
    }

    public void loadBouncedSample(String fileName, String directory, int fileType, final int[] trackIndices,
                                  final int[] streamIndices, final int targetTrack, int mode) {
        final String extension = FileNameUtils.extension(fileType);
        final String basePath = FileNameUtils.joinPath(directory, fileName);
        final boolean singleSource = mode == 1;
        final boolean mixed = mode == 2;
        final boolean multiSource = singleSource || mixed;
        progressTracker.show();
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // targetTrack must be a valid index into the current grid's tracks. Every
                    // listed index must be valid for tracks or streams.
                    ChannelBuffer track = sequencer.getCurrentGrid().tracks[targetTrack];
                    if (multiSource) {
                        SampleInfo buffer;
                        if (singleSource) {
                            // An empty array gives -1. A stream index other than -1 takes
                            // precedence, so when both lists are filled a single-source bounce
                            // loads the stream file and ignores the track.
                            int trackIndex = trackIndices.length == 0 ? -1 : trackIndices[0];
                            int streamIndex = streamIndices.length == 0 ? -1 : streamIndices[0];
                            if (streamIndex != -1) {
                                buffer = SampleUtil.open(basePath + AppFlags.laneSuffix(streamIndex) + extension);
                                Instrument stream = sequencer.getCurrentGrid().auxTracks[streamIndex];
                                // Each toggle runs only when the state differs. The bounced stream
                                // ends up enabled and not muted, and one that is already audible
                                // is left as it is.
                                if (!stream.enabled) {
                                    sequencer.toggleStreamEnabled(streamIndex, 92);
                                }
                                if (stream.muted) {
                                    sequencer.toggleStreamMuted(streamIndex, 91);
                                }
                            } else {
                                buffer = SampleUtil.open(basePath + AppFlags.trackSuffix(trackIndex) + extension);
                            }
                        } else if (mixed) {
                            buffer = SampleUtil.open(basePath + AppFlags.selectionSuffix(trackIndices, streamIndices) + extension);
                            ParameterBank bank = sequencer.getCurrentGrid();
                            // Every source listed for the mix is brought to enabled and not muted,
                            // tracks first and then streams, using the same toggle codes as the
                            // single-source case.
                            for (int i = 0; i < trackIndices.length; i++) {
                                int index = trackIndices[i];
                                ChannelBuffer source = bank.tracks[index];
                                if (!source.enabled) {
                                    sequencer.toggleTrackEnabled(index, 29);
                                }
                                if (source.muted) {
                                    sequencer.toggleTrackMuted(index, 28);
                                }
                            }
                            for (int i = 0; i < streamIndices.length; i++) {
                                int index = streamIndices[i];
                                Instrument stream = bank.auxTracks[index];
                                if (!stream.enabled) {
                                    sequencer.toggleStreamEnabled(index, 92);
                                }
                                if (stream.muted) {
                                    sequencer.toggleStreamMuted(index, 91);
                                }
                            }
                        } else {
                            // This branch exists so that buffer is definitely assigned.
                            // multiSource is true only when singleSource or mixed is, so one of
                            // the branches above always runs first.
                            buffer = null;
                        }
                        // The target track is reset and its pattern cleared before the bounce is
                        // loaded. After loading, step 0 of the first row is set active.
                        sequencer.resetTrack(targetTrack, 0, true, true, false);
                        track.clearPattern();
                        track.setSpecAndPush(buffer, null);
                        track.finishLoad();
                        track.assignTrack(targetTrack);
                        track.cells[0][0].active = true;
                        sequencer.refreshPatterns();
                        sequencer.refreshTrack(targetTrack);
                        sequencer.refreshTrackList();
                        if (track.enabled) {
                            sequencer.toggleTrackEnabled(targetTrack, 29);
                        }
                        sequencer.onTrackSampleLoaded(targetTrack);
                    } else {
                        // Any other mode loads basePath plus extension into the target track. Only
                        // the sample and settings are reset here; the pattern is kept.
                        SampleInfo buffer = SampleUtil.open(basePath + extension);
                        track.clearSample();
                        track.resetSettings();
                        track.setSpecAndPush(buffer, null);
                        track.finishLoad();
                        track.assignTrack(targetTrack);
                    }
                    sequencer.refreshSampleInfo();
                    sequencer.refreshMixer();
                    sequencer.refreshTrackControls();
                    sequencer.refreshTrackLabels();
                    sequencer.refreshTrackPads();
                    sequencer.refreshTrackEffects();
                    sequencer.refreshFilters();
                    sequencer.refreshEnvelopes();
                    sequencer.refreshLevels();
                    sequencer.refreshSequencer(true, 0);
                    sequencer.refreshSteps(0);
                    sequencer.refreshStepValues(0);
                    sequencer.refreshWaveforms();
                    // Makes the shared refreshes (routing, sends, outputs, mutes, solos, volumes,
                    // pans) run once. With both lists non-empty they run in the track branch and
                    // the stream branch skips them. With only streams listed, the stream branch
                    // runs them.
                    boolean tracksRefreshed = true;
                    if (trackIndices.length > 0) {
                        sequencer.refreshTrackMutes();
                        sequencer.refreshTrackSolos();
                        sequencer.refreshTrackVolumes();
                        sequencer.refreshTrackPans();
                        sequencer.refreshRouting();
                        sequencer.refreshSends();
                        sequencer.refreshOutputs();
                    } else {
                        tracksRefreshed = false;
                    }
                    if (streamIndices.length > 0) {
                        sequencer.refreshStreamPads();
                        sequencer.refreshStreamControls();
                        sequencer.refreshStreamLabels();
                        if (!tracksRefreshed) {
                            sequencer.refreshRouting();
                            sequencer.refreshSends();
                            sequencer.refreshOutputs();
                            sequencer.refreshTrackMutes();
                            sequencer.refreshTrackSolos();
                            sequencer.refreshTrackVolumes();
                            sequencer.refreshTrackPans();
                        }
                    }
                    sequencer.refreshAll(false, false, false);
                    System.gc();
                    System.gc();
                } catch (Exception e) {
                    showError("Unable to select bounced sample!", e);
                } finally {
                    progressTracker.dismiss();
                }
            }
        });
    }

    public void loadSavedSample(final String path, final int kind, final int index) {
        // Kind 0 returns before the progress panel appears. Kinds other than 1 and 2 still show
        // and dismiss the panel but load nothing.
        if (kind == 0) {
            return;
        }
        progressTracker.show(100);
        final ProgressListener progressListener = new ProgressListener() {
            @Override
            public void onStep() {
                progressTracker.begin(1);
            }

            @Override
            public void onProgress(int progress) {
                progressTracker.update(progress);
            }
        };
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (kind == 1) {
                        ChannelBuffer track = sequencer.getCurrentGrid().tracks[index];
                        track.reset();
                        track.setSpecAndPush(SampleUtil.open(path), progressListener);
                        track.finishLoad();
                        sequencer.refreshSampleInfo();
                        sequencer.refreshWaveforms();
                        sequencer.onTrackSampleLoaded(index);
                    } else if (kind == 2) {
                        Instrument stream = sequencer.getCurrentGrid().auxTracks[index];
                        SequencerScreen model = sequencer;
                        // Bank and slot are read when the task runs on the worker, not when it is
                        // submitted. A selection change in between changes which slot is loaded.
                        int bankIndex = model.selectedBank;
                        int slotIndex = model.selectedSlot;
                        EventQueue bank = stream.queues[bankIndex];
                        // a slot index equal to the count means a new slot
                        boolean newSlot = slotIndex == bank.count;
                        // A new slot is added at the end of the layer, which is slotIndex.
                        SampleZone slot;
                        if (newSlot) {
                            slot = stream.slotAt(bankIndex);
                        } else {
                            slot = (SampleZone) bank.items[slotIndex];
                        }
                        slot.setStateSimple(SampleUtil.open(path));
                        sequencer.refreshSampleInfo();
                        sequencer.refreshStreamSlots();
                        sequencer.refreshStreamSamples();
                    }
                    System.gc();
                    System.gc();
                } catch (Exception e) {
                    showError("Unable to select saved sample!", e);
                } finally {
                    progressTracker.dismiss();
                }
            }
        });
    }

    public void releaseCurrentPatch() {
        controller = null;
        // The editor is released while it is still referenced, then the field is cleared.
        // sequencer is notified last, after controller and currentPatch are both null.
        WaveformEditor control = currentPatch;
        if (control != null) {
            control.release();
        }
        currentPatch = null;
        sequencer.onEditorReleased();
    }

    public void showBounceSaveDialog(final RecordingContext.ExportSettings settings, final boolean isSelected,
                                     final int[] leftIndices, final int[] rightIndices,
                                     final boolean swappedStereo, final int playbackSettings) {
        final Resources resources = resources();
        ParameterBank bank = sequencer.getCurrentGrid();
        String directory = FileNameUtils.getDefaultFolder(8);
        String extension = FileNameUtils.extension(8);
        StringBuilder builder = new StringBuilder();
        String bankName = bank.titleA;
        // The default file is the type-8 directory joined with the bank name, the bounce suffix
        // and the extension. A bank without a name contributes an empty string.
        String defaultPath = FileNameUtils.joinPath(directory,
                builder.append(bankName == null ? "" : bankName).append(BounceNames.getBounceSuffix(bank)).toString() + extension);
        FileBrowserDialog dialog = new FileBrowserDialog(activity, 2)
                .withFolderTypeAndPath(8, defaultPath)
                .setShowParent(true)
                .setOverwriteCheckCallback(new FileBrowserDialog.OverwriteCheckCallback() {
                    @Override
                    public boolean fileExists(String filePath) {
                        // The check receives the base name, the parent folder and both index
                        // arrays, so the overwrite prompt can depend on the selected indices and
                        // not only on the exact chosen path.
                        String parentPath = FileNameUtils.getParentPath(filePath);
                        String baseName = FileNameUtils.getBaseName(filePath);
                        return targetExists(isSelected, false, baseName, parentPath, 8, leftIndices, rightIndices);
                    }
                })
                .setOverwriteMessageCallback(new FileBrowserDialog.OverwriteMessageCallback() {
                    @Override
                    public String createMessage(String filePath) {
                        return resources.getString(StringIds.overwriteMessageFormat,
                                FileNameUtils.describe(filePath, 8, isSelected, false, leftIndices, rightIndices));
                    }
                })
                .setSingleFileCallback(new FileBrowserDialog.SingleFileCallback() {
                    @Override
                    public void onFileSelected(String filePath) {
                        dismissAllDialogs();
                        // The caller's settings object is changed in place. The chosen name and
                        // folder travel with it into startPlayback.
                        settings.name = FileNameUtils.getBaseName(filePath);
                        settings.directory = FileNameUtils.getParentPath(filePath);
                        startPlayback(settings, isSelected, leftIndices, rightIndices, -1, swappedStereo, 0, playbackSettings);
                    }
                });
        // The selection note is added only for a bounce of the selection.
        if (isSelected) {
            dialog.setFileNameInfo(resources.getString(StringIds.selectionNote));
        }
        dialog.show();
    }

    public static class LoadRequest {
        public SampleInfo mSample;
        public AudioSample mDescriptor;
    }

    /**
     * Read by WeakHandler: failed selects the branch, and mIndex 0 marks a generic failure.
     */
    public static class ProgressMessage {
        public String mName;
        public int mIndex;
        public boolean mFlag;
        public boolean failed;
        public int index;
    }

    /**
     * Read by BounceHandler and passed on by position: mStart becomes the file type, mLeftIndices
     * the track indices, mRightIndices the stream indices, mMode the target track and mExtra the
     * mode (1 single source, 2 mixed, anything else one plain file).
     */
    public static class BounceRequest {
        public RecordingContext.ExportSettings mSource;
        public int mStart;
        public int[] mLeftIndices;
        public int[] mRightIndices;
        public int mMode;
        public int mExtra;
    }

    /**
     * Holds the editor only weakly, so a queued message does not keep a finished activity alive.
     * If the editor has been collected, or the payload is not ListData, the message is dropped.
     */
    public static class ItemHandler extends BaseHandler {
        public final WeakReference activityRef;

        public ItemHandler(PatternEditorBase activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            PatternEditorBase editor = (PatternEditorBase) activityRef.get();
            if (editor != null) {
                Object data = message.obj;
                if (data instanceof ListData) {
                    editor.showTrackPicker((ListData) data);
                    return;
                }
            }

        }
    }

    /**
     * Handler that delivers a loaded sound set to the activity. Because it holds only a weak
     * reference, a queued message does not keep a finished activity alive. A message that arrives
     * after the activity has been collected is dropped.
     */
    public static class ActivityHandler extends BaseHandler {
        public final WeakReference activityRef;

        public ActivityHandler(PatternEditorBase activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PatternEditorBase activity = (PatternEditorBase) activityRef.get();
            if (activity != null) {
                Object obj = msg.obj;
                // Only ParameterBank payloads are handled. arg1 carries the mode passed to
                // loadSoundSet.
                if (obj instanceof ParameterBank) {
                    activity.showSoundSetDialog((ParameterBank) obj, msg.arg1);
                }
            }
        }
    }

    /**
     * Holds the activity through a WeakReference so queued messages don't keep it alive. Messages
     * that arrive after it is collected, or whose obj is not a ProgressMessage, are dropped.
     */
    public static class WeakHandler extends BaseHandler {
        public final WeakReference<PatternEditorBase> activityRef;

        public WeakHandler(PatternEditorBase activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final PatternEditorBase activity = this.activityRef.get();
            if (activity != null) {
                Object obj = msg.obj;
                if (obj instanceof ProgressMessage) {
                    ProgressMessage progressMessage = (ProgressMessage) obj;
                    // On failure the overlay is hidden first. mIndex 0 dismisses the main dialog,
                    // and any other index asks for confirmation instead of loading.
                    if (progressMessage.failed) {
                        activity.progressTracker.dismiss();
                        if (progressMessage.mIndex == 0) {
                            activity.dismissMainDialog();
                            return;
                        } else {
                            activity.confirmSampleAction(progressMessage.mName, progressMessage.mIndex, progressMessage.index);
                            return;
                        }
                    }
                    activity.loadSampleByName(progressMessage.mName, false, progressMessage.mFlag);
                }
            }
        }
    }

    /**
     * This also holds the activity weakly. It forwards each BounceRequest to loadBouncedSample and
     * ignores any other message object.
     */
    public static class BounceHandler extends BaseHandler {
        public final WeakReference activityRef;

        public BounceHandler(PatternEditorBase activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PatternEditorBase activity = (PatternEditorBase) this.activityRef.get();
            if (activity != null) {
                Object tag = msg.obj;
                if (tag instanceof BounceRequest) {
                    BounceRequest request = (BounceRequest) tag;
                    activity.loadBouncedSample(
                            request.mSource.name,
                            request.mSource.directory,
                            request.mStart,
                            request.mLeftIndices,
                            request.mRightIndices,
                            request.mMode,
                            request.mExtra);
                }
            }
        }
    }

    public static class SelectionHandler extends BaseHandler {

        /**
         * Weak references let a late result arrive after the screen is gone without touching it.
         */
        public final WeakReference mActivityRef;
        public final WeakReference mControlRef;

        public SelectionHandler(

                PatternEditorBase activityRef,

                WaveformEditor controlRef) {

            this.mActivityRef = new WeakReference<>(activityRef);
            this.mControlRef = new WeakReference<>(controlRef);
        }

        @Override
        public void handleMessage(Message msg) {

            // Both referents are held weakly, so a queued message does not keep the editor or the
            // waveform alive. If either has been collected, the message is dropped.
            PatternEditorBase activity = (PatternEditorBase) mActivityRef.get();

            WaveformEditor pattern = (WaveformEditor) mControlRef.get();

            if (activity != null && pattern != null) {

                // A null buffer takes the failure path, and so do operations that never assign
                // one. Copy (case 1), an unknown operation id and any failure before assignment
                // all close the info and secondary dialogs and finish the progress, with nothing
                // loaded.
                AudioSample data = (AudioSample) msg.obj;

                if (data == null) {

                    activity.dismissInfoDialog();

                    activity.dismissSecondaryDialog();

                    activity.progressTracker.dismiss();

                    return;

                } else {

                    // A non-null result is loaded into an editor that already has a sample. With
                    // no sample yet, it is saved as a new sample at a fresh path using the
                    // editor's current view mode and selected index.
                    if (pattern.hasSample()) {

                        activity.saveCurrentSample(data);

                    } else {

                        activity.saveSample(data,

                                pattern.newSamplePath(),

                                pattern.viewMode,

                                pattern.selectedIndex,

                                false,
                                true);
                    }
                }
            }
        }
    }
	
	// Maps a value range (1000 in the centre) onto a seek bar and formats it for display.
	public interface ParamAccessor {

		/**
		 * Returns the seek bar position for value, with 1000 at max / 2.
		 */
		int compareValues(int value, int max);

		String formatValue(int value);

		int getMaxValue();

		int getMinValue();

		int getValue();

		/**
		 * Inverse of compareValues: turns a seek bar position back into a value and applies it.
		 */
		void onFirstChange(int progress, int max);

		void onSelect(int value);
	}

    /*
     * Members that the other pieces of this class define (PatternEditorBase.2-11.java,
     * SampleEditorActivity.java). Each declaration goes when its piece is merged in; the
     * entries that GstBaseActivity calls carry its names, and the piece's method is renamed to
     * match: importSample = .5 loadSampleAsync, importSampleRange = .5 loadSampleIntoSlot,
     * openFile = .3 loadMidiFile, openBankFile = .3 saveFile, importFile = .4 openPattern,
     * importFileToSlot = .5 loadSoundSet(String,int), openFileAt = .6 loadPreset.
     */

    public abstract int getLayoutMode();

    public abstract void applySampleSettings(int drumIndex, boolean project, int mediaType, boolean requestTempo);

    public abstract void exportPatternSet(int data, int flag, boolean flag2);

    public abstract void savePattern(ParameterBank bank, String fileName, int resultCode, int requestCode, boolean flag, boolean refreshButtons, Callback callback);

    public abstract void savePatternSet(String name, boolean sync, boolean updateLimits, Callback callback);

    public abstract void loadPattern(String path, int category, int category2, boolean showDialog, Callback callback);

    public abstract void loadPatternSet(String path, Callback callback);

    public abstract void loadSample(SampleInfo sampleInfo, int sampleSlot, int sampleFormat);

    public abstract void importSample(SampleInfo info, int taskType);

    public abstract void importSampleRange(SampleInfo info, int trackIndex, int slotIndex, int mode);

    public abstract void openFile(String path);

    public abstract void openBankFile(String path, int mode, int index, boolean replaceFx);

    public abstract void importFile(String path);

    public abstract void importFileToSlot(String path, int bank);

    public abstract void openFileAt(String path, int index, boolean silent);

    public abstract void dismissAllDialogs();

    public abstract void dismissInfoDialog();

    public abstract void dismissMainDialog();

    public abstract void dismissSecondaryDialog();

    public abstract void loadSampleByName(String name, boolean clearDirty, boolean autoLoop);

    public abstract void confirmSampleAction(String message, int actionType, int channelIdx);

    public abstract void showSoundSetDialog(ParameterBank source, int index);

    public abstract void showTrackPicker(ListData data);

    public abstract void startPlayback(RecordingContext.ExportSettings settings, boolean project, int[] leftIndices, int[] rightIndices, int offset, boolean swapLRSmpl, int mediaType, int length);

    public abstract void saveSample(AudioSample sample, String path, int mode, int slot, boolean delete, boolean force);

    public abstract void showButtonGridDialog();

    public abstract void resetPitchBend(int value);

    public abstract void onNoiseGateChanged(int slot);

    public abstract void onSoundSetChanged(int slot);

    public abstract void showValueDialog(int id);

    public abstract void saveCurrentSample(AudioSample sample);
}
