package unnamed;

/** The engine's shared objects. */
public abstract class EngineRegistry {
    public static AssetStore assets;
}
