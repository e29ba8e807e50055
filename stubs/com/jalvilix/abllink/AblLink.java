// Stand-in for the native Link tempo-session library (outside code, not served): a local session
// with no peers. It keeps the shared timeline (tempo, beat time, phase, playing state) on this
// device's clock.
package com.jalvilix.abllink;

public class AblLink {

    boolean engineStarted;
    boolean enabled;
    boolean startStopSync;
    double tempo;
    double quantum = 4.0;
    double offsetMs;
    int playing;
    /** Beat time at originNanos. */
    double originBeat;
    long originNanos;
    /** What changed since the last tick: 0x10 the tempo, 0x100 the timeline (a restart). */
    int changes;

    public void initEngine(float bpm) {
        tempo = bpm;
        originNanos = System.nanoTime();
        originBeat = 0.0;
        engineStarted = true;
    }

    public void shutdownEngine() {
        engineStarted = false;
        enabled = false;
    }

    public void enable(boolean on) {
        enabled = on && engineStarted;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setOffsetMs(double offsetMs) {
        this.offsetMs = offsetMs;
    }

    public void setQuantum(double quantum) {
        this.quantum = quantum;
    }

    public void enableStartStopSync(boolean on) {
        startStopSync = on;
    }

    /** Restarts the timeline at beat `bar` with the given tempo. */
    public synchronized void reset(double bpm, double bar) {
        int changed = bpm != tempo ? 0x110 : 0x100;
        tempo = bpm;
        originBeat = bar;
        originNanos = System.nanoTime();
        changes |= changed;
    }

    public double getIncCurrBeatTime() {
        double seconds = (System.nanoTime() - originNanos) / 1e9 + offsetMs / 1000.0;
        return originBeat + seconds * tempo / 60.0;
    }

    public double getIncCurrPhase() {
        double beat = getIncCurrBeatTime();
        return beat - Math.floor(beat / quantum) * quantum;
    }

    /** The current sixteenth step. */
    public double getIncCurrStep() {
        return getIncCurrBeatTime() * 4.0;
    }

    public void presetIsPlaying(int isPlaying) {
        playing = isPlaying;
    }

    public void refreshIsPlaying(int isPlaying) {
        playing = isPlaying;
    }

    public int getIncIsPlaying() {
        return playing;
    }

    /** Changes the tempo without a jump in beat time. */
    public synchronized void presetTempo(float bpm) {
        boolean changed = bpm != tempo;
        originBeat = getIncCurrBeatTime();
        originNanos = System.nanoTime();
        tempo = bpm;
        if (changed) {
            changes |= 0x10;
        }
    }

    public void refreshTempo(float bpm) {
        presetTempo(bpm);
    }

    public synchronized double getIncTempo() {
        return tempo;
    }

    /** Called once per audio block while the session is off. */
    public void ablLinkDisabledTick(int isPlaying) {
        playing = isPlaying;
    }

    /**
     * Called once per audio block: the changes since the last tick (0x10 tempo, 0x100 timeline);
     * bit 0 would tell that the peer count changed, which a session without peers never does.
     */
    public synchronized int ablLinkTick(int numSamples) {
        int changed = changes;
        changes = 0;
        return changed;
    }

    public int numPeers() {
        return 0;
    }
}
