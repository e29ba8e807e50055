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

    // PlayerScreen

    /** The level meter's colours from low to high: green, through yellow, to red. */
    public static android.graphics.LightingColorFilter[] levelFilters() {
        int[] colors = {0xff2e7d32, 0xff388e3c, 0xff558b2f, 0xff689f38, 0xff9e9d24, 0xfff9a825,
                0xffffb300, 0xffff8f00, 0xfff57c00, 0xffe64a19, 0xffc62828};
        android.graphics.LightingColorFilter[] filters = new android.graphics.LightingColorFilter[colors.length];
        for (int i = 0; i < colors.length; i++) {
            filters[i] = new android.graphics.LightingColorFilter(0, colors[i] & 0xffffff);
        }
        return filters;
    }
}
