/*
 * Wires the audio engine's setup and teardown around one SequencerScreen held in player. onSetup
 * creates that player, copies GameMode flags into static Sequencer fields and loads stored
 * preferences. setupEngine then publishes an EngineOutput to Engine.output, runs player.initEngine
 * and hands the player back through the InitParams, while initAudioEngine starts the LinkSession
 * at the player's tempo. releaseAudio and releaseAllAudio reset AppState, clear AppSettings and
 * shut down LinkSession; the second also releases Effects and all engines. onSetup has to run
 * before the other player-based methods, which dereference player without a null check.
 */
package com.jalvilix.gstompercommon;

import com.jalvilix.audio.efx.Effects;

import unnamed.AppSettings;
import unnamed.AppState;
import unnamed.Engine;
import unnamed.EngineOutput;
import unnamed.GameMode;
import unnamed.InitParams;
import unnamed.LinkSession;
import unnamed.Preferences;
import unnamed.Prefs;
import unnamed.Sequencer;
import unnamed.SequencerScreen;
import unnamed.ThreadPool;

public abstract class GstBaseInitActivity extends BaseInitActivity {
    public SequencerScreen player;

    @Override
    public void releaseAudio() {
        AppState.reset();
        AppSettings.clear();
        LinkSession.shutdown();
    }

    @Override
    public void releaseAllAudio() {
        AppState.reset();
        Effects.release();
        AppSettings.clear();
        Engine.releaseAll();
        LinkSession.shutdown();
    }

    /**
     * Starts Link with the application context rather than the activity, at the player's clamped
     * tempo, and then calls player.onPause2.
     */
    public void initAudioEngine() {
        LinkSession.start(player.getClampedTempo(), getApplicationContext());
        player.onPause2();
    }


    /**
     * Drops the engine's output reference and clears the player's initialized flag, then waits 200
     * ms before requesting two collections.
     */
    @Override
    public void releaseMemory() {
        if (Engine.output != null) {
            Engine.output = null;
        }
        final Sequencer sequencer = player;
        if (sequencer.initialized) {
            sequencer.initialized = false;
        }
        ThreadPool.sleep(200L);

        System.gc();
        System.gc();
    }


    /**
     * proceedFlag counts the progress steps already shown, and each of the two stages steps
     * progress only if its step is not yet counted; called with 0 it steps twice and returns 2,
     * and called with 2 it steps none and returns 2.
     */
    @Override
    public int setupEngine(InitParams params, int proceedFlag) {
        EngineOutput engineConfig = new EngineOutput();
        engineConfig.setParams(params);
        engineConfig.setPlayer(player);

        // The config is published to the engine before player.initEngine runs.
        Engine.output = engineConfig;
        if (proceedFlag < 1) {
            stepProgress();
            proceedFlag++;
        }

        params.setEngineConfig(engineConfig);
        player.initEngine(params);
        if (proceedFlag < 2) {
            stepProgress();
            proceedFlag++;
        }

        params.setPlayer(player);
        params.setSequencer(player);

        return proceedFlag;
    }


    @Override
    public void onSetup(boolean createLooper) {
        Sequencer.compactMode = GameMode.getCompact();
        Sequencer.isPluginMode = GameMode.isPlugin();
        Sequencer.debugEnabled = GameMode.isDebug();
        Sequencer.allowAutoInit = createLooper;


        player = new SequencerScreen();
        AppState.player = player;

        // Only the preference reads are guarded; if one throws, the fields after it keep their
        // earlier values while player is already created and registered.
        try {
            final Prefs.Store prefs = Prefs.get(this);
            player.liveMode = prefs.getBoolean("songEditPlayPosLinked", false);
            player.chainEnhancedMode = prefs.getBoolean("chainEnhancedModeEnabled", false);
            player.setPitchRange(prefs.getInt("bpmPitchRangePercent", 50), false);
            AppSettings.stepEditAutoInit = prefs.getBoolean("stepEditAutoInit", false);
            AppSettings.trigAccentChained = prefs.getBoolean("trigAccentChained", false);
            Preferences.linkEditPlayPos = prefs.getBoolean("editPlayPosLinked", false);
            Preferences.noteEditSilent = prefs.getBoolean("noteEditSilent", false);
            AppSettings.padZoom = prefs.getInt("dpadTrackPadZoom", 2);
            // Page width follows the zoom, e.g. the default zoom 2 gives 12 channels per page.
            Preferences.channelsPerPage = 6 * AppSettings.padZoom;

        } catch (final Exception ignored) {
        }
    }
}
