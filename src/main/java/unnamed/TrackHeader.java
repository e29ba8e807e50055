package unnamed;

/** The header of a sound panel: the track it shows and the sound bound to it. */
public class TrackHeader {
    public int trackIndex;
    public Object sound;

    public void bind(Object sound) {
        this.sound = sound;
    }
}
