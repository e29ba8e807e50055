package unnamed;

public class ClipRegion {
}
