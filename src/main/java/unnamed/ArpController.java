package unnamed;

public class ArpController {
}
