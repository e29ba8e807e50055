package unnamed;

public class OutputRoute {
}
