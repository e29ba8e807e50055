package unnamed;

import com.jalvilix.android.common.seekbar.CustomProgressBar;
import com.jalvilix.android.common.xypad.XyPad;

/**
 * The voice edit panel of the selected track: bars for its parameters (the number in a bar's
 * name is the parameter it shows), the xy pad for parameters 11 and 12, and the values, options
 * and sample the screen hands to it.
 */
public class VoiceEditPanel {
    public CustomProgressBar levelBar;
    public CustomProgressBar param3Bar;
    public CustomProgressBar param4Bar;
    public CustomProgressBar param5Bar;
    public CustomProgressBar param11Bar;
    public CustomProgressBar param12Bar;
    public CustomProgressBar param31Bar;
    public CustomProgressBar param32Bar;
    public CustomProgressBar depthBar;
    public CustomProgressBar rateBar;
    public XyPad xyPad;

    public int param10;
    public boolean param6;
    public int primaryValue;
    public int secondaryValue;
    public boolean toggleState;
    public int direction;
    public int optionMode;
    public boolean option0;
    public boolean option7;
    public boolean option8;
    public boolean option10;
    public boolean option11;
    public boolean option12;
    public AbstractSynth.Info info;
    public SampleInfo sample;
    public int sampleMode;

    public void setParam10(int value) {
        param10 = value;
    }

    public void setParam6(boolean on) {
        param6 = on;
    }

    public void setPrimaryValue(int value) {
        primaryValue = value;
    }

    public void setSecondaryValue(int value) {
        secondaryValue = value;
    }

    public void setToggleState(boolean on) {
        toggleState = on;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setOptionMode(int mode) {
        optionMode = mode;
    }

    public void setOption0(boolean on) {
        option0 = on;
    }

    public void setOption7(boolean on) {
        option7 = on;
    }

    public void setOption8(boolean on) {
        option8 = on;
    }

    public void setOption10(boolean on) {
        option10 = on;
    }

    public void setOption11(boolean on) {
        option11 = on;
    }

    public void setOption12(boolean on) {
        option12 = on;
    }

    /** Name and color of the track. */
    public void setInfo(AbstractSynth.Info info) {
        this.info = info;
    }

    /** The sample of a sample voice and how it plays. */
    public void showSample(SampleInfo sample, int mode) {
        this.sample = sample;
        this.sampleMode = mode;
    }
}
