package unnamed;

import android.content.Context;

/** The sample editor's settings as the settings dialog stores them (see showSettingsDialog). */
public abstract class PreferenceManager {

    /** Reads the stored settings into the sample editor; unset ones keep their values. */
    public static void load(Context context) {
        ThemeUtil.PrefsStore prefs = ThemeUtil.getPrefs(context);
        WaveformEditor.autoScroll = prefs.getBoolean("seSnapMarkerToZeroPass", WaveformEditor.autoScroll);
        WaveformEditor.hitTolerance = prefs.getInt("seZeroPassScanRange", WaveformEditor.hitTolerance);
        WaveformEditor.warnLevelDb = prefs.getInt("seSmoothDelete1XfadeMs", WaveformEditor.warnLevelDb);
        WaveformEditor.midLevelDb = prefs.getInt("seSmoothDelete2XfadeMs", WaveformEditor.midLevelDb);
        WaveformEditor.cutLevelDb = prefs.getInt("seNoiseGate1ThresholdDb", WaveformEditor.cutLevelDb);
        WaveformEditor.floorLevelDb = prefs.getInt("seNoiseGate2ThresholdDb", WaveformEditor.floorLevelDb);
    }
}
