package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalvilix.rhythm.GstomperMain;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The pages the drum machine page's buttons open, from the app's start, through each page's own
 * views: pattern settings (timing), the pattern pads (patterns), effect settings (effect edit) and
 * master settings (its long press). What a control sets is checked where render() plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    SequencerScreen player;
    GstomperMain main;

    @Before
    public void start() throws InterruptedException {
        player = StartedApp.start();
        main = Robolectric.buildActivity(GstomperMain.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        idle();
        // The test renders the pattern itself, block by block.
        Engine.current.pause();
        Thread.sleep(100);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page that a tap on the drum machine page's button opens. */
    View open(int button) {
        main.findViewById(button).performClick();
        idle();
        return main.phoneController.getActivePage().rootView;
    }

    static void click(View page, int id, int times) {
        for (int i = 0; i < times; i++) {
            page.findViewById(id).performClick();
            idle();
        }
    }

    /** Taps the tempo step button until it shows step (at most once round its three steps). */
    static void tempoStep(View page, String step) {
        for (int i = 0; i < 3 && !step.equals(text(page, R.id.tempoStepButton)); i++) {
            click(page, R.id.tempoStepButton, 1);
        }
        assertEquals(step, text(page, R.id.tempoStepButton));
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Frames rendered since the test started playback, and the frame and number of each note step. */
    long frame;
    final List<long[]> steps = new ArrayList<long[]>();
    /** The frame and number of each controller (swung) step. */
    final List<long[]> swungSteps = new ArrayList<long[]>();

    /** Calls render() as the engine does, one device block at a time, noting the steps it plays. */
    void render(long frames) {
        long end = frame + frames;
        while (frame < end) {
            int limit = (int) Math.min(player.bufferSize, end - frame);
            player.renderLimit = limit;
            int note = player.noteStep;
            int swung = player.controllerStep;
            AudioBuffer block = player.render();
            block.queue.clear();
            if (player.noteStep != note) {
                steps.add(new long[] {frame, player.noteStep - 1});
            }
            if (player.controllerStep != swung) {
                swungSteps.add(new long[] {frame, player.controllerStep - 1});
            }
            int n = block.frames;
            frame += n <= 0 || n > limit || !player.enabled ? limit : n;
        }
    }

    @Test
    public void patternSettingsSetTheTempoStepsAndBeatDivisionThatRenderPlays() {
        View page = open(R.id.timingButton);
        // The tempo step goes 1, 5, 10 (and stays as the app last left it); up and down move the tempo by it.
        tempoStep(page, "5");
        click(page, R.id.tempoUpButton, 7);
        click(page, R.id.tempoDownButton, 1);
        assertEquals(150.0F, player.getClampedTempo(), 0.0F);
        assertEquals("150.0", text(page, R.id.tempoText));

        click(page, R.id.lengthDownButton, 4);
        assertEquals("12", text(page, R.id.lengthText));

        // Eight steps a beat, after the question.
        click(page, R.id.beatDiv8Button, 1);
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(8, player.beatDivision());

        // At 150 BPM and 8 steps a beat a step lasts 2205 frames; the pattern turns after 12.
        player.setPlaying(true, false);
        render(13 * 2205 + 10);
        assertEquals(14, steps.size());
        for (int k = 0; k < 14; k++) {
            assertEquals(k % 12, steps.get(k)[1]);
            assertEquals(k * 2205, steps.get(k)[0], 1.0);
        }
    }

    /** The pad of the pattern selector page that plays pattern (0-based) of its page. */
    static View pad(View page, int pattern) {
        android.view.ViewGroup pads = page.findViewById(R.id.patternPads);
        return ((android.view.ViewGroup) pads.getChildAt(pattern / 4)).getChildAt(pattern % 4);
    }

    @Test
    public void aPatternPadMakesItsPatternTheOneThatPlaysFromTheBarEnd() {
        // In this edition the patterns button opens the channel page; the other editions' patterns
        // button opens the pattern selector, as this does.
        main.scheduleSetTab(ScreenFactoryBase.PATTERN_SELECTOR_ID);
        idle();
        View page = main.phoneController.getActivePage().rootView;
        assertEquals("3", ((TextView) pad(page, 2)).getText().toString());
        ParameterBank third = player.tracks[2];
        player.setPlaying(true, false);
        render(5 * 5513);

        pad(page, 2).performClick();
        render(10 * 5513);
        assertEquals(0, player.activeIndex);
        // At the end of the bar (16 steps at 120 BPM) render() goes on with the third pattern.
        render(2 * 5513);
        assertEquals(2, player.activeIndex);
        assertSame(third, player.currentTrack);
        assertEquals(16 * 5512.5, steps.get(16)[0], 1.0);
        assertEquals(0, steps.get(16)[1]);
    }

    /** A drag of a slider of the page to progress, as the slider tells its listener. */
    static void drag(View page, int id, int progress) {
        com.jalvilix.android.common.seekbar.VerticalSeekBar bar = page.findViewById(id);
        bar.setProgress(progress);
        bar.<com.jalvilix.android.common.seekbar.VerticalSeekBar.OnSliderChangeListener>getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    @Test
    public void effectSettingsSetTheEffectBusesAndTheInsertSlotsOfTheSelectedTracks() {
        View page = open(R.id.effectEditButton);
        View bus = page.findViewById(R.id.busRow2);
        drag(bus, R.id.yBar, 70);
        drag(bus, R.id.xBar, 20);
        ParameterGroup second = player.getCurrentGrid().busTracks[1].params;
        assertEquals(70, second.getParameterByte(0));
        assertEquals(20, second.getParameterByte(1));
        // The alternate page's bars set the pair after it.
        click(bus, R.id.altPageButton, 1);
        assertTrue(bus.findViewById(R.id.altPageButton).isSelected());
        drag(bus, R.id.yBar, 33);
        assertEquals(33, second.getParameterByte(3));
        // The pad toggle shows the xy pad instead of the bars.
        click(bus, R.id.padToggle, 1);
        assertEquals(View.VISIBLE, bus.findViewById(R.id.xyPad).getVisibility());

        View drumSlot = page.findViewById(R.id.drumLane).findViewById(R.id.laneEntry2);
        drag(drumSlot, R.id.xBar, 64);
        assertEquals(64, player.getCurrentGrid().tracks[0].slots[1].params.getParameterByte(1));
        View synthSlot = page.findViewById(R.id.synthLane).findViewById(R.id.laneEntry1);
        drag(synthSlot, R.id.yBar, 12);
        assertEquals(12, player.getCurrentGrid().auxTracks[0].slots[0].params.getParameterByte(0));

        // Opened again with track 3 selected, the drum lane names, edits and sounds track 3.
        main.phoneController.navigateUp();
        click(main.phoneController.getActivePage().rootView, R.id.channelButton3, 1);
        View drumLane = open(R.id.effectEditButton).findViewById(R.id.drumLane);
        assertEquals(ViewUtils.formatSampleName(2), text(drumLane, R.id.laneTriggerButton));
        drag(drumSlot, R.id.xBar, 43);
        assertEquals(43, player.getCurrentGrid().tracks[2].slots[1].params.getParameterByte(1));
        assertEquals(64, player.getCurrentGrid().tracks[0].slots[1].params.getParameterByte(1));
        click(drumLane, R.id.laneTriggerButton, 1);
        assertTrue(player.buttonViews[2].padButton.isActivated());
        // While playing and recording, a tap sounds the track too.
        player.toggleEnabled();
        player.setPlaying(true, false);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(player.buttonViews[2].padButton.isActivated());
        click(drumLane, R.id.laneTriggerButton, 1);
        assertTrue(player.buttonViews[2].padButton.isActivated());
    }
    @Test
    public void masterSettingsSetTheFaderTheSwingThatRenderPlaysAndTheChannelsEq() {
        assertTrue(main.findViewById(R.id.effectEditButton).performLongClick());
        idle();
        View page = main.phoneController.getActivePage().rootView;
        drag(page, R.id.masterFader, 40);
        assertEquals(40, player.bpmValue);
        // The mode button switches the fader to the fine value.
        click(page, R.id.masterFaderModeButton, 1);
        assertTrue(page.findViewById(R.id.masterFaderModeButton).isSelected());
        drag(page, R.id.masterFader, 30);
        assertEquals(30, player.maxValue);
        assertEquals(40, player.bpmValue);

        // Swing 66: every second (swung) step comes 0.66 of two steps after the one before.
        drag(page, R.id.masterSwingBar, 16);
        assertEquals(66, player.getCurrentStep());
        player.setPlaying(true, false);
        render(4 * 5513);
        assertEquals(1, swungSteps.get(1)[1]);
        assertEquals(0.66 * 2 * 5512.5, swungSteps.get(1)[0], 1.0);
        assertEquals(2 * 5512.5, swungSteps.get(2)[0], 1.0);
        player.stopPlayback(false, false, false);

        // The channel panel edits the selected drum track's EQ and output gain.
        ChannelBuffer track = player.getCurrentGrid().tracks[player.currentSlot];
        drag(page.findViewById(R.id.eqBand1), R.id.eqFrequencyBar, 80);
        assertEquals(80, player.getParamValue(track, 18));
        drag(page.findViewById(R.id.eqBand3), R.id.eqGainBar, 150);
        assertEquals(50, player.getParamValue(track, 23));
        drag(page, R.id.channelGainBar, 90);
        assertEquals(-10, player.getParamValue(track, 26));

        // Opened again with track 6 selected, the channel panel edits and sounds track 6.
        main.phoneController.navigateUp();
        click(main.phoneController.getActivePage().rootView, R.id.channelButton6, 1);
        assertTrue(main.findViewById(R.id.effectEditButton).performLongClick());
        idle();
        drag(page, R.id.channelGainBar, 66);
        assertEquals(-34, player.getParamValue(player.getCurrentGrid().tracks[5], 26));
        assertEquals(-10, player.getParamValue(track, 26));
        click(page, R.id.channelPlayButton, 1);
        assertTrue(player.buttonViews[5].padButton.isActivated());
    }

    @Test
    public void theDrumMachinePagesModeTogglesSetTheEditModeTheStepLockAndTheEditStep() {
        View page = main.phoneController.getActivePage().rootView;
        click(page, R.id.hpfToggle, 1);
        assertEquals(2, player.editMode);
        click(page, R.id.pToggle, 1);
        assertEquals(5, player.editMode);
        click(page, R.id.pToggle, 1);
        assertEquals(0, player.editMode);

        click(page, R.id.eqToggle, 1);
        assertTrue(player.autoInit);
        click(page, R.id.panRightButton, 2);
        click(page, R.id.panLeftButton, 1);
        assertEquals(1, player.editStep);
        assertTrue(page.findViewById(R.id.panRightButton).performLongClick());
        assertEquals(5, player.editStep);
        // A long press on the hold toggle switches sticky mode, which the toggle shows selected.
        assertTrue(page.findViewById(R.id.ksToggle).performLongClick());
        assertTrue(player.stickyMode);
        assertTrue(page.findViewById(R.id.ksToggle).isSelected());
    }

    @Test
    public void theDrumMachinePagesTrackButtonFlashesAtEachStepItsTrackPlays() {
        View page = main.phoneController.getActivePage().rootView;
        click(page, R.id.stepButton2, 1);
        click(page, R.id.stepButton3, 1);
        View button = player.buttonViews[player.currentSlot].padButton;
        player.setPlaying(true, false);
        for (int k = 0; k < 2; k++) {
            render((k + 1) * 5513 + 100 - frame);
            assertTrue(button.isPressed());
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            assertFalse(button.isPressed());
        }
    }

    @Test
    public void theInputAndControlPanelsDoWhatTheirButtonsSay() {
        assertTrue(main.findViewById(R.id.effectEditButton).performLongClick());
        idle();
        View master = main.phoneController.getActivePage().rootView;
        // A long press on the input switches the selected drum track's input.
        boolean enabled = player.getCurrentGrid().tracks[player.currentSlot].primary;
        assertTrue(master.findViewById(R.id.inputButton).performLongClick());
        assertEquals(!enabled, player.getCurrentGrid().tracks[player.currentSlot].primary);
        assertEquals(enabled ? "Input: 1" : "Input: 2", ShadowToast.getTextOfLatestToast());
        click(master, R.id.inputResetButton, 1);
        assertEquals(100, player.getCurrentGrid().master.params.getParameterByte(0));

        main.phoneController.navigateUp();
        View effects = open(R.id.effectEditButton);
        click(effects, R.id.stepLockToggle, 1);
        assertTrue(player.autoInit);
        // The mode button steps the panel mode: mute, solo, play.
        click(effects, R.id.panelModeButton, 1);
        assertEquals(3, player.channel);
        assertEquals("Solo", text(effects, R.id.panelModeButton));
    }

    @Test
    public void theEditPositionStepsOverThePatternsBarsAndAStepTapEditsThatBar() {
        View timing = open(R.id.timingButton);
        click(timing, R.id.barsUpButton, 2);
        assertEquals("3", text(timing, R.id.barsText));
        main.phoneController.navigateUp();
        View effects = open(R.id.effectEditButton);
        // Back from the first bar goes to the last; on from the last to the first. The position
        // text shows bar and step, the lanes' pattern row the bar.
        click(effects, R.id.editPositionBackButton, 1);
        assertEquals(2, player.bankIndex2);
        assertEquals("3:1", text(effects, R.id.editPositionText));
        click(effects, R.id.editPositionForwardButton, 2);
        assertEquals(1, player.bankIndex2);
        assertEquals("2:1", text(effects, R.id.editPositionText));
        android.view.ViewGroup patterns = effects.findViewById(R.id.lanePatterns);
        assertTrue(patterns.getChildAt(1).isSelected());
        assertFalse(patterns.getChildAt(0).isSelected());

        main.phoneController.navigateUp();
        click(main.phoneController.getActivePage().rootView, R.id.stepButton5, 1);
        Cell[][] steps = player.getSelectedTrack().cells;
        assertTrue(steps[1][4].active);
        assertFalse(steps[0][4].active);
    }

    @Test
    public void theChannelPanelsGainSwitchSetsItsTrackAndThePlayButtonsSoundTheirTracks() {
        assertTrue(main.findViewById(R.id.effectEditButton).performLongClick());
        idle();
        View master = main.phoneController.getActivePage().rootView;
        ChannelBuffer track = player.getCurrentGrid().tracks[player.currentSlot];
        // "Gain on" switches the track's output gain, which the channel's name shows lit.
        click(master, R.id.channelGainToggle, 1);
        assertEquals(1, track.engine.getFlagByte(13));
        assertTrue(master.findViewById(R.id.channelName).isActivated());
        click(master, R.id.channelGainToggle, 1);
        assertEquals(0, track.engine.getFlagByte(13));
        assertFalse(master.findViewById(R.id.channelName).isActivated());

        // The drum slot's play button sounds its track, whose button lights.
        click(master, R.id.channelPlayButton, 1);
        assertTrue(player.buttonViews[player.currentSlot].padButton.isActivated());

        // The synth lane's play button (effect settings) sounds its part.
        main.phoneController.navigateUp();
        View synthLane = open(R.id.effectEditButton).findViewById(R.id.synthLane);
        click(synthLane, R.id.laneTriggerButton, 1);
        float[][] block = new float[2][256];
        assertTrue(player.getCurrentGrid().auxTracks[player.activeIndex2].engine.processAudio(block, 256, 0));
        assertTrue(block[0][100] != 0.0F);
    }

    @Test
    public void aTapOnThePatternGridSelectsThePatternThatRenderPlays() {
        assertTrue(main.findViewById(R.id.menuButton).performLongClick());
        idle();
        android.app.Dialog grid = ShadowDialog.getLatestDialog();
        ParameterBank third = player.tracks[2];
        grid.findViewById(R.id.stepButton3).performClick();
        idle();
        assertEquals(2, player.activeIndex);
        player.setPlaying(true, false);
        render(2 * 5513);
        assertSame(third, player.currentTrack);
        assertEquals(1, steps.get(1)[1]);
    }
}
