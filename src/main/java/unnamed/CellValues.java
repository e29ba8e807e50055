package unnamed;

/**
 * The settings of a sample zone of a synth track (StateTracker.history), kept as the preset and
 * pattern files store them: eight bytes (paramF, paramC, paramB, paramD, paramG to paramJ), a byte
 * paramK, two floats paramL and paramM and a byte paramN. What each one means is up to the synth;
 * the tree's synth source plays the zones' samples and reads none of these settings.
 */
public class CellValues {
    public byte paramB;
    public byte paramC;
    public byte paramD;
    public byte paramF;
    public byte paramG;
    public byte paramH;
    public byte paramI;
    public byte paramJ;
    public int paramK;
    public float paramL;
    public float paramM;
    public int paramN;

    /** Sets the first two bytes of a zone record (paramF, paramC). */
    public void setPair(byte first, byte second) {
        paramF = first;
        paramC = second;
    }
}
