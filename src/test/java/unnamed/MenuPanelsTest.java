package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.EditorJobsTest.enter;
import static unnamed.EditorJobsTest.latestDialog;
import static unnamed.EditorJobsTest.ok;
import static unnamed.EditorJobsTest.pick;
import static unnamed.EditorJobsTest.saveAs;
import static unnamed.EditorJobsTest.settle;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.jalvilix.android.common.view.CustomTabHost;
import com.jalvilix.rhythm.GstomperMain;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The drum machine page's MENU, SETTINGS and pattern grid, each from the page's own
 * views: the sample tabs and their panels, the settings menu's panels, the audio export and the
 * bounce into a track, the slot menu of the grid, the synth presets, the pattern set and the
 * browser's delete mode.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuPanelsTest {

    GstomperMain main;
    ExportController editor;
    SequencerScreen player;

    void start() {
        EditorJobsTest jobs = new EditorJobsTest();
        editor = jobs.startEditor();
        main = jobs.main;
        player = AppState.player;
    }

    /** The app remembers the MENU's last tab while it runs; a new start remembers none. */
    @Before
    public void forgetTabs() {
        PatternEditorBase.lastTabTag = null;
        PatternEditorBase.currentTabTag = null;
    }

    /** Taps the page's view id; the dialog shown last. */
    Dialog tap(int id) {
        main.findViewById(id).performClick();
        settle();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the view id inside view (a panel, a tab, a dialog's view). */
    static void tap(View view, int id) {
        assertTrue(view.findViewById(id).performClick());
        settle();
    }

    /** Taps the tab labelled label on the tab strip of dialog's tab host; the tab's content view. */
    static void tab(Dialog dialog, String label) {
        TabWidget strip = ((CustomTabHost) dialog.findViewById(android.R.id.tabhost)).getTabWidget();
        for (int i = 0; i < strip.getTabCount(); i++) {
            if (label.equals(((TextView) strip.getChildTabViewAt(i)).getText().toString())) {
                strip.getChildTabViewAt(i).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError(label + " is not a tab");
    }

    /** The button labelled label among the children of group. */
    static View button(View group, String label) {
        ViewGroup buttons = (ViewGroup) group;
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View child = buttons.getChildAt(i);
            if (child instanceof TextView && label.equals(((TextView) child).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError(label + " is not there");
    }

    // ---- 1. MENU: the tabs switch by a tap; load, browse, an edit, options and help ------------

    @Test
    public void menuTabsSwitchAndTheirPanelsLoadBrowseEditAndOpenTheManual() throws Exception {
        start();
        float[] rising = SampleJobsTest.ramp(0f, 0.5f);
        File file = SampleJobsTest.wav(new File(FileNameUtils.getDefaultFolder(5), "menu one"), "rising.wav", rising);
        // The sample editor opens from the settings menu's help panel.
        tap(tap(R.id.settingsButton).findViewById(R.id.helpPanel), R.id.recordButton);
        assertNotNull(editor.deleteDialog);

        Dialog menu = tap(R.id.menuButton);
        TabWidget strip = ((CustomTabHost) menu.findViewById(android.R.id.tabhost)).getTabWidget();
        assertEquals(8, strip.getTabCount());
        // The edit tab shows only in the advanced mode; the first tab shows first.
        assertEquals(View.GONE, strip.getChildTabViewAt(2).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tabPlayContent).getVisibility());
        tab(menu, main.getString(StringIds.tabSave));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tabSaveContent).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.tabPlayContent).getVisibility());

        // Play: the load button's sample browser hands the pick to the sample editor.
        tab(menu, main.getString(StringIds.tabPlay));
        tap(menu.findViewById(R.id.tabPlayContent), R.id.button_load);
        enter("menu one");
        SampleJobsTest.click("rising.wav");
        ok(latestDialog());
        WaveformEditor waveform = editor.currentPatch;
        for (int i = 0; i < 20 && !waveform.hasSample(); i++) {
            settle();
        }
        assertEquals(file.getPath(), waveform.currentFile.path);
        // Browse asks before the sample is replaced, then shows the browser.
        tap(menu.findViewById(R.id.tabPlayContent), R.id.button_browse);
        ok(latestDialog());
        assertNotNull(latestDialog().findViewById(ResourceIds.fileList));
        latestDialog().dismiss();

        // Transform: reverse is an edit of the sample, saved under its name and loaded back.
        tab(menu, main.getString(StringIds.tabTransform));
        button(menu.findViewById(R.id.tabTransformContent), "Reverse").performClick();
        settle();
        assertTrue(waveform.currentFile.path.endsWith("/rising.wav"));
        SourceData frames = SampleValidator.decode(waveform.currentFile.path, null);
        assertEquals(rising[rising.length - 1], frames.channels[0][0], 0.001f);

        // Options: the load of the edition's kind opens its browser.
        tab(menu, main.getString(StringIds.tabOptions));
        tap(menu.findViewById(R.id.tabOptionsContent), R.id.button_s2);
        assertNotNull(latestDialog().findViewById(ResourceIds.fileList));
        latestDialog().dismiss();

        // Help: the manual opens in another app once the user agrees to leave.
        tab(menu, main.getString(StringIds.tabHelp));
        tap(menu.findViewById(R.id.tabHelpContent), R.id.manualButton);
        ok(latestDialog());
        assertEquals(main.getString(StringIds.manualUrlBase) + editor.getUserManualPath(),
                String.valueOf(shadowOf(main).getNextStartedActivity().getData()));
    }

    // ---- 2. SETTINGS: the options, store, help and about panels ------------------------------

    Cell step(int track, int step) {
        return player.getCurrentGrid().tracks[track].cells[player.bankIndex2][step];
    }

    static String text(View panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    static String title() {
        return String.valueOf(shadowOf(latestDialog()).getTitle());
    }

    @Test
    public void settingsMenuHoldsTheOptionsStoreHelpAndAboutPanels() {
        start();
        Dialog settings = tap(R.id.settingsButton);
        View options = settings.findViewById(R.id.optionsPanel);
        View store = settings.findViewById(R.id.storePanel);
        View help = settings.findViewById(R.id.helpPanel);
        View about = settings.findViewById(R.id.aboutPanel);

        // Options: the reset of the patterns asks first; the wave bank's reset clears the steps.
        assertEquals(main.getString(StringIds.resetPatternsLabel, AppFlags.patternCount), text(options, R.id.resetPatternButton));
        tap(options, R.id.resetPatternButton);
        assertTrue(title().startsWith(main.getString(StringIds.resetTitleFormat, "", "").trim()));
        latestDialog().dismiss();
        main.findViewById(R.id.stepButton5).performClick();
        assertTrue(step(player.currentSlot, 4).active);
        tap(options, R.id.resetWavebankButton);
        ok(latestDialog());
        assertTrue(!step(player.currentSlot, 4).active);
        // Edit and transpose ask the pattern's tool (modes 3 and 1); the slot volume names its slot.
        tap(options, R.id.editButton);
        assertEquals(3, editor.dataLoadTask.mode);
        tap(options, R.id.transposeButton);
        assertEquals(1, editor.dataLoadTask.mode);
        assertEquals(player.getCurrentIndex(), editor.dataLoadTask.track);
        assertTrue(text(options, R.id.slotVolumeButton).endsWith(" : " + ViewUtils.formatSlot(player.currentSlot)));

        // Store: each button hands the pattern to its tool (their dialogs are not in this version).
        tap(store, R.id.editButton);
        assertEquals(0, editor.dataLoadTask.mode);
        tap(store, R.id.restoreButton);
        assertEquals(2, editor.dataLoadTask.mode);
        tap(store, R.id.storePresetButton);
        tap(store, R.id.loadPatternButton);
        tap(store, R.id.savePatternButton);
        int pattern = player.getCurrentIndex();
        assertEquals(pattern, editor.controller.track);
        assertEquals(pattern, editor.pageThreeButtons.track);
        assertEquals(pattern, editor.fxStore.track);

        // Help: the sample tabs, the sample menu and the sample editor.
        tap(help, R.id.sampleListButton);
        assertNotNull(latestDialog().findViewById(R.id.sampleTab));
        latestDialog().dismiss();
        tap(help, R.id.sampleLoadedButton);
        assertNotNull(latestDialog().findViewById(R.id.tabPlayContent));
        latestDialog().dismiss();
        tap(help, R.id.recordButton);
        assertNotNull(editor.deleteDialog);
        editor.deleteDialog.dismiss();
        settle();

        // About: the version, the support, no outside links in this version, and the exit.
        assertTrue(text(about, R.id.changelogButton).endsWith(AppSettings.versionName));
        tap(about, R.id.changelogButton);
        assertTrue(title().endsWith(AppSettings.versionName));
        assertEquals("Version " + AppSettings.versionName, String.valueOf(shadowOf(latestDialog()).getMessage()));
        tap(about, R.id.supportButton);
        assertEquals(main.getString(StringIds.supportTitle), title());
        assertEquals(View.GONE, about.findViewById(R.id.contactButton).getVisibility());
        tap(about, R.id.exitButton);
        assertTrue(main.isFinishing());
    }

    // ---- 3. the audio export from its button, the bounce into a track ------------------------

    /** Lets the export run to its end, as the sample jobs' test waits for it. */
    void waitForExport() {
        SampleJobsTest jobs = new SampleJobsTest();
        jobs.editor = editor;
        jobs.waitForExport();
    }

    @Test
    public void exportButtonWritesTheMixAndTheRecordingChoiceBouncesIntoATrack() throws Exception {
        start();
        File folder = new File(FileNameUtils.getDefaultFolder(5), "menu three");
        File hit = SampleJobsTest.wav(folder, "hit.wav", SampleJobsTest.level(0.5f, 3000));
        // Track 3 takes the sample through the options tab's sample button, and a step.
        main.findViewById(R.id.channelButton3).performClick();
        Dialog menu = tap(R.id.menuButton);
        tab(menu, main.getString(StringIds.tabOptions));
        tap(menu.findViewById(R.id.tabOptionsContent), R.id.button_ns1);
        enter("menu three");
        SampleJobsTest.click("hit.wav");
        ok(latestDialog());
        ParameterBank pattern = player.getCurrentGrid();
        assertEquals(hit.getPath(), pattern.tracks[2].getSpec().path);
        main.findViewById(R.id.stepButton1).performClick();

        // The save tab's export button: the choice (the used track is checked), the export
        // dialog, the browser; the export writes the file.
        tab(menu, main.getString(StringIds.tabSave));
        tap(menu.findViewById(R.id.tabSaveContent), R.id.exportButton);
        ok(latestDialog());
        ok(latestDialog());
        ((android.widget.EditText) latestDialog().findViewById(ResourceIds.fileNameEdit)).setText("menu three");
        latestDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitForExport();
        SourceData mix = SampleValidator.decode(new File(FileNameUtils.getDefaultFolder(8), "menu three.wav").getPath(), null);
        assertTrue(mix.length > 0);
        // Live play after the export clicks the metronome again: with track 3's step off, the click is what plays.
        main.findViewById(R.id.stepButton1).performClick();
        Engine.current.pause();
        SampleJobsTest jobs = new SampleJobsTest();
        jobs.player = player;
        assertTrue(SampleJobsTest.peak(jobs.play(4)) > 0.1f);
        main.findViewById(R.id.stepButton1).performClick();

        // The recording choice's long press: the bounce of track 3 into the selected track 5.
        main.findViewById(R.id.channelButton5).performClick();
        menu = tap(R.id.menuButton);
        tab(menu, main.getString(StringIds.tabOptions));
        assertTrue(menu.findViewById(R.id.tabOptionsContent).findViewById(R.id.button_s1).performLongClick());
        settle();
        assertEquals(main.getString(StringIds.overwriteTitle), title());
        ok(latestDialog());
        latestDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitForExport();
        File bounce = new File(FileNameUtils.getDefaultFolder(8), "_Bounce" + AppFlags.trackSuffix(2) + ".wav");
        assertTrue(bounce.length() > 0);
        assertEquals(bounce.getPath(), pattern.tracks[4].getSpec().path);
    }

    // ---- 4. the pattern grid's long press: the slot menu's save and load ----------------------

    @Test
    public void gridLongPressOpensTheSlotMenuWhoseSaveAndLoadTabsKeepThePattern() {
        start();
        main.findViewById(R.id.stepButton6).performClick();
        assertTrue(step(player.currentSlot, 5).active);
        int pattern = player.getCurrentIndex();
        assertEquals(0, pattern);

        // The grid (the menu button's long press): a long press on the pattern opens its slot menu.
        assertTrue(main.findViewById(R.id.menuButton).performLongClick());
        settle();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.stepButton1).performLongClick());
        settle();
        Dialog slotMenu = ShadowDialog.getLatestDialog();
        TabWidget strip = ((CustomTabHost) slotMenu.findViewById(android.R.id.tabhost)).getTabWidget();
        assertEquals(ViewUtils.formatSlotTitle(pattern), ((TextView) strip.getChildTabViewAt(0)).getText().toString());

        // Save: the browser of the edition's kind; the file loads back through the load tab.
        int type = ExportController.typeOfMode(editor.getLayoutMode());
        tab(slotMenu, main.getString(StringIds.pageThreeTab));
        tap(slotMenu.findViewById(R.id.pageThreeTab), R.id.patternButton);
        saveAs("menu four");
        File file = new File(FileNameUtils.getDefaultFolder(type), "menu four" + FileNameUtils.extension(type, FileNameUtils.autoConfirm));
        assertTrue(file.getPath(), file.length() > 0);
        main.findViewById(R.id.stepButton6).performClick();
        assertTrue(!step(player.currentSlot, 5).active);
        tab(slotMenu, main.getString(StringIds.pageTwoTab));
        tap(slotMenu.findViewById(R.id.pageTwoTab), R.id.patternButton);
        pick(file.getName());
        assertTrue(step(player.currentSlot, 5).active);
    }

    // ---- 5. the synth presets, the pattern set and the browser's delete mode ------------------

    @Test
    public void presetsPatternSetAndDeleteModeRunFromTheirButtons() throws Exception {
        start();
        // The options tab's preset buttons: save the selected synth's preset, then load it back.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Instrument synth = player.getCurrentGrid().auxTracks[player.getSelectedIndex()];
        Dialog menu = tap(R.id.menuButton);
        tab(menu, main.getString(StringIds.tabOptions));
        View options = menu.findViewById(R.id.tabOptionsContent);
        tap(options, R.id.button_ns3);
        saveAs("menu five");
        File preset = new File(FileNameUtils.getDefaultFolder(3), "menu five" + FileNameUtils.extension(3, false));
        assertTrue(preset.getPath(), preset.length() > 0);
        byte[] saved = synth.rollParams.clone();
        synth.rollParams[0] = (byte) (saved[0] + 1);
        tap(options, R.id.button_s6);
        enter("..");
        enter(new File(FileNameUtils.getDefaultFolder(3)).getName());
        pick(preset.getName());
        assertEquals(saved[0], player.getCurrentGrid().auxTracks[player.getSelectedIndex()].rollParams[0]);

        // The help panel's pattern set save (asked first), then its load.
        main.findViewById(R.id.stepButton7).performClick();
        View help = tap(R.id.settingsButton).findViewById(R.id.helpPanel);
        tap(help, R.id.saveSlotButton);
        ok(latestDialog());
        saveAs("menu five");
        File set = new File(FileNameUtils.getDefaultFolder(1), "menu five" + FileNameUtils.extension(1, FileNameUtils.autoConfirm));
        assertTrue(set.getPath(), set.length() > 0);
        main.findViewById(R.id.stepButton7).performClick();
        assertTrue(!step(player.currentSlot, 6).active);
        tap(help, R.id.loadSlotButton);
        pick(set.getName());
        assertTrue(step(player.currentSlot, 6).active);

        // The help tab's delete buttons: not in this version until upgraded, then the delete mode.
        File recording = SampleJobsTest.wav(new File(FileNameUtils.getDefaultFolder(8)), "menu five.wav", SampleJobsTest.level(0.1f, 100));
        menu = tap(R.id.menuButton);
        tab(menu, main.getString(StringIds.tabHelp));
        tap(menu.findViewById(R.id.tabHelpContent), R.id.gateButton8);
        assertEquals(main.getString(StringIds.notAvailableMessage), String.valueOf(shadowOf(latestDialog()).getMessage()));
        java.lang.reflect.Field upgraded = com.jalvilix.gstompercommon.UpgradeState.class.getDeclaredField("upgraded");
        upgraded.setAccessible(true);
        upgraded.set(null, true);
        try {
            tap(menu.findViewById(R.id.tabHelpContent), R.id.gateButton8);
        } finally {
            upgraded.set(null, false);
        }
        android.app.AlertDialog deleting = latestDialog();
        android.widget.ListView list = (android.widget.ListView) deleting.findViewById(ResourceIds.fileList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (recording.getPath().equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        ok(deleting);
        ok(latestDialog());
        assertTrue(!recording.exists());
    }
}
