package unnamed;

/**
 * Lookup tables for the table-based exp and log in RhythmicFilterEffect (fastExp2, fastLog2),
 * computed once when the class loads.
 */
public class fastMathSupport {

    /** e^k for k = 0..709; fastExp2 reads it with the integer part of a non-negative input. */
    public static final double[] POS_EXP_TABLE = new double[710];

    /**
     * e^-k for k = 0..745. Entries above 705 are stored times 2^54 so they stay normal numbers;
     * fastExp2 scales them back by 2^-54.
     */
    public static final double[] NEG_EXP_TABLE = new double[746];

    /** e^(j/1024) at index 1024+j, j = -1024..1023. */
    public static final double[] EXP_FRAC_TABLE = new double[2048];

    /** ln(c_i), c_i being the centre of the i-th of 4096 mantissa buckets of [1,2). */
    public static final double[] LOG_A_TABLE = new double[4096];

    /** 1/c_i for the same buckets. */
    public static final double[] LOG_INV_TABLE = new double[4096];

    /** 2^(j-1074) at index j, so index 1074-y scales 2^y back to 1. */
    public static final double[] LOG_SCALE_TABLE = new double[2098];

    static {
        for (int k = 0; k < POS_EXP_TABLE.length; k++) {
            POS_EXP_TABLE[k] = Math.exp(k);
        }
        double shift = 54.0 * Math.log(2.0);
        for (int k = 0; k < NEG_EXP_TABLE.length; k++) {
            NEG_EXP_TABLE[k] = (k <= 705) ? Math.exp(-k) : Math.exp(shift - k);
        }
        for (int j = -1024; j < 1024; j++) {
            EXP_FRAC_TABLE[1024 + j] = Math.exp(j / 1024.0);
        }
        for (int i = 0; i < LOG_INV_TABLE.length; i++) {
            double centre = 1.0 + (i + 0.5) / 4096.0;
            LOG_INV_TABLE[i] = 1.0 / centre;
            // Taken from the stored inverse, so the table and the inverse agree exactly.
            LOG_A_TABLE[i] = -Math.log(LOG_INV_TABLE[i]);
        }
        for (int j = 0; j < LOG_SCALE_TABLE.length; j++) {
            LOG_SCALE_TABLE[j] = Math.scalb(1.0, j - 1074);
        }
    }
}
