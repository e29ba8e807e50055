package unnamed;

/** A request of work that a TaskRunner starts; it has nothing of its own that the runner reads. */
public class TaskRequest {
}
