package unnamed;

/** The option bar of the voice panel: parameter 9 and option 1 of the selected track. */
public class VoiceOptions {
    public int param9;
    public boolean option1;

    public void setParam9(int value) {
        param9 = value;
    }

    public void setOption1(boolean on) {
        option1 = on;
    }
}
