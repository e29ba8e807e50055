package unnamed;

import java.util.ArrayList;

/** Several sync clients behind one target: each step edit goes to all of them. */
public class SyncGroup implements SyncTarget {
    private final ArrayList<SyncClient> clients = new ArrayList<SyncClient>();

    public void add(SyncClient client) {
        if (!clients.contains(client)) {
            clients.add(client);
        }
    }

    @Override
    public void sendStep(int page, int track, int step, boolean labels) {
        for (SyncClient client : clients) {
            client.sendStep(page, track, step, labels);
        }
    }
}
