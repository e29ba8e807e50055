package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A fixed pool of reusable objects of one class, made up front so the audio thread never
 * allocates. obtain() hands out a free one; update() takes back those that implement Member and
 * report they are done. Iterating goes over the ones in use.
 */
public class Monitor<T> implements Iterable<T> {

    /** Implemented by pooled objects that know when they can be reused. */
    public interface Member {
        boolean isFinished();
    }

    private final ArrayList<T> items;

    private final boolean[] used;

    /** Makes count objects of type through its public no-argument constructor. */
    public Monitor(int count, Class<T> type) {
        this.items = new ArrayList<T>(count);
        this.used = new boolean[count];
        try {
            for (int i = 0; i < count; i++) {
                this.items.add(type.getDeclaredConstructor().newInstance());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + type.getName(), e);
        }
    }

    /**
     * A free object, now counted as in use, or null when all are in use. Those that are done are
     * taken back first (a voice stopped while its source was not rendered, as in an export of
     * other tracks, frees its streams for its next note).
     */
    public T obtain() {
        update();
        for (int i = 0; i < this.used.length; i++) {
            if (!this.used[i]) {
                this.used[i] = true;
                return this.items.get(i);
            }
        }
        return null;
    }

    /** Frees every object in use that reports it is finished. */
    public void update() {
        for (int i = 0; i < this.used.length; i++) {
            if (this.used[i]) {
                T item = this.items.get(i);
                if (item instanceof Member && ((Member) item).isFinished()) {
                    this.used[i] = false;
                }
            }
        }
    }

    /** The objects in use. */
    public Iterator<T> active() {
        ArrayList<T> inUse = new ArrayList<T>();
        for (int i = 0; i < this.used.length; i++) {
            if (this.used[i]) {
                inUse.add(this.items.get(i));
            }
        }
        return inUse.iterator();
    }

    /** Every object of the pool, in use or not. */
    public Iterator<T> all() {
        return this.items.iterator();
    }

    @Override
    public Iterator<T> iterator() {
        return active();
    }
}
