package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

/** The settings screens' link to the running player, set up by the main activity. */
public abstract class Preferences {
    public static SequencerScreen sequencer;
    public static SequencerScreen player;
    public static Handler handler;
    public static Context context;
    public static Activity activity;
    public static boolean editMode;
    /** 0: the arrow buttons move the edit position. */
    public static int arrowMode = 0;
    /** The screen blinks the running sequencer's indicators. */
    public static boolean startSequencer = true;
    /** A tick sounds with the screen's frame clock. */
    public static boolean beepEnabled = false;

    // Sequencer screen display options.
    /** The edit position follows the play position. */
    public static boolean linkEditPlayPos = false;
    /** Track buttons flash on the steps that play. */
    public static boolean flashActiveSteps = true;
    /** Channel buttons per page of the page view. */
    public static int stepsPerPage = 8;
    /** The views are redrawn on every step while playing. */
    public static boolean redrawOnStep = true;
    /** The rows of the playing step are highlighted. */
    public static boolean highlightPlayRows = true;
    /** 1: the selected track follows the track that plays. */
    public static int trackFollowMode = 0;
    /** A pattern picked while following is latched until the chain moves on. */
    public static boolean latchFollow = false;
    /** Values changed by a remote controller update the screen too. */
    public static boolean handleRemote = true;
    /** The strip of the selected level is highlighted. */
    public static boolean highlightSelection = true;
    /** The row groups are told when the page changes. */
    public static boolean pageCallbacks = true;
    /** Views counted since the screen was built; the screen resets it when it lets its views go. */
    public static int viewCount = 0;
    /** The step editor writes values without playing them. */
    public static boolean noteEditSilent = false;
    /** The edit step stays where it is when the page changes (else it goes back to 0). */
    public static boolean keepEditStep = false;
    /** The effect page stays where it is when another pattern is selected (else it shows page 0). */
    public static boolean keepEffectPage = false;

    /**
     * The parameters a part's EQ panel shows and edits (see SequencerScreen.refreshSliders and
     * bindChannelControls): per band row 0-2 the frequency (slider A), gain (slider B), width
     * (slider C) and on switch (toggle), the shelf switch of rows 0 and 2 (button), the output gain
     * (master) and its switch (lock). Params are byte parameters or flags of the part's sound
     * source; each Step is the controller key (Keys.mapTrackParam) that echoes the change.
     */
    public static class ChannelSettings {
        public final int sliderAParam0, sliderAParam1, sliderAParam2, sliderBParam0, sliderBParam1, sliderBParam2;
        public final int sliderCParam0, sliderCParam1, sliderCParam2, toggleParam0, toggleParam1, toggleParam2;
        public final int buttonParam0, buttonParam2, masterParam, lockParam;
        public final int sliderAStep0, sliderAStep1, sliderAStep2, sliderBStep0, sliderBStep1, sliderBStep2;
        public final int sliderCStep0, sliderCStep1, sliderCStep2, toggleStep0, toggleStep1, toggleStep2;
        public final int buttonStep0, buttonStep2, masterStep, lockStep;

        /** bands: {frequency, gain, width} of rows 0-2; flags: {on 0, on 1, on 2, shelf 0, shelf 2}. */
        public ChannelSettings(int kind, int[][] bands, int[] flags, int master, int lock) {
            sliderAParam0 = bands[0][0];
            sliderAParam1 = bands[1][0];
            sliderAParam2 = bands[2][0];
            sliderBParam0 = bands[0][1];
            sliderBParam1 = bands[1][1];
            sliderBParam2 = bands[2][1];
            sliderCParam0 = bands[0][2];
            sliderCParam1 = bands[1][2];
            sliderCParam2 = bands[2][2];
            toggleParam0 = flags[0];
            toggleParam1 = flags[1];
            toggleParam2 = flags[2];
            buttonParam0 = flags[3];
            buttonParam2 = flags[4];
            masterParam = master;
            lockParam = lock;
            sliderAStep0 = Keys.mapTrackParam(sliderAParam0, kind);
            sliderAStep1 = Keys.mapTrackParam(sliderAParam1, kind);
            sliderAStep2 = Keys.mapTrackParam(sliderAParam2, kind);
            sliderBStep0 = Keys.mapTrackParam(sliderBParam0, kind);
            sliderBStep1 = Keys.mapTrackParam(sliderBParam1, kind);
            sliderBStep2 = Keys.mapTrackParam(sliderBParam2, kind);
            sliderCStep0 = Keys.mapTrackParam(sliderCParam0, kind);
            sliderCStep1 = Keys.mapTrackParam(sliderCParam1, kind);
            sliderCStep2 = Keys.mapTrackParam(sliderCParam2, kind);
            toggleStep0 = Keys.mapTrackParam(toggleParam0, kind);
            toggleStep1 = Keys.mapTrackParam(toggleParam1, kind);
            toggleStep2 = Keys.mapTrackParam(toggleParam2, kind);
            buttonStep0 = Keys.mapTrackParam(buttonParam0, kind);
            buttonStep2 = Keys.mapTrackParam(buttonParam2, kind);
            masterStep = Keys.mapTrackParam(masterParam, kind);
            lockStep = Keys.mapTrackParam(lockParam, kind);
        }
    }

    /**
     * Per panel: 0 a drum track (RhythmicFilterEffect: EQ parameters 17-26, flags 2-6 and 13); 1 a
     * synth track and 2 the master, whose sources have no EQ (null).
     */
    public static final ChannelSettings[] channelSettings = {
            new ChannelSettings(0, new int[][]{{18, 17, 19}, {21, 20, 22}, {24, 23, 25}},
                    new int[]{2, 3, 4, 5, 6}, 26, 13),
            null,
            null
    };

    /** The position of a tempo on the tempo bar: 20.0 to 999.0 beats per minute in tenths, 0 to 9790. */
    public static int toProgress(float tempo) {
        return Math.round((tempo - 20.0F) * 10.0F);
    }

    public static void init(SequencerScreen sequencer, SequencerScreen player, Handler handler, Context context,
                            Activity activity, boolean editMode) {
        Preferences.sequencer = sequencer;
        Preferences.player = player;
        Preferences.handler = handler;
        Preferences.context = context;
        Preferences.activity = activity;
        Preferences.editMode = editMode;
    }

    public static void release(Context context, Activity activity) {
        if (Preferences.activity == activity) {
            sequencer = null;
            player = null;
            handler = null;
            Preferences.context = null;
            Preferences.activity = null;
        }
    }

    /** The edition limits the pad dialog: its sample tab's reset list is a notice instead. */
    public static boolean limited = false;

    // MixerPage
    /** A tap on the step-row page's view-mode button steps to the next mode (else it opens the list). */
    public static boolean quickModeSwitch = false;
    // AbstractMixerScreen
    /** Channel buttons per page of the channel page: 6, 12 or 24. */
    public static int channelsPerPage = 12;
    /** A tap on the channel page's mode button goes to the next pad mode instead of the mode choice. */
    public static boolean advancedStepMode = false;
    // PlayerScreen

    /** A tap on the drum machine page's play-mode button steps to the next mode (no menu). */
    public static boolean autoHideOverlay = false;
}
