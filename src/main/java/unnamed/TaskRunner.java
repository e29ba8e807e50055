/*
 * Defines one operation that starts work for a TaskRequest and returns a Play services Task.
 */
package unnamed;

import com.google.android.gms.tasks.Task;

public interface TaskRunner {
    Task runTask(TaskRequest request);
}
