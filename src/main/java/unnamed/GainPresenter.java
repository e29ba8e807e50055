package unnamed;

/**
 * The gain side of a mixer page (ParameterDialogs): names the part a parameter dialog works on,
 * lists the parameters of each kind of part, and follows the page's life: attached to its
 * layout, shown and hidden (PanPresenter).
 */
public class GainPresenter extends PanPresenter {

    public GainPresenter(ParameterDialogs page) {
        super(page);
    }

    /**
     * The parameters of a part, one row each: a drum track's (viewType 0), a synth track's (1)
     * or the master's (any other).
     */
    public static ParameterList getParameterList(int viewType) {
        int count = viewType == 0 ? 33 : viewType == 1 ? Instrument.PARAM_COUNT : MasterBank.PARAM_COUNT;
        ParameterList list = new ParameterList(count);
        for (int i = 0; i < count; i++) {
            list.add(i, "Parameter " + (i + 1));
        }
        return list;
    }

    /** A dialog's title for the part: the part's name, then title (S1: Clear, T2: Copy...). */
    public String formatTitle(int position, int viewType, String title) {
        String part = viewType == 0 ? ViewUtils.formatSampleName(position)
                : viewType == 1 ? ViewUtils.formatTrackName(position) : "Master";
        return part + ": " + title;
    }
}
