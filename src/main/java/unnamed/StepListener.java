package unnamed;

public interface StepListener {
}
