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

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The frames at which render() played its steps (a note step each), from the start of play. */
    List<long[]> play(long frames) {
        List<long[]> steps = new ArrayList<long[]>();
        player.setPlaying(true, false);
        long frame = 0;
        while (frame < frames) {
            int limit = (int) Math.min(player.bufferSize, frames - frame);
            player.renderLimit = limit;
            int note = player.noteStep;
            AudioBuffer block = player.render();
            block.queue.clear();
            if (player.noteStep != note) {
                steps.add(new long[] {frame, player.noteStep - 1});
            }
            int n = block.frames;
            frame += n <= 0 || n > limit ? limit : n;
        }
        player.stopPlayback(false, false, false);
        return steps;
    }

    @Test
    public void patternSettingsSetTheTempoStepsAndBeatDivisionThatRenderPlays() {
        View page = open(R.id.timingButton);
        // The tempo step goes 1, 5, 10; up and down move the tempo by it.
        click(page, R.id.tempoStepButton, 1);
        assertEquals("5", text(page, R.id.tempoStepButton));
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
        List<long[]> steps = play(13 * 2205 + 10);
        assertEquals(14, steps.size());
        for (int k = 0; k < 14; k++) {
            assertEquals(k % 12, steps.get(k)[1]);
            assertEquals(k * 2205, steps.get(k)[0], 1.0);
        }
    }
}
