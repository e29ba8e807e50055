package unnamed;

import android.view.View;
import android.widget.TextView;

/**
 * The editor panel of the edit modes: one editor view per mode (0 step, 1 note, 2 accent, 3 gate,
 * 4 mute, 5 solo), of which one shows at a time; the step and note editors name the selected step
 * (1-based) in indexText. Collapsed, the body with the editors is hidden.
 */
public class ModePanel {
    public View body;
    public View[] editors;
    public TextView indexText;

    public void showStepEditor(int index) {
        show(0);
        indexText.setText(String.valueOf(index + 1));
    }

    public void showNoteEditor(int index) {
        show(1);
        indexText.setText(String.valueOf(index + 1));
    }

    public void showAccentEditor() {
        show(2);
    }

    public void showGateEditor() {
        show(3);
    }

    public void showMuteEditor() {
        show(4);
    }

    public void showSoloEditor() {
        show(5);
    }

    public void setExpanded(boolean expanded) {
        body.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }

    private void show(int mode) {
        for (int i = 0; i < editors.length; i++) {
            editors[i].setVisibility(i == mode ? View.VISIBLE : View.GONE);
        }
        indexText.setVisibility(mode <= 1 ? View.VISIBLE : View.GONE);
    }
}
