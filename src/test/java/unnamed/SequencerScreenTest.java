/*
 * Drives the player that StartedApp.start() returns through its public methods and fields. A
 * MidiReceiver is installed on PlayMode.port, and it records each byte sent to it as an unsigned
 * int in midiOut. Tests move playback forward by calling render() block by block, with renderLimit
 * set to bufferSize and each returned queue cleared. They then check the player's fields, the drum
 * voices' playing streams or the captured MIDI bytes. The static flags and settings that tests
 * change are shared by the whole process, so stop() sets them to fixed values after each test.
 * start() must run before any helper, because every helper reads player.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.midi.MidiReceiver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The screen player's jobs on the player that the app's start creates: transport and tempo, step
 * editing, pattern pads, mute and solo, pattern change, MIDI and key input, remote dispatch, the
 * start hook, the sample panel and the settings that the screen stores.
 */
@RunWith(RobolectricTestRunner.class)
public class SequencerScreenTest {

    /**
     * Set again by start() before each test, from StartedApp.start().
     */
    private SequencerScreen player;
    /** Bytes the player sent to the MIDI output. */
    private final List<Integer> midiOut = new ArrayList<Integer>();

    @Before
    public void start() {
        player = StartedApp.start();
        // As the main activity's start does: MIDI in and out are handled while it shows.
        SequencerScreen.setSustainEnabled(true);
        // Each byte passed to this receiver's onSend is appended to midiOut in the order it is
        // sent, from offset up to offset + count.
        PlayMode.port = new MidiReceiver() {
            @Override
            public void onSend(byte[] msg, int offset, int count, long timestamp) {
                for (int i = 0; i < count; i++) {
                    // The & 0xFF keeps status bytes positive, so a clock byte 0xF8 is stored as
                    // 248 rather than -8, and the assertions compare against 248.
                    midiOut.add(msg[offset + i] & 0xFF);
                }
            }
        };
    }

    @After
    public void stop() {
        // These static values outlive the player, so they are set back here and a later test does
        // not start with them. inputFlags returns to 0x10 rather than 0, and Keys.mapping loses
        // every key a test learned.
        PlayMode.port = null;
        SequencerScreen.setSustainEnabled(false);
        AppFlags.outputEnabled = false;
        AppFlags.clockSyncFlags = 0;
        AppFlags.transportSyncFlags = 0;
        AppSettings.trigAccentChained = false;
        AppSettings.stepEditAutoInit = false;
        Preferences.linkEditPlayPos = false;
        Preferences.noteEditSilent = false;
        RemoteMap.flags = 0;
        AppFlags.inputFlags = 0x10;
        Keys.mapping.clear();
    }

    /** Gives the drum track's voice a sample of 0.1 s at full level, so that its notes sound. */
    private void giveSample(int track) {
        // All frames are 1.0 in a single channel. They reach the voice as the source of a
        // MidiState through resetStreams.
        float[] frames = new float[4410];
        java.util.Arrays.fill(frames, 1.0F);
        ((RhythmicFilterEffect) player.currentTrack.tracks[track].engine)
                .resetStreams(new MidiState(null, new SourceData(new float[][] {frames}, frames.length)));
    }

    /** Renders blocks as the engine does until the note step has rendered. */
    private void renderPastStep(int step) {
        // Gives up after 2000 blocks, so a step that is never reached fails the test instead of
        // looping for good. Each pass lets render() produce at most one bufferSize block and drops
        // the queue it returns.
        for (int i = 0; i < 2000; i++) {
            player.renderLimit = player.bufferSize;
            player.render().queue.clear();
            // noteStep above step means the step has rendered. For step 0 the loop stops as soon
            // as noteStep reaches 1.
            if (player.noteStep > step) {
                return;
            }
        }
        throw new AssertionError("step " + step + " did not render");
    }

    /** How many notes the drum track's voice plays now. */
    private int playing(int track) {
        RhythmicFilterEffect voice = (RhythmicFilterEffect) player.currentTrack.tracks[track].engine;
        int count = 0;
        // Only streams in the active list whose playing flag is set are counted. Active streams
        // that are not playing are left out.
        for (Iterator<?> it = voice.streamList.active(); it.hasNext();) {
            if (((com.jalvilix.audio.api.FloatBufferStream) it.next()).playing) {
                count++;
            }
        }
        return count;
    }

    /**
     * Turns off every cell in every bar of the track and clears its accent, so only the cells a
     * test sets can sound.
     */
    private void clearTrack(int track) {
        for (Cell[] bar : player.currentTrack.tracks[track].cells) {
            for (Cell cell : bar) {
                cell.active = false;
                cell.accent = false;
            }
        }
    }

    @Test
    public void transportCallbacksFollowThePlayheadAndTheTempoControlsSetTheTempo() throws Exception {
        player.setPlaying(true, false);
        assertTrue(player.transportRunning);
        // renderPastStep(2) stops once noteStep passes 2, and at that point the playhead y is 2.
        renderPastStep(2);
        assertEquals(2, player.y);
        player.setPlaying(false, true);
        assertFalse(player.transportRunning);

        // From 120 BPM, +1.5 gives 121.5. The -200 step then goes below the range and is clamped
        // to 20.
        player.adjustTempo(1.5F);
        assertEquals(121.5F, player.getClampedTempo(), 0.0F);
        player.adjustTempo(-200.0F);
        assertEquals(20.0F, player.getClampedTempo(), 0.0F);
        // Preset 3 takes its tempo from AppFlags.tempoPresetTable rather than from an adjustment.
        player.applyTempoPreset(3, true, true);
        assertEquals(AppFlags.tempoPresetTable[3], player.getClampedTempo(), 0.0F);

        // Four taps 0.4 s apart: three intervals give 150 BPM.
        for (int i = 0; i < 4; i++) {
            if (i > 0) {
                Thread.sleep(400);
            }
            // tapTempo works from the gaps between taps: 60 / 0.4 s = 150 BPM. The 3 BPM tolerance
            // allows for sleep timing.
            player.tapTempo();
        }
        assertEquals(150.0F, player.getClampedTempo(), 3.0F);
    }

    @Test
    public void midiClockGoesOutThroughSendRealtimeAndComesInThroughOnMidiMessage() {
        // Output is switched on before the transport calls, so their messages reach midiOut.
        AppFlags.outputEnabled = true;
        player.sendTransportStart(-1, -1);
        player.sendTransportContinue();
        player.sendTransportStop();
        // Expected bytes: 242 0 0, then 252 and 250 from start, 251 from continue, 252 from stop,
        // and 248 last from sendRealtime(100).
        player.sendRealtime(100);
        // Start goes out as song position 0, stop (so that the receiver starts from the top) and start.
        assertEquals("[242, 0, 0, 252, 250, 251, 252, 248]", midiOut.toString());

        // While playing, 24 clocks go out a beat: one beat at 120 BPM is half a second.
        midiOut.clear();
        player.setPlaying(true, false);
        // 22050 frames, rendered one bufferSize block at a time, is one beat at 120 BPM. The
        // tolerance of 1 clock allows a clock to land on either edge.
        for (long frames = 0; frames < 22050; frames += player.bufferSize) {
            player.renderLimit = player.bufferSize;
            player.render().queue.clear();
        }
        int clocks = 0;
        for (int b : midiOut) {
            clocks += b == 248 ? 1 : 0;
        }
        assertEquals(24.0, clocks, 1.0);
        player.setPlaying(false, true);

        int channel = AppFlags.inputMode.channel;
        EffectSlot input = new EffectSlot("clock");
        // With the clock and transport sync bits set, onMidiMessage takes the tempo and start/stop
        // from incoming bytes.
        AppFlags.clockSyncFlags = 1;
        AppFlags.transportSyncFlags = 1;
        // 24 clocks a beat at 100 BPM: 25 ms a clock.
        long tick = 25000000L;
        // 25 clocks give 24 gaps of 25 ms, which is 0.6 s a beat, and 60 / 0.6 = 100 BPM.
        // Timestamps are in nanoseconds, starting at 1 s.
        for (int i = 0; i <= 24; i++) {
            player.onMidiMessage(input, channel, 248, 1000000000L + i * tick);
        }
        assertEquals(100.0F, player.getClampedTempo(), 0.0F);
        // Byte 250 (start) sets enabled and byte 252 (stop) clears it.
        player.onMidiMessage(input, channel, 250, 0L);
        assertTrue(player.enabled);
        player.onMidiMessage(input, channel, 252, 0L);
        assertFalse(player.enabled);
    }

    @Test
    public void stepEditsChangeTheCellsThatRenderPlays() {
        Cell cell = player.currentTrack.tracks[0].cells[0][0];
        // Cleared first, so the cell starts off and no other step on track 0 sounds in the render
        // check below.
        clearTrack(0);
        // Three states with accent: off, on, on and accented, off.
        AppSettings.trigAccentChained = true;
        player.toggleStep(cell, false);
        assertTrue(cell.active && !cell.accent);
        player.toggleStep(cell, false);
        assertTrue(cell.active && cell.accent);
        player.toggleStep(cell, false);
        assertFalse(cell.active || cell.accent);

        // Column 1 selects drum track 1, so enterStep writes cell 4 of bar 0 of that track with
        // velocity 90.
        player.setColumnIndex(1);
        player.enterStep(4, (byte) 90, false, false);
        Cell entered = player.currentTrack.tracks[1].cells[0][4];
        assertTrue(entered.active);
        assertEquals(90, entered.velocity);

        // The cell was left off, so one more toggle turns it on without accent. Rendering step 0
        // then starts one playing stream on track 0.
        giveSample(0);
        player.toggleStep(cell, false);
        player.setPlaying(true, false);
        renderPastStep(0);
        assertEquals(1, playing(0));

        player.adjustAndNotify((byte) 4, false);
        assertEquals(12, player.getCurrentLength());
        // At length 12 the selection wraps: next from step 11 goes to 0, and previous from 0 goes
        // back to 11.
        player.selectStep(11);
        player.selectNextStep();
        assertEquals(0, player.selectedStep);
        player.selectPreviousStep();
        assertEquals(11, player.selectedStep);
    }

    @Test
    public void patternPadsPlayTheirPatternAndTheNoteOffThreadLetsGo() throws Exception {
        // keyStates gets 16 empty entries before any pad note is handled.
        player.keyStates = new KeyState[16];
        // While stopped, a pad press switches activeIndex to its pattern at once.
        player.handlePadNote(2, true);
        assertEquals(2, player.activeIndex);
        player.handlePadNote(2, false);

        // While playing, a pad queues its pattern until the bar ends; hold repeat sends it again.
        player.setPlaying(true, false);
        // While playing, pad 3 leaves activeIndex at 2 and only sets activeSegment to 3.
        player.handlePadNote(3, true);
        assertEquals(2, player.activeIndex);
        assertEquals(3, player.activeSegment.index);
        player.releasePad(3);
        player.startHoldRepeat(1);
        // 600 ms of main-looper time lets the hold repeat run, after which activeSegment is 1.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, player.activeSegment.index);

        // A pad of instant nature is let go by the note-off thread.
        player.setPlaying(false, true);
        player.instantMode = true;
        player.handlePadNote(5, true);
        // Idling the handler thread's looper runs the work queued there, and pattern 5 stays the
        // active one.
        org.robolectric.Shadows.shadowOf(player.handlerThread.getLooper()).idle();
        assertEquals(5, player.activeIndex);
    }

    @Test
    public void aMutedTrackIsSilentAndASoloedOneSoundsAlone() {
        for (int track = 0; track < 2; track++) {
            clearTrack(track);
            giveSample(track);
            player.currentTrack.tracks[track].cells[0][0].active = true;
        }
        // With track 0 muted, only track 1 starts a stream at step 0.
        player.setMuted(0, true, -1);
        player.setPlaying(true, false);
        renderPastStep(0);
        assertEquals(0, playing(0));
        assertEquals(1, playing(1));
        player.setPlaying(false, true);
        // Track 1 is released before the second run, whose counts are checked the same way.
        player.releaseTrack(1);

        player.setMuted(0, false, -1);
        // Soloing track 1 sets its open flag. Track 0 is unmuted again but stays silent.
        player.toggleSolo(1, -1);
        assertTrue(player.currentTrack.tracks[1].open);
        player.setPlaying(true, false);
        renderPastStep(0);
        assertEquals(0, playing(0));
        assertEquals(1, playing(1));
    }

    @Test
    public void programChangesSelectTheirPattern() {
        // With bit 0 of programFlags set, program 3 on the input channel makes pattern 3 active.
        AppFlags.programFlags = 1;
        player.onProgramChange(new EffectSlot("keys"), 0, AppFlags.inputMode.channel, 3);
        assertEquals(3, player.activeIndex);
    }

    @Test
    public void controllerKeysPlayTheirTrackOrGoToTheLearnHandler() {
        final List<android.os.Message> learned = new ArrayList<android.os.Message>();
        player.handler = new android.os.Handler(android.os.Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message message) {
                // Each message is copied with Message.obtain, because the looper recycles the
                // original once handleMessage returns.
                learned.add(android.os.Message.obtain(message));
            }
        };
        EffectSlot keys = new EffectSlot("keys");
        // With no mapping learned, key 40 on code 9 goes to the learn handler with what 100 (the
        // value) and arg2 40.
        player.handleMidiEvent(keys, 9, 40, 100, -1);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(1, learned.size());
        assertEquals(100, learned.get(0).what);
        assertEquals(40, learned.get(0).arg2);

        // Learned key 40 on code 9 plays synth part 0; while recording the note enters the part.
        Keys.mapping.set(Keys.drumKeyIndex(0, 9), 40);
        AppFlags.inputFlags = 1;
        // Outside recording, note 5 lights key 5 of the key page while held, and the release
        // lets it go.
        player.keyStates = new KeyState[16];
        player.keyStates[5] = new KeyState();
        // Value 5 with source 64 is a press. handleKeyEvent with -1 is the release.
        player.handleMidiEvent(keys, 9, 40, 5, 64);
        assertTrue(player.keyStates[5].pressed);
        player.handleKeyEvent(keys, 9, 40, 5, -1);
        assertFalse(player.keyStates[5].pressed);
        // Recording is turned on before playback, so the next note is written into the part.
        player.toggleEnabled();
        player.setPlaying(true, false);
        renderPastStep(1);
        // The note goes to the step nearest to the playhead.
        Cell cell = player.currentTrack.auxTracks[0].cells[player.columnPos][(int) (player.offset + 0.5F)];
        // The notes already there are counted, so the new note is checked at index notes.
        int notes = cell.noteCount;
        // The key's value is the note (100), its source the velocity (64); the release ends it.
        player.handleMidiEvent(keys, 9, 40, 100, 64);
        player.handleKeyEvent(keys, 9, 40, 100, -1);
        assertEquals(notes + 1, cell.noteCount);
        assertEquals(100, cell.notePitches[notes]);
        assertEquals(64, cell.noteVelocities[notes]);
    }

    @Test
    public void theSlowThreadShowsTheVoicesLevelsWhilePlayingAndFallsBackWhenStopped() throws Exception {
        // A header whose meter runs from 0 to 100 is placed in slot 0 of channelHeaders, giving
        // the slow thread a view to update.
        PanelControl header = new PanelControl();
        header.index = 0;
        header.meterBar = new com.jalvilix.android.common.seekbar.CustomProgressBar(
                org.robolectric.RuntimeEnvironment.getApplication());
        header.meterBar.setMax(100);
        player.channelHeaders[0] = header;
        clearTrack(0);
        giveSample(0);
        player.currentTrack.tracks[0].cells[0][0].active = true;

        player.setPlaying(true, false);
        float[][] out = new float[2][player.bufferSize];
        for (int b = 0; b < 4; b++) {
            // Four blocks through AudioHost.bus.process render the step with the sample. The 300
            // ms sleep gives the slow thread time to set the meter.
            AudioHost.bus.process(out, player.bufferSize);
        }
        Thread.sleep(300);
        assertTrue(header.meterBar.getProgress() > 50);

        // After stopping, the meter is expected to fall back to 0 within 300 ms.
        player.setPlaying(false, true);
        Thread.sleep(300);
        assertEquals(0, header.meterBar.getProgress());
    }

    @Test
    public void remoteEventsReachTheSequencerOnTheLearnedChannelOrGoToTheLearnHandler() {
        EffectSlot remote = new EffectSlot("remote");
        // Bit 0 of RemoteMap.flags lets remote events through. Channel 5 on code 2 is learned for
        // drum track 3.
        RemoteMap.flags = 1;
        Keys.mapping.set(Keys.remoteTrackKey(3, 2), 5);
        // Track commands: 27 mutes the track, 7 sets its parameter 0.
        player.dispatchEvent(remote, 2, 5, 27, 127);
        assertTrue(player.currentTrack.tracks[3].envelopeOn);
        // Track 4 is checked so the mute is shown to reach track 3 only.
        assertFalse(player.currentTrack.tracks[4].envelopeOn);
        player.dispatchEvent(remote, 2, 5, 7, 60);
        assertEquals(60, player.currentTrack.tracks[3].engine.getParameterByte(0));
        // The parameter change also starts redrawTimer.
        assertTrue(player.redrawTimer != null);
        // A channel learned for no track reaches the global commands alone.
        player.dispatchEvent(remote, 2, 6, 27, 0);
        assertTrue(player.currentTrack.tracks[3].envelopeOn);
        player.dispatchEvent(remote, 2, 6, 121, 70);
        assertEquals(70, player.bpmValue);
        player.dispatchEvent(remote, 2, 6, 93, 1);
        assertEquals(1, player.baseOffset2);
        player.dispatchEvent(remote, 2, 6, 125, 127);
        assertTrue(player.transportRunning);
        // Global command 167 sets synth part 2's level (its parameter 1), not drum track 2's.
        byte drumLevel = player.currentTrack.tracks[2].engine.getParameterByte(1);
        player.dispatchEvent(remote, 2, 6, 167, 40);
        assertEquals(40, player.currentTrack.auxTracks[2].engine.getParameterByte(1));
        assertEquals(drumLevel, player.currentTrack.tracks[2].engine.getParameterByte(1));

        final List<android.os.Message> learned = new ArrayList<android.os.Message>();
        player.handler2 = new android.os.Handler(android.os.Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message message) {
                learned.add(android.os.Message.obtain(message));
            }
        };
        // With handler2 set, a track event goes to it as what 27 and arg2 5 instead of changing
        // the track. handler2 is then cleared after that one message.
        player.dispatchEvent(remote, 2, 5, 27, 0);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(player.currentTrack.tracks[3].envelopeOn);
        assertEquals(1, learned.size());
        assertEquals(27, learned.get(0).what);
        assertEquals(5, learned.get(0).arg2);
        assertTrue(player.handler2 == null);

        // With bit 0 of the flags clear the events are dropped.
        RemoteMap.flags = 0;
        player.dispatchEvent(remote, 2, 5, 27, 0);
        assertTrue(player.currentTrack.tracks[3].envelopeOn);
    }

    @Test
    public void theStartHookSelectsTheFirstTrackAndListensToTheLinkSession() {
        // After start, slot 0 is selected. Firing the Link session's enabled and playing listeners
        // sets linkActive and linkStarting.
        assertEquals(0, player.currentSlot);
        LinkSession.enabledListener.onChange(true);
        LinkSession.playingListener.onChange(true);
        assertTrue(player.linkActive);
        assertTrue(player.linkStarting);
    }

    @Test
    public void theSamplePanelSetsTheSelectedTracksVoiceAndShowsTheNextTracksValues() throws Exception {
        SamplePanelState panel = new SamplePanelState();
        panel.stepGrid = new StepGrid();
        // Every View field of the panel gets a real view built through its (Context, AttributeSet)
        // constructor, so bindControls has views to attach listeners to.
        for (java.lang.reflect.Field field : SamplePanelState.class.getDeclaredFields()) {
            if (android.view.View.class.isAssignableFrom(field.getType())) {
                field.set(panel, field.getType().getConstructor(android.content.Context.class, android.util.AttributeSet.class)
                        .newInstance(org.robolectric.RuntimeEnvironment.getApplication(), null));
            }
        }
        player.bindControls(panel);
        // Column 1 selects drum track 1. The slider edits that track, and track 2 keeps 0.
        player.setColumnIndex(1);
        // Release slider progress 150 is the decay (parameter 31) +50.
        panel.releaseBar.getOnSeekBarChangeListener().onProgressChanged(panel.releaseBar, 150, true);
        assertEquals(50, player.currentTrack.tracks[1].engine.getParameterByte(31));
        assertEquals(0, player.currentTrack.tracks[2].engine.getParameterByte(31));

        player.currentTrack.tracks[2].engine.setParameterByte(31, (byte) -30);
        // Progress is the parameter + 100, so a decay of -30 shows as 70 once track 2 is selected.
        player.setColumnIndex(2);
        assertEquals(70, panel.releaseBar.getProgress());

        // The map button steps the roll direction (parameter 15, 0 to 1); the note (14) stays.
        byte note = player.currentTrack.tracks[2].rollParams[14];
        panel.mapButton.performClick();
        assertEquals(1, player.currentTrack.tracks[2].rollParams[15]);
        assertEquals(note, player.currentTrack.tracks[2].rollParams[14]);
    }

    @Test
    public void theScreensSettingsAreKeptAndReadBackAtTheNextStart() {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // Each setter stores its setting through the context. The static fields are then cleared,
        // so only what StartedApp.start() reads back can set them again.
        player.setAutoInitEnabled(true, context);
        player.setPlayPosLinked(true, context);
        player.saveNoteEditSilent(true, context);
        player.setTrigAccentChained(true, context);
        AppSettings.stepEditAutoInit = false;
        Preferences.linkEditPlayPos = false;
        Preferences.noteEditSilent = false;
        AppSettings.trigAccentChained = false;

        StartedApp.start();
        assertTrue(AppSettings.stepEditAutoInit);
        assertTrue(Preferences.linkEditPlayPos);
        assertTrue(Preferences.noteEditSilent);
        assertTrue(AppSettings.trigAccentChained);
    }
}
