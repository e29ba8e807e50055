/*
 * Implements an audio source that plays pooled FloatBufferStream voices, repeats them as rolls
 * scheduled across audio blocks, and runs their mix through a chain of effects. Byte parameters
 * arrive through setParameterByte (ids 0..32) and setStaticParameter (ids 0..13). Each setter
 * stores a value the matching getter reads back, and usually copies a derived value into
 * activeState, the VoiceState handed to every newly triggered stream. processAudio mixes the
 * active streams with per-stream gains, then applies the rhythm engine, the delay-driven envelope,
 * the stereo filter, parameter groups, the level stage, the equalizer, the peak detector and the
 * send envelope, in that order. initialize must run before most setters, because it creates the
 * collaborators they touch.
 */
package unnamed;

import com.jalvilix.audio.api.FloatBufferStream;
import com.jalvilix.audio.efx.resonantfilter.StereoFilterA;

import java.util.Iterator;

public class RhythmicFilterEffect extends AudioSource
{

    /**
     * Smallest double above the Math.PI literal value.
     */
    public static final double PI_NEXT = Math.nextUp(3.141592653589793);

    /**
     * fastLog2 multiplies subnormal inputs by this, and fastPow uses twice this as the magnitude
     * at or above which every double is an even integer.
     */
    public static final double TWO_POW_52 = Double.longBitsToDouble(4841369599423283200L); // 2^52

    /**
     * fastExp2 multiplies by this when the whole part of a negative input is below -705.
     */
    public static final double TINY_EXP_SCALE = Double.longBitsToDouble(4363988038922010624L); // 2^-54

    /**
     * fastLog2 inputs below this are subnormal and are rescaled before their exponent bits are
     * read.
     */
    public static final double MIN_NORMAL = Double.longBitsToDouble(4503599627370496L); // 2^-1022

    /**
     * Computed with StrictMath, so the value is identical on every JVM; fastLog2 adds a multiple
     * of it for the binary exponent.
     */
    public static final double LN2 = StrictMath.log(2.0);

    /**
     * fastExp2 returns positive infinity for any input above this.
     */
    public static final double EXP_OVERFLOW_LIMIT = Double.longBitsToDouble(4649454530587146735L);

    /**
     * fastExp2 returns 0.0 for any input below this; NaN fails both comparisons and returns NaN.
     */
    public static final double EXP_UNDERFLOW_LIMIT = Double.longBitsToDouble(-4573606559926636463L);

    /**
     * Indexed by the whole part of a non-negative fastExp2 input; this field and the other table
     * fields hold references to fastMathSupport's arrays.
     */
    public static final double[] POS_EXP_HI = fastMathSupport.POS_EXP_TABLE;

    /**
     * Indexed by minus the whole part of a negative fastExp2 input.
     */
    public static final double[] NEG_EXP_HI = fastMathSupport.NEG_EXP_TABLE;

    /**
     * Indexed by 1024 plus the signed count of 1/1024 steps in the fraction: 1024..2047 for
     * non-negative inputs and 1..1024 for negative ones.
     */
    public static final double[] EXP_FRAC = fastMathSupport.EXP_FRAC_TABLE;

    /**
     * 2^52 divided by ln 2, so a natural log times this is a base-2 log in units of 2^-52.
     */
    public static final double LOG2_SCALE = TWO_POW_52/LN2;

    /**
     * 1023 whole units of 2^52.
     */
    public static final double MAX_TABLE_INPUT = TWO_POW_52*1023.0;

    public static final double TABLE_SIZE_BOUND = Math.ceil((StrictMath.log(0.7357588823428847+LN2)-LN2-StrictMath.log(LN2))*LOG2_SCALE);

    /**
     * fastLog2 indexes LOG_TABLE_A and LOG_INV with the top 12 mantissa bits of its input, so both
     * need at least 4096 entries.
     */
    public static final double[] LOG_TABLE_A = fastMathSupport.LOG_A_TABLE;

    public static final double[] LOG_INV = fastMathSupport.LOG_INV_TABLE;

    /**
     * Indexed by 1074 minus the unbiased exponent. After subnormal rescaling that exponent runs
     * from -1022 to 1023, so indices run from 51 to 2096.
     */
    public static final double[] LOG_SCALE = fastMathSupport.LOG_SCALE_TABLE;

    /**
     * Count of static ids, 0..13, handled by getFlagByte and setStaticParameter.
     */
    private static final int STATIC_PARAM_COUNT = 14;

    private static final int ROLL_PARAM_COUNT = 13;

    /**
     * Thirteen distinct ids, all inside the 0..32 range handled by getParameterByte and
     * setParameterByte.
     */
    public static final int[] ROLL_PARAM_IDS = {
        27,
        2,
        9,
        17,
        18,
        19,
        20,
        21,
        22,
        23,
        24,
        25,
        26,
    };

    /**
     * Seven distinct ids inside the 0..13 static range.
     */
    public static final int[] STATIC_PARAM_IDS = {
        1,
        2,
        3,
        4,
        5,
        6,
        13,
    };

    /**
     * Sized 33 - 13 = 20. Since the thirteen roll ids are distinct and inside 0..32, that is
     * exactly the number of ids in that range that are not listed.
     */
    public static final int[] COMPACT_PITCH = new int[33-ROLL_PARAM_COUNT];

    /**
     * Sized 14 - 7 = 7, the count of static ids in 0..13 that are absent from STATIC_PARAM_IDS.
     */
    public static final int[] COMPACT_FLAG = new int[STATIC_PARAM_COUNT-STATIC_PARAM_IDS.length];

    static {
        // Static initializers run in textual order, so this block must stay below both array
        // declarations or it would receive null arrays.
        fillComplement(COMPACT_PITCH, ROLL_PARAM_IDS, 33);
        fillComplement(COMPACT_FLAG, STATIC_PARAM_IDS, STATIC_PARAM_COUNT);
    }

    /**
     * Labels parallel to NOTE_DIVISION_VALUES and stepTable; all three hold 18 entries and share
     * one index.
     */
    public static final String[] NOTE_DIVISION_NAMES = {
        "1/64",
        "1/32",
        "1/24",
        "1/16",
        "1/12",
        "1/8",
        "1/6",
        "3/16",
        "1/4",
        "1/3",
        "3/8",
        "1/2",
        "3/4",
        "1/1",
        "2/1",
        "4/1",
        "8/1",
        "16/1"
    };

    /**
     * Each value is its label's fraction, e.g. 3/16 = 0.1875. setSampleRate divides by these
     * values, so none may be zero.
     */
    public static final float[] NOTE_DIVISION_VALUES = {0.015625F, 0.03125F, 0.041666668F, 0.0625F, 0.083333336F, 0.125F,
        0.16666667F, 0.1875F, 0.25F, 0.33333334F, 0.375F, 0.5F, 0.75F, 1.0F, 2.0F, 4.0F, 8.0F, 16.0F};

    /**
     * Shared by all instances; setGlobalPercent keeps this and globalScale in step (85 and 0.85
     * here).
     */
    public static int globalPercent = 85;

    /**
     * Weight scaleByIndex gives to velocity; the remainder, 1 - globalScale, is a floor that every
     * hit keeps.
     */
    public static float globalScale = 0.85f;

    /**
     * Evaluated once at class load and used as the divisor in noteDivisionToValue.
     */
    public static final float referenceGain = MathUtil.noteValueAt(5, 0);

    /**
     * Start value for remainingSteps and nextStepIndex. processAudio schedules roll hits only
     * while remainingSteps is above zero, so -1 means no roll is pending.
     */
    private static final int MIN_STEP_INDEX = -1;

    /**
     * Defaults used by setFilterMode and setPhaseMode when the matching mode bit is clear;
     * rollFlag starts from ROLL_ENABLED_DEFAULT.
     */
    private static final boolean ENVELOPE_HOLD_DEFAULT = false;

    private static final boolean LOOP_HOLD_DEFAULT = false;

    private static final boolean LOOP_ENABLED_DEFAULT = false;

    private static final boolean ROLL_ENABLED_DEFAULT = false;

    /**
     * Callers trigger whatever obtain returns unless it is null. processAudio mixes what active
     * yields, while resetPlayback, resetStreams and restartStreams walk all.
     */
    public Monitor streamList;

    /**
     * Each trigger writes a level here, and processAudio reads it back at an offset derived from
     * activeState.gain and envelopeOffset; it also mirrors phaseFlag and invertFlag.
     */
    public DelayLine delayLine;

    public StreamMixer sampleStreamProcessor;

    /**
     * Runs over the mix only while gainCompensated is set; updateGain sets its ratio.
     */
    public RhythmEngine rhythmEngine;

    public StereoFilterA stereoFilter;

    /**
     * Modulator shared by both VoiceStates and the stereo filter; processAudio advances it once
     * per block while looping or the filter LFO needs it.
     */
    public Modulator parameterSet;

    public DualLevel levelState;

    /**
     * Processed on every block after the parameter groups; ids 27 and 2 set its two values.
     */
    public DualLevel rollLfo;

    public Envelope reverbSend;

    /**
     * Its peaks decide when processingActive clears after the streams fall silent.
     */
    public PeakDetector envelopeFollower;

    public boolean phaseFlag;

    public boolean invertFlag;

    public byte stereoMode;

    /**
     * True for stereo modes 1..8; gates the stereo filter, its envelope and its LFO in
     * processAudio.
     */
    public boolean phaseEnabled;

    public boolean holdFlag;

    /**
     * Set by updateGain in reset mode; it makes processAudio run the rhythm engine.
     */
    public boolean gainCompensated = false;

    /**
     * restartPending and flushPending each request a single rhythmEngine reset that processAudio
     * performs and then clears.
     */
    public boolean restartPending = false;

    public boolean flushPending = false;

    public boolean envelopeHold = false;

    public boolean loopHold = false;

    public boolean loopFlag = false;

    public boolean noteSyncMode;

    /**
     * Enables the roll fade that startRoll computes and processAudio applies to stepGain.
     */
    public boolean syncEnabled;

    public boolean resetFlag = false;

    /**
     * Square of the strength fraction; scales the delay-line value fed to envelopeOffset and to
     * the filter envelope.
     */
    public float depthLevel;

    public byte strengthValue;

    public byte noteDivisionIndex;

    public byte rollIndex;

    /**
     * Read back as id 3; this is separate from panPosition, which setVolume writes.
     */
    public byte panAmount;

    public byte panPosition;

    public byte spareLevel;

    public byte depthValue;

    public byte swingAmount;

    /**
     * Common multiplier for every stream in the mix; startRoll resets it and each synced roll hit
     * multiplies it by stepRatio.
     */
    public float stepGain = 1.0f;

    public int remainingSteps = MIN_STEP_INDEX;

    public float stepRatio = 1.0f;

    /**
     * In-block sample offset of the next scheduled roll hit, carried across blocks by
     * processAudio.
     */
    public int nextStepIndex = MIN_STEP_INDEX;

    /**
     * Samples between roll hits, taken from startRoll's gate.
     */
    public int stepIncrement = -1;

    /**
     * State handed to new streams and written by setters; swapStreamState exchanges it with
     * spareState.
     */
    public VoiceState activeState;

    public VoiceState spareState;

    /**
     * Starts at 0, so the first setSampleRate call with any nonzero argument fills stepTable.
     */
    public float lastSampleRate;

    public byte modeIndex;

    /**
     * A nonzero value makes every trigger retrigger the modulator.
     */
    public byte freeRunMode;

    public byte filterModeIndex;

    public byte phaseModeIndex;

    public float currentRate;

    /**
     * Copied into every output row on silent blocks.
     */
    public float[] workBuffer;

    public byte gainIndex;

    /**
     * Note-sync rates, one per division; all entries are zero until setSampleRate fills them.
     */
    public final float[] stepTable = new float[18];

    public boolean rollFlag = ROLL_ENABLED_DEFAULT;

    public float rollGain = 1.0f;

    /**
     * Latched on when streams play, and cleared only once the peak detector reads silence.
     */
    public boolean processingActive = false;

    /**
     * Attenuation from computeAmplitudeScale, between 0.2 and 1.0 for values -100..100.
     */
    public float amplitudeScale = 1.0f;

    // =====================fastMath helper methods

    // Math.pow-like special cases, otherwise exp(log(a) * b)
    public static double fastPow(double a, double b)
    {
        // b == 0 gives 1.0 for every a, NaN included, and b == 1 skips to the final return a. Any
        // a that is not <= 0, NaN included, takes exp(log(a)*b); e.g. fastPow(8, 1/3.0) =
        // exp(2.0794 * 0.3333) ≈ 2.
        if (b==0.0) return 1.0;
        if (b!=1.0) {
            if (!(a<=0.0)) {
                return fastExp2(fastLog2(a)*b);
            }
            // From here a is zero, negative or -infinity, so the result depends on whether b is an
            // odd integer, an even integer, or not an integer.
            double y1 = (b<=0.0) ? -b : b;
            // 1: even integer, -1: odd integer, 0: not an integer
            int sign = 1;
            // Magnitudes at or above 2^53 have no fractional bits and are all even, so sign stays
            // 1.
            if (!(y1>=TWO_POW_52*2.0)) {
                // Inside int range an int cast tests integrality: b = 3 gives sign -1 and b = 2.5
                // gives sign 0.
                if (((b<=0.0) ? -b : b)<=2147483647.0) {
                    int y2 = (int) b;
                    if (b==y2) {
                        if ((y2&1)!=0) {
                            sign = -1;
                        }
                    } else {
                        sign = 0;
                    }
                } else {
                    // Beyond int range a long cast is used. A NaN b fails every comparison above
                    // and lands here, where the self-inequality returns NaN.
                    long y3 = (long) b;
                    if (b==y3) {
                        if ((y3&1L)!=0L) {
                            sign = -1;
                        }
                    } else {
                        if (b!=b) {
                            return Double.NaN;
                        }
                        sign = 0;
                    }
                }
            }
            if (a!=0.0) {
                // For (-inf)^b an odd integer b keeps the minus sign, so (-inf)^3 is -infinity and
                // (-inf)^-3 is -0.0; any other b gives +infinity or +0.0.
                if (a==Double.NEGATIVE_INFINITY) {
                    if (sign<0) {
                        return (b<0.0) ? -0.0 : Double.NEGATIVE_INFINITY;
                    }
                    return (b<0.0) ? 0.0 : Double.POSITIVE_INFINITY;
                }
                // A negative finite base raises |a| and applies the parity sign, so (-2)^3 = -1 *
                // 8 = -8; a non-integer power such as (-2)^0.5 gives NaN.
                if (sign!=0) {
                    return sign*fastExp2(fastLog2(-a)*b);
                }
                return Double.NaN;
            }
            // The base is ±0 here. For a negative odd b, 1/a keeps the zero's sign (1/-0.0 is
            // -infinity); any other negative b gives +infinity.
            if (b<0.0) {
                return (sign<0) ? (1.0/a) : Double.POSITIVE_INFINITY;
            }
            // A positive b that is not an odd integer gives +0.0. An odd positive b falls through
            // to return a, so (-0.0)^3 stays -0.0.
            if (sign>=0) {
                return 0.0;
            }
        }
        return a;
    }

    // table based natural logarithm
    public static double fastLog2(double x) {
        // Non-positive and NaN inputs skip to the end: 0 gives -infinity, while negatives and NaN
        // give NaN.
        if (x>0.0) {
            if (x==Double.POSITIVE_INFINITY) {
                return Double.POSITIVE_INFINITY;
            }
            double xlo = 0.0;
            // Between 0.95 and 1.14 the result is ln x = 2*atanh(z) with z = (x-1)/(x+1), summed
            // to z^11 with coefficients 2/(2k+1); x = 1 gives z = 0 and exactly 0.
            if (x>0.95 && x<1.14) {
                double z = (x-1.0) / (x+1.0);
                double z2 = z*z;
                return z*(2.0+z2*(0.6666666666666666+z2*(0.4+z2*(0.2857142857142857+z2*(0.2222222222222222+z2*(0.18181818181818182))))));
            } else if (x<MIN_NORMAL) {
                // A subnormal input is multiplied by 2^52 so its exponent field is usable, and xlo
                // subtracts 52*ln 2 to compensate.
                x *= TWO_POW_52;
                xlo = -52.0*LN2;
            }
            // In the high word of a positive x, shifting right by 20 leaves the biased exponent,
            // and i is the top 12 mantissa bits, 0..4095.
            int xhi = (int) (Double.doubleToRawLongBits(x)>>32);
            int y = (xhi>>20)-1023;
            int i = ((xhi<<12)>>>20);
            // x is multiplied by the LOG_SCALE entry for exponent y and the LOG_INV entry for
            // bucket i, and 1 is subtracted to give z.
            double z = (x*LOG_SCALE[1074+(-y)]*LOG_INV[i])-1.0;
            // The sum adds y*ln 2, LOG_TABLE_A[i] and z - z^2/2 + z^3/3, the first terms of
            // ln(1+z).
            return xlo+((double) y)*LN2+(LOG_TABLE_A[i]+z*(1.0-(0.5-z*(0.3333333333333333))*z));
        }
        if (x==0.0) {
            return Double.NEGATIVE_INFINITY;
        }
        return Double.NaN;
    }

    // table based exponential function e^x
    public static double fastExp2(double x) {
        // NaN fails both x >= 0.0 and x >= EXP_UNDERFLOW_LIMIT, so it reaches the NaN return.
        if (x>=0.0) {
            if (x>EXP_OVERFLOW_LIMIT) {
                return Double.POSITIVE_INFINITY;
            }
            // Truncating x*1024 splits x into the whole part big and 1/1024 steps small (0..1023),
            // leaving z in [0, 1/1024) for the degree-4 Taylor factor. For example, x = 1.5 gives
            // big 1, small 512 and z 0.
            int floor = (int) (x*1024.0);
            int big = floor>>10;
            int small = floor-(big<<10);
            double z = x-((double) big)-(small*0.0009765625);
            return POS_EXP_HI[big]*(EXP_FRAC[1024+small]*(1.0+z*(1.0+z*(0.5+z*(0.16666666666666666+z*0.041666666666666664)))));
        } else if (!(x>=EXP_UNDERFLOW_LIMIT)) {
            if (x<EXP_UNDERFLOW_LIMIT) {
                return 0.0;
            }
            return Double.NaN;
        } else {
            // The cast truncates toward zero, so big2 is the whole part (at most 0) and small2
            // runs -1023..0. For example, x = -1.5 gives floor2 -1536, big2 -1, small2 -512 and z2
            // 0.
            int floor2 = -((int) (-x*1024.0));
            int big2 = -((-floor2)>>10);
            int small2 = floor2-(big2<<10);
            double bigValue = big2;
            double z2 = x-bigValue-(small2*0.0009765625);
            double expx = NEG_EXP_HI[-big2]*(EXP_FRAC[1024+small2]*(1.0+z2*(1.0+z2*(0.5+z2*(0.16666666666666666+z2*0.041666666666666664)))));
            // Whole parts of -705 and above return the product as is; below that, the product is
            // scaled by 2^-54.
            if (bigValue>=-705.0) {
                return expx;
            }
            return expx*TINY_EXP_SCALE;
        }
    }

    /**
     * Mode bits: bit 0 sets loopFlag, bit 1 enables the filter LFO and bit 2 sets loopHold, so 5
     * means loop and hold without the LFO. Any other value only records the index and leaves all
     * three flags as they were.
     */
    public void setPhaseMode(byte index) {
        switch (index) {
            case (byte) 0:
                phaseModeIndex = index;
                this.setLoopFlag(LOOP_ENABLED_DEFAULT);
                stereoFilter.setLfoEnabled(false);
                this.setLoopHold(LOOP_HOLD_DEFAULT);
                return;
            case (byte) 1:
                phaseModeIndex = index;
                this.setLoopFlag(true);
                stereoFilter.setLfoEnabled(false);
                this.setLoopHold(LOOP_HOLD_DEFAULT);
                return;
            case (byte) 2:
                phaseModeIndex = index;
                this.setLoopFlag(LOOP_ENABLED_DEFAULT);
                stereoFilter.setLfoEnabled(true);
                this.setLoopHold(LOOP_HOLD_DEFAULT);
                return;
            case (byte) 3:
                phaseModeIndex = index;
                this.setLoopFlag(true);
                stereoFilter.setLfoEnabled(true);
                this.setLoopHold(LOOP_HOLD_DEFAULT);
                return;
            case (byte) 4:
                phaseModeIndex = index;
                this.setLoopFlag(LOOP_ENABLED_DEFAULT);
                stereoFilter.setLfoEnabled(false);
                this.setLoopHold(true);
                return;
            case (byte) 5:
                phaseModeIndex = index;
                this.setLoopFlag(true);
                stereoFilter.setLfoEnabled(false);
                this.setLoopHold(true);
                return;
            case (byte) 6:
                phaseModeIndex = index;
                this.setLoopFlag(LOOP_ENABLED_DEFAULT);
                stereoFilter.setLfoEnabled(true);
                this.setLoopHold(true);
                return;
            case (byte) 7:
                phaseModeIndex = index;
                this.setLoopFlag(true);
                stereoFilter.setLfoEnabled(true);
                this.setLoopHold(true);
                return;
            default:
                phaseModeIndex = index;
                return;
        }
    }

    /**
     * Stored in holdFlag, read back as static id 11, and forwarded to the modulator.
     */
    public final void setFreeRun(boolean freeRunMode) {
        holdFlag = freeRunMode;
        parameterSet.setHold(freeRunMode);
    }

    /**
     * Stored in freeRunMode. A nonzero value makes triggers retrigger the modulator, and zero lets
     * flushDelay resync it.
     */
    public final void setSwing(byte swingIndex) {
        freeRunMode = swingIndex;
        parameterSet.setMode(swingIndex);
    }

    /**
     * Stored in swingAmount for id 30; the modulator depth is the percent over 100, so 50 gives
     * 0.5.
     */
    public final void setDepthPercent(byte percentValue) {
        swingAmount = percentValue;
        parameterSet.setDepth(percentValue/100.0f);
    }

    /**
     * Index 60 returns exactly 1.0 without calling MathUtil; any other index returns
     * MathUtil.noteValue(index) divided by referenceGain.
     */
    public static float noteDivisionToValue(byte index) {
        if (index != 60) {
            return MathUtil.noteValue(index)/referenceGain;
        }
        return 1.0f;
    }

    /**
     * Points activeState at the new MIDI state, then releases every pooled stream. A
     * RuntimeException from any release ends the loop and is ignored, so later streams stay
     * unreleased.
     */
    public void resetStreams(MidiState midiInfo) {
        activeState.state = midiInfo;
        try {
            Iterator it = this.streamList.all();
            while (it.hasNext()) {
                ((FloatBufferStream) it.next()).release();
            }
        } catch (RuntimeException e) {
        }
    }

    /**
     * Records the index so setNoteSync and setSampleRate can recompute the rate later. In
     * note-sync mode the index picks a stepTable entry; otherwise indexToRate maps it to a free
     * rate.
     */
    public void updateRate(byte index) {
        this.noteDivisionIndex = index;
        float rate;
        if (this.noteSyncMode) {
            rate = this.stepTable[rateToIndex(index)];
        } else {
            rate = indexToRate(index);
        }
        this.currentRate = rate;
        this.parameterSet.setRate(rate);
    }

    /**
     * Affects every instance, since both fields are static; 70 gives globalScale 0.7.
     */
    public static void setGlobalPercent(int value) {
        globalPercent = value;
        globalScale = ((float) value)/100.0f;
    }

    public static int getGlobalPercent() {
        return globalPercent;
    }

    /**
     * Piecewise linear: negatives scale by 1/240 and positives by 1/120. So -60 gives 0.75, 0
     * gives 1.0 and 60 gives 1.5; the byte range spans about 0.467 to 2.058.
     */
    public static float percentToGain(byte percent) {
        if (percent<0) {
            return 1.0f-percent*-0.004166667f;
        }
        if (percent>0) {
            return percent*0.008333334f+1.0f;
        }
        return 1.0f;
    }

    /**
     * Blends an index into the range 1 - globalScale to 1. With globalScale 0.85, 0 gives 0.15, 64
     * about 0.578 and 127 gives 1.0.
     */
    public static float scaleByIndex(int index) {
        return (1.0f-globalScale)+(globalScale*(index/127.0f));
    }

    /**
     * Stored for id 32; updateGain then recomputes, since spareLevel splits the gain in reset
     * mode.
     */
    public void setSpare(byte value) {
        this.spareLevel = value;
        updateGain();
    }

    /**
     * After the DualLevel update, both its primary and secondary values are copied into
     * activeState, so new streams see the current pair.
     */
    public void setLevelA(byte level) {
        this.levelState.setValueA(level);
        this.activeState.levelA = this.levelState.primary;
        this.activeState.levelB = this.levelState.secondary;
    }

    public void setLevelB(byte level) {
        this.levelState.setValueB(level);
        this.activeState.levelA = this.levelState.primary;
        this.activeState.levelB = this.levelState.secondary;
    }

    /**
     * Stores the raw byte for id 3 and the position over 100 in activeState.pan.
     */
    public void setPanPosition(byte position) {
        this.panAmount = position;
        VoiceState state = this.activeState;
        float f = position/100.0f;
        state.pan = f;
    }

    public void setDepthValue(byte strength) {
        this.depthValue = strength;
        this.activeState.depth = strength/100.0f;
    }

    /**
     * depthLevel is the squared fraction and activeState.strength is twice the fraction, so 50
     * gives 0.25 and 1.0.
     */
    public void setStrengthValue(byte strength) {
        this.strengthValue = strength;
        float adjusted = strength/100.0f;
        this.depthLevel = adjusted*adjusted;
        this.activeState.strength = 2.0f*adjusted;
    }

    /**
     * updateGain passes modeIndex to noteDivisionToValue.
     */
    public void setModeIndex(byte modeIndex) {
        this.modeIndex = modeIndex;
        updateGain();
    }

    public void setHold(boolean hold) {
        this.activeState.hold = hold;
    }

    public void setWetFlag(boolean wet) {
        this.activeState.wet = wet;
    }

    /**
     * Turning hold off zeroes envelopeOffset, which would otherwise keep lengthening the delay
     * read in processAudio.
     */
    public void setEnvelopeHold(boolean hold) {
        this.envelopeHold = hold;
        if (!hold) {
            this.activeState.envelopeOffset = 0.0f;
        }
    }

    public void setLoopFlag(boolean enable) {
        this.loopFlag = enable;
        this.activeState.loop = enable;
    }

    /**
     * Turning hold off zeroes loopOffset, because processAudio refreshes it only while loopHold is
     * set.
     */
    public void setLoopHold(boolean hold) {
        this.loopHold = hold;
        if (!hold) {
            this.activeState.loopOffset = 0.0f;
        }
    }

    /**
     * updateGain turns rollIndex into a multiplier with percentToGain and applies it either to the
     * voice gain or to the rhythm engine ratio.
     */
    public void setRollRate(byte rate) {
        this.rollIndex = rate;
        updateGain();
    }

    /**
     * Mirrored into activeState and delayLine; isSyncEnabled and id 8 read it back.
     */
    public void setPhaseFlag(boolean enable) {
        this.phaseFlag = enable;
        this.activeState.phase = enable;
        this.delayLine.phase = enable;
    }

    /**
     * Mirrored into activeState and delayLine; isFreeRun and id 13 read it back.
     */
    public void setInvertFlag(boolean enable) {
        this.invertFlag = enable;
        this.activeState.invert = enable;
        this.delayLine.invert = enable;
    }

    /**
     * Values 1..8 select that filter type and enable the filter path. 0 disables the path without
     * changing the type, and any other value records stereoMode but leaves phaseEnabled unchanged.
     */
    public void setStereoMode(byte mode) {
        this.stereoMode = mode;
        switch (mode) {
            case (byte) 0:
                this.phaseEnabled = false;
                return;
            case (byte) 1:
                stereoFilter.setFilterType(1);
                this.phaseEnabled = true;
                return;
            case (byte) 2:
                stereoFilter.setFilterType(2);
                this.phaseEnabled = true;
                return;
            case (byte) 3:
                stereoFilter.setFilterType(3);
                this.phaseEnabled = true;
                return;
            case (byte) 4:
                stereoFilter.setFilterType(4);
                this.phaseEnabled = true;
                return;
            case (byte) 5:
                stereoFilter.setFilterType(5);
                this.phaseEnabled = true;
                return;
            case (byte) 6:
                stereoFilter.setFilterType(6);
                this.phaseEnabled = true;
                return;
            case (byte) 7:
                stereoFilter.setFilterType(7);
                this.phaseEnabled = true;
                return;
            case (byte) 8:
                stereoFilter.setFilterType(8);
                this.phaseEnabled = true;
                return;
            default:
                return;
        }
    }

    /**
     * Uses the same bit scheme as setPhaseMode: bit 0 sets the wet flag, bit 1 the filter envelope
     * and bit 2 envelopeHold. Any other value only stores the index.
     */
    public void setFilterMode(byte index) {
        switch (index) {
            case (byte) 0:
                this.filterModeIndex = index;
                this.setWetFlag(false);
                stereoFilter.setEnvelopeEnabled(false);
                this.setEnvelopeHold(ENVELOPE_HOLD_DEFAULT);
                return;
            case (byte) 1:
                this.filterModeIndex = index;
                this.setWetFlag(true);
                stereoFilter.setEnvelopeEnabled(false);
                this.setEnvelopeHold(ENVELOPE_HOLD_DEFAULT);
                return;
            case (byte) 2:
                this.filterModeIndex = index;
                this.setWetFlag(false);
                stereoFilter.setEnvelopeEnabled(true);
                this.setEnvelopeHold(ENVELOPE_HOLD_DEFAULT);
                return;
            case (byte) 3:
                this.filterModeIndex = index;
                this.setWetFlag(true);
                stereoFilter.setEnvelopeEnabled(true);
                this.setEnvelopeHold(ENVELOPE_HOLD_DEFAULT);
                return;
            case (byte) 4:
                this.filterModeIndex = index;
                this.setWetFlag(false);
                stereoFilter.setEnvelopeEnabled(false);
                this.setEnvelopeHold(true);
                return;
            case (byte) 5:
                this.filterModeIndex = index;
                this.setWetFlag(true);
                stereoFilter.setEnvelopeEnabled(false);
                this.setEnvelopeHold(true);
                return;
            case (byte) 6:
                this.filterModeIndex = index;
                this.setWetFlag(false);
                stereoFilter.setEnvelopeEnabled(true);
                this.setEnvelopeHold(true);
                return;
            case (byte) 7:
                this.filterModeIndex = index;
                this.setWetFlag(true);
                stereoFilter.setEnvelopeEnabled(true);
                this.setEnvelopeHold(true);
                return;
            default:
                this.filterModeIndex = index;
                return;
        }
    }

    /**
     * The modulator is created first because both VoiceStates and the stereo filter are given it.
     * setStereoMode(0) turns the filter path off after type 2, cutoff 60 and resonance 0 are set.
     */
    @Override
    public void initialize(int channels, int blockSize, AudioContext audioCallContext) {
        super.initialize(channels, blockSize, audioCallContext);
        this.workBuffer = audioCallContext.zeroBuffer;
        this.parameterSet = new Modulator();
        this.parameterSet.init(audioCallContext, null);
        this.levelState= new DualLevel();
        this.sampleStreamProcessor= new StreamMixer(audioCallContext);
        this.rollLfo= new DualLevel();
        this.envelopeFollower= new PeakDetector(audioCallContext);
        this.reverbSend= new Envelope(audioCallContext, false);
        this.streamList= new Monitor(channels, FloatBufferStream.class);
        this.activeState= new VoiceState();
        this.activeState.modulator = this.parameterSet;
        this.spareState = new VoiceState();
        this.spareState.modulator = this.parameterSet;
        this.stereoFilter = new StereoFilterA();
        this.stereoFilter.init(audioCallContext, this.parameterSet);
        this.stereoFilter.setFilterType(2);
        this.stereoFilter.setCutoff(60);
        this.stereoFilter.setResonance(0);
        setStereoMode((byte) 0);
        this.rhythmEngine = new RhythmEngine();
        this.rhythmEngine.setup(audioCallContext.getSampleRate());
        this.delayLine = new DelayLine();
        this.patchSelector = new Equalizer();
        this.patchSelector.init(audioCallContext);
        // The EQ's output gain is the header value of the source's parameter panel.
        this.stepAdapter.enabled = true;
        this.reverbSend.reset();
    }

    /**
     * Re-runs updateGain, which moves the roll gain between the voice and the rhythm engine. A
     * change from true to false sets flushPending, so processAudio resets the engine once on its
     * next full-chain block.
     */
    public void setReset(boolean reset) {
        boolean wasReset = this.resetFlag;
        this.resetFlag = reset;
        updateGain();
        if (wasReset && !reset) {
            flushPending = true;
        }
    }

    /**
     * Only a real change recomputes the rate, since updateRate chooses between stepTable and
     * indexToRate by this flag.
     */
    public final void setNoteSync(boolean enable) {
        if (enable != this.noteSyncMode) {
            this.noteSyncMode = enable;
            updateRate(this.noteDivisionIndex);
        }
    }

    /**
     * Stored in gainIndex for static id 9 and passed to the modulator.
     */
    public final void setSwingAmount(byte amount) {
        this.gainIndex = amount;
        this.parameterSet.setGainIndex(amount);
    }

    public void setSyncFlag(boolean enable) {
        this.activeState.sync = enable;
    }

    /**
     * Swaps the active and spare VoiceStates and attaches midiInfo to the new active one. Setters
     * write only activeState, so the swapped-out state keeps its earlier values; both states share
     * one modulator.
     */
    public void swapStreamState(MidiState midiInfo) {
        VoiceState temp = this.spareState;
        this.spareState = this.activeState;
        this.activeState = temp;
        this.activeState.state = midiInfo;
    }

    /**
     * Fires one stream now at offset rollPercent and, for step > 0, schedules step more hits gate
     * samples apart, starting at gate + rollPercent. With syncEnabled, stepRatio is
     * amplitudeScale^(1/step), so stepGain moves from 1 to amplitudeScale over the hits (0.2 over
     * 4 steps gives a ratio of about 0.669). A negative panPosition starts at amplitudeScale and
     * climbs back to 1.
     */
    @Override
    public void startRoll(boolean force, int velocity, int gate, byte step, int rollPercent) {
        // The mapped velocity is also kept as rollGain for the scheduled hits.
        float scaledGain = scaleByIndex(velocity);
        this.stepGain = 1.0f;
        if (step>0) {
            this.stepIncrement = gate;
            this.nextStepIndex = gate+rollPercent;
            this.remainingSteps = step;
            this.rollFlag = force;
            this.rollGain = scaledGain;
            if (this.syncEnabled) {
                this.stepRatio = (float) fastPow(this.amplitudeScale, 1.0f/step);
                if (this.panPosition<0) {
                    this.stepGain *= this.amplitudeScale;
                    this.stepRatio = 1.0f/this.stepRatio;
                }
            }
        }
        // A null stream skips this hit, but the roll scheduled above still stands.
        FloatBufferStream stream = (FloatBufferStream) this.streamList.obtain();
        if (stream == null) {
            return;
        }
        stream.trigger(this.activeState, force, scaledGain, rollPercent);
        // The delay line is fed under the same condition that makes processAudio read it.
        if (this.envelopeHold || (this.phaseEnabled && stereoFilter.envelopeEnabled)) {
            this.delayLine.trigger(this.activeState.computeLevel());
        }
        if (this.freeRunMode != ((byte) 0)) {
            this.parameterSet.retrigger();
        }
        // Each hit zeroes envelopeOffset, so the next delay read starts from activeState.gain
        // alone.
        this.activeState.envelopeOffset = 0.0f;
    }

    /**
     * channels serves as the sample count of every row: it bounds roll offsets, the silent copy
     * and each stage. Returns true only when at least one stream was active this block.
     */
    @Override
    public boolean processAudio(float[][] buffer, int channels, long frame) {
        float stepGain;
        float stepGain2;
        boolean wasActive = this.processingActive;
        this.streamList.update();
        prepareBlock();
        // Plays the roll hits that fall inside this block and carries the rest over: with a
        // 256-sample block, gate 100 and offset 110, hits land at 110 and 210, and nextStepIndex
        // becomes 54. A hit is counted even when renderStream finds no stream.
        if (this.remainingSteps>0) {
            int nextStep = this.nextStepIndex;
            while (nextStep<channels && this.remainingSteps>0) {
                renderStream(this.rollFlag, this.rollGain, nextStep);
                if (this.syncEnabled) {
                    this.stepGain *= this.stepRatio;
                }
                this.remainingSteps--;
                nextStep += this.stepIncrement;
            }
            this.nextStepIndex = nextStep-channels;
        }
        // The modulator advances only when something uses it: looping, loop hold, or the LFO with
        // the filter path on.
        if (this.loopFlag || this.loopHold || (this.phaseEnabled && stereoFilter.lfoEnabled)) {
            this.parameterSet.advance(channels);
            if (this.loopHold) {
                Modulator parameterSet2 = this.parameterSet;
                // Maps a modulator output of -1..1 onto 0..1, so an output of 0 with depth 0.5 and
                // gain 1 gives loopOffset 0.5 * 0.5 * 16 = 4.0.
                float phase = parameterSet2.output[0]*0.5f+0.5f;
                this.activeState.loopOffset = phase*parameterSet2.depth*16.0f*this.activeState.gain;
            }
        }
        Iterator streams = this.streamList.active();
        boolean silent = !streams.hasNext();
        if (silent) {
            for (float[] channelBuffer : buffer) {
                System.arraycopy(this.workBuffer, 0, channelBuffer, 0, channels);
            }
            // A restart requested while streams played runs its rhythm engine reset on the first
            // silent block, and clears any pending flush along with it.
            if (this.restartPending) {
                this.restartPending = false;
                this.flushPending = false;
                this.rhythmEngine.reset();
            }
        } else {
            // processingActive latches on once streams play and the filter path or isActive() is
            // on, so later silent blocks keep running the full chain.
            if (!wasActive && (this.phaseEnabled || isActive())) {
                this.processingActive = true;
                wasActive = true;
            }
            this.sampleStreamProcessor.clear();
            byte panSide = this.panPosition;
            while (streams.hasNext()) {
                FloatBufferStream stream = (FloatBufferStream) streams.next();
                stream.render(buffer, channels);
                // Streams that are inverted while panPosition is non-negative, or not inverted
                // while it is negative, take stepGain alone; the others are also scaled by
                // amplitudeScale. For example, panPosition 50 attenuates non-inverted streams by
                // about 0.394.
                if (panSide>=0 && stream.inverted || panSide<0 && !stream.inverted) {
                    stepGain = this.stepGain;
                    stepGain2 = stream.gain;
                } else {
                    stepGain = this.amplitudeScale*this.stepGain;
                    stepGain2 = stream.gain;
                }
                float unitScaleMul = stepGain*stepGain2;
                this.sampleStreamProcessor.mix(buffer, channels, unitScaleMul);
            }
            this.sampleStreamProcessor.finish(buffer, channels);
        }
        // The full chain runs on audible blocks and on silent blocks while processingActive is
        // still set; otherwise only the parameter groups, rollLfo and the equalizer run.
        if (!silent || wasActive) {
            // With gain compensation the rhythm engine processes in place; without it, a pending
            // flush resets the engine once instead.
            if (this.gainCompensated) {
                this.rhythmEngine.process(buffer, buffer, channels);
            } else if (this.flushPending) {
                this.restartPending = false;
                this.flushPending = false;
                this.rhythmEngine.reset();
            }
            if (this.envelopeHold || (this.phaseEnabled && stereoFilter.envelopeEnabled)) {
                DelayLine monitor2 = this.delayLine;
                VoiceState state = this.activeState;
                // The read position scales block length by gain plus envelopeOffset, so 256
                // samples with gain 1.0 and offset 0.5 read at 384. Because envelopeOffset is
                // rewritten from the value read, each block's read sets the next block's position.
                int delaySamples = (int) (channels*(state.gain+state.envelopeOffset));
                float modValue = monitor2.read(delaySamples);
                if (this.envelopeHold) {
                    this.activeState.envelopeOffset = this.depthLevel*modValue*16.0f*this.activeState.gain;
                }
                StereoFilterA unit = this.stereoFilter;
                if (unit.envelopeEnabled) {
                    unit.envelopeAmount = modValue*this.depthLevel;
                }
            }
            if (this.phaseEnabled) {
                this.stereoFilter.process(buffer, null, channels);
            }
            for (ParameterGroup parameterGroup : this.parameterGroups) {
                parameterGroup.process(buffer, channels);
            }
            this.rollLfo.process(buffer, channels);
            Equalizer pickerMonitor = this.patchSelector;
            if (pickerMonitor.active) {
                pickerMonitor.process(buffer, channels);
            }
        } else {
            for (ParameterGroup parameterGroup2 : this.parameterGroups) {
                parameterGroup2.process(buffer, channels);
            }
            this.rollLfo.process(buffer, channels);
            Equalizer pickerMonitor2 = this.patchSelector;
            if (pickerMonitor2.active) {
                pickerMonitor2.process(buffer, channels);
            }
        }
        this.envelopeFollower.update(buffer, channels);
        this.reverbSend.process(buffer, channels);
        // processingActive clears only when both peaks are exactly zero, so the effect tails
        // finish before the full chain stops.
        if (silent && wasActive) {
            PeakDetector guardDetector = this.envelopeFollower;
            if ((guardDetector.peakLeft==0.0f)&&(guardDetector.peakRight==0.0f)) {
                this.processingActive = false;
            }
        }
        return !silent;
    }

    /**
     * Repeats the trigger steps at the end of startRoll for each scheduled roll hit, at its offset
     * within the block.
     */
    public final void renderStream(boolean force, float gain, int offset) {
        FloatBufferStream stream = (FloatBufferStream) this.streamList.obtain();
        if (stream == null) {
            return;
        }
        stream.trigger(this.activeState, force, gain, offset);
        if (this.envelopeHold || (this.phaseEnabled && stereoFilter.envelopeEnabled)) {
            this.delayLine.trigger(this.activeState.computeLevel());
        }
        if (this.freeRunMode != ((byte) 0)) {
            this.parameterSet.retrigger();
        }
        this.activeState.envelopeOffset = 0.0f;
    }

    /**
     * Clears the mixer before resetting every stream, and leaves the rhythm engine flags alone.
     */
    @Override
    public void resetPlayback() {
        Iterator it = this.streamList.all();
        this.sampleStreamProcessor.clear();
        while (it.hasNext()) {
            ((FloatBufferStream) it.next()).reset();
        }
    }

    /**
     * Releases every stream, ignoring a RuntimeException as resetStreams does. With gain
     * compensation on, it also sets restartPending, so the next silent block resets the rhythm
     * engine.
     */
    public void restartStreams() {
        try {
            Iterator it = this.streamList.all();
            while (it.hasNext()) {
                ((FloatBufferStream) it.next()).release();
            }
        } catch (RuntimeException e) {
        }
        if (this.gainCompensated) {
            this.restartPending = true;
        }
    }

    /**
     * Resyncs the modulator only in note-sync mode with freeRunMode 0, the case in which triggers
     * do not retrigger it.
     */
    public void flushDelay() {
        if (this.noteSyncMode && this.freeRunMode==((byte) 0)) {
            this.parameterSet.resync();
        }
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        this.stereoFilter.reset();
        this.rhythmEngine.reset();
    }

    /**
     * Rebuilds stepTable only when the argument changes. Entry i is rate/240 divided by
     * NOTE_DIVISION_VALUES[i], so 120 gives 2.0 for 1/4 and 0.5 for 1/1. The current division is
     * then re-applied, so a synced rate follows.
     */
    @Override
    public void setSampleRate(float rate) {
        if (rate != this.lastSampleRate) {
            this.lastSampleRate = rate;
            float rateScale = rate*0.016666668f/4.0f;
            float[] notes = NOTE_DIVISION_VALUES;
            float[] rates = this.stepTable;
            int count = rates.length;
            for (int i = 0; i<count; i++) {
                rates[i] = rateScale/notes[i];
            }
            updateRate(this.noteDivisionIndex);
        }
    }

    public int getCount() {
        return parameterSet.getStepCount();
    }

    /**
     * Reads back the 14 static ids in the same order setStaticParameter writes them; unknown ids
     * are logged and read as 0.
     */
    @Override
    public byte getFlagByte(int param) {
        switch (param) {
            case 0:
                return (byte) (isHeld()?1:0);
            case 1:
                return (byte) (this.enabledFlag?1:0);
            case 2:
                return (byte) (this.patchSelector.lowEnabled?1:0);
            case 3:
                return (byte) (this.patchSelector.midEnabled?1:0);
            case 4:
                return (byte) (this.patchSelector.highEnabled?1:0);
            case 5:
                return (byte) this.patchSelector.lowType;
            case 6:
                return (byte) this.patchSelector.highType;
            case 7:
                return (byte) (this.syncEnabled?1:0);
            case 8:
                return (byte) (this.noteSyncMode?1:0);
            case 9:
                return this.gainIndex;
            case 10:
                return this.freeRunMode;
            case 11:
                return (byte) (this.holdFlag?1:0);
            case 12:
                return (byte) (this.resetFlag?1:0);
            case 13:
                return (byte) (this.patchSelector.outputEnabled?1:0);
            default:
                ErrorLog.log("ERROR: The static parameter: ", param, " is not supported for this audiSource!");
                return 0;
        }
    }

    /**
     * Rounds percentToGain to a whole percent, so 60 gives 150% and -60 gives 75%.
     */
    public String depthPercentText(byte value) {
        return ((int) ((percentToGain(value)*100.0f)+0.5f))+"%";
    }

    public String filterNameAt(int index) {
        return this.stereoFilter.getFilterName(index);
    }

    public String phaseNameAt(int index) {
        return this.stereoFilter.getModeName(index);
    }

    public float getCurrentRate() {
        return this.currentRate;
    }

    /**
     * Reports phaseFlag, the value setPhaseFlag writes.
     */
    public boolean isSyncEnabled() {
        return this.phaseFlag;
    }

    /**
     * Reports invertFlag, the value setInvertFlag writes.
     */
    public boolean isFreeRun() {
        return this.invertFlag;
    }

    public boolean isHeld() {
        return this.activeState.hold;
    }

    public boolean isSyncMode() {
        return this.activeState.sync;
    }

    @Override
    public PeakDetector getEnvelopeFollower() {
        return this.envelopeFollower;
    }

    /**
     * Any exception, including one from a null state, yields null.
     */
    public SourceData currentStateOrNull() {
        try {
            return this.activeState.state.current();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Flag ids compare the byte with 1, so every other value counts as false.
     */
    @Override
    public void setStaticParameter(int param, byte value) {
        switch (param) {
            case 0:
                setHold(value == (byte) 1);
                return;
            case 1:
                this.enabledFlag = value == (byte) 1;
                return;
            case 2:
                this.patchSelector.setLowEnabled(value == (byte) 1);
                return;
            case 3:
                this.patchSelector.setMidEnabled(value == (byte) 1);
                return;
            case 4:
                this.patchSelector.setHighEnabled(value == (byte) 1);
                return;
            case 5:
                this.patchSelector.setLowType(value);
                return;
            case 6:
                this.patchSelector.setHighType(value);
                return;
            case 7:
                this.syncEnabled = value == (byte) 1;
                return;
            case 8:
                setNoteSync(value == (byte) 1);
                return;
            case 9:
                setSwingAmount(value);
                return;
            case 10:
                setSwing(value);
                return;
            case 11:
                setFreeRun(value == (byte) 1);
                return;
            case 12:
                setReset(value == (byte) 1);
                return;
            case 13:
                this.patchSelector.setOutputEnabled(value == (byte) 1);
                return;
            default:
                ErrorLog.log("ERROR: The static parameter: ", param, " is not supported for this audiSource!");
                return;
        }
    }

    /**
     * The label follows updateRate's choice: a table name in note-sync mode, otherwise the
     * formatted free rate.
     */
    public String noteDivisionName(int index) {
        if (this.noteSyncMode) {
            return NOTE_DIVISION_NAMES[rateToIndex(index)];
        }
        return NoteFormatter.format(indexToRate(index));
    }

    /**
     * A mapped value of 0 gives 0.01 and a mapped value of 100 gives 50.0.
     */
    public float indexToRate(int index) {
        return ValueCurve.map(index)*49.99f/100.0f+0.01f;
    }

    /**
     * Splits 0..100 into 18 bands of about 5.56 each and counts down from the last entry: 0 gives
     * 17 (16/1) and 50 gives 8 (1/4). 100 clamps to band 17 and gives 0 (1/64).
     */
    public int rateToIndex(int index) {
        int rateCount = this.stepTable.length;
        int rateIndex = (int) (index/(100.0f/rateCount));
        if (rateIndex>=rateCount) {
            rateIndex = rateCount-1;
        }
        return (rateCount-1)-rateIndex;
    }

    /**
     * In reset mode the roll gain moves from the voice to the rhythm engine: the voice gain is the
     * note value times spareMul, and the engine ratio is rollMul/spareMul. For example, rollIndex
     * 60 and spareLevel 0 give the voice 1.0 times the note value and the engine a ratio of 1.5.
     * Otherwise the voice takes 1.5 times the note value and the ratio is 1.0.
     */
    public final void updateGain() {
        float rollMul = percentToGain(this.rollIndex);
        float spareMul = percentToGain(this.spareLevel);
        boolean reset = this.resetFlag;
        VoiceState state = this.activeState;
        if (reset) {
            state.gain = RhythmicFilterEffect.noteDivisionToValue(this.modeIndex)*spareMul;
            this.rhythmEngine.ratio = rollMul*(1.0f/spareMul);
            this.gainCompensated = true;
            return;
        }
        state.gain = rollMul*RhythmicFilterEffect.noteDivisionToValue(this.modeIndex);
        this.rhythmEngine.ratio = 1.0f;
        this.gainCompensated = false;
    }

    /**
     * Reads back the 33 ids in the order setParameterByte writes them. Boolean ids read 1 or 0,
     * and id 15 and unknown ids log and read 0.
     */
    @Override
    public byte getParameterByte(int param) {
        switch (param) {
            case 0:
                return this.panPosition;
            case 1:
                return this.levelState.valueA;
            case 2:
                return this.rollLfo.valueB;
            case 3:
                return this.panAmount;
            case 4:
                return this.depthValue;
            case 5:
                return this.rollIndex;
            case 6:
                return (byte) (isSyncMode()?1:0);
            case 7:
                return this.filterModeIndex;
            case 8:
                return (byte) (isSyncEnabled()?1:0);
            case 9:
                return this.stepValue;
            case 10:
                return this.stereoMode;
            case 11:
                return (byte) this.stereoFilter.getCutoff();
            case 12:
                return (byte) this.stereoFilter.getResonance();
            case 13:
                return (byte) (isFreeRun()?1:0);
            case 14:
                return this.modeIndex;
            case 15:
                DebugLog.log("ERROR: The parameter: 'Roll Mode' is not supported for this audioSource!");
                return 0;
            case 16:
                return this.strengthValue;
            case 17:
                return (byte) this.patchSelector.getLowGain();
            case 18:
                return (byte) this.patchSelector.getLowFrequency();
            case 19:
                return (byte) this.patchSelector.getLowWidth();
            case 20:
                return (byte) this.patchSelector.getMidGain();
            case 21:
                return (byte) this.patchSelector.getMidFrequency();
            case 22:
                return (byte) this.patchSelector.getMidWidth();
            case 23:
                return (byte) this.patchSelector.getHighGain();
            case 24:
                return (byte) this.patchSelector.getHighFrequency();
            case 25:
                return (byte) this.patchSelector.getHighWidth();
            case 26:
                return (byte) this.patchSelector.getOutputGain();
            case 27:
                return this.rollLfo.valueA;
            case 28:
                return this.phaseModeIndex;
            case 29:
                return this.noteDivisionIndex;
            case 30:
                return this.swingAmount;
            case 31:
                return this.levelState.valueB;
            case 32:
                return this.spareLevel;
            default:
                ErrorLog.log("ERROR: The parameter: ", param, " is not supported for this audioSource!");
                return 0;
        }
    }

    /**
     * Boolean ids treat only 1 as true. Id 0 goes to setVolume, whose value getParameterByte reads
     * back from panPosition.
     */
    @Override
    public void setParameterByte(int param, byte value) {
        switch (param) {
            case 0:
                setVolume(value);
                return;
            case 1:
                setLevelA(value);
                return;
            case 2:
                rollLfo.setValueB(value);
                return;
            case 3:
                setPanPosition(value);
                return;
            case 4:
                setDepthValue(value);
                return;
            case 5:
                setRollRate(value);
                return;
            case 6:
                setSyncFlag(value==1);
                return;
            case 7:
                setFilterMode(value);
                return;
            case 8:
                setPhaseFlag(value==1);
                return;
            case 9:
                this.stepValue = value;
                return;
            case 10:
                setStereoMode(value);
                return;
            case 11:
                this.stereoFilter.setCutoff(value);
                return;
            case 12:
                this.stereoFilter.setResonance(value);
                return;
            case 13:
                setInvertFlag(value==1);
                return;
            case 14:
                setModeIndex(value);
                return;
            case 15:
                DebugLog.log("ERROR: The parameter: 'Roll Mode' is not supported for this audioSource!");
                return;
            case 16:
                setStrengthValue(value);
                return;
            case 17:
                this.patchSelector.setLowGain(value);
                return;
            case 18:
                this.patchSelector.setLowFrequency(value);
                return;
            case 19:
                this.patchSelector.setLowWidth(value);
                return;
            case 20:
                this.patchSelector.setMidGain(value);
                return;
            case 21:
                this.patchSelector.setMidFrequency(value);
                return;
            case 22:
                this.patchSelector.setMidWidth(value);
                return;
            case 23:
                this.patchSelector.setHighGain(value);
                return;
            case 24:
                this.patchSelector.setHighFrequency(value);
                return;
            case 25:
                this.patchSelector.setHighWidth(value);
                return;
            case 26:
                this.patchSelector.setOutputGain(value);
                return;
            case 27:
                this.rollLfo.setValueA(value);
                return;
            case 28:
                setPhaseMode(value);
                return;
            case 29:
                updateRate(value);
                return;
            case 30:
                setDepthPercent(value);
                return;
            case 31:
                setLevelB(value);
                return;
            case 32:
                setSpare(value);
                return;
            default:
                ErrorLog.log("ERROR: The parameter: ", param, " is not supported for this audioSource!");
                return;
        }
    }

    /**
     * panPosition keeps the signed byte, whose sign decides which streams processAudio attenuates
     * and which way a synced roll fades.
     */
    public void setVolume(byte value) {
        this.panPosition = value;
        this.amplitudeScale = computeAmplitudeScale(value);
    }

    /**
     * Maps value to 1 - (|value|/100)^0.4 / 1.25, so 0 gives 1.0, 50 about 0.394 and 100 gives
     * 0.2; value and -value give the same result.
     */
    public float computeAmplitudeScale(byte value) {
        return 1.0f-(float) fastPow((value<0 ? (byte) (value*-1) : value)/100.0f, 0.4000000059604645)/1.25f;
    }

}
