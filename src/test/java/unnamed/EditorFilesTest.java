package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.EditorJobsTest.latestDialog;
import static unnamed.EditorJobsTest.ok;
import static unnamed.EditorJobsTest.settle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RadioButton;

import com.jalvilix.rhythm.GstomperMain;
import com.jalvilix.rhythm.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The editor's files and the joins to them, each from the app's start:
 * the slot menu's Save tab, the sample browser's auto preview, the permission's answer, the synth
 * preset load, the data files the app ships and the MIDI import's options.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorFilesTest {

    GstomperMain main;
    SequencerScreen player;

    ExportController start() {
        player = StartedApp.start();
        main = Robolectric.buildActivity(GstomperMain.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        settle();
        return (ExportController) main.getActiveTarget();
    }

    /** Taps the tab labelled tab of the tab dialog that is open; its view panel. */
    static View tab(String tab, int panel) {
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        MenuPanelsTest.tab(dialog, tab);
        return dialog.findViewById(panel);
    }

    // ---- 4. the slot menu's Save tab writes what this edition keeps: a kit ---------------------

    @Test
    public void saveTabOfTheSlotMenuWritesAKitInTheKitEdition() {
        start();
        // The grid (MENU's long press); a long press on pattern 3 opens its slot menu.
        assertTrue(main.findViewById(R.id.menuButton).performLongClick());
        settle();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.stepButton3).performLongClick());
        tab(main.getString(StringIds.pageThreeTab), R.id.pageThreeTab).findViewById(R.id.patternButton).performClick();
        EditorJobsTest.saveAs("item four");
        assertTrue(new File(FileNameUtils.getDefaultFolder(7), "item four.ryp").length() > 0);
    }

    // ---- 5. auto preview lights the sample panel, and the pattern does not start ---------------

    @Test
    public void autoPreviewSwitchOfTheSampleBrowserLightsThePanelWithoutPlaying() {
        start();
        assertTrue(main.findViewById(R.id.channelButton2).performLongClick());
        settle();
        tab(main.getString(StringIds.tabLayer), ResourceIds.layerTabPanel).findViewById(ResourceIds.loadSampleButton).performClick();
        settle();
        View preview = latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL);
        for (int i = 0; i < 2; i++) {
            assertTrue(preview.performLongClick());
            assertEquals(FileBrowserDialog.autoPreview, player.arpController.playIndicator.isActivated());
            assertFalse(player.enabled);
        }
    }

    // ---- 6. the action that asked for the storage permission runs once it is granted ----------

    /** The system's answer to the permission request the activity made last: result for each. */
    static void answer(GstomperMain main, int result) {
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(main.getApplication()).grantPermissions(names);
        }
        shadowOf(main).receiveResult(asked.intent, android.app.Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        settle();
    }

    @Test
    public void actionWaitingForThePermissionRunsWhenItIsGranted() {
        start();
        // The start asks for the storage; the user declines.
        answer(main, PackageManager.PERMISSION_DENIED);
        assertTrue(main.findViewById(R.id.menuButton).performClick());
        MenuPanelsTest.tap(tab(main.getString(StringIds.tabOptions), R.id.tabOptionsContent), R.id.button_ns3);
        // The synth preset save asks again; allowed now, the save runs.
        answer(main, PackageManager.PERMISSION_GRANTED);
        EditorJobsTest.saveAs("item six");
        assertTrue(new File(FileNameUtils.getDefaultFolder(3), "item six" + FileNameUtils.extension(3, false)).length() > 0);
    }

    // ---- 7 and 8. the init sound ships, and a synth preset loads without an error --------------

    @Test
    public void initSoundLoadsFromTheInitPresetsIntoTheSynth() {
        start();
        Instrument synth = player.getCurrentGrid().auxTracks[0];
        byte[] init = player.getDefaultPattern().auxTracks[0].rollParams.clone();
        synth.rollParams[0] = (byte) (init[0] + 1);

        // The options tab's preset open button (of the selected synth track, the first).
        assertTrue(main.findViewById(R.id.menuButton).performClick());
        MenuPanelsTest.tap(tab(main.getString(StringIds.tabOptions), R.id.tabOptionsContent), R.id.button_s6);
        EditorJobsTest.pick("Init Sound.gsy");
        assertFalse(latestDialog().isShowing());
        assertEquals(init[0], player.getCurrentGrid().auxTracks[0].rollParams[0]);
    }

    // ---- a sound set and a synth preset loaded reach the sound and the pages ---------

    /** The tab of pattern 1's slot menu (the grid's long press on it); its view panel. */
    View slotMenu(int tab, int panel) {
        assertTrue(main.findViewById(R.id.menuButton).performLongClick());
        settle();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.stepButton1).performLongClick());
        return tab(main.getString(tab), panel);
    }

    /** The master settings page (the effect edit button's long press). */
    View masterPage() {
        assertTrue(main.findViewById(R.id.effectEditButton).performLongClick());
        settle();
        return main.phoneController.getActivePage().rootView;
    }

    @Test
    public void soundSetLoadedIntoThePatternOnShowReachesTheSoundAndTheMasterPage() {
        start();
        // The selected drum track's gain at -30 (its bar at 70 of 200).
        SettingsPagesTest.drag(masterPage(), R.id.channelGainBar, 70);
        main.phoneController.navigateUp();
        // Pattern 1's slot menu, Save tab: its sound set, every part, as "Loaded".
        slotMenu(StringIds.pageThreeTab, R.id.pageThreeTab).findViewById(ResourceIds.soundSetButton).performClick();
        // The warning (the default sounds have no file), the parts, the question, then the browser.
        for (int dialog = 0; dialog < 3; dialog++) {
            ok(latestDialog());
        }
        EditorJobsTest.saveAs("Loaded");
        SettingsPagesTest.drag(masterPage(), R.id.channelGainBar, 20);
        main.phoneController.navigateUp();

        // The Load tab's sound set, every part it offers.
        slotMenu(StringIds.pageTwoTab, R.id.pageTwoTab).findViewById(ResourceIds.soundSetButton).performClick();
        EditorJobsTest.pick("Loaded" + FileNameUtils.extension(2, true));
        ok(latestDialog());
        // The track of the pattern on show (what render() plays), its voice and the page: -30.
        ChannelBuffer track = player.getCurrentGrid().tracks[player.currentSlot];
        assertEquals(-30, track.rollParams[26]);
        assertEquals(-30, player.getParamValue(track, 26));
        assertEquals(70, ((com.jalvilix.android.common.seekbar.VerticalSeekBar) masterPage().findViewById(R.id.channelGainBar)).getProgress());
    }

    /** The first synth track's first insert slot on the effect settings page (effect edit). */
    View synthSlot() {
        assertTrue(main.findViewById(R.id.effectEditButton).performClick());
        settle();
        return main.phoneController.getActivePage().rootView.findViewById(R.id.synthLane).findViewById(R.id.laneEntry1);
    }

    @Test
    public void synthPresetLoadedReachesTheSoundAndTheEffectPagesSynthLane() {
        start();
        // The start's storage request is answered; the save asks again below.
        answer(main, PackageManager.PERMISSION_GRANTED);
        SettingsPagesTest.drag(synthSlot(), R.id.yBar, 33);
        main.phoneController.navigateUp();
        // MENU, Options tab: the synth preset saved as "Loaded", then the slot at 90.
        assertTrue(main.findViewById(R.id.menuButton).performClick());
        MenuPanelsTest.tap(tab(main.getString(StringIds.tabOptions), R.id.tabOptionsContent), R.id.button_ns3);
        answer(main, PackageManager.PERMISSION_GRANTED);
        EditorJobsTest.saveAs("Loaded");
        SettingsPagesTest.drag(synthSlot(), R.id.yBar, 90);
        main.phoneController.navigateUp();

        // The preset open button; the browser opens on the init presets, the preset is one folder over.
        assertTrue(main.findViewById(R.id.menuButton).performClick());
        MenuPanelsTest.tap(tab(main.getString(StringIds.tabOptions), R.id.tabOptionsContent), R.id.button_s6);
        EditorJobsTest.enter("..");
        EditorJobsTest.enter(new File(FileNameUtils.getDefaultFolder(3)).getName());
        EditorJobsTest.pick("Loaded" + FileNameUtils.extension(3, false));
        // The slot of the pattern on show (what render() plays), its effect and its lane: 33.
        Note slot = player.getCurrentGrid().auxTracks[0].slots[0];
        assertEquals(33, slot.rollParams[0]);
        assertEquals(33, slot.params.getParameterByte(0));
        assertEquals(33, ((com.jalvilix.android.common.seekbar.VerticalSeekBar) synthSlot().findViewById(R.id.yBar)).getProgress());
    }

    // ---- 8 and 9. the MIDI import: its options, and the GM drum kit row ------------------------

    /**
     * Writes items.mid, a MIDI file of drum track 1's steps 0, 4, 8 and 12 (step 4 late by late
     * 32nds of a step), as the MIDI export writes it; the storage is granted at the start.
     */
    void midiFile(int late) {
        for (int step : new int[]{0, 4, 8, 12}) {
            player.currentTrack.tracks[1].cells[0][step].active = true;
        }
        player.currentTrack.tracks[1].cells[0][4].microTiming = (byte) late;
        new File(FileNameUtils.getDefaultFolder(17)).mkdirs();
        player.loadSong("items", FileNameUtils.getDefaultFolder(17), 1, 0, new int[]{1}, new int[0], "app", "1.0");
        answer(main, PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Opens items.mid, handed over by the document picker of the slot menu's sound set browser
     * (its Browse button); the picker takes its track to row.
     */
    AlertDialog importOptions(ExportController editor, int row) throws Exception {
        String dir = FileNameUtils.getDefaultFolder(17);
        assertTrue(main.findViewById(R.id.menuButton).performLongClick());
        settle();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.stepButton1).performLongClick());
        tab(main.getString(StringIds.pageTwoTab), R.id.pageTwoTab).findViewById(ResourceIds.soundSetButton).performClick();
        settle();
        latestDialog().findViewById(ResourceIds.titleExtraButton).performClick();
        Intent documents = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(documents, android.app.Activity.RESULT_OK, new Intent().setData(EditorJobsTest.document(new File(dir, "items.mid"))));
        settle();
        ok(latestDialog());
        AlertDialog picker = editor.alertDialog;
        EditorJobsTest.findList(picker).performItemClick(null, 1, 1);
        latestDialog().getListView().performItemClick(null, row, row);
        ok(picker);
        return latestDialog();
    }

    @Test
    public void importOptionsChooseReplaceOrMixOneAtATime() throws Exception {
        ExportController editor = start();
        midiFile(0);
        AlertDialog options = importOptions(editor, 2);
        RadioButton replace = options.findViewById(ResourceIds.replaceOption);
        RadioButton mix = options.findViewById(ResourceIds.mixerOption);
        assertTrue(replace.isChecked() && !mix.isChecked());
        mix.performClick();
        assertTrue(mix.isChecked() && !replace.isChecked());
    }

    @Test
    public void gmDrumKitRowImportsTheDrumNotes() throws Exception {
        ExportController editor = start();
        midiFile(0);
        ok(importOptions(editor, 1));
        assertFalse(latestDialog().isShowing());
        int on = 0;
        for (ChannelBuffer track : player.tracks[0].tracks) {
            on += track.cells[0][4].active ? 1 : 0;
        }
        assertEquals(1, on);
    }

    @Test
    public void importChoicesKeepTheNotesTimingOrSnapThemToTheStep() throws Exception {
        ExportController editor = start();
        midiFile(10);
        // New patterns, notes keep their timing: step 4 stays 10/32 of a step late.
        ok(importOptions(editor, 2));
        assertTrue(player.tracks[0].tracks[0].cells[0][4].active);
        assertEquals(10, player.tracks[0].tracks[0].cells[0][4].microTiming);
        // New patterns, notes snap to the nearest step: step 4, on time.
        AlertDialog options = importOptions(editor, 2);
        options.findViewById(ResourceIds.mixerOption).performClick();
        ok(options);
        assertTrue(player.tracks[0].tracks[0].cells[0][4].active);
        assertEquals(0, player.tracks[0].tracks[0].cells[0][4].microTiming);
    }
}
