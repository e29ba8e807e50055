package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.EditorJobsTest.latestDialog;
import static unnamed.EditorJobsTest.settle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The sample jobs of the editor, each run from the app's start through the editor that
 * the running app holds: samples loaded into drum and synth tracks, the browser's preview, the
 * sample editor, recording and the audio export.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleJobsTest {

    static final int RATE = 44100;

    ExportController editor;
    SequencerScreen player;

    void start() {
        editor = new EditorJobsTest().startEditor();
        player = AppState.player;
        // The test renders the mix itself, block by block.
        Engine.current.pause();
    }

    /** A mono 16-bit WAV file of frames (-1..1) in folder. */
    static File wav(File folder, String name, float[] frames) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + frames.length * 2));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(RATE));
            out.writeInt(Integer.reverseBytes(RATE * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(frames.length * 2));
            for (float frame : frames) {
                out.writeShort(Short.reverseBytes((short) Math.round(frame * 32767)));
            }
        }
        return file;
    }

    /** 4000 frames going from level from to level to. */
    static float[] ramp(float from, float to) {
        float[] out = new float[4000];
        for (int i = 0; i < out.length; i++) {
            out[i] = from + (to - from) * i / out.length;
        }
        return out;
    }

    /** frames frames of a steady level. */
    static float[] level(float level, int frames) {
        float[] out = new float[frames];
        java.util.Arrays.fill(out, level);
        return out;
    }

    /** Renders blocks blocks of the mix as the engine does; the left channel. */
    float[] render(int blocks) {
        int size = player.bufferSize;
        float[] left = new float[blocks * size];
        float[][] out = new float[2][size];
        for (int b = 0; b < blocks; b++) {
            AudioHost.bus.process(out, size);
            System.arraycopy(out[0], 0, left, b * size, size);
        }
        return left;
    }

    /** Leaves the pattern one step, the first of track. */
    void onlyStep(GridBase track) {
        ParameterBank pattern = player.getCurrentGrid();
        for (GridBase other : concat(pattern.tracks, pattern.auxTracks)) {
            for (Cell[] bar : other.cells) {
                for (Cell cell : bar) {
                    cell.active = false;
                }
            }
        }
        track.cells[0][0].active = true;
    }

    static GridBase[] concat(GridBase[] a, GridBase[] b) {
        GridBase[] all = java.util.Arrays.copyOf(a, a.length + b.length, GridBase[].class);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /** Plays the pattern from its start for blocks blocks: the drum tracks' sound. */
    float[] play(int blocks) {
        player.setPlaying(true, false);
        float[] frames = render(blocks);
        player.setPlaying(false, true);
        render(40);
        return frames;
    }

    /** The largest level of the frames. */
    static float peak(float[] frames) {
        float peak = 0;
        for (float frame : frames) {
            peak = Math.max(peak, Math.abs(frame));
        }
        return peak;
    }

    /** Clicks the file called name in the browser that is open (a preload browser loads it). */
    static void click(String name) {
        ListView list = (ListView) latestDialog().findViewById(ResourceIds.fileList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((String) list.getAdapter().getItem(i)).endsWith("/" + name)) {
                list.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Taps the page's view id; the dialog shown last. */
    Dialog tap(int id) {
        editor.activity.findViewById(id).performClick();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the sample editor from the settings menu's help panel. */
    void openEditor() {
        MenuPanelsTest.tap(tap(R.id.settingsButton).findViewById(R.id.helpPanel), R.id.recordButton);
    }

    /** Loads file into the track of the channel button through the MENU's options tab (its browser in folder). */
    void load(int channel, String folder, File file) {
        tap(channel);
        MenuPanelsTest.tap(menu(StringIds.tabOptions, R.id.tabOptionsContent), R.id.button_ns1);
        if (folder != null) {
            EditorJobsTest.enter(folder);
        }
        click(file.getName());
        ok(latestDialog());
    }

    /** The MENU's tab labelled label (a string id), tapped; its view content. */
    View menu(int label, int content) {
        Dialog menu = tap(R.id.menuButton);
        MenuPanelsTest.tab(menu, editor.activity.getString(label));
        return menu.findViewById(content);
    }

    /** The recording choice's long press (the bounce into the selected track) for the track of channel. */
    void bounceInto(int channel) {
        tap(channel);
        assertTrue(menu(StringIds.tabOptions, R.id.tabOptionsContent).findViewById(R.id.button_s1).performLongClick());
        settle();
    }

    // ---- 1. a sample into a drum track from the browser, previous and next of its folder -------

    @Test
    public void sampleChosenInTheBrowserPlaysOnTheDrumTrackAndItsNeighboursLoad() throws IOException {
        start();
        File folder = new File(FileNameUtils.getDefaultFolder(5), "job one");
        File a = wav(folder, "a.wav", level(0.2f, 4000));
        float[] rising = ramp(0f, 0.5f), falling = ramp(0.5f, 0f);
        File b = wav(folder, "b.wav", rising);
        File c = wav(folder, "c.wav", falling);
        ChannelBuffer track = player.getCurrentGrid().tracks[2];

        load(R.id.channelButton3, "job one", b);
        assertEquals(b.getPath(), track.getSpec().path);

        onlyStep(track);
        float[] heard = play(8);

        // The page's next and previous sample buttons: of its folder, wrapping around.
        tap(R.id.nextSampleButton);
        assertEquals(c.getPath(), track.getSpec().path);
        float[] next = play(8);
        // What differs between the two is the samples' difference, at the track's gain.
        float gain = (next[0] - heard[0]) / (falling[0] - rising[0]);
        assertTrue(gain > 0.1f);
        for (int i = 0; i < heard.length; i++) {
            assertEquals(gain * (falling[i] - rising[i]), next[i] - heard[i], 0.001f);
        }
        tap(R.id.prevSampleButton);
        tap(R.id.prevSampleButton);
        assertEquals(a.getPath(), track.getSpec().path);
    }

    @Test
    public void sampleOf32BitPcmLoadsWithItsLevels() throws IOException {
        start();
        File folder = new File(FileNameUtils.getDefaultFolder(5), "job deep");
        folder.mkdirs();
        File file = new File(folder, "deep.wav");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + 400));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeInt(Integer.reverseBytes(1 | 1 << 16));
            out.writeInt(Integer.reverseBytes(RATE));
            out.writeInt(Integer.reverseBytes(RATE * 4));
            out.writeInt(Integer.reverseBytes(4 | 32 << 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(400));
            for (int i = 0; i < 100; i++) {
                out.writeInt(Integer.reverseBytes(1 << 30));
            }
        }
        ChannelBuffer track = player.getCurrentGrid().tracks[2];
        load(R.id.channelButton3, "job deep", file);
        SourceData frames = ((RhythmicFilterEffect) track.engine).activeState.state.data;
        assertEquals(100, frames.length);
        assertEquals(0.5f, frames.channels[0][0], 0.0001f);
    }

    // ---- 2. preview while browsing, with auto preview on and off --------------------------------

    @Test
    public void browsingPreviewsOnTheTrackSoundingOnlyWithAutoPreviewAndCancelRestores() throws IOException {
        start();
        File folder = new File(FileNameUtils.getDefaultFolder(5), "job two");
        File kept = wav(folder, "kept.wav", level(0.3f, 2000));
        File loud = wav(folder, "loud.wav", level(0.6f, 2000));
        File other = wav(folder, "other.wav", level(0.5f, 2000));
        ChannelBuffer track = player.getCurrentGrid().tracks[3];
        RhythmicFilterEffect voice = (RhythmicFilterEffect) track.engine;
        load(R.id.channelButton4, "job two", kept);

        // With auto preview (the browser's preview button's long press), a file clicked in the
        // browser plays on the track's voice at once; the track keeps its own sample until one is chosen.
        MenuPanelsTest.tap(menu(StringIds.tabOptions, R.id.tabOptionsContent), R.id.button_ns1);
        View preview = latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(preview.performLongClick() && FileBrowserDialog.autoPreview);
        click("loud.wav");
        assertEquals(loud.getPath(), voice.activeState.state.sample.path);
        assertEquals(kept.getPath(), track.getSpec().path);
        assertTrue(peak(render(2)) > 0.1f);
        render(20);

        // Without it the click only loads the sample: nothing sounds.
        assertTrue(preview.performLongClick() && !FileBrowserDialog.autoPreview);
        click("other.wav");
        assertEquals(other.getPath(), voice.activeState.state.sample.path);
        assertEquals(0f, peak(render(2)), 0f);

        // Cancelled, the track plays its own sample again.
        latestDialog().cancel();
        settle();
        assertEquals(kept.getPath(), voice.activeState.state.sample.path);
        assertEquals(kept.getPath(), track.getSpec().path);
    }

    @Test
    public void sampleEditorBrowserDecodesThePickPlayingItOnlyWithAutoPreviewAndLoadsTheChoice() throws IOException {
        start();
        File folder = new File(FileNameUtils.getDefaultFolder(5), "job two");
        wav(folder, "first.wav", level(0.3f, 3000));
        File second = wav(folder, "second.wav", level(0.6f, 1500));
        openEditor();
        SampleConsumer preview = Engine.Output.sampleConsumer;

        // The editor's load button opens the sample browser; a click decodes the file and, with
        // auto preview, plays it.
        MenuPanelsTest.tap(menu(StringIds.tabPlay, R.id.tabPlayContent), R.id.button_load);
        View auto = latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(auto.performLongClick() && FileBrowserDialog.autoPreview);
        EditorJobsTest.enter("job two");
        click("first.wav");
        assertEquals(3000, preview.end);
        assertTrue(auto.performLongClick() && !FileBrowserDialog.autoPreview);
        preview.stop();
        click("second.wav");
        assertTrue(!preview.isRunning());
        assertEquals(3000, preview.end);

        // Chosen, the decoded sample is the editor's.
        ok(latestDialog());
        assertEquals(second.getPath(), editor.currentPatch.currentFile.path);
        assertEquals(1499, editor.currentPatch.getEndPos());
    }

    // ---- 3. a sample into a synth track's oscillator slot --------------------------------------

    @Test
    public void sampleLoadedIntoASynthSlotIsDecodedAndCommittedToTheSynth() throws IOException {
        start();
        File folder = new File(FileNameUtils.getDefaultFolder(5), "job three");
        float[] rising = ramp(0f, 0.5f);
        File first = wav(folder, "first.wav", rising);
        File second = wav(folder, "second.wav", level(0.25f, 100));
        Instrument synth = player.getCurrentGrid().auxTracks[player.getSelectedIndex()];
        SynthEnvelopeSource source = (SynthEnvelopeSource) synth.engine;

        // The MENU play tab's slot button: the zone selected (the first) is the layer's next, so
        // a new zone takes the sample and is committed to the synth.
        View play = menu(StringIds.tabPlay, R.id.tabPlayContent);
        MenuPanelsTest.tap(play, R.id.button_slot);
        EditorJobsTest.enter("job three");
        EditorJobsTest.pick("first.wav");
        assertEquals(1, synth.queues[0].count);
        StateTracker zone = (StateTracker) synth.queues[0].items[0];
        assertEquals(first.getPath(), zone.currentState.path);
        assertSame(zone.history, source.zones[0]);
        SourceData frames = ((MidiState) zone.history.target).data;
        assertEquals(rising.length, frames.length);
        assertEquals(rising[1234], frames.channels[0][1234], 0.0001f);

        // The zone selected, now there, takes the next sample in place.
        MenuPanelsTest.tap(play, R.id.button_slot);
        EditorJobsTest.pick("second.wav");
        assertEquals(1, synth.queues[0].count);
        assertEquals(second.getPath(), zone.currentState.path);
        assertEquals(100, ((MidiState) zone.history.target).data.length);
    }

    // ---- 4. the sample editor: markers, play from the marker, edits saved as WAV, .mrk files ----

    @Test
    public void sampleEditorPlaysFromItsMarkersAndSavesEditsWithThem() throws IOException {
        start();
        float[] rising = ramp(0f, 0.5f);
        wav(new File(FileNameUtils.getDefaultFolder(5), "job four"), "edited.wav", rising);
        openEditor();
        Dialog menu = tap(R.id.menuButton);
        MenuPanelsTest.tap(menu.findViewById(R.id.tabPlayContent), R.id.button_load);
        EditorJobsTest.enter("job four");
        click("edited.wav");
        ok(latestDialog());
        WaveformEditor waveform = editor.currentPatch;
        // The dialog loads the sample once it shows.
        for (int i = 0; i < 20 && !waveform.hasSample(); i++) {
            settle();
        }
        // The sample is set before its markers: the load ends first.
        settle();
        assertEquals(3999, waveform.getLastSampleIndex());
        assertEquals(3999, waveform.getEndPos());
        waveform.setStartPos(1000);
        waveform.setEndPos(2999);
        waveform.setMiddlePos(2000);

        // Looped, the sample plays from the middle marker to the end one and on from the start one.
        editor.statusPanel.loopButton.performLongClick();
        editor.statusPanel.playButton.performClick();
        SampleConsumer playing = Engine.Output.sampleConsumer;
        assertTrue(playing.isRunning());
        assertEquals(2999, playing.end);
        assertEquals(1000, playing.loopStart);
        float position = playing.getPosition();
        assertTrue(position >= 1000 && position <= 2999);
        waveform.stopAndReset();

        // An edit of the selection (the generate tab's silence) is saved as a WAV sample of the
        // sample's name and loaded back, with its markers; the marker file keeps them.
        MenuPanelsTest.tab(menu, editor.activity.getString(StringIds.tabGenerate));
        MenuPanelsTest.button(menu.findViewById(R.id.tabGenerateContent), "Silence").performClick();
        settle();
        File saved = new File(FileNameUtils.getDefaultFolder(5), "edited.wav");
        assertEquals(saved.getPath(), waveform.currentFile.path);
        SourceData frames = SampleValidator.decode(saved.getPath(), null);
        assertEquals(4000, frames.length);
        assertEquals(rising[999], frames.channels[0][999], 0.0001f);
        assertEquals(0f, frames.channels[0][1000], 0f);
        assertEquals(0f, frames.channels[0][2999], 0f);
        assertEquals(rising[3000], frames.channels[0][3000], 0.0001f);
        File markers = new File(StorageDirs.getProjectDir(waveform.projectName), "orig.mrk");
        // start|end|middle|mode; the middle marker stayed where the playback had got to.
        assertEquals("1000|2999|" + waveform.getMiddlePos() + "|" + waveform.mode,
                new String(java.nio.file.Files.readAllBytes(markers.toPath())));

        // The sample opened again takes its markers from the file.
        waveform.setStartPos(0);
        editor.loadSampleByName(saved.getPath(), false, false);
        settle();
        assertEquals(1000, waveform.getStartPos());
        assertEquals(2999, waveform.getEndPos());
    }

    @Test
    public void sampleEditorEndBarLetGoIsWhereThePlayEnds() throws IOException {
        start();
        File file = wav(new File(FileNameUtils.getDefaultFolder(5), "job four end"), "end.wav", ramp(0f, 0.5f));
        editor.showRecordingDialog(0, 2, SampleUtil.open(file.getPath()));
        WaveformEditor waveform = editor.currentPatch;
        for (int i = 0; i < 20 && !waveform.hasSample(); i++) {
            settle();
        }
        settle();
        editor.statusPanel.loopButton.performLongClick();
        editor.statusPanel.playButton.performClick();
        // The end bar dragged to 2000 and let go while the sample loops; then the loop is switched off.
        com.jalvilix.android.common.seekbar.HorizontalSeekBar bar = waveform.endSeekBar;
        android.widget.SeekBar.OnSeekBarChangeListener drag = bar.getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(2000);
        drag.onProgressChanged(bar, 2000, true);
        drag.onStopTrackingTouch(bar);
        editor.statusPanel.loopButton.performLongClick();
        SampleConsumer playing = Engine.Output.sampleConsumer;
        for (int i = 0; i < 100 && playing.isRunning(); i++) {
            ThreadPool.sleep(20);
        }
        assertEquals(waveform.getEndPos(), playing.getPosition(), 0f);
        assertTrue(Math.abs(waveform.getEndPos() - 2000) <= WaveformEditor.hitTolerance);
    }

    // ---- 5. recording: storage check, capture of the input, the take saved and loaded ----------

    /** Whether a dialog with this title was shown. */
    static boolean shown(String title) {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog
                    && title.equals(String.valueOf(org.robolectric.Shadows.shadowOf((AlertDialog) dialog).getTitle()))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void recorderCapturesTheInputIntoTheEditor() throws Exception {
        start();
        // The device's input: a steady level, one block every 2 ms.
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                java.util.Arrays.fill(data, offset, offset + size, (short) 8192);
                return size;
            }
        });
        try {
            openEditor();
            StatusPanel panel = editor.statusPanel;

            // Idle, the record button checks the access to the storage first.
            panel.recordButton.performClick();
            assertTrue(shown(editor.resources().getString(R.string.dlg_warning)));

            // The long click starts a capture of the input.
            panel.recordButton.performLongClick();
            settle();
            assertTrue(AppFlags.isReady());
            assertTrue(panel.recording && panel.running && panel.recordPending);
            Thread.sleep(100);

            // Pressed while capturing, the take ends, is saved as a WAV file and loads into the
            // editor.
            panel.recordButton.performClick();
            settle();
            assertTrue(!AppFlags.isReady());
            assertTrue(panel.captured && !panel.running && !panel.recordPending);
            File take = new File(StorageDirs.recordingDir(editor.currentPatch.projectName), "recording.wav");
            assertEquals(take.getPath(), editor.currentPatch.currentFile.path);
            SourceData frames = SampleValidator.decode(take.getPath(), null);
            assertTrue(frames.length > 0);
            assertEquals(frames.length, Session.state.recorder.recordedBytes / 4);
            assertEquals(0.25f, frames.channels[1][frames.length - 1], 0.0001f);
        } finally {
            org.robolectric.shadows.ShadowAudioRecord.clearSource();
        }
    }

    // ---- 6. audio export: the pattern offline to a WAV file of the render, bounce to a track ----

    /** Confirms the browser that is open under name, then waits for the export it starts. */
    void exportAs(String name) {
        AlertDialog browser = latestDialog();
        ((android.widget.EditText) browser.findViewById(ResourceIds.fileNameEdit)).setText(name);
        browser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForExport();
    }

    /** Lets the export run to its end (its done marker fires on the main thread's clock). */
    void waitForExport() {
        // The dialog's button runs on the main thread: the export starts there.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int i = 0; i < 600 && (editor.busy || PatternEditorBase.isOperationLocked()); i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            ThreadPool.sleep(20);
        }
        assertTrue(!editor.busy);
        settle();
    }

    @Test
    public void patternExportsOfflineToAWavOfItsRender() throws IOException {
        start();
        File hit = wav(new File(FileNameUtils.getDefaultFolder(5), "job six"), "hit.wav", ramp(0f, 0.5f));
        load(R.id.channelButton3, "job six", hit);
        onlyStep(player.getCurrentGrid().tracks[2]);
        // What the pattern sounds like from its start (the export has no metronome).
        player.mixer.stopped = true;
        float[] heard = play(40);

        // The save tab's export button: track 3 of the pattern, one pass, saved through the browser.
        MenuPanelsTest.tap(menu(StringIds.tabSave, R.id.tabSaveContent), R.id.exportButton);
        AlertDialog choice = latestDialog();
        ((android.widget.CheckBox) choice.findViewById(ResourceIds.channelCheck3)).setChecked(true);
        ok(choice);
        ok(latestDialog());
        exportAs("job six");

        // One pass of the pattern (16 steps at 120 BPM), its samples the render's, normalised;
        // the last block may hold the start of the next pass.
        SourceData frames = SampleValidator.decode(new File(FileNameUtils.getDefaultFolder(8), "job six.wav").getPath(), null);
        assertTrue(frames.length >= 88200 && frames.length < 88200 + 2 * player.bufferSize);
        float gain = 1f / peak(heard);
        for (int i = 0; i < heard.length; i++) {
            assertEquals(heard[i] * gain, frames.channels[0][i], 0.001f);
        }
        assertEquals(0f, peak(java.util.Arrays.copyOfRange(frames.channels[0], heard.length, 88200)), 0f);
    }

    @Test
    public void exportThatCannotWriteItsFileLeavesTheAudioRunning() throws IOException {
        start();
        load(R.id.channelButton3, "job six", wav(new File(FileNameUtils.getDefaultFolder(5), "job six"), "hit.wav", ramp(0f, 0.5f)));
        // A folder holds the name the export's file would take, so the file cannot be written.
        new File(FileNameUtils.getDefaultFolder(8), "job blocked.wav/kept").mkdirs();
        MenuPanelsTest.tap(menu(StringIds.tabSave, R.id.tabSaveContent), R.id.exportButton);
        AlertDialog choice = latestDialog();
        ((android.widget.CheckBox) choice.findViewById(ResourceIds.channelCheck3)).setChecked(true);
        ok(choice);
        ok(latestDialog());
        exportAs("job blocked");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForExport();
        assertTrue(!AudioHost.device.lock.isLocked());
    }

    @Test
    public void selectedTrackBouncesAloneAndLoadsBackIntoTheSelectedTrack() throws IOException {
        start();
        File folder = new File(FileNameUtils.getDefaultFolder(5), "job six");
        load(R.id.channelButton3, "job six", wav(folder, "hit.wav", level(0.5f, 3000)));
        load(R.id.channelButton7, null, wav(folder, "other.wav", level(0.25f, 1500)));
        ParameterBank pattern = player.getCurrentGrid();
        onlyStep(pattern.tracks[2]);
        tap(R.id.stepButton1);

        // The bounce that replaces a track's sound: track 3 alone, into the selected track 5.
        bounceInto(R.id.channelButton5);
        AlertDialog choice = latestDialog();
        for (int box : new int[]{ResourceIds.channelCheck3, ResourceIds.channelCheck7}) {
            ((android.widget.CheckBox) choice.findViewById(box)).setChecked(box == ResourceIds.channelCheck3);
        }
        ok(choice);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForExport();

        // The bounce holds track 3's hit alone (normalised: track 7's shorter hit is not in it),
        // and track 5 now plays it from its first step.
        File bounce = new File(FileNameUtils.getDefaultFolder(8), "_Bounce" + AppFlags.trackSuffix(2) + ".wav");
        SourceData frames = SampleValidator.decode(bounce.getPath(), null);
        float[] left = frames.channels[0];
        assertEquals(1f, peak(java.util.Arrays.copyOf(left, 3000)), 0.001f);
        assertEquals(left[100], left[2900], 0.001f);
        ChannelBuffer target = pattern.tracks[4];
        assertEquals(bounce.getPath(), target.getSpec().path);
        assertTrue(target.cells[0][0].active);
        assertEquals(frames.length, ((RhythmicFilterEffect) target.engine).activeState.state.data.length);
    }

    // ---- 7. level meters: each drum voice's peak detector, shown while playing ----------------

    @Test
    public void eachDrumVoiceMetersItsOwnLevelWhilePlayingAndFallsSilentAfter() throws IOException {
        start();
        load(R.id.channelButton3, "job seven", wav(new File(FileNameUtils.getDefaultFolder(5), "job seven"), "hold.wav", level(0.5f, 20000)));
        ParameterBank pattern = player.getCurrentGrid();
        onlyStep(pattern.tracks[2]);
        player.setPlaying(true, false);
        render(8);
        // The strips show 0 to 100: track 3 the level it plays at, the silent track 6 none.
        assertTrue(pattern.tracks[2].getActivity() > 10);
        assertEquals(0, pattern.tracks[5].getActivity());
        player.setPlaying(false, true);
        render(400);
        assertEquals(0, pattern.tracks[2].getActivity());
    }
}
