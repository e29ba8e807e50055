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
import android.os.Handler;
import android.provider.DocumentsContract;
import android.widget.SeekBar;
import com.jalvilix.gstompercommon.AbsDocumentProvider;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.os.Bundle;
import com.jalvilix.android.common.view.CustomTabHost;
import com.jalvilix.android.common.view.CustomToggleButton;
import java.util.HashSet;
import java.util.Set;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import com.jalvilix.android.common.seekbar.VerticalProgressBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.DynamicSolidTextView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.app.Activity;
import android.os.BaseBundle;
import android.widget.AdapterView;
import android.widget.Toast;
import com.jalvilix.gstompercommon.BaseActivity;
import android.widget.EditText;
import com.jalvilix.android.common.seekbar.HorizontalSeekBar;
import com.jalvilix.audio.view.WaveformDetailVisualizer;
import com.jalvilix.audio.view.WaveformMarkers;
import com.jalvilix.audio.view.WaveformVisualizer;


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


    /**
     * These static fields are shared by every instance for the life of the process.
     */
    public static boolean dialogLocked;
    public static boolean optionEnabled = false;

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

    /* The editor's state changed: its controls show it (what changed, for the int form). */
    public abstract void updateState();

    public abstract void updateState(int what);

    /* A pattern was saved: the pages show it as saved. */
    public abstract void afterSave();

    /* A pattern set was saved with no callback waiting. */
    public abstract void finishSave();

    public abstract void exitApp();

    public abstract void showChangelog();

    public abstract void showSelectionDialog(int page);

    /* The record button of the help page was pressed. */
    public abstract void onRecord();

    /* Whether the pattern has sample slots to load a sample into. */
    public abstract boolean hasSlots();

    /* Whether the sample editor plays its sample. */
    public abstract boolean isPlaying();

    public abstract void closeRecordingDialog();

    /* The sample editor's load and save, and the sample slot's dialog. */
    public abstract void openLoadDialog();

    public abstract void openSaveDialog();

    public abstract void openSlotDialog(int slot);

    /* Browses the samples; with preview, each chosen one plays. */
    public abstract void showSampleBrowser(boolean preview, boolean replace);

    /* Stops the recorder; what it recorded is kept. */
    public abstract void stopRecording();

    /* Gives the recorder's level meter its range and look. */
    public abstract void setupProgressBar(VerticalProgressBar bar);

    /* The title of the recorder: what a recording in mode goes to. */
    public abstract String getDialogTitle(int mode, int slot, Resources resources);

    /* Whether the sample editor's panel may show its hints now. */
    public abstract boolean canShowPanelHints();

    /* A preview or decode that was started for the sample browser is given up. */
    public abstract void cancelPendingTask();

    public abstract void configureSeekBar(VerticalSeekBar seekBar, int min, int max, boolean inverse);

    /* The export would replace files of these tracks: asks first. */
    public abstract void confirmOverwrite(int[] tracks, int[] lanes);

    /* Exports the chosen tracks to the chosen target. */
    public abstract void exportToTarget(int count, int total, int[] tracks, int[] lanes);

    public abstract void onTargetChosen(int target);

    public abstract void openSampleChooser();

    /* Fills the value list of the MIDI import with what data holds. */
    public abstract void populateValueList2(ListData data);

    /* Views that show samples, synth tracks and the import dialog are out of date. */
    public abstract void refreshSampleViews();

    public abstract void refreshSynthViews();

    public abstract void refreshImportDialog();

    public abstract void showOptionsDialog2();

    public abstract void showRecordDialog(RecordingContext.ExportSettings settings, int kind, boolean selection, int[] tracks, int[] lanes,
            String path, int slot, boolean replace, int count, boolean last);

    public abstract void showSampleListDialog(ListData data);

    /* Shows what state the export is in. */
    public abstract void showStatus(int state);

    public abstract void showTrackFileDialog(int type, int index, boolean save);

    /* Whether a dialog may open now (no other one is on the way). */
    public abstract boolean canShowDialog();

    /* The title the sample editor shows for the track it edits: its kind and its number. */
    public abstract String buildStatusText(int kind, int track, Resources resources);

    /* The recorder's panel and its waveform editor are bound: the concrete editor takes them. */
    public abstract void attachRecorder(StatusPanel panel, WaveformEditor editor, RecordingContext.ExportSettings settings);

    /* An edit could not be done on the sample as it is (see EffectOps). */
    public abstract void onEditorException();

    /* The file browser's extra button: the choice goes to the document picker instead. */
    public abstract void onSelectionChanged();

    /* A sample was chosen in the browser: the main dialog shows what is loaded now. */
    public abstract void refreshMainDialog();

    /* The sample editor's tabs, each built the first time it is shown (see showTabbedDialog2). */
    public abstract void setupPlayTab(View view);

    public abstract void setupSaveTab(View view);

    public abstract void setupEditTab(View view);

    public abstract void setupTransformTab(View view);

    public abstract void setupEffectsTab(View view);

    public abstract void setupGenerateTab(View view);

    public abstract void setupOptionsTab(View view);

    public abstract void setupHelpTab(View view);

    /* Told when a loaded sample has settled (see startSleepTimer). */
    public ChangeListener loadListener;

    public OptionDialog optionDialog;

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
                            DialogHelper.confirmExternalLink(activity, runnable);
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
                        int bankIndex = model.pageIndex;
                        int slotIndex = model.activeTrack;
                        EventQueue bank = stream.queues[bankIndex];
                        // a slot index equal to the count means a new slot
                        boolean newSlot = slotIndex == bank.count;
                        // A new slot is committed only after its sample has loaded. The refresh
                        // below indexes the bank's slots with slotIndex, which requires the added
                        // slot to sit at that index.
                        StateTracker slot;
                        if (newSlot) {
                            slot = stream.slotAt(bankIndex);
                        } else {
                            slot = ((StateTracker[]) bank.items)[slotIndex];
                        }
                        slot.setStateWithSource(SampleUtil.open(path), progressListener);
                        if (newSlot) {
                            slot.commitChanges();
                        }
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
        waveformEditor = null;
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
	
	public void showValueDialog(final int id) {
		final Resources res = resources();
		View view = LayoutInflater.from(context).inflate(LayoutIds.valueEditDialog, null);
		ViewUtils.styleDialog(view.findViewById(ResourceIds.dialogRoot));
		PreferenceManager.load(context);
		final TextView label = (TextView) view.findViewById(ResourceIds.valueLabel);
		final ParamAccessor accessor;
		if (id == 27) {
			accessor = new ParamAccessor() {
				@Override
				public int compareValues(int value, int max) {
					// Each half of the bar is scaled separately, so 125..1000 and 1000..8000 each
					// take half. With max 2000: 8000 gives 2000, 125 gives 0, 4500 gives 1000 +
					// 1000 * 3500 / 7000 = 1500.
					int i = max / 2;
					int j = i;
					if (value > 1000) {
						j = i + (int) ((float) i * (value - 1000) / (getMaxValue() - 1000) + 0.5F);
					} else if (value < 1000) {
						j = i - (int) ((float) i * (1000 - value) / (1000 - getMinValue()) + 0.5F);
					}
					return j;
				}

				@Override
				public String formatValue(int value) {
					float f1 = value / 10.0F;
					float f2 = f1 / 100.0F;
					// Reciprocal of value / 1000, times 100, rounded to one decimal: value 2000
					// shows "200.0" and "50.0", value 1000 shows "100.0" twice.
					float f4 = (int) (1.0F / f2 * 100.0F * 10.0F + 0.5F) / 10.0F;
					Resources resources = res;
					int i = StringIds.valueWithInverseFormat;
					Object[] args = new Object[2];
					args[0] = String.valueOf(f1);
					args[1] = String.valueOf(f4);
					String text = resources.getString(i, args);
					return text;
				}

				@Override
				public int getMaxValue() {
					return 8000;
				}

				@Override
				public int getMinValue() {
					return 125;
				}

				@Override
				public int getValue() {
					return WaveformEditor.frameIntervalMs;
				}

				@Override
				public void onFirstChange(int progress, int max) {
					// Integer maths truncates, so some values cannot be reached by dragging:
					// progress 500 gives 1000 - 875 * 500 / 1000 = 563. The +/- buttons reach the
					// rest.
					int i = max / 2;
					if (progress > i)
						onSelect(1000 + (progress - i) * (getMaxValue() - 1000) / i);
					else if (progress < i) {
						onSelect(1000 - (1000 - getMinValue()) * (i - progress) / i);
					} else {
						onSelect(1000);
					}
				}

				@Override
				public void onSelect(int value) {
					WaveformEditor.frameIntervalMs = value;
					label.setText(formatValue(value));
				}
			};
		} else if (id == 26) {
			accessor = new ParamAccessor() {
				@Override
				public int compareValues(int value, int max) {
					int i = max / 2;
					int j = i;
					if (value > 1000) {
						j = i + (int) ((float) i * (value - 1000) / (getMaxValue() - 1000) + 0.5F);
					} else if (value < 1000) {
						j = i - (int) ((float) i * (1000 - value) / (1000 - getMinValue()) + 0.5F);
					}
					return j;
				}

				@Override
				public String formatValue(int value) {
					float f1 = value / 10.0F;
					float f2 = MathUtil.ratioToSemitones(value / 1000.0F);
					// Rounds half away from zero to one decimal, so the sign survives rounding.
					float f3 = (int) (f2 * 10.0F + (f2 < 0.0F ? -0.5F : 0.5F)) / 10.0F;
					Resources resources = res;
					int i = StringIds.valueWithSignedFormat;
					Object[] args = new Object[2];
					args[0] = String.valueOf(f1);
					if (f3 < 0.0F) {
						args[1] = String.valueOf(f3);
					} else {
						// Zero and positive values get an explicit "+" so both signs line up in
						// the label.
						args[1] = "+" + String.valueOf(f3);
					}
					String text = resources.getString(i, args);
					return text;
				}

				@Override
				public int getMaxValue() {
					return 8000;
				}

				@Override
				public int getMinValue() {
					return 125;
				}

				@Override
				public int getValue() {
					return WaveformEditor.lengthMs;
				}

				@Override
				public void onFirstChange(int progress, int max) {
					int i = max / 2;
					if (progress > i)
						onSelect(1000 + (progress - i) * (getMaxValue() - 1000) / i);
					else if (progress < i) {
						onSelect(1000 - (1000 - getMinValue()) * (i - progress) / i);
					} else {
						onSelect(1000);
					}
				}

				@Override
				public void onSelect(int value) {
					WaveformEditor.lengthMs = value;
					label.setText(formatValue(value));
				}
			};
		} else
			return;
		// Label and bar start from the stored value, not from a default.
		int i = accessor.getValue();
		label.setText(accessor.formatValue(i));
		final SeekBar bar = (SeekBar) view.findViewById(ResourceIds.valueSeekBar);
		// Bar range 0..2000 matches the 2000 passed to compareValues and onFirstChange everywhere
		// below.
		bar.setMax(2000);
		bar.setProgress(accessor.compareValues(i, 2000));
		bar.setOnSeekBarChangeListener(new SeekBarListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The buttons call setProgress themselves. Without this check, that call would
				// come back through onFirstChange and replace the exact clamped value with a
				// quantised one.
				if (fromUser)
					accessor.onFirstChange(progress, 2000);
			}
		});
		view.findViewById(ResourceIds.minus10Button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = -10 + accessor.getValue(); 
				// Steps are clamped to the accessor range; a step past the limit lands on the
				// limit.
				if (i < accessor.getMinValue())
					i = accessor.getMinValue();
				accessor.onSelect(i);
				bar.setProgress(accessor.compareValues(i, 2000));
			}
		});
		view.findViewById(ResourceIds.minus1Button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = -1 + accessor.getValue();
				if (i < accessor.getMinValue())
					i = accessor.getMinValue();
				accessor.onSelect(i);
				bar.setProgress(accessor.compareValues(i, 2000));
			}
		});
		view.findViewById(ResourceIds.plus1Button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = 1 + accessor.getValue(); 
				if (i > accessor.getMaxValue())
					i = accessor.getMaxValue();
				accessor.onSelect(i);
				bar.setProgress(accessor.compareValues(i, 2000));
			}
		});
		view.findViewById(ResourceIds.plus10Button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = 10 + accessor.getValue();
				if (i > accessor.getMaxValue())
					i = accessor.getMaxValue();
				accessor.onSelect(i);
				bar.setProgress(accessor.compareValues(i, 2000));
			}
		});
		new DialogBuilder(context).setView(view).setPositiveButton(res.getString(StringIds.apply), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				float f;
				// Only ids 26 and 27 reach runEditOperation, each with its own derived quantity.
				if (id == 26) {
					f = WaveformEditor.getLengthSeconds();
				} else {
					if (id != 27) {
						return;
					}
					f = WaveformEditor.getFrameRate();
				}
				runEditOperation(id, f);
			}
		}).setNegativeButton(res.getString(StringIds.cancel), Listeners.dismiss).show().show();
	}
	
	public void loadPattern(String path, int category, int category2, boolean showDialog, Callback callback) {
		progressTracker.dismiss();
		// Track settings open only on the direct path; the dialog path continues in
		// showSoundSetDialog.
		if (!showDialog)
			openTrackSettings(category2);
		System.gc();
		final Handler actionHandler = new ActivityHandler(this);
		ThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				
				// Only one load runs at a time. Returning here skips the finally block, so
				// releaseLoad runs only when the load was acquired.
				if (!tryLockProcessing())
					return;
				
				try {
					ProgressListener listener = new ProgressListener() {
						@Override
						public void onStep() {
							progressTracker.begin(1);
						}
						
						@Override
						public void onProgress(int progress) {
							progressTracker.update(progress);
						}			
					};
					
					boolean detailed;
					// category 0 and 2 honour showDialog; category 1 always applies directly.
					if (category == 0) {
						ParameterBank bank = loadTrackFromPath(path, listener);
						if (showDialog) {
							PatternOptions options = new PatternOptions();
							options.optA = true;
							options.optB = true;
							options.optC = true;
							options.optD = true;
							options.optE = true;
							options.optF = true;
							options.optG = true;
							options.optH = true;
							options.optI = true;
							// The dialog must be shown on the UI thread, so the bank is posted
							// through the handler instead of being applied here.
							bank.owner = options;
							bank.author = null;
							bank.titleD = null;
							Message message = new Message();
							message.obj = bank;
							message.arg1 = category2;
							actionHandler.sendMessage(message);
						} else {
							sequencer.prepareForLoad();
							// A running, unlocked sequencer is stopped before applying. A locked
							// one keeps running. A stopped one has its state reset.
							if ((sequencer.locked) || (!sequencer.enabled)) {
								if (!sequencer.enabled)
									sequencer.resetState(true, false, false, false);
							} else
								sequencer.setPlaying(false, true);
							sequencer.setBank(bank, category2);
							if (callback != null)
								callback.invoke();
							sequencer.refreshPatterns();
							sequencer.refreshTracks();
							sequencer.refreshControls();
						}
					} else if (category == 1) {
						ParameterBank bank = loadTrackFromPath(path, listener);
						sequencer.prepareForLoad();
						if ((sequencer.locked) || (!sequencer.enabled)) {
							if (!sequencer.enabled)
								sequencer.resetState(true, false, false, false);
						} else
							sequencer.setPlaying(false, true);
						bank.initAllAux();
						sequencer.setBank(bank, category2);
						if (callback != null)
							callback.invoke();
						detailed = ConfigCheck.isDetailedRefresh();
						if (!detailed) {
							sequencer.refreshAll(true);
						} else {
							sequencer.refreshPatterns();	
							sequencer.refreshTracks();
							sequencer.refreshControls();
						}
					} else if (category == 2) {
						ParameterBank bank = loadTrackFromPath(path, listener);
						if (showDialog) {
							PatternOptions options = new PatternOptions();
							options.optA = true;
							options.optB = true;
							options.optC = true;
							options.optD = true;
							// Unlike category 0, tempo, swing and scale are left unchanged.
							options.optE = false;
							options.optF = false;
							options.optG = false;
							options.optH = true;
							options.optI = true;
							bank.owner = options;
							bank.author = null;
							bank.titleD = null;
							Message message = new Message();
							message.obj = bank;
							message.arg1 = category2;
							actionHandler.sendMessage(message);
						} else {
							sequencer.prepareForLoad();
							if ((sequencer.locked) || (!sequencer.enabled)) {
								if (!sequencer.enabled)
									sequencer.resetState(true, false, false, false);
							} else
								sequencer.setPlaying(false, true);
							bank.initFirstAux();
							sequencer.setBank(bank, category2);
							if (callback != null)
								callback.invoke();
							detailed = ConfigCheck.isDetailedRefresh();
							if (!detailed){
								sequencer.refreshAll(true);
							} else {
								sequencer.refreshPatterns();
								sequencer.refreshTracks();
								sequencer.refreshControls();
							}
						}
					}
					System.gc();
				} catch (RuntimeException exception) {
					showError("Unable to load Pattern '" + path + "'!", exception);
				} finally {
					progressTracker.dismiss();
					unlockProcessing();
				}
			}
		});
	}
	
	public void shareFile() {
		try {
			// The document authority is the package name plus ".docs".
			Uri uri = DocumentsContract.buildDocumentUri(context.getPackageName() + ".docs", AbsDocumentProvider.getDocumentId(StorageDirs.getDocumentsDir().getAbsolutePath()));
			Intent intent = IntentFactory.create("android.intent.action.VIEW");
			intent.setDataAndType(uri, null);
			// Set before startActivity so the flag is already up when this activity pauses.
			ViewUtils.externalActivityStarted = true;
			startActivity(IntentFactory.createChooser(intent, null));
		} catch (Exception e) {
		}
	}
	
	public void importFile(String path) {
		loadPatternSet(path, null);
	}
	
	public abstract void onValueChanged(int value, int change, boolean star);
	
	public abstract void refreshView();

    public abstract void onPatternSlotChanged(int slot);

    public abstract void applySampleSlot(SampleSelection.Entry selection, int mode, boolean first, int[] values,
            int[] fromValues, int[] toValues, int slot, boolean option, int count, boolean last);

    public abstract void onSampleListChanged();

    public abstract void onSoundSetChanged(int slot);

    public abstract void onSampleLoaded();

    public abstract void onNoiseGateChanged(int slot);

    /**
     * exportDialog is the handle for this settings dialog, so a second call while it is open does
     * nothing. The dismiss listener clears it again, which lets the dialog open once more.
     */
    public void showSettingsDialog() {
        if (exportDialog != null) {
            return;
        }
        Resources res = resources();
        View view = LayoutInflater.from(activity).inflate(R.layout.sound_set_dialog_1, null);
        ViewUtils.styleLabel(view.findViewById(R.id.settings_title));
        ViewUtils.styleLabel(view.findViewById(R.id.settings_scroll_label));
        ViewUtils.styleLabel(view.findViewById(R.id.smooth_delete_label));
        ViewUtils.styleLabel(view.findViewById(R.id.rec_vu_label));
        ViewUtils.styleLabel(view.findViewById(R.id.pattern_view_label));
        ThemeUtil.PrefsStore prefs = ThemeUtil.getPrefs(activity);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.snap_marker);
        checkBox.setChecked(WaveformEditor.autoScroll);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WaveformEditor.autoScroll = isChecked;
                ThemeUtil.PrefsStore.PrefsEditor editor = prefs.edit();
                editor.putBoolean("seSnapMarkerToZeroPass", isChecked);
                editor.apply();
            }
        });
        int hitTolerance = WaveformEditor.hitTolerance;
        TextView tvScanRange = (TextView) view.findViewById(R.id.sth_zero_pass_scan_range_value);
        int scanRangeFmt = R.string.sth_zero_pass_scan_range_fmt;
        Object[] scanRangeArgs = new Object[1];
        scanRangeArgs[0] = Integer.valueOf(hitTolerance);
        tvScanRange.setText(res.getString(scanRangeFmt, scanRangeArgs));
        SeekBar sbScanRange = (SeekBar) view.findViewById(R.id.sth_zero_pass_scan_range_sb);
        // The scan range moves in steps of 5 from 5 to 300. Progress p maps to p*5+5, so 59 gives
        // 300, and (hitTolerance-5)/5 is the inverse. A stored value off the grid, such as 22,
        // places the thumb at 3 (shown as 20 once dragged). The label still shows 22 until the
        // user moves the bar.
        sbScanRange.setMax(59);
        sbScanRange.setProgress((hitTolerance - 5) / 5);
        sbScanRange.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags store a value. Programmatic setProgress calls from the +/-
                // buttons arrive with fromUser false, so the button handler alone writes the field
                // and the preference.
                if (fromUser) {
                    int scanRangeVal = progress * 5 + 5;
                    WaveformEditor.hitTolerance = scanRangeVal;
                    tvScanRange.setText(res.getString(scanRangeFmt, new Object[]{Integer.valueOf(scanRangeVal)}));
                    ThemeUtil.PrefsStore.PrefsEditor editor = prefs.edit();
                    editor.putInt("seZeroPassScanRange", scanRangeVal);
                    editor.apply();
                }
            }
        });
        int xfadeMs = WaveformEditor.warnLevelDb;
        TextView tvXfadeMs = (TextView) view.findViewById(R.id.smooth_delete_1_xfade_ms);
        int xfadeMsFmt = R.string.smooth_delete_1_xfade_fmt;
        Object[] xfadeMsArgs = new Object[2];
        xfadeMsArgs[0] = Integer.valueOf(xfadeMs);
        xfadeMsArgs[1] = Integer.valueOf(1);
        tvXfadeMs.setText(res.getString(xfadeMsFmt, xfadeMsArgs));
        SeekBar sbXfadeMs = (SeekBar) view.findViewById(R.id.smooth_delete_1_xfade_ms_sb);
        // The bar is offset by 5, so progress 0..495 covers 5..500. The +/- buttons below clamp to
        // the same bounds, which keeps setProgress(value - 5) within range.
        sbXfadeMs.setMax(495);
        sbXfadeMs.setProgress(xfadeMs - 5);
        sbXfadeMs.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    int val = progress + 5;
                    WaveformEditor.warnLevelDb = val;
                    Object[] fmtArgs = new Object[2];
                    fmtArgs[0] = Integer.valueOf(val);
                    fmtArgs[1] = Integer.valueOf(1);
                    tvXfadeMs.setText(res.getString(xfadeMsFmt, fmtArgs));
                    ThemeUtil.PrefsStore.PrefsEditor editor = prefs.edit();
                    editor.putInt("seSmoothDelete1XfadeMs", val);
                    editor.apply();
                }
            }
        });
        view.findViewById(R.id.smooth_delete_1_xfade_ms_dec).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This decrements but never goes below 5. For example, 5 would become 4, so it
                // stays at 5.
                int minMs = 5;
                int clamped = WaveformEditor.warnLevelDb - 1;
                if (clamped >= minMs) {
                    minMs = clamped;
                }
                WaveformEditor.warnLevelDb = minMs;
                tvXfadeMs.setText(res.getString(xfadeMsFmt, new Object[]{Integer.valueOf(minMs), Integer.valueOf(1)}));
                // Setting progress here does not re-enter the store path because the listener
                // ignores non-user changes.
                sbXfadeMs.setProgress(minMs - 5);
                ThemeUtil.PrefsStore.PrefsEditor editor = prefs.edit();
                editor.putInt("seSmoothDelete1XfadeMs", minMs);
                editor.apply();
            }
        });
        view.findViewById(R.id.smooth_delete_1_xfade_ms_inc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This increments but never goes above 500, the top of the bar's range.
                int max = WaveformEditor.warnLevelDb + 1;
                if (max > 500) {
                    max = 500;
                }
                WaveformEditor.warnLevelDb = max;
                tvXfadeMs.setText(res.getString(xfadeMsFmt, new Object[]{Integer.valueOf(max), Integer.valueOf(1)}));
                sbXfadeMs.setProgress(max - 5);
                ThemeUtil.PrefsStore.PrefsEditor editor = prefs.edit();
                editor.putInt("seSmoothDelete1XfadeMs", max);
                editor.apply();
            }
        });
        int xfade2Ms = WaveformEditor.midLevelDb;
        TextView tvXfade2Ms = (TextView) view.findViewById(R.id.smooth_delete_2_xfade_ms);
        // Both crossfade rows share one format string. The second argument (1 or 2) tells the two
        // labels apart.
        int xfade2MsFmt = R.string.smooth_delete_1_xfade_fmt;
        Object[] xfade2MsArgs = new Object[2];
        xfade2MsArgs[0] = Integer.valueOf(xfade2Ms);
        xfade2MsArgs[1] = Integer.valueOf(2);
        tvXfade2Ms.setText(res.getString(xfade2MsFmt, xfade2MsArgs));
        SeekBar sbXfade2Ms = (SeekBar) view.findViewById(R.id.smooth_delete_2_xfade_ms_sb);
        sbXfade2Ms.setMax(495);
        sbXfade2Ms.setProgress(xfade2Ms - 5);
        sbXfade2Ms.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    int val = progress + 5;
                    WaveformEditor.midLevelDb = val;
                    Object[] fmtArgs = new Object[2];
                    fmtArgs[0] = Integer.valueOf(val);
                    fmtArgs[1] = Integer.valueOf(2);
                    tvXfade2Ms.setText(res.getString(xfade2MsFmt, fmtArgs));
                    ThemeUtil.PrefsStore.PrefsEditor editor = prefs.edit();
                    editor.putInt("seSmoothDelete2XfadeMs", val);
                    editor.apply();
                }
            }
        });
        view.findViewById(R.id.smooth_delete_2_xfade_ms_dec).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int minMs = 5;
                int clamped = WaveformEditor.midLevelDb - 1;
                if (clamped >= minMs) {
                    minMs = clamped;
                }
                WaveformEditor.midLevelDb = minMs;
                tvXfade2Ms.setText(res.getString(xfade2MsFmt, new Object[]{Integer.valueOf(minMs), Integer.valueOf(2)}));
                sbXfade2Ms.setProgress(minMs - 5);
                ThemeUtil.PrefsStore.PrefsEditor editor = prefs.edit();
                editor.putInt("seSmoothDelete2XfadeMs", minMs);
                editor.apply();
            }
        });
        view.findViewById(R.id.smooth_delete_2_xfade_ms_inc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int max = WaveformEditor.midLevelDb + 1;
                if (max > 500) {
                    max = 500;
                }
                WaveformEditor.midLevelDb = max;
                tvXfade2Ms.setText(res.getString(xfade2MsFmt, new Object[]{Integer.valueOf(max), Integer.valueOf(2)}));
                sbXfade2Ms.setProgress(max - 5);
                ThemeUtil.PrefsStore.PrefsEditor editor = prefs.edit();
                editor.putInt("seSmoothDelete2XfadeMs", max);
                editor.apply();
            }
        });
        int gate1Db = WaveformEditor.cutLevelDb;
        TextView tvGate1 = (TextView) view.findViewById(R.id.noise_gate_threshold_1db);
        int gate1Fmt = R.string.noise_gate_threshold_fmt;
        Object[] gate1Args = new Object[2];
        gate1Args[0] = Integer.valueOf(gate1Db);
        gate1Args[1] = Integer.valueOf(1);
        tvGate1.setText(res.getString(gate1Fmt, gate1Args));
        SeekBar sbGate1 = (SeekBar) view.findViewById(R.id.nois_gate_1_threshold_sb);
        // The gate threshold bar is offset by 40, so progress 0..34 covers -40..-6 dB. For
        // example, progress 28 gives -12. The +/- buttons clamp to the same -40 and -6 limits.
        sbGate1.setMax(34);
        sbGate1.setProgress(gate1Db + 40);
        sbGate1.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    int val = progress - 40;
                    WaveformEditor.cutLevelDb = val;
                    Object[] fmtArgs = new Object[2];
                    fmtArgs[0] = Integer.valueOf(val);
                    fmtArgs[1] = Integer.valueOf(1);
                    tvGate1.setText(res.getString(gate1Fmt, fmtArgs));
                    ThemeUtil.PrefsStore.PrefsEditor editor = prefs.edit();
                    editor.putInt("seNoiseGate1ThresholdDb", val);
                    editor.apply();
                }
            }
        });
        view.findViewById(R.id.noise_gate_1_thr_dec).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This decrements but never goes below -40 dB, the bar's progress 0.
                int minDb = -40;
                int clamped = WaveformEditor.cutLevelDb - 1;
                if (clamped >= minDb) {
                    minDb = clamped;
                }
                WaveformEditor.cutLevelDb = minDb;
                tvGate1.setText(res.getString(gate1Fmt, new Object[]{Integer.valueOf(minDb), Integer.valueOf(1)}));
                sbGate1.setProgress(minDb + 40);
                ThemeUtil.PrefsStore.PrefsEditor editor = prefs.edit();
                editor.putInt("seNoiseGate1ThresholdDb", minDb);
                editor.apply();
            }
        });
        view.findViewById(R.id.noise_gate_1_thr_inc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This increments but never goes above -6 dB, the bar's progress 34.
                int maxDb = WaveformEditor.cutLevelDb + 1;
                if (maxDb > -6) {
                    maxDb = -6;
                }
                WaveformEditor.cutLevelDb = maxDb;
                tvGate1.setText(res.getString(gate1Fmt, new Object[]{Integer.valueOf(maxDb), Integer.valueOf(1)}));
                sbGate1.setProgress(maxDb + 40);
                ThemeUtil.PrefsStore.PrefsEditor editor = prefs.edit();
                editor.putInt("seNoiseGate1ThresholdDb", maxDb);
                editor.apply();
            }
        });
        int gate2Db = WaveformEditor.floorLevelDb;
        TextView tvGate2 = (TextView) view.findViewById(R.id.noise_gate_threshold_2db);
        int gate2Fmt = R.string.noise_gate_threshold_fmt;
        Object[] gate2Args = new Object[2];
        gate2Args[0] = Integer.valueOf(gate2Db);
        gate2Args[1] = Integer.valueOf(2);
        tvGate2.setText(res.getString(gate2Fmt, gate2Args));
        SeekBar sbGate2 = (SeekBar) view.findViewById(R.id.nois_gate_2_threshold_sb);
        sbGate2.setMax(34);
        sbGate2.setProgress(gate2Db + 40);
        sbGate2.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    int val = progress - 40;
                    WaveformEditor.floorLevelDb = val;
                    Object[] fmtArgs = new Object[2];
                    fmtArgs[0] = Integer.valueOf(val);
                    fmtArgs[1] = Integer.valueOf(2);
                    tvGate2.setText(res.getString(gate2Fmt, fmtArgs));
                    ThemeUtil.PrefsStore.PrefsEditor editor = prefs.edit();
                    editor.putInt("seNoiseGate2ThresholdDb", val);
                    editor.apply();
                }
            }
        });
        view.findViewById(R.id.noise_gate_2_thr_dec).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int minDb = -40;
                int clamped = WaveformEditor.floorLevelDb - 1;
                if (clamped >= minDb) {
                    minDb = clamped;
                }
                WaveformEditor.floorLevelDb = minDb;
                tvGate2.setText(res.getString(gate2Fmt, new Object[]{Integer.valueOf(minDb), Integer.valueOf(2)}));
                sbGate2.setProgress(minDb + 40);
                ThemeUtil.PrefsStore.PrefsEditor editor = prefs.edit();
                editor.putInt("seNoiseGate2ThresholdDb", minDb);
                editor.apply();
            }
        });
        view.findViewById(R.id.noise_gate_2_thr_inc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int maxDb = WaveformEditor.floorLevelDb + 1;
                if (maxDb > -6) {
                    maxDb = -6;
                }
                WaveformEditor.floorLevelDb = maxDb;
                tvGate2.setText(res.getString(gate2Fmt, new Object[]{Integer.valueOf(maxDb), Integer.valueOf(2)}));
                sbGate2.setProgress(maxDb + 40);
                ThemeUtil.PrefsStore.PrefsEditor editor = prefs.edit();
                editor.putInt("seNoiseGate2ThresholdDb", maxDb);
                editor.apply();
            }
        });
        Dialog dialog = new DialogBuilder(activity).setView(view).create();
        // The handle is set before show() so that the early-return guard at the top blocks a
        // second dialog right away.
        exportDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                exportDialog = null;
            }
        });
        dialog.show();
    }

    public void loadPatternSet(final String path, final Callback callback) {
        resources();
        // The progress total is twice the program count plus the extra count. For example, 8
        // programs and 2 extras give 18 steps.
        int progressMax = Sequencer.getProgramCount() + (Sequencer.getProgramCount() + AppFlags.extraCount);
        progressTracker.show(progressMax);
        // Open dialogs are closed before the load starts, because they may show state that the
        // load replaces.
        dismissAllDialogs();
        System.gc();
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // A load already in progress makes this one give up silently. The return sits
                // outside the try, so releaseLoad only runs for the caller that acquired the load.
                if (!PatternEditorBase.tryLockProcessing()) {
                    return;
                }
                try {
                    ProgressListener progress = new ProgressListener() {
                        @Override
                        public void onStep() {
                            progressTracker.begin(1);
                        }

                        @Override
                        public void onProgress(int n) {
                            progressTracker.update(n);
                        }
                    };
                    sequencer.prepareLoad();
                    // If the sequencer is disabled and bypassed, the bypass is lifted. If it is
                    // not bypassed, only its offsets are reset. If it is enabled and bypassed,
                    // both steps are skipped.
                    if (!sequencer.enabled && sequencer.bypassed) {
                        sequencer.setBypassed(false);
                    } else if (!sequencer.bypassed) {
                        sequencer.resetOffsets();
                    }
                    // Follow mode is disarmed for the duration of the load and re-armed after the
                    // result is applied.
                    boolean wasFollow = sequencer.followEnabled;
                    if (wasFollow) {
                        sequencer.setArmed(false, false);
                    }
                    // Playback is stopped and flushed before reinitialize, so the rebuild does not
                    // run against a playing sequencer.
                    sequencer.setPlaying2(false, true);
                    sequencer.stopAndFlush();
                    sequencer.reinitialize(sequencer.enabled, progress);
                    Project result = loadSamplePath(path, progress);
                    result.apply(sequencer, progress);
                    // Step 0 is selected only when the loaded result carries at least one edit.
                    if (result.entries != null && result.entries.length > 0) {
                        sequencer.setSelectedStep(0, true, false);
                    }
                    if (wasFollow) {
                        sequencer.setArmed(true, false);
                    }
                    if (callback != null) {
                        callback.invoke();
                    }
                    // The rescue warning is shown after the callback has run, and only when the
                    // loader flagged the file as corrupted.
                    if (result.hadErrors) {
                        showMessage("Corrupted/Inclomplete File Rescued!",
                                "The file you were trying to load was corrupted or some data was missing, but it was possible to rescue all undamaged/remaining data.", true);
                    }
                    sequencer.refreshPatterns();
                    sequencer.applyRegionBlock();
                    System.gc();
                    System.gc();
                    sequencer.resetDelayStage();
                } catch (RuntimeException e) {
                    showError("Unable to load Pattern Set '" + path + "'!", e);
                } finally {
                    // The indicator is hidden and the load released on both the success and the
                    // error path.
                    progressTracker.dismiss();
                    PatternEditorBase.unlockProcessing();
                }
            }
        });
    }

    public void pickSampleSlot(final int[] data1, final int[] data2, final boolean flag) {
        Resources res = resources();
        // Without slots, no picker is shown.
        if (!hasSlots()) {
            return;
        }
        String[] labels = new String[AppFlags.trackCount];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = StringRes.channelLabel(i);
        }
        new DialogBuilder(activity).setTitle(res.getString(R.string.pick_sample_slot))
                .setAdapter(new LabelAdapter(activity, R.layout.file_dialog_row, R.id.item_name, labels),
                        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen row index is passed through as the slot number, with mode 4 and a
                // count of 1.
                applySampleSlot(null, 4, false, null, data1, data2, which, flag, 1, false);
            }
        }).show();
    }

    public void importSampleRange(final SampleInfo info, final int trackIndex, final int slotIndex, final int mode) {
        // The grid, instrument and active track are captured on the calling thread. The worker
        // therefore acts on the track that was active when the call was made.
        ParameterBank grid = sequencer.getCurrentGrid();
        final Instrument inst = grid.auxTracks[trackIndex];
        final int track = sequencer.activeTrack;
        // A progress bar is shown only for mode 5 when the path fails validation. The listener is
        // handed to the tracker only in that same case.
        boolean shouldScan = mode == 5 && !SampleValidator.isValid(info.path);
        final boolean useProgress = shouldScan;
        if (shouldScan) {
            progressTracker.show(100);
        }

        final ProgressListener progress = new ProgressListener() {
            @Override
            public void onStep() {
                progressTracker.begin(1);
            }

            @Override
            public void onProgress(int n) {
                progressTracker.update(n);
            }
        };
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    EventQueue queue = inst.queues[slotIndex];
                    // When the queue's count matches the captured track, a new zone of the slot's
                    // layer takes the sample and is committed. Otherwise the queue's per-track
                    // tracker is updated without a commit.
                    boolean isActive = track == queue.count;
                    StateTracker tracker = isActive ? inst.slotAt(slotIndex) : ((StateTracker[]) queue.items)[track];
                    tracker.setStateWithSource(info, useProgress ? progress : null);
                    if (isActive) {
                        tracker.commitChanges();
                    }
                    sequencer.onBind();
                    sequencer.onTick();
                    sequencer.refreshTimer();
                } catch (Exception e) {
                    showError("Unable to load Sample '" + info.name + "'!", e);
                } finally {
                    progressTracker.dismiss();
                }
            }
        });
    }

    public void showSampleChooser(final ListView listView, final ListData data, final int index) {
        Resources res = resources();
        boolean hasA = ConfigCheck.isFeatureA();
        boolean hasB = ConfigCheck.isFeatureB();
        String[] names;
        int soundSetStart;
        int patternStart;
        // The row layout with both features is: sample, count, one row per channel, then one row
        // per bank. For example, with 4 slots and 3 banks there are 9 rows, and the bank rows
        // start at 6.
        if (hasA && hasB) {
            names = new String[AppFlags.trackCount + 2 + AppFlags.synthTrackCount];
            names[0] = res.getString(R.string.sample);
            names[1] = StringRes.count(AppFlags.trackCount);
            for (int i = 0; i < AppFlags.trackCount; i++) {
                names[i + 2] = StringRes.channelLabel(i);
            }
            soundSetStart = AppFlags.trackCount + 2;
            for (int i = 0; i < AppFlags.synthTrackCount; i++) {
                names[soundSetStart + i] = StringRes.controllerLabel(i);
            }
            patternStart = 2;
        } else if (hasA) {
            names = new String[AppFlags.trackCount + 2];
            names[0] = res.getString(R.string.sample);
            names[1] = StringRes.count(AppFlags.trackCount);
            for (int i = 0; i < AppFlags.trackCount; i++) {
                names[i + 2] = StringRes.channelLabel(i);
            }
            patternStart = 2;
            // Integer.MAX_VALUE marks the section as absent, so no row index ever falls into it.
            soundSetStart = Integer.MAX_VALUE;
        } else {
            // With neither feature enabled there is nothing to pick, so no dialog appears.
            if (!hasB) {
                return;
            }
            names = new String[AppFlags.synthTrackCount + 1];
            names[0] = res.getString(R.string.sample);
            for (int i = 0; i < AppFlags.synthTrackCount; i++) {
                names[i + 1] = StringRes.controllerLabel(i);
            }
            soundSetStart = 1;
            patternStart = Integer.MAX_VALUE;
        }
        String itemName = data.items[index];
        new DialogBuilder(activity).setTitle(res.getString(R.string.load_value_into_sample_slot, new Object[]{itemName}), null)
                .setAdapter(new LabelAdapter(activity, R.layout.file_dialog_row, R.id.item_name, names),
                        new ListItemClickListener(this, data, index, soundSetStart, res, itemName, listView, patternStart))
                .show();
    }

    public void loadSample(final SampleInfo info, final boolean isLegacy, final boolean autoLoop) {
        // An indicator that is already showing is left as it is rather than restarted.
        if (!progressTracker.isShowing()) {
            progressTracker.show(100);
        }
        final ProgressListener progress = new ProgressListener() {
            @Override
            public void onStep() {
                progressTracker.begin(1);
            }

            @Override
            public void onProgress(int n) {
                progressTracker.update(n);
            }
        };
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AudioSample patch = SampleOps.open(info, progress);
                    // The decode runs here; the editor takes the sample and its markers on the
                    // main thread, after what the dialog's show posted there (its views, the bars).
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            applyPatch(patch, info, autoLoop);
                            // currentPatch is read after applyPatch, so the markers load into the editor
                            // that the patch was just applied to. It may be null.
                            WaveformEditor ed = currentPatch;
                            if (ed != null) {
                                ed.loadMarkers();
                                // For this flag the editor's dirty state is cleared after the markers
                                // load, so the load itself does not count as an edit.
                                if (isLegacy) {
                                    ed.clearDirty();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    showError("Unable to load Sample '" + info.name + "'!", e);
                } finally {
                    // The info and secondary dialogs are dismissed whether the load succeeded or
                    // failed.
                    dismissInfoDialog();
                    dismissSecondaryDialog();
                    progressTracker.dismiss();
                }
            }
        });
    }

    public void importSample(final SampleInfo info, final int taskType) {
        if (taskType == 5 && !SampleValidator.isValid(info.path)) {
            progressTracker.show(100);
        }
        progressTracker.show(100);
        final ProgressListener progress = new ProgressListener() {
            @Override
            public void onStep() {
                progressTracker.begin(1);
            }

            @Override
            public void onProgress(int n) {
                progressTracker.update(n);
            }
        };
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AudioSample patch = SampleOps.open(info, progress);
                    // Samples loaded this way always have auto-loop enabled.
                    // The editor takes the sample on the main thread, as in loadSample.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            applyPatch(patch, info, true);
                        }
                    });
                } catch (Exception e) {
                    showError("Unable to load Sample '" + info.name + "'!", e);
                } finally {
                    progressTracker.dismiss();
                }
            }
        });
    }

    public void setSlotVolume(int slot) {
        showNameDialog(slot, 13, false);
    }

    public void importFileToSlot(final String path, final int mode) {
        // The indicator is reset here instead of being shown with a maximum.
        progressTracker.show();
        System.gc();
        final Handler handler = new ActivityHandler(this);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // This uses the same load guard as loadPatternSet, so a sound set and a pattern
                // set never load at the same time.
                if (!PatternEditorBase.tryLockProcessing()) {
                    return;
                }
                try {
                    ProgressListener progress = new ProgressListener() {
                        @Override
                        public void onStep() {
                            progressTracker.begin(1);
                        }

                        @Override
                        public void onProgress(int n) {
                            progressTracker.update(n);
                        }
                    };
                    ParameterBank bank = loadPresetPath(path, progress);
                    // The bank is passed through the handler instead of opening the dialog from
                    // the worker thread.
                    Message msg = new Message();
                    msg.obj = bank;
                    msg.arg1 = mode;
                    handler.sendMessage(msg);
                } catch (RuntimeException e) {
                    showError("Unable to load Sound Set '" + path + "'!", e);
                } finally {
                    progressTracker.dismiss();
                    PatternEditorBase.unlockProcessing();
                }
            }
        });
    }

    public void exportPatternSet(final int data, final int flag, final boolean flag2) {
        int mode;
        // The data value maps to a browser mode: 0 to 0, 1 to 6 and 2 to 7. Any other value gives
        // -1.
        switch (data) {
            case 2:
                mode = 7;
                break;
            case 1:
                mode = 6;
                break;
            case 0:
                mode = 0;
                break;
            default:
                mode = -1;
                break;
        }
        final ParameterBank bank = sequencer.getTrackOrCurrent(flag, true);
        Resources res = resources();
        // Export goes ahead directly when confirmed, or when the bank has no unsaved changes.
        // Otherwise a yes/no prompt is shown, and "yes" re-enters with the confirmed flag set.
        if (flag2 || !ChangeTracker.isModified(bank)) {
            // A default path is built from the bank's name and the mode's directory and suffix.
            // This happens only when no path is stored yet and the name is non-empty. The result
            // is kept on the bank, so later exports start from it.
            if (bank.titleB == null) {
                String speed = bank.titleA;
                if (speed != null && speed.length() > 0) {
                    String dir = FileNameUtils.getDefaultFolder(mode);
                    String file = FileNameUtils.extension(mode, flag2);
                    bank.titleB = FileNameUtils.joinPath(dir, bank.titleA + file);
                }
            }
            new FileBrowserDialog(activity, 2).configure(mode, flag2, bank.titleB)
                    .setShowParent(FileNameUtils.defaultShowParent)
                    .setSubtitle(ConfigCheck.isFeatureC() ? ViewUtils.slotLabel(flag) + ": " : null)
                    .setSingleFileCallback(new FileBrowserDialog.SingleFileCallback() {
                @Override
                public void onFileSelected(String path) {
                    savePatternSimple(bank, path, data, flag, flag2);
                }
            }).show();
            return;
        }
        new DialogBuilder(activity).setTitle(res.getString(R.string.warn_clear_file))
                .setMessage(res.getString(R.string.unsaved, "Pattern"))
                .setPositiveButton(res.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exportPatternSet(data, flag, true);
            }
        }).setNegativeButton(res.getString(R.string.no), Listeners.dismiss).show();
    }

    public void loadSampleByName(String name, boolean clearDirty, boolean autoLoop) {
        loadSample(SampleUtil.open(name), clearDirty, autoLoop);
    }

    public void savePatternSet(final boolean confirmed) {
        Resources res = resources();
        // This follows the same confirm-then-retry pattern as exportPatternSet, but it checks
        // every track for unsaved changes.
        if (confirmed || !ChangeTracker.hasModified(sequencer.getTracks())) {
            new FileBrowserDialog(activity, 2).configure(1, confirmed, sequencer.errorText)
                    .setShowParent(FileNameUtils.defaultShowParent)
                    .setSingleFileCallback(new FileBrowserDialog.SingleFileCallback() {
                @Override
                public void onFileSelected(String path) {
                    showTextDialog(path, confirmed);
                }
            }).show();
            return;
        }
        new DialogBuilder(activity).setTitle(res.getString(R.string.warn_clear_file))
                .setMessage(res.getString(R.string.unsaved, "Pattern\u00a0Set"))
                .setPositiveButton(res.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                savePatternSet(true);
            }
        }).setNegativeButton(res.getString(R.string.no), Listeners.dismiss).show();
    }

    public void bindOptionsPanel(final View optionsView) {
        ViewUtils.setBoldFont(optionsView.findViewById(R.id.title));
        final Resources res = resources();

        {
            final View logo = optionsView.findViewById(R.id.logoPanel);
            final float inset = ViewUtils.sideInset;
            ViewUtils.applyMargins(logo, inset, ViewUtils.topInset, inset, ViewUtils.bottomInset);
        }

        if (GameMode.hasPatternFeatures()) {
            final CustomButton resetPattern = ViewUtils.findButton(optionsView, R.id.resetPatternButton);
            resetPattern.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    showResetDialog();
                }
            });
            // The label includes the configured pattern count.
            resetPattern.setText(res.getString(StringIds.resetPatternsLabel, Integer.valueOf(AppFlags.patternCount)));
            final CustomButton resetWavebank = ViewUtils.findButton(optionsView, R.id.resetWavebankButton);
            resetWavebank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    String msg = res.getString(StringIds.confirmFormat, res.getString(StringIds.resetWavebankTitle), "") + "?";
                    final String note = res.getString(StringIds.confirmFormat, res.getString(StringIds.resetWavebankTitle), "");
                    // A note about unsaved changes is added to the title only when the panel
                    // reports them.
                    if (sequencer.hasUnsavedChanges()) {
                        msg += ("\n" + res.getString(StringIds.unsavedNote));
                    }
                    new DialogBuilder(activity)
                            .setTitle(msg)
                            .setIcon(ThemeAttrs.warningIcon)
                            .setMessage(res.getString(StringIds.resetMessage))
                            .setPositiveButton(res.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int button) {
                                    // Open dialogs are closed first. The panel is then cleared in
                                    // order (patterns, samples, settings) and redrawn once at the
                                    // end.
                                    dismissAllDialogs();

                                    sequencer.clearPatterns();
                                    sequencer.clearSamples();
                                    sequencer.resetSettings();
                                    sequencer.refreshAll(true);
                                }
                            })
                            .setNegativeButton(res.getString(StringIds.cancel), Listeners.dismiss)
                            .show();
                }
            });
        } else {
            optionsView.findViewById(R.id.resetPatternRow).setVisibility(View.GONE);
            optionsView.findViewById(R.id.resetWavebankRow).setVisibility(View.GONE);
        }

        final CustomButton toggleEdit = ViewUtils.findButton(optionsView, R.id.editButton);
        toggleEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final int index = sequencer.getCurrentIndex();
                // A NullPointerException, whether from an unset dataLoadTask or raised inside the
                // call, is swallowed and the click does nothing.
                try {
                    dataLoadTask.show(index, 3, null);
                } catch (final NullPointerException npe) {
                    // ignore
                }
            }
        });

        final CustomButton transposeButton = ViewUtils.findButton(optionsView, R.id.transposeButton);
        transposeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final int index = sequencer.getCurrentIndex();
                try {
                    dataLoadTask.show(index, 1, null);
                } catch (final NullPointerException npe) {
                    // ignore
                }
            }
        });

        // Without slot features the slot section is hidden. The method returns before the slot
        // volume button is bound.
        if (!GameMode.hasSlotFeatures()) {
            optionsView.findViewById(R.id.slotDivider).setVisibility(View.GONE);
            optionsView.findViewById(R.id.logoPanel).setVisibility(View.GONE);
            return;
        }

        // The slot is captured when the panel is bound, so the volume button keeps acting on that
        // slot even if the panel's slot changes later.
        final int fslot = sequencer.getSlotIndex();

        final CustomButton setSlotVolume = ViewUtils.findButton(optionsView, R.id.slotVolumeButton);
        setSlotVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                setSlotVolume(fslot);
            }
        });
        // The slot label is appended to the button's current text.
        setSlotVolume.setText(setSlotVolume.getText() + " : " + ViewUtils.formatSlot(fslot));
    }

    /**
     * This passes refreshButtons as true and no callback, so afterSave runs after a successful
     * save.
     */
    public void savePatternSimple(final ParameterBank actionHandler, final String fileName, final int resultCode, final int requestCode, final boolean flag) {
        savePattern(actionHandler, fileName, resultCode, requestCode, flag, true, null);
    }

    public void showTabDialog(final int slotIndex, final String tabName) {
        if (alertDialog2 != null) return;

        final Resources res = resources();
        final String pageFourTab = res.getString(StringIds.pageFourTab);
        final String pageTwoTab = res.getString(StringIds.pageTwoTab);
        final String pageThreeTab = res.getString(StringIds.pageThreeTab);
        final String pageOneTab = res.getString(StringIds.pageOneTab);
        final String slotsTab = res.getString(StringIds.slotsTab);

        final View tabView = LayoutInflater.from(activity).inflate(LayoutIds.tabDialog, null);

        final View pageTwoView = tabView.findViewById(R.id.pageTwoTab);
        final View pageThreeView = tabView.findViewById(R.id.pageThreeTab);
        final View pageFourView = tabView.findViewById(R.id.pageFourTab);
        final View slotsView = tabView.findViewById(R.id.slotsTab);
        final View pageOneView = tabView.findViewById(R.id.pageOneTab);

        final CustomTabHost ctabhost = (CustomTabHost) tabView.findViewById(android.R.id.tabhost);
        ctabhost.setOnTabChangedAdapter(new CustomTabHost.OnTabChangedAdapter() {

            private boolean initialized = false;

            private Set visited = new HashSet();

            @Override
            public void onTabChanged(final String tag) {
                // The first tab change comes from the tab setup in onShow and is not recorded.
                // Later changes are remembered in the shared currentTabTag only when no tab was
                // forced by tabName.
                if (initialized) {
                    if (tabName == null) {
                        currentTabTag = tag;
                    }
                } else {
                    initialized = true;
                }

                // each tab's content is bound only on its first selection
                if (visited.contains(tag)) return;
                visited.add(tag);

                if (pageFourTab.equals(tag)) {
                    setupPatternView(pageFourView, slotIndex);
                } else if (pageTwoTab.equals(tag)) {
                    setupLoadView(pageTwoView, slotIndex);
                } else if (pageThreeTab.equals(tag)) {
                    setupSaveView(pageThreeView, slotIndex);
                } else if (pageOneTab.equals(tag)) {
                    setupToolsView(pageOneView, slotIndex);
                } else if (slotsTab.equals(tag)) {
                    initSlotButtons(slotsView, slotIndex);
                }
            }
        });

        final Dialog d = new DialogBuilder(activity)
                .setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface di) {
                        // The tabs are cleared before being added, so showing the dialog again
                        // cannot duplicate them. Page four is added first, which makes it tab 0
                        // and the default when nothing is remembered.
                        ctabhost.clearTabs();
                        ctabhost.addTab(R.id.pageFourTab, pageFourTab, ViewUtils.formatSlotTitle(slotIndex));
                        ctabhost.addTab(R.id.pageTwoTab, pageTwoTab, pageTwoTab);
                        ctabhost.addTab(R.id.pageThreeTab, pageThreeTab, pageThreeTab);
                        ctabhost.addTab(R.id.pageOneTab, pageOneTab, pageOneTab);
                        ctabhost.addTab(R.id.slotsTab, slotsTab, slotsTab);
                        // Tab precedence is an explicit tabName, then the tag remembered from an
                        // earlier dialog, then the first tab.
                        if (tabName != null) {
                            ctabhost.setCurrentTabHostTabByTag(tabName);
                        } else if (currentTabTag == null) {
                            ctabhost.setCurrentTabHostTab(0);
                        } else {
                            ctabhost.setCurrentTabHostTabByTag(currentTabTag);
                        }
                    }
                })
                .setView(tabView)
                .create();
        // The field is set before show() and cleared only on dismiss, so a second call while the
        // dialog exists returns at the guard above.
        alertDialog2 = d;
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                alertDialog2 = null;
            }
        });
        d.show();
    }

    public void dismissInfoDialog() {
        // The field is read once, so the null check and the dismiss act on the same dialog.
        Dialog tmp = dialogPending;
        if (tmp != null) {
            tmp.dismiss();
        }
    }

    public void bindStoreButtons(final View storeView) {
        ViewUtils.setBoldFont(storeView.findViewById(R.id.title));
        final CustomButton storeParameters = ViewUtils.findButton(storeView, R.id.editButton);
        storeParameters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final int index = sequencer.getCurrentIndex();
                try {
                    dataLoadTask.show(index, 0, folderSelectionListener);
                } catch (final NullPointerException npe) {
                    // ignore
                }
            }
        });

        final CustomButton restoreParameters = ViewUtils.findButton(storeView, R.id.restoreButton);
        restoreParameters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final int index = sequencer.getCurrentIndex();
                try {
                    dataLoadTask.show(index, 2, folderSelectionListener);
                } catch (final NullPointerException npe) {
                    // ignore
                }
            }
        });

        final CustomButton storePreset = ViewUtils.findButton(storeView, R.id.storePresetButton);
        storePreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final int index = sequencer.getCurrentIndex();
                try {
                    controller.show(index, folderSelectionListener);
                } catch (final NullPointerException npe) {
                    // ignore
                }
            }
        });

        final CustomButton loadPattern = ViewUtils.findButton(storeView, R.id.loadPatternButton);
        loadPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final int index = sequencer.getCurrentIndex();
                try {
                    pageThreeButtons.show(index, folderSelectionListener);
                } catch (final NullPointerException npe) {
                    // ignore
                }
            }
        });

        final CustomButton savePattern = ViewUtils.findButton(storeView, R.id.savePatternButton);
        savePattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final int index = sequencer.getCurrentIndex();
                try {
                    fxStore.show(index, folderSelectionListener);
                } catch (final NullPointerException npe) {
                    // ignore
                }
            }
        });
    }

    /**
     * Progress is shown and dialogs are dismissed on the calling thread before the save work is
     * queued on the background executor.
     */
    public void savePattern(final ParameterBank actionHandler, final String fileName, final int resultCode, final int requestCode, final boolean flag, final boolean refreshButtons, final Callback callback) {
        progressTracker.show();
        dismissAllDialogs();
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // If the load cannot be acquired, the task returns before the try block, so
                // releaseLoad runs only after a successful tryAcquireLoad.
                if (!tryLockProcessing()) return;

                try {
                    // Playback is stopped only when the handler being saved is the active one.
                    if (actionHandler == sequencer.getCurrentGrid()) {
                        actionHandler.prepareAll();
                    }

                    // Values other than 1 and 2 apply neither mode.
                    if (resultCode == 1) {
                        actionHandler.syncAll();
                    } else if (resultCode == 2) {
                        actionHandler.syncAll();
                    }

                    final ProgressListener progressListener = new ProgressListener() {
                        @Override
                        public void onStep() {
                            progressTracker.begin(1);
                        }

                        @Override
                        public void onProgress(final int value) {
                            progressTracker.update(value);
                        }
                    };
                    StringUtils.writePattern(actionHandler, fileName, flag, progressListener);
                    // The saved state is updated only after writePattern returns, so a failed
                    // write leaves it unchanged.
                    sequencer.setSavedState(requestCode);

                    final String nativePattern;
                    final String emptyPattern;

                    nativePattern = Sequencer.initPatchPath(false);
                    emptyPattern = Sequencer.initPatchPath(true);
                    // Saving under either default pattern name replaces the defaults on disk, so
                    // they are reloaded.
                    if (nativePattern.equals(fileName) || emptyPattern.equals(fileName)) {
                        Sequencer.loadInitPatch();
                    }

                    if (callback != null) {
                        callback.invoke();
                    }

                    // The buttons are refreshed here only when pattern features are off.
                    if (!GameMode.hasPatternFeatures() && refreshButtons) {
                        sequencer.refreshButtons();
                    }
                    // afterSave runs only when no callback was given and refreshing was requested;
                    // a caller-supplied callback replaces it.
                    if (callback == null && refreshButtons) {
                        afterSave();
                    }
                } catch (final Exception ex) {
                    showError("Unable to save Pattern '" + fileName + "'!", ex);
                } finally {
                    progressTracker.dismiss();
                    unlockProcessing();
                }
            }
        });
    }

    public void showButtonGridDialog() {
        // Only one grid dialog exists at a time; infoDialog is cleared again on dismiss.
        if (infoDialog != null) return;
        if (!DialogHelper.canShowDialog(activity)) return;

        // There are 16 step buttons across 4 pages, which cover indexes 0..63.
        final CustomToggleButton[] gridButtons = new CustomToggleButton[16];
        final CustomToggleButton[] pageToggles = new CustomToggleButton[4];

        final View dialogView = LayoutInflater.from(activity).inflate(LayoutIds.buttonGridDialog, null);
        ViewUtils.setBoldFont(dialogView.findViewById(R.id.title));
        final Dialog dialog = new DialogBuilder(activity)
                .setView(dialogView)
                .create();
        infoDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                infoDialog = null;
                // Resetting to -1 marks the grid dialog as closed.
                lastIndex = -1;
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                // Cancelling by back press or an outside touch also triggers dismiss, so the panel
                // is notified before the fields are reset.
                sequencer.onGridDialogCancelled();
            }
        });

        gridButtons[0] = (CustomToggleButton) dialogView.findViewById(R.id.stepButton1);
        gridButtons[1] = (CustomToggleButton) dialogView.findViewById(R.id.stepButton2);
        gridButtons[2] = (CustomToggleButton) dialogView.findViewById(R.id.stepButton3);
        gridButtons[3] = (CustomToggleButton) dialogView.findViewById(R.id.stepButton4);
        gridButtons[4] = (CustomToggleButton) dialogView.findViewById(R.id.stepButton5);
        gridButtons[5] = (CustomToggleButton) dialogView.findViewById(R.id.stepButton6);
        gridButtons[6] = (CustomToggleButton) dialogView.findViewById(R.id.stepButton7);
        gridButtons[7] = (CustomToggleButton) dialogView.findViewById(R.id.stepButton8);
        gridButtons[8] = (CustomToggleButton) dialogView.findViewById(R.id.stepButton9);
        gridButtons[9] = (CustomToggleButton) dialogView.findViewById(R.id.stepButton10);
        gridButtons[10] = (CustomToggleButton) dialogView.findViewById(R.id.stepButton11);
        gridButtons[11] = (CustomToggleButton) dialogView.findViewById(R.id.stepButton12);
        gridButtons[12] = (CustomToggleButton) dialogView.findViewById(R.id.stepButton13);
        gridButtons[13] = (CustomToggleButton) dialogView.findViewById(R.id.stepButton14);
        gridButtons[14] = (CustomToggleButton) dialogView.findViewById(R.id.stepButton15);
        gridButtons[15] = (CustomToggleButton) dialogView.findViewById(R.id.stepButton16);

        pageToggles[0] = (CustomToggleButton) dialogView.findViewById(R.id.pageButton1);
        pageToggles[1] = (CustomToggleButton) dialogView.findViewById(R.id.pageButton2);
        pageToggles[2] = (CustomToggleButton) dialogView.findViewById(R.id.pageButton3);
        pageToggles[3] = (CustomToggleButton) dialogView.findViewById(R.id.pageButton4);

        // The dialog opens on the panel's current page; page clicks later overwrite this.
        // The grid's page is the row tapped last (onStepAction).
        lastIndex = sequencer.lastPatternRow;

        for (int i = 0; i < 4; i++) {
            final int index = i;
            final CustomToggleButton tg = pageToggles[index];
            tg.setBackground(Layers.layered(Skin.twoState("rbutton_on.9.png", "rbutton_off.9.png", true), null));
            tg.setText(ViewUtils.pageLabel(index));
            tg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    for (final CustomToggleButton gtg0 : pageToggles) {
                        gtg0.setChecked(false);
                    }

                    // pages beyond the available pattern count are disabled
                    final boolean enabled = ((index + 1) * 16) <= AppFlags.patternCount;

                    for (final CustomToggleButton gtg1 : gridButtons) {
                        gtg1.setChecked(false);
                        gtg1.setEnabled(enabled);
                    }

                    if (!enabled) {
                        sequencer.showUpgradeHint(v.getContext());
                    }

                    lastIndex = index;
                    ((CustomToggleButton) v).setChecked(true);
                    // Converts the panel's absolute index to a step on the chosen page; index 37
                    // on page 2 gives 37 - 32 = 5, the sixth button. Indexes outside 0..15 belong
                    // to another page, so no step is checked.
                    final int i = sequencer.getCurrentIndex() - (lastIndex * 16);
                    if (i >= 0 && i <= 15) {
                        gridButtons[i].setChecked(true);
                    }
                }
            });
            // The toggle for the starting page is checked initially.
            if (i == lastIndex) {
                tg.setChecked(true);
            }
        }

        for (int i = 0; i < 16; i++) {
            final int index = i;
            final CustomToggleButton gtg2 = gridButtons[i];
            gtg2.setLongClickable(true);
            gtg2.setBackground(Layers.layered(Skin.threeState("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", "rbutton_disabled_lc.9.png", true), null));
            gtg2.setText(ViewUtils.stepLabel(index));
            gtg2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    for (CustomToggleButton gtg3 : gridButtons) {
                        // Exactly one step button stays checked, which makes the grid behave like
                        // a radio group.
                        gtg3.setChecked(gtg3 == gtg2);
                    }
                    onStepAction(index, lastIndex, true, v);
                }
            });
            gtg2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    if (sequencer.isSelectMode()) {
                        for (CustomToggleButton gtg3 : gridButtons) {
                            if (gtg3 != gtg2) {
                                gtg3.setChecked(false);
                            } else {
                                gtg3.setChecked(true);
                            }
                        }
                        onStepAction(index, lastIndex, true, v);
                        // Returning false leaves the long press unconsumed, so Android still
                        // delivers the normal click on release and onStepAction runs again through
                        // the click listener.
                        return false;
                    } else {
                        return onPadTouch(index, lastIndex, true, v);
                    }
                }
            });
            final SequencerScreen panel = sequencer;
            // The step that holds the panel's current index is checked initially; this uses the
            // same page as lastIndex.
            if ((panel.lastPatternRow * 16) + i == panel.getCurrentIndex()) {
                gtg2.setChecked(true);
            }
        }

        DialogHelper.showDialog(dialog, activity);
    }

    public void dismissImportDialog() {
        if (AppSettings.isTablet) {
            try {
                boolean dismissed;
                // In split-screen mode the three screens are tried in order, stopping at the first
                // import dialog that is dismissed. A RuntimeException from any lookup ends the
                // attempt silently.
                dismissed = dismissDialog(activity.tabletController.getFirst().editor.importDialog);
                if (!dismissed) dismissed = dismissDialog(activity.tabletController.getSecond().editor.importDialog);
                if (!dismissed) dismissed = dismissDialog(activity.tabletController.getThird().editor.importDialog);
            } catch (final RuntimeException re) {
                // ignore
            }
        } else {
            dismissDialog(importDialog);
        }
    }

    @Override
    public void refreshState() {
        updateState();
    }

    public void bindHelpButtons(final View helpView) {
        ViewUtils.setBoldFont(helpView.findViewById(R.id.title));

        if (GameMode.hasPatternFeatures()) {
            ViewUtils.findButton(helpView, R.id.sampleListButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onSampleListChanged();
                }
            });
            ViewUtils.findButton(helpView, R.id.loadSlotButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onPatternSlotChanged(7);
                }
            });
            ViewUtils.findButton(helpView, R.id.saveSlotButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onPatternSlotChanged(9);
                }
            });
        } else {
            helpView.findViewById(R.id.slotHelpRow).setVisibility(View.GONE);
            helpView.findViewById(R.id.loadSlotButton).setVisibility(View.GONE);
            helpView.findViewById(R.id.saveSlotButton).setVisibility(View.GONE);
        }

        ViewUtils.findButton(helpView, R.id.selectionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showSelectionDialog(0);
            }
        });
        ViewUtils.findButton(helpView, R.id.sampleLoadedButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onSampleLoaded();
            }
        });

        if (GameMode.hasRecordFeature()) {
            final CustomButton recordButton = ViewUtils.findButton(helpView, R.id.recordButton);
            recordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onRecord();
                }
            });
        } else {
            helpView.findViewById(R.id.recordRow).setVisibility(View.GONE);
        }
    }

    public void showTextDialog(final String data, final boolean first) {
        savePatternSet(data, first, true, null);
    }

    public void handleResult(final int resultCode, final int requestCode) {
        // A fresh empty Bundle is passed on each call.
        openDocumentPicker(resultCode, requestCode, new Bundle());
    }

    public void dismissSecondaryDialog() {
        final Dialog dialog = secondaryDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void bindAboutButtons(final View aboutView) {
        ViewUtils.setBoldFont(aboutView.findViewById(R.id.title));

        final CustomButton changelog = ViewUtils.findButton(aboutView, R.id.changelogButton);
        // The version name is appended to the label's existing text.
        changelog.setText(changelog.getText() + " " + AppSettings.versionName);
        changelog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showChangelog();
            }
        });

        final CustomButton exit = ViewUtils.findButton(aboutView, R.id.exitButton);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                exitApp();
            }
        });

        final CustomButton support = ViewUtils.findButton(aboutView, R.id.supportButton);
        support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                SupportHelper.showSupport(activity);
            }
        });

        // The external link and contact buttons exist only when links are enabled; otherwise all
        // of them are hidden.
        if (DeviceUtil.isLinksEnabled()) {
            final CustomButton plusMobile = ViewUtils.findButton(aboutView, R.id.plusMobileButton);
            plusMobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Opening the link waits for the user's confirmation, and a missing app to
                    // handle the URL is ignored.
                    DialogHelper.confirmExternalLink(activity, new Callback() {
                        @Override
                        public void invoke() {
                            try {
                                final Intent intent = IntentFactory.create(Intent.ACTION_VIEW,
                                        Uri.parse(resources().getString(StringIds.plusMobileUrl)));
                                startActivity(intent);
                            } catch (final ActivityNotFoundException anfe) {
                                // ignore
                            }
                        }
                    });
                }
            });

            final CustomButton playMarket = ViewUtils.findButton(aboutView, R.id.playMarketButton);
            playMarket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    DialogHelper.confirmExternalLink(activity, new Callback() {
                        @Override
                        public void invoke() {
                            try {
                                final Intent intent = IntentFactory.create(Intent.ACTION_VIEW,
                                        Uri.parse(resources().getString(StringIds.playMarketUrl)));
                                startActivity(intent);
                            } catch (final ActivityNotFoundException anfe) {
                                // ignore
                            }
                        }
                    });
                }
            });

            final CustomButton plusStore = ViewUtils.findButton(aboutView, R.id.plusStoreButton);
            plusStore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    DialogHelper.confirmExternalLink(activity, new Callback() {
                        @Override
                        public void invoke() {
                            try {
                                final Intent intent = IntentFactory.create(Intent.ACTION_VIEW,
                                        Uri.parse(resources().getString(StringIds.plusStoreUrl)));
                                startActivity(intent);
                            } catch (final ActivityNotFoundException anfe) {
                                // ignore
                            }
                        }
                    });
                }
            });

            final CustomButton facebook = ViewUtils.findButton(aboutView, R.id.facebookButton);
            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    DialogHelper.confirmExternalLink(activity, new Callback() {
                        @Override
                        public void invoke() {
                            try {
                                final Intent intent = IntentFactory.create(Intent.ACTION_VIEW,
                                        Uri.parse(resources().getString(StringIds.facebookUrl)));
                                startActivity(intent);
                            } catch (final ActivityNotFoundException anfe) {
                                // ignore
                            }
                        }
                    });
                }
            });

            final CustomButton google = ViewUtils.findButton(aboutView, R.id.googleButton);
            google.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    DialogHelper.confirmExternalLink(activity, new Callback() {
                        @Override
                        public void invoke() {
                            try {
                                final Intent intent = IntentFactory.create(Intent.ACTION_VIEW,
                                        Uri.parse(resources().getString(StringIds.googleUrl)));
                                startActivity(intent);
                            } catch (final ActivityNotFoundException anfe) {
                                // ignore
                            }
                        }
                    });
                }
            });

            final CustomButton twitter = ViewUtils.findButton(aboutView, R.id.twitterButton);
            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // This button asks for confirmation with confirmExternalApp rather than
                    // confirmExternalLink.
                    DialogHelper.confirmExternalLink(activity, new Callback() {
                        @Override
                        public void invoke() {
                            try {
                                final Intent intent = IntentFactory.create(Intent.ACTION_VIEW,
                                        Uri.parse(resources().getString(StringIds.twitterUrl)));
                                startActivity(intent);
                            } catch (final ActivityNotFoundException anfe) {
                                // ignore
                            }
                        }
                    });
                }
            });

            final CustomButton contact = ViewUtils.findButton(aboutView, R.id.contactButton);
            contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Consent is checked first, then the email confirmation, and only then is the
                    // mail intent started.
                    SupportHelper.checkConsent(activity, new Callback() {
                        @Override
                        public void invoke() {
                            DialogHelper.confirmExternalLink(activity, new Callback() {
                                @Override
                                public void invoke() {
                                    try {
                                        // The subject is encoded with Uri.encode, so its spaces,
                                        // colon and parentheses survive inside the mailto query.
                                        final String subject = AppSettings.appName + " : Contact (" + AppSettings.deviceInfo() + ")";
                                        final Intent intent = IntentFactory.create(Intent.ACTION_VIEW,
                                                Uri.parse("mailto:" + AppSettings.supportEmail + "?subject=" + Uri.encode(subject)));
                                        startActivity(intent);
                                    } catch (final ActivityNotFoundException anfe) {
                                        // ignore
                                    }
                                }
                            });
                        }
                    });
                }
            });
        } else {
            ViewUtils.hideView(aboutView, R.id.plusMobileButton);
            ViewUtils.hideView(aboutView, R.id.playMarketButton);
            ViewUtils.hideView(aboutView, R.id.plusStoreButton);
            ViewUtils.hideView(aboutView, R.id.facebookButton);
            ViewUtils.hideView(aboutView, R.id.googleButton);
            ViewUtils.hideView(aboutView, R.id.twitterButton);
            ViewUtils.hideView(aboutView, R.id.contactButton);
        }
    }

    /**
     * Saves the sequencer's pattern set on dispatcher queue 3. A given callback runs after the
     * commit. finishSave runs only when there is no callback and updateLimits is set.
     */
    public void savePatternSet(String name, boolean sync, boolean updateLimits, Callback callback) {
        // The progress bar is sized by the program count before any dialog is closed.
        progressTracker.show(Sequencer.getProgramCount());
        dismissAllDialogs();
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Returning here, before the try block, means releaseLoad only runs after a
                // successful tryAcquireLoad. A failed acquire also skips the progress refresh in
                // the finally block.
                if (!tryLockProcessing()) {
                    return;
                }

                try {
                    ProgressListener listener = new ProgressListener() {
                        @Override
                        public void onStep() {
                            progressTracker.begin(1);
                        }

                        @Override
                        public void onProgress(int value) {
                            progressTracker.update(value);
                        }
                    };

                    Project paths = new Project();
                    paths.copyFrom(sequencer);
                    Project result = FileNameUtils.savePatternSetFile(paths, name, sync, listener);

                    String path = result.name;
                    // Status and error text change only when the save returned a path.
                    // commitChanges below runs either way.
                    if(path != null)
                    {
                        sequencer.statusText = path;
                        sequencer.errorText = result.path;
                    }

                    sequencer.commitChanges();

                    // The callback runs before the waiting state is cleared.
                    if (callback != null) {
                        callback.invoke();
                    }

                    if (updateLimits) {
                        sequencer.clearWaiting();
                    }

                    if (callback == null && updateLimits) {
                        finishSave();
                    }

                } catch (Exception e) {
                    showError("Unable to save PatternSet '" + name + "'!", e);
                } finally {
                    // Once the load was acquired, this runs after success and failure alike.
                    progressTracker.dismiss();
                    unlockProcessing();
                }
            }
        });
    }

    public void openDocumentPicker(int callback, int type, Bundle mode) {
        // A null bundle is replaced so that folderType can always be recorded.
        if (mode == null) {
            mode = new Bundle();
        }
        mode.putInt("folderType", type);
        Intent intent = IntentFactory.createIntent(Intent.ACTION_OPEN_DOCUMENT, "*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Only type 5 passes false as the second argument of getMimeTypes.
        intent.putExtra(Intent.EXTRA_MIME_TYPES, FileNameUtils.getMimeTypes(type, (type != 5)));

        Resources res = resources();
        boolean found;
        String authority;
        switch (type) {
            case 0:
            case 1: {
                authority = res.getString(R.string.urn_internal) + ".docs";
                found = false;
                break;
            }
            case 2: {
                authority = context.getPackageName() + ".docs";
                found = ConfigCheck.hasDocumentSupport();
                break;
            }
            case 3: {
                authority = ConfigCheck.isCompactLayout()
                        ? res.getString(R.string.urn_storage) + ".docs"
                        : res.getString(R.string.urn_internal) + ".docs";
                found = false;
                break;
            }
            case 5: {
                authority = context.getPackageName() + ".docs";
                found = false;
                break;
            }
            case 6: {
                authority = res.getString(R.string.urn_storage) + ".docs";
                found = ConfigCheck.hasExtendedSupport();
                break;
            }
            case 7: {
                authority = res.getString(R.string.urn_downloads) + ".docs";
                found = ConfigCheck.hasExtendedSupport();
                break;
            }
            default: {
                found = false;
                authority = null;
                break;
            }
        }

        // Let the picker start in the folder that belongs to the type
        if (type == 17) {
            // Type 17 falls into the default branch, which leaves authority null, so it needs this
            // separate case to get an initial URI at all. Other types not listed above get none.
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, UriHelper.fromPath(null));
        }
        else if (authority != null) {
            // When found is true, the picker starts at a document URI under authority. Otherwise
            // it starts in the config folder if storage permission is held, and at the
            // fromPath(null) URI if not.
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                    !found ? PermissionHelper.hasStoragePermission(context)
                            ? UriHelper.fromPath(res.getString(R.string.config_folder) + "/"
                                    + FileNameUtils.getFolderName(type))
                            : UriHelper.fromPath(null)
                    : DocumentsContract.buildDocumentUri(authority,
                            AbsDocumentProvider.getDocumentId(
                                    FileNameUtils.getFolderId(type))));
        }

        // Stored under the request code before the picker starts, so the result can be matched to
        // this bundle. The bundle now also carries folderType.
        pendingResults.putBundle(callback, mode);
        ViewUtils.pendingResult = true;
        startActivityForResult(intent, callback);
    }

    /**
     * Runs and consumes actionListener at most once. Returns true only when there was one to run.
     */
    public final boolean runPendingCallback() {
        Callback listener = actionListener;
        if (listener != null) {
            listener.invoke();
            // Cleared only after onDone returns. If onDone throws, the callback stays pending. A
            // callback that onDone installs itself is also cleared here.
            actionListener = null;
            return true;
        }
        return false;
    }

    public void bindControls(View view) {
        ViewUtils.styleSpacer(view.findViewById(R.id.spacer));
        ViewUtils.findView(view, R.id.button_load).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLoadDialog();
            }
        });
        ViewUtils.findView(view, R.id.button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSaveDialog();
            }
        });
        View browseButton = ViewUtils.findViewEnabled(view, R.id.button_browse, true);
        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSampleBrowser(true, true);
            }
        });
        browseButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showSampleBrowser(true, false);
                return true;
            }
        });
        if (ConfigCheck.hasExtendedSupport()) {
            ViewUtils.findView(view, R.id.button_apply_alt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the slot button, these read the active index at click time.
                    applySampleSettings(2, false, sequencer.getActiveIndex(), true);
                }
            });
            ViewUtils.findView(view, R.id.button_apply).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    applySampleSettings(1, false, sequencer.getActiveIndex(), true);
                }
            });
        } else {
            view.findViewById(R.id.apply_alt_container).setVisibility(View.GONE);
            view.findViewById(R.id.apply_container).setVisibility(View.GONE);
        }
        if (ConfigCheck.hasSlotControls()) {
            // The index is read once, when the controls are bound. The click listener and the
            // caption keep that value even if the selection changes later.
            int index = sequencer.getSelectedIndex();
            CustomButton slotButton = ViewUtils.findView(view, R.id.button_slot);
            slotButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSlotDialog(index);
                }
            });
            slotButton.setText(slotButton.getText() + " : " + ViewUtils.formatIndex(index));
            // Returning here is what keeps slot_container visible.
            return;
        }
        view.findViewById(R.id.slot_container).setVisibility(View.GONE);
    }

    /**
     * Writes sample to path on dispatcher queue 3 and always reports back through
     * SaveResultHandler. Mode, slot, delete and force pass through unchanged and decide what the
     * handler does next.
     */
    public void saveSample(AudioSample sample, String path, int mode, int slot, boolean delete, boolean force) {
        if (!progressTracker.isShowing()) {
            // The progress maximum is 100 for a delete save and 200 otherwise. An options screen
            // that is already shown is left as it is.
            progressTracker.show(delete ? 100 : 200);
        }
        // Created before the task is queued. The worker thread only posts the result to it.
        Handler handler = new WeakHandler(this);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ProgressListener listener = new ProgressListener() {
                        @Override
                        public void onStep() {
                            progressTracker.begin(1);
                        }

                        @Override
                        public void onProgress(int value) {
                            progressTracker.update(value);
                        }
                    };
                    SampleWriter.write(sample, path, listener);
                } catch (Exception e) {
                    showError("Unable to save Sample '" + path + "'!", e);
                } finally {
                    // The result is reported to the UI thread whether or not the write succeeded
                    Message message = new Message();
                    // Because the result is sent even after a failed write, the handler still
                    // loads or opens the path that was being written.
                    ProgressMessage result = new ProgressMessage();
                    result.mName = path;
                    result.mIndex = mode;
                    result.index = slot;
                    result.failed = delete;
                    result.mFlag = force;
                    message.obj = result;
                    handler.sendMessage(message);
                }
            }
        });
    }

    public void openRecorder() {
        // Mode 0, slot -1 and no sample to preload.
        showRecordingDialog(0, -1, null);
    }

    /**
     * Without storage access, only a warning is shown. With access, large devices get the confirm
     * dialog and other devices a toast.
     */
    public void ensureStorageAccess() {
        Resources r = resources();
        if (!PermissionHelper.hasStoragePermission(context)) {
            new DialogBuilder(context)
                    .setTitle(r.getString(R.string.dlg_warning))
                    .setMessage(r.getString(R.string.dlg_need_storage_msg))
                    .setPositiveButton(r.getString(R.string.ctl_ok),
                            Listeners.dismiss)
                    .show();
            return;
        }
        if (DeviceUtil.isLargeDevice()) {
            showConfirmDialog();
            return;
        }
        showToast(R.string.dlg_start_err_ms);
    }

    public void bindTransportControls(View view) {
        ViewUtils.styleSpacer(view.findViewById(R.id.spacer));
        Resources res = resources();

        View container = view.findViewById(R.id.button_container);
        ViewUtils.applyMargins(container, ViewUtils.verticalMargin, ViewUtils.leftMargin, ViewUtils.verticalMargin, ViewUtils.rightMargin);

        if (ConfigCheck.hasRecording()) {
            CustomButton button_s1 = ViewUtils.findViewEnabled(view, R.id.button_s1, true);

            button_s1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    applySetting(false);
                }
            });

            button_s1.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    applySetting(true);
                    return true;
                }
            });

            // The caption shows RecordingOptions.maxValue as it was when the controls were bound.
            button_s1.setText(res.getString(R.string.ctl_selection, Integer.valueOf(RecordingOptions.maxValue)));
        } else {
            view.findViewById(R.id.recording_container).setVisibility(View.GONE);
        }

        View button_s2 = ViewUtils.findViewEnabled(view, R.id.button_s2, true);
        button_s2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Tap and long press differ only in the last argument of applySampleSettings.
                applySampleSettings(getLayoutMode(), false, sequencer.getActiveIndex(), false);
            }
        });
        button_s2.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                applySampleSettings(getLayoutMode(), false, sequencer.getActiveIndex(), true);
                return true;
            }
        });

        if (ConfigCheck.isCompactLayout()) {
            view.findViewById(R.id.special_container).setVisibility(View.GONE);
            view.findViewById(R.id.button_s5).setVisibility(View.GONE);
        } else {
            // button_s3 is enabled only with document support, and its long press is added only
            // then.
            View button_s3 = ViewUtils.findViewEnabled(view, R.id.button_s3, ConfigCheck.hasDocumentSupport());
            button_s3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openFilterDialog(sequencer.getActiveIndex());
                }
            });

            if (ConfigCheck.hasDocumentSupport()) {
                button_s3.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View view) {
                        setItemEnabled(sequencer.getActiveIndex(), true);
                        return true;
                    }
                });
            }

            // With extended support, button_s4 toggles the active item and button_s5 applies with
            // the second argument true. Without it, button_s5 is hidden and button_s4 takes over
            // that apply action under the loop caption.
            if (ConfigCheck.hasExtendedSupport()) {
                View button_s4 = ViewUtils.findViewEnabled(view, R.id.button_s4, true);
                button_s4.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        setItemEnabled(sequencer.getActiveIndex(), false);
                    }
                });

                button_s4.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View view) {
                        setItemEnabled(sequencer.getActiveIndex(), true);
                        return true;
                    }
                });

                View button_s5 = ViewUtils.findViewEnabled(view, R.id.button_s5, true);
                button_s5.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        applySampleSettings(getLayoutMode(), true, sequencer.getActiveIndex(), false);
                    }
                });

                button_s5.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View view) {
                        applySampleSettings(getLayoutMode(), true, sequencer.getActiveIndex(), true);
                        return true;
                    }
                });
            } else {
                view.findViewById(R.id.button_s5).setVisibility(View.GONE);

                CustomButton button_s4 = ViewUtils.findViewEnabled(view, R.id.button_s4, true);
                button_s4.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        applySampleSettings(getLayoutMode(), true, sequencer.getActiveIndex(), false);
                    }
                });

                button_s4.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View view) {
                        applySampleSettings(getLayoutMode(), true, sequencer.getActiveIndex(), true);
                        return true;
                    }
                });

                String captionFormat = res.getString(R.string.ctl_loop);
                button_s4.setText(captionFormat);
            }
        }

        // Both buttons in this block use the index from bind time, shown with formatSlot. The slot
        // block below uses getSelectedIndex and formatIndex instead.
        if (ConfigCheck.hasAuxControls()) {
            // Setup the open button
            int index = sequencer.getIndex();
            final CustomButton openButton = ViewUtils.findView(view, R.id.button_ns1);
            openButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openSampleEditor(index);
                }
            });

            String caption = openButton.getText() + " : " + ViewUtils.formatSlot(index);
            openButton.setText(caption);

            // Setup the save button
            CustomButton saveButton = ViewUtils.findViewEnabled(view, R.id.button_ns2, true);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSampleEditorConfirm(index, false);
                }
            });

            saveButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    openSampleEditorConfirm(index, true);
                    return true;
                }
            });

            caption = saveButton.getText() + " : " + ViewUtils.formatSlot(index);
            saveButton.setText(caption);
        } else {
            view.findViewById(R.id.open_container).setVisibility(View.GONE);
        }

        // As in the aux block, index is fixed at bind time.
        if (ConfigCheck.hasSlotControls()) {
            // Setup the open button
            int index = sequencer.getSelectedIndex();
            final CustomButton openButton = ViewUtils.findView(view, R.id.button_s6);
            openButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openPresetLoadDialog(index);
                }
            });

            String caption = openButton.getText() + " : " + ViewUtils.formatIndex(index);
            openButton.setText(caption);

            // Setup the save button
            final CustomButton saveButton = ViewUtils.findViewEnabled(view, R.id.button_ns3, true);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setItemChecked(index, false);
                }
            });

            saveButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    setItemChecked(index, true);
                    return true;
                }
            });

            caption = saveButton.getText() + " : " + ViewUtils.formatIndex(index);
            saveButton.setText(caption);
            // Returning here keeps loop_s_container visible. It is hidden only without slot
            // controls.
            return;
        }
        view.findViewById(R.id.loop_s_container).setVisibility(View.GONE);
    }

    /**
     * Requires currentPatch to be set. The directory is ensured only for files that are not
     * project files. Delete and force are both false, so the handler loads the written path by
     * name afterwards.
     */
    public void saveCurrentSample(AudioSample sample) {
        final WaveformEditor editor = currentPatch;
        if (!editor.isProjectFile(editor.currentFile)) {
            StorageDirs.ensureDirectory(context.getPackageName(), 0);
        }
        final String name = editor.currentFile.name;
        saveSample(sample, StorageDirs.resolvePath(context.getPackageName(), name), editor.viewMode, editor.selectedIndex, false, false);
    }

    public void showRecordingDialog(int mode, int slot, SampleInfo sample) {
        // deleteDialog holds the open recording dialog, and further calls do nothing while it is
        // set. It is assigned once the dialog is created and cleared in onDismiss.
        if (deleteDialog != null) {
            return;
        }
        Resources res = resources();
        ViewGroup group = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_recording, null);
        group.setBackground(DialogSkin.background());
        Drawable frame = Skin.loadScaled("ctrl_frame.9.png", !Skin.lowMemory);
        group.findViewById(R.id.frame).setBackground(frame);
        DynamicSolidTextView titleView = (DynamicSolidTextView) group.findViewById(R.id.title);
        titleView.setText(getDialogTitle(mode, slot, res));
        titleView.setTypeface(Fonts.typeface, Fonts.style);
        group.findViewById(R.id.button_close)
                .setBackground(Layers.layered(Skin.twoState("rbutton_on.9.png", "rbutton_off.9.png", false),
                Layers.icon(2, "rbutton_synthland_tclose.png", false)));

        StatusPanel panel = new StatusPanel();
        (panel.optionsButton = (CustomButton) group.findViewById(R.id.button_options)).setupScaled(group, getButtonScale(), getDisplayScale(), 0);
        (panel.stopButton = (CustomButton) group.findViewById(R.id.button_stop))
                .setBackground(Layers.layered(Skin.twoState("rbutton_on.9.png", "rbutton_off.9.png", false),
                Layers.icon(2, "rbutton_cmnland_tstop.png", false)));
        panel.transportButton = (CustomButton) group.findViewById(R.id.button_transport);

        // Backgrounds for the play and record states of the transport button
        panel.playDrawable = Layers.layered(Skin.load("rbutton_off_lc.9.png"), Layers.tintedIcon(2, "rbutton_cmnland_tplay.png", 3));
        panel.playActiveDrawable = Layers.layered(Skin.load("rbutton_on3_lc.9.png"), Layers.tintedIcon(2, "rbutton_cmnland_tplay.png", 2));
        panel.playSelectedDrawable = Layers.layered(Skin.load("rbutton_off_lc_lcsel.9.png"), Layers.tintedIcon(2, "rbutton_cmnland_tplay.png", 3));
        panel.playActiveSelectedDrawable = Layers.layered(Skin.load("rbutton_on3_lc_lcsel.9.png"), Layers.tintedIcon(2, "rbutton_cmnland_tplay.png", 2));
        panel.playDisabledDrawable = Layers.layered(Skin.load("rbutton_disabled_lc.9.png"), Layers.tintedIcon(2, "rbutton_cmnland_tplay.png", 4));
        panel.recordDrawable = Layers.layered(Skin.load("rbutton_off_lc.9.png"), Layers.tintedIcon(2, "rbutton_cmnland_trec.png", 3));
        panel.recordActiveDrawable = Layers.layered(Skin.load("rbutton_on2_lc.9.png"), Layers.tintedIcon(2, "rbutton_cmnland_trec.png", 1));
        panel.recordDisabledDrawable = Layers.layered(Skin.load("rbutton_disabled_lc.9.png"), Layers.tintedIcon(2, "rbutton_cmnland_trec.png", 4));

        (panel.firstActionButton = (CustomButton) group.findViewById(R.id.button_first_action)).setText(res.getString(R.string.label_first_action));
        panel.firstActionButton.setTextColors(Fonts.textColors[2], Fonts.pressedColors[2], Fonts.disabledColors[2]);
        panel.firstActionButton.setBackground(Layers.layered(Skin.threeState("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_disabled.9.png", false), null));
        (panel.secondActionButton = (CustomButton) group.findViewById(R.id.button_second_action)).setText(res.getString(R.string.label_second_action));
        panel.secondActionButton.setTextColors(Fonts.textColors[2], Fonts.pressedColors[2], Fonts.disabledColors[2]);
        panel.secondActionButton.setBackground(Layers.layered(Skin.threeState("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_disabled.9.png", false), null));
        (panel.firstToggleButton = (CustomButton) group.findViewById(R.id.button_first_toggle)).setText(res.getString(R.string.label_first_toggle));
        panel.firstToggleButton.setTextColors(Fonts.textColors[2], Fonts.pressedColors[2], Fonts.disabledColors[2]);
        panel.firstToggleButton.setBackground(Layers.layered(Skin.twoState("rbutton_on.9.png", "rbutton_off.9.png", false), null));
        (panel.thirdActionButton = (CustomButton) group.findViewById(R.id.button_third_action)).setText(res.getString(R.string.label_third_action));
        panel.thirdActionButton.setTextColors(Fonts.textColors[2], Fonts.pressedColors[2], Fonts.disabledColors[2]);
        panel.thirdActionButton.setBackground(Layers.layered(Skin.threeState("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_disabled.9.png", false), null));
        (panel.fourthActionButton = (CustomButton) group.findViewById(R.id.button_fourth_action)).setText(res.getString(R.string.label_fourth_action));
        panel.fourthActionButton.setTextColors(Fonts.textColors[2], Fonts.pressedColors[2], Fonts.disabledColors[2]);
        panel.fourthActionButton.setBackground(Layers.layered(Skin.threeState("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_disabled.9.png", false), null));
        (panel.fifthActionButton = (CustomButton) group.findViewById(R.id.button_fifth_action)).setText(res.getString(R.string.label_fifth_action));
        panel.fifthActionButton.setTextColors(Fonts.textColors[2], Fonts.pressedColors[2], Fonts.disabledColors[2]);
        panel.fifthActionButton.setBackground(Layers.layered(Skin.threeState("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_disabled.9.png", false), null));
        (panel.secondToggleButton = (CustomButton) group.findViewById(R.id.button_second_toggle)).setText(res.getString(R.string.label_second_toggle));
        panel.secondToggleButton.setTextColors(Fonts.textColors[2], Fonts.pressedColors[2], Fonts.disabledColors[2]);
        panel.secondToggleButton.setBackground(Layers.layered(Skin.twoState("rbutton_on.9.png", "rbutton_off.9.png", false), null));

        panel.valueLabel = (DynamicSolidTextView) group.findViewById(R.id.value_label);
        layoutSeekBar(panel.seekBar = (VerticalSeekBar) group.findViewById(R.id.level_seek_bar), group);
        setupProgressBar(panel.progressBar = (VerticalProgressBar) group.findViewById(R.id.level_meter));

        int margin = Skin.frameMargin();
        View meterContainer = group.findViewById(R.id.meter_container);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) meterContainer.getLayoutParams();
        layoutParams.setMargins(margin, margin, margin, margin);
        meterContainer.setLayoutParams(layoutParams);

        // Recordings go into the recording directory with the base name "recording".
        RecordingContext.ExportSettings settings = RecordingOptions.createSettings(6);
        settings.directory = StorageDirs.recordingDir(context.getPackageName()).getAbsolutePath();
        settings.name = "recording";
        attachRecorder(panel, bindWaveformViews(group, settings, panel, mode, slot), settings);
        // Playback is stopped before the dialog is shown.
        if (isPlaying()) {
            stopPlayback();
        }
        Dialog dialog = new DialogBuilder(context).setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
                // The optional sample is loaded only once the dialog is on screen.
                if (sample != null) {
                    loadSample(sample, true, true);
                }
            }
        }).setView(group).create();
        // The same dialog is also published through ViewUtils.activeDialog.
        deleteDialog = dialog;
        ViewUtils.activeDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                WaveformEditor editor = currentPatch;
                String recordedPath;
                String encodedPath;
                // The file paths are read before the recorder is stopped and the dialog reference
                // is cleared. With no editor, both stay null. The encoded path is taken only when
                // encoding is enabled.
                if (editor != null) {
                    recordedPath = editor.recordingTempPath();
                    encodedPath = RecordingOptions.isEncodingEnabled() ? editor.recordingTempPath() : null;
                } else {
                    encodedPath = null;
                    recordedPath = null;
                }
                stopRecording();
                updateState(4);
                dismissDialog(deleteDialog);
                deleteDialog = null;
                // Temporary files are deleted last, after recording has stopped.
                StorageDirs.deleteTempFiles(context.getPackageName(), recordedPath, encodedPath);
            }
        });
        group.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeRecordingDialog();
            }
        });
        // Stop gives up a take while it records (loadSampleAsync discards the capture).
        panel.stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadSampleAsync(0);
            }
        });
        dialog.show();
        // Other dialogs are dismissed only after this one is shown.
        dismissAllDialogs();
    }

    /**
     * Synchronized because activeHandler is static and shared by all instances. The handler is
     * cancelled and cleared only when the dialog container is the current one. Otherwise it is
     * left in place.
     */
    public synchronized void releaseSession() {
        if (activeHandler != null) {
            if (getDialogContainer() != currentContainer) {
                return;
            }
            activeHandler.cancel();
            activeHandler = null;
        }
    }

    public ParameterBank loadTrackFromPath(String path, ProgressListener listener) {
        ParameterBank bank = FileNameUtils.loadProject(path, listener);
        String samplesPath;
        if (ConfigCheck.isKitEdition()) {
            samplesPath = FileNameUtils.getDefaultFolder(7);
        } else if (ConfigCheck.isBankEdition()) {
            samplesPath = FileNameUtils.getDefaultFolder(6);
        } else {
            samplesPath = FileNameUtils.getDefaultFolder(0);
        }

        // A project loaded from outside the mode's samples folder has its path rebuilt from its
        // name inside that folder. The private-dir check comes last, so a file from app-private
        // storage always ends up with neither name nor path.
        if (!path.startsWith(samplesPath)) {
            bank.titleB = null;
            this.setTrackPaths(bank, bank.titleA);
        }

        if (path.startsWith(
                StorageDirs.getAppDir(context.getPackageName()).getAbsolutePath())) {
            bank.titleA = null;
            bank.titleB = null;
        }
        return bank;
    }

    public void setTrackPaths(ParameterBank bank, String path) {
        bank.titleA = path;
        if (bank.titleB == null) {
            int pathType;
            if (ConfigCheck.isKitEdition()) {
                pathType = 7;
            } else if (ConfigCheck.isBankEdition()) {
                pathType = 6;
            } else {
                pathType = 0;
            }
            // With no current path, the path is built as folder plus name plus extension for the
            // mode's path type (7 extended, 6 basic, otherwise 0). An existing path keeps its
            // parent folder and extension, and only the base name changes.
            bank.titleB =
                    FileNameUtils.joinPath(FileNameUtils.getDefaultFolder(pathType), path + FileNameUtils.extension(pathType));
        } else {
            bank.titleB = FileNameUtils.joinPath(
                    FileNameUtils.getParentPath(bank.titleB), path + FileNameUtils.getExtension(bank.titleB));
        }
    }

    public Project loadSamplePath(String path, ProgressListener listener) {
        Project ref = FileNameUtils.loadFileRef(path, listener);
        // Files outside folder 1 lose their path, and any missing path is rebuilt from the name.
        // Files from app-private storage end with a null name and path.
        if (!path.startsWith(FileNameUtils.getDefaultFolder(1))) {
            ref.path = null;
        }
        if (ref.path == null) {
            ref.path = FileNameUtils.joinPath(
                    FileNameUtils.getDefaultFolder(1), ref.name + FileNameUtils.extension(1));
        }
        if (path.startsWith(
                StorageDirs.getAppDir(context.getPackageName()).getAbsolutePath())) {
            ref.name = null;
            ref.path = null;
        }
        return ref;
    }

    public ParameterBank loadPresetPath(String path, ProgressListener listener) {
        ParameterBank result = FileNameUtils.loadSoundSet(path, listener);
        // This follows the same rules as loadSamplePath, with folder 2 for sound sets.
        if (!path.startsWith(FileNameUtils.getDefaultFolder(2))) {
            result.titleB = null;
        }
        if (result.titleB == null) {
            result.titleB =
                    FileNameUtils.joinPath(FileNameUtils.getDefaultFolder(2), result.titleA + FileNameUtils.extension(2));
        }
        if (path.startsWith(
                StorageDirs.getAppDir(context.getPackageName()).getAbsolutePath())) {
            result.titleA = null;
            result.titleB = null;
        }
        return result;
    }

    public void showChoiceDialog(final int choice) {
        // newFileDialog is set before show and cleared only in the dismiss listener, so at most
        // one choice dialog is open at a time.
        if ((!canShowDialog()) || (newFileDialog != null)) {
            return;
        }

        final Resources context = resources();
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

        ChannelBuffer[] instrument = instruments.tracks;
        Instrument[] convertedInstrument = instruments.auxTracks;

        int color = ThemeColors.disabledText();

        // All 24 channel boxes are labelled. Boxes at or past channelLimit, or every box when
        // channels are lacking, are disabled and greyed. Choices 0 and 8 pre-check used or
        // selected channels, and choice 4 pre-checks only selected ones. Any other choice checks
        // every enabled box.
        for (int j = 0; j < 24; ++j) {

            aButton[j].setText(StringRes.channelLabel(j));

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

                    new DialogBuilder(PatternEditorBase.this.activity).setTitle(i).setMessage(line).setPositiveButton(context.getString(StringIds.ok), Listeners.dismiss)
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
        }).setNegativeButton(negativeButton, Listeners.dismiss).create();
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
        resources();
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

        final ChannelBuffer resampledBuffer = engine.getParameterBank().tracks[sampleSlot];
        boolean validateAudio = false;

        if (sampleFormat == 5) {
            validateAudio = !SampleValidator.isReady(sampleInfo.path);
        }

        // Final copies are needed because the anonymous classes below capture them.
        final boolean finalValidateAudio = validateAudio;
        final int finalSampleSlot = sampleSlot;
        final SampleInfo finalSampleInfo = sampleInfo;

        if (validateAudio) {
            progressTracker.show(100);
        }

        final ProgressListener progressListener = new ProgressListener() {
            @Override
            public void onStep() {
                PatternEditorBase.this.progressTracker.begin(1);
            }

            @Override
            public void onProgress(int progress) {
                PatternEditorBase.this.progressTracker.update(progress);
            }
        };

        Runnable task = new Runnable() {

            @Override
            public void run() {
                // On failure the error is logged and the engine is not notified or marked
                // modified. The screen is hidden either way, even when no progress was shown.
                try {
                    resampledBuffer.setSpecAndPush(finalSampleInfo, finalValidateAudio ? progressListener : null);
                    PatternEditorBase.this.engine.onSampleLoaded(finalSampleSlot);
                    PatternEditorBase.this.engine.markModified();
                    PatternEditorBase.this.engine.refreshDisplay();
                } catch (Exception e) {
                    PatternEditorBase.this.showError("Unable to load Sample '" + finalSampleInfo.file + "'!", e);
                } finally {
                    PatternEditorBase.this.progressTracker.dismiss();
                }
            }
        };
        ThreadPool.execute(task);
    }

    /**
     * copyCount is reset to 1 on every open and stays within 1 to 32. It is an instance field read
     * when OK is pressed, so it holds whatever the last opened export dialog set.
     */
    public void showExportDialog(final int type, final boolean juce, final int count, final int[] startEntry, final int[] endEntry, final int[] samples) {
        final Resources context = resources();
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
                showError("Unknown Export Type!", null);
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
                        showError("Unknown Export Type!", null);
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
        }).setNegativeButton(context.getString(StringIds.cancel), Listeners.dismiss).show();
    }

    /**
     * The permission request happens only on a short press. A long press goes straight to
     * runConfirmedAction even when the permission is missing. Both paths use action code 5.
     */
    public void runMainAction(final boolean fromDialog, final boolean longPress) {
        if (!longPress && PermissionHelper.needsRequest(activity, 1)) {
            PermissionHelper.request(activity, 5, 1, new Callback() {
                @Override
                public void invoke() {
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
    public void openFile(final String path) {
        progressTracker.show();

        final Handler handler = new ItemHandler(this);

        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (!PatternEditorBase.tryLockProcessing()) {
                    return;
                }

                try {
                    MidiData importData = MidiParser.parse(path);
                    ListData loadedData = new ListData(importData, path, false);
                    Message message = new Message();
                    message.obj = loadedData;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    PatternEditorBase.this.showError("Unable to load MIDI File \'" + path + "\'!", e);
                } finally {
                    PatternEditorBase.this.progressTracker.dismiss();
                    PatternEditorBase.unlockProcessing();
                }
            }
        };

        ThreadPool.execute(task);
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
        ChannelBuffer buf = engine.getParameterBank().tracks[slot];
        if (buf.modified) {
            buf.modified = false;
            engine.markModified();
        }
        SampleInfo extra = buf.getSpec();
        String srcDir = extra.path;
        int type;
        String entry;
        // While busy, the browser starts at doneMessage instead of the sample's own file name.
        if (busy) {
            entry = doneMessage;
        } else {
            entry = extra.file;
        }
        // A name with a known extension opens in mode 5. Otherwise mode 4 is used, and the start
        // entry is dropped when the sample's directory is missing.
        if (entry != null && SampleValidator.isSupported(entry)) {
            type = 5;
        } else {
            if (SampleUtil.isMissing(srcDir)) {
                entry = null;
            }
            type = 4;
        }
        new FileBrowserDialog(activity, 0).withFolderType(type).setSingleFileCallback(new SampleLoadHandler(this, callback, type, buf, slot)).selectAdjacentFile(entry, startMode);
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
        Intent intent = IntentFactory.createIntent("android.intent.action.OPEN_DOCUMENT", "*/*");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.putExtra("android.intent.extra.MIME_TYPES", FileNameUtils.getMimeTypes(types, true));
        resources();
        intent.putExtra("android.provider.extra.INITIAL_URI", UriHelper.fromPath(null));
        // The flag is set before launching so it is already true when the activity pauses for the
        // picker. The result returns with request code 100.
        ViewUtils.externalActivityPending = true;
        startActivityForResult(intent, 100);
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

        Resources tabbedPaneComponent = resources();

        final String tabOne = tabbedPaneComponent.getString(StringIds.samplesTab);
        final String tabTwo = tabbedPaneComponent.getString(StringIds.presetsTab);

        View view = LayoutInflater.from(activity).inflate(LayoutIds.tabbedDialog, null);

        final View tabOneView = view.findViewById(ResourceIds.sampleTab);
        final View tabTwoView = view.findViewById(ResourceIds.presetTab);

        final CustomTabHost tabbedPaneComponent2 = (CustomTabHost) view.findViewById(android.R.id.tabhost);

        tabbedPaneComponent2.setOnTabChangedAdapter(new CustomTabHost.OnTabChangedAdapter() {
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

        Dialog errorDialog = new DialogBuilder(activity).setOnShowListener(new DialogInterface.OnShowListener() {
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
    public void openBankFile(final String line, final int fileName, final int entry, final boolean track) {
        loadPattern(line, fileName, entry, track, null);
    }

    public abstract void refreshLists();

    public void confirmSampleAction(String message, int actionType, int channelIdx) {
        Resources res = this.resources();
        String actionLabel = res.getString(StringIds.actionTitle);
        String title;
        String name;
        // Type 1 names a sample channel. Type 2 names a track page and needs an active page. Every
        // other type, and type 2 with no active page, only closes the main dialog.
        switch (actionType) {
            case 1:
                name = ViewUtils.formatSampleName(channelIdx);
                title = name + ": " + actionLabel;
                break;
            case 2:
                if (sequencer.pageIndex == -1) {
                    this.dismissMainDialog();
                    return;
                } else {
                    String prefix = ViewUtils.formatTrackName(channelIdx);
                    title = prefix + ": " + actionLabel;
                    name = prefix
                            + " / "
                            + res.getString(StringIds.pageLabel, sequencer.pageIndex + 1)
                            + " / "
                            + ViewUtils.formatTrackName(sequencer.activeTrack);
                    break;
                }
            default:
                this.dismissMainDialog();
                return;
        }
        AlertDialog.Builder builder =
                new DialogBuilder(this.context)
                        .setTitle(title)
                        .setMessage(res.getString(StringIds.actionMessage, name))
                        .setPositiveButton(
                                res.getString(StringIds.positiveLabel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming retries with the same message, type and
                                        // channel.
                                        PatternEditorBase.this.loadSavedSample(
                                                message, actionType, channelIdx);
                                    }
                                })
                        .setNegativeButton(res.getString(StringIds.negativeLabel), Listeners.dismiss);
        builder.show();
        // The main dialog is closed whether or not the confirmation is accepted.
        this.dismissMainDialog();
    }

    public void updateSampleListView(ListView listView, ListData listData) {
        int entryCount = listData.entryCount;
        boolean hasFeature = ConfigCheck.isFeatureEnabled();
        boolean hasFramebuffer = ConfigCheck.isFramebufferEnabled();
        int slotIndex = 0;

        for (int i = 0; i < entryCount; i++) {
            // Entries with a zero count are skipped and take no slot.
            if (listData.counts[i] > 0) {
                int type = listData.types[i];
                switch (type) {
                    // When the feature is on, type 9 entries are disabled instead of getting a
                    // slot. With only the framebuffer on, they get a slot with the flag set to
                    // true.
                    case 9:
                        if (hasFeature) {
                            listData.trackInfos[i].applyAlternate();
                        } else if (hasFramebuffer) {
                            // Slots are handed out in list order up to AppFlags.maxSlots. With
                            // maxSlots 4 and six eligible entries, the first four get slots 0 to 3
                            // and the last two get none.
                            if (slotIndex < AppFlags.maxSlots) {
                                listData.trackInfos[i].setExtra(slotIndex);
                                slotIndex++;
                            }
                        }
                        break;
                    default:
                        if (hasFramebuffer) {
                            if (slotIndex < AppFlags.maxSlots) {
                                listData.trackInfos[i].setExtra(slotIndex);
                                slotIndex++;
                            }
                        }
                        break;
                }
            }
        }
        this.populateSampleList(listView, listData);
        this.populateValueList2(listData);
    }

    public void openFileAt(final String path, final int channelIndex, final boolean silent) {
        progressTracker.show();
        // The mixer is reset and a collection requested before the load is queued on dispatcher 3.
        System.gc();

        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tryLockProcessing()) {
                        ProgressListener callback = new ProgressListener() {
                            @Override
                            public void onStep() {
                                progressTracker.begin(1);
                            }

                            @Override
                            public void onProgress(int progress) {
                                progressTracker.update(progress);
                            }
                        };
                        SongFile loadResult =
                                PatternEditorBase.this.loadPresetFile(
                                        path,
                                        PatternEditorBase.this.isSingleMode(),
                                        PatternEditorBase.this.isUnlocked(),
                                        callback);
                        Instrument instrument =
                                PatternEditorBase.this.sequencer.getCurrentGrid().auxTracks[channelIndex];

                        // In locked mode every voice array is reset before the preset is applied.
                        // In unlocked mode the voices are loaded from the preset only after
                        // applyData.
                        if (!PatternEditorBase.this.isUnlocked()) {
                            for (int voice = 0; voice < instrument.slots.length; voice++) {
                                ((ChannelArray) instrument.slots[voice]).reset();
                            }
                        }

                        instrument.copyFrom(loadResult.instrument);
                        if (PatternEditorBase.this.isUnlocked()) {
                            // This indexes preset.notes by the instrument's voice count, so the
                            // loaded preset must hold at least that many voice entries.
                            for (int voice = 0; voice < instrument.slots.length; voice++) {
                                ((ChannelArray) instrument.slots[voice]).copyFrom(loadResult.instrument.slots[voice]);
                            }
                        }

                        // Single mode also replaces the master, aux master, voice and bus tracks.
                        // These loops run over the loaded arrays, so the bank's arrays must be at
                        // least as long. Channel -1 marks a track that belongs to no instrument.
                        if (PatternEditorBase.this.isSingleMode()) {
                            ParameterBank bank =
                                    PatternEditorBase.this.sequencer.getCurrentGrid();
                            bank.master.copyFrom(loadResult.master);
                            bank.sourceBuffer.copyFrom(loadResult.sourceBuffer);
                            for (int voice = 0; voice < loadResult.auxTracks.length; voice++) {
                                bank.auxBuses[voice].copyFrom(loadResult.auxTracks[voice]);
                            }

                            for (int voice = 0; voice < loadResult.busTracks.length; voice++) {
                                bank.busTracks[voice].copyFrom(loadResult.busTracks[voice]);
                            }
                        }
                        // The first commit's applyData and loadFrom sent each part to its channel:
                        // the synth belongs to the pattern on show, so what was loaded goes to the
                        // sound.
                        engine.applyCurrentBank();

                        // A pageIndex of -1 means no page is active, and then there is no
                        // sequencer to stop.
                        if (sequencer.pageIndex != -1) {
                            sequencer.stopSequencer();
                        }

                        // This is the same refresh sequence that clearPresetSlot runs after
                        // resetting a slot. Keep the two in the same order.
                        sequencer.refreshOverlay();
                        sequencer.resetSlotTargets();
                        sequencer.onLayoutChanged();
                        sequencer.onResetSteps();
                        sequencer.onModeChanged();
                        sequencer.resetLayout();
                        sequencer.onPatternChanged();
                        sequencer.refreshPatternRows();
                        sequencer.refreshPitch();
                        sequencer.sendValue();
                        sequencer.applyTrackPatterns();
                        sequencer.applyGateStates();
                        sequencer.updateMixerProgress();
                        sequencer.refreshMixerPanel();
                        sequencer.refreshAll(true);
                        sequencer.refreshSliders(true, 1);
                        sequencer.refreshRowPanel(1);
                        sequencer.applyLaneCells(1);
                        // The preset is disposed only after all of its data has been copied into
                        // the bank.
                        loadResult.instrument.release();
                    } else {
                        // no load slot was free: nothing was loaded, so nothing to reload
                        return;
                    }
                } catch (RuntimeException ex) {
                    // Only RuntimeException is logged. Other throwables propagate, but the finally
                    // block still refreshes the mixer and releases the load slot.
                    PatternEditorBase.this.showError("Unable to load Preset '" + path + "'!", ex);
                } finally {
                    // This also runs on the early return when no slot was acquired.
                    progressTracker.dismiss();
                    unlockProcessing();
                }
                // This runs after the finally block, so the load slot has already been released.
                // pendingReload is set when reloadSample was called during a load, and it forces
                // the deferred reload even for a silent preview. A failed tryAcquireLoad returns
                // early and never reaches this point.
                if (!silent || pendingReload) {
                    PatternEditorBase.this.reloadSample(channelIndex);
                    PatternEditorBase.this.sequencer.refreshAll2();
                }
            }
        });
    }

    public void showRenameTrackDialog(
            final ParameterBank bank, final int channelIndex, final boolean explicitPath) {
        String prefix = null;
        // Outside pattern mode the subtitle stays null.
        if (ConfigCheck.isPatternMode()) {
            prefix = ViewUtils.patternLabel(channelIndex) + ": ";
        }
        new FileBrowserDialog(this.context, 2)
                .configure(2, explicitPath, bank.titleB)
                .setShowParent(FileNameUtils.defaultShowParent)
                .setSubtitle(prefix)
                .setSingleFileCallback(
                        new FileBrowserDialog.SingleFileCallback() {
                            @Override
                            public void onFileSelected(String path) {
                                saveSoundSet(bank, path, explicitPath);
                            }
                        })
                .show();
    }

    public void openSampleEditor(int channelIdx) {
        this.showSampleSettingsDialog(channelIdx, 4, false);
    }

    public void loadSampleAsync(final int channelIndex) {
        if (playState != null) {
            playState.stop();
        }

        if (!AppFlags.isReady()) {
            this.showSampleListDialog(null);
        } else {
            Recorder session = this.sequencer.getRecording();
            // With no recording session the player is stopped and the session released. The
            // refresh task is queued only when a session exists.
            if (session == null) {
                Engine.Output.sampleConsumer.stop();
                this.releaseSession();
            } else {
                this.resources();
                ThreadPool.execute(new RefreshTask(this, channelIndex));
            }
        }
    }

    public void renamePresetDialog(final int index, final boolean flag) {
        final Instrument track = this.sequencer.getCurrentGrid().auxTracks[index];
        Resources resources = this.resources();
        // The first call without flag shows the warning. Accepting calls back with flag true,
        // which skips the warning and goes straight to the browser.
        if (!flag && SampleRules.requiresConfirmation(track)) {
            new DialogBuilder(this.context)
                    .setTitle(resources.getString(StringIds.presetWarningTitle))
                    .setMessage(
                            resources.getString(
                                    StringIds.presetWarningMessage,
                                    "VA\u2011Beast\u00a0Preset"))
                    .setPositiveButton(
                            resources.getString(StringIds.positiveLabel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    PatternEditorBase.this.renamePresetDialog(index, true);
                                }
                            })
                    .setNegativeButton(resources.getString(StringIds.negativeLabel), Listeners.dismiss)
                    .show();
        } else {
            // A default path is derived only when the track has no path and a non-empty name. For
            // example, a name "Bass" becomes folder 3 joined with "Bass" plus the extension chosen
            // for flag.
            if (track.path == null) {
                String name = track.name;
                if (name != null && name.length() > 0) {
                    String parentPath = FileNameUtils.joinPath(FileNameUtils.getDefaultFolder(3), track.name
                            + FileNameUtils.extension(
                                    3, flag));
                    track.path = parentPath;
                }
            }

            new FileBrowserDialog(this.context, 2)
                    .configure(3, flag, track.path)
                    .setShowParent(FileNameUtils.defaultShowParent)
                    .setSubtitle(ViewUtils.formatTrackName(index) + ": ")
                    .setSingleFileCallback(
                            new FileBrowserDialog.SingleFileCallback() {
                                @Override
                                public void onFileSelected(String fileName) {
                                    PatternEditorBase.this.savePreset(fileName, track, flag);
                                    // Recorded only after savePreset returns.
                                    PatternEditorBase.lastEditedName = fileName;
                                }
                            })
                    .show();
        }
    }

    public void openSampleWave(int channelIdx) {
        this.showSampleSettingsDialog(channelIdx, 22, false);
    }

    public void clearPresetSlot(int trackId) {
        Instrument track = this.sequencer.getCurrentGrid().auxTracks[trackId];
        // This mirrors loadPreset with empty data: unlocked mode reassigns voice slots, and single
        // mode clears the master and aux tracks and detaches voice and bus tracks with channel -1.
        track.reset();

        if (this.isUnlocked()) {
            for (int i = 0; i < track.slots.length; i++) {
                ((ChannelArray) track.slots[i]).reset();
            }
        }

        if (this.isSingleMode()) {
            ParameterBank bank2 = this.sequencer.getCurrentGrid();
            bank2.master.reset();
            bank2.sourceBuffer.reset();

            for (int i = 0; i < bank2.auxBuses.length; i++) {
                bank2.auxBuses[i].reset();
            }

            for (int i = 0; i < bank2.busTracks.length; i++) {
                bank2.busTracks[i].reset();
            }
        }

        this.sequencer.refreshOverlay();
        this.sequencer.resetSlotTargets();
        this.sequencer.onLayoutChanged();
        this.sequencer.onResetSteps();
        this.sequencer.onModeChanged();
        this.sequencer.resetLayout();
        this.sequencer.onPatternChanged();
        this.sequencer.refreshPatternRows();
        this.sequencer.refreshPitch();
        this.sequencer.sendValue();
        this.sequencer.applyTrackPatterns();
        this.sequencer.applyGateStates();
        this.sequencer.updateMixerProgress();
        this.sequencer.refreshMixerPanel();
        this.sequencer.refreshAll(true);
        this.sequencer.refreshSliders(true, 1);
        this.sequencer.refreshRowPanel(1);
        this.sequencer.applyLaneCells(1);
    }

    public void openFilterDialog(int index) {
        this.showTrackFileDialog(12, index, false);
    }

    public void showSampleSettingsDialog(
            final int drumIndex, int dialogType, boolean openProject) {
        Resources res = this.resources();
        ParameterBank bank = this.sequencer.getCurrentGrid();
        final ChannelBuffer sample = bank.tracks[drumIndex];
        final boolean sampleModified;
        // The modified flag is captured and cleared before browsing. Cancel restores it after
        // revert, and choosing a file commits instead.
        if (sample.modified) {
            sampleModified = true;
            sample.modified = false;
            this.sequencer.refreshAll3();
        } else {
            sampleModified = false;
        }
        if (openProject) {
            Bundle args = new Bundle();
            // The drum index travels with document-picker request 122 under "drumTrackIndex", so
            // the result can be routed back to this channel.
            args.putInt("drumTrackIndex", drumIndex);
            this.openDocumentPicker(122, dialogType, args);
        } else {
            FileBrowserDialog dialog =
                    new FileBrowserDialog(this.context, 1)
                            .withFolderType(dialogType)
                            .setSubtitle(ViewUtils.formatSampleName(drumIndex) + ": ")
                            .setShowParent(dialogType == 5)
                            .setPreloadCallback(new SimpleSampleLoadHandler(this, dialogType, sample, drumIndex))
                            .setSingleFileCallback(
                                    new FileBrowserDialog.SingleFileCallback() {
                                        @Override
                                        public void onFileSelected(String filePath) {
                                            PatternEditorBase.this.dismissAllDialogs();
                                            sample.commit();
                                            PatternEditorBase.this.sequencer.setChannelChecked(
                                                    drumIndex);
                                            PatternEditorBase.this.sequencer.refreshAll3();
                                            PatternEditorBase.lastFileName = filePath;
                                            PatternEditorBase.this.sequencer.redraw();
                                        }
                                    })
                            .setCancelListener(
                                    new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface arg0) {
                                            try {
                                                sample.restoreSpec();
                                                if (sampleModified) {
                                                    sample.modified = true;
                                                    PatternEditorBase.this.sequencer
                                                            .refreshAll3();
                                                }
                                            } catch (RuntimeException ex) {
                                                PatternEditorBase.this.showError(
                                                        "Unable to restore the original Sample!", ex);
                                            }
                                        }
                                    })
                    .setNeutralClickListenerWithCallback(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    PatternEditorBase.this.sequencer.dispatchNoteEvent(
                                            drumIndex, (byte) 127, false);
                                }
                            },
                            new FileBrowserDialog.AutoPreviewCallback() {
                                @Override
                                public void onAutoPreviewChanged(boolean newState) {
                                    PatternEditorBase.this.sequencer.setPlaying(newState);
                                }
                            });

            if (DeviceUtil.isExtraButtonEnabled()) {
                dialog.setExtraButton(
                        res.getString(StringIds.extraButtonLabel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                PatternEditorBase.this.openSampleChooser();
                            }
                        });
            }

            dialog.show();
        }
    }

    public void scheduleRefresh() {
        // This only sets the cancel flag for a running worker thread. Without a worker it does
        // nothing.
        if (mWorkerThread != null) {
            cancelRequested = true;
        }
    }

    public void openLoopDialog(int track) {
        this.showNameDialog(track, 11, false);
    }

    public void openSampleEditorConfirm(final int channelIdx, final boolean forceDialog) {
        // If permission has to be requested first, the dialog opens from the permission callback.
        // forceDialog skips that check.
        if (!forceDialog && PermissionHelper.needsRequest(this.context, 1)) {
            PermissionHelper.request(
                    this.context,
                    5,
                    ViewUtils.formatSampleName(channelIdx) + ": ",
                    1,
                    new Callback() {
                        @Override
                        public void invoke() {
                            PatternEditorBase.this.showSampleSettingsDialog(
                                    channelIdx, 5, forceDialog);
                        }
                    });
        } else {
            this.showSampleSettingsDialog(channelIdx, 5, forceDialog);
        }
    }

    public void openPresetLoadDialog(final int channelIndex) {
        Resources resources = this.resources();
        previewPresetPath = null;
        final Instrument track = this.sequencer.getCurrentGrid().auxTracks[channelIndex];
        // The modified flag is saved and cleared while previews run. Cancel clears the slot and
        // restores the flag only if it was set beforehand.
        final boolean trackModified = track.modified;
        if (trackModified) {
            track.modified = false;
            this.sequencer.refreshAll2();
        }

        FileBrowserDialog dialog =
                new FileBrowserDialog(this.context, 1)
                        .withFolderType(15)
                        .setSubtitle(ViewUtils.formatTrackName(channelIndex) + ": ")
                        .setShowParent(true)
                        .setPreloadCallback(
                                new FileBrowserDialog.SingleFileCallback() {
                                    @Override
                                    public void onFileSelected(String filePath) {
                                        String previous = PatternEditorBase.this.previewPresetPath;
                                        if (previous != null && !previous.equals(filePath)) {
                                            PatternEditorBase.this.previewPresetPath = filePath;
                                            PatternEditorBase.this.scheduleRefresh();
                                        }

                                        // Every preview loads the file silently into the channel,
                                        // so the reload is deferred until the user chooses or
                                        // cancels.
                                        PatternEditorBase.this.openFileAt(
                                                filePath, channelIndex, true);
                                    }
                                })
                        .setSingleFileCallback(
                                new FileBrowserDialog.SingleFileCallback() {
                                    @Override
                                    public void onFileSelected(String fileName) {
                                        PatternEditorBase.this.dismissAllDialogs();
                                        // Choosing a file keeps what the last preview loaded, and
                                        // only reloads and selects the channel.
                                        PatternEditorBase.this.scheduleRefresh();
                                        PatternEditorBase.this.reloadSample(channelIndex);
                                        PatternEditorBase.this.sequencer.setSelectedIndex(
                                                channelIndex);
                                        PatternEditorBase.this.sequencer.refreshAll2();
                                    }
                                })
                        .setCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        // Cancel empties the slot that previews wrote into rather
                                        // than restoring an earlier preset.
                                        PatternEditorBase.this.scheduleRefresh();
                                        PatternEditorBase.this.clearPresetSlot(channelIndex);
                                        if (trackModified) {
                                            track.modified = true;
                                            PatternEditorBase.this.sequencer.refreshAll2();
                                        }
                                    }
                                })
                        .setNeutralClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PatternEditorBase.this.runCalibration(channelIndex);
                                    }
                                });

        if (DeviceUtil.isExtraButtonEnabled()) {
            dialog.setExtraButton(
                    resources.getString(StringIds.extraButtonLabel),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PatternEditorBase.this.openPresetChooser();
                        }
                    });
        }

        dialog.show();
    }

    public abstract void openSampleOptions();

    public void showConfirmDialog() {
        Resources resources = this.resources();
        this.optionDialog =
                new OptionDialog(
                    this.context,
                    2,
                    new Callback() {
                        @Override
                        public void invoke() {
                            // Closing the option dialog stops playback. Both paths clear
                            // optionDialog so a later call builds a new one.
                            PatternEditorBase.this.stopPlayback();
                            PatternEditorBase.this.optionDialog = null;
                        }
                    },
                    new OptionDialog.Entry(
                            resources.getString(StringIds.optionTitle),
                            resources.getString(StringIds.optionMessage, AppSettings.appName),
                            new Callback() {
                                @Override
                                public void invoke() {
                                    PatternEditorBase.this.optionDialog = null;
                                }
                            }),
                    new Callback() {
                        @Override
                        public void invoke() {
                            Resources resources = PatternEditorBase.this.resources();
                            int message =
                                    DeviceUtil.isAlternateVariant() ? StringIds.infoMessageAlt : StringIds.infoMessage;
                            DialogHelper.show(
                                    PatternEditorBase.this.context,
                                    resources.getString(StringIds.infoTitle),
                                    resources.getString(message, AppSettings.appName),
                                    true,
                                    resources.getString(StringIds.infoButtonLabel),
                                    new Callback() {
                                        @Override
                                        public void invoke() {
                                            // After the info dialog is closed, the same option
                                            // dialog is shown again.
                                            PatternEditorBase.this.optionDialog.show();
                                        }
                                    },
                                    null);
                        }
                    });
        this.optionDialog.show();
    }

    public void confirmOverwriteSample(final boolean requireConfirm, final boolean openProject) {
        Resources resources = this.resources();
        // With a pending edit, confirming calls back with requireConfirm false, so the
        // confirmation appears only once.
        if (requireConfirm && this.sequencer.hasPendingEdit()) {
            Object[] bgLabelArgs = new Object[]{
                    FileNameUtils.getTypeName(17, false), FileNameUtils.getTypeName(ConfigCheck.isPatternMode() ? 1 : 0, false)
            };
            new DialogBuilder(this.context)
                    .setTitle(
                            resources.getString(
                                            StringIds.confirmTitle, resources.getString(StringIds.confirmTitleArg), "")
                                    + '?'
                                    + '\n'
                                    + resources.getString(StringIds.confirmTitleNote),
                            null)
                    .setMessage(resources.getString(StringIds.confirmMessage, bgLabelArgs))
                    .setPositiveButton(
                            resources.getString(StringIds.positiveLabel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    PatternEditorBase.this.confirmOverwriteSample(false, openProject);
                                }
                            })
                    .setNegativeButton(resources.getString(StringIds.negativeLabel), Listeners.dismiss)
                    .show();
        } else if (openProject) {
            this.openDocumentPicker(121, 17, null);
        } else {
            // Cleared before browsing, so no earlier import name carries over.
            importFileName = null;
            new FileBrowserDialog(this.context, 0)
                    .withFolderType(17)
                    .setShowParent(true)
                    .setSingleFileCallback(
                            new FileBrowserDialog.SingleFileCallback() {
                                @Override
                                public void onFileSelected(String fileName) {
                                    PatternEditorBase.this.openFile(fileName);
                                }
                            })
                    .show();
        }
    }

    public abstract void openPresetChooser();

    @Override
    public void release() {
        // Each helper is released and then nulled, so a second call skips it.
        if (this.dataLoadTask != null) {
            this.dataLoadTask.release();
            this.dataLoadTask = null;
        }

        if (this.controller != null) {
            this.controller.release();
            this.controller = null;
        }

        if (this.pageThreeButtons != null) {
            this.pageThreeButtons.release();
            this.pageThreeButtons = null;
        }

        if (this.fxStore != null) {
            this.fxStore.release();
            this.fxStore = null;
        }

        if (this.pageFiveButtons != null) {
            this.pageFiveButtons.release();
            this.pageFiveButtons = null;
        }

        if (this.valueHelper != null) {
            this.valueHelper.release();
            this.valueHelper = null;
        }
    }

    public abstract void runAfterLoad(String pref, Callback cb);

    public void captureMicSample(final RecordingContext.ExportSettings settings) {
        if (playState != null) {
            playState.cancel();
        }
        // Capture proceeds only while AppFlags.isReady() is false.
        if (AppFlags.isReady()) {
            return;
        }

        ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            settings.captureUri =
                                    UriHelper.createCaptureUri(PatternEditorBase.this.context);
                            PatternEditorBase.this
                                    .sequencer
                                    .exportSample(settings);
                            PatternEditorBase.this.sequencer.updateTuning();
                            PatternEditorBase.this.startSleepTimer(PatternEditorBase.this.loadListener);
                        } catch (Exception ex) {
                            PatternEditorBase.this.showError(
                                    "Unable to capture Sample from Mic!", ex);
                            PatternEditorBase.this.releaseSession();
                            PatternEditorBase.this.sequencer.updateTuning();
                        } catch (Throwable t) {
                            throw t;
                        }
                    }
                });
    }

    @Override
    public void dismissCurrentDialog() {
        if (this.deleteDialog != null) {
            this.deleteDialog.dismiss();
        }
    }

    public void reloadSample(int drumTrackIndex) {
        // While a load is in progress the request is only recorded in pendingReload, and
        // loadPreset performs it after its own load finishes. A reload that does run clears the
        // flag.
        if (loadInProgress) {
            pendingReload = true;
            return;
        }

        pendingReload = false;
        Instrument track =
                this.sequencer.getCurrentGrid().auxTracks[drumTrackIndex];
        track.setLoaded(true);
        if (this.isUnlocked()) {
            for (int voice = 0; voice < track.slots.length; voice++) {
                track.slots[voice].restoreValues();
            }
        }

        if (this.isSingleMode()) {
            ParameterBank bank =
                    this.sequencer.getCurrentGrid();
            bank.master.restoreValues();
            bank.sourceBuffer.restoreValues();
            ChannelArray[] voiceTracks = bank.auxBuses;
            int i = 0;

            while (true) {
                // Voice tracks are restored first, then the loop switches to busTracks and
                // restores those.
                if (i >= voiceTracks.length) {
                    voiceTracks = bank.busTracks;
                    i = 0;

                    while (true) {
                        if (i >= voiceTracks.length) {
                            break;
                        }
                        voiceTracks[i].restoreValues();
                        i++;
                    }
                    break;
                }
                voiceTracks[i].restoreValues();
                i++;
            }
        }

        this.sequencer.redraw();
    }

    public SongFile loadPresetFile(String path, boolean singleMode, boolean unlocked, ProgressListener listener) {
        boolean matchesType = FileNameUtils.isType(path, 15);
        SongFile result;
        // Type 15 files are loaded with "Init Sound.gsy" from initsynthpresets: passed in as well.
        if (matchesType) {
            result =
                    FileNameUtils.loadPresetWithInit(
                            path,
                            FileNameUtils.joinPath("initsynthpresets:", "Init Sound.gsy"),
                            singleMode,
                            unlocked,
                            listener);
        } else {
            result = FileNameUtils.loadPreset(path, singleMode, unlocked, listener);
        }
        // Type 15 files and files outside folder 3 always get a path rebuilt from the preset name
        // under folder 3, so saving does not write back to the source location.
        if (!path.startsWith(FileNameUtils.getDefaultFolder(3)) || matchesType) {
            result.instrument.path = null;
        }

        if (result.instrument.path == null) {
            result.instrument.path =
                    FileNameUtils.joinPath(FileNameUtils.getDefaultFolder(3),
                            result.instrument.name + FileNameUtils.extension(3));
        }

        // This is checked last, so a private-storage source always yields a null name and path.
        if (path.startsWith(
                StorageDirs.getAppDir(context.getPackageName()).getAbsolutePath())) {
            result.instrument.name = null;
            result.instrument.path = null;
        }

        return result;
    }

    public abstract void applySampleSettings(
            int drumIndex, boolean project, int mediaType, boolean requestTempo);

    /**
     * synchronized together with the static activeHandler, so at most one timer is created per
     * process. A timer is started only when the dialog container is the content container, and it
     * uses a 1000 ms interval.
     */
    public synchronized void startSleepTimer(ChangeListener listener) {
        if (activeHandler == null) {
            if (this.getDialogContainer() != currentContainer) {
                return;
            }
            DragListener timer = new DragListener(listener, 1000L);
            timer.setPriority(1);
            activeHandler = timer;
            timer.start();
        }
    }

    public void startPlayback(
            RecordingContext.ExportSettings settings,
            boolean project,
            int[] leftIndices,
            int[] rightIndices,
            int offset,
            boolean swapLRSmpl,
            int mediaType,
            int length) {
        this.sequencer.clearSelection();
        boolean hasAudioChannels = mediaType == 1;

        boolean isStereo = mediaType == 2;
        // rightOnly applies only to mediaType 1, and only when some right channels were given. An
        // empty rightIndices falls through to the combined count.
        boolean rightOnly = hasAudioChannels && rightIndices.length > 0;
        boolean separateChannels = hasAudioChannels || isStereo;

        // Frames to reserve for the bounce. Without project this is baseLength alone. With
        // project, extended mode multiplies by the left channel count, basic mode and right-only
        // audio multiply by the right count, and otherwise by both counts added together.
        int bounceCount = this.sequencer.getCurrentGrid().currentLevel;
        if (ConfigCheck.isKitEdition()) {
            if (project) {
                bounceCount *= leftIndices.length;
            }
        } else if (ConfigCheck.isBankEdition()) {
            if (project) {
                bounceCount *= rightIndices.length;
            }
        } else if (rightOnly) {
            if (project) {
                bounceCount *= rightIndices.length;
            }
        } else if (project) {
            bounceCount *= leftIndices.length + rightIndices.length;
        }

        // When swapLRSmpl is set, length gets one extra pass. Example: baseLength 16, project in
        // the default mode with 2 left and 3 right channels gives 16 * 5 = 80, and swapLRSmpl with
        // length 4 gives 80 * 5 = 400.
        int total = bounceCount * (swapLRSmpl ? length + 1 : length);

        progressTracker.show(total);
        BounceHandler handler = new BounceHandler(this);

        ThreadPool.execute(new ExportTask(
                        this,
                        settings,
                        project,
                        separateChannels,
                        leftIndices,
                        rightIndices,
                        swapLRSmpl,
                        length,
                        offset,
                        mediaType,
                        handler));

        // The polling task below keeps running while busy is true, so busy has to be cleared
        // elsewhere when the bounce ends.
        this.busy = true;

        ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The first progress read waits 600 ms after the bounce task is
                            // posted. After that the current tick is pushed to the mixer every 150
                            // ms.
                            Thread.sleep(600L);
                        } catch (InterruptedException ex) {
                            // interruptions are ignored; polling stops only when busy is cleared
                        }

                        while (PatternEditorBase.this.busy) {
                            int currentTick =
                                    PatternEditorBase.this.sequencer.getCurrentTick();
                            PatternEditorBase.this.progressTracker.update(currentTick);

                            try {
                                Thread.sleep(150L);
                            } catch (InterruptedException ex) {
                                // keep polling until the bounce has finished
                            }
                        }
                    }
                });
    }

    public void layoutSeekBar(VerticalSeekBar seekBar, ViewGroup parent) {
        this.configureSeekBar(seekBar, 0, 0, false);
        seekBar.attachTo(parent, getInverseScale(), this.getCurrentHeight(), 0);
    }

    public void onPadSelected( int index )
    {
        showTabDialog( index, null );
    }

    public void onStepAction( int x, int y, boolean editMode, View dialogView )
    {
        // The grid is 16 pads wide, so x=3, y=2 gives pattern 35. Indexes below zero or at or past
        // patternCount are ignored before any state changes.
        int patternIndex = x + y * 16;
        if (patternIndex < 0 || patternIndex >= AppFlags.patternCount)
            return;
        Resources r = resources();
        String destName = ViewUtils.patternLabel(patternIndex);
        // Queue mode takes a plain tap only when no copy is pending and the queue already holds
        // entries. The pattern is appended and the method returns before selectPattern, so the
        // current selection is left unchanged.
        if (!editMode && !sequencer.hasQueuedIndex()) {
            // while queueing is active, a tap only adds the pattern to the queue
            SequencerScreen queueScreen = sequencer;
            if (queueScreen.queueMode && queueScreen.eventQueue2.size() > 0) {
                queueScreen.enqueuePattern(patternIndex);
                return;
            }
        }
        SequencerScreen screen = sequencer;
        boolean deleted = false;
        if (screen.hasQueuedIndex()) {
            // When dataReady is set, the source pattern is moved and no rename dialog is offered.
            // Otherwise it is copied, and the rename prompt may follow.
            boolean indexWasEmpty = screen.dataReady;
            String srcName = ViewUtils.patternLabel(screen.mapIndex);
            ThemeUtil.PrefsStore prefs = ThemeUtil.getPrefs(activity);
            // The rename prompt needs both name support and the "showPatternNameDlgOnCopy"
            // preference, which defaults to true when unset.
            boolean renamePattern = ConfigCheck.hasPatternNames() && prefs.getBoolean("showPatternNameDlgOnCopy", true);

            if (indexWasEmpty) {
                screen.movePatternTo(patternIndex);
                Toast.makeText(activity, r.getString(StringIds.movedPattern, srcName, destName), Toast.LENGTH_SHORT).show();
            } else {
                screen.copyPatternTo(patternIndex);
                if (renamePattern)
                    showRenameDialog(patternIndex, " for the new Pattern", destName, true);
                Toast.makeText(activity, r.getString(StringIds.copiedPattern, srcName, destName), Toast.LENGTH_SHORT).show();
            }
            screen.refreshPatternButtons();
            screen.refreshPatternLabels();
        } else if (screen.isTrackCopyPending()) {
            int arpPatternIndex = screen.trackCopySource;
            String patternName = ViewUtils.patternLabel(arpPatternIndex);
            screen.pasteTracks(patternIndex);
            Object[] formatArgs = {patternName, destName};
            Toast.makeText(activity, r.getString(StringIds.tracksCopied, formatArgs), Toast.LENGTH_SHORT).show();
        } else if (screen.isStepCopyPending()) {
            int index = screen.stepCopySource;
            String patternName = ViewUtils.patternLabel(index);
            screen.pasteSteps(patternIndex);
            Object[] formatArgs = {patternName, destName};
            Toast.makeText(activity, r.getString(StringIds.stepsCopied, formatArgs), Toast.LENGTH_SHORT).show();
        } else if (screen.isSwapPending()) {
            String patternFileName = ViewUtils.patternLabel(screen.swapSource);
            screen.swapWith(patternIndex);
            // The swap rewrites the destination in place. It is reloaded and redrawn only when it
            // is the pattern currently open.
            if (patternIndex == screen.currentPattern()) {
                screen.reloadPattern();
                screen.updateView(false, true);
            }
            Object[] formatArgs = {patternFileName, destName};
            Toast.makeText(activity, r.getString(StringIds.patternsSwapped, formatArgs), Toast.LENGTH_SHORT).show();
        } else {
            // Stays false after any move, copy, paste or swap. It becomes true only for a plain
            // selection, which is the only case that shows the "selected" toast in edit mode.
            deleted = true;
        }
        // Runs after whichever pending operation applied, so the destination pattern ends up
        // selected in every branch.
        screen.selectPattern(patternIndex, true, true);
        if (editMode) {
            screen.lastPatternRow = y;
            if (deleted) {
                Toast.makeText(activity, r.getString(StringIds.patternSelected, ViewUtils.patternLabel(patternIndex)), Toast.LENGTH_SHORT).show();
            }

            // The dialog is captured now, so the delayed dismiss acts on the dialog showing at tap
            // time even if infoDialog changes during the 200 ms wait.
            final Dialog dlg = infoDialog;
            if (dlg != null && dialogView != null) {
                dialogView.postDelayed(new Runnable() {
                    public void run() {
                        dlg.dismiss();
                    }
                }, 200);
            }
        }
    }

    public void bindRowView( final StatusPanel panel, final WaveformEditor waveform, final RecordingContext.ExportSettings ctx )
    {
        panel.recordButton.setOnClickListener(new RecordButtonClickListener(this, panel, waveform, ctx));
        panel.recordButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick( View v )
            {
                showRecordDialog( ctx, 6, false, null, null, null, -1, false, 1, false );
                return true;
            }
        });

        panel.playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick( View v )
            {
                // The states are read before any toggling, because the hint below must be judged
                // on the state from before this click.
                boolean wasPlaying = panel.playing;
                boolean wasRecording = panel.recording;
                // A pending recording is saved first. A recording already running is only toggled.
                // In every other case, waveform playback is started and the panel toggled.
                if (panel.recordPending) {
                    saveSample(0);
                } else if (!panel.recordPending && wasRecording) {
                    panel.togglePlayback();
                } else {
                    waveform.startPlayback();
                    panel.togglePlayback();
                }
                // The hint appears only when starting from idle, the preference is still on and
                // canShowPanelHints allows it. showOnce uses the same preference key.
                if (ThemeUtil.getPrefs(activity).getBoolean("showSePlayStopRecConfirm", true) && !wasPlaying && !wasRecording && canShowPanelHints()) {
                    Resources r = resources();
                    BaseDialogHelper.showInfoDialog( activity, r.getString(StringIds.playStopHintTitle), r.getString(StringIds.playStopHintMessage), "showSePlayStopRecConfirm" );
                }
            }
        });

        panel.loopButton.setOnClickListener(new ToggleClickListener(this, panel, waveform, ctx));
        panel.loopButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick( View v )
            {
                // The hint text is built from the old state, so "ON" means looping has just been
                // switched on.
                boolean looping = waveform.isLooping();
                boolean newLooping = !looping;
                waveform.setLooping( newLooping );
                panel.setLoopIndicator( newLooping );

                String text = "Loop: ";
                text += (!looping ? "ON" : "OFF");
                panel.loopButton.showHint( text );
                return true;
            }
        });

        panel.previousButton.setOnClickListener(new View.OnClickListener() {
            public void onClick( View v )
            {
                String path = waveform.previousSamplePath();
                // A null path means there is no neighbouring sample, and the click does nothing.
                // Otherwise the pending task is cancelled before the new load starts.
                if (path != null) {
                    cancelPendingTask();
                    loadSampleByName(path, false, false);
                }
            }
        });

        panel.nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick( View v )
            {
                String path = waveform.nextSamplePath();
                if (path != null) {
                    cancelPendingTask();
                    loadSampleByName(path, false, false);
                }
            }
        });

        panel.chooserButton.setOnClickListener(new View.OnClickListener() {
            public void onClick( View v )
            {
                showOptionsDialog2();
            }
        });

        panel.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick( View v )
            {
                onValueChanged(waveform.viewMode, waveform.selectedIndex, false);
            }
        });

        panel.openButton.setOnClickListener(new View.OnClickListener() {
            public void onClick( View v )
            {
                showOptionsDialog();
            }
        });

        panel.midiButton.setOnClickListener(new View.OnClickListener() {
            public void onClick( View v )
            {
                showTabsDialog();
            }
        });

        panel.saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick( View v )
            {
                showSettingsDialog();
            }
        });

        // Listeners are wired first. The panel and waveform then become the current pair that
        // showPendingDialog and other handlers read.
        panel.refresh();
        mProgressMonitor = panel;
        currentPatch = waveform;
        sequencer.attachStatusPanel(panel);
    }

    public void showTrackPicker( final ListData data )
    {
        // Only one picker is allowed at a time. The dismiss listener clears alertDialog, which
        // re-enables this method.
        if (alertDialog != null)
            return;
        Resources r = resources();

        final ListView list = new ListView( activity );
        list.setItemsCanFocus( false );
        list.setFastScrollEnabled( true );
        // A cache colour hint of 0 is transparent, so the list keeps the dialog background while
        // scrolling.
        list.setCacheColorHint( 0 );
        list.setScrollbarFadingEnabled( false );

        populateSampleList( list, data );
        list.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            public void onItemClick( AdapterView<?> p, View v, int position, long id )
            {
                showSampleChooser( list, data, position );
            }
        } );

        View titleView = LayoutInflater.from(activity).inflate( LayoutIds.customTitle, null );
        TextView titleText = (TextView)titleView.findViewById( ResourceIds.titleText );
        titleText.setText( r.getString( StringIds.selectFormat, r.getString( StringIds.drumKit ) ) );

        Button clearButton = (Button)titleView.findViewById( ResourceIds.titleButton );
        clearButton.setText( r.getString( StringIds.clearAll ) );
        clearButton.setOnClickListener( new View.OnClickListener() {
            public void onClick( View v )
            {
                updateSampleListView( list, data );
            }
        } );

        AlertDialog.Builder builder = new DialogBuilder( activity );
        builder.setCustomTitle( titleView );
        builder.setView( list );
        builder.setPositiveButton( r.getString( StringIds.next ), new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface p, int which )
            {
                showOffsetDialog( data );
            }
        } );

        builder.setNegativeButton( r.getString( StringIds.cancel ), Listeners.dismiss );
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
            public void onDismiss( DialogInterface p )
            {
                alertDialog = null;
            }
        } );

        // The field is assigned before show(), so a second call made during showing still hits the
        // guard above.
        alertDialog = dialog;
        dialog.show();
        // Runs after show(), when the AlertDialog's buttons exist.
        updateConfirmButton( data );
    }

    public void checkPendingImport()
    {
        boolean success;

        // in the multi-pane layout every page holds its own editor dialogs
        if (AppSettings.isTablet) {
            try {
                success = dismissDialog( activity.tabletController.getFirst().editor.alertDialog2 );
                if (!success)
                    success = dismissDialog( activity.tabletController.getSecond().editor.alertDialog2 );
                if (!success)
                    success = dismissDialog( activity.tabletController.getThird().editor.alertDialog2 );
                // The info dialogs are closed only when one of the dialogs above was actually
                // dismissed.
                if (success) dismissPendingDialogs();
            } catch (RuntimeException e) {
            }
        } else {
            success = dismissDialog( alertDialog2 );
            if (success) dismissPendingDialogs();
        }
    }

    @Override
    public void onResultReceived( int requestCode, int resultCode, Intent data )
    {
        BaseBundle pendingTask;

        switch (requestCode) {
            // This request has no pending entry. Only a successful result with data opens the
            // picked URI.
            case 100: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    activity.openSampleUri( uri, activity.queryDisplayName(uri), true );
                    refreshSampleViews();
                }
                break;
            }
            case 103: {
                pendingTask = (Bundle)pendingResults.get( requestCode );
                // The entry is removed before the result is checked, so a cancelled or empty pick
                // does not leave a stale entry for the next request with this code.
                if (pendingTask != null) {
                    pendingResults.remove( requestCode );
                    if (resultCode != Activity.RESULT_OK || data == null) break;
                    int folderType = pendingTask.getInt( "folderType" );
                    int sampleBank = pendingTask.getInt( "patternIndex" );
                    Uri uri = data.getData();
                    // A failed import stops here, so nothing is passed to the activity and no
                    // views are refreshed.
                    if (!importFromUri( uri, folderType )) break;
                    String fileName = activity.queryDisplayName(uri);
                    activity.importUri( fileName, uri, folderType, sampleBank, this );
                }
                break;
            }
            case 104: {
                pendingTask = (Bundle)pendingResults.get( requestCode );
                if (pendingTask != null) {
                    pendingResults.remove( requestCode );
                    if (resultCode != Activity.RESULT_OK || data == null) break;
                    int folderType = pendingTask.getInt( "folderType" );
                    int synthIndex = pendingTask.getInt( "synthTrackIndex" );
                    Uri uri = data.getData();
                    if (!importFromUri( uri, folderType )) break;
                    String fileName = activity.queryDisplayName(uri);
                    activity.importUriAndReload( fileName, uri, folderType, synthIndex, this );
                    refreshSampleViews();
                }
                break;
            }
            case 121: {
                pendingTask = (Bundle)pendingResults.get( requestCode );
                if (pendingTask != null) {
                    pendingResults.remove( requestCode );
                    if (resultCode != Activity.RESULT_OK || data == null) break;
                    int folderType = pendingTask.getInt( "folderType" );
                    Uri uri = data.getData();
                    if (!importFromUri( uri, folderType )) break;
                    String fileName = activity.queryDisplayName(uri);
                    activity.confirmLoadUri( fileName, uri, folderType, this );
                }
                break;
            }
            case 122: {
                pendingTask = (Bundle)pendingResults.get( requestCode );
                if (pendingTask != null) {
                    pendingResults.remove( requestCode );
                    if (resultCode != Activity.RESULT_OK || data == null) break;
                    int folderType = pendingTask.getInt( "folderType" );
                    int drumTrackIndex = pendingTask.getInt( "drumTrackIndex" );
                    Uri uri = data.getData();
                    if (!importFromUri( uri, folderType )) break;
                    String fileName = activity.queryDisplayName(uri);
                    activity.loadUriWithOptions( fileName, uri, folderType, drumTrackIndex, this );
                    refreshSampleViews();
                }
                break;
            }
            case 123: {
                pendingTask = (Bundle)pendingResults.get( requestCode );
                if (pendingTask != null) {
                    pendingResults.remove( requestCode );
                    if (resultCode != Activity.RESULT_OK || data == null) break;
                    int folderType = pendingTask.getInt( "folderType" );
                    int synthIndex = pendingTask.getInt( "synthTrackIndex" );
                    int bankIndex = pendingTask.getInt( "oscId" );
                    Uri uri = data.getData();
                    if (!importFromUri( uri, folderType )) break;
                    String fileName = activity.queryDisplayName(uri);
                    activity.importUriWithRange( fileName, uri, folderType, synthIndex, bankIndex, this );
                    refreshSynthViews();
                }
                break;
            }
            case 124: {
                // Without the main dialog this result is ignored, and its pending entry is left in
                // place.
                if (deleteDialog == null) break;
                pendingTask = (Bundle)pendingResults.get( requestCode );
                if (pendingTask != null) {
                    pendingResults.remove( requestCode );
                    if (resultCode != Activity.RESULT_OK || data == null) break;
                    int folderType = pendingTask.getInt( "folderType" );
                    Uri uri = data.getData();
                    if (!importFromUri( uri, folderType )) break;
                    String fileName = activity.queryDisplayName(uri);
                    activity.importUriWithOffset( fileName, uri, folderType, this );
                    refreshImportDialog();
                }
                break;
            }
            default:
                break;
        }
    }

    public boolean onPadTouch( int x, int y, boolean editMode, View dialogView )
    {
        // Same 16-wide layout as onStepAction: y=1, x=4 gives index 20. Returns false when the
        // index is at or past patternCount, and true when the touch was handled.
        int index = y * 16 + x;
        if (index >= AppFlags.patternCount)
            return false;

        if (sequencer.isPatternEditMode())
            onStepAction( x, y, editMode, dialogView );
        else
            onPadSelected( index );
        return true;
    }

    public void showOffsetDialog( final ListData data )
    {
        Resources r = resources();
        View view = LayoutInflater.from( activity ).inflate( LayoutIds.importOptions, null );

        final RadioButton replaceRadio = (RadioButton)view.findViewById( ResourceIds.replaceOption );
        final RadioButton replaceAddRadio = (RadioButton)view.findViewById( ResourceIds.mixerOption );

        if (ConfigCheck.hasMixer())
            view.findViewById( ResourceIds.mixerOptions ).setVisibility( View.VISIBLE );

        // The offset is reset to 0 on every showing, so a previous import's offset never carries
        // over.
        selectedIndex = 0;
        final TextView text = (TextView)view.findViewById( ResourceIds.offsetValue );
        text.setText( String.valueOf( selectedIndex ) );

        view.findViewById( ResourceIds.offsetUp ).setOnClickListener( new View.OnClickListener() {
            public void onClick( View v )
            {
                // Bounds are checked before stepping, so the offset stays within -8..64. Three
                // taps up from 0 give +3.
                if (selectedIndex < 64)
                    text.setText( Formatter.format( ++selectedIndex ) );
            }
        } );
        view.findViewById( ResourceIds.offsetDown ).setOnClickListener( new View.OnClickListener() {
            public void onClick( View v )
            {
                if (selectedIndex > -8)
                    text.setText( Formatter.format( --selectedIndex ) );
            }
        } );

        DialogBuilder builder = new DialogBuilder(activity);
        builder.setTitle( r.getString( StringIds.selectFormat, r.getString( StringIds.offset ) ), null );
        builder.setView( view );
        builder.setPositiveButton( r.getString(StringIds.next), new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface p, int which )
            {
                refreshSampleViews();
                boolean replaceExisting = replaceRadio.isChecked();
                // Without a mixer this is always true. With a mixer, it follows the mixer radio
                // button.
                boolean includeMixer = !ConfigCheck.hasMixer() || replaceAddRadio.isChecked();
                loadDrumKitAsync( data, replaceExisting, includeMixer, selectedIndex );
            }
        } );
        builder.setNegativeButton( r.getString(StringIds.cancel), Listeners.dismiss ).show();
    }

    public void dismissPendingDialogs()
    {
        // The same page-by-page search as checkPendingImport, applied to each page's infoDialog.
        if (AppSettings.isTablet) {
            try {
                boolean success = dismissDialog( activity.tabletController.getFirst().editor.infoDialog );
                if (!success)
                    success = dismissDialog(activity.tabletController.getSecond().editor.infoDialog);
                if (!success)
                    dismissDialog(activity.tabletController.getThird().editor.infoDialog);
            } catch (RuntimeException e) {
            }
        } else {
            dismissDialog(infoDialog);
        }
    }

    public void loadDrumKitAsync( final ListData data, final boolean replace, final boolean includeMissing, final int offset )
    {
        // Progress is started on the calling thread, before the task is posted.
        progressTracker.show();

        Runnable task = new Runnable() {
            public void run()
            {
                // When the load cannot be acquired, the task returns at once, before the try
                // block.
                if (!tryLockProcessing())
                    return;
                try {
                    // A fallback kit is loaded only when the build supports that kit type and the
                    // data reports it needs one.
                    if (ConfigCheck.hasDrumKits() && data.needsDrumKit()) {
                        String folder = FileNameUtils.getDefaultFolder( 12 );
                        String extension = FileNameUtils.extension( 12 );
                        data.drumKit = FileNameUtils.loadSoundSet( FileNameUtils.joinPath(folder, "GM Drum Kit - Mixed" + extension), null );
                    }
                    if (ConfigCheck.hasPcmKits() && data.needsPcmKit()) {
                        String folder = FileNameUtils.getDefaultFolder( 11 );
                        String extension = FileNameUtils.extension( 11 );
                        data.pcmKit = FileNameUtils.loadPreset( FileNameUtils.joinPath(folder, "PCM Based Presets/GM Drum Kit - Mixed PH" + extension), false, true, null );
                    }
                    sequencer.stopPlayback();

                    final SequencerScreen sequencer = PatternEditorBase.this.sequencer;
                    // A running, unpaused sequencer is stopped, and a stopped one is prepared. A
                    // paused, running sequencer is left as it is.
                    if (!sequencer.paused && sequencer.enabled) {
                        sequencer.setPlaying(false, true);
                    } else if (!sequencer.enabled) {
                        sequencer.prepare();
                    }
                    // Recording is switched off while the patterns are reset and switched back on
                    // after the import.
                    boolean isRecording = sequencer.recordingActive;
                    if (ConfigCheck.hasMixer()) {
                        if (isRecording)
                            sequencer.setRecordingActive(false, false);
                        sequencer.clearPatterns();
                        sequencer.statusText = "";
                        sequencer.errorText = null;
                        int patternCount = AppFlags.patternCount;
                        // One progress step is made per pattern, giving patternCount steps in
                        // total before the import itself.
                        for (int i = 0; i < patternCount; i++) {
                            SequencerScreen current = sequencer;
                            current.assignDrumKit(current.defaultDrumKit(), i);
                            progressTracker.begin( 1 );
                        }
                    }
                    // The returned count is compared with trackLimit below. A message appears only
                    // when the count exceeds the limit.
                    int recordingNumber = sequencer.renderPattern(data, replace, includeMissing, offset);
                    if (ConfigCheck.hasMixer()) {
                        SequencerScreen current = sequencer;
                        current.selectKit(current.activeKit());
                        sequencer.selectTrack(0, true, false);
                        if (isRecording)
                            sequencer.setRecordingActive(true, false);
                        sequencer.refreshPatternLabels();
                        sequencer.refreshPatternButtons();
                        System.gc();
                    }
                    System.gc();
                    sequencer.clearWaiting();
                    if (recordingNumber > AppFlags.trackLimit) {
                        Resources r = resources();
                        String title = r.getString( StringIds.limitTitle );
                        int format = StringIds.limitMessage;
                        String message = r.getString( format, AppFlags.trackLimit, recordingNumber, r.getString( StringIds.tracks ) );
                        showMessage( title, message, true );
                    }
                } catch (Exception e) {
                    showError("Unable to import " + data.name + "'!", e);
                } finally {
                    // Kits are released whether the import succeeded or threw. For the PCM kit,
                    // its inner kit is released.
                    if (data.drumKit != null)
                        data.drumKit.releaseAll();
                    if (data.pcmKit != null)
                        data.pcmKit.instrument.release();
                    progressTracker.dismiss();
                    // Released last, after the views are refreshed, so no other load can start
                    // while the refresh runs.
                    unlockProcessing();
                }
            }
        };
        ThreadPool.execute(task );
    }

    public void saveMidiSettings( final String fileName )
    {
        progressTracker.show();

        Runnable task = new Runnable() {
            public void run()
            {
                // Same guard as loadDrumKitAsync: no file is written unless the load can be
                // acquired.
                if (!tryLockProcessing())
                    return;
                try {
                    String folder = AppFlags.midiFolder();
                    FileNameUtils.writeMidiSettings( folder, fileName );
                } catch (Exception e) {
                    showError("Unable to save MIDI Settings '" + fileName + "'!", e);
                } finally {
                    progressTracker.dismiss();
                    unlockProcessing();
                }
            }
        };
        ThreadPool.execute(task );
    }

    public void dismissMainDialog()
    {
        // Does nothing when the main dialog is missing. The field is not cleared here.
        Dialog dialog = deleteDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    public void showPendingDialog()
    {
        // Nothing is shown unless the main dialog exists.
        if (deleteDialog == null)
            return;

        Resources r = resources();
        // currentPatch must already have been set by bindRowView, because it is dereferenced
        // without a null check.
        final WaveformEditor patch = currentPatch;
        // Busy is checked first. While busy, unsaved changes are not offered for saving, and the
        // user is only asked whether to close anyway.
        boolean busy = AppFlags.isBusy();
        if (!busy && patch.isDirty()) {
            // A recording with changes asks to save: yes passes true to onValueChanged, and no
            // closes without saving.
            if (patch.isCurrentFile()) {
                new DialogBuilder(activity).setTitle( buildStatusText(patch.viewMode, patch.selectedIndex, r) )
                        .setMessage( r.getString( StringIds.saveChangesFormat, r.getString( StringIds.sample ) ) )
                        .setPositiveButton( r.getString( StringIds.yes ), new DialogInterface.OnClickListener() {
                            public void onClick( DialogInterface p, int which )
                            {
                                onValueChanged(patch.viewMode, patch.selectedIndex, true);
                            }
                        } )
                        .setNegativeButton( r.getString( StringIds.no ), new DialogInterface.OnClickListener() {
                            public void onClick( DialogInterface p, int which )
                            {
                                dismissMainDialog();
                            }

                        } ).show();
            } else {
                // Without a recording, only a track type other than 0 that has a sample goes
                // through confirmSampleAction. Everything else just closes.
                if (patch.viewMode != 0 && patch.hasSample())
                    confirmSampleAction( patch.currentFile.name, patch.viewMode, patch.selectedIndex );
                else
                    dismissMainDialog();
            }
        } else if (busy) {
            new DialogBuilder(activity).setTitle( buildStatusText(patch.viewMode, patch.selectedIndex, r) )
                    .setMessage( r.getString( StringIds.busyFormat, r.getString( StringIds.sample ) ) )
                    .setPositiveButton( r.getString( StringIds.yes ), new DialogInterface.OnClickListener() {
                        public void onClick( DialogInterface p, int which )
                        {
                            dismissMainDialog();
                        }
                    } )
                    .setNegativeButton( r.getString( StringIds.no ), Listeners.dismiss).show();
        } else {
            dismissMainDialog();
        }
    }

    /**
     * This builds a WaveformEditor bound to the views in rootView. Views ending in 0 or Left use
     * channel 0 and the others use channel 1, and mode becomes the initial selectedIndex. Every
     * looked-up id must exist in rootView, because each result is cast and used without a null
     * check.
     */
    public WaveformEditor bindWaveformViews(View rootView, RecordingContext.ExportSettings newSampleInfo,
                                            StatusPanel pad, int defaultFadeTime, int mode) {
        final WaveformEditor editor = new WaveformEditor();
        editor.fadeTime = defaultFadeTime;
        editor.selectedIndex = mode;
        editor.toolbar = pad;
        editor.playback = Engine.Output.sampleConsumer;
        editor.newSampleInfo = newSampleInfo;
        editor.projectName = context.getPackageName();

        // b is the side padding and c the thin vertical padding, shared by the info label and the
        // info panel.
        final float b = Listeners.dpToPx(5.5f);
        final float c = Listeners.dpToPx(1.0f);
        editor.infoLabel = (DynamicSolidTextView) rootView.findViewById(ResourceIds.infoText);
        editor.infoLabel.setTypeface(Fonts.typeface, Fonts.style);
        editor.infoLabel.setTextColor(ThemeColors.textColor());
        Listeners.setPadding(editor.infoLabel, b, c, b, 0);
        editor.startLabel = (DynamicSolidTextView) rootView.findViewById(ResourceIds.startText);
        editor.startLabel.setTypeface(Fonts.typeface, Fonts.style);
        editor.startLabel.setTextColor(ThemeColors.textColor());
        editor.endLabel = (DynamicSolidTextView) rootView.findViewById(ResourceIds.endText);
        editor.endLabel.setTypeface(Fonts.typeface, Fonts.style);
        editor.endLabel.setTextColor(ThemeColors.textColor());
        editor.lengthLabel = (DynamicSolidTextView) rootView.findViewById(ResourceIds.lengthText);
        editor.lengthLabel.setTypeface(Fonts.typeface, Fonts.style);
        editor.lengthLabel.setTextColor(ThemeColors.textColor());
        final View leftPanel = rootView.findViewById(ResourceIds.infoPanel);
        leftPanel.setPadding((int) b, 0, (int) b, (int) c);
        HorizontalSeekBar startSeek = (HorizontalSeekBar) rootView.findViewById(ResourceIds.startSeekBar);
        editor.startSeekBar = startSeek;
        styleSeekBar(startSeek);
        HorizontalSeekBar middleSeek = (HorizontalSeekBar) rootView.findViewById(ResourceIds.middleSeekBar);
        editor.middleSeekBar = middleSeek;
        styleSeekBar(middleSeek);
        HorizontalSeekBar endSeek = (HorizontalSeekBar) rootView.findViewById(ResourceIds.endSeekBar);
        editor.endSeekBar = endSeek;
        styleSeekBar(endSeek);
        final WaveformMarkers markers = (WaveformMarkers) rootView.findViewById(ResourceIds.waveformMarkers);
        editor.markers = markers;
        final WaveformVisualizer topLeftVisualizer = (WaveformVisualizer) rootView.findViewById(ResourceIds.waveformCh0);
        editor.topVisualizer = topLeftVisualizer;
        final WaveformVisualizer topRightVisualizer = (WaveformVisualizer) rootView.findViewById(ResourceIds.waveformCh1);
        editor.secondVisualizer = topRightVisualizer;
        final WaveformDetailVisualizer detailLeftVisualizer = (WaveformDetailVisualizer) rootView.findViewById(ResourceIds.waveformDetailCh0);
        editor.detailView = detailLeftVisualizer;
        final WaveformDetailVisualizer detailRightVisualizer = (WaveformDetailVisualizer) rootView.findViewById(ResourceIds.waveformDetailCh1);
        editor.secondDetailView = detailRightVisualizer;
        Listeners.setPadding(rootView.findViewById(ResourceIds.waveformFrame), ViewUtils.padTop, ViewUtils.padStart, ViewUtils.padTop, ViewUtils.padStart);
        Listeners.setPadding(rootView.findViewById(ResourceIds.waveformDetailFrame), ViewUtils.padTop, ViewUtils.padStart, ViewUtils.padStart, ViewUtils.padStart);
        // The dirty flag is cleared right after reload, so a freshly bound editor has no pending
        // change.
        editor.reload();
        editor.clearDirty();
        topLeftVisualizer.setScaleColor(Fonts.textColors[2]);
        topLeftVisualizer.setSecondaryScaleColor(ThemeColors.secondaryScale());
        topLeftVisualizer.setWaveformColor(ThemeColors.waveform());
        topLeftVisualizer.setOverlayMask(DrawableFactory.getDrawable("generic_glow_mask.9.png", true));
        topLeftVisualizer.setBackgroundColor(ThemeColors.backgroundColor());
        topLeftVisualizer.setCurrentCh(0);
        detailLeftVisualizer.setWaveSegmentSize(120);
        detailLeftVisualizer.setScaleColor(Fonts.textColors[2]);
        detailLeftVisualizer.setSecondaryScaleColor(ThemeColors.secondaryScale());
        detailLeftVisualizer.setOverlayMask(DrawableFactory.getDrawable("generic_glow_mask.9.png", true));
        detailLeftVisualizer.setBackgroundColor(ThemeColors.backgroundColor());
        detailLeftVisualizer.setCurrentCh(0);
        detailLeftVisualizer.setSeekable(true);
        // keeps both detail views centered on the same position
        detailLeftVisualizer.setOnCenterPosChangeListener(new WaveformDetailVisualizer.OnCenterPosChangeListener() {
            public void onCenterPosChanged(WaveformDetailVisualizer detailLeftVisualizer, float pos) {
                // While playing, dragging this view changes neither the editor nor the other
                // channel's view.
                if (editor.isPlaying()) {
                    return;
                }
                // The float position is cut to an int before clamping, and the check on the next
                // line compares that int with the float. A drag to 10.4 becomes 10, so the view is
                // reset to 10 even when the clamp changed nothing.
                int p2 = editor.clampForMode((int) pos);
                if (p2 != pos) detailLeftVisualizer.setCenterPos(p2);
                editor.setPositionForMode(p2);
                editor.snapMiddle();
                editor.refreshPositionForMode();
                detailRightVisualizer.setCenterPos(p2);
            }
        });
        detailLeftVisualizer.setOnDoubleClickListener(new WaveformDetailVisualizer.OnDoubleClickListener() {
            public void onDoubleClick(WaveformDetailVisualizer c) {
                editor.cycleMode();
                editor.refreshState();
            }
        });
        topRightVisualizer.setScaleColor(Fonts.textColors[2]);
        topRightVisualizer.setSecondaryScaleColor(ThemeColors.secondaryScale());
        topRightVisualizer.setWaveformColor(ThemeColors.waveform());
        topRightVisualizer.setOverlayMask(DrawableFactory.getDrawable("generic_glow_mask.9.png", true));
        topRightVisualizer.setBackgroundColor(ThemeColors.backgroundColor());
        topRightVisualizer.setCurrentCh(1);
        detailRightVisualizer.setWaveSegmentSize(120);
        detailRightVisualizer.setSecondaryScaleColor(ThemeColors.secondaryScale());
        detailRightVisualizer.setScaleColor(Fonts.textColors[2]);
        detailRightVisualizer.setOverlayMask(DrawableFactory.getDrawable("generic_glow_mask.9.png", true));
        detailRightVisualizer.setBackgroundColor(ThemeColors.backgroundColor());
        detailRightVisualizer.setCurrentCh(1);
        detailRightVisualizer.setSeekable(true);
        detailRightVisualizer.setOnCenterPosChangeListener(new WaveformDetailVisualizer.OnCenterPosChangeListener() {
            public void onCenterPosChanged(WaveformDetailVisualizer detailRightVisualizer, float pos) {
                if (editor.isPlaying()) return;
                int p2 = editor.clampForMode((int) pos);
                if (p2 != pos) detailRightVisualizer.setCenterPos(p2);
                editor.setPositionForMode(p2);
                editor.snapMiddle();
                editor.refreshPositionForMode();
                // This mirrors the left-view handler, so both views end on the same clamped
                // position whichever one is dragged.
                detailLeftVisualizer.setCenterPos(p2);
            }
        });
        detailRightVisualizer.setOnDoubleClickListener(new WaveformDetailVisualizer.OnDoubleClickListener() {
            public void onDoubleClick(WaveformDetailVisualizer c) {
                editor.cycleMode();
                editor.refreshState();
            }
        });
        markers.setStartColor(ThemeColors.startMarker());
        markers.setEndColor(ThemeColors.endMarker());
        markers.setMiddleThumbColor(Fonts.textColors[2]);
        markers.setMiddleLineColor(ThemeColors.middleMarker());
        markers.setDrawMiddleMarker(true);
        markers.setDrawShadowOutside(true);
        markers.setShadowColor(Fonts.textColors[2]);
        markers.setAlpha(0.5f);
        markers.setThumbHeightFactor(0.15f);
        startSeek.setOnSeekBarChangeListener(new HorizontalSeekListener() {
            public void onSeekEnd(HorizontalSeekBar seekBar) {
                // This only runs with autoScroll on. On release, if the editor's start time
                // differs from the bar, the bar is moved to the editor's value through the same
                // path as a user drag. For example, with the bar at 1000 and a start time of 980,
                // the bar goes to 980.
                if (WaveformEditor.autoScroll) {
                    int o = seekBar.getProgress();
                    int w = (int) editor.getStartTime();
                    if (w != o) {
                        onProgressChanged(seekBar, w, true);
                        // The middle marker only follows when nothing is playing and it sat
                        // exactly on the bar's released value. A middle marker placed anywhere
                        // else stays where it is.
                        if (!editor.isPlaying() && editor.getMiddlePos() == o) {
                            editor.setMiddlePos(w);
                            editor.updateMiddlePosition();
                        }
                    }
                    // This runs on every release while autoScroll is on, even when the bar already
                    // matched the start time.
                    editor.setPlaybackSpeed(w);
                }
            }

            public void onProgressChanged(HorizontalSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    int p2 = editor.clampEnd(progress);
                    // When the clamp moves the value, the listener is run again with the clamped
                    // value and the bar is moved to it. The return stops the out-of-range value
                    // from reaching the editor or the markers.
                    if (p2 != progress) {
                        seekBar.getOnSeekBarChangeListener().onProgressChanged(seekBar, p2, fromUser);
                        seekBar.setProgress(p2);
                        return;
                    }
                    // while playing, the mode is only remembered and applied later
                    boolean playing = editor.isPlaying();
                    // While playing, mode 0 is only stored in savedMode, and the middle snap and
                    // UI refresh below are skipped. The end bar does the same with mode 1.
                    if (playing) editor.savedMode = 0;
                    else editor.setMode(0);
                    editor.setStartPos(progress);
                    markers.setStartPos(progress);
                    if (!playing) {
                        editor.snapMiddle();
                        editor.refreshState();
                    }
                }
            }
        });
        endSeek.setOnSeekBarChangeListener(new HorizontalSeekListener() {
            public void onSeekEnd(HorizontalSeekBar seekBar) {
                if (WaveformEditor.autoScroll) {
                    int o = seekBar.getProgress();
                    int w = (int) editor.getEndTime();
                    if (w != o) {
                        onProgressChanged(seekBar, w, true);
                        // This follows the same rule as the start bar: the middle marker moves
                        // only if it sat on the old end value and nothing is playing.
                        if (!editor.isPlaying() && editor.getMiddlePos() == o) {
                            editor.setMiddlePos(w);
                            editor.updateMiddlePosition();
                        }
                    }
                    // This runs on every autoScroll release, whether or not the bar was corrected.
                    editor.setPlaybackPosition(w);
                }
            }

            public void onProgressChanged(HorizontalSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The end bar is clamped with clampMinStart, the counterpart of the start
                    // bar's clampEnd. Both use the same run-again-and-return pattern.
                    int p2 = editor.clampMinStart(progress);
                    if (p2 != progress) {
                        seekBar.getOnSeekBarChangeListener().onProgressChanged(seekBar, p2, fromUser);
                        seekBar.setProgress(p2);
                        return;
                    }
                    boolean playing = editor.isPlaying();
                    if (playing) editor.savedMode = 1;
                    else editor.setMode(1);
                    editor.setEndPos(progress);
                    markers.setEndPos(progress);
                    if (!playing) {
                        editor.snapMiddle();
                        editor.refreshState();
                    }
                }
            }
        });
        middleSeek.setOnSeekBarChangeListener(new HorizontalSeekListener() {
            public void onSeekEnd(HorizontalSeekBar seekBar) {
                // The final middle position reaches playback only on release, not on each progress
                // step.
                editor.setPlaybackMiddle(seekBar.getProgress());
                editor.followCursor = true;
            }

            public void onSeekStart(HorizontalSeekBar seekBar) {
                // followCursor is false only between seek start and seek end of the middle bar.
                editor.followCursor = false;
            }

            public void onProgressChanged(HorizontalSeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    int p2 = editor.clampToRange(progress);
                    if (p2 != progress) {
                        seekBar.getOnSeekBarChangeListener().onProgressChanged(seekBar, p2, fromUser);
                        seekBar.setProgress(p2);
                        return;
                    }
                    // The middle bar sets mode 2 directly even during playback. The start and end
                    // bars instead defer their mode through savedMode.
                    editor.setMode(2);
                    editor.setMiddlePos(progress);
                    markers.setMiddlePos(progress);
                    editor.refreshState();
                }
            }
        });
        // This final refresh runs after every listener is attached.
        editor.refreshAll();
        return editor;
    }

    public abstract void handleSelection(int first, int second);

    public void confirmThenApply(final int target, final boolean newSample) {
        // When hasPermission is true, the dialog opens only from onGranted of the request with
        // code 3. When it is false, the dialog opens at once.
        if (PermissionHelper.needsRequest(context, 1)) {
            PermissionHelper.request(context, 3, ViewUtils.formatTrackName(target) + ": ", 1,
                    new Callback() {
                        public void invoke() {
                            renamePresetDialog(target, newSample);
                        }
                    });
        } else {
            renamePresetDialog(target, newSample);
        }
    }

    public void showRenameDialog(int target, String align, String targetPath) {
        showRenameDialog(target, align, targetPath, false);
    }

    public void showOptionsDialog() {
        // Only one options dialog is shown at a time. dialogPending is set before show and cleared
        // on dismiss.
        if (dialogPending != null) {
            return;
        }
        final Resources r = resources();
        View v = LayoutInflater.from(context).inflate(LayoutIds.optionsDialog, null);
        ViewUtils.applyStyle(v.findViewById(ResourceIds.optionsRoot));
        final WaveformEditor i = waveformEditor;
        // q means a sample is loaded, f that hasClipboard is true, and reset that the range is
        // full. Each button is looked up as active or inactive from these and gets its listener
        // either way. The number passed to resetPitchBend identifies the button, from 0 to 11.
        boolean q = i.hasSample(), f = i.hasClipboard();
        boolean reset = i.isFullRange();
        (!q || reset ? ViewUtils.setupButton(v, ResourceIds.actionButton0, false) : ViewUtils.setupButton(v, ResourceIds.actionButton0, true)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetPitchBend(0);
            }
        });
        (!q ? ViewUtils.setupButton(v, ResourceIds.actionButton1, false) : ViewUtils.setupButton(v, ResourceIds.actionButton1, true)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetPitchBend(1);
            }
        });
        (!f ? ViewUtils.setupButton(v, ResourceIds.actionButton2, false) : ViewUtils.setupButton(v, ResourceIds.actionButton2, true)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetPitchBend(2);
            }
        });
        (!q || !f ? ViewUtils.setupButton(v, ResourceIds.actionButton3, false) : ViewUtils.setupButton(v, ResourceIds.actionButton3, true)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetPitchBend(3);
            }
        });
        (!q || !f ? ViewUtils.setupButton(v, ResourceIds.actionButton4, false) : ViewUtils.setupButton(v, ResourceIds.actionButton4, true)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetPitchBend(4);
            }
        });
        (!q || !f ? ViewUtils.setupButton(v, ResourceIds.actionButton5, false) : ViewUtils.setupButton(v, ResourceIds.actionButton5, true)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetPitchBend(5);
            }
        });
        (!q || reset ? ViewUtils.setupButton(v, ResourceIds.actionButton6, false) : ViewUtils.setupButton(v, ResourceIds.actionButton6, true)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetPitchBend(6);
            }
        });
        (!q || reset ? ViewUtils.setupButton(v, ResourceIds.actionButton7, false) : ViewUtils.setupButton(v, ResourceIds.actionButton7, true)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetPitchBend(7);
            }
        });
        CustomButton warnButton = (!q || reset) ? ViewUtils.setupButton(v, ResourceIds.warnLevelButton, false) : ViewUtils.setupButton(v, ResourceIds.warnLevelButton, true);
        // The level buttons show the current static dB values in their labels.
        warnButton.setText(r.getString(StringIds.levelDbFormat, WaveformEditor.warnLevelDb));
        warnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetPitchBend(8);
            }
        });
        CustomButton midButton = (!q || reset) ? ViewUtils.setupButton(v, ResourceIds.midLevelButton, false) : ViewUtils.setupButton(v, ResourceIds.midLevelButton, true);
        midButton.setText(r.getString(StringIds.levelDbFormat, WaveformEditor.midLevelDb));
        midButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetPitchBend(9);
            }
        });
        (!q || reset ? ViewUtils.setupButton(v, ResourceIds.actionButton10, false) : ViewUtils.setupButton(v, ResourceIds.actionButton10, true)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetPitchBend(10);
            }
        });
        (!q || !i.isStereo() ? ViewUtils.setupButton(v, ResourceIds.stereoButton, false) : ViewUtils.setupButton(v, ResourceIds.stereoButton, true)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetPitchBend(11);
            }
        });
        Dialog dialog = new DialogBuilder(context)
                .setView(v)
                .create();
        dialogPending = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                dialogPending = null;
            }
        });
        dialog.show();
    }

    public void showRenameDialog(final int target, String align, final String targetPath, final boolean hasPatternCopied) {
        final Resources r = resources();
        LayoutInflater li = LayoutInflater.from(context);
        View v = li.inflate(LayoutIds.nameDialog, null);
        final EditText nameInput = (EditText) v.findViewById(ResourceIds.nameInput);
        final ParameterBank slot = sequencer.tracks[target];
        nameInput.setText(slot.titleA);
        CheckBox noPromptBox = null;
        // The checkbox is shown only when hasPatternCopied is true. Otherwise noPromptCheck stays
        // null and the preference is never written.
        if (hasPatternCopied) {
            noPromptBox = (CheckBox) v.findViewById(ResourceIds.dontAskAgain);
            noPromptBox.setVisibility(View.VISIBLE);
        }

        final CheckBox noPromptCheck = noPromptBox;
        Button inputResetButton = (Button) v.findViewById(ResourceIds.clearNameButton);
        inputResetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nameInput.setText(null);
            }
        });
        // With ConfigCheck enabled, the title is prefixed with targetPath, and a non-null align is
        // appended after it.
        String message = ConfigCheck.isEnabled() ? targetPath + ": " + r.getString(StringIds.renamePatternTitle) : r.getString(StringIds.renamePatternTitle);

        if (align != null)
            message = message + align;

        new DialogBuilder(context)
                .setTitle(message)
                .setView(v)
                .setPositiveButton(r.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is passed as typed, which after the clear button is an empty
                        // string.
                        String t = nameInput.getText().toString();
                        setTrackPaths(slot, t);
                        sequencer.refreshAll(false);
                        if (noPromptCheck != null && noPromptCheck.isChecked()) {
                            // The preference is written only on OK with the box ticked. Cancel
                            // leaves it unchanged.
                            ThemeUtil.PrefsStore.PrefsEditor editor = ThemeUtil.getPrefs(context).edit();
                            editor.putBoolean("showPatternNameDlgOnCopy", false);
                            editor.apply();
                        }
                        dismissAllDialogs();
                    }
                })
                .setNegativeButton(r.getString(StringIds.cancel), Listeners.dismiss)
                .show();
    }

    /**
     * Primary and secondary actions differ only in target, 4 or 22, and never take the editor
     * path.
     */
    public void runPrimaryAction(boolean newSample) {
        runConfirmedAction(4, newSample, false);
    }

    public void showResetDialog() {
        final Resources r = resources();
        String projectTitle = FileNameUtils.getTypeName(1, false);
        String title = r.getString(StringIds.resetTitleFormat, r.getString(StringIds.countFormat, AppFlags.tempo), "") + "?";
        String message;

        // With unsaved changes, both the message and an extra warning line in the title change.
        if (sequencer.hasPendingChanges()) {
            message = r.getString(StringIds.resetUnsavedMessage, projectTitle);
            title = title + "\n" + r.getString(StringIds.changesLostWarning);
        } else {
            message = r.getString(StringIds.resetMessage, projectTitle);
        }

        new DialogBuilder(context)
                .setTitle(title)
                .setIcon(ThemeAttrs.warningIcon)
                .setMessage(message)
                .setPositiveButton(r.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress total is set before the dialogs close. The reset work
                        // itself runs in the task posted with 3.
                        progressTracker.show(Sequencer.getProgramCount());
                        dismissAllDialogs();
                        ThreadPool.execute(new Runnable() {
                            public void run() {
                                ProgressListener pl = new ProgressListener() {
                                    public void onProgress(int progress) {
                                        progressTracker.update(progress);
                                    }

                                    public void onStep() {
                                        progressTracker.begin(1);
                                    }
                                };

                                sequencer.resetSequence();
                                // An active, non-idle sequencer is stopped and an inactive one has
                                // its offsets reset. An active idle one gets neither step.
                                if (!sequencer.idle && sequencer.active) {
                                    sequencer.setPlaying(false, true);
                                } else if (!sequencer.active) {
                                    sequencer.resetOffsets();
                                }
                                // pause playback while the listener is swapped, then resume
                                boolean wasRunning = false;
                                // Arming is turned off and back on only when the sequencer was
                                // playing. Otherwise setListener runs with no arming change.
                                if (sequencer.wasPlaying) {
                                    wasRunning = true;
                                    sequencer.setArmed(false, false);
                                }

                                sequencer.setListener(pl);
                                if (wasRunning) {
                                    sequencer.setArmed(true, false);
                                }

                                sequencer.refreshPatterns();
                                sequencer.applyRegionBlock();
                                sequencer.clearDelay();
                                // Finish is called at the end of the posted task, after every
                                // reset step.
                                progressTracker.dismiss();
                            }
                        });
                    }
                })
                .setNegativeButton(r.getString(StringIds.cancel), Listeners.dismiss)
                .show();
    }

    public void runSecondaryAction(boolean d) {
        runConfirmedAction(22, d, false);
    }

    /**
     * This is true only when the mode is supported and AppFlags.mode is 1.
     */
    public boolean isSingleMode() {
        return ConfigCheck.isPatternMode();
    }

    public void showValueListDialog(int choice) {
        // This guard covers only the list dialog. While it is open, every choice is ignored,
        // including 2.
        if (dialogSmoothDelete != null) {
            return;
        }
        final Resources r = resources();
        switch (choice) {
            case 0:
            case 1:
                final int t = (choice == 0) ? StringIds.listTitlePrimary : StringIds.listTitleSecondary;
                // Choice 0 fills the list with type 4 and choice 1 with type 1.
                final int tf = (choice == 0) ? 4 : 1;
                ListView lv = new ListView(context);
                lv.setItemsCanFocus(false);
                lv.setFastScrollEnabled(true);
                lv.setCacheColorHint(0);
                lv.setScrollbarFadingEnabled(false);

                populateValueList(lv, tf);
                Dialog dialog = new DialogBuilder(context)
                        .setTitle(r.getString(t))
                        .setView(lv)
                        .setPositiveButton(r.getString(StringIds.ok), Listeners.dismiss)
                        .create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        dialogSmoothDelete = null;
                    }
                });
                // The field is set and the dismiss listener attached before show, so the guard
                // holds for as long as the dialog is visible.
                dialogSmoothDelete = dialog;
                dialog.show();
                break;
            // The info dialog is not tracked, so it can open repeatedly. Choices other than 0 to 2
            // do nothing.
            case 2:
                new DialogBuilder(context)
                        .setTitle(r.getString(StringIds.infoTitle))
                        .setMessage(r.getString(StringIds.infoMessage))
                        .setPositiveButton(r.getString(StringIds.ok), Listeners.dismiss)
                        .show();
                break;
        }
    }

    public void runConfirmedAction(final int target, boolean sampled, final boolean editor) {
        // Without a bound waveform editor nothing happens, not even the confirmation.
        if (waveformEditor == null)
            return;
        final Resources r = resources();
        // Replacing the current file needs confirmation. The confirmed call passes sampled as
        // false, so the question is not asked twice.
        if (sampled && waveformEditor.isCurrentFile()) {
            // ask before the current file is replaced
            String projectTitle = FileNameUtils.getTypeName(5, false);
            new DialogBuilder(context)
                    .setTitle(r.getString(StringIds.loadTitleFormat, projectTitle, "") + "?\n" + r.getString(StringIds.changesLostWarning))
                    .setIcon(ThemeAttrs.warningIcon)
                    .setMessage(r.getString(StringIds.loadMessage, projectTitle))
                    .setPositiveButton(r.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            runConfirmedAction(target, false, editor);
                        }
                    })
                    .setNegativeButton(r.getString(StringIds.cancel), Listeners.dismiss)
                    .show();
        } else if (editor) {
            // In the editor path, no browser is shown; the target is handed to handleResult with
            // code 124.
            handleResult(124, target);
        } else {
            // PendingLoad carries the sample and info from the preload callback to the choose,
            // cancel and preview handlers. Both the choose and cancel paths close the loader and
            // clear both fields.
            final LoadRequest load = new LoadRequest();
            final SampleConsumer loader = Engine.Output.sampleConsumer;
            // Any earlier pending task is cancelled before a new browser is opened.
            cancelPendingTask();
            FileBrowserDialog browser = new FileBrowserDialog(context, 1)
                    .withFolderType(target)
                    .setShowParent(target == 5)
                    .setPreloadCallback(new SampleDecodeHandler(this, target, load, loader))
                    .setSingleFileCallback(new FileBrowserDialog.SingleFileCallback() {
                        public void onFileSelected(String t) {
                            refreshMainDialog();
                            loader.close();
                            // applyPatch receives whatever the last preload stored. The fields are
                            // cleared afterwards so the next browse starts with none.
                            // A preload that failed stored no sample: the editor keeps the one it holds.
                            if (load.mDescriptor != null)
                                applyPatch(load.mDescriptor, load.mSample, true);
                            load.mDescriptor = null;
                            load.mSample = null;
                        }
                    })
                    .setCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            loader.close();
                            load.mDescriptor = null;
                            load.mSample = null;
                        }
                    })
                    .setNeutralClickListenerWithCallback(new View.OnClickListener() {
                                                             public void onClick(View v) {
                                                                 // Preview submits the preloaded sample without
                                                                 // clearing it, so the same sample is still there if
                                                                 // the file is then chosen.
                                                                 loader.submit(load.mDescriptor);
                                                             }
                                                         }, new FileBrowserDialog.AutoPreviewCallback() {
                                                             public void onAutoPreviewChanged(boolean autoHost) {
                                                                 sequencer.setPlaying(autoHost, true);
                                                             }
                                                         }
                    );
            // The extra button is added only on tablets.
            if (DeviceUtil.isLargeDevice()) {
                browser.setExtraButton(r.getString(StringIds.extraButtonLabel),
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                onSelectionChanged();
                            }
                        });
            }
            browser.show();
        }
    }

    public abstract void applySetting(boolean enabled);

    public void stopPlayback() {
        Engine.Output.sampleConsumer.stop();
        // Read into a local because the field may be null. The panel refreshes only after playback
        // is stopped and cleared.
        StatusPanel statusPanel = this.statusPanel;
        if (statusPanel != null) {
            statusPanel.refresh();
        }
    }

    public void applyPatch(AudioSample patch, SampleInfo header, boolean autoTuneDetected) {
        WaveformEditor editor = this.currentPatch;
        if (editor != null) {
            editor.loadSample(patch, header, autoTuneDetected);
            // consumeFirstRun is evaluated before the preference check, so the first-run state is
            // used up even when the info is turned off. The preference defaults to true when
            // unset.
            if (editor.consumeFirstRun() && ThemeUtil.getPrefs(context).getBoolean("showSeBasicInfoConfirm", true)) {
                // Posted to the markers view so the dialog shows after the sample load, from that
                // view's message queue.
                editor.markers.post(new Runnable() {
                    @Override
                    public void run() {
                        Resources res = resources();
                        BaseDialogHelper.showInfoDialog(PatternEditorBase.this.context,
                                res.getString(StringIds.basicInfoTitle), res.getString(StringIds.basicInfoMessage), "showSeBasicInfoConfirm");
                    }
                });
            }
        }
    }

    public void runCalibration(final int channel) {
        if (mWorkerThread != null) {
            return;
        }
        progressTracker.show();
        // Only one audition thread runs at a time: mWorkerThread stays non-null until the thread
        // clears it at the end of run(), so repeated calls return early at the guard above.
        mWorkerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Audition the channel octave by octave until cancelled
                for (byte note = 0x30; (int) note <= 0x54; note = (byte) ((int) note + 0xC)) {
                    // Notes go 0x30, 0x3C, 0x48, 0x54 (48, 60, 72, 84), four steps of 12, each
                    // held 500 ms. cancelRequested is checked only after noteOff, so a cancel
                    // never leaves a note sounding.
                    sequencer.playNote(channel, note, true, true);
                    ThreadPool.sleep(500);
                    sequencer.playNote(channel, note, false, true);
                    if (cancelRequested) break;
                }
                if (!cancelRequested) {
                    ParameterBank bank = engine.getParameterBank();
                    Instrument sound = bank.auxTracks[channel];
                    boolean hasSample = sound.spec != null;
                    // Same as !hasSample || voices.length <= 2. The triad 60/64/67 plays together
                    // for 1000 ms when parameter 37 is not 1, or when it is 1 and there are at
                    // most two voices.
                    if (!hasSample) {
                        // Then play a major triad
                        sequencer.playNote(channel, (byte) 60, true, true);
                        sequencer.playNote(channel, (byte) 64, true, true);
                        sequencer.playNote(channel, (byte) 67, true, true);
                        ThreadPool.sleep(1000);
                        sequencer.playNote(channel, (byte) 60, false, true);
                        sequencer.playNote(channel, (byte) 64, false, true);
                        sequencer.playNote(channel, (byte) 67, false, true);
                    }
                }
                // Clearing the thread and the cancel flag here lets the next runCalibration start.
                // The order matters: a cancel set during the loop must not carry into the next
                // run.
                mWorkerThread = null;
                cancelRequested = false;
                progressTracker.dismiss();
            }
        });
        mWorkerThread.start();
    }

    /** The check box id of view, offered (and ticked) when what it loads is there. */
    static CheckBox findCheckBox(View view, int id, boolean available) {
        CheckBox box = (CheckBox) view.findViewById(id);
        box.setEnabled(available);
        box.setChecked(available);
        return box;
    }

    /** A seek bar of the sample editor in the editor's look. */
    void styleSeekBar(HorizontalSeekBar seekBar) {
        seekBar.setPadding(ViewUtils.padStart, ViewUtils.padTop, ViewUtils.padEnd, ViewUtils.padTop);
    }

    /** Copies the chosen parts of each track of from into the same track of to. */
    static void copyParts(GridBase[] from, GridBase[] to, boolean sound, boolean routing, boolean inserts, boolean automation) {
        for (int t = 0; t < Math.min(from.length, to.length); t++) {
            GridOps.copyRow(from[t], to[t], -1, sound, routing, inserts, automation);
        }
    }

    public void showSoundSetDialog(final ParameterBank source, final int index) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final Resources res = resources();
        View view = inflater.inflate(LayoutIds.soundSetContentsDialog, null);
        View digitalWavesGroup = view.findViewById(ResourceIds.digitalWavesGroup);
        ViewUtils.applyStyle(digitalWavesGroup);
        View analogSamplesGroup = view.findViewById(ResourceIds.analogSamplesGroup);
        ViewUtils.applyStyle(analogSamplesGroup);
        View playbackControlsGroup = view.findViewById(ResourceIds.playbackControlsGroup);
        ViewUtils.applyStyle(playbackControlsGroup);
        ((TextView) view.findViewById(ResourceIds.contentsHeader)).setText(res.getString(StringIds.soundSetContentsHeader));
        ContentFlags contents = new ContentFlags(source);
        final CheckBox digitalWavesCheckBox = findCheckBox(view, ResourceIds.digitalWavesCheckBox, contents.hasWaves);
        final CheckBox analogSamplesCheckBox = findCheckBox(view, ResourceIds.analogSamplesCheckBox, contents.hasSamples);
        final CheckBox microTuningCheckBox = findCheckBox(view, ResourceIds.microTuningCheckBox, contents.hasWaves || contents.hasSamples);
        final CheckBox absoluteTuningCheckBox = findCheckBox(view, ResourceIds.absoluteTuningCheckBox, contents.hasWaves || contents.hasSamples);
        // In a restricted config the three playback boxes get false, whatever contents.hasPlayback
        // says.
        final CheckBox playbackMinMaxCheckBox = findCheckBox(view, ResourceIds.playbackMinMaxCheckBox, AppFlags.isRestricted() ? false : contents.hasPlayback);
        final CheckBox playbackRangeCheckBox = findCheckBox(view, ResourceIds.playbackRangeCheckBox, AppFlags.isRestricted() ? false : contents.hasPlayback);
        final CheckBox playbackDirectionCheckBox = findCheckBox(view, ResourceIds.playbackDirectionCheckBox, !AppFlags.isRestricted() ? contents.hasPlayback : false);
        final CheckBox otherSettingsCheckBox = findCheckBox(view, ResourceIds.otherSettingsCheckBox, contents.hasOtherSettings);
        final CheckBox effectSettingsCheckBox = findCheckBox(view, ResourceIds.effectSettingsCheckBox, contents.hasEffectSettings);
        final CheckBox dynamicRangeCheckBox = findCheckBox(view, ResourceIds.dynamicRangeCheckBox, contents.hasDynamics);
        // 8 is View.GONE. Each group is hidden only when every content flag listed for it is
        // unset.
        if (!contents.hasWaves && !contents.hasSamples && !contents.hasTuning && !contents.hasAbsoluteTuning && !contents.hasDynamics) {
            digitalWavesGroup.setVisibility(8);
        }
        if (!contents.hasPlayback && !contents.hasPlaybackRange && !contents.hasPlaybackDirection) {
            analogSamplesGroup.setVisibility(8);
        }
        if (!contents.hasOtherSettings && !contents.hasEffectSettings) {
            playbackControlsGroup.setVisibility(8);
        }
        view.findViewById(ResourceIds.selectAllButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select all and select none change only enabled boxes, so disabled boxes keep
                // their initial state.
                if (digitalWavesCheckBox.isEnabled()) digitalWavesCheckBox.setChecked(true);
                if (analogSamplesCheckBox.isEnabled()) analogSamplesCheckBox.setChecked(true);
                if (microTuningCheckBox.isEnabled()) microTuningCheckBox.setChecked(true);
                if (absoluteTuningCheckBox.isEnabled()) absoluteTuningCheckBox.setChecked(true);
                if (playbackMinMaxCheckBox.isEnabled()) playbackMinMaxCheckBox.setChecked(true);
                if (playbackRangeCheckBox.isEnabled()) playbackRangeCheckBox.setChecked(true);
                if (playbackDirectionCheckBox.isEnabled()) playbackDirectionCheckBox.setChecked(true);
                if (otherSettingsCheckBox.isEnabled()) otherSettingsCheckBox.setChecked(true);
                if (effectSettingsCheckBox.isEnabled()) effectSettingsCheckBox.setChecked(true);
                if (dynamicRangeCheckBox.isEnabled()) dynamicRangeCheckBox.setChecked(true);
            }
        });
        view.findViewById(ResourceIds.selectNoneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (digitalWavesCheckBox.isEnabled()) digitalWavesCheckBox.setChecked(false);
                if (analogSamplesCheckBox.isEnabled()) analogSamplesCheckBox.setChecked(false);
                if (microTuningCheckBox.isEnabled()) microTuningCheckBox.setChecked(false);
                if (absoluteTuningCheckBox.isEnabled()) absoluteTuningCheckBox.setChecked(false);
                if (playbackMinMaxCheckBox.isEnabled()) playbackMinMaxCheckBox.setChecked(false);
                if (playbackRangeCheckBox.isEnabled()) playbackRangeCheckBox.setChecked(false);
                if (playbackDirectionCheckBox.isEnabled()) playbackDirectionCheckBox.setChecked(false);
                if (otherSettingsCheckBox.isEnabled()) otherSettingsCheckBox.setChecked(false);
                if (effectSettingsCheckBox.isEnabled()) effectSettingsCheckBox.setChecked(false);
                if (dynamicRangeCheckBox.isEnabled()) dynamicRangeCheckBox.setChecked(false);
            }
        });
        String label = ViewUtils.patternLabel(index);
        // The index label prefix is shown only when index labels are enabled. Otherwise the title
        // starts directly with the load text.
        String prefix = ConfigCheck.isEnabled() ? label + ": " : "";
        Dialog dialog = new DialogBuilder(context)
                .setTitle(prefix + res.getString(StringIds.loadSoundSetTitle, FileNameUtils.extension(2), ""))
                .setView(view).setPositiveButton(res.getString(StringIds.loadLabel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // author and applyModeToBuses are always copied, whatever boxes are
                        // checked.
                        openTrackSettings(index);
                        ParameterBank dest = sequencer.getTrackOrCurrent(index, true);
                        dest.author = source.author;
                        dest.titleD = source.titleD;
                        try {
                            // Each box copies its part of every drum track (tracks) or synth track
                            // (auxTracks) with GridOps.copyRow: the sound (sample and byte
                            // parameters), the routing flags, the insert slots or the modulation.
                            copyParts(source.tracks, dest.tracks, digitalWavesCheckBox.isChecked(), microTuningCheckBox.isChecked(), playbackMinMaxCheckBox.isChecked(), playbackDirectionCheckBox.isChecked());
                            copyParts(source.auxTracks, dest.auxTracks, analogSamplesCheckBox.isChecked(), absoluteTuningCheckBox.isChecked(), playbackRangeCheckBox.isChecked(), playbackDirectionCheckBox.isChecked());
                            if (otherSettingsCheckBox.isChecked()) {
                                for (int t = 0; t < dest.busTracks.length; t++) {
                                    dest.busTracks[t].copyFrom(source.busTracks[t]);
                                }
                                dest.sourceBuffer.copyFrom(source.sourceBuffer);
                            }
                            if (effectSettingsCheckBox.isChecked()) {
                                dest.master.copyFrom(source.master);
                                for (int t = 0; t < dest.auxBuses.length; t++) {
                                    dest.auxBuses[t].copyFrom(source.auxBuses[t]);
                                }
                            }
                            if (dynamicRangeCheckBox.isChecked()) {
                                // These copies use the source lengths, so each dest array must be
                                // at least as long. A shorter one throws
                                // ArrayIndexOutOfBoundsException, which the catch below reports.
                                System.arraycopy(source.armed, 0, dest.armed, 0, source.armed.length);
                                System.arraycopy(source.bankArmed, 0, dest.bankArmed, 0, source.bankArmed.length);
                                System.arraycopy(source.soloLocked, 0, dest.soloLocked, 0, source.soloLocked.length);
                                System.arraycopy(source.holdFlags, 0, dest.holdFlags, 0, source.holdFlags.length);
                                dest.flagA = source.flagA;
                                dest.flagB = source.flagB;
                                dest.flagC = source.flagC;
                                dest.flagD = source.flagD;
                            }
                            // applyCurrentBank runs once, after all selected parts are copied, and
                            // only when dest is the bank in use.
                            if (dest == engine.getParameterBank()) engine.applyCurrentBank();
                            // A RuntimeException in any copy step skips the rest, including
                            // releaseAll and the refresh. Only the error dialog follows.
                            source.releaseAll();
                            engine.markModified();
                            engine.refreshPatterns();
                            // The channel panels show the selected tracks of the pattern on show.
                            sequencer.refreshRows(true);
                        } catch (RuntimeException ex) {
                            showError("Unable to load Sound Set '" + source.author + "'!", ex);
                        }
                    }
                }).setNegativeButton(res.getString(StringIds.cancelLabel), Listeners.dismiss).create();
        // Cancelling the dialog also releases the source bank. It is released on load too, so
        // source is not used after the dialog closes.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                source.releaseAll();
            }
        });
        dialog.show();
    }

    /**
     * The status panel, if present, is paused before any other step, on every path.
     */
    public void saveSample(int destination) {
        StatusPanel statusPanel = this.statusPanel;
        if (statusPanel != null) {
            statusPanel.pause();
        }
        // A capture that runs ends first; its file keeps the take.
        stopRecording();
        // With nothing captured, the deferred step runs with null and no save task starts.
        if (Session.state.recorder.recordedBytes == 0) {
            runDeferred(null);
            return;
        }
        RecordingContext.ExportSettings recordFilePref = Session.state.recorder.settings;
        // Without export settings the capture is discarded and the session released, so no partial
        // save remains.
        if (recordFilePref == null) {
            Session.state.recorder.stop();
            showError("ERROR: Unable to save captured sample!", new RuntimeException());
            releaseSession();
            return;
        }
        // Destination 4 counts as a commit. It sizes the progress bar at 100 instead of 200 and is
        // passed on to the save task.
        final boolean isCommit = destination == 4;
        progressTracker.show(isCommit ? 100 : 200);
        final Resources res = resources();
        ThreadPool.execute(new CaptureSaveTask(this, isCommit, recordFilePref, destination, res));
    }

    public ViewGroup getDialogContainer() {
        // The container of the page on show; null when the host has none.
        return currentContainer;
    }

    public void resetPitchBend(int value) {
        // Resetting pitch bend is an edit operation with amount 0.0f.
        runEditOperation(value, 0.0f);
    }

    public void showPatternPicker(int mode, final int index, boolean useDocumentPicker) {
        final Resources res = resources();
        if (useDocumentPicker) {
            Bundle extras = new Bundle();
            // The pattern index travels in the picker extras under "patternIndex", since the
            // picker result arrives apart from this call.
            extras.putInt("patternIndex", index);
            openDocumentPicker(103, mode, extras);
        } else {
            String title = ViewUtils.patternLabel(index);
            FileBrowserDialog fb = new FileBrowserDialog(context, 0)
                .withFolderType(mode)
                .setShowParent(mode == 2 ? FileNameUtils.defaultShowParent : false)
                .setSubtitle(ConfigCheck.isEnabled() ? title + ": " : null)
                .setSingleFileCallback(new FileBrowserDialog.SingleFileCallback() {
                    @Override
                    public void onFileSelected(String filename) {
                        importFileToSlot(filename, index);
                    }
                });
            // The Browse button is added only when the device can browse documents.
            if (ConfigCheck.hasDocumentSupport()) {
                fb.setExtraButton(res.getString(StringIds.browseLabel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSelectionChanged();
                    }
                });
            }
            fb.show();
        }
    }

    public abstract void updateSlot(int slot);

    public String[] getButtonLabels() {
        Resources res = resources();
        // A new array each call, always holding three labels in this order.
        String[] buttons = new String[3];

        buttons[0] = res.getString(StringIds.firstButtonLabel);
        buttons[1] = res.getString(StringIds.secondButtonLabel);
        buttons[2] = res.getString(StringIds.thirdButtonLabel);

        return buttons;
    }

    /**
     * Large is checked before medium, so a configuration reporting both gives 1. Neither gives 0.
     */
    public int getLayoutMode() {

        if (ConfigCheck.isLargeLayout()) return 1;

        if (ConfigCheck.isMediumLayout()) return 2;

        return 0;
    }

    public void dismissListDialog() {

        if (AppSettings.isTablet) {

            try {

                // try each editor in turn until one had the dialog open
                boolean success;

                // The search stops at the first editor whose confirmDialog field is non-null. A
                // non-null field counts as success even if that dialog is no longer showing.
                success = dismissDialog(activity.tabletController.getFirst().editor.confirmDialog);

                if (!success) {

                    success = dismissDialog(activity.tabletController.getSecond().editor.confirmDialog);
                }

                if (!success) {

                    success = dismissDialog(activity.tabletController.getThird().editor.confirmDialog);
                }

            } catch (RuntimeException e) {

                // ignored
            }

        } else {

            dismissDialog(confirmDialog);
        }
    }

    public void dismissAllDialogs() {

        if (AppSettings.isTablet) {

            try {

                // try each editor in turn until one had the dialog open
                boolean success;

                // Same first-non-null search as for the list dialog, applied to each editor's
                // tabbed dialog.
                success = dismissDialog(activity.tabletController.getFirst().editor.dialog);

                if (!success) {

                    success = dismissDialog(activity.tabletController.getSecond().editor.dialog);
                }

                if (!success) {

                    success = dismissDialog(activity.tabletController.getThird().editor.dialog);
                }

            } catch (RuntimeException e) {

                // ignored
            }

        } else {

            dismissDialog(dialog);
        }

        // The pending import check runs after the dialog dismiss and before any pending callback.
        checkPendingImport();

        if (AppSettings.isTablet) {

            try {

                boolean success;

                // Only the first editor whose runPendingCallback returns true runs its callback.
                // The rest are not asked.
                success = activity.tabletController.getFirst().editor.runPendingCallback();

                if (!success) {

                    success = activity.tabletController.getSecond().editor.runPendingCallback();
                }

                if (!success) {

                    success = activity.tabletController.getThird().editor.runPendingCallback();
                }

            } catch (RuntimeException e) {

                // ignored
            }

        } else {

            runPendingCallback();
        }
    }

    public void finishEdit() {

        // Safe to call with no waveform attached.
        if (currentPatch != null) currentPatch.updateInfo();
    }

    public abstract void setItemChecked(int position, boolean checked);

    public abstract void setItemEnabled(int position, boolean enabled);

    public void updateConfirmButton(ListData listData) {

        if (alertDialog != null) {

            // getButton can return null before the dialog is created or when it has no positive
            // button.
            View positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

            if (positiveButton != null) {

                positiveButton.setEnabled(listData.isValid());
            }
        }
    }

    public void populateSampleList(final ListView listView, final ListData listData) {

        final Resources res = resources();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,

                LayoutIds.listItemTwoLine,

            listData.items) {

            LayoutInflater li = LayoutInflater.from(activity);

            @Override
            public View getView(

                    final int position,

                    View convertView,

                    ViewGroup parent) {

                View v = convertView;

                RowHolder holder;

                String firstLine;

                // Rows are recycled. A new row stores its RowHolder as the view tag, and a reused
                // row must already carry one.
                if (v == null) {

                    v = li.inflate(

                        LayoutIds.listItemTwoLine, null);

                    holder = new RowHolder();

                    holder.title = (TextView) v.findViewById(
                        ResourceIds.itemTitle);

                    holder.detail = (TextView) v.findViewById(
                        ResourceIds.itemDetail);

                    v.setTag(holder);

                } else {

                    holder = (RowHolder) v.getTag();
                }

                {
                    final ListData data = listData;

                    // names, counts, sampleIndices and items are read by the same position, so
                    // they must be at least as long as names, which sets the row count.
                    String name = data.items[position];
                    final int count = data.counts[position];
                    final int sampleIndex = data.trackInfos[position].sampleIndex;

                    // A negative sample index means the row has no sample.
                    if (sampleIndex < 0) {

                        firstLine = res.getString(StringIds.noSample);

                    } else {

                        firstLine =

                            ViewUtils.formatSampleName(

                                sampleIndex);
                    }

                    holder.title.setText(name);

                    final ItemInfo item =

                        data.trackInfos[position];

                    String secondLine;

                    // The second line has a fixed precedence: default, then primary, then
                    // secondary (as alternate or secondary), else none. A negative index means
                    // absent.
                    if (item.drumKit) {

                        secondLine =

                            res.getString(StringIds.listTitlePrimary);

                    } else if (item.trackIndex >= 0) {

                        secondLine =

                            ViewUtils.formatTrackName(item.trackIndex);

                    } else if (item.sampleIndex >= 0) {

                        secondLine =

                            item.loadSample ?

                                ViewUtils.sampleTrackLabel(item.sampleIndex) :

                                ViewUtils.formatSampleName(item.sampleIndex);

                    } else {

                        secondLine =

                            res.getString(StringIds.none);
                    }

                    holder.detail.setText(res.getString(StringIds.sampleRowFormat,

                        firstLine, String.valueOf(count), secondLine));
                }

                return v;
            }
        };

        // keep the scroll position while the adapter is replaced
        int firstVisiblePosition = listView.getFirstVisiblePosition();

        View childAt = listView.getChildAt(0);

        // The offset is measured from inside the top padding. A first row at top -12 with 8 px
        // padding restores as setSelectionFromTop(position, -20). With an empty list the offset is
        // 0.
        int top = childAt != null ? childAt.getTop() - listView.getPaddingTop() : 0;

        listView.setAdapter(adapter);

        listView.setSelectionFromTop(firstVisiblePosition, top);
    }

    public void populateValueList(final ListView valuesListView, final int paramType) {

        final Resources res = resources();

        final ListFactory.ListInfo item = ListFactory.getParameterList(paramType);

        final int[] paramValues = item.getValues();

        String[] paramNames = item.getNames();

        // Type 1 shows only the first 24 names. arraycopy throws if the list has fewer than 24.
        if (paramType == 1) {

            String[] items = new String[24];

            System.arraycopy(paramNames, 0, items, 0, 24);

            paramNames = items;
        }

        final String[] names = paramNames;

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,

                LayoutIds.listItemTwoLine,

                paramNames) {

            LayoutInflater li = LayoutInflater.from(activity);

            @Override
            public View getView(

                    final int position,

                    View convertView,

                    ViewGroup parent) {

                View v = convertView;

                RowHolder holder;

                if (v == null) {

                    v = li.inflate(

                        LayoutIds.listItemTwoLine, null);

                    holder = new RowHolder();

                    holder.title = (TextView) v.findViewById(
                        ResourceIds.itemTitle);

                    holder.detail = (TextView) v.findViewById(
                        ResourceIds.itemDetail);

                    v.setTag(holder);

                } else {

                    holder = (RowHolder) v.getTag();
                }

                holder.title.setText(names[position]);

                // paramValues is read by row position, so it needs at least as many entries as
                // there are names shown.
                holder.detail.setText(ListFactory.formatParameterValue(
                    item.getEntry(paramValues[position]), paramType, res));

                return v;
            }
        };

        // keep the scroll position while the adapter is replaced
        int firstVisiblePosition = valuesListView.getFirstVisiblePosition();

        View childAt = valuesListView.getChildAt(0);

        int top = childAt != null ? childAt.getTop() - valuesListView.getPaddingTop() : 0;

        valuesListView.setAdapter(adapter);

        valuesListView.setSelectionFromTop(firstVisiblePosition, top);
    }

    /**
     * Returns true whenever a dialog object exists, whether or not it was showing. The caller's
     * field is not cleared here.
     */
    public final boolean dismissDialog(Dialog dialog) {

        if (dialog != null) {

            dialog.dismiss();

            return true;
        }

        return false;
    }

    public void openTrackSettings(int trackIndex) {

        // Open dialogs are closed before the track is selected.
        dismissAllDialogs();

        sequencer.selectKit(trackIndex);
    }

    @Override
    public boolean isDeleteDialogShowing() {

        // This reports that the field is non-null, not that the dialog is visible.
        return deleteDialog != null;
    }

    public void showNameDialog(

            final int trackIndex,

            final int syncTrackIndex,

            boolean synthFolder) {

        final Resources res = resources();

        if (synthFolder) {

            Bundle extras = new Bundle();

            // The track index goes into the picker extras, and the folder type is passed
            // separately with request code 104.
            extras.putInt("synthTrackIndex",

                    trackIndex);

            openDocumentPicker(

                104,

                syncTrackIndex,

                extras);

        } else {

            // Cleared so the first previewed file is not compared against a path from an earlier
            // browse.
            this.lastFilePath = null;

            final Instrument instrument = engine.getParameterBank().auxTracks[trackIndex];

            final boolean enabled = instrument.enabled;

            // The instrument is muted while files are browsed. The cancel listener unmutes it only
            // when it was enabled before.
            if (enabled) {

                instrument.enabled = false;

                engine.refreshTrack();
            }

            // Only folder type 3 uses the default for showing the parent entry. All other types
            // hide it.
            FileBrowserDialog browser = new FileBrowserDialog(activity, 1).

                    withFolderType(syncTrackIndex).

                    setShowParent(syncTrackIndex == 3 ?

                            FileNameUtils.defaultShowParent :

                            false).

                    setSubtitle(ViewUtils.formatTrackName(trackIndex) + ": ").

                    setPreloadCallback(

                            new FileBrowserDialog.SingleFileCallback() {

                        @Override
                        public void onFileSelected(String filePath) {

                            String previousPath = PatternEditorBase.this.lastFilePath;

                            // A refresh is scheduled only when a previous path is recorded and
                            // differs. The preset is loaded for every previewed file either way.
                            if (previousPath != null &&

                                    !previousPath.equals(filePath)) {

                                lastFilePath = filePath;

                                scheduleRefresh();
                            }

                            openFileAt(

                                    filePath,

                                    trackIndex,

                                    true);
                        }
                    }).

                    setSingleFileCallback(

                            new FileBrowserDialog.SingleFileCallback() {

                        @Override
                        public void onFileSelected(String filePath) {

                            // On a final choice, dialogs close before the sample is reloaded and
                            // the engine is told. The chosen path is then kept in the shared
                            // static.
                            dismissAllDialogs();

                            scheduleRefresh();

                            reloadSample(trackIndex);

                            engine.markModified();

                            engine.refreshTrack();

                            lastEditedName = filePath;
                        }

                    }).

                    setCancelListener(

                            new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {

                            // A cancel clears the preset slot that the previews loaded into.
                            scheduleRefresh();

                            clearPresetSlot(trackIndex);

                            if (enabled) {

                                instrument.enabled = true;

                                engine.refreshTrack();
                            }
                        }
                    }).

                    setNeutralClickListener(

                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                runCalibration(trackIndex);
                            }
                    });

            // The extra chooser button is added only when the device can choose external content.
            if (ConfigCheck.hasDocumentSupport()) {

                browser.setExtraButton(res.getString(StringIds.chooseSample),

                    new View.OnClickListener() { @Override public void onClick(View v) { openSampleChooser(); } });
            }

            browser.show();
        }
    }

    public void runDeferred(final Callback callback) {

        // The session is flushed on queue 7 before the callback runs. A null callback is allowed.
        ThreadPool.execute(new Runnable() {

                @Override
                public void run() {

                    if (callback != null) callback.invoke();
                }
            });
    }

    public void showTabDialog() {

        showTabbedDialog2(null);
    }

    public void showTabbedDialog2(final String initialTag) {

        // Only one tabbed dialog at a time. The dismiss listener below clears the field, which
        // allows the next open.
        if (dialog != null) return;

        Resources res = resources();

        // Tab tags are the localized titles. A tag stored in lastTabTag matches only while the
        // same strings are in effect.
        final String TAB_PLAY = res.getString(StringIds.tabPlay);

        final String TAB_SAVE = res.getString(StringIds.tabSave);

        final String TAB_EDIT = res.getString(StringIds.tabEdit);

        final String TAB_TRANSFORM = res.getString(StringIds.tabTransform);

        final String TAB_EFFECTS = res.getString(StringIds.tabEffects);

        final String TAB_GENERATE = res.getString(StringIds.tabGenerate);

        final String TAB_OPTIONS = res.getString(StringIds.tabOptions);

        final String TAB_HELP = res.getString(StringIds.tabHelp);

        View completeView = LayoutInflater.

                from(activity).

                inflate(LayoutIds.dialogTabbed, null);

        final View view1 = completeView.findViewById(

                ResourceIds.tabPlayContent);

        final View view2 = completeView.findViewById(

                ResourceIds.tabSaveContent);

        final View view3 = completeView.findViewById(

                ResourceIds.tabEditContent);

        final View view4 = completeView.findViewById(

                ResourceIds.tabTransformContent);

        final View view5 = completeView.findViewById(

                ResourceIds.tabEffectsContent);

        final View view6 = completeView.findViewById(

                ResourceIds.tabGenerateContent);

        final View view7 = completeView.findViewById(

                ResourceIds.tabOptionsContent);

        final View view8 = completeView.findViewById(

                ResourceIds.tabHelpContent);

        final CustomTabHost tabHost =

            (CustomTabHost) completeView.findViewById(

                android.R.id.tabhost);

        // One adapter per dialog instance, so the visited set and the initialized flag start fresh
        // on every open.
        final CustomTabHost.OnTabChangedAdapter adapter = new CustomTabHost.OnTabChangedAdapter() {

            boolean initialized = false;

            Set visitedTabs = new HashSet<>();

            @Override
            public void onTabChanged(String tag) {

                // the first change is the initial selection and is not remembered
                if (initialized) {

                    // A tab is remembered only when the dialog was opened without an explicit tag.
                    // Opening on a fixed tag never overwrites the last user choice.
                    if (initialTag == null) {

                        lastTabTag = tag;
                    }

                } else {

                    initialized = true;
                }

                // each tab's content is built the first time it is shown
                if (!visitedTabs.contains(tag)) {

                    // Each tab's setup runs at most once per dialog, on its first selection. A tag
                    // that matches no title is recorded but builds nothing.
                    visitedTabs.add(tag);

                    if (TAB_PLAY.equals(tag)) {

                        setupPlayTab(view1);

                    } else if (TAB_SAVE.equals(tag)) {

                        setupSaveTab(view2);

                    } else if (TAB_EDIT.equals(tag)) {

                        setupEditTab(view3);

                    } else if (TAB_TRANSFORM.equals(tag)) {

                        setupTransformTab(view4);

                    } else if (TAB_EFFECTS.equals(tag)) {

                        setupEffectsTab(view5);

                    } else if (TAB_GENERATE.equals(tag)) {

                        setupGenerateTab(view6);

                    } else if (TAB_OPTIONS.equals(tag)) {

                        setupOptionsTab(view7);

                    } else if (TAB_HELP.equals(tag)) {

                        setupHelpTab(view8);
                    }
                }
            }
        };

        tabHost.setOnTabChangedAdapter(adapter);

        DialogBuilder builderTouch = new DialogBuilder(activity);

        dialog = builderTouch.setOnShowListener(

                new DialogInterface.OnShowListener() {

                        @Override
                        public void onShow(DialogInterface dialog) {

                            // Tabs are cleared and added again on every show. This keeps a re-show
                            // from duplicating them.
                            tabHost.clearTabs();

                            tabHost.addTab(ResourceIds.tabPlayContent,

                                    TAB_PLAY, TAB_PLAY);

                            tabHost.addTab(ResourceIds.tabSaveContent,

                                    TAB_SAVE, TAB_SAVE);

                            tabHost.addTab(ResourceIds.tabEditContent,

                                    TAB_EDIT, TAB_EDIT);

                            tabHost.addTab(ResourceIds.tabTransformContent,

                                    TAB_TRANSFORM, TAB_TRANSFORM);

                            tabHost.addTab(ResourceIds.tabEffectsContent,

                                    TAB_EFFECTS, TAB_EFFECTS);

                            tabHost.addTab(ResourceIds.tabGenerateContent,

                                    TAB_GENERATE, TAB_GENERATE);

                            tabHost.addTab(ResourceIds.tabOptionsContent,

                                    TAB_OPTIONS, TAB_OPTIONS);

                            tabHost.addTab(ResourceIds.tabHelpContent,

                                    TAB_HELP, TAB_HELP);

                            // Index 2 is the third tab added, Edit. Changing the addTab order
                            // changes which tab is hidden.
                            if (!AppFlags.advancedMode) {

                                tabHost.hideTab(2);
                            }

                            // Tab choice on show: an explicit initialTag, else the static
                            // lastTabTag from an earlier dialog, else the first tab.
                            if (initialTag != null) {

                                tabHost.setCurrentTabHostTabByTag(initialTag);

                            } else {

                                String tag = lastTabTag;

                                if (tag == null) {

                                    tabHost.setCurrentTabHostTab(0);

                                } else {

                                    tabHost.setCurrentTabHostTabByTag(tag);
                                }
                            }
                        }

                }).

                setView(completeView).

                        create();

        // The field is cleared on dismiss so showTabbedDialog2 can open again.
        dialog.setOnDismissListener(

                new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(

                                DialogInterface dialog) {

                            PatternEditorBase.this.dialog = null;
                        }
                });

        dialog.show();
    }

    public void runEditOperation(

            final int operationId,

            final float param) {

        // currentPatch is read once here. The worker keeps operating on this editor even if
        // currentPatch changes before the task runs.
        final WaveformEditor pattern = currentPatch;

        // Progress is started before the task is queued. Operations 2 to 5 pick their value from
        // whether a sample is already loaded, and everything not listed uses 300.
        switch (operationId) {

            case 0:

                progressTracker.show(500);

                break;

            case 1:

                progressTracker.show(200);

                break;

            case 2:

            case 3:

            case 4:

            case 5:

                if (pattern.hasSample()) {

                    progressTracker.show(400);

                } else {

                    progressTracker.show(300);
                }

                break;

            default:

                progressTracker.show(300);

                break;
        }

        // Any earlier pending task is cancelled before this one is queued.
        cancelPendingTask();

        final SelectionHandler handler =

                new SelectionHandler(this, pattern);

        Runnable runnable = new Runnable() {

            @Override
            public void run() {

                    AudioSample resultBuffer = null;

                    try {

                        ProgressListener progressListener =

                                new ProgressListener() {

                                @Override
                                public void onStep() {

                                    // Stage 1 is set when an operation reports its start, and
                                    // percentages follow through setProgress.
                                    progressTracker.begin(

                                        1);
                                }

                                @Override
                                public void onProgress(

                                        int percentDone) {

                                    progressTracker.update(

                                        percentDone);
                                }
                        };

                        switch (operationId) {

                            // Cut: the middle marker moves to the selection start first. The range
                            // is then written to the clipboard file before it is deleted, so the
                            // clipboard holds exactly the removed frames.
                            case 0: {

                                pattern.setMiddlePos(
                                        pattern.getStartPos());

                                pattern.setPendingMiddle();

                                AudioSample copySample =

                                        EffectOps.copyRange(

                                                pattern.sampleData,

                                                pattern.getStartPos(),

                                                pattern.getEndPos(),

                                                progressListener);

                                SampleWriter.write(
                                        copySample,
                                        pattern.clipboardPath(),
                                        progressListener);

                                resultBuffer = EffectOps.deleteRange(

                                        pattern.sampleData,

                                        pattern.getStartPos(),

                                        pattern.getEndPos(),

                                        progressListener);
                            }

                            break;

                            // Copy only writes the clipboard file. resultBuffer stays null, so the
                            // handler takes its null branch and closes the progress without
                            // reloading.
                            case 1: {

                                AudioSample copySample =

                                        EffectOps.copyRange(

                                                pattern.sampleData,

                                                pattern.getStartPos(),

                                                pattern.getEndPos(),

                                                progressListener);

                                SampleWriter.write(
                                        copySample,
                                        pattern.clipboardPath(),
                                        progressListener);
                            }

                            break;

                            case 2: {

                                AudioSample pasteSample =

                                        SampleOps.open(

                                                SampleUtil.open(

                                                        pattern.clipboardPath()),

                                                progressListener);

                                // With no sample loaded, the clipboard contents become the whole
                                // sample and no pending selection is set.
                                if (pattern.hasSample()) {

                                    SampleStats sampleStats =

                                            new SampleStats(pasteSample);

                                    resultBuffer = EffectOps.insertAt(

                                            pattern.sampleData,

                                            pasteSample,

                                            pattern.getMiddlePos(),

                                            progressListener);

                                    // The pasted length is converted from the clipboard's sample
                                    // rate to the target buffer's rate. This lets the new
                                    // selection cover the pasted frames in the target's frame
                                    // units.
                                    int completedRangeSize =

                                            EffectOps.resampledLength(

                                                    sampleStats.getFrameCount(),

                                                    sampleStats.getSampleRate(),

                                                    pattern.sampleBuffer.getSampleRate());

                                    // After a paste the selection spans from the middle marker to
                                    // middle plus the pasted length, the middle stays where it
                                    // was, and the mode is set to 2.
                                    pattern.setPendingValues(

                                            pattern.getMiddlePos(),

                                            pattern.getMiddlePos() + completedRangeSize,

                                            pattern.getMiddlePos(),

                                            2);

                                } else {

                                    resultBuffer =

                                            new AudioSample(pasteSample);
                                }
                            }

                            break;

                            case 3: {

                                AudioSample pasteSample =

                                        SampleOps.open(

                                                SampleUtil.open(

                                                        pattern.clipboardPath()),

                                                progressListener);

                                SampleStats sampleStats =

                                        new SampleStats(pasteSample);

                                // Cases 3 and 4 differ only in the boolean passed to mixAt. Their
                                // selection update is the same as for insert.
                                resultBuffer = EffectOps.mixAt(

                                        pattern.sampleData,

                                        pasteSample,

                                        pattern.getMiddlePos(),

                                        true,

                                        progressListener);

                                int completedRangeSize =

                                        EffectOps.resampledLength(

                                                sampleStats.getFrameCount(),

                                                sampleStats.getSampleRate(),

                                                pattern.sampleBuffer.getSampleRate());

                                pattern.setPendingValues(

                                        pattern.getMiddlePos(),

                                        pattern.getMiddlePos() + completedRangeSize,

                                        pattern.getMiddlePos(),

                                        2);
                            }

                            break;

                            case 4: {

                                AudioSample pasteSample =

                                        SampleOps.open(

                                                SampleUtil.open(

                                                        pattern.clipboardPath()),

                                                progressListener);

                                SampleStats sampleStats =

                                        new SampleStats(pasteSample);

                                resultBuffer = EffectOps.mixAt(

                                        pattern.sampleData,

                                        pasteSample,

                                        pattern.getMiddlePos(),

                                        false,

                                        progressListener);

                                int completedRangeSize =

                                        EffectOps.resampledLength(

                                                sampleStats.getFrameCount(),

                                                sampleStats.getSampleRate(),

                                                pattern.sampleBuffer.getSampleRate());

                                pattern.setPendingValues(

                                        pattern.getMiddlePos(),

                                        pattern.getMiddlePos() + completedRangeSize,

                                        pattern.getMiddlePos(),

                                        2);
                            }

                            break;

                            case 5: {

                                AudioSample pasteSample =

                                        SampleOps.open(

                                                SampleUtil.open(

                                                        pattern.clipboardPath()),

                                                progressListener);

                                SampleStats sampleStats =

                                        new SampleStats(pasteSample);

                                resultBuffer = EffectOps.replaceAt(

                                        pattern.sampleData,

                                        pasteSample,

                                        pattern.getMiddlePos(),

                                        progressListener);

                                int completedRangeSize =

                                        EffectOps.resampledLength(

                                                sampleStats.getFrameCount(),

                                                sampleStats.getSampleRate(),

                                                pattern.sampleBuffer.getSampleRate());

                                pattern.setPendingValues(

                                        pattern.getMiddlePos(),

                                        pattern.getMiddlePos() + completedRangeSize,

                                        pattern.getMiddlePos(),

                                        2);
                            }

                            break;

                            // The result is just the selected range, so the sample is replaced by
                            // that range alone.
                            case 6: {

                                resultBuffer = EffectOps.copyRange(

                                        pattern.sampleData,

                                        pattern.getStartPos(),

                                        pattern.getEndPos(),

                                        progressListener);
                            }

                            break;

                            // Delete and both fills move the middle marker to the selection start
                            // before the buffer changes, as cut does.
                            case 7: {

                                pattern.setMiddlePos(

                                        pattern.getStartPos());

                                pattern.setPendingMiddle();

                                resultBuffer = EffectOps.deleteRange(

                                        pattern.sampleData,

                                        pattern.getStartPos(),

                                        pattern.getEndPos(),

                                        progressListener);
                            }

                            break;

                            case 8: {

                                pattern.setMiddlePos(

                                        pattern.getStartPos());

                                pattern.setPendingMiddle();

                                resultBuffer = EffectOps.fillRange(

                                        pattern.sampleData,

                                        pattern.getStartPos(),

                                        pattern.getEndPos(),

                                        WaveformEditor.warnLevelDb,

                                        progressListener);
                            }

                            break;

                            case 9: {

                                pattern.setMiddlePos(

                                        pattern.getStartPos());

                                pattern.setPendingMiddle();

                                resultBuffer = EffectOps.fillRange(

                                        pattern.sampleData,

                                        pattern.getStartPos(),

                                        pattern.getEndPos(),

                                        WaveformEditor.midLevelDb,

                                        progressListener);
                            }

                            break;

                            case 10: {

                                // From here through case 25, saveState runs before the effect,
                                // while the editor still holds the unmodified data.
                                pattern.saveState();

                                resultBuffer = EffectOps.normalize(

                                        pattern.sampleData,

                                        pattern.getStartPos(),

                                        pattern.getEndPos(),

                                        progressListener);
                            }

                            break;

                            case 11: {

                                pattern.saveState();

                                resultBuffer =

                                        EffectOps.normalizeFull(

                                                pattern.sampleData,

                                                pattern.getStartPos(),

                                                pattern.getEndPos(),

                                                progressListener);
                            }

                            break;

                            case 12: {

                                pattern.saveState();

                                // Gain steps: cases 12 and 13 apply -3 dB and +3 dB, and cases 14
                                // and 15 apply -1 dB and +1 dB, all over the current selection.
                                resultBuffer =

                                        EffectOps.applyGain(

                                                pattern.sampleData,

                                                pattern.getStartPos(),

                                                pattern.getEndPos(),

                                                MathUtil2.dbToGain(-3F),

                                                progressListener);
                            }

                            break;

                            case 13: {

                                pattern.saveState();

                                resultBuffer =

                                        EffectOps.applyGain(

                                                pattern.sampleData,

                                                pattern.getStartPos(),

                                                pattern.getEndPos(),

                                                MathUtil2.dbToGain(3F),

                                                progressListener);
                            }

                            break;

                            case 14: {

                                pattern.saveState();

                                resultBuffer =

                                        EffectOps.applyGain(

                                                pattern.sampleData,

                                                pattern.getStartPos(),

                                                pattern.getEndPos(),

                                                MathUtil2.dbToGain(-1F),

                                                progressListener);
                            }

                            break;

                            case 15: {

                                pattern.saveState();

                                resultBuffer =

                                        EffectOps.applyGain(

                                                pattern.sampleData,

                                                pattern.getStartPos(),

                                                pattern.getEndPos(),

                                                MathUtil2.dbToGain(1F),

                                                progressListener);
                            }

                            break;

                            case 16: {

                                pattern.saveState();

                                resultBuffer = EffectOps.reverse(

                                        pattern.sampleData,

                                        pattern.getStartPos(),

                                        pattern.getEndPos(),

                                        progressListener);
                            }

                            break;

                            case 17: {

                                pattern.saveState();

                                resultBuffer = EffectOps.invertPhase(

                                        pattern.sampleData,

                                        pattern.getStartPos(),

                                        pattern.getEndPos(),

                                        progressListener);
                            }

                            break;

                            case 18: {

                                pattern.saveState();

                                resultBuffer = EffectOps.swapChannels(

                                        pattern.sampleData,

                                        pattern.getStartPos(),

                                        pattern.getEndPos(),

                                        progressListener);
                            }

                            break;

                            case 19: {

                                pattern.saveState();

                                resultBuffer = EffectOps.fadeIn(

                                        pattern.sampleData,

                                        pattern.getStartPos(),

                                        pattern.getEndPos(),

                                        progressListener);
                            }

                            break;

                            case 20: {

                                pattern.saveState();

                                resultBuffer = EffectOps.fadeOut(

                                        pattern.sampleData,

                                        pattern.getStartPos(),

                                        pattern.getEndPos(),

                                        progressListener);
                            }

                            break;

                            case 21: {

                                pattern.saveState();

                                resultBuffer = EffectOps.removeDcOffset(

                                        pattern.sampleData,

                                        pattern.getStartPos(),

                                        pattern.getEndPos(),

                                        progressListener);
                            }

                            break;

                            case 22: {

                                pattern.saveState();

                                resultBuffer = EffectOps.toMono(

                                        pattern.sampleData,

                                        pattern.getStartPos(),

                                        pattern.getEndPos(),

                                        progressListener);
                            }

                            break;

                            case 23: {

                                pattern.saveState();

                                resultBuffer = EffectOps.silence(

                                        pattern.sampleData,

                                        pattern.getStartPos(),

                                        pattern.getEndPos(),

                                        progressListener);
                            }

                            break;

                            case 24: {

                                pattern.saveState();

                                resultBuffer = EffectOps.limit(

                                        pattern.sampleData,

                                        pattern.getStartPos(),

                                        pattern.getEndPos(),

                                        MathUtil2.dbToGain(WaveformEditor.cutLevelDb),

                                        progressListener);
                            }

                            break;

                            case 25: {

                                pattern.saveState();

                                resultBuffer = EffectOps.limit(

                                        pattern.sampleData,

                                        pattern.getStartPos(),

                                        pattern.getEndPos(),

                                        MathUtil2.dbToGain(WaveformEditor.floorLevelDb),

                                        progressListener);
                            }

                            break;

                            case 26: {

                                // Pitch only: with a time ratio of 1.0 the length is unchanged.
                                // The selection keeps its start and end, the middle goes to the
                                // start, and the current mode is kept.
                                double timeRatio = 1.0;

                                float pitchRatio = param;

                                int start = pattern.getStartPos();

                                int end = pattern.getEndPos();

                                int middle = start;

                                resultBuffer =

                                        EffectOps.timePitchStretch(

                                                pattern.sampleData,

                                                start,

                                                end,

                                                timeRatio,

                                                pitchRatio,

                                                progressListener);

                                pattern.setPendingValues(

                                        start,

                                        end,

                                        middle,

                                        pattern.mode);
                            }

                            break;

                            case 27: {

                                double timeRatio = param;

                                // The pitch ratio is the inverse of the time ratio. A param of 0
                                // yields a float Infinity here instead of throwing.
                                float pitchRatio = 1F / param;

                                int start = pattern.getStartPos();

                                int end = pattern.getEndPos();

                                resultBuffer =

                                        EffectOps.timePitchStretch(

                                                pattern.sampleData,

                                                start,

                                                end,

                                                timeRatio,

                                                pitchRatio,

                                                progressListener);

                                // start and end are inclusive frame indices, so the selection
                                // length is end + 1 - start.
                                int context = end + 1 - start;

                                end = EffectOps.stretchedLength(context, timeRatio);

                                // The new inclusive end is start + stretched length - 1. For start
                                // 100 and end 199 (100 frames), a stretched length of 200 gives
                                // end 299.
                                end += start - 1;

                                int middle = start;

                                pattern.setPendingValues(

                                        start, end, middle,

                                        pattern.mode);
                            }

                            break;

                            default:

                                break;
                        }

                        // Markers are saved only when the editor had a sample when this check
                        // runs.
                        if (pattern.hasSample()) {

                            pattern.saveMarkers();
                        }

                    } catch (Exception e) {

                        // EditorException gets its own handler. Any other exception shows a
                        // generic error, and both paths still reach the finally block.
                        if (e instanceof EditorException) {

                            onEditorException();

                        } else {

                            showError("Unable to edit Sample!", e);
                        }

                    } finally {

                        // the handler is always notified, with null on failure
                        Message message = new Message();

                        // resultBuffer holds whatever was assigned before an exception. If cases 2
                        // to 5 fail after the insert, mix or replace call has returned (for
                        // example while computing the pasted length), the handler still gets that
                        // buffer rather than null.
                        message.obj = resultBuffer;

                        handler.sendMessage(message);
                    }
                }
        };

        // The edit runs on dispatcher queue 3. Its result reaches the editor only through the
        // message sent by the finally block.
        ThreadPool.execute(runnable);
    }

    @Override
    public void onLayoutCreated(ViewGroup viewGroup) {

        super.onLayoutCreated(

            viewGroup);
    }

    /*
     * What the pad dialog (ParameterEditor, whose mainScreen this editor is) asks of the editor
     * for a drum track (pad) of the current pattern.
     */

    /** The callback runs once the dialog the editor opens next is done (see runPendingCallback). */
    public void setDismissCallback(Callback callback) {
        setCallback(callback);
    }

    /**
     * Loads the sample before (direction 0) or after (1) the pad's own in its folder into the pad;
     * callback runs once it is loaded.
     */
    public void checkPosition(int pad, int direction, Callback callback) {
        showSampleOptions(pad, direction, callback);
    }

    /**
     * The sample browser of the pad (mode 1: the samples play as they are picked): at the kind of
     * file of the pad's sample when it has one (type 5), else at the sample folders (type 4).
     */
    public void openSampleBrowser(int mode, int pad, SampleInfo sample) {
        showSampleSettingsDialog(pad, sample != null ? 5 : 4, false);
    }

    /*
     * The pad's sample: browsed for, browsed for by its kind or through the system's picker (long
     * press), browsed for as a wave.
     */
    public void openPositionEditor(int pad) {
        openSampleEditor(pad);
    }

    public void openPositionSelect(int pad, boolean picker) {
        openSampleEditorConfirm(pad, picker);
    }

    public void openPositionSettings(int pad) {
        openSampleWave(pad);
    }

    /** The drum track copied by copyPad: its sound, steps and name, apart from any pattern. */
    public ChannelBuffer copiedPad;

    public void copyPad(int pad) {
        ChannelBuffer track = sequencer.getCurrentGrid().tracks[pad];
        copiedPad = new ChannelBuffer(track.rows, track.cols, null, null);
        copiedPad.copyFrom(track);
        copiedPad.name = track.name;
    }

    /** The copied track replaces the pad of pattern (-1: the current pattern); none copied, nothing. */
    public void pastePad(int pad, int pattern) {
        if (copiedPad == null) {
            return;
        }
        ParameterBank bank = pattern < 0 ? sequencer.getCurrentGrid() : sequencer.getTrack(pattern);
        ChannelBuffer track = bank.tracks[pad];
        track.copyFrom(copiedPad);
        track.name = copiedPad.name;
        if (track.attached) {
            track.onAttach();
        }
        sequencer.notifyChanged();
        sequencer.refreshPad(pad);
    }

    // PlayerScreen

    /**
     * The drum machine page's lock folder toggle: locked, the sample browser keeps the folder of
     * the track's sample (confirmShown holds the lock).
     */
    public void setSoundSelected(int track, boolean locked) {
        confirmShown = locked;
    }
}
