/*
 * Tests the channel page and the mixer's part menus from a started app, through the views a user
 * would tap. openPage starts the app, builds the main activity and taps the pattern set button to
 * reach the page, with EditorJobsTest.settle run after each step so posted work is done before
 * checks. The tests drive the pad-mode choice and what a channel tap does in each mode, the
 * channel buttons at 6, 12 and 24 per page and the group paging, the fader and its fine, zoom and
 * input buttons, the page buttons and the compact layout. openMenu goes on to the mixer page and
 * opens a part's menu, whose clear, copy, reset, assign and remove flows are then checked against
 * the grid's cells. Static settings the tests change are put back after each test.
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
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.rhythm.GstomperMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The channel page (AbstractMixerScreen, the drum pads page) from the app's start, through the
 * page's own views: its channel buttons per page, the fader and its buttons, the pad-mode choice
 * and the page buttons; and the parameter menu of a mixer part (ParameterDialogs).
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelPageTest {

    /**
     * Both are set by openPage, which every test calls first, directly or through openMenu.
     */
    GstomperMain main;
    SequencerScreen player;

    @After
    public void reset() {
        // These settings are static and outlive a test, so each is put back to the value the other
        // tests expect.
        Preferences.channelsPerPage = 12;
        Preferences.advancedStepMode = false;
        GameMode.compact = false;
        AppSettings.padZoom = 2;
        AppSettings.restricted = false;
        AppFlags.chooserShape = PositionChooser.RANDOM;
    }

    /** Starts the app, then its main activity, and goes to the channel page as its page buttons do. */
    View openPage() {
        player = StartedApp.start();
        // The app was already started by StartedApp.start, so the main activity is built from a
        // plain ACTION_MAIN intent without going through the init activity.
        main = Robolectric.buildActivity(GstomperMain.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        EditorJobsTest.settle();
        main.findViewById(R.id.patternSetButton).performClick();
        EditorJobsTest.settle();
        // Tests look up the page's views under the root of the phone controller's active page.
        return main.phoneController.getActivePage().rootView;
    }

    static CustomButton button(View page, int id) {
        return (CustomButton) page.findViewById(id);
    }

    static CustomButton channel(View page, int slot) {
        return button(page, channelId(slot));
    }

    /**
     * The id is read by reflection from the ResourceIds field named "channelButton" plus the slot,
     * e.g. slot 5 reads channelButton5; a slot with no such field throws AssertionError.
     */
    static int channelId(int slot) {
        try {
            return ResourceIds.class.getField("channelButton" + slot).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Picks a pad mode in the page's mode choice, as a tap on the mode button opens it. */
    static void chooseMode(View page, int mode) {
        // The mode button opens the choice, and mode n is the dialog's button n, from 0 to 5;
        // tapping one closes the choice.
        button(page, ResourceIds.toggleButton).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        int[] ids = {ResourceIds.dialogButton0, ResourceIds.dialogButton1, ResourceIds.dialogButton2,
                ResourceIds.dialogButton3, ResourceIds.dialogButton4, ResourceIds.dialogButton5};
        choice.findViewById(ids[mode]).performClick();
        assertFalse(choice.isShowing());
        EditorJobsTest.settle();
    }

    @Test
    public void channelButtonsSelectMuteAndSoloTheirTracks() {
        View page = openPage();
        // The chosen mode lands in player.defaultLength2; in mode 1 a channel tap selects that
        // channel's slot.
        chooseMode(page, 1);
        assertEquals(1, player.defaultLength2);
        channel(page, 5).performClick();
        assertEquals(5, player.currentSlot);

        chooseMode(page, 2);
        // In mode 2 a tap flips envelopeOn of track 3 and in mode 3 it flips open of track 2; each
        // check compares with the value before the tap, so either starting state passes.
        boolean muted = player.currentTrack.tracks[3].envelopeOn;
        channel(page, 3).performClick();
        assertEquals(!muted, player.currentTrack.tracks[3].envelopeOn);

        chooseMode(page, 3);
        boolean soloed = player.currentTrack.tracks[2].open;
        channel(page, 2).performClick();
        assertEquals(!soloed, player.currentTrack.tracks[2].open);
    }

    @Test
    public void theModeChoiceDisablesTheCurrentModeAndTheAdvancedModeSteps() {
        View page = openPage();
        chooseMode(page, 1);
        button(page, ResourceIds.toggleButton).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        // With mode 1 current, its own button is disabled while mode 0's stays enabled.
        assertFalse(choice.findViewById(ResourceIds.dialogButton1).isEnabled());
        assertTrue(choice.findViewById(ResourceIds.dialogButton0).isEnabled());
        choice.dismiss();
        // The fader's mode button names the mode the player is in.
        assertEquals(main.getString(StringIds.label2), button(page, ResourceIds.toggleButton).getText().toString());

        // With advanced step mode on, a tap on the mode button steps the mode by one instead: 1
        // goes to 2, and the button then names mode 2.
        Preferences.advancedStepMode = true;
        button(page, ResourceIds.toggleButton).performClick();
        assertEquals(2, player.defaultLength2);
        assertEquals(main.getString(StringIds.label3), button(page, ResourceIds.toggleButton).getText().toString());
        // Three more taps give 3, 4 and 5; the next tap wraps 5 round to 0.
        for (int mode = 3; mode <= 5; mode++) {
            button(page, ResourceIds.toggleButton).performClick();
        }
        assertEquals(5, player.defaultLength2);
        button(page, ResourceIds.toggleButton).performClick();
        assertEquals(0, player.defaultLength2);
    }

    @Test
    public void aLongPressInModeZeroOpensThePadDialog() {
        View page = openPage();
        chooseMode(page, 0);
        // performLongClick returns true only if the long press was handled.
        assertTrue(channel(page, 4).performLongClick());
        EditorJobsTest.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The pad dialog is known by the tab host among its views.
        assertNotNull(dialog.findViewById(android.R.id.tabhost));
    }

    @Test
    public void twelvePerPageShowsTheTracksAndMarksTheSlotsPastThem() {
        View page = openPage();
        ViewGroup group = (ViewGroup) page.findViewById(ResourceIds.channelGroup);
        // At 12 per page the channel group holds one child and there is no button for slot 12.
        assertEquals(1, group.getChildCount());
        assertNull(page.findViewById(channelId(12)));
        for (int slot = 0; slot < 12; slot++) {
            String label = channel(page, slot).getText().toString();
            // A slot below AppFlags.trackCount reads "Ch " and its slot plus 1, e.g. slot 0 reads
            // "Ch 1"; a slot past the tracks reads "-".
            assertEquals(slot < AppFlags.trackCount ? "Ch " + (slot + 1) : "-", label);
        }
    }

    @Test
    public void sixPerPageAndTheGroupButtonPagesThroughTheTracks() {
        View page = openPage();
        // The zoom goes from x2 (12 channels a page) to x4 (24), then x1 (6).
        button(page, ResourceIds.expandButton).performClick();
        button(page, ResourceIds.expandButton).performClick();
        // At x1 the page has six channel buttons, so slot 6 has none.
        EditorJobsTest.settle();
        assertNull(page.findViewById(channelId(6)));
        assertEquals("Ch 1", channel(page, 0).getText().toString());

        // The secondary button moves the page to the next group of six, group index 1.
        button(page, ResourceIds.secondaryButton).performClick();
        EditorJobsTest.settle();
        assertEquals(1, player.groupIndex);
        // The same six buttons now stand for tracks 7 to 12: a tap acts on its track of the group.
        assertEquals("Ch 7", channel(page, 0).getText().toString());
        chooseMode(page, 1);
        // In group 1, button 1 stands for track 6 × 1 + 1 = 7, the slot checked next, and its
        // button shows as selected.
        channel(page, 1).performClick();
        assertEquals(7, player.currentSlot);
        assertTrue(channel(page, 1).isSelected());
        // past is the first button of group 1 beyond the last track, checked only when it falls
        // among the six: with 10 tracks, past is 4, and button 4 reads "-".
        int past = AppFlags.trackCount - 6;
        if (past < 6) {
            assertEquals("-", channel(page, past).getText().toString());
        }
    }

    @Test
    public void twentyFourPerPageShowsEveryChannel() {
        View page = openPage();
        // One tap from x2 goes to x4, 24 per page; slot 23 reading "-" shows there are fewer than
        // 24 tracks.
        button(page, ResourceIds.expandButton).performClick();
        EditorJobsTest.settle();
        assertNotNull(page.findViewById(channelId(23)));
        assertEquals("Ch 1", channel(page, 0).getText().toString());
        assertEquals("-", channel(page, 23).getText().toString());
        chooseMode(page, 1);
        // With every track on one page, the button of the last track selects the slot of the same
        // number.
        channel(page, AppFlags.trackCount - 1).performClick();
        assertEquals(AppFlags.trackCount - 1, player.currentSlot);
    }

    @Test
    public void theFaderSetsTheValueOfItsModeAndTheFineButtonSwitchesIt() {
        View page = openPage();
        VerticalSeekBar fader = (VerticalSeekBar) page.findViewById(ResourceIds.sliderFader);
        // The listener is called directly with fromUser true, as a drag of the fader would call
        // it.
        VerticalSeekBar.OnSliderChangeListener listener = fader.getOnSeekBarChangeListener();
        listener.onProgressChanged(fader, 37, true);
        assertEquals(37, player.bpmValue);

        CustomButton fine = button(page, ResourceIds.mainButton);
        // The fine button flips fineMode and its selected state follows; only when fine mode is on
        // does the fader then write maxValue and leave bpmValue at 37.
        boolean wasFine = player.fineMode;
        fine.performClick();
        assertEquals(!wasFine, player.fineMode);
        assertEquals(player.fineMode, fine.isSelected());
        if (player.fineMode) {
            listener.onProgressChanged(fader, 12, true);
            assertEquals(12, player.maxValue);
            assertEquals(37, player.bpmValue);
        }
    }

    @Test
    public void theZoomAndInputButtonsStepThePadZoomAndSwitchTheTracksInput() {
        View page = openPage();
        // Taken before the tap as the zoom the tap should step to, and the button's label is then
        // "x" with that zoom.
        int zoom = AppSettings.nextZoom();
        button(page, ResourceIds.expandButton).performClick();
        assertEquals(zoom, AppSettings.padZoom);
        assertEquals("x" + zoom, button(page, ResourceIds.expandButton).getText().toString());

        // A long press on the input button flips primary on the track of the current slot.
        boolean input = player.currentTrack.tracks[player.currentSlot].primary;
        assertTrue(button(page, ResourceIds.tertiaryButton).performLongClick());
        assertEquals(!input, player.currentTrack.tracks[player.currentSlot].primary);
    }

    @Test
    public void thePageButtonsOpenTheMixerAndTheEffectSettings() {
        View page = openPage();
        // Each page button pushes its page; navigateUp returns to the channel page before the next
        // button is tried.
        page.findViewById(ResourceIds.mixerButton).performClick();
        EditorJobsTest.settle();
        assertEquals(ScreenFactoryBase.MIXER_ID, activePage());
        main.phoneController.navigateUp();

        page.findViewById(ResourceIds.efxButton).performClick();
        EditorJobsTest.settle();
        assertEquals(ScreenFactoryBase.EFX_SETTINGS_ID, activePage());
        main.phoneController.navigateUp();

        // A long press on the effect button opens the master settings instead of the effect
        // settings.
        assertTrue(page.findViewById(ResourceIds.efxButton).performLongClick());
        EditorJobsTest.settle();
        assertEquals(ScreenFactoryBase.MASTER_SETTINGS_ID, activePage());
    }

    int activePage() {
        // The active page is the id at the top of the phone controller's back stack.
        return main.phoneController.backStack.get(main.phoneController.backStack.size() - 1);
    }

    @Test
    public void theCompactLayoutDisablesThePageButtonsAndDropsTheMixerPanel() {
        // Set before openPage so the page is built in the compact layout.
        GameMode.compact = true;
        View page = openPage();
        assertNull(page.findViewById(ResourceIds.mixerPanel));
        assertFalse(page.findViewById(ResourceIds.mixerButton).isEnabled());
        assertFalse(page.findViewById(ResourceIds.efxButton).isEnabled());
        assertEquals(View.GONE, page.findViewById(ResourceIds.gridHeader).getVisibility());
    }

    /**
     * The parameter menu of a mixer part, as the app opens it: the channel page's mixer button goes
     * to the gain/pan mixer page, whose part buttons (the drum tracks first) open their menus.
     */
    Dialog openMenu(int item) {
        // Item numbers index the mixer page's part buttons in order, the drum tracks first.
        openPage().findViewById(ResourceIds.mixerButton).performClick();
        EditorJobsTest.settle();
        View mixer = main.phoneController.getActivePage().rootView;
        ViewGroup items = (ViewGroup) mixer.findViewById(ResourceIds.mixerItems);
        // -1: the master's button, the last (after the drum and synth tracks' buttons).
        items.getChildAt(item < 0 ? items.getChildCount() - 1 : item).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        return menu;
    }

    /** Checks the rows of the list dialog that is open, then confirms it; the next dialog. */
    static AlertDialog choose(int... rows) {
        // Each row is clicked by position with the row as its id, then the list is confirmed; with
        // no rows, an empty choice is confirmed.
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView view = (ListView) shadowOf(list).getView();
        for (int row : rows) {
            view.performItemClick(null, row, row);
        }
        EditorJobsTest.ok(list);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theMenusClearUnsetsTheChosenParametersInEveryStep() {
        Dialog menu = openMenu(1);
        // Only parameters 0 and 2 are chosen below, so the 60 in parameter 1 must survive the
        // clear.
        Cell[][] cells = player.getCurrentGrid().tracks[1].cells;
        cells[0][3].params[0] = 40;
        cells[1][5].params[2] = 50;
        cells[0][3].params[1] = 60;
        menu.findViewById(ResourceIds.clearButton).performClick();
        // Rows 0 and 2 choose parameters 0 and 2, and the confirmation that follows is accepted;
        // the menu closes afterwards.
        AlertDialog confirm = choose(0, 2);
        EditorJobsTest.ok(confirm);
        assertEquals(Cell.NONE, cells[0][3].params[0]);
        assertEquals(Cell.NONE, cells[1][5].params[2]);
        assertEquals(60, cells[0][3].params[1]);
        assertFalse(menu.isShowing());
    }

    @Test
    public void theMenusCopyWritesTheValueOfItsOptionsIntoTheChosenParameter() {
        Dialog menu = openMenu(2);
        Cell[][] cells = player.getCurrentGrid().tracks[2].cells;
        // The copy's options dialog is accepted as it stands, then parameter 3 is chosen and
        // confirmed.
        menu.findViewById(ResourceIds.copyButton).performClick();
        EditorJobsTest.ok((AlertDialog) ShadowDialog.getLatestDialog());
        AlertDialog confirm = choose(3);
        EditorJobsTest.ok(confirm);
        // Steps 0 and 7 of the first row end up with the same value in parameter 3, while
        // parameter 4, not chosen, stays unset.
        assertTrue(cells[0][0].params[3] != Cell.NONE);
        assertEquals(cells[0][0].params[3], cells[0][7].params[3]);
        assertEquals(Cell.NONE, cells[0][0].params[4]);
    }

    @Test
    public void okWithNothingChosenGivesTheNoticeAndClosesTheMenu() {
        Dialog menu = openMenu(0);
        menu.findViewById(ResourceIds.resetButton).performClick();
        choose();
        // The toast must read exactly this text, and the menu still closes.
        assertEquals("No Parameter selected", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isShowing());
    }

    @Test
    public void theMastersAssignRampsTheChosenParameterUpOverTheSteps() {
        Dialog menu = openMenu(-1);
        menu.findViewById(ResourceIds.assignButton).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ViewGroup) shadowOf(options).getView()).getChildAt(1).performClick();
        EditorJobsTest.ok(options);
        EditorJobsTest.ok(choose(2));
        Cell[][] cells = player.getCurrentGrid().master.cells;
        // The ramp shows as parameter 2 of step 0 being below that of step 15 in the master's
        // first row.
        assertTrue(cells[0][0].params[2] < cells[0][15].params[2]);
        assertFalse(menu.isShowing());
    }

    @Test
    public void theRestrictedEditionsRemoveIsANotice() {
        // Restricted is set before the menu opens; remove then shows only a message alert with no
        // custom view.
        AppSettings.restricted = true;
        Dialog menu = openMenu(0);
        menu.findViewById(ResourceIds.removeButton).performClick();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(StringIds.restrictedMessage), shadowOf(notice).getMessage().toString());
        assertNull(shadowOf(notice).getView());
    }
}
