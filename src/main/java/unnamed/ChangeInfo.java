package unnamed;

/** What changed in a sound or pattern, handed to the change callbacks (null for "anything"). */
public class ChangeInfo {
}
