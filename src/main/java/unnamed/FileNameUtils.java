package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * File type codes: their folders under the storage root and their file extensions.
 */
public abstract class FileNameUtils {

    /**
     * The file types that have a folder of their own (and recent folders in the file browser):
     * 0 pattern, 1 pattern set, 2 sound set, 3 synth preset, 4 factory sample, 5 sample, 6 bank,
     * 7 project, 8 recording, 9 bounce to a track, 11 factory preset, 12 factory sound set, 13 init
     * preset, 14 MIDI export, 15 synth preset with the init sound, 16 sample (shares 5's folders),
     * 17 MIDI import, 18 recording to load, 22 samples in use, 23 sample to import.
     */
    public static final int[] folderTypes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14, 15, 16, 17, 18, 22, 23};

    /** The folder name of a file type. */
    public static String getFolderName(int type) {
        switch (type) {
            case 0: return "Patterns";
            case 1: return "Pattern Sets";
            case 2: case 12: return "Sound Sets";
            case 3: case 11: return "Presets";
            case 13: case 15: return "Init Presets";
            case 4: case 5: case 16: case 22: case 23: return "Samples";
            case 6: return "Banks";
            case 7: return "Projects";
            case 8: case 9: case 18: return "Recordings";
            case 14: case 17: return "MIDI";
            default: throw new IllegalArgumentException("Unknown file type " + type);
        }
    }

    /** The last name of a path: the folder or file it ends with. */
    public static String getFolderName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The absolute path of a file type's folder. */
    public static String getFolderId(int type) {
        return StorageDirs.getDirectory().getAbsolutePath() + "/" + getFolderName(type);
    }

    /** A file type's folder, made when it is not there yet. */
    public static String getDefaultFolder(int type) {
        File folder = new File(getFolderId(type));
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new StorageException("Unable to make the folder " + folder);
        }
        return folder.getAbsolutePath();
    }

    /** Whether a path names a file on the storage (the browser's other roots are labels). */
    public static boolean isStoragePath(String path) {
        return path.startsWith("/");
    }

    static final Random random = new Random();
    /** Whether a save asks no question before it overwrites. */
    public static boolean autoConfirm = false;
    /** Whether the file browser offers the folder above a type's folder. */
    public static boolean defaultShowParent = true;

    /** The extension, with its dot, of a file type; null where a type takes several. */
    public static String extension(int type) {
        switch (type) {
            case 0: return ".ryt";
            case 1: return ".rys";
            case 2: case 12: return ".ryk";
            case 3: case 11: case 13: case 15: return ".gsy";
            case 6: return ".ryb";
            case 7: return ".ryp";
            case 8: case 9: case 16: case 18: return ".wav";
            case 14: case 17: return ".mid";
            default: return null;
        }
    }

    /** The extension of a file type; a packed file, which carries its samples, ends in 'e'. */
    public static String extension(int type, boolean packed) {
        return packed ? extension(type) + "e" : extension(type);
    }

    public static String getTypeExtension(int type, boolean packed) {
        return extension(type, packed);
    }

    /** The extension of a path, with its dot; empty when the name has none. */
    public static String getExtension(String path) {
        String name = getFolderName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot) : "";
    }

    /** The name of a path without its folder and its extension. */
    public static String getBaseName(String path) {
        String name = getFolderName(path);
        return name.substring(0, name.length() - getExtension(name).length());
    }

    /** The folder a path lies in. */
    public static String getParentPath(String path) {
        int slash = path.lastIndexOf('/');
        return slash > 0 ? path.substring(0, slash) : "/";
    }

    /**
     * The names in a folder, sorted: its subfolders for type 21, else the files of the type (a
     * packed file too; for samples, every audio file). Empty for a folder that is not there.
     */
    public static String[] listFiles(String path, int type) {
        File[] files = new File(path).listFiles();
        ArrayList<String> names = new ArrayList<String>();
        String extension = type == 21 ? null : extension(type);
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName();
            if (type == 21 ? files[i].isDirectory() : files[i].isFile() && (extension != null
                    ? name.endsWith(extension) || name.endsWith(extension + "e") : SampleValidator.isSupported(name))) {
                names.add(name);
            }
        }
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        return names.toArray(new String[0]);
    }

    /** listFiles, without the hidden names (those starting with a dot) when hideHidden is set. */
    public static String[] listFilesFiltered(String path, int type, boolean hideHidden) {
        ArrayList<String> names = new ArrayList<String>();
        for (String name : listFiles(path, type)) {
            if (!hideHidden || !name.startsWith(".")) {
                names.add(name);
            }
        }
        return names.toArray(new String[0]);
    }

    public static String combine(String dir, String name) {
        return dir + "/" + name;
    }

    public static String joinPath(String dir, String name) {
        return combine(dir, name);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /** Whether a file with content is there. */
    public static boolean exists(String path) {
        return new File(path).length() > 0;
    }

    /** Letters and digits, for names that must not clash. */
    public static String randomString(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) {
            s.append(chars.charAt(random.nextInt(chars.length())));
        }
        return s.toString();
    }

    public static String randomSuffix(int length) {
        return "-" + randomString(length);
    }

    /** The name of a file type for titles; a packed file carries its samples. */
    public static String getTypeName(int type, boolean packed) {
        String name;
        switch (type) {
            case 0: name = "Pattern"; break;
            case 6: name = "Bank"; break;
            case 1: name = "Pattern Set"; break;
            case 2: case 12: name = "Sound Set"; break;
            case 3: case 11: case 13: case 15: name = "Preset"; break;
            case 4: case 5: case 16: case 22: case 23: name = "Sample"; break;
            case 7: name = "Project"; break;
            case 8: case 9: case 18: name = "Recording"; break;
            case 14: case 17: name = "MIDI File"; break;
            default: name = "File"; break;
        }
        return packed ? name + " (with Samples)" : name;
    }

    /** Opens the file at path for ProjectCodec. */
    public static ProjectInput openInput(String path) {
        try {
            return new ProjectInput(path);
        } catch (java.io.FileNotFoundException e) {
            throw new RuntimeException("Unable to open " + path, e);
        }
    }

    /** A new pattern with the given name, as every new pattern starts. */
    public static ParameterBank createParameterBank(String name, ProgressListener listener) {
        ParameterBank bank = Sequencer.createDefaultPatch();
        bank.titleA = name;
        return bank;
    }

    /**
     * The names of the files a save at path writes (see PatternEditorBase.targetExists): one per
     * track with perTrack, one for the chosen tracks with combined, else the path's own.
     */
    public static String describe(String path, int type, boolean perTrack, boolean combined, int[] tracks, int[] lanes) {
        String base = getBaseName(path);
        if (combined) {
            return base + AppFlags.selectionSuffix(tracks, lanes) + extension(type);
        }
        if (!perTrack) {
            return base + extension(type);
        }
        StringBuilder names = new StringBuilder();
        for (int track : tracks) {
            names.append(names.length() > 0 ? ", " : "").append(base).append(AppFlags.trackSuffix(track));
        }
        for (int lane : lanes) {
            names.append(names.length() > 0 ? ", " : "").append(base).append(AppFlags.laneSuffix(lane));
        }
        return names.toString();
    }

    /** Whether the file at path is packed (carries its samples): its extension ends in 'e'. */
    public static boolean isPacked(String path) {
        return path != null && getExtension(path).endsWith("e");
    }

    /** The pattern (or bank, or project) in the file at path; it keeps the path it came from. */
    public static ParameterBank loadProject(String path, ProgressListener listener) {
        ParameterBank bank = ProjectCodec.loadSongFile(openInput(path), path, null, listener);
        bank.titleB = path;
        return bank;
    }

    /** The sound set in the file at path. */
    public static ParameterBank loadSoundSet(String path, ProgressListener listener) {
        ParameterBank soundSet = ProjectCodec.loadFile(openInput(path), path, null, listener);
        soundSet.titleA = getBaseName(path);
        soundSet.titleB = path;
        return soundSet;
    }

    /** The pattern set in the file at path, named after the file. */
    public static Project loadFileRef(String path, ProgressListener listener) {
        Project project = ProjectCodec.readProjectFile(openInput(path), path, getBaseName(path), listener);
        project.path = path;
        return project;
    }

    /** Writes the pattern set to path (packed: with its samples); it takes the file's name. */
    public static Project savePatternSetFile(Project project, String path, boolean packed, ProgressListener listener) {
        ProjectCodec.saveProject(project, StringUtils.openOutput(path), path, packed, listener);
        project.name = getBaseName(path);
        project.path = path;
        return project;
    }

    /** The MIME types the document picker offers for a file type; with anyFile, any file too. */
    public static String[] getMimeTypes(int type, boolean anyFile) {
        String typed = type == 5 || type == 4 || type == 16 ? "audio/*" : type == 14 || type == 17 ? "audio/midi" : "application/octet-stream";
        return anyFile && !typed.equals("application/octet-stream") ? new String[]{typed, "application/octet-stream"} : new String[]{typed};
    }

    /** The MIME types the document picker offers for several file types. */
    public static String[] getMimeTypes(int[] types, boolean anyFile) {
        java.util.LinkedHashSet<String> mime = new java.util.LinkedHashSet<String>();
        for (int type : types) {
            mime.addAll(java.util.Arrays.asList(getMimeTypes(type, anyFile)));
        }
        return mime.toArray(new String[0]);
    }

    /** Whether path is a file of type: it lies in the type's folder and has its extension. */
    public static boolean isType(String path, int type) {
        return path.startsWith(getFolderId(type) + "/") && (getExtension(path).equals(extension(type))
                || getExtension(path).equals(extension(type, true)));
    }

    /**
     * The synth preset in the file at path: its track, and with effects its global track, buses,
     * sends and master; with sounds its sample zones. It keeps its name and path.
     */
    public static SongFile loadPreset(String path, boolean effects, boolean sounds, ProgressListener listener) {
        SongFile preset = ProjectCodec.loadSongData(openInput(path), path, sounds, effects, listener);
        preset.instrument.name = getBaseName(path);
        preset.instrument.path = path;
        return preset;
    }

    /**
     * A preset of the init presets: the init sound (initPath) is its start, and the preset read
     * over it; without the init sound, the preset alone.
     */
    public static SongFile loadPresetWithInit(String path, String initPath, boolean effects, boolean sounds, ProgressListener listener) {
        SongFile preset = loadPreset(path, effects, sounds, listener);
        // The label initsynthpresets: names the folder of the init presets (type 13).
        initPath = initPath.replace("initsynthpresets:", getFolderId(13));
        if (new File(initPath).isFile()) {
            SongFile init = loadPreset(initPath, effects, sounds, listener);
            init.instrument.copyFrom(preset.instrument);
            init.instrument.name = preset.instrument.name;
            init.instrument.path = path;
            return init;
        }
        return preset;
    }

    /** Writes the MIDI import's settings under name in folder: which kits the import takes. */
    public static void writeMidiSettings(String folder, String name) {
        FileOpener.write(("drumKit=" + ConfigCheck.hasDrumKits() + "\npcmKit=" + ConfigCheck.hasPcmKits() + "\n")
                .getBytes(java.nio.charset.StandardCharsets.US_ASCII), joinPath(folder, name));
    }
}
