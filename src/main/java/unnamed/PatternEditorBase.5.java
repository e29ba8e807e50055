package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Abstract activity base that owns the editor's dialog handles and the background load and save
 * flows. Subclasses supply the slot, sample and sound-set callbacks declared below.
 */
public abstract class PatternEditorBase extends BaseActivity2 {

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
        Resources res = getResources();
        View view = LayoutInflater.from(activity).inflate(R.layout.sound_set_dialog_1, null);
        ViewUtils.styleLabel(view.findViewById(R.id.settings_title));
        ViewUtils.styleLabel(view.findViewById(R.id.settings_scroll_label));
        ViewUtils.styleLabel(view.findViewById(R.id.smooth_delete_label));
        ViewUtils.styleLabel(view.findViewById(R.id.rec_vu_label));
        ViewUtils.styleLabel(view.findViewById(R.id.pattern_view_label));
        AppPrefs.PrefsStore prefs = AppPrefs.getPrefs(activity);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.snap_marker);
        checkBox.setChecked(WaveformEditor.autoScroll);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WaveformEditor.autoScroll = isChecked;
                AppPrefs.PrefsStore.PrefsEditor editor = prefs.edit();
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
                    AppPrefs.PrefsStore.PrefsEditor editor = prefs.edit();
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
                    AppPrefs.PrefsStore.PrefsEditor editor = prefs.edit();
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
                AppPrefs.PrefsStore.PrefsEditor editor = prefs.edit();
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
                AppPrefs.PrefsStore.PrefsEditor editor = prefs.edit();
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
                    AppPrefs.PrefsStore.PrefsEditor editor = prefs.edit();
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
                AppPrefs.PrefsStore.PrefsEditor editor = prefs.edit();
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
                AppPrefs.PrefsStore.PrefsEditor editor = prefs.edit();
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
                    AppPrefs.PrefsStore.PrefsEditor editor = prefs.edit();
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
                AppPrefs.PrefsStore.PrefsEditor editor = prefs.edit();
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
                AppPrefs.PrefsStore.PrefsEditor editor = prefs.edit();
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
                    AppPrefs.PrefsStore.PrefsEditor editor = prefs.edit();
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
                AppPrefs.PrefsStore.PrefsEditor editor = prefs.edit();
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
                AppPrefs.PrefsStore.PrefsEditor editor = prefs.edit();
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
        getResources();
        // The progress total is twice the program count plus the extra count. For example, 8
        // programs and 2 extras give 18 steps.
        int progressMax = Sequencer.getProgramCount() + (Sequencer.getProgramCount() + AppFlags.extraCount);
        loadingIndicator.show(progressMax);
        // Open dialogs are closed before the load starts, because they may show state that the
        // load replaces.
        dismissAllDialogs();
        System.gc();
        Dispatcher.execute(new Runnable() {
            @Override
            public void run() {
                // A load already in progress makes this one give up silently. The return sits
                // outside the try, so releaseLoad only runs for the caller that acquired the load.
                if (!PatternEditorBase.tryAcquireLoad()) {
                    return;
                }
                try {
                    ProgressListener progress = new ProgressListener() {
                        @Override
                        public void onIncrement() {
                            loadingIndicator.increment(1);
                        }

                        @Override
                        public void onSetProgress(int n) {
                            loadingIndicator.setProgress(n);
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
                    LoadResult result = loadSamplePath(path, progress);
                    result.apply(sequencer, progress);
                    // Step 0 is selected only when the loaded result carries at least one edit.
                    if (result.edits != null && result.edits.length > 0) {
                        sequencer.setSelectedStep(0, true, false);
                    }
                    if (wasFollow) {
                        sequencer.setArmed(true, false);
                    }
                    if (callback != null) {
                        callback.onDone();
                    }
                    // The rescue warning is shown after the callback has run, and only when the
                    // loader flagged the file as corrupted.
                    if (result.corrupted) {
                        showWarning("Corrupted/Inclomplete File Rescued!",
                                "The file you were trying to load was corrupted or some data was missing, but it was possible to rescue all undamaged/remaining data.");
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
                    loadingIndicator.hide();
                    PatternEditorBase.releaseLoad();
                }
            }
        });
    }

    public void pickSampleSlot(final int[] data1, final int[] data2, final boolean flag) {
        Resources res = getResources();
        // Without slots, no picker is shown.
        if (!hasSlots()) {
            return;
        }
        String[] labels = new String[AppFlags.slotCount];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = ViewUtils.channelLabel(i);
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

    public void loadSampleIntoSlot(final SampleInfo info, final int trackIndex, final int slotIndex, final int mode) {
        // The grid, instrument and active track are captured on the calling thread. The worker
        // therefore acts on the track that was active when the call was made.
        Grid grid = sequencer.getCurrentGrid();
        final Instrument inst = grid.instruments[trackIndex];
        final int track = sequencer.activeTrack;
        // A progress bar is shown only for mode 5 when the path fails validation. The listener is
        // handed to the tracker only in that same case.
        boolean shouldScan = mode == 5 && !SampleValidator.isValid(info.path);
        final boolean useProgress = shouldScan;
        if (shouldScan) {
            loadingIndicator.show(100);
        }

        final ProgressListener progress = new ProgressListener() {
            @Override
            public void onIncrement() {
                loadingIndicator.increment(1);
            }

            @Override
            public void onSetProgress(int n) {
                loadingIndicator.setProgress(n);
            }
        };
        Dispatcher.execute(3, new Runnable() {
            @Override
            public void run() {
                try {
                    EventQueue queue = inst.queues[slotIndex];
                    // When the queue's kind matches the captured track, the instrument's tracker
                    // for the slot is updated and committed. Otherwise the queue's per-track
                    // tracker is updated without a commit.
                    boolean isActive = track == queue.kind;
                    StateTracker tracker = isActive ? inst.trackerAt(slotIndex) : ((StateTracker[]) queue.slots)[track];
                    tracker.setStateWithSource(info, useProgress ? progress : null);
                    if (isActive) {
                        tracker.commitChanges();
                    }
                    sequencer.onBind();
                    sequencer.onTick();
                    sequencer.refreshTimer();
                } catch (Exception e) {
                    showError("Unable to load Sample '" + info.displayName + "'!", e);
                } finally {
                    loadingIndicator.hide();
                }
            }
        });
    }

    public void showSampleChooser(final ListView listView, final ListData data, final int index) {
        Resources res = getResources();
        boolean hasA = ConfigCheck.isFeatureA();
        boolean hasB = ConfigCheck.isFeatureB();
        String[] names;
        int soundSetStart;
        int patternStart;
        // The row layout with both features is: sample, count, one row per channel, then one row
        // per bank. For example, with 4 slots and 3 banks there are 9 rows, and the bank rows
        // start at 6.
        if (hasA && hasB) {
            names = new String[AppFlags.slotCount + 2 + AppFlags.bankCount];
            names[0] = res.getString(R.string.sample);
            names[1] = StringRes.count(AppFlags.slotCount);
            for (int i = 0; i < AppFlags.slotCount; i++) {
                names[i + 2] = ViewUtils.channelLabel(i);
            }
            soundSetStart = AppFlags.slotCount + 2;
            for (int i = 0; i < AppFlags.bankCount; i++) {
                names[soundSetStart + i] = ViewUtils.modeLabel(i);
            }
            patternStart = 2;
        } else if (hasA) {
            names = new String[AppFlags.slotCount + 2];
            names[0] = res.getString(R.string.sample);
            names[1] = StringRes.count(AppFlags.slotCount);
            for (int i = 0; i < AppFlags.slotCount; i++) {
                names[i + 2] = ViewUtils.channelLabel(i);
            }
            patternStart = 2;
            // Integer.MAX_VALUE marks the section as absent, so no row index ever falls into it.
            soundSetStart = Integer.MAX_VALUE;
        } else {
            // With neither feature enabled there is nothing to pick, so no dialog appears.
            if (!hasB) {
                return;
            }
            names = new String[AppFlags.bankCount + 1];
            names[0] = res.getString(R.string.sample);
            for (int i = 0; i < AppFlags.bankCount; i++) {
                names[i + 1] = ViewUtils.modeLabel(i);
            }
            soundSetStart = 1;
            patternStart = Integer.MAX_VALUE;
        }
        String itemName = data.items[index];
        new DialogBuilder(activity).setTitle(res.getString(R.string.load_value_into_sample_slot, new Object[]{itemName}), null)
                .setAdapter(new LabelAdapter(activity, R.layout.file_dialog_row, R.id.item_name, names),
                        new SampleSlotChoice(this, data, index, soundSetStart, res, itemName, listView, patternStart))
                .show();
    }

    public void loadSample(final SampleInfo info, final boolean isLegacy, final boolean autoLoop) {
        // An indicator that is already showing is left as it is rather than restarted.
        if (!loadingIndicator.isShowing()) {
            loadingIndicator.show(100);
        }
        final ProgressListener progress = new ProgressListener() {
            @Override
            public void onIncrement() {
                loadingIndicator.increment(1);
            }

            @Override
            public void onSetProgress(int n) {
                loadingIndicator.setProgress(n);
            }
        };
        Dispatcher.execute(3, new Runnable() {
            @Override
            public void run() {
                try {
                    AudioSample patch = SampleOps.open(info, progress);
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
                } catch (Exception e) {
                    showError("Unable to load Sample '" + info.displayName + "'!", e);
                } finally {
                    // The info and secondary dialogs are dismissed whether the load succeeded or
                    // failed.
                    dismissInfoDialog();
                    dismissSecondaryDialog();
                    loadingIndicator.hide();
                }
            }
        });
    }

    public void loadSampleAsync(final SampleInfo info, final int taskType) {
        if (taskType == 5 && !SampleValidator.isValid(info.path)) {
            loadingIndicator.show(100);
        }
        loadingIndicator.show(100);
        final ProgressListener progress = new ProgressListener() {
            @Override
            public void onIncrement() {
                loadingIndicator.increment(1);
            }

            @Override
            public void onSetProgress(int n) {
                loadingIndicator.setProgress(n);
            }
        };
        Dispatcher.execute(3, new Runnable() {
            @Override
            public void run() {
                try {
                    AudioSample patch = SampleOps.open(info, progress);
                    // Samples loaded this way always have auto-loop enabled.
                    applyPatch(patch, info, true);
                } catch (Exception e) {
                    showError("Unable to load Sample '" + info.displayName + "'!", e);
                } finally {
                    loadingIndicator.hide();
                }
            }
        });
    }

    public void setSlotVolume(int slot) {
        showNameDialog(slot, 13, false);
    }

    public void loadSoundSet(final String path, final int mode) {
        // The indicator is reset here instead of being shown with a maximum.
        loadingIndicator.reset();
        System.gc();
        final Handler handler = new ActivityHandler(this);
        Dispatcher.execute(3, new Runnable() {
            @Override
            public void run() {
                // This uses the same load guard as loadPatternSet, so a sound set and a pattern
                // set never load at the same time.
                if (!PatternEditorBase.tryAcquireLoad()) {
                    return;
                }
                try {
                    ProgressListener progress = new ProgressListener() {
                        @Override
                        public void onIncrement() {
                            loadingIndicator.increment(1);
                        }

                        @Override
                        public void onSetProgress(int n) {
                            loadingIndicator.setProgress(n);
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
                    loadingIndicator.hide();
                    PatternEditorBase.releaseLoad();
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
        Resources res = getResources();
        // Export goes ahead directly when confirmed, or when the bank has no unsaved changes.
        // Otherwise a yes/no prompt is shown, and "yes" re-enters with the confirmed flag set.
        if (flag2 || !ChangeTracker.isModified(bank)) {
            // A default path is built from the bank's name and the mode's directory and suffix.
            // This happens only when no path is stored yet and the name is non-empty. The result
            // is kept on the bank, so later exports start from it.
            if (bank.finishMaster == null) {
                String speed = bank.setSpeed;
                if (speed != null && speed.length() > 0) {
                    String dir = FileNameUtils.directoryFor(mode);
                    String file = FileNameUtils.suffixFor(mode, flag2);
                    bank.finishMaster = FileNameUtils.join(dir, bank.setSpeed + file);
                }
            }
            new FileBrowserDialog(activity, 2).configure(mode, flag2, bank.finishMaster)
                    .setFilter(FileNameUtils.defaultFilter)
                    .setSubtitle(ConfigCheck.isFeatureC() ? ViewUtils.slotLabel(flag) + ": " : null)
                    .setSingleFileCallback(new FileBrowserDialog.SingleFileCallback() {
                @Override
                public void onPathSelected(String path) {
                    savePatternSimple(bank, path, data, flag, flag2);
                }
            }).show2();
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
        loadSample(SampleUtil.fromPath(name), clearDirty, autoLoop);
    }

    public void savePatternSet(final boolean confirmed) {
        Resources res = getResources();
        // This follows the same confirm-then-retry pattern as exportPatternSet, but it checks
        // every track for unsaved changes.
        if (confirmed || !ChangeTracker.hasModified(sequencer.getTracks())) {
            new FileBrowserDialog(activity, 2).configure(1, confirmed, sequencer.errorText)
                    .setFilter(FileNameUtils.defaultFilter)
                    .setSingleFileCallback(new FileBrowserDialog.SingleFileCallback() {
                @Override
                public void onPathSelected(String path) {
                    showTextDialog(path, confirmed);
                }
            }).show2();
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
}
