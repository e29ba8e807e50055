package unnamed;

public interface LevelListener {
}
