package unnamed;

/**
 * A track's set of sounds as the engine holds it, and the parts of it that a save writes. The
 * engine's own subclass takes the live settings into it.
 */
public abstract class SoundSet {

    /** One sound of the set. */
    public static class Sound {
        public SoundSource source = new SoundSource();
    }

    public Sound[] sounds = new Sound[0];
    /** The parts a save writes; set just before the save. */
    public SoundSetOptions options;

    /** Copies the engine's current settings of these sounds into the set, before it is saved. */
    public abstract void snapshot();
}
