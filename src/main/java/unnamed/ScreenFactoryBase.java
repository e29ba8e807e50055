/*
 * Keeps a table from screen names to layout ids, and builds screens through the subclass's
 * createScreen. createAndHideScreen prepares each built screen so that it fills its parent but
 * starts hidden. The activity, a handler obtained from HandlerProvider and a gesture tracker are
 * held in public fields for subclasses and callers. Construction takes the activity, while the
 * handler is fetched separately.
 */
package unnamed;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.jalvilix.gstompercommon.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public abstract class ScreenFactoryBase {
    public static final int DRUM_MACHINE_ID = LayoutIds.drumMachine;
    public static final int PATTERN_SELECTOR_ID = LayoutIds.patternSelector;
    public static final int PATTERN_SETTINGS_ID = LayoutIds.patternSettings;
    public static final int EFX_SETTINGS_ID = LayoutIds.efxSettings;
    public static final int MASTER_SETTINGS_ID = LayoutIds.masterSettings;
    public static final int MIXER_ID = LayoutIds.mixer;
    public static final int NOTE_SEQUENCER_ID = LayoutIds.noteSequencer;
    public static final int TRACK_SEQUENCER_ID = LayoutIds.trackSequencer;

    public static final int DRUM_PADS_ID = LayoutIds.drumPads;
    public static final int SYNTHESIZER_MAIN_ID = LayoutIds.synthesizerMain;
    public static final int POLY_SEQUENCER_ID = LayoutIds.polySequencer;
    public static final int PIANO_ROLL_ID = LayoutIds.pianoRoll;

    /**
     * Apart from GPRD_MIXER_ID, the extra screen ids are not put into SCREEN_IDS_BY_NAME under any
     * name.
     */
    public static final int FIRST_EXTRA_SCREEN_ID = LayoutIds.firstExtraScreen;
    public static final int GPRD_MIXER_ID = LayoutIds.gprdMixer;
    public static final int SECOND_EXTRA_SCREEN_ID = LayoutIds.secondExtraScreen;
    public static final int THIRD_EXTRA_SCREEN_ID = LayoutIds.thirdExtraScreen;
    public static final int FOURTH_EXTRA_SCREEN_ID = LayoutIds.fourthExtraScreen;
    public static final int FIFTH_EXTRA_SCREEN_ID = LayoutIds.fifthExtraScreen;
    public static final int SIXTH_EXTRA_SCREEN_ID = LayoutIds.sixthExtraScreen;
    public static final int SEVENTH_EXTRA_SCREEN_ID = LayoutIds.seventhExtraScreen;
    public static final int EIGHTH_EXTRA_SCREEN_ID = LayoutIds.eighthExtraScreen;
    public static final int NINTH_EXTRA_SCREEN_ID = LayoutIds.ninthExtraScreen;
    public static final int TENTH_EXTRA_SCREEN_ID = LayoutIds.tenthExtraScreen;
    public static final int ELEVENTH_EXTRA_SCREEN_ID = LayoutIds.eleventhExtraScreen;
    public static final int TWELFTH_EXTRA_SCREEN_ID = LayoutIds.twelfthExtraScreen;
    public static final int THIRTEENTH_EXTRA_SCREEN_ID = LayoutIds.thirteenthExtraScreen;

    /**
     * A raw, public, reassignable map from name strings to boxed ids. The static block enters
     * thirteen names, and HashMap.get returns null for any name not entered, such as "gprdMixer"
     * written without the underscore.
     */
    public static Map SCREEN_IDS_BY_NAME;
    static {
        SCREEN_IDS_BY_NAME = new HashMap();
        SCREEN_IDS_BY_NAME.put("drumMachine", DRUM_MACHINE_ID);
        SCREEN_IDS_BY_NAME.put("patternSelector", PATTERN_SELECTOR_ID);
        SCREEN_IDS_BY_NAME.put("patternSettings", PATTERN_SETTINGS_ID);
        SCREEN_IDS_BY_NAME.put("efxSettings", EFX_SETTINGS_ID);
        SCREEN_IDS_BY_NAME.put("masterSettings", MASTER_SETTINGS_ID);
        SCREEN_IDS_BY_NAME.put("mixer", MIXER_ID);
        SCREEN_IDS_BY_NAME.put("noteSequencer", NOTE_SEQUENCER_ID);
        SCREEN_IDS_BY_NAME.put("trackSequencer", TRACK_SEQUENCER_ID);
        SCREEN_IDS_BY_NAME.put("drumPads", DRUM_PADS_ID);
        SCREEN_IDS_BY_NAME.put("synthesizerMain", SYNTHESIZER_MAIN_ID);
        SCREEN_IDS_BY_NAME.put("polySequencer", POLY_SEQUENCER_ID);
        SCREEN_IDS_BY_NAME.put("pianoRoll", PIANO_ROLL_ID);
        SCREEN_IDS_BY_NAME.put("gprd_mixer", GPRD_MIXER_ID);
    }

    public BaseActivity activity;
    public Handler handler;

    public GestureTracker gestureTracker = new GestureTracker();

    public ScreenFactoryBase(BaseActivity activity) {
        this.activity = activity;
        this.handler = HandlerProvider.get();
    }

    /**
     * Delegates building to createScreen and returns its result unchanged. A null screen skips the
     * view setup, while a non-null one must already have rootView set or the next lines throw.
     */
    public CancelListener createAndHideScreen(int screenId) {
        CancelListener screen = createScreen(screenId);

        if (screen != null) {
            View view = screen.rootView;
            // -1 is ViewGroup.LayoutParams.MATCH_PARENT for both width and height; this replaces
            // any params createScreen gave the root view.
            view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            // INVISIBLE keeps the view in layout and measured at full size, but not drawn, unlike
            // GONE.
            view.setVisibility(View.INVISIBLE);
        }

        return screen;
    }

    /**
     * May return null, which createAndHideScreen passes through; a non-null result needs a
     * non-null rootView.
     */
    public abstract CancelListener createScreen(int screenId);
}
