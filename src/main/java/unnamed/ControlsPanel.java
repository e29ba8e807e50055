package unnamed;

public class ControlsPanel {
}
