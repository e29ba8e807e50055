package unnamed;

/**
 * A pattern set as its file holds it: the patterns (null where none could be made), the pattern
 * chain and two set-wide flags. name is the name it was loaded under; hadErrors tells that a
 * pattern or the chain could not be read and was replaced by a default.
 */
public class Project {
    public String name;
    public boolean flagE;
    public boolean flagF;
    public ParameterBank[] songs;
    public EditRecord[] entries;
    public boolean hadErrors;
}
