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

public abstract class PatternEditorBase extends BaseActivity2 {

    public interface ValueSource {
        void setRange(int first, int second);

        String format(int value);

        int convert(int first, int second);

        void setValue(int value);

        int getMin();

        int getMax();

        int getValue();
    }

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
    public ProgressSink progressSink;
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

    public PatternEditorBase(GstBaseActivity activity, ProgressSink sink) {
        super(activity, null);
        progressSink = sink;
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
                    exists = FileNameUtils.exists(base + PathNames.patternTrackSuffix(patternTracks[i]) + extension);
                    if (exists) {
                        break;
                    }
                }
            } else {
                exists = false;
            }
            if (!exists && AppFlags.sampleTracksEnabled()) {
                for (; index < sampleTracks.length; index++) {
                    exists = FileNameUtils.exists(base + PathNames.sampleTrackSuffix(sampleTracks[index]) + extension);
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
            return FileNameUtils.exists(base + PathNames.combinedSuffix(patternTracks, sampleTracks) + extension);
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
            ViewUtils.hide(view, ResourceIds.addOneButton);
            ViewUtils.hide(view, ResourceIds.addTwoButton);
            ViewUtils.hide(view, ResourceIds.addThreeButton);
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
}
