package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.EditorJobsTest.latestDialog;
import static unnamed.EditorJobsTest.settle;
import static unnamed.SampleJobsTest.level;
import static unnamed.SampleJobsTest.ok;
import static unnamed.SampleJobsTest.peak;
import static unnamed.SampleJobsTest.ramp;
import static unnamed.SampleJobsTest.wav;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.jalvilix.android.common.seekbar.HorizontalSeekBar;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

/**
 * Samples in use, each from the app's start through the drum machine page's views:
 * a sample in a synth track's zone, the sample editor's start bar, recording over a held take and
 * its discard, the bounce to a track and the export of separate channels; exports and bounces in
 * a row, a broken file chosen in the sample editor.
 */
@RunWith(RobolectricTestRunner.class)
public class SamplesInUseTest {

    final SampleJobsTest jobs = new SampleJobsTest();

    /** Where the first frame of the frames is heard (louder than 0.0001), -1 for none. */
    static int onset(float[] frames) {
        for (int i = 0; i < frames.length; i++) {
            if (Math.abs(frames[i]) > 0.0001f) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void sampleChosenForTheSynthSlotIsWhatTheSynthTrackPlays() throws IOException {
        jobs.start();
        float[] rising = ramp(0f, 0.5f);
        wav(new File(FileNameUtils.getDefaultFolder(5), "in use one"), "zone.wav", rising);
        SequencerScreen player = jobs.player;
        Instrument synth = player.getCurrentGrid().auxTracks[player.getSelectedIndex()];

        // The slot button of the MENU's play tab (bindControls) for the selected synth track: the
        // sample chosen in its browser is committed to the synth as the zone it plays.
        MenuPanelsTest.tap(jobs.menu(StringIds.tabPlay, R.id.tabPlayContent), R.id.button_slot);
        EditorJobsTest.enter("in use one");
        EditorJobsTest.pick("zone.wav");
        settle();
        assertEquals(1, synth.queues[0].count);

        // The synth track's note plays the zone's frames, at the note's level, and then ends: what
        // it adds to the pattern without it (the metronome) is the sample.
        jobs.onlyStep(synth);
        synth.cells[0][0].active = false;
        float[] without = jobs.play(40);
        synth.cells[0][0].active = true;
        float[] heard = jobs.play(40);
        for (int i = 0; i < heard.length; i++) {
            heard[i] -= without[i];
        }
        float gain = heard[2000] / rising[2000];
        assertTrue(gain > 0.05f);
        for (int i = 0; i < rising.length; i++) {
            assertEquals(gain * rising[i], heard[i], 0.001f);
        }
        assertEquals(0f, peak(Arrays.copyOfRange(heard, rising.length, heard.length)), 0f);
    }

    @Test
    public void startBarLetGoWhilePlayingIsWhereTheLoopGoesBack() throws IOException {
        jobs.start();
        File file = wav(new File(FileNameUtils.getDefaultFolder(5), "in use two"), "bar.wav", ramp(0f, 0.5f));
        ExportController editor = jobs.editor;
        jobs.openEditor();
        MenuPanelsTest.tap(jobs.menu(StringIds.tabPlay, R.id.tabPlayContent), R.id.button_load);
        EditorJobsTest.enter("in use two");
        SampleJobsTest.click("bar.wav");
        ok(latestDialog());
        WaveformEditor waveform = editor.currentPatch;
        for (int i = 0; i < 20 && !waveform.hasSample(); i++) {
            settle();
        }
        editor.statusPanel.loopButton.performLongClick();
        editor.statusPanel.playButton.performClick();
        SampleConsumer playing = Engine.Output.sampleConsumer;
        assertEquals(0, playing.loopStart);

        // The start bar dragged to 1000 and let go (the editor snaps it near there): the loop goes
        // back to that frame from now on.
        HorizontalSeekBar bar = waveform.startSeekBar;
        SeekBar.OnSeekBarChangeListener drag = bar.getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(1000);
        drag.onProgressChanged(bar, 1000, true);
        drag.onStopTrackingTouch(bar);
        int start = waveform.getStartPos();
        assertTrue(Math.abs(start - 1000) <= WaveformEditor.hitTolerance);
        assertEquals(start, playing.loopStart);
        assertTrue(playing.isRunning());
        waveform.stopAndReset();
    }

    /** The device's input: a steady level, one block every 2 ms. */
    static void steadyInput() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                ThreadPool.sleep(2);
                Arrays.fill(data, offset, offset + size, (short) 8192);
                return size;
            }
        });
    }

    @Test
    public void recordingOverAHeldTakeAsksFirstAndStopDiscardsTheNewTake() throws Exception {
        jobs.start();
        steadyInput();
        try {
            ExportController editor = jobs.editor;
            jobs.openEditor();
            StatusPanel panel = editor.statusPanel;
            panel.recordButton.performLongClick();
            settle();
            Thread.sleep(50);
            panel.recordButton.performClick();
            settle();
            File take = new File(editor.currentPatch.currentFile.path);
            int frames = SampleValidator.decode(take.getPath(), null).length;
            assertTrue(panel.captured && frames > 0);

            // Record again over the take the editor holds: the question comes first, and only its
            // OK starts a capture (into the take's file).
            int shown = ShadowDialog.getShownDialogs().size();
            panel.recordButton.performClick();
            assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
            assertTrue(!AppFlags.isReady());
            assertEquals(frames, SampleValidator.decode(take.getPath(), null).length);
            ok(latestDialog());
            assertTrue(AppFlags.isReady());
            Thread.sleep(50);

            // The recorder's stop button gives the new take up: the capture ends and its file goes.
            panel.stopButton.performClick();
            settle();
            assertTrue(!AppFlags.isReady());
            assertTrue(!take.exists());
            assertTrue(!panel.recording && !panel.captured);
        } finally {
            ShadowAudioRecord.clearSource();
        }
    }

    @Test
    public void trackBouncedIntoPlaysTheBounceFromItsFirstStep() throws IOException {
        jobs.start();
        float[] hit = level(0.5f, 3000);
        File folder = new File(FileNameUtils.getDefaultFolder(5), "in use four");
        jobs.load(R.id.channelButton3, "in use four", wav(folder, "hit.wav", hit));
        ParameterBank pattern = jobs.player.getCurrentGrid();
        jobs.onlyStep(pattern.tracks[2]);

        // The bounce of track 3 alone into the selected track 5: the recording choice's long press.
        jobs.bounceInto(R.id.channelButton5);
        ok(latestDialog());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        jobs.waitForExport();
        ChannelBuffer target = pattern.tracks[4];
        SourceData bounce = SampleValidator.decode(target.getSpec().path, null);

        // Track 5 alone: its first step plays the bounced file's frames.
        pattern.tracks[2].cells[0][0].active = false;
        // What plays without the step (the metronome) is taken off.
        target.cells[0][0].active = false;
        float[] without = jobs.play(20);
        target.cells[0][0].active = true;
        float[] heard = jobs.play(20);
        for (int i = 0; i < heard.length; i++) {
            heard[i] -= without[i];
        }
        float gain = heard[100] / bounce.channels[0][100];
        assertTrue(gain > 0.05f);
        for (int i = 0; i < heard.length; i++) {
            assertEquals(gain * bounce.channels[0][i], heard[i], 0.001f);
        }
    }

    /**
     * Tracks 3 (on step 1) and 6 (on the step of the step button) exported from the save tab's
     * export button, each to a file of its own, under name; the files' path before their suffix.
     */
    String exportThirdAndSixth(String name, int sixthStep) throws IOException {
        jobs.start();
        File folder = new File(FileNameUtils.getDefaultFolder(5), name);
        jobs.load(R.id.channelButton3, name, wav(folder, "first.wav", level(0.5f, 2000)));
        jobs.load(R.id.channelButton6, null, wav(folder, "second.wav", level(0.25f, 1500)));
        jobs.onlyStep(jobs.player.getCurrentGrid().tracks[2]);
        jobs.tap(sixthStep);
        MenuPanelsTest.tap(jobs.menu(StringIds.tabSave, R.id.tabSaveContent), R.id.exportButton);
        AlertDialog choice = latestDialog();
        ((CheckBox) choice.findViewById(ResourceIds.channelCheck3)).setChecked(true);
        ((CheckBox) choice.findViewById(ResourceIds.channelCheck6)).setChecked(true);
        ((android.widget.RadioButton) choice.findViewById(ResourceIds.optionRadio)).setChecked(true);
        ok(choice);
        ok(latestDialog());
        jobs.exportAs(name);
        return FileNameUtils.joinPath(FileNameUtils.getDefaultFolder(8), name);
    }

    @Test
    public void separateChannelsExportEachFromThePatternStart() throws IOException {
        String saved = exportThirdAndSixth("in use five", R.id.stepButton2);

        // Track 3's hit starts the first file, track 6's second step (5512.5 frames at 120 BPM)
        // the second, with nothing of it before.
        float[] third = SampleValidator.decode(saved + AppFlags.trackSuffix(2) + ".wav", null).channels[0];
        float[] sixth = SampleValidator.decode(saved + AppFlags.trackSuffix(5) + ".wav", null).channels[0];
        assertEquals(0, onset(third));
        assertEquals(5512, onset(sixth), 1);
        assertEquals(1f, peak(Arrays.copyOfRange(sixth, 5513, 5513 + 1500)), 0.001f);
    }

    /** The bounce of track 3 alone into track 5 (the recording choice's long press); the file. */
    File bounceThirdIntoFifth() {
        jobs.bounceInto(R.id.channelButton5);
        AlertDialog choice = latestDialog();
        for (int box : new int[]{ResourceIds.channelCheck3, ResourceIds.channelCheck5, ResourceIds.channelCheck6}) {
            ((CheckBox) choice.findViewById(box)).setChecked(box == ResourceIds.channelCheck3);
        }
        ok(choice);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        jobs.waitForExport();
        return new File(FileNameUtils.getDefaultFolder(8), "_Bounce" + AppFlags.trackSuffix(2) + ".wav");
    }

    @Test
    public void exportsAndABounceInARowEachStartAtThePatternStart() throws IOException {
        // Tracks 3 and 6 both on step 1: track 6's export, right after track 3's, starts with its
        // step 1, and so does the bounce after them.
        String saved = exportThirdAndSixth("in use six", R.id.stepButton1);
        assertEquals(0, onset(SampleValidator.decode(saved + AppFlags.trackSuffix(2) + ".wav", null).channels[0]));
        assertEquals(0, onset(SampleValidator.decode(saved + AppFlags.trackSuffix(5) + ".wav", null).channels[0]));
        assertEquals(0, onset(SampleValidator.decode(bounceThirdIntoFifth().getPath(), null).channels[0]));
    }

    @Test
    public void secondBounceToTheSameFileIsWhatTheTrackPlays() throws IOException {
        jobs.start();
        File folder = new File(FileNameUtils.getDefaultFolder(5), "in use seven");
        jobs.load(R.id.channelButton3, "in use seven", wav(folder, "hit.wav", level(0.5f, 2000)));
        ParameterBank pattern = jobs.player.getCurrentGrid();
        jobs.onlyStep(pattern.tracks[2]);
        bounceThirdIntoFifth();

        // The MENU closed, track 3 gets its second step: the second take, into the same file, is
        // what track 5 holds.
        jobs.editor.dialog.cancel();
        jobs.tap(R.id.channelButton3);
        jobs.tap(R.id.stepButton2);
        float[] take = SampleValidator.decode(bounceThirdIntoFifth().getPath(), null).channels[0];
        float[] held = ((RhythmicFilterEffect) pattern.tracks[4].engine).activeState.state.data.channels[0];
        assertTrue(peak(Arrays.copyOfRange(take, 5513, 5513 + 2000)) > 0.1f);
        assertTrue(Arrays.equals(take, held));
    }

    @Test
    public void brokenFileChosenInTheSampleEditorLeavesItsSample() throws IOException {
        jobs.start();
        File folder = new File(FileNameUtils.getDefaultFolder(5), "in use eight");
        File good = wav(folder, "good.wav", level(0.3f, 3000));
        java.nio.file.Files.write(new File(folder, "broken.wav").toPath(), "not a sample".getBytes());
        jobs.openEditor();
        View play = jobs.menu(StringIds.tabPlay, R.id.tabPlayContent);
        MenuPanelsTest.tap(play, R.id.button_load);
        EditorJobsTest.enter("in use eight");
        SampleJobsTest.click("good.wav");
        ok(latestDialog());
        WaveformEditor waveform = jobs.editor.currentPatch;
        assertEquals(good.getPath(), waveform.currentFile.path);

        // The broken file picked in the browser shows the error; OK leaves the editor's sample.
        MenuPanelsTest.tap(play, R.id.button_load);
        AlertDialog browser = latestDialog();
        SampleJobsTest.click("broken.wav");
        assertTrue(SampleJobsTest.shown(jobs.editor.resources().getString(StringIds.errorTitle)));
        ok(browser);
        assertEquals(good.getPath(), waveform.currentFile.path);
        assertTrue(waveform.hasSample());
    }
}
