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
 * The file jobs of the pattern editor (issue 9), each run from the app's start through the editor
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
}
