package unnamed;

import com.jalvilix.audio.efx.Effect;

/**
 * The engine side of an effect slot: which effect it runs, the effect's 5 parameters and 4 flags,
 * and the tempo that time-synced effects follow. The tree holds no effect DSP, so a block passes
 * through unchanged. Meters read what passes through process, and envelope keeps its last second
 * for the wave display.
 */
public class ParameterGroup implements ParameterHolder {

    /** The effects a slot can take; an effect's id is its index here. */
    public static final String[] EFFECTS = {"Compressor (simple)", "Limiter (simple)", "Tremolo",
            "Vocoder A (8-Band)", "Vocoder B (8-Band)", "Vocoder C (8-Band)", "Vocoder D (8-Band)",
            "Equalizer (2-Band)", "Stereo Delay", "Single X-Delay", "Dual Pitch Shifter", "Stereo Enhancer",
            "Chorus/Flanger", "Phaser", "Static Phaser", "Reverb", "Auto Panner", "Distortion", "LP Filter 12dB"};

    /**
     * Flags a group holds: an effect slot's switches 0-2, its option 3 and its invert switch 4 (the
     * first Note.FLAG_COUNT are saved with the slot); the master's switches 0-7.
     */
    public static final int FLAG_COUNT = 8;
    /** The options the option flag (3) steps through: 0 to 3, as the slots' routing targets. */
    public static final int OPTION_COUNT = 4;

    /** What the effect's modulation does with the parameters. */
    public static class Modulation {
        /** Its depth; the effect's DSP sets it as the parameters change. */
        public float amount;
    }

    public boolean selected;
    /** The tempo, for effects that follow it. */
    public float level;
    public int effect = -1;
    final byte[] parameters = new byte[MasterBank.PARAM_COUNT];
    final byte[] flags = new byte[FLAG_COUNT];

    /** Level of each block as it comes in. */
    public final ParameterValue inputMeter = new ParameterValue();
    /** Level of each block as the effect puts it out (the effect passes it through). */
    public final ParameterValue effectMeter = new ParameterValue();
    /** Level of each block as it goes out. */
    public final ParameterValue outputMeter = new ParameterValue();
    /** Level of a second input; process takes only one block, so nothing feeds it here. */
    public final ParameterValue auxMeter = new ParameterValue();
    /** The last second of output, for the wave display. */
    public final Envelope envelope = new Envelope(captureLength(), false);
    /** The LFO shown with the envelope; no effect DSP drives it, so it stays inactive. */
    public final Lfo lfo = new Lfo();
    /** The effect running, null while the slot has none. */
    private Effect running;
    /** How the group shows on the parameter panels: it has no output gain of its own. */
    public final StepAdapter stepAdapter = new StepAdapter();
    /** The modulation of the effect; with no effect DSP in the tree its amount stays as it is. */
    public final Modulation modulation = new Modulation();

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The id of the named effect, or -1 when there is none of that name. */
    public int find(String name) {
        for (int i = 0; i < EFFECTS.length; i++) {
            if (EFFECTS[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Sets the effect by id (-1 for none); a slot given an effect runs it enabled. */
    public void setEffect(int effect) {
        this.effect = effect;
        if (effect < 0) {
            running = null;
        } else if (running == null || !running.name.equals(EFFECTS[effect])) {
            running = new Effect(EFFECTS[effect]);
            running.enabled = true;
        }
    }

    /** The effect the slot runs, or null when it has none. */
    public Effect getEffect() {
        return running;
    }

    public byte getParameterByte(int index) {
        return parameters[index];
    }

    public void setParameterByte(int index, byte value) {
        parameters[index] = value;
    }

    public byte getFlagByte(int index) {
        return flags[index];
    }

    /** As getParameterByte (ParameterHolder). */
    public byte getParameter(int index) {
        return getParameterByte(index);
    }

    /** As getFlagByte (ParameterHolder: flags are the static parameters). */
    public byte getStaticParameter(int index) {
        return getFlagByte(index);
    }

    public void setFlagByte(int index, byte value) {
        flags[index] = value;
    }

    /** The option after the one flag 3 holds: 0 to OPTION_COUNT - 1, then 0 again (not stored). */
    public int nextOption() {
        return Math.floorMod(flags[3] + 1, OPTION_COUNT);
    }

    /**
     * Runs the group on a block in place: with no effect DSP in the tree, it passes through. The
     * meters and the envelope take the block on its way.
     */
    public void process(float[][] buffer, int frames) {
        inputMeter.measure(buffer, frames);
        effectMeter.measure(buffer, frames);
        outputMeter.measure(buffer, frames);
        envelope.process(buffer, frames);
    }

    /** One second of frames at the device's sample rate (the app's rate before the device is set). */
    static int captureLength() {
        InitParams device = AudioHost.device;
        return device != null ? device.getSampleRate() : com.jalvilix.gstompercommon.BaseInitActivity.SAMPLE_RATE;
    }
}
