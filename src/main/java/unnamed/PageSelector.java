package unnamed;

import android.view.View;
import android.widget.TextView;

/**
 * A row of page buttons (steps, notes, tracks, effects and patterns): one button per page or bar,
 * the current one selected. The effect page selector also has the send, insert and master tabs;
 * the alt lamp is lit while the bank is in its alt mode.
 */
public class PageSelector {
    public TextView[] buttons;
    public View sendTab;
    public View insertTab;
    public View masterTab;
    public View altLamp;

    /**
     * Selects the button of page; animate false changes it at once, without the state animation.
     * While the page follows playback, its button is activated too.
     */
    public void setPage(int page, boolean animate, boolean follow) {
        for (int i = 0; i < buttons.length; i++) {
            TextView button = buttons[i];
            button.setSelected(i == page);
            button.setActivated(follow && i == page);
            if (!animate) {
                button.jumpDrawablesToCurrentState();
            }
        }
    }

    /** Selects the button of bar; the button of page (-1 for none) is activated. */
    public void select(int bar, int page) {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setSelected(i == bar);
            buttons[i].setActivated(i == page);
        }
    }

    public void showSendPage() {
        showTab(sendTab);
    }

    public void showInsertPage() {
        showTab(insertTab);
    }

    public void showMasterPage() {
        showTab(masterTab);
    }

    public void setAltMode(boolean altMode) {
        altLamp.setActivated(altMode);
    }

    private void showTab(View tab) {
        sendTab.setSelected(tab == sendTab);
        insertTab.setSelected(tab == insertTab);
        masterTab.setSelected(tab == masterTab);
    }
}
