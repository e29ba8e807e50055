package unnamed;

/**
 * Something that holds byte parameters by index (the pattern's own parameters, read and written
 * by its global track).
 */
public interface ParameterHolder {

    byte getParameter(int index);

    void setParameterByte(int index, byte value);

    byte getStaticParameter(int index);
}
