/*
 * Checks the track sequencer page through its own views, starting from an app launched by
 * StartedApp.start(). Each test gets a fresh player and a GstomperMain opened on the
 * TRACK_SEQUENCER_ID tab. Helpers find a track's row and step views by child index. They read what
 * those views should change: the player's busArray keys for step images, and the current track's
 * cells at bankIndex2 for step state. Clicks are followed by idle(), so work posted to the main
 * looper runs before the asserts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvilix.rhythm.GstomperMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The step-row page (MixerPage, the track sequencer page: a row of 16 steps a drum track) from the
 * app's start, through the page's own views: the step buttons, the row buttons by view mode, the
 * view-mode popup, the control row (accent, clear, fill, step shift) and the page buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class StepRowPageTest {

    /**
     * Replaced before every test: StartedApp.start() resets AppState and returns the new
     * AppState.player, and page is read again after the tab switch.
     */
    SequencerScreen player;
    GstomperMain main;
    View page;

    @Before
    public void openPage() {
        player = StartedApp.start();
        main = Robolectric.buildActivity(GstomperMain.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        main.scheduleSetTab(ScreenFactoryBase.TRACK_SEQUENCER_ID);
        // Runs work posted to the main looper before the active page is read.
        idle();
        page = main.phoneController.getActivePage().rootView;
    }

    @After
    public void resetSettings() {
        // quickModeSwitch is static, so without this reset a test that sets it would change how
        // the view-mode button acts in later tests.
        Preferences.quickModeSwitch = false;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The child index is the track number: row 3 is track 3.
     */
    View row(int track) {
        return ((ViewGroup) page.findViewById(R.id.stepRowContainer)).getChildAt(track);
    }

    View step(int track, int step) {
        // A step is the child at that index inside its row's step button container.
        return ((ViewGroup) row(track).findViewById(R.id.stepButtonContainer)).getChildAt(step);
    }

    StepButtonState key(int track, int step) {
        return (StepButtonState) player.busArray[track].keys[step];
    }

    Cell cell(int track, int step) {
        // The first index is the edit position and the second the step; the last test shows this,
        // where a step clicked after moving forward one bar lands in cells[1][6].
        return player.currentTrack.tracks[track].cells[player.bankIndex2][step];
    }

    void click(int id) {
        page.findViewById(id).performClick();
        idle();
    }

    /** Only the given steps of the track are on, at the edit position. */
    void onlySteps(int track, int... steps) {
        // Every cell of the track at the edit position is cleared first, so onlySteps(2) with no
        // steps leaves track 2 empty.
        for (Cell c : player.currentTrack.tracks[track].cells[player.bankIndex2]) {
            c.active = false;
        }
        for (int s : steps) {
            cell(track, s).active = true;
        }
    }

    @Test
    public void aStepButtonSwitchesItsStepAndShowsIt() {
        onlySteps(2);
        step(2, 3).performClick();
        assertTrue(cell(2, 3).active);
        // Drawables are compared by identity, so the view must show the exact image object the key
        // holds.
        assertSame(key(2, 3).onDrawable, step(2, 3).getBackground());
        step(2, 3).performClick();
        assertFalse(cell(2, 3).active);
        assertSame(key(2, 3).offDrawable, step(2, 3).getBackground());
        // Other tracks' rows keep their steps.
        assertFalse(cell(1, 3).active);
    }

    @Test
    public void withAccentOnAStepButtonSwitchesTheAccent() {
        onlySteps(0, 5);
        click(R.id.modeToggle);
        assertTrue(player.autoEnabled);
        step(0, 5).performClick();
        assertTrue(cell(0, 5).active);
        assertTrue(cell(0, 5).accent);
        // Step 5 lies on the second beat (4 steps a beat), which shows in the masked images.
        assertSame(key(0, 5).onAndAccentMaskedDrawable, step(0, 5).getBackground());
    }

    @Test
    public void theViewModePopupPicksAModeAndDisablesTheCurrentOne() {
        click(R.id.viewModeButton);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // The button for the current mode is disabled; on a fresh start that is mode 0.
        assertFalse(popup.findViewById(R.id.modeButton0).isEnabled());
        popup.findViewById(R.id.modeButton2).performClick();
        idle();
        assertEquals(2, player.cycleIndex);
        assertFalse(popup.isShowing());
        assertEquals(main.getString(R.string.modeName2), ((TextView) page.findViewById(R.id.viewModeButton)).getText().toString());
    }

    @Test
    public void withQuickSwitchTheViewModeButtonStepsToTheNextMode() {
        Preferences.quickModeSwitch = true;
        click(R.id.viewModeButton);
        // Without a popup, one click from mode 0 moves cycleIndex to 1.
        assertEquals(1, player.cycleIndex);
    }

    /** Picks view mode mode (1 or 2) in the view mode button's menu. */
    void mode(int mode) {
        click(R.id.viewModeButton);
        // click() has already idled, so the popup exists before its button is looked up.
        ShadowDialog.getLatestDialog().findViewById(mode == 1 ? R.id.modeButton1 : R.id.modeButton2).performClick();
    }

    @Test
    public void aRowButtonActsOnItsTrackByTheViewMode() {
        mode(1);
        row(3).findViewById(R.id.rowButton).performClick();
        // In mode 1 the row button selects its track as currentSlot.
        assertEquals(3, player.currentSlot);

        mode(2);
        // The starting envelopeOn value is read first because the test asserts only that the click
        // flips it.
        boolean muted = player.currentTrack.tracks[5].envelopeOn;
        row(5).findViewById(R.id.rowButton).performClick();
        assertEquals(!muted, player.currentTrack.tracks[5].envelopeOn);
    }

    @Test
    public void aLongPressOnARowButtonInModeZeroOpensThePadDialog() {
        // No mode is picked here, so the long press happens in mode 0.
        row(4).findViewById(R.id.rowButton).performLongClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(android.R.id.tabhost));
    }

    @Test
    public void clearEmptiesTheSelectedTrackAfterTheQuestion() {
        row(1).findViewById(R.id.rowButton).performClick();
        onlySteps(1, 0, 4, 8);
        // Track 2 keeps step 0, which checks that clear touches only the selected track.
        onlySteps(2, 0);
        click(R.id.reset);
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        // Nothing is cleared until the question's positive button is pressed.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(cell(1, 0).active);
        assertFalse(cell(1, 4).active);
        assertFalse(cell(1, 8).active);
        assertTrue(cell(2, 0).active);
    }

    @Test
    public void fillSwitchesOnEveryStepOfTheSelectedTrack() {
        row(6).findViewById(R.id.rowButton).performClick();
        onlySteps(6);
        click(R.id.copy);
        for (int s = 0; s < player.currentTrack.panValue; s++) {
            assertTrue(cell(6, s).active);
        }
        assertSame(key(6, 0).onDrawable, step(6, 0).getBackground());
    }

    @Test
    public void theShiftButtonsMoveTheSelectedTracksStepsAndCountTheShift() {
        row(0).findViewById(R.id.rowButton).performClick();
        onlySteps(0, 2);
        // One shift right moves step 2 to 3 and shows "+1". Two shifts left then move it to step
        // 1, and the count goes +1 − 2 = −1.
        click(R.id.panRightButton);
        assertTrue(cell(0, 3).active);
        assertFalse(cell(0, 2).active);
        assertEquals("+1", ((TextView) page.findViewById(R.id.panValueText)).getText().toString());
        click(R.id.panLeftButton);
        click(R.id.panLeftButton);
        assertTrue(cell(0, 1).active);
        assertEquals("-1", ((TextView) page.findViewById(R.id.panValueText)).getText().toString());
    }

    @Test
    public void thePageButtonsOpenTheMixerAndTheEffectSettings() {
        click(R.id.mixer);
        // The last backStack entry is the page now shown.
        assertEquals(ScreenFactoryBase.MIXER_ID, (int) main.phoneController.backStack.get(main.phoneController.backStack.size() - 1));
        // This returns to the sequencer before efxEdit is long-pressed.
        main.phoneController.navigateUp();
        page.findViewById(R.id.efxEdit).performLongClick();
        idle();
        assertEquals(ScreenFactoryBase.MASTER_SETTINGS_ID, (int) main.phoneController.backStack.get(main.phoneController.backStack.size() - 1));
    }

    @Test
    public void aRowsNumberOpensTheRowsMenuAndTheStepsFollowTheEditPosition() {
        row(2).findViewById(R.id.rowLabel).performClick();
        idle();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(android.R.id.tabhost));
        // The rows dialog is dismissed so the later page steps work on the page rather than on the
        // dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // The position panel's forward button moves the edit position over the pattern's bars (two,
        // set on the pattern settings page), which the pattern row shows; the rows then switch the
        // steps there.
        main.scheduleSetTab(ScreenFactoryBase.PATTERN_SETTINGS_ID);
        idle();
        // Raises the pattern's bars, so that a second bar exists for the forward button to move
        // to.
        main.phoneController.getActivePage().rootView.findViewById(R.id.barsUpButton).performClick();
        main.scheduleSetTab(ScreenFactoryBase.TRACK_SEQUENCER_ID);
        idle();
        ViewGroup patterns = page.findViewById(R.id.stepPatterns);
        // Before moving forward, the first pattern cell is marked selected; after one forward
        // click it is the second.
        assertTrue(patterns.getChildAt(0).isSelected());
        click(R.id.detailForwardButton);
        assertTrue(patterns.getChildAt(1).isSelected());
        step(3, 6).performClick();
        assertTrue(player.currentTrack.tracks[3].cells[1][6].active);
    }
}
