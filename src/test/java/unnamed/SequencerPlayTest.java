package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;



import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Playback of the player that the app's start creates, driven block by block as the engine does
 * (the engine thread stays paused): clock, tempo and swing, pattern queue and chain, live notes.
 */
@RunWith(RobolectricTestRunner.class)
public class SequencerPlayTest {

    /** Frames of one step at 120 BPM, 4 steps per beat, 44100 Hz: 1/8 s. */
    private static final double STEP = 5512.5;

    private SequencerScreen player;
    /** Frames rendered since the test started playback. */
    private long frame;
    /** Frame at which each note step rendered, and the step. */
    private final List<long[]> noteSteps = new ArrayList<long[]>();
    /** Frame at which each controller (swung) step rendered, and the step. */
    private final List<long[]> controllerSteps = new ArrayList<long[]>();

    @Before
    public void start() throws InterruptedException {
        player = StartedApp.start();
        assertTrue(player.initialized);
        assertEquals(44100, player.sampleRate);
        assertEquals(120.0F, player.getClampedTempo(), 0.0F);
        assertEquals(16, player.getCurrentLength());
        assertEquals(4, player.getTrackLength());
    }

    /**
     * Calls render() as MixBus.process does, one device block at a time, noting the steps (a
     * grid's step index is one past the step it rendered last).
     */
    private void renderFrames(long frames) {
        long end = frame + frames;
        while (frame < end) {
            int limit = (int) Math.min(player.bufferSize, end - frame);
            player.renderLimit = limit;
            int note = player.noteStep;
            int controller = player.controllerStep;
            AudioBuffer block = player.render();
            block.queue.clear();
            if (player.noteStep != note) {
                noteSteps.add(new long[] {frame, player.noteStep - 1});
            }
            if (player.controllerStep != controller) {
                controllerSteps.add(new long[] {frame, player.controllerStep - 1});
            }
            int n = block.frames;
            frame += n <= 0 || n > limit || !player.enabled ? limit : n;
        }
    }

    /** Renders until the note step has rendered (and one more frame). */
    private void renderPastStep(int step) {
        int count = noteSteps.size();
        while (noteSteps.size() == count || noteSteps.get(noteSteps.size() - 1)[1] != step) {
            count = noteSteps.size();
            renderFrames(1);
        }
    }

    @Test
    public void playAdvancesStepByStepAtTheTempoAndStopResets() {
        player.setPlaying(true, false);
        assertTrue(player.enabled);

        renderFrames(Math.round(16 * STEP) + 10);
        assertEquals(17, noteSteps.size());
        for (int k = 0; k < 17; k++) {
            long[] s = noteSteps.get(k);
            assertEquals(k % 16, s[1]);
            assertEquals(Math.round(k * STEP), s[0], 1.0);
        }
        // Step 0 of the second pass: the bar (2 s) has wrapped, the position with it.
        assertEquals(0, player.barIndex);
        assertEquals(1, player.noteStep);
        assertEquals(10 * 1e9 / 44100, player.positionTicks, 1e9 / 44100);

        player.stopPlayback(false, false, false);
        assertFalse(player.enabled);
        assertFalse(player.paused);
        assertEquals(0L, player.positionTicks);
        assertEquals(0, player.noteStep);
        assertEquals(0, player.position);
        long stoppedAt = frame;
        renderFrames(3000);
        assertEquals(0L, player.positionTicks);

        // Playing again starts from step 0 at once.
        player.setPlaying(true, false);
        renderFrames(10);
        assertEquals(stoppedAt + 3000, noteSteps.get(noteSteps.size() - 1)[0]);
        assertEquals(0, noteSteps.get(noteSteps.size() - 1)[1]);
    }

    @Test
    public void secondPlayPausesAndTheNextResumesWithoutReplayingTheStep() {
        player.setPlaying(true, false);
        renderFrames(Math.round(4.5 * STEP));
        long paused = frame;
        long ticks = player.positionTicks;

        // A second play while playing stops (posted to the thread pool), keeping the position.
        player.advance(true, false, false);
        for (int i = 0; i < 200 && player.enabled; i++) {
            ThreadPool.sleep(10);
        }
        assertFalse(player.enabled);
        assertTrue(player.paused);
        renderFrames(2000);
        assertEquals(ticks, player.positionTicks);

        player.advance(true, false, false);
        long resumed = frame;
        int before = noteSteps.size();
        renderFrames(Math.round(STEP));
        long[] next = noteSteps.get(before);
        // Step 4 is not played again: step 5 comes when the rest of step 4 has passed.
        assertEquals(5, next[1]);
        assertEquals(resumed + 5 * STEP - paused, next[0], 1.0);
    }

    @Test
    public void tempoChangeRescalesTheStepTimesAndSwingTheStepDurations() {
        player.setPlaying(true, false);
        renderPastStep(4);
        renderFrames(Math.round(STEP / 2) - 1);
        long ticks = player.positionTicks;

        player.setTempo(60.0F, true, false);
        assertEquals(60.0F, player.getClampedTempo(), 0.0F);
        assertEquals(250000000L, player.durationsB[0], 100);
        // Same place in the bar (4.5 steps), at the new tempo.
        assertEquals(2 * ticks, player.positionTicks, 2);
        long changedAt = frame;
        renderPastStep(6);
        // The rest of step 4 (half a step) and step 5 at 60 BPM: 3 steps of 120 BPM.
        assertEquals(changedAt + Math.round(STEP), noteSteps.get(noteSteps.size() - 2)[0], 1.0);
        assertEquals(changedAt + Math.round(3 * STEP), noteSteps.get(noteSteps.size() - 1)[0], 1.0);

        // Swing 66: the first step of each pair takes 66% of the pair, the second 34%. The
        // swung (controller) grid moves its odd steps later; the note grid stays straight.
        player.stopPlayback(false, false, false);
        player.setTempo(120.0F, true, false);
        player.setResolution(66);
        assertEquals(66, player.getShuffleAmount());
        noteSteps.clear();
        controllerSteps.clear();
        player.setPlaying(true, false);
        long start = frame;
        renderFrames(Math.round(4 * STEP));
        assertEquals(1, controllerSteps.get(1)[1]);
        assertEquals(start + 0.66 * 2 * STEP, controllerSteps.get(1)[0], 1.0);
        assertEquals(start + 2 * STEP, controllerSteps.get(2)[0], 1.0);
        assertEquals(start + 3.32 * STEP, controllerSteps.get(3)[0], 1.0);
        assertEquals(start + STEP, noteSteps.get(1)[0], 1.0);
    }

    @Test
    public void patternSelectedWhilePlayingTakesOverAtTheBarEnd() {
        ParameterBank first = player.tracks[0];
        ParameterBank second = player.tracks[1];
        assertSame(first, player.currentTrack);
        player.setPlaying(true, false);
        renderPastStep(5);

        player.triggerRelease(1, false);
        renderPastStep(15);
        assertEquals(0, player.activeIndex);
        assertSame(first, player.currentTrack);

        renderPastStep(0);
        assertEquals(1, player.activeIndex);
        assertSame(second, player.currentTrack);
        assertFalse(player.cursorActive);
        assertEquals(Math.round(16 * STEP), noteSteps.get(16)[0], 1.0);
    }

    @Test
    public void chainPlaysItsEntriesInTurnAndRewindsAfterTheLast() {
        for (int pattern : new int[] {2, 1, 3}) {
            EditRecord entry = new EditRecord();
            entry.index = pattern;
            assertTrue(player.appendPattern(entry));
        }
        assertEquals(3, player.getChainLength());
        player.setPlaying2(true, false);
        player.reselectFirstPattern(true);
        assertEquals(0, player.currentIndex);
        assertEquals(2, player.activeIndex);

        player.setPlaying(true, false);
        StringBuilder played = new StringBuilder();
        for (int pass = 0; pass < 5; pass++) {
            played.append(player.currentIndex).append(':').append(player.activeIndex).append(' ');
            renderPastStep(15);
            renderPastStep(0);
        }
        // Entry:pattern of each pass; after the last entry the chain starts again.
        assertEquals("0:2 1:1 2:3 0:2 1:1 ", played.toString());
    }

    @Test
    public void liveNoteIsWrittenIntoTheNearestStepOfTheSynthTrack() {
        player.toggleEnabled();
        assertTrue(player.recording);
        player.setPlaying(true, false);
        float[][] out = new float[2][player.bufferSize];
        // What is heard lags one device block behind the clock; 4.7 steps are heard here.
        long heard = Math.round(4.7 * STEP);
        long blocks = (heard + player.bufferSize) / player.bufferSize;
        for (int b = 0; b < blocks; b++) {
            AudioHost.bus.process(out, player.bufferSize);
        }
        assertEquals(0, player.columnPos);
        assertEquals(4.7, player.offset, 0.05);

        Cell cell = player.currentTrack.auxTracks[0].cells[0][5];
        int notes = cell.noteCount;
        player.queueOutputSample(0, (byte) 60, (byte) 100, true);
        // Held for three more steps, then released.
        for (int b = 0; b < Math.round(3 * STEP) / player.bufferSize + 1; b++) {
            AudioHost.bus.process(out, player.bufferSize);
        }
        player.releaseMappedNote(0, (byte) 60, true);

        assertEquals(notes + 1, cell.noteCount);
        assertEquals(60, cell.notePitches[notes]);
        assertEquals(100, cell.noteVelocities[notes]);
        assertEquals(3, cell.noteLengths[notes]);
    }

    @Test
    public void liveNoteJustBeforeTheBarEndGoesToTheFirstStepOfTheNextBar() {
        player.setTrackCount(2);
        assertEquals(2, player.getCurrentSize());
        player.toggleEnabled();
        player.setPlaying(true, false);
        float[][] out = new float[2][player.bufferSize];
        long blocks = (Math.round(15.8 * STEP) + player.bufferSize) / player.bufferSize;
        for (int b = 0; b < blocks; b++) {
            AudioHost.bus.process(out, player.bufferSize);
        }
        assertEquals(0, player.columnPos);
        assertEquals(15.8, player.offset, 0.05);

        Cell cell = player.currentTrack.auxTracks[0].cells[1][0];
        int notes = cell.noteCount;
        player.queueOutputSample(0, (byte) 64, (byte) 90, true);
        player.releaseMappedNote(0, (byte) 64, true);
        assertEquals(notes + 1, cell.noteCount);
        assertEquals(64, cell.notePitches[notes]);
        assertEquals(1, cell.noteLengths[notes]);
    }
}
