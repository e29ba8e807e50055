package unnamed;

/** Follows the status of the editor's current work. */
public class StatusTracker {
}
