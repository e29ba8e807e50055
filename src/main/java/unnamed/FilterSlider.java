package unnamed;

/** The slider of one filter slot (SequencerScreen.filterArray); clearFilterSlot lets it go. */
public class FilterSlider {
}
