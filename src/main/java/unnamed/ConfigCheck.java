package unnamed;

import android.content.Context;

/** The app's edition and the checks made before the init starts. */
public abstract class ConfigCheck {

    /** True while the app's storage folder cannot be made, so the init cannot start yet. */
    public static boolean isPending(Context context) {
        java.io.File dir = StorageDirs.getDirectory();
        return !dir.isDirectory() && !dir.mkdirs();
    }

    /** Copies of a track may go to other patterns and banks. */
    public static boolean isEnabled() {
        return true;
    }

    /** The bank edition saves its work as pattern banks (type 6). */
    public static boolean isBankEdition() {
        return GameMode.getCompact();
    }

    /** The kit edition saves its work as projects (type 7). */
    public static boolean isKitEdition() {
        return GameMode.isPlugin();
    }

    /** The editor's layout mode 1 (getLayoutMode): files of the bank edition (type 6). */
    public static boolean isLargeLayout() {
        return isBankEdition();
    }

    /** The editor's layout mode 2: files of the kit edition (type 7). */
    public static boolean isMediumLayout() {
        return isKitEdition();
    }

    /** The sample page offers the export of the tracks, the synth presets and the value button. */
    public static boolean showsExportButton() {
        return true;
    }

    public static boolean showsPresetButton() {
        return true;
    }

    public static boolean showsValueButton() {
        return true;
    }

    /** What this edition offers in the editor's panels. */
    public static boolean hasAuxControls() {
        return true;
    }

    public static boolean hasDocumentSupport() {
        return true;
    }

    /** The picker opens in the device's downloads rather than the app's documents. */
    public static boolean hasExtendedSupport() {
        return false;
    }

    public static boolean hasRecording() {
        return true;
    }

    public static boolean hasSlotControls() {
        return true;
    }

    public static boolean isCompactLayout() {
        return GameMode.getCompact();
    }

    /** A load refreshes the pattern views one by one instead of all at once. */
    public static boolean isDetailedRefresh() {
        return false;
    }

    /** The sample chooser offers the drum tracks (A) and the synth tracks (B). */
    public static boolean isFeatureA() {
        return true;
    }

    public static boolean isFeatureB() {
        return true;
    }

    /** The save browser names the pattern it saves. */
    public static boolean isFeatureC() {
        return true;
    }

    /** The export choices this edition offers: every track, several targets, the mixer. */
    public static boolean hasAllFeatures() {
        return true;
    }

    public static boolean hasExportTargets() {
        return false;
    }

    public static boolean hasMixer() {
        return true;
    }

    /** The MIDI import can take the GM drum kits (a sound set and a PCM preset kit). */
    public static boolean hasDrumKits() {
        return true;
    }

    public static boolean hasPcmKits() {
        return true;
    }

    /** Whether the export choice lacks the synth tracks (instruments) or the drum tracks (channels). */
    public static boolean lacksInstruments() {
        return false;
    }

    public static boolean lacksChannels() {
        return false;
    }

    /** The MIDI import's track picker offers every target kind. */
    public static boolean isFeatureEnabled() {
        return true;
    }

    public static boolean isFramebufferEnabled() {
        return true;
    }

    /** The edition works in patterns (not pattern sets): the kit and bank editions do. */
    public static boolean isPatternMode() {
        return isKitEdition() || isBankEdition();
    }

    /** A copied pattern may be named. */
    public static boolean hasPatternNames() {
        return true;
    }

    /** The edition saves pattern sets. */
    public static boolean hasPatternSets() {
        return !isPatternMode();
    }

    /**
     * The pad dialog's copy tab and its copy of a drum sequence to a synth track: offered when
     * the edition has synth tracks.
     */
    public static boolean isAvailable() {
        return !lacksInstruments();
    }

    // Selection lists
    /**
     * The selection lists (SelectionEditor) list the drum tracks only while the edition lacks
     * synth tracks (mode A), the synth tracks only while it lacks drum tracks (mode B), else both.
     */
    public static boolean isModeA() {
        return lacksInstruments();
    }

    public static boolean isModeB() {
        return lacksChannels();
    }

    // PlayerScreen

    /**
     * The edition is set up for the drum pads page, which the drum machine page's pattern set
     * button then opens instead of the pattern selector: the kit edition.
     */
    public static boolean isConfigured() {
        return GameMode.isPlugin();
    }
}
