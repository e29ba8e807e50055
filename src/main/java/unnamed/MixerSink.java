package unnamed;

import java.util.Locale;

import android.view.View;

import com.jalvilix.android.common.seekbar.CustomProgressBar;
import com.jalvilix.android.common.view.DynamicTextView;

/**
 * The link panel: the meter, the tempo, the transport state of the clock it shows
 * (clockSource), the LFO and record buttons, and whether it is linked and ready. While locked (the
 * screen records) the record button is activated.
 */
public class MixerSink {
    public CustomProgressBar meterBar;
    public DynamicTextView tempoText;
    public DynamicTextView stateText;
    public View lfoButton;
    public View recordButton;
    public View root;
    public Clock clockSource;
    public boolean linked;

    public void setLinked(boolean linked) {
        this.linked = linked;
    }

    /** The tempo in beats per minute. */
    public void setLevel(float tempo) {
        tempoText.setText(String.format(Locale.US, "%.1f", tempo));
    }

    public void hold() {
        stateText.setText("Hold");
    }

    public void pause() {
        stateText.setText("Pause");
    }

    public void setRunning(boolean running) {
        stateText.setText(running ? "Run" : "Stop");
    }

    public void setLfoEnabled(boolean enabled) {
        lfoButton.setSelected(enabled);
    }

    public void setRecording(boolean recording) {
        recordButton.setSelected(recording);
    }

    /** A panel that is not ready is shown disabled. */
    public void setReady(boolean ready) {
        root.setEnabled(ready);
        root.setAlpha(ready ? 1.0f : 0.5f);
    }

    public void setLocked(boolean locked) {
        recordButton.setActivated(locked);
    }
}
