package unnamed;

public class DetailPanel {
}
