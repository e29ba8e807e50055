package unnamed;

import java.util.HashSet;

/**
 * The two passes of a file load (see ProjectCodec.loadFile). The first pass only collects: the
 * samples that will have to be loaded (missing: not held in memory yet) and those that need not
 * be (skipped). reset starts the second pass, which loads; shouldLoad and markLoaded let it count
 * each collected sample once, for the progress shown.
 */
public class LoadState {

    private boolean collecting = true;
    private final HashSet<String> missing = new HashSet<String>();
    private final HashSet<String> skipped = new HashSet<String>();
    private final HashSet<String> loaded = new HashSet<String>();

    public boolean isCollecting() {
        return collecting;
    }

    public void addMissing(String name) {
        missing.add(name);
    }

    public void addSkipped(String name) {
        skipped.add(name);
    }

    /** While loading: the sample was collected as missing and is not counted as loaded yet. */
    public boolean shouldLoad(String name) {
        return !collecting && missing.contains(name) && !skipped.contains(name)
            && !loaded.contains(name);
    }

    public void markLoaded(String name) {
        loaded.add(name);
    }

    /** Whether the first pass found samples to load. */
    public boolean hasPending() {
        return pendingCount() > 0;
    }

    /** The number of samples the second pass will load. */
    public int pendingCount() {
        int count = 0;
        for (String name : missing) {
            if (!skipped.contains(name)) count++;
        }
        return count;
    }

    /** Ends the collecting: the next pass loads. */
    public void reset() {
        collecting = false;
        loaded.clear();
    }
}
