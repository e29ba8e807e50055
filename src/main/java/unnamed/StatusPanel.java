package unnamed;

import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.DynamicSolidTextView;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.seekbar.VerticalProgressBar;

import android.graphics.drawable.Drawable;

import android.view.View;

import com.jalvilix.android.common.seekbar.CustomProgressBar;

/**
 * The sample editor's panel: its level bar and the output meter, and the buttons that follow
 * what the editor holds (a sample, a name and a path to save a combined sample under). The
 * screen's status panel shows the output meter, greyed out while the output is muted.
 */
public class StatusPanel {
    public CustomProgressBar levelBar;
    public CustomProgressBar meterBar;
    public View editButton;
    public boolean sampleLoaded;
    public boolean combinedNameAvailable;
    public boolean combinedPathAvailable;

    public void setSampleLoaded(boolean loaded) {
        sampleLoaded = loaded;
    }

    public void setCombinedNameAvailable(boolean available) {
        combinedNameAvailable = available;
    }

    public void setCombinedPathAvailable(boolean available) {
        combinedPathAvailable = available;
    }

    /** The buttons show what the editor holds now. */
    public void refresh() {
        if (editButton != null) {
            editButton.setEnabled(sampleLoaded);
        }
    }

    /** The recorder's controls (see PatternEditorBase.showRecordingDialog). */
    public CustomButton optionsButton;
    public CustomButton stopButton;
    public CustomButton transportButton;
    public CustomButton firstActionButton;
    public CustomButton secondActionButton;
    public CustomButton thirdActionButton;
    public CustomButton fourthActionButton;
    public CustomButton fifthActionButton;
    public CustomButton firstToggleButton;
    public CustomButton secondToggleButton;
    public DynamicSolidTextView valueLabel;
    public VerticalSeekBar seekBar;
    public VerticalProgressBar progressBar;
    /** The transport button's looks: play and record, idle, active, selected and disabled. */
    public Drawable playDrawable;
    public Drawable playActiveDrawable;
    public Drawable playSelectedDrawable;
    public Drawable playActiveSelectedDrawable;
    public Drawable playDisabledDrawable;
    public Drawable recordDrawable;
    public Drawable recordActiveDrawable;
    public Drawable recordDisabledDrawable;

    /** The sample editor's transport and file buttons (see PatternEditorBase.bindRowView). */
    public CustomButton playButton;
    public CustomButton recordButton;
    public CustomButton loopButton;
    public CustomButton previousButton;
    public CustomButton nextButton;
    public CustomButton chooserButton;
    public CustomButton deleteButton;
    public CustomButton openButton;
    public CustomButton midiButton;
    public CustomButton saveButton;
    /** What the panel shows: playing, recording, a take held, a take waiting to be saved. */
    public boolean playing;
    public boolean running;
    public boolean recording;
    public boolean captured;
    public boolean recordPending;

    /** Playback starts: the play button shows it. */
    public void start() {
        running = true;
        playing = true;
        refreshTransport();
    }

    public void stop() {
        running = false;
        playing = false;
        refreshTransport();
    }

    public void togglePlayback() {
        if (playing) {
            stop();
        } else {
            start();
        }
    }

    /** The loop button shows whether the sample loops. */
    public void setLoopIndicator(boolean looping) {
        if (loopButton != null) {
            loopButton.setSelected(looping);
        }
    }

    void refreshTransport() {
        if (transportButton != null) {
            transportButton.setBackground(recording ? recordActiveDrawable : playing ? playActiveDrawable : playDrawable);
        }
    }

    /** While a capture is saved the editor offers no edits. */
    public void pause() {
        if (editButton != null) {
            editButton.setEnabled(false);
        }
    }

    public void setActive(boolean active) {
        meterBar.setEnabled(active);
    }
}
