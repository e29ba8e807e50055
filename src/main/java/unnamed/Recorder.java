package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Records the engine's output while active: each block handed to record goes to the output of
 * the running session. The sample editor's recorder (Session.state.recorder) records the device's
 * input instead (captureInput): a WAV file whose frames its thread reads from an AudioRecord.
 */
public class Recorder extends RecordingContext {

    /** One recording: where it goes, its format and the stream it is written to. */
    public static class Session extends RecordingContext.ExportSettings {
        public DataOutputStream output;
        long recorded;

        /** Bytes recorded into output so far. */
        public long recordedSize() {
            return recorded;
        }
    }

    public Session session;

    public void start(Session session) {
        super.start(session);
        this.session = session;
    }

    /** Writes a block of the engine's output to the session, while active. */
    public void record(float[][] block, int frames) throws IOException {
        Session s = session;
        if (active && s != null && s.output != null) {
            long before = recordedBytes;
            write(s.output, block, frames);
            s.recorded += recordedBytes - before;
        }
    }

    /** The device's input that captureInput records, and the thread that reads it; null for none. */
    AudioRecord input;
    Thread inputThread;
    java.io.File inputFile;
    /** The error that ended the capture's writing early; null for none. */
    volatile IOException inputError;

    /**
     * Records the device's input (the microphone, 16-bit PCM at settings' rate and channels) into
     * the WAV file settings.directory/settings.name.wav until finishInput.
     */
    public synchronized void captureInput(ExportSettings settings) throws IOException {
        final int channels = settings.channelCount;
        Session capture = new Session();
        capture.directory = settings.directory;
        capture.name = settings.name;
        capture.sampleRate = settings.sampleRate;
        capture.channelCount = channels;
        inputFile = new java.io.File(settings.directory, settings.name + FileNameUtils.extension(8));
        inputFile.getParentFile().mkdirs();
        capture.output = FileOpener.openOutput(inputFile.getPath(), false);
        final AudioRecord record;
        try {
            RecordingWriter.writeWavHeader(capture.output, new RecordingReader(settings.sampleRate, channels, 16, false, 0, false, 0), 0);
            int mask = channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
            // The device's buffer: at least its least size, in whole frames.
            int frameSize = 2 * channels;
            int size = (Math.max(AudioRecord.getMinBufferSize(settings.sampleRate, mask, AudioFormat.ENCODING_PCM_16BIT), 4096) + frameSize - 1)
                    / frameSize * frameSize;
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, settings.sampleRate, mask,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            record.startRecording();
        } catch (IOException | RuntimeException e) {
            capture.output.close();
            throw e;
        }
        inputError = null;
        input = record;
        start(capture);
        inputThread = new Thread(new Runnable() {
            @Override
            public void run() {
                short[] pcm = new short[512 * channels];
                float[][] block = new float[channels][512];
                try {
                    int read;
                    while (active && (read = record.read(pcm, 0, pcm.length)) >= 0) {
                        int frames = read / channels;
                        for (int i = 0; i < frames; i++) {
                            for (int c = 0; c < channels; c++) {
                                block[c][i] = pcm[i * channels + c] / 32768f;
                            }
                        }
                        record(block, frames);
                    }
                } catch (IOException e) {
                    inputError = e;
                    stop();
                }
            }
        }, "input capture");
        inputThread.start();
    }

    /** Ends the capture of the input: its WAV file holds the frames recorded. */
    public synchronized void finishInput() throws IOException {
        if (input == null) {
            return;
        }
        stop();
        try {
            inputThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        input.stop();
        input.release();
        input = null;
        session.output.close();
        try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(inputFile, "rw")) {
            file.seek(4);
            file.writeInt(Integer.reverseBytes((int) (36 + recordedBytes)));
            file.seek(40);
            file.writeInt(Integer.reverseBytes((int) recordedBytes));
        }
        if (inputError != null) {
            throw inputError;
        }
    }

    /** Ends the capture of the input and drops what it recorded. */
    public synchronized void discardInput() throws IOException {
        if (input != null) {
            try {
                finishInput();
            } finally {
                inputFile.delete();
            }
        }
        recordedBytes = 0L;
    }
}
