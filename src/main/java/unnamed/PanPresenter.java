package unnamed;

import android.view.ViewGroup;

/**
 * The pan side of a mixer page (ParameterDialogs): follows the page's life (attached to its
 * layout, shown and hidden).
 */
public class PanPresenter {

    /** Told the position of the value chosen. */
    public interface Listener {
        void onValueSelected(int position);
    }

    public final ParameterDialogs page;
    /** The page's layout, once attached; null before. */
    public ViewGroup layout;
    /** Between onActivate and onDeactivate. */
    public boolean active;

    public PanPresenter(ParameterDialogs page) {
        this.page = page;
    }

    public void onAttach(ViewGroup layout) {
        this.layout = layout;
    }

    public void onActivate() {
        active = true;
    }

    public void onDeactivate() {
        active = false;
    }

    /** Back is not taken: the presenter has nothing open of its own. */
    public boolean onBackPressed() {
        return false;
    }
}
