package unnamed;

/** How the recorder records: the selection it offers and its file format. */
public abstract class RecordingOptions {
    /** The longest selection in seconds that the recorder's selection button offers. */
    public static int maxValue = 60;

    /** The settings of a new recording: 16 bit stereo at the engine's rate; kind is its file type. */
    public static RecordingContext.ExportSettings createSettings(int kind) {
        RecordingContext.ExportSettings settings = new RecordingContext.ExportSettings();
        if (AudioHost.device != null) {
            settings.sampleRate = AudioHost.device.getSampleRate();
        }
        return settings;
    }

    /** Recordings are kept as plain WAVE files: none is encoded. */
    public static boolean isEncodingEnabled() {
        return false;
    }
}
