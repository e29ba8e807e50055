package unnamed;

public class FilterView {
}
