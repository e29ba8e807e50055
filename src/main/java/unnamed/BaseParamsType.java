package unnamed;

/** The type of a BaseParams; it has nothing of its own that its users read. */
public class BaseParamsType {
}
