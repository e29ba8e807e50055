package unnamed;

/** Gets the path of a file once it is ready to read. */
public interface PathCallback {
    void onResolved(String path);
}
