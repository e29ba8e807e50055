package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvilix.rhythm.GstomperMain;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The file jobs of the pattern editor, each run from the app's start through the editor
 * that the running app holds: the page's ExportController, as GstBaseActivity finds it.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {

    GstomperMain main;

    /** Starts the app as the launcher does, then its main activity; the editor of its page. */
    ExportController startEditor() {
        StartedApp.start();
        main = Robolectric.buildActivity(GstomperMain.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        settle();
        return (ExportController) main.getActiveTarget();
    }

    /** Lets the editor's worker and the main thread finish what they were given. */
    static void settle() {
        for (int round = 0; round < 3; round++) {
            CountDownLatch done = new CountDownLatch(1);
            ThreadPool.execute(done::countDown);
            try {
                while (!done.await(20, TimeUnit.MILLISECONDS)) {
                    shadowOf(Looper.getMainLooper()).idle();
                }
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static AlertDialog latestDialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return dialog;
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Saves in the file browser that is open (save mode) under name. */
    static void saveAs(String name) {
        AlertDialog browser = latestDialog();
        ((EditText) browser.findViewById(ResourceIds.fileNameEdit)).setText(name);
        ok(browser);
    }

    /** Picks the file called name in the file browser that is open, and confirms it. */
    static void pick(String name) {
        AlertDialog browser = latestDialog();
        ListView list = (ListView) browser.findViewById(ResourceIds.fileList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((String) list.getAdapter().getItem(i)).endsWith("/" + name)) {
                list.performItemClick(null, i, i);
                ok(browser);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    // ---- 1. pattern, bank and kit: save through the browser, load back ------------------------

    @Test
    public void patternBankAndKitSavedThroughTheBrowserLoadBack() {
        ExportController editor = startEditor();
        SequencerScreen player = AppState.player;
        // Layout modes 0, 1 and 2 save and load a pattern (type 0), a bank (6) and a kit (7).
        for (int mode = 0; mode < 3; mode++) {
            int type = ExportController.typeOfMode(mode);
            ParameterBank pattern = player.tracks[mode];
            pattern.tracks[2].cells[0][4 + mode].active = true;
            pattern.tracks[2].cells[0][4 + mode].velocity = (byte) (90 + mode);
            pattern.storedLevel = 130f + mode;
            pattern.tracks[2].rollParams[0] = (byte) (70 + mode);

            // Confirmed, the file is saved packed (with its samples): "job one 0.ryte" and so on.
            editor.exportPatternSet(mode, mode, true);
            saveAs("job one " + mode);
            File file = new File(FileNameUtils.getDefaultFolder(type), "job one " + mode + FileNameUtils.extension(type, true));
            assertTrue(file.getPath(), file.length() > 0);
            // A bank or kit save first takes the tracks' settings from the engine (syncAll).
            byte setting = pattern.tracks[2].rollParams[0];

            // The slot is cleared, then the file is loaded back into it through the browser.
            player.setBank(player.getDefaultPattern(), mode);
            editor.applySampleSettings(mode, false, mode, false);
            pick(file.getName());

            ParameterBank loaded = player.tracks[mode];
            assertTrue(loaded.tracks[2].cells[0][4 + mode].active);
            assertEquals(90 + mode, loaded.tracks[2].cells[0][4 + mode].velocity);
            assertEquals(130f + mode, loaded.storedLevel, 0.01f);
            assertEquals(setting, loaded.tracks[2].rollParams[0]);
        }
    }

    // ---- 2. pattern set: save, load, and the rescue of a cut file -----------------------------

    @Test
    public void patternSetSavesLoadsAndRescuesACutFile() throws Exception {
        ExportController editor = startEditor();
        SequencerScreen player = AppState.player;
        player.tracks[3].tracks[1].cells[0][6].active = true;
        player.tracks[3].tracks[1].cells[0][6].velocity = 88;

        editor.savePatternSet(true);
        saveAs("job two");
        File file = new File(FileNameUtils.getDefaultFolder(1), "job two" + FileNameUtils.extension(1, true));
        assertTrue(file.getPath(), file.length() > 0);

        player.setBank(player.getDefaultPattern(), 3);
        editor.importFile(file.getPath());
        settle();
        assertTrue(player.tracks[3].tracks[1].cells[0][6].active);
        assertEquals(88, player.tracks[3].tracks[1].cells[0][6].velocity);

        // A file cut short loads what it still holds, and the user is told it was rescued.
        File cut = new File(file.getParent(), "job two cut" + FileNameUtils.extension(1, true));
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        java.nio.file.Files.write(cut.toPath(), java.util.Arrays.copyOf(bytes, bytes.length * 2 / 3));
        editor.importFile(cut.getPath());
        settle();
        assertEquals("Corrupted/Inclomplete File Rescued!", shadowOf(latestDialog()).getTitle().toString());
    }

    // ---- 3. sound set: save the parts chosen, load one and apply its parts to a pattern -------

    @Test
    public void soundSetSavesThePartsChosenAndAppliesThemToAPattern() {
        ExportController editor = startEditor();
        SequencerScreen player = AppState.player;
        ParameterBank source = player.getTrackOrCurrent(0, true);
        source.tracks[1].rollParams[0] = 55;
        source.tracks[1].staticParams[0] = 9;
        source.tracks[1].cells[0][3].active = true;
        ParameterBank target = player.tracks[4];
        target.tracks[1].cells[0][5].active = true;

        // The parts dialog: everything but the sends (the routing), then the save question and
        // the browser.
        editor.showSaveSoundSetDialog(0, true);
        AlertDialog parts = latestDialog();
        ((android.widget.CheckBox) parts.findViewById(ResourceIds.sendsCheckBox)).setChecked(false);
        ok(parts);
        ok(latestDialog());
        saveAs("job three");
        File file = new File(FileNameUtils.getDefaultFolder(2), "job three" + FileNameUtils.extension(2, true));
        assertTrue(file.getPath(), file.length() > 0);

        // Loaded into pattern 4 with every part its dialog offers.
        editor.loadSoundSet(4, false);
        pick(file.getName());
        ok(latestDialog());

        ParameterBank loaded = player.tracks[4];
        assertEquals(55, loaded.tracks[1].rollParams[0]);
        // The routing was not saved: the track keeps the default's; the steps stay the pattern's.
        assertEquals(player.getDefaultPattern().tracks[1].staticParams[0], loaded.tracks[1].staticParams[0]);
        assertTrue(loaded.tracks[1].cells[0][5].active);
        assertTrue(!loaded.tracks[1].cells[0][3].active);
    }

    // ---- 4. synth preset: save, then load through the init presets' browser ------------------

    /** Goes into the folder (or the parent, "..") of the file browser that is open. */
    static void enter(String folder) {
        ListView list = (ListView) latestDialog().findViewById(ResourceIds.fileList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String path = (String) list.getAdapter().getItem(i);
            if (folder.equals("..") ? i == 0 : path.endsWith("/" + folder)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(folder + " is not listed");
    }

    @Test
    public void synthPresetSavesAndLoadsBack() {
        ExportController editor = startEditor();
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Instrument synth = AppState.player.getCurrentGrid().auxTracks[0];

        editor.confirmThenApply(0, true);
        saveAs("job four");
        File file = new File(FileNameUtils.getDefaultFolder(3), "job four" + FileNameUtils.extension(3, true));
        assertTrue(file.getPath(), file.length() > 0);
        // The save took the synth's settings from the engine first (syncAll).
        byte[] saved = synth.rollParams.clone();
        synth.rollParams[0] = (byte) (saved[0] + 1);

        // The load browser opens on the init presets (type 15); the preset is one folder over.
        editor.openPresetLoadDialog(0);
        enter("..");
        enter(new File(FileNameUtils.getDefaultFolder(3)).getName());
        pick(file.getName());
        assertEquals(saved[0], AppState.player.getCurrentGrid().auxTracks[0].rollParams[0]);

        // A preset written with one aux bus more than this engine has loads as well.
        SongFile wide = FileNameUtils.loadPreset(file.getPath(), true, true, null);
        wide.auxTracks = java.util.Arrays.copyOf(wide.auxTracks, wide.auxTracks.length + 1);
        wide.auxTracks[wide.auxTracks.length - 1] = wide.auxTracks[0];
        wide.instrument.rollParams[0] = (byte) (saved[0] + 2);
        File widePreset = new File(file.getParent(), "job four wide" + FileNameUtils.extension(3, true));
        StringUtils.savePreset(wide, widePreset.getPath(), false, null);
        editor.openPresetLoadDialog(0);
        enter("..");
        enter(new File(FileNameUtils.getDefaultFolder(3)).getName());
        pick(widePreset.getName());
        assertEquals(saved[0] + 2, AppState.player.getCurrentGrid().auxTracks[0].rollParams[0]);
    }

    // ---- 5. autosave in the background, restored at the next start ---------------------------

    @Test
    public void workAutosavedInTheBackgroundIsRestoredAtTheNextStart() {
        StartedApp.start();
        org.robolectric.android.controller.ActivityController<GstomperMain> activity =
                Robolectric.buildActivity(GstomperMain.class, new Intent(Intent.ACTION_MAIN)).setup();
        settle();
        AppState.player.getCurrentGrid().tracks[3].cells[0][7].active = true;

        // To the background: 5 s later the work is autosaved, as the edition keeps it (a bank,
        // a kit or the pattern set).
        activity.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        settle();
        int type = ConfigCheck.isBankEdition() ? 6 : ConfigCheck.isKitEdition() ? 7 : 1;
        File autosave = new File(StorageDirs.getAppDir(activity.get().getPackageName()),
                "autosave" + FileNameUtils.extension(type, true));
        assertTrue(autosave.getPath(), autosave.length() > 0);
        activity.destroy();

        // The next start finds it and loads it back.
        SequencerScreen player = StartedApp.start();
        assertTrue(!player.getCurrentGrid().tracks[3].cells[0][7].active);
        Robolectric.buildActivity(GstomperMain.class, new Intent(Intent.ACTION_MAIN)).setup();
        settle();
        assertTrue(AppState.player.getCurrentGrid().tracks[3].cells[0][7].active);
    }

    // ---- 6. files handed over: a VIEW intent at the start, the document picker's result -------

    static final String DOCUMENTS = "com.jalvilix.rhythm.docs";

    /** A file of the app's folders as the app's document provider hands it to other apps. */
    static android.net.Uri document(File file) {
        Robolectric.buildContentProvider(com.jalvilix.rhythm.GstDocumentProvider.class)
                .create(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().resolveContentProvider(DOCUMENTS, 0));
        return android.provider.DocumentsContract.buildDocumentUri(DOCUMENTS,
                com.jalvilix.gstompercommon.AbsDocumentProvider.getDocumentId(file.getAbsolutePath()));
    }

    /** A kit file (type 7, which the app's document provider serves) with a step on. */
    static File kitWithStep(SequencerScreen player, String name, int track, int step) {
        ParameterBank kit = PatternCopier.copy(player.getDefaultPattern());
        kit.tracks[track].cells[0][step].active = true;
        File file = new File(FileNameUtils.getDefaultFolder(7), name + FileNameUtils.extension(7));
        StringUtils.writePattern(kit, file.getPath(), false, null);
        return file;
    }

    @Test
    public void filesHandedOverOpenThroughTheirType() {
        SequencerScreen player = StartedApp.start();
        File viewed = kitWithStep(player, "job six", 5, 9);
        File picked = kitWithStep(player, "job six picked", 6, 10);

        // A VIEW intent at the start: the type from the name, the question, then the load into
        // the pattern in use.
        com.jalvilix.gstompercommon.BaseActivity.handleViewIntent(document(viewed), null, false);
        main = Robolectric.buildActivity(GstomperMain.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        settle();
        ok(latestDialog());
        assertTrue(AppState.player.getCurrentGrid().tracks[5].cells[0][9].active);

        // The document picker's result goes the same way.
        ExportController editor = (ExportController) main.getActiveTarget();
        editor.pickDocument();
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        shadowOf(main).receiveResult(picker.intent, android.app.Activity.RESULT_OK, new Intent().setData(document(picked)));
        settle();
        ok(latestDialog());
        assertTrue(AppState.player.getCurrentGrid().tracks[6].cells[0][10].active);
    }

    // ---- 7. MIDI file import through the track picker -----------------------------------------

    @Test
    public void midiFileImportsThroughTheTrackPicker() throws Exception {
        ExportController editor = startEditor();
        SequencerScreen player = AppState.player;
        // A MIDI file of drum track 1's steps 0, 4, 8 and 12, as the MIDI export writes it.
        for (int step : new int[]{0, 4, 8, 12}) {
            player.currentTrack.tracks[1].cells[0][step].active = true;
        }
        File dir = java.nio.file.Files.createTempDirectory("midi").toFile();
        player.loadSong("job seven", dir.getPath(), 1, 0, new int[]{1}, new int[0], "app", "1.0");
        for (Cell cell : player.currentTrack.tracks[1].cells[0]) {
            cell.active = false;
        }

        editor.openFile(new File(dir, "job seven.mid").getPath());
        settle();
        // The picker lists the file's tracks; the second holds the drum notes. It goes into
        // drum track 4 (the chooser's rows: sample, drum kit, then the drum tracks).
        AlertDialog picker = editor.alertDialog;
        findList(picker).performItemClick(null, 1, 1);
        latestDialog().getListView().performItemClick(null, 2 + 4, 2 + 4);
        ok(picker);
        ok(latestDialog()); // replace, offset 0
        boolean[] on = new boolean[16];
        for (int step = 0; step < 16; step++) {
            on[step] = player.tracks[0].tracks[4].cells[0][step].active;
        }
        assertEquals("[true, false, false, false, true, false, false, false, true, false, false, false, true, false, false, false]",
                java.util.Arrays.toString(on));
    }

    // ---- 8. the pattern grid: copy (with the rename prompt), move, paste, swap, queue ----------

    static boolean hasStep(ParameterBank pattern) {
        return pattern.tracks[1].cells[0][0].active;
    }

    @Test
    public void patternGridCopiesMovesPastesSwapsAndQueues() {
        ExportController editor = startEditor();
        SequencerScreen player = AppState.player;
        player.tracks[0].tracks[1].cells[0][0].active = true;

        // The pattern grid (MENU's long press). Copy pattern 0 onto pad 3 (row 0): the rename
        // prompt names the copy.
        assertTrue(main.findViewById(R.id.menuButton).performLongClick());
        settle();
        android.app.Dialog grid = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        player.setTrackMap(0, null, null);
        assertTrue(grid.findViewById(R.id.stepButton4).performLongClick());
        AlertDialog rename = latestDialog();
        ((EditText) rename.findViewById(ResourceIds.nameInput)).setText("Copied");
        ok(rename);
        assertTrue(hasStep(player.tracks[3]));
        assertEquals("Copied", player.tracks[3].titleA);

        // Move it on to pad 5: its place is empty again.
        player.setTrackMapDirect(3, null);
        grid.findViewById(R.id.stepButton6).performClick();
        assertTrue(hasStep(player.tracks[5]) && !hasStep(player.tracks[3]));

        // Paste its tracks into pattern 7, then swap pattern 7 with pattern 9.
        player.trackCopySource = 5;
        grid.findViewById(R.id.stepButton8).performClick();
        assertTrue(hasStep(player.tracks[7]));
        player.swapSource = 7;
        grid.findViewById(R.id.stepButton10).performClick();
        assertTrue(hasStep(player.tracks[9]) && !hasStep(player.tracks[7]));

        // While queueing, a tap adds the pattern to the queue.
        player.queueMode = true;
        player.enqueuePattern(1);
        editor.onStepAction(2, 0, false, null);
        assertEquals(2, player.eventQueue2.size());
    }

    // ---- 9. the file browser: list, recent folders, select, save and overwrite, delete ---------

    static java.util.List<String> listed() {
        ListView list = (ListView) latestDialog().findViewById(ResourceIds.fileList);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(new File((String) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void fileBrowserListsSavesOverwritesRemembersAndDeletes() {
        ExportController editor = startEditor();
        AppState.player.tracks[0].tracks[1].cells[0][0].active = true;
        File folder = new File(FileNameUtils.getDefaultFolder(0), "job nine");
        folder.mkdirs();
        String extension = FileNameUtils.extension(0);

        // Save mode lists the type's folder; an empty name cannot be saved.
        editor.exportPatternSet(0, 0, false);
        AlertDialog browser = latestDialog();
        assertTrue(listed().contains("job nine"));
        EditText name = (EditText) browser.findViewById(ResourceIds.fileNameEdit);
        name.setText("");
        assertTrue(!browser.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        enter("job nine");
        saveAs("first");
        File first = new File(folder, "first" + extension);
        assertTrue(first.length() > 0);

        // The next browser of the type opens in the folder saved in last. A name that is there
        // already asks before it is overwritten.
        first.setLastModified(0);
        editor.exportPatternSet(0, 0, false);
        assertTrue(listed().contains(first.getName()));
        saveAs("first");
        AlertDialog overwrite = latestDialog();
        assertEquals(main.getString(StringIds.overwriteTitle), shadowOf(overwrite).getTitle().toString());
        ok(overwrite);
        assertTrue(first.lastModified() > 0);

        // The folder is among the recent folders of the browsers of the type.
        editor.applySampleSettings(0, false, 1, false);
        android.widget.Spinner recent = (android.widget.Spinner) latestDialog().findViewById(ResourceIds.recentFoldersSpinner);
        java.util.List<String> folders = new java.util.ArrayList<>();
        for (int i = 0; i < recent.getAdapter().getCount(); i++) {
            folders.add(String.valueOf(recent.getAdapter().getItem(i)));
        }
        // The spinner shows each folder's path cut to its end.
        assertTrue(folders.toString(), folders.get(1).endsWith("/Patterns/job nine"));
        // Selecting a file there loads it.
        pick(first.getName());
        assertTrue(hasStep(AppState.player.tracks[1]));

        // The delete mode deletes the files picked, once confirmed.
        editor.onNoiseGateChanged(0);
        ListView list = (ListView) latestDialog().findViewById(ResourceIds.fileList);
        AlertDialog deleting = latestDialog();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((String) list.getAdapter().getItem(i)).equals(first.getPath())) {
                list.performItemClick(null, i, i); // the click ticks it
            }
        }
        ok(deleting);
        ok(latestDialog());
        assertTrue(!first.exists());
    }

    static ListView findList(AlertDialog dialog) {
        return (ListView) find(dialog.getWindow().getDecorView(), ListView.class);
    }

    static android.view.View find(android.view.View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
