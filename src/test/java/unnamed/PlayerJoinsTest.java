package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.jalvilix.rhythm.GstomperMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player and what it follows: the link session's tempo through the engine's ticks. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJoinsTest {

    @Test
    public void theLinkSessionAndThePlayerFollowEachOthersTempo() throws InterruptedException {
        // Link was switched on when the app ran before.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("ablLinkEnabled", true).commit();
        SequencerScreen player = StartedApp.start();
        GstomperMain main = Robolectric.buildActivity(GstomperMain.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LinkSession.isEnabled());

        // The pattern settings page's tempo buttons: a step of 5, down five times from 120.
        main.findViewById(R.id.timingButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = main.phoneController.getActivePage().rootView;
        SettingsPagesTest.tempoStep(page, "5");
        // One tap at a time: the engine's next blocks hand each tapped tempo back from the session
        // before the next tap reads the player's tempo.
        for (float bpm = 115.0F; bpm >= 95.0F; bpm -= 5.0F) {
            SettingsPagesTest.click(page, R.id.tempoDownButton, 1);
            Thread.sleep(20);
            for (int i = 0; i < 200 && player.getClampedTempo() != bpm; i++) {
                Thread.sleep(10);
            }
        }
        assertEquals(95.0F, player.getClampedTempo(), 0.0F);
        assertEquals(95.0F, LinkSession.getTempo(), 0.0F);

        // A peer of the session sets its tempo; the engine's next blocks hand it to the player.
        LinkSession.link.presetTempo(140.0F);
        for (int i = 0; i < 200 && player.getClampedTempo() != 140.0F; i++) {
            Thread.sleep(10);
        }
        assertEquals(140.0F, player.getClampedTempo(), 0.0F);
    }
}
