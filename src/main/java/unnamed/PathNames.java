package unnamed;

import android.os.Environment;

/** Storage readiness and the name parts of files saved per track. */
public class PathNames {

    /** Whether the storage that holds the user's files can be used. */
    public static boolean isReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Name suffix of a file saved for one pattern track: "_P" and the track number. */
    public static String patternTrackSuffix(int track) {
        return "_P" + (track + 1);
    }

    /** Name suffix of a file saved for one sample track: "_S" and the track number. */
    public static String sampleTrackSuffix(int track) {
        return "_S" + (track + 1);
    }

    /** Name suffix of one file saved for several tracks: the pattern tracks, then the sample tracks. */
    public static String combinedSuffix(int[] patternTracks, int[] sampleTracks) {
        StringBuilder suffix = new StringBuilder();
        for (int track : patternTracks) {
            suffix.append(patternTrackSuffix(track));
        }
        for (int track : sampleTracks) {
            suffix.append(sampleTrackSuffix(track));
        }
        return suffix.toString();
    }
}
