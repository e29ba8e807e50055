package unnamed;

/** Reads sample files for the sample editor. */
public abstract class SampleOps {

    /** The sample file of info, read whole. */
    public static AudioSample open(SampleInfo info, ProgressListener listener) {
        return new AudioSample(FileNameUtils.openInput(info.path), listener);
    }
}
