package unnamed;
import com.jalvilix.audio.composer.SequencerEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

public abstract class Sequencer extends AbstractSynth implements Playable, Lifecycle2, Controllable {
    public static class Slot { 
        public NoteCell target;
        public short delay;
        public byte channel;
        public Slot(NoteCell target, byte channel, short delay) {
            this.target = target;
            this.channel = channel;
            this.delay   = delay ; } }


    // Renders one part into a temporary file, then writes it out in the chosen format.
    public void exportPart(RecordingContext.ExportSettings exportSettings, int partIndex) {
        // The active2 flag is saved so it can be restored after the export, and this sequencer is
        // switched off while the part renders.
        boolean wasSoloed = this.active2;
        setActive(false, false);
        InitParams p = Engine.initParams;
        RecordingContext r = p.recordingContext;
        // Every path through this method pairs this begin with an end: at the bottom on success,
        // and before the rethrow on failure.
        p.begin();
        currentTrack.muteAllAux();
        currentTrack.muteAll();
        String tempPath = exportSettings.directory + "/tmp.rec";
        String finalPath = exportSettings.directory + "/" + exportSettings.fileName + FileNameUtils.extensionFor(0x08);
        GridBase part = getCurrentGrid().channels[partIndex];
        DataInputStream tempIn = null;
        DataOutputStream tempOut = null;
        DataOutputStream finalOut = null;
        
        try {
            tempOut = FileOpener.openOutput(tempPath, false);
            r.configure(exportSettings);
            // Before rendering, the part's synth receives this program change and then the
            // all-notes-off event, in that order.
            SequencerEvent programChange = new SequencerEvent();
            programChange.type = 0x03;
            programChange.data1 = 0x0e;
            programChange.data2 = 60;
            programChange.targetId = part.synth.eventTargetId;
            part.synth.dispatchEvent(programChange);
            SequencerEvent allNotesOff = new SequencerEvent();
            allNotesOff.type = 0x00;
            allNotesOff.targetId = part.synth.eventTargetId;
            allNotesOff.enabled = true;
            allNotesOff.velocity = 127;
            allNotesOff.offset = 0;
            allNotesOff.data1 = -1;
            allNotesOff.data2 = -1;
            part.synth.dispatchEvent(allNotesOff);
            p.render(part.synth, tempOut);
            refreshAll(true, false, false);
            // The temp stream must be closed before it is reopened for reading, because the
            // reopened stream's available byte count sizes the recording reader.
            tempOut.close();
            tempIn = Engine.storage.openInput(tempPath);
            RecordingReader recFile = new RecordingReader(exportSettings.sampleRate, exportSettings.channelCount, exportSettings.bitsPerSample, false, tempIn.available(), false, exportSettings.sampleFormat);
            finalOut = FileOpener.openOutput(finalPath, false);
            // Output types 0x00 and 0x01 both encode and differ only in the boolean passed; any
            // other value copies the recording unchanged.
            switch (exportSettings.outputType) {
                case 0x00:
                    RecordingWriter.encode(tempIn, finalOut, recFile, r.encoderOptions, true, null);
                    break;
                case 0x01:
                    RecordingWriter.encode(tempIn, finalOut, recFile, r.encoderOptions, false, null);
                    break;
                default:
                    RecordingWriter.copy(tempIn, finalOut, recFile, null);
                    break; }
            try {
                tempIn. close(); }
            catch (IOException e) {}
            // The temp file is deleted only after both streams have been closed.
            try {
                finalOut.close(); }
            catch (IOException e) {}
            (new File(tempPath)).delete();
        }
        catch (Exception e) {
            // On failure, open streams are closed and the error is rethrown unchecked.
            refreshAll(true, false, false);
            try {
                if (tempOut != null)
                    tempOut.close();
                if (tempIn != null)
                    tempIn.close();
                if (finalOut != null)
                    finalOut.close(); }
            catch (IOException closeError) {}
            p.end();
            throw new RuntimeException(e); }
        p.end();
        // The saved active state is restored only on the success path.
        setActive(wasSoloed, false); }


    public void applyProgram(int selectedProgramIndex, int clearRange, boolean clearLine, boolean invertMode, boolean clearCol, boolean cloneMode, int[] cloneMap) {
        // Edit and pending state are cleared before the new program is selected, and invert is
        // always reset whatever the arguments.
        this.clearEditState();
        this.resetPendingState();
        this.activeProgramIndex = selectedProgramIndex;
        ParameterBank bank = currentTrack;
        ChannelBuffer program = this.activeProgram = bank.channels[selectedProgramIndex];
        this.activeBank = bank;
        program.resetAll();
        for (Note e : program.notes) {
            e.reset(); }
        this.blockIndex = clearRange;
        this.dragging = clearLine;
        this.isFadeOut = invertMode;
        this.clearColumn = clearCol;
        this.cloneMode = cloneMode;
        this.invert = false;
        this.mapping = cloneMap; }


    public void sendMidiMessage(int keyCode, byte keyMod, int octave, int velocity, boolean shift) {
        // Keys are handled only when input is enabled and bit 0x10 of the input flags is set; keys
        // outside the scale are ignored.
        if (AppFlags.inputEnabled && (AppFlags.inputFlags & 0x10) == 0x10) {
            int indexInScale = Keys.scale.indexOf(keyCode);
            if (indexInScale != -1) {
                sendEvent(AppFlags.inputMode, defaultMode, 0x03, indexInScale, Keys.toNote(keyCode, keyMod), octave, velocity, shift); } } }

    public void setBank(ParameterBank b, int bankIndex)
    {
        // The old bank is read before it is replaced so that it can still be released.
        ParameterBank previousBank = tracks[bankIndex];
        if (armed3)
            setPlaying(false, true);
        tracks[bankIndex] = b;
        // Replacing the active bank clears activeIndex and reschedules that index instead of
        // releasing the old bank.
        if (activeIndex == bankIndex)
        {
            activeIndex = -1;
            scheduleStep(bankIndex, false);
        }
        else
            previousBank.releaseAll();

        // History is notified in both cases.
        history.notifyChanged();
    }
    public static final PlayMode defaultMode = PlayMode.DEFAULT;

    public ParameterBank   currentTrack;
    public ParameterBank[] tracks;
    public int activeIndex;
    public PatternList history;
    public int activeSlot;
    public int bankIndex;
    public boolean enabled;
    public boolean recording;
    public int  columnPos;
    public int  level;
    public boolean locked              = false;
    public boolean active2              = false;
    public boolean armed3             = false;
    public boolean drum                = false;
    public boolean followEnabled       = false;
    public long[]  controllerValues         = new long[12];
    public int beatCount       = 1;
    public float fractionalPosition          = 0;
    public boolean dirtyNote                = false;
    public boolean cursorActive          = false;
    public int mapIndex          = -1;
    public boolean invert              = false;
    public ParameterBank activeBank      = null;
    public int activeProgramIndex   = -1;
    public ChannelBuffer activeProgram      = null;
    public int blockIndex       = -1;
    public boolean dragging               = false;
    public boolean isFadeOut              = false;
    public boolean clearColumn               = false;
    public boolean cloneMode              = false;
    public int[] mapping               = null;
    public Instrument editState        = null;
}
