/*
 * Holds a mutable map and a read-only view of it. setMap replaces both together, and the
 * constructor starts with an empty HashMap.
 */
package unnamed;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class MapBackedStream extends StreamBase {
    public Map map;
    public Map readOnlyMap;

    public MapBackedStream(InputStream source, BaseParams owner, long start) {
        super(source, owner, start);
        this.setMap(new HashMap());
    }

    public final void setMap(Map target) {
        this.map = target;
        this.readOnlyMap = Collections.unmodifiableMap(this.map);
    }
}
