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

import com.jalvilix.android.common.view.CustomTabHost;
import com.jalvilix.rhythm.GstomperMain;
import com.jalvilix.rhythm.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The editor's files and the joins to them (issue 17, items 4 to 9), each from the app's start:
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

    /** The tab tagged tab (its view: panel) of the tab dialog that is open, as PlayerScreenTest picks it. */
    static View tab(String tab, int panel) {
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CustomTabHost) dialog.findViewById(android.R.id.tabhost)).setCurrentTabHostTabByTag(tab);
        return dialog.findViewById(panel);
    }

    // ---- 4. the slot menu's Save tab writes what this edition keeps: a kit ---------------------

    @Test
    public void saveTabOfTheSlotMenuWritesAKitInTheKitEdition() {
        ExportController editor = start();
        editor.onPadSelected(2);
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
        assertTrue(main.findViewById(R.id.channelButton3).performLongClick());
        tab(main.getString(StringIds.tabPosition), ResourceIds.positionTabPanel).findViewById(ResourceIds.positionSelectButton).performClick();
        settle();
        // The sample browser asks again; allowed now, the browser opens.
        answer(main, PackageManager.PERMISSION_GRANTED);
        assertTrue(latestDialog().isShowing());
        assertTrue(latestDialog().findViewById(ResourceIds.fileList) != null);
    }

    // ---- 7 and 8. the init sound ships, and a synth preset loads without an error --------------

    @Test
    public void initSoundLoadsFromTheInitPresetsIntoTheSynth() {
        ExportController editor = start();
        Instrument synth = player.getCurrentGrid().auxTracks[0];
        byte[] init = player.getDefaultPattern().auxTracks[0].rollParams.clone();
        synth.rollParams[0] = (byte) (init[0] + 1);

        editor.openPresetLoadDialog(0);
        EditorJobsTest.pick("Init Sound.gsy");
        assertFalse(latestDialog().isShowing());
        assertEquals(init[0], player.getCurrentGrid().auxTracks[0].rollParams[0]);
    }

    // ---- 8 and 9. the MIDI import: its options, and the GM drum kit row ------------------------

    /** Opens a MIDI file of drum track 1's steps 0, 4, 8 and 12; the picker takes its track to row. */
    AlertDialog importOptions(ExportController editor, int row) throws Exception {
        for (int step : new int[]{0, 4, 8, 12}) {
            player.currentTrack.tracks[1].cells[0][step].active = true;
        }
        File dir = java.nio.file.Files.createTempDirectory("midi").toFile();
        player.loadSong("items", dir.getPath(), 1, 0, new int[]{1}, new int[0], "app", "1.0");
        editor.openFile(new File(dir, "items.mid").getPath());
        settle();
        AlertDialog picker = editor.alertDialog;
        EditorJobsTest.findList(picker).performItemClick(null, 1, 1);
        latestDialog().getListView().performItemClick(null, row, row);
        ok(picker);
        return latestDialog();
    }

    @Test
    public void importOptionsChooseReplaceOrMixOneAtATime() throws Exception {
        AlertDialog options = importOptions(start(), 2);
        RadioButton replace = options.findViewById(ResourceIds.replaceOption);
        RadioButton mix = options.findViewById(ResourceIds.mixerOption);
        assertTrue(replace.isChecked() && !mix.isChecked());
        mix.performClick();
        assertTrue(mix.isChecked() && !replace.isChecked());
    }

    @Test
    public void gmDrumKitRowImportsTheDrumNotes() throws Exception {
        ExportController editor = start();
        ok(importOptions(editor, 1));
        assertFalse(latestDialog().isShowing());
        int on = 0;
        for (ChannelBuffer track : player.tracks[0].tracks) {
            on += track.cells[0][4].active ? 1 : 0;
        }
        assertEquals(1, on);
    }
}
