package unnamed;

/** A set of parameters of a given type: two values, three counts and a flag, as given. */
public abstract class BaseParams {
    public final BaseParamsType type;
    public final float firstValue;
    public final int firstCount;
    public final int secondCount;
    public final int thirdCount;
    public final float secondValue;
    public final boolean flag;

    public BaseParams(BaseParamsType type, float firstValue, int firstCount, int secondCount,
            int thirdCount, float secondValue, boolean flag) {
        this.type = type;
        this.firstValue = firstValue;
        this.firstCount = firstCount;
        this.secondCount = secondCount;
        this.thirdCount = thirdCount;
        this.secondValue = secondValue;
        this.flag = flag;
    }
}
