package unnamed;

public class KitState {
}
