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
}
