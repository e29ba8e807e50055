package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Copy and move of patterns and tracks between slots, MIDI file export of a pattern and import of
 * such a file, on the player the app start creates.
 */
@RunWith(RobolectricTestRunner.class)
public class SequencerCopyMidiTest {

    private static final int[] BEATS = {0, 4, 8, 12};

    /** Turns on steps 0, 4, 8, 12 of the first bar of a drum track, velocities 60, 64, 68, 72. */
    private static void fillBeats(Engine2 track) {
        for (int j : BEATS) {
            track.cells[0][j].active = true;
            track.cells[0][j].velocity = (byte) (60 + j);
        }
    }

    private static String steps(Engine2 track) {
        StringBuilder s = new StringBuilder();
        for (Cell c : track.cells[0]) {
            String late = c.microTiming != 0 ? "~" + c.microTiming : "";
            s.append(c.active ? "x" + c.velocity + late : ".").append(' ');
        }
        return s.toString();
    }

    // ---- 4. copy and move between slots -------------------------------------------------------

    @Test
    public void patternCopiedIntoAnotherSlotHasTheSameSteps() {
        SequencerScreen p = StartedApp.start();
        fillBeats(p.currentTrack.tracks[1]);
        p.currentTrack.auxTracks[0].cells[0][2].set((short) 2, (byte) 64, (byte) 90, (byte) 0);

        p.setTrackMap(0, null, null);
        p.copyMappedTo(3);

        assertEquals(steps(p.tracks[0].tracks[1]), steps(p.tracks[3].tracks[1]));
        assertEquals("x60 . . . x64 . . . x68 . . . x72 . . . ", steps(p.tracks[3].tracks[1]));
        assertEquals(64, p.tracks[3].auxTracks[0].cells[0][2].notePitches[0]);
        // The source, the playing pattern, keeps its steps.
        assertSame(p.tracks[0], p.currentTrack);
        assertEquals("x60 . . . x64 . . . x68 . . . x72 . . . ", steps(p.currentTrack.tracks[1]));
    }

    @Test
    public void movedTrackLeavesItsSourceAsItWas() {
        SequencerScreen p = StartedApp.start();
        ChannelBuffer source = p.currentTrack.tracks[1];
        fillBeats(source);

        // Track 1 with its steps (note fields and values), nothing else, onto track 5.
        p.applyProgram(1, 0, false, false, false, false, null);
        p.switchPattern(5);

        assertEquals("x60 . . . x64 . . . x68 . . . x72 . . . ", steps(p.currentTrack.tracks[5]));
        assertEquals("x60 . . . x64 . . . x68 . . . x72 . . . ", steps(source));
        // The move ends the copy: its source is dropped.
        assertNull(p.activeProgram);
        assertEquals(-1, p.activeProgramIndex);
    }

    /** Tracks pasted into another pattern take their type (the sample panel's cycle) along. */
    @Test
    public void tracksPastedIntoAnotherPatternKeepTheirType() {
        SequencerScreen p = StartedApp.start();
        p.cycleChannelType(1);
        p.trackCopySource = 0;
        p.pasteTracks(3);
        assertEquals(1, p.tracks[3].tracks[1].mode);
    }

    /** A track copy that does not take the sound leaves the target's own (live) sound in place. */
    @Test
    public void trackCopyWithoutSoundKeepsTheTargetSound() {
        SequencerScreen p = StartedApp.start();
        ChannelBuffer target = p.currentTrack.tracks[5];
        target.engine.setParameterByte(4, (byte) 33);
        fillBeats(p.currentTrack.tracks[1]);

        p.applyProgram(1, 0, false, false, false, false, null);
        p.switchPattern(5);

        assertEquals(33, target.rollParams[4]);
        assertEquals(33, target.engine.getParameterByte(4));
    }

    /** A mask of notes only copies the steps' on/off; the target keeps velocities and settings. */
    @Test
    public void noteMaskCopiesOnlyTheNotes() {
        SequencerScreen p = StartedApp.start();
        fillBeats(p.currentTrack.tracks[1]);
        ParameterBank target = p.tracks[3];
        target.tracks[1].cells[0][4].velocity = 20;
        target.transpose = 7;
        target.pan = -3;
        NoteMask notes = new NoteMask(false);
        notes.includeNotes = true;

        p.setTrackMap(0, notes, null);
        p.copyMappedTo(3);

        assertEquals("x127 . . . x20 . . . x127 . . . x127 . . . ", steps(p.tracks[3].tracks[1]));
        assertEquals(7, p.tracks[3].transpose);
        assertEquals(-3, p.tracks[3].pan);
    }

    // ---- 6. MIDI file export ------------------------------------------------------------------

    @Test
    public void exportedPatternIsAStandardMidiFileWithTheNotesAtTheirTicks() throws Exception {
        SequencerScreen p = StartedApp.start();
        fillBeats(p.tracks[2].tracks[1]);
        File dir = Files.createTempDirectory("export").toFile();

        // Pattern 2, one pass, note map 0 (drum tracks on GM drum notes, channel 10).
        p.renderSteps("song", dir.getPath(), new int[] {2}, 1, 0, "app", "1.0");

        assertEquals(0, p.activeIndex);
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".mid"));
        byte[] b = Files.readAllBytes(files[0].toPath());
        assertEquals("MThd", new String(b, 0, 4, "US-ASCII"));
        assertEquals(6, int32(b, 4));
        assertEquals(1, int16(b, 8));
        assertEquals(2, int16(b, 10));
        assertEquals(800, int16(b, 12));
        List<long[]> tracks = chunks(b);
        assertEquals(2, tracks.size());
        // Drum track 1 plays GM note 38; the lead of a note is 800 / 4 / 2.2 ticks; the velocity is
        // the mean of the step's and the track level (10).
        ListData data = read(files[0]);
        assertEquals("[0 0x99 38 35, 90 0x89 38 0, 800 0x99 38 37, 890 0x89 38 0, 1600 0x99 38 39, "
            + "1690 0x89 38 0, 2400 0x99 38 41, 2490 0x89 38 0, 3200 end]", events(data.entries[1]));
        // The meta track ends after one bar, too.
        assertTrue(events(data.entries[0]).endsWith("3200 end]"));
    }

    /** Trig conditions pick the passes a step plays in: 3 only the first, 4 every later one. */
    @Test
    public void exportPlaysConditionalStepsOnTheirPasses() throws Exception {
        SequencerScreen p = StartedApp.start();
        Cell first = p.currentTrack.tracks[0].cells[0][0];
        first.active = true;
        first.condition = 3;
        Cell later = p.currentTrack.tracks[0].cells[0][8];
        later.active = true;
        later.condition = 4;
        File dir = Files.createTempDirectory("export").toFile();

        p.loadSong("cond", dir.getPath(), 3, 0, new int[] {0}, new int[0], "app", "1.0");

        String ev = events(read(new File(dir, "cond.mid")).entries[1]);
        assertEquals("[0 0x99 36 68, 90 0x89 36 0, 4800 0x99 36 68, 4890 0x89 36 0, 8000 0x99 36 68, "
            + "8090 0x89 36 0, 9600 end]", ev);
    }

    /** The writer ends a track that has no end-of-track event and reports the bytes it wrote. */
    @Test
    public void writerEndsTheTrackAndCountsItsBytes() throws Exception {
        MidiData midi = MidiParser.createSequence(0.0F, 96);
        MidiTrack track = midi.newTrack();
        track.add(MidiParser.noteOff(0, 60, 96L));
        track.add(MidiParser.noteOn(0, 60, 100, 0L));
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        int count = new MidiFileWriter().writeFile(midi, 1, out);

        byte[] b = out.toByteArray();
        assertEquals(b.length, count);
        assertArrayEquals(new byte[] {0x4d, 0x54, 0x72, 0x6b, 0, 0, 0, 12, 0, (byte) 0x90, 60, 100,
            0x60, (byte) 0x80, 60, 0, 0, (byte) 0xff, 0x2f, 0}, Arrays.copyOfRange(b, 14, b.length));
    }

    // ---- 7. MIDI file import ------------------------------------------------------------------

    @Test
    public void importedFilePutsTheNotesOnTheirTracksAndSteps() throws Exception {
        SequencerScreen p = StartedApp.start();
        fillBeats(p.currentTrack.tracks[1]);
        p.currentTrack.tracks[3].cells[0][2].active = true;
        File dir = Files.createTempDirectory("import").toFile();
        p.loadSong("kit", dir.getPath(), 1, 0, new int[] {1, 3}, new int[0], "app", "1.0");
        ListData data = read(new File(dir, "kit.mid"));
        // The second chunk holds the drum notes: its notes pick the drum tracks.
        data.trackInfos[1].drumKit = true;
        p.tracks[0].tracks[1].cells[0][1].active = true;

        p.renderPattern(data, false, false, 0);

        ParameterBank imported = p.tracks[0];
        assertSame(imported, p.currentTrack);
        assertEquals("x35 . . . x37 . . . x39 . . . x41 . . . ", steps(imported.tracks[1]));
        assertEquals(". . x68 . . . . . . . . . . . . . ", steps(imported.tracks[3]));
        assertEquals(". . . . . . . . . . . . . . . . ", steps(imported.tracks[0]));
        assertEquals(1, imported.currentLevel);
    }

    /**
     * A note off the grid makes the bank's second pass round it to the nearest step; a cascade
     * import keeps the fraction as microtiming instead.
     */
    @Test
    public void importRoundsOffGridNotesOrKeepsThemAsMicroTiming() {
        SequencerScreen p = StartedApp.start();
        ListData data = new ListData();
        data.name = "grid";
        data.division = 96;
        data.entryCount = 1;
        StepEntry entry = new StepEntry();
        // 96 ticks a quarter note, 24 a step: tick 36 is step 1.5, tick 48 step 2.
        entry.events.add(noteOn(36, 38, 100));
        entry.events.add(noteOn(48, 42, 90));
        data.entries = new StepEntry[] {entry};
        ItemInfo kit = new ItemInfo();
        kit.drumKit = true;
        data.trackInfos = new ItemInfo[] {kit};

        p.renderPattern(data, false, false, 0);
        assertEquals(". . x100 . . . . . . . . . . . . . ", steps(p.tracks[0].tracks[1]));
        assertEquals(". . x90 . . . . . . . . . . . . . ", steps(p.tracks[0].tracks[2]));

        p.renderPattern(data, true, false, 0);
        assertEquals(". x100~16 . . . . . . . . . . . . . . ", steps(p.tracks[0].tracks[1]));
    }

    // ---- reading a Standard MIDI File -----------------------------------------------------------

    private static int int16(byte[] b, int at) {
        return ((b[at] & 0xFF) << 8) | (b[at + 1] & 0xFF);
    }

    private static int int32(byte[] b, int at) {
        return (int16(b, at) << 16) | int16(b, at + 2);
    }

    /** Offsets and lengths of the track chunks; they must fill the file after the header. */
    private static List<long[]> chunks(byte[] b) throws Exception {
        List<long[]> list = new ArrayList<long[]>();
        int pos = 14;
        while (pos < b.length) {
            assertEquals("MTrk", new String(b, pos, 4, "US-ASCII"));
            int len = int32(b, pos + 4);
            list.add(new long[] {pos + 8, len});
            pos += 8 + len;
        }
        assertEquals(b.length, pos);
        return list;
    }

    private static Event noteOn(long tick, int note, int velocity) {
        byte[] data = {(byte) note, (byte) velocity};
        return new Event(tick, 0x90, -1, data, new NoteEvent(note, velocity));
    }

    /** Reads the file as the app does for an import. */
    private static ListData read(File file) throws Exception {
        return new ListData(MidiParser.parse(file.getPath()), file.getPath(), false);
    }

    /** The note events of a track and its end: "tick status note velocity", "tick end". */
    private static String events(StepEntry entry) {
        List<String> list = new ArrayList<String>();
        for (Event e : entry.events) {
            if (e.status == 0xFF && e.metaType == 47) {
                list.add(e.tick() + " end");
            } else if (e.status != 0xFF) {
                list.add(e.tick() + " 0x" + Integer.toHexString(e.status) + " " + e.data[0] + " " + e.data[1]);
            }
        }
        return list.toString();
    }
}
