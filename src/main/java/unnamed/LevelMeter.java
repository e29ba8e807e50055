package unnamed;

public class LevelMeter {
}
