package unnamed;

/**
 * Told when the track at a position plays a note (ParameterBank applies its choke groups).
 */
public interface ParameterSink {

    void notifyChange(int position);
}
