package unnamed;

/** The colours the sample editor draws its waveform and markers in. */
public abstract class ThemeColors {

    public static int waveform() {
        return 0xff80cbc4;
    }

    public static int startMarker() {
        return 0xff66bb6a;
    }

    public static int endMarker() {
        return 0xffef5350;
    }

    public static int middleMarker() {
        return 0xffffca28;
    }

    public static int disabledText() {
        return 0xff607d8b;
    }

    public static int textColor() {
        return 0xffeceff1;
    }

    public static int backgroundColor() {
        return 0xff263238;
    }

    /** The fainter lines of the waveform's scale. */
    public static int secondaryScale() {
        return 0xff455a64;
    }
}
