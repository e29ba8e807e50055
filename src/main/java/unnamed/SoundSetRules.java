package unnamed;

/** Checks made on a sound set before it is saved. */
public class SoundSetRules {

    /**
     * A sound set file refers to its sounds' files, so a sound that has no file of its own cannot
     * be saved with it; the user is warned first.
     */
    public static boolean needsWarning(SoundSet soundSet) {
        for (SoundSet.Sound sound : soundSet.sounds) {
            if (sound != null && sound.source != null && sound.source.name != null && TextUtil.isEmpty(sound.source.path)) {
                return true;
            }
        }
        return false;
    }
}
