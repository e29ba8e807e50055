package unnamed;

import android.view.View;

import com.jalvilix.android.common.seekbar.CustomProgressBar;

/**
 * The sample editor's panel: its level bar and the output meter, and the buttons that follow
 * what the editor holds (a sample, a name and a path to save a combined sample under).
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
}
