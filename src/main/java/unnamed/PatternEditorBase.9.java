package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import com.jalvilix.gstompercommon.BaseActivity;

public abstract class PatternEditorBase extends BaseActivity2 {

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
        Resources r = appResources();
        String destName = ScreenBase.patternName(patternIndex);
        // Queue mode takes a plain tap only when no copy is pending and the queue already holds
        // entries. The pattern is appended and the method returns before selectPattern, so the
        // current selection is left unchanged.
        if (!editMode && !sequencerScreen.isCopyPending()) {
            // while queueing is active, a tap only adds the pattern to the queue
            Sequencer queueScreen = sequencerScreen;
            if (queueScreen.queueMode && queueScreen.queue.size > 0) {
                queueScreen.enqueuePattern(patternIndex);
                return;
            }
        }
        Sequencer screen = sequencerScreen;
        boolean deleted = false;
        if (screen.isCopyPending()) {
            // When dataReady is set, the source pattern is moved and no rename dialog is offered.
            // Otherwise it is copied, and the rename prompt may follow.
            boolean indexWasEmpty = screen.dataReady;
            String srcName = ScreenBase.patternName(screen.mapIndex);
            ThemeUtil.Settings prefs = ThemeUtil.settingsOf(activity);
            // The rename prompt needs both name support and the "showPatternNameDlgOnCopy"
            // preference, which defaults to true when unset.
            boolean renamePattern = screen.nameSupport.isEnabled() && prefs.getBoolean("showPatternNameDlgOnCopy", true);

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
            String patternName = ScreenBase.patternName(arpPatternIndex);
            screen.pasteTracks(patternIndex);
            Object[] formatArgs = {patternName, destName};
            Toast.makeText(activity, r.getString(StringIds.tracksCopied, formatArgs), Toast.LENGTH_SHORT).show();
        } else if (screen.isStepCopyPending()) {
            int index = screen.stepCopySource;
            String patternName = ScreenBase.patternName(index);
            screen.pasteSteps(patternIndex);
            Object[] formatArgs = {patternName, destName};
            Toast.makeText(activity, r.getString(StringIds.stepsCopied, formatArgs), Toast.LENGTH_SHORT).show();
        } else if (screen.isSwapPending()) {
            String patternFileName = ScreenBase.patternName(screen.swapSource);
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
                Toast.makeText(activity, r.getString(StringIds.patternSelected, ScreenBase.patternName(patternIndex)), Toast.LENGTH_SHORT).show();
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
                if (ThemeUtil.settingsOf(activity).getBoolean("showSePlayStopRecConfirm", true) && !wasPlaying && !wasRecording && canShowPanelHints()) {
                    Resources r = panelResourcesOf(PatternEditorBase.this);
                    DialogHelper.showOnce( activity, r.getString(StringIds.playStopHintTitle), r.getString(StringIds.playStopHintMessage), "showSePlayStopRecConfirm" );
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
                onValueChanged(waveform.trackType, waveform.trackIndex, false);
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
        sequencerScreen.attachStatusPanel(panel);
    }

    public void showTrackPicker( final ListData data )
    {
        // Only one picker is allowed at a time. The dismiss listener clears alertDialog, which
        // re-enables this method.
        if (alertDialog != null)
            return;
        Resources r = appResources();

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

        builder.setNegativeButton( r.getString( StringIds.cancel ), Listeners.DISMISS );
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
        if (AppSettings.multiPane) {
            try {
                success = dismissDialog( activity.pages.primaryPage().editor.alertDialog2 );
                if (!success)
                    success = dismissDialog( activity.pages.secondaryPage().editor.alertDialog2 );
                if (!success)
                    success = dismissDialog( activity.pages.tertiaryPage().editor.alertDialog2 );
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
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        BaseBundle pendingTask;

        switch (requestCode) {
            // This request has no pending entry. Only a successful result with data opens the
            // picked URI.
            case 100: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    BaseActivity.openSampleUri( uri, activity.getDisplayName(uri), true );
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
                    String fileName = activity.getFileName(uri);
                    activity.importPatternSample( fileName, uri, folderType, sampleBank, this );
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
                    String fileName = activity.getFileName(uri);
                    activity.importSynthTrackSample( fileName, uri, folderType, synthIndex, this );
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
                    String fileName = activity.getFileName(uri);
                    activity.importSamples( fileName, uri, folderType, this );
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
                    String fileName = activity.getFileName(uri);
                    activity.importDrumTrackSample( fileName, uri, folderType, drumTrackIndex, this );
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
                    String fileName = activity.getFileName(uri);
                    activity.importSynthOscSample( fileName, uri, folderType, synthIndex, bankIndex, this );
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
                    String fileName = activity.getFileName(uri);
                    activity.importDialogSample( fileName, uri, folderType, this );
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

        if (sequencerScreen.isPatternEditMode())
            onStepAction( x, y, editMode, dialogView );
        else
            onPadSelected( index );
        return true;
    }

    public void showPendingDialog()
    {
        // Nothing is shown unless the main dialog exists.
        if (deleteDialog == null)
            return;

        Resources r = appResources();
        // currentPatch must already have been set by bindRowView, because it is dereferenced
        // without a null check.
        final WaveformEditor patch = currentPatch;
        // Busy is checked first. While busy, unsaved changes are not offered for saving, and the
        // user is only asked whether to close anyway.
        boolean busy = AppFlags.isBusy();
        if (!busy && patch.hasChanges()) {
            // A recording with changes asks to save: yes passes true to onValueChanged, and no
            // closes without saving.
            if (patch.hasRecording()) {
                new DialogBuilder(activity).setTitle( buildStatusText(patch.trackType, patch.trackIndex, r) )
                        .setMessage( r.getString( StringIds.saveChangesFormat, r.getString( StringIds.sample ) ) )
                        .setPositiveButton( r.getString( StringIds.yes ), new DialogInterface.OnClickListener() {
                            public void onClick( DialogInterface p, int which )
                            {
                                onValueChanged(patch.trackType, patch.trackIndex, true);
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
                if (patch.trackType != 0 && patch.hasSample())
                    confirmSampleAction( patch.sampleInfo.name, patch.trackType, patch.trackIndex );
                else
                    dismissMainDialog();
            }
        } else if (busy) {
            new DialogBuilder(activity).setTitle( buildStatusText(patch.trackType, patch.trackIndex, r) )
                    .setMessage( r.getString( StringIds.busyFormat, r.getString( StringIds.sample ) ) )
                    .setPositiveButton( r.getString( StringIds.yes ), new DialogInterface.OnClickListener() {
                        public void onClick( DialogInterface p, int which )
                        {
                            dismissMainDialog();
                        }
                    } )
                    .setNegativeButton( r.getString( StringIds.no ), Listeners.DISMISS).show();
        } else {
            dismissMainDialog();
        }
    }

    public void showOffsetDialog( final ListData data )
    {
        Resources r = appResources();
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
                    text.setText( Formatter.signed( ++selectedIndex ) );
            }
        } );
        view.findViewById( ResourceIds.offsetDown ).setOnClickListener( new View.OnClickListener() {
            public void onClick( View v )
            {
                if (selectedIndex > -8)
                    text.setText( Formatter.signed( --selectedIndex ) );
            }
        } );

        DialogBuilder builder = new DialogBuilder(activity);
        builder.setTitleText( r.getString( StringIds.selectFormat, r.getString( StringIds.offset ) ), null );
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
        builder.setNegativeButton( r.getString(StringIds.cancel), Listeners.DISMISS ).show();
    }

    public void dismissPendingDialogs()
    {
        // The same page-by-page search as checkPendingImport, applied to each page's infoDialog.
        if (AppSettings.multiPane) {
            try {
                boolean success = dismissDialog( activity.pages.primaryPage().editor.infoDialog );
                if (!success)
                    success = dismissDialog(activity.pages.secondaryPage().editor.infoDialog);
                if (!success)
                    dismissDialog(activity.pages.tertiaryPage().editor.infoDialog);
            } catch (RuntimeException e) {
            }
        } else {
            dismissDialog(infoDialog);
        }
    }

    public void loadDrumKitAsync( final ListData data, final boolean replace, final boolean includeMissing, final int offset )
    {
        // Progress is started on the calling thread, before the task is posted.
        mixerScreen.beginProgress();

        Runnable task = new Runnable() {
            public void run()
            {
                // When the load cannot be acquired, the task returns at once, before the try
                // block.
                if (!tryAcquireLoad())
                    return;
                try {
                    // A fallback kit is loaded only when the build supports that kit type and the
                    // data reports it needs one.
                    if (ConfigCheck.hasDrumKits() && data.needsDrumKit()) {
                        String folder = FileNameUtils.folderFor( 12 );
                        String extension = FileNameUtils.extensionFor( 12 );
                        data.drumKit = FileNameUtils.loadDrumKit( FileNameUtils.join(folder, "GM Drum Kit - Mixed" + extension), null );
                    }
                    if (ConfigCheck.hasPcmKits() && data.needsPcmKit()) {
                        String folder = FileNameUtils.folderFor( 11 );
                        String extension = FileNameUtils.extensionFor( 11 );
                        data.pcmKit = FileNameUtils.loadPcmKit( FileNameUtils.join(folder, "PCM Based Presets/GM Drum Kit - Mixed PH" + extension), false, true, null );
                    }
                    sequencerScreen.stopPlayback();

                    final Sequencer sequencer = sequencerScreen;
                    // A running, unpaused sequencer is stopped, and a stopped one is prepared. A
                    // paused, running sequencer is left as it is.
                    if (!sequencer.paused && sequencer.running) {
                        sequencer.setRunning(false);
                    } else if (!sequencer.running) {
                        sequencer.prepare();
                    }
                    // Recording is switched off while the patterns are reset and switched back on
                    // after the import.
                    boolean isRecording = sequencerScreen.recordingActive;
                    if (ConfigCheck.hasMixer()) {
                        if (isRecording)
                            sequencerScreen.setRecordingActive(false, false);
                        sequencerScreen.clearPatterns();
                        sequencerScreen.statusText = "";
                        sequencerScreen.errorText = null;
                        int patternCount = AppFlags.patternCount;
                        // One progress step is made per pattern, giving patternCount steps in
                        // total before the import itself.
                        for (int i = 0; i < patternCount; i++) {
                            Sequencer current = sequencerScreen;
                            current.assignDrumKit(current.defaultDrumKit(), i);
                            mixerScreen.stepProgress( 1 );
                        }
                    }
                    // The returned count is compared with trackLimit below. A message appears only
                    // when the count exceeds the limit.
                    int recordingNumber = sequencerScreen.importKit(data, replace, includeMissing, offset);
                    if (ConfigCheck.hasMixer()) {
                        Sequencer current = sequencerScreen;
                        current.selectKit(current.activeKit());
                        sequencerScreen.selectTrack(0, true, false);
                        if (isRecording)
                            sequencerScreen.setRecordingActive(true, false);
                        sequencerScreen.refreshPatternLabels();
                        sequencerScreen.refreshPatternButtons();
                        System.gc();
                    }
                    System.gc();
                    sequencerScreen.clearWaiting();
                    if (recordingNumber > AppFlags.trackLimit) {
                        Resources r = resourcesOf( PatternEditorBase.this );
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
                        data.drumKit.release();
                    if (data.pcmKit != null)
                        data.pcmKit.kit.release();
                    mixerScreen.refreshOnResume();
                    // Released last, after the views are refreshed, so no other load can start
                    // while the refresh runs.
                    releaseLoad();
                }
            }
        };
        Dispatcher.post( 3, task );
    }

    public void saveMidiSettings( final String fileName )
    {
        mixerScreen.beginProgress();

        Runnable task = new Runnable() {
            public void run()
            {
                // Same guard as loadDrumKitAsync: no file is written unless the load can be
                // acquired.
                if (!tryAcquireLoad())
                    return;
                try {
                    String folder = AppFlags.midiFolder();
                    FileNameUtils.writeMidiSettings( folder, fileName );
                } catch (Exception e) {
                    showError("Unable to save MIDI Settings '" + fileName + "'!", e);
                } finally {
                    mixerScreen.refreshOnResume();
                    releaseLoad();
                }
            }
        };
        Dispatcher.post( 3, task );
    }

    public void dismissMainDialog()
    {
        // Does nothing when the main dialog is missing. The field is not cleared here.
        Dialog dialog = deleteDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
