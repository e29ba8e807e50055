package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the editor's files through ProjectCodec: patterns (banks, projects), sound sets and
 * synth presets. A packed file carries its samples.
 */
public abstract class StringUtils {

    public static void writePattern(ParameterBank bank, String path, boolean packed, ProgressListener listener) {
        ProjectCodec.saveSong(bank, openOutput(path), path, packed, listener);
    }

    public static void saveSoundSet(ParameterBank soundSet, String path, boolean packed, ProgressListener listener) {
        ProjectCodec.saveSongBody(soundSet, openOutput(path), packed, listener);
    }

    public static void savePreset(SongFile preset, String path, boolean packed, ProgressListener listener) {
        ProjectCodec.saveSongFile(preset, openOutput(path), packed, listener);
    }

    static DataOutputStream openOutput(String path) {
        try {
            return FileOpener.openOutput(path, false);
        } catch (IOException e) {
            throw ProjectCodec.wrapIOException(e);
        }
    }
}
