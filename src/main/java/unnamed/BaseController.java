package unnamed;

/** Base of the panels' view-state holders (SynthPanelBase); it holds nothing that they use. */
public abstract class BaseController {
}
