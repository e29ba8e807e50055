package unnamed;

/** Takes the key, pad and step events of a controller and of the step grid. */
public interface StepListener {
    /** A key of a controller's grid went down. */
    void handleKeyEvent(EffectSlot button, int gridButtonCode, int id, int velocity, int parentId);

    /** A key of a controller's grid went up. */
    void handleMidiEvent(EffectSlot button, int gridButtonCode, int id, int velocity, int source);

    /** Pressure on a pad of a controller's grid. */
    void onKeyEvent(EffectSlot pad, int stepX, int stepY, int velocity);

    void onTouchEvent(EffectSlot pad, int eventType, int stepX, int stepY, int velocity);

    void onStepEvent(int index, byte value, boolean changed, boolean local);

    void setBank(int bank);

    void restoreState();
}
