/*
 * Drives the drum machine page through its views and checks the sequencer model behind them. Each
 * test starts the app and builds a fresh activity in start. The helpers give short paths to views,
 * step cells, pad dialogs, their copy and clear pages, and OK buttons. Dialogs are read back
 * through ShadowDialog.getLatestDialog, so every helper idles the looper after a click before
 * fetching the dialog. stop resets static settings that outlive the test instance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomTabHost;
import com.jalvilix.rhythm.GstomperMain;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The drum machine page (PlayerScreen) as the start shows it: its channel buttons, step rows,
 * play-mode button, level meter and page buttons; the pad dialog its channel buttons open, and the
 * track copy and clear dialogs of the pad dialog's pages (TrackDialogHelper).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {

    /**
     * The model that StartedApp.start returns; the tests read its tracks, current slot, page
     * offset and patterns directly.
     */
    private SequencerScreen player;
    private GstomperMain main;
    /**
     * Kept besides main so that the exit test can destroy the activity after it finishes.
     */
    private org.robolectric.android.controller.ActivityController<GstomperMain> activity;

    @Before
    public void start() {
        player = StartedApp.start();
        activity = Robolectric.buildActivity(GstomperMain.class, new Intent()).setup();
        main = activity.get();
        // Runs whatever setup posted before any test touches a view.
        idle();
    }

    @After
    public void stop() {
        // Static fields survive between tests in the same process, so a mode or tab a test leaves
        // behind would change the next test.
        Preferences.autoHideOverlay = false;
        ParameterEditor.lastTabTag = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private Cell step(int track, int step) {
        // Track and step are zero-based, and the cell comes from bar bankIndex2 of the current
        // grid: step(2, 4) is channel button 3's fifth step, stepButton5.
        return player.getCurrentGrid().tracks[track].cells[player.bankIndex2][step];
    }

    /** The pad dialog of a channel button, opened by its long press, on the tab titled tab. */
    private Dialog padDialog(int channelButton, int tab) {
        // The long press must report itself as handled, or the test fails here before it reads a
        // stale dialog.
        assertTrue(view(channelButton).performLongClick());
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        CustomTabHost tabs = dialog.findViewById(android.R.id.tabhost);
        // The tab is picked by its title string, which serves as the tag here.
        tabs.setCurrentTabHostTabByTag(main.getString(tab));
        idle();
        return dialog;
    }

    private static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void channelButtonsSelectTracksWhoseStepsTheStepRowsEdit() {
        assertEquals("3", ((TextView) view(R.id.channelButton3)).getText().toString());
        view(R.id.channelButton3).performClick();
        idle();
        // Button labels are one-based and slots are zero-based: button "3" selects slot 2.
        assertEquals(2, player.currentSlot);

        view(R.id.stepButton5).performClick();
        assertTrue(step(2, 4).active);
        assertTrue(view(R.id.stepButton5).isSelected());
        // Track 1 keeps its step, which shows the row edited only the selected track.
        assertFalse(step(1, 4).active);

        // In velocity mode (the mode strip's gate toggle) the row's slider sets the step's velocity, as a drag does.
        view(R.id.clipToggle).performClick();
        VerticalSeekBar slider = (VerticalSeekBar) view(R.id.stepSeekBar5);
        assertEquals(step(2, 4).velocity, slider.getProgress());
        // The listener is called with fromUser true, because a real drag cannot be simulated; 90
        // lands in the step's velocity.
        slider.<VerticalSeekBar.OnSliderChangeListener>getOnSeekBarChangeListener().onProgressChanged(slider, 90, true);
        assertEquals(90, step(2, 4).velocity);

        view(R.id.stepButton5).performClick();
        // A second tap on the same step turns it off again.
        assertFalse(step(2, 4).active);
    }

    @Test
    public void channelButtonsShowTheDrumPagesOwnMode() {
        // In Select & Play the selected track's button shows "on", not the channel page's play image.
        view(R.id.channelButton3).performClick();
        // Compares drawable identity against the track's own on background.
        assertEquals(player.buttonViews[2].onBg, view(R.id.channelButton3).getBackground());
    }

    @Test
    public void playModeButtonPicksTheTouchModeFromItsMenu() {
        TextView modeButton = (TextView) view(R.id.playModeButton);
        assertEquals("Select & Play", modeButton.getText().toString());
        modeButton.performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        // The current mode's item is disabled.
        assertFalse(menu.findViewById(R.id.modeItem0).isEnabled());
        menu.findViewById(R.id.modeItem2).performClick();
        idle();
        assertFalse(menu.isShowing());
        assertEquals(2, player.pageOffset);
        assertEquals("Mute", modeButton.getText().toString());

        // In mute mode a tap on a channel button mutes its track.
        view(R.id.channelButton2).performClick();
        // tracks[1] is channel button 2's track; in this mode a tap sets its envelopeOn.
        assertTrue(player.getCurrentGrid().tracks[1].envelopeOn);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void levelMeterShowsTheOutputLevel() throws InterruptedException {
        // The engine's loop meters each block it plays; here the test hands the meter its block.
        Engine.current.pause();
        Thread.sleep(100);
        // One block with frames 0.9 and -0.5 and a count of 2; the larger magnitude, 0.9, shows as
        // progress 90 with level filter 9, and in the later block 0.3 shows as 30 with filter 0.
        Session.state.meter(new float[][]{{0.9F, -0.5F}}, 2);
        // Five seconds of looper time let the timed meter refresh run.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        android.widget.ProgressBar bar = (android.widget.ProgressBar) view(R.id.levelBar);
        assertEquals(90, bar.getProgress());
        assertEquals(ThemeColors.levelFilters()[9].getColorAdd(), levelColor(bar));

        // Up to 40 the bar stays green; it is read again at the next tick.
        Session.state.meter(new float[][]{{0.3F}}, 1);
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(30, bar.getProgress());
        assertEquals(ThemeColors.levelFilters()[0].getColorAdd(), levelColor(bar));
    }

    /** The colour the level bar's progress is drawn in. */
    private static int levelColor(android.widget.ProgressBar bar) {
        android.graphics.drawable.LayerDrawable layers = (android.graphics.drawable.LayerDrawable) bar.getProgressDrawable();
        // The progress layer must be a ClipDrawable wrapping a drawable tinted by a
        // LightingColorFilter; its add colour is the shade. Any other drawable makes a cast fail.
        android.graphics.drawable.ClipDrawable progress = (android.graphics.drawable.ClipDrawable) layers.findDrawableByLayerId(android.R.id.progress);
        return ((android.graphics.LightingColorFilter) progress.getDrawable().getColorFilter()).getColorAdd();
    }

    @Test
    public void pageButtonsOpenTheirPagesAndBackReturns() {
        // Each row pairs a page button with the screen id it must make active.
        int[][] buttons = {
                {R.id.mixerButton, ScreenFactoryBase.MIXER_ID},
                {R.id.effectEditButton, ScreenFactoryBase.EFX_SETTINGS_ID},
                {R.id.timingButton, ScreenFactoryBase.PATTERN_SETTINGS_ID},
                {R.id.patternSetButton, ScreenFactoryBase.DRUM_PADS_ID}};
        PhoneController pages = main.phoneController;
        // Remembered so that every back press can be checked to return to this same page object.
        CancelListener drumMachine = pages.getActivePage();
        for (int[] button : buttons) {
            view(button[0]).performClick();
            idle();
            assertEquals(pages.screens.get(button[1]), pages.getActivePage());
            assertEquals(View.VISIBLE, pages.getActivePage().rootView.getVisibility());
            // Goes through the dispatcher, as the system back key does.
            main.getOnBackPressedDispatcher().onBackPressed();
            idle();
            assertEquals(drumMachine, pages.getActivePage());
            assertEquals(View.VISIBLE, drumMachine.rootView.getVisibility());
        }
        // A long press on the effect edit button opens the master settings.
        assertTrue(view(R.id.effectEditButton).performLongClick());
        idle();
        assertEquals(pages.screens.get(ScreenFactoryBase.MASTER_SETTINGS_ID), pages.getActivePage());
    }

    @Test
    public void exitButtonAsksToExit() {
        view(R.id.exitButton).performClick();
        idle();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.exitTitle), shadowOf(exit).getTitle().toString());

        // Exiting saves the work and closes the app; the save stays for the next start.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The settle and 200 ms of looper time let the save and the finish run before the activity
        // is destroyed.
        EditorJobsTest.settle();
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertTrue(main.isFinishing());
        activity.destroy();
        // The file type, and from it the file extension, depends on the edition: 6 for the bank
        // edition, 7 for the kit edition, 1 otherwise.
        int type = ConfigCheck.isBankEdition() ? 6 : ConfigCheck.isKitEdition() ? 7 : 1;
        java.io.File autosave = new java.io.File(StorageDirs.getAppDir(main.getPackageName()),
                "autosave" + FileNameUtils.extension(type, true));
        // File.length returns 0 for a missing file, so this checks that the save exists and is not
        // empty.
        assertTrue(autosave.getPath(), autosave.length() > 0);
    }

    @Test
    public void padDialogOfAChannelReachesItsTrack() {
        Dialog dialog = padDialog(R.id.channelButton4, StringIds.tabToggle);
        dialog.findViewById(ResourceIds.muteGroup1Toggle).performClick();
        assertTrue(player.getParameterBank().armed[3]);
        // The muted state is read first, so the assertion holds whichever state the track starts
        // in.
        boolean muted = player.getParameterBank().tracks[3].muted;
        dialog.findViewById(ResourceIds.secondOptionToggle).performClick();
        assertEquals(!muted, player.getParameterBank().tracks[3].muted);
    }

    @Test
    public void padDialogPagesCopyATrackCopyItToAllAndClearIt() {
        // The marker every copy should carry: track 1's third step.
        step(0, 2).active = true;
        Dialog copy = openPage(R.id.channelButton1, StringIds.tabVelocity, ResourceIds.velocityTabPanel, ResourceIds.editPageButton);
        ok(copy);
        // The copy waits in the clipboard: a long press on another track pastes it.
        view(R.id.channelButton6).performLongClick();
        idle();
        assertTrue(step(5, 2).active);

        // The alternate page button is copy-to-all: each pattern in player.tracks must get the
        // marker.
        Dialog toAll = openPage(R.id.channelButton1, StringIds.tabVelocity, ResourceIds.velocityTabPanel, ResourceIds.altEditPageButton);
        ok(toAll);
        for (ParameterBank pattern : player.tracks) {
            assertTrue(pattern.tracks[0].cells[player.bankIndex2][2].active);
        }

        // Gives track 6 a named sample, so the clear's sample box has something to empty.
        player.getCurrentGrid().tracks[5].loadSpec(new SampleInfo("kick", null));
        Dialog clear = openPage(R.id.channelButton6, StringIds.tabMidi, ResourceIds.midiTabPanel, ResourceIds.editPageButton);
        ok(clear);
        // Confirms the second dialog that the clear page's OK opens.
        ok(ShadowDialog.getLatestDialog());
        assertFalse(step(5, 2).active);
        // With the sample box, the clear empties the track's sample too.
        assertEquals("", player.getCurrentGrid().tracks[5].getSpec().name);
        // The clear of track 6 leaves track 1 untouched.
        assertTrue(step(0, 2).active);
    }

    /** The copy or clear dialog that a page button of a channel's pad dialog opens. */
    private Dialog openPage(int channelButton, int tab, int panel, int button) {
        Dialog pad = padDialog(channelButton, tab);
        pad.findViewById(panel).findViewById(button).performClick();
        idle();
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        // The pad dialog stays under the page until back closes it.
        pad.onBackPressed();
        return page;
    }

    /** A WAV file of a few frames of 16-bit mono sound. */
    private static void writeWav(java.io.File file) throws java.io.IOException {
        // A 44-byte header plus 200 data bytes, which are 100 16-bit samples; the RIFF size is the
        // file length minus 8, and the byte rate 88200 is 44100 frames times 2 bytes. The samples
        // alternate between +8000 and -8000, so the data is not silent.
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + 200).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + 200).put("WAVE".getBytes());
        wav.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(44100).putInt(88200)
                .putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes()).putInt(200);
        for (int i = 0; i < 100; i++) {
            wav.putShort((short) (i % 2 == 0 ? 8000 : -8000));
        }
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            out.write(wav.array());
        }
    }

    /** Runs the main looper until the selected track's sample is called name. */
    private void awaitSample(String name) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds; each round idles the looper so the
        // result can be posted, and the final assertion names the sample that was actually loaded.
        for (int i = 0; i < 200 && !name.equals(player.getSelectedTrack().getSpec().name); i++) {
            idle();
            Thread.sleep(25);
        }
        assertEquals(name, player.getSelectedTrack().getSpec().name);
    }

    @Test
    public void sampleButtonsLoadTheNextAndPreviousSampleOfTheFolder() throws Exception {
        // With a, b and c in the folder and b loaded, the steps run next to c, then previous to b,
        // then previous to a.
        java.io.File folder = new java.io.File(FileNameUtils.getDefaultFolder(5), "Kicks");
        folder.mkdirs();
        for (String name : new String[]{"a.wav", "b.wav", "c.wav"}) {
            writeWav(new java.io.File(folder, name));
        }
        // Selects track 1, the one the sample buttons act on.
        view(R.id.channelButton2).performClick();
        idle();
        player.getSelectedTrack().loadSpec(SampleUtil.open(new java.io.File(folder, "b.wav").getPath()));

        view(R.id.nextSampleButton).performClick();
        awaitSample("c");
        view(R.id.prevSampleButton).performClick();
        awaitSample("b");
        view(R.id.prevSampleButton).performClick();
        awaitSample("a");
    }

    @Test
    public void channelButtonsPastTheTrackCountAreOff() {
        TextView ninth = (TextView) view(R.id.channelButton9);
        // Nine buttons exceed the track count, so the ninth shows "-": a click leaves slot 0
        // selected and a long press is not handled.
        assertEquals("-", ninth.getText().toString());
        ninth.performClick();
        assertEquals(0, player.currentSlot);
        assertFalse(ninth.performLongClick());
    }

    @Test
    public void playModeButtonStepsThroughTheModesWhenSetTo() {
        // With this set, the button steps through the modes instead of opening a menu, so no
        // dialog appears.
        Preferences.autoHideOverlay = true;
        View modeButton = view(R.id.playModeButton);
        modeButton.performClick();
        idle();
        assertEquals(1, player.pageOffset);
        assertNull(ShadowDialog.getLatestDialog());
        // Four more clicks take the offset from 1 to 5; the next click wraps it to 0.
        for (int mode = 2; mode <= 5; mode++) {
            modeButton.performClick();
        }
        idle();
        assertEquals(5, player.pageOffset);
        modeButton.performClick();
        idle();
        assertEquals(0, player.pageOffset);
        assertEquals("Select & Play", ((TextView) modeButton).getText().toString());
    }

    @Test
    public void stepRowsEditTheValueOfThePadMode() {
        VerticalSeekBar slider = (VerticalSeekBar) view(R.id.stepSeekBar3);
        VerticalSeekBar.OnSliderChangeListener drag = slider.getOnSeekBarChangeListener();
        // In this pad mode a step tap sets accent and leaves active false.
        view(R.id.hpfToggle).performClick();
        view(R.id.stepButton3).performClick();
        assertTrue(step(0, 2).accent);
        assertFalse(step(0, 2).active);
        assertTrue(view(R.id.stepButton3).isSelected());

        view(R.id.rToggle).performClick();
        drag.onProgressChanged(slider, 62, true);
        // With the r toggle, the slider writes params[14]; with the p toggle, it writes gate.
        assertEquals(62, step(0, 2).params[14]);
        view(R.id.pToggle).performClick();
        drag.onProgressChanged(slider, 8, true);
        assertEquals(8, step(0, 2).gate);
        // Moves from code and moves in the step mode change nothing.
        drag.onProgressChanged(slider, 20, false);
        view(R.id.pToggle).performClick();
        drag.onProgressChanged(slider, 30, true);
        assertEquals(8, step(0, 2).gate);
        assertEquals(62, step(0, 2).params[14]);
    }

    @Test
    public void trackCopyGoesToTheChosenPatternsAndKeepsWhatIsLeftOut() {
        step(0, 1).active = true;
        // Destination 2 with item 3 copies into pattern 3 only; pattern 4 stays empty, and nothing
        // is left pending.
        copyTrackOneTo(2, 3);
        assertTrue(player.tracks[3].tracks[0].cells[player.bankIndex2][1].active);
        assertFalse(player.tracks[4].tracks[0].cells[player.bankIndex2][1].active);
        assertFalse(player.isCopyPending());

        // Without the sample box, a pasted copy leaves the target's sample as it is.
        SampleInfo own = player.getCurrentGrid().tracks[4].getSpec();
        Dialog copy = openPage(R.id.channelButton1, StringIds.tabVelocity, ResourceIds.velocityTabPanel, ResourceIds.editPageButton);
        // Unchecks the sample box, so the paste copies steps but not the sample.
        copy.findViewById(ResourceIds.cb_sample).performClick();
        ok(copy);
        view(R.id.channelButton5).performLongClick();
        idle();
        assertTrue(step(4, 1).active);
        assertEquals(own, player.getCurrentGrid().tracks[4].getSpec());
    }

    @Test
    public void positionDialogsCancelGoesBackToAllPositions() {
        Dialog copy = openPage(R.id.channelButton1, StringIds.tabVelocity, ResourceIds.velocityTabPanel, ResourceIds.editPageButton);
        copy.findViewById(ResourceIds.rb_selected_positions).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(((android.widget.RadioButton) copy.findViewById(ResourceIds.rb_all_positions)).isChecked());
    }

    /**
     * Copies track 1 to the destination the copy page's spinner offers at position destination
     * (2 chosen patterns, 3 chosen banks), with the selection dialog's item checked (-1 none).
     */
    private void copyTrackOneTo(int destination, int item) {
        Dialog copy = openPage(R.id.channelButton1, StringIds.tabVelocity, ResourceIds.velocityTabPanel, ResourceIds.editPageButton);
        ((android.widget.Spinner) copy.findViewById(ResourceIds.spinner_destination)).setSelection(destination);
        ok(copy);
        AlertDialog selection = (AlertDialog) ShadowDialog.getLatestDialog();
        // An item of -1 leaves every box unchecked.
        if (item >= 0) {
            ((android.widget.ListView) shadowOf(selection).getView()).performItemClick(null, item, item);
        }
        ok(selection);
    }

    @Test
    public void trackCopyToChosenBanksFillsTheirSixteenPatterns() {
        step(0, 1).active = true;
        // OK with no bank checked copies nothing and says so.
        copyTrackOneTo(3, -1);
        assertEquals(main.getString(StringIds.no_bank_selected), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(player.tracks[16].tracks[0].cells[player.bankIndex2][1].active);

        copyTrackOneTo(3, 1);
        // Checking item 1 fills exactly patterns 16 to 31; the loop starts at 1, so pattern 0 is
        // left out of the check.
        for (int pattern = 1; pattern < player.tracks.length; pattern++) {
            assertEquals("pattern " + pattern, pattern >= 16 && pattern < 32, player.tracks[pattern].tracks[0].cells[player.bankIndex2][1].active);
        }
    }
}

