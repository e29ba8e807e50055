package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.jalvilix.android.common.view.CustomTabHost;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

/**
 * Shared base for the pattern editor screens. It owns the dialogs an editor shows, fills the
 * sample and parameter lists, and runs the sample edit operations on a background queue. The
 * results come back through SelectionHandler.
 */
public abstract class PatternEditorBase extends BaseEditorActivity {

    /**
     * Large is checked before medium, so a configuration reporting both gives 1. Neither gives 0.
     */
    public int getLayoutMode() {

        if (ConfigCheck.isLargeLayout()) return 1;

        if (ConfigCheck.isMediumLayout()) return 2;

        return 0;
    }

    public void dismissListDialog() {

        if (AppSettings.multiEditor) {

            try {

                // try each editor in turn until one had the dialog open
                boolean success;

                // The search stops at the first editor whose confirmDialog field is non-null. A
                // non-null field counts as success even if that dialog is no longer showing.
                success = dismissDialog(activity.screens.getMainScreen().editor.confirmDialog);

                if (!success) {

                    success = dismissDialog(activity.screens.getSideScreen().editor.confirmDialog);
                }

                if (!success) {

                    success = dismissDialog(activity.screens.getExtraScreen().editor.confirmDialog);
                }

            } catch (RuntimeException e) {

                // ignored
            }

        } else {

            dismissDialog(confirmDialog);
        }
    }

    public void dismissAllDialogs() {

        if (AppSettings.multiEditor) {

            try {

                // try each editor in turn until one had the dialog open
                boolean success;

                // Same first-non-null search as for the list dialog, applied to each editor's
                // tabbed dialog.
                success = dismissDialog(activity.screens.getMainScreen().editor.dialog);

                if (!success) {

                    success = dismissDialog(activity.screens.getSideScreen().editor.dialog);
                }

                if (!success) {

                    success = dismissDialog(activity.screens.getExtraScreen().editor.dialog);
                }

            } catch (RuntimeException e) {

                // ignored
            }

        } else {

            dismissDialog(dialog);
        }

        // The pending import check runs after the dialog dismiss and before any pending callback.
        checkPendingImport();

        if (AppSettings.multiEditor) {

            try {

                boolean success;

                // Only the first editor whose runPendingCallback returns true runs its callback.
                // The rest are not asked.
                success = activity.screens.getMainScreen().editor.runPendingCallback();

                if (!success) {

                    success = activity.screens.getSideScreen().editor.runPendingCallback();
                }

                if (!success) {

                    success = activity.screens.getExtraScreen().editor.runPendingCallback();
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

        final Resources res = getResources();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,

                LayoutIds.listItemTwoLine,

            listData.names) {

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
                    String name = data.names[position];
                    final int count = data.counts[position];
                    final int sampleIndex = data.sampleIndices[position];

                    // A negative sample index means the row has no sample.
                    if (sampleIndex < 0) {

                        firstLine = res.getString(StringIds.noSample);

                    } else {

                        firstLine =

                            ViewUtils.getSampleLabel(

                                sampleIndex);
                    }

                    holder.title.setText(name);

                    final ItemInfo item =

                        data.items[position];

                    String secondLine;

                    // The second line has a fixed precedence: default, then primary, then
                    // secondary (as alternate or secondary), else none. A negative index means
                    // absent.
                    if (item.isDefault) {

                        secondLine =

                            StringRes.formatDefault(AppFlags.defaultId);

                    } else if (item.primary >= 0) {

                        secondLine =

                            StringRes.formatPrimary(item.primary);

                    } else if (item.secondary >= 0) {

                        secondLine =

                            item.alternate ?

                                StringRes.formatAlternate(item.secondary) :

                                StringRes.formatSecondary(item.secondary);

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

        final Resources res = getResources();

        final ListInfo item = ListFactory.getParameterList(paramType);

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

        engine.selectTrack(trackIndex,

            true);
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

        final Resources res = getResources();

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

            final Instrument instrument = engine.getProject().instruments[trackIndex];

            final boolean enabled = instrument.enabled;

            // The instrument is muted while files are browsed. The cancel listener unmutes it only
            // when it was enabled before.
            if (enabled) {

                instrument.enabled = false;

                engine.notifyChanged();
            }

            // Only folder type 3 uses the default for showing the parent entry. All other types
            // hide it.
            FileBrowserDialog browser = new FileBrowserDialog(activity, 1).

                    withFolderType(syncTrackIndex).

                    setShowParent(syncTrackIndex == 3 ?

                            FileNameUtils.showParentDefault :

                            false).

                    setSubtitle(ViewUtils.getTrackLabel(trackIndex) + ": ").

                    setPreloadCallback(

                            new FileBrowserDialog.SingleFileCallback() {

                        @Override
                        public void onFile(String filePath) {

                            String previousPath = PatternEditorBase.this.lastFilePath;

                            // A refresh is scheduled only when a previous path is recorded and
                            // differs. The preset is loaded for every previewed file either way.
                            if (previousPath != null &&

                                    !previousPath.equals(filePath)) {

                                lastFilePath = filePath;

                                scheduleRefresh();
                            }

                            loadPreset(

                                    filePath,

                                    trackIndex,

                                    true);
                        }
                    }).

                    setSingleFileCallback(

                            new FileBrowserDialog.SingleFileCallback() {

                        @Override
                        public void onFile(String filePath) {

                            // On a final choice, dialogs close before the sample is reloaded and
                            // the engine is told. The chosen path is then kept in the shared
                            // static.
                            dismissAllDialogs();

                            scheduleRefresh();

                            reloadSample(trackIndex);

                            engine.onTrackReloaded(trackIndex);

                            engine.notifyChanged();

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

                                engine.notifyChanged();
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
            if (DeviceUtil.canChooseExternal()) {

                browser.setExtraButton(res.getString(StringIds.chooseSample),

                    new View.OnClickListener() { @Override public void onClick(View v) { openSampleChooser(); } });
            }

            browser.show2();
        }
    }

    public void runDeferred(final Callback callback) {

        // The session is flushed on queue 7 before the callback runs. A null callback is allowed.
        Dispatcher.post(7,

            new Runnable() {

                @Override
                public void run() {

                    Session.current.flush();

                    if (callback != null) callback.onComplete();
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

        Resources res = getResources();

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
        final CustomTabHost.TabHostAdapterTouch adapter = new CustomTabHost.TabHostAdapterTouch() {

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

        DialogBuilderTouch builderTouch = new DialogBuilderTouch(activity);

        dialog = builderTouch.withOnShowListener(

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
                            if (!ConfigCheck.isAdvancedEnabled()) {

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

                progress.start(500);

                break;

            case 1:

                progress.start(200);

                break;

            case 2:

            case 3:

            case 4:

            case 5:

                if (pattern.hasSample()) {

                    progress.start(400);

                } else {

                    progress.start(300);
                }

                break;

            default:

                progress.start(300);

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
                                public void onStart() {

                                    // Stage 1 is set when an operation reports its start, and
                                    // percentages follow through setProgress.
                                    progress.setStage(

                                        1);
                                }

                                @Override
                                public void onProgress(

                                        int percentDone) {

                                    progress.setProgress(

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

                                SampleOps.save(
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

                                SampleOps.save(
                                        copySample,
                                        pattern.clipboardPath(),
                                        progressListener);
                            }

                            break;

                            case 2: {

                                AudioSample pasteSample =

                                        SampleOps.load(

                                                SampleUtil.resolve(

                                                        pattern.clipboardPath()),

                                                progressListener);

                                // With no sample loaded, the clipboard contents become the whole
                                // sample and no pending selection is set.
                                if (pattern.hasSample()) {

                                    SampleInfo sampleStats =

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

                                                    sampleStats.getLength(),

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

                                            AudioSample.copyOf(pasteSample);
                                }
                            }

                            break;

                            case 3: {

                                AudioSample pasteSample =

                                        SampleOps.load(

                                                SampleUtil.resolve(

                                                        pattern.clipboardPath()),

                                                progressListener);

                                SampleInfo sampleStats =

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

                                                sampleStats.getLength(),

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

                                        SampleOps.load(

                                                SampleUtil.resolve(

                                                        pattern.clipboardPath()),

                                                progressListener);

                                SampleInfo sampleStats =

                                        new SampleStats(pasteSample);

                                resultBuffer = EffectOps.mixAt(

                                        pattern.sampleData,

                                        pasteSample,

                                        pattern.getMiddlePos(),

                                        false,

                                        progressListener);

                                int completedRangeSize =

                                        EffectOps.resampledLength(

                                                sampleStats.getLength(),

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

                                        SampleOps.load(

                                                SampleUtil.resolve(

                                                        pattern.clipboardPath()),

                                                progressListener);

                                SampleInfo sampleStats =

                                        new SampleStats(pasteSample);

                                resultBuffer = EffectOps.replaceAt(

                                        pattern.sampleData,

                                        pasteSample,

                                        pattern.getMiddlePos(),

                                        progressListener);

                                int completedRangeSize =

                                        EffectOps.resampledLength(

                                                sampleStats.getLength(),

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
        Dispatcher.post(

            3,

            runnable);
    }

    @Override
    public void onLayoutCreated(ViewGroup viewGroup) {

        super.onLayoutCreated(

            viewGroup);
    }
}
