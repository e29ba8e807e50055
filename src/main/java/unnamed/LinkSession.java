/*
 * Static holder for one AblLink instance and the app's tempo-sync state. userEnabled and
 * linkEnabled are two requests, and enabled records whether the link engine actually accepted
 * being on; syncEnabledState turns the two requests into a setEngineEnabled call. start must come
 * first: it stores the context, makes a handler, builds the link and applies the saved
 * "ablLinkEnabled" and "ablLinkStartStopSync" preferences without writing them back. shutdown
 * clears the state again. Peer-count changes are detected in tick and are reported to the
 * listeners and in a toast.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.jalvilix.abllink.AblLink;

public abstract class LinkSession {

    public interface BooleanListener {
        void onChange(boolean arg0);
    }

    public interface IntListener {
        void onChange(int arg0);
    }

    /**
     * Null before start and after shutdown; getPhase, getStep, getBeatTime, getPlayingState,
     * getTempo and tick dereference it unchecked, so they must run between the two.
     */
    public static AblLink link;

    public static Handler handler;
    public static Context appContext;
    public static Toast toast;

    /**
     * Set when enabling is requested; the next showPeerCountToast with a handler and context
     * clears it, and if that call reports zero peers it shows no toast.
     */
    public static boolean enablePending;
    /**
     * The last reported peer count; set to 0 when Link is turned off with peers connected, and by
     * shutdown.
     */
    public static int peerCount;

    public static BooleanListener enabledListener;
    public static BooleanListener playingListener;
    public static IntListener peerCountListener;

    /**
     * The state the link engine accepted, as against the two requests linkEnabled and userEnabled
     * below.
     */
    public static boolean enabled;
    public static boolean linkEnabled;
    public static boolean userEnabled;
    public static boolean startStopSync;

    public static void setPlayingListener(final BooleanListener eventListener) {
        playingListener = eventListener;
    }

    public static void setEnabledListener(final BooleanListener eventListener) {
        enabledListener = eventListener;
    }

    public static void setPeerCountListener(final IntListener peerCountChangedCallback) {
        peerCountListener = peerCountChangedCallback;
    }

    public static void setLatencyOffset(final double offsetMillis) {
        if (link != null) {
            link.setOffsetMs(offsetMillis);
        }
    }

    public static boolean isReady() {
        return link != null && appContext != null && handler != null;
    }


    public static boolean isEnabled() {
        return enabled;
    }

    public static int getPeerCount() {
        return peerCount;
    }

    /**
     * When both requests together differ from enabled, the result of setEngineEnabled is returned;
     * otherwise linkEnabled is returned, e.g. userEnabled false, linkEnabled true and enabled
     * false give false == false and return true.
     */
    public static boolean syncEnabledState() {
        final boolean en = userEnabled && linkEnabled;
        if (en != enabled) {
            return setEngineEnabled(en);
        }
        return linkEnabled;
    }

    public static boolean isLinkEnabled() {
        return linkEnabled;
    }

    /**
     * Sets the link state and persists the choice.
     */
    public static boolean setLinkEnabled(final boolean enabled) {
        return applyLinkEnabled(enabled, true);
    }

    /**
     * Core apply method.
     *
     * @param savePref If false, preferences are only written when the engine rejected the requested state.
     */
    public static boolean applyLinkEnabled(final boolean enabled, final boolean savePref) {
        if (enabled != linkEnabled) {
            linkEnabled = enabled;
        }

        // If the engine refuses, e.g. a request for true that leaves it off, actualEnabled is
        // false and differs from the request, so false is saved even when savePref is false.
        final boolean actualEnabled = syncEnabledState();

        // Persist only when explicitly requested (or when the engine rejected the requested state).
        if (savePref || actualEnabled != enabled) {
            try {
                final Prefs.Store.Editor editor = Prefs.get(appContext).edit();
                editor.putBoolean("ablLinkEnabled", actualEnabled);
                editor.apply();
            } catch (final Exception ignored) {
            }
        }

        return actualEnabled;
    }

    public static void setUserEnabled(final boolean enabled) {
        if (enabled != userEnabled) {
            userEnabled = enabled;
        }
        syncEnabledState();
    }

    /**
     * Turning off clears enabled first and, if peers were connected, reports not playing and zero
     * peers, then notifies enabledListener before the link is disabled. Turning on sets
     * enablePending, and enabled is set and announced only if link.isEnabled then reports true.
     * When the request equals the current state the link is not called and false is returned, e.g.
     * enabling while already enabled returns false and leaves enabled true; a link exception also
     * yields false.
     */
    public static boolean setEngineEnabled(final boolean enabled) {
        if (link == null) {
            // Without a link, the engine state is forced off and false is returned.
            return LinkSession.enabled = false;
        }
        final boolean wasEnabled = LinkSession.enabled;
        boolean actuallyEnabled = false;
        if (wasEnabled && !enabled) {
            LinkSession.enabled = false;
            if (peerCount > 0) {
                if (playingListener != null) {
                    playingListener.onChange(false);
                }
                if (peerCountListener != null) {
                    peerCountListener.onChange(0);
                }
                peerCount = 0;
            }
            if (enabledListener != null) {
                enabledListener.onChange(false);
            }
        }
        if (enabled != wasEnabled) {
            if (enabled) {
                enablePending = true;
            }
            try {
                link.enable(enabled);
                actuallyEnabled = link.isEnabled();
            } catch (final Exception ignored) {
            }
        }
        if (actuallyEnabled && !LinkSession.enabled) {
            LinkSession.enabled = true;
            if (enabledListener != null) {
                enabledListener.onChange(true);
            }
        }
        return actuallyEnabled;
    }

    /**
     * The reset reaches the link only while the engine is enabled.
     */
    public static void resetSession(final double bpm, final double bar) {
        if (enabled) {
            link.reset(bpm, bar);
        }
    }

    public static double getPhase() {
        final double phase = link.getIncCurrPhase();
        return phase;
    }

    public static double getStep() {
        final double step = link.getIncCurrStep();
        return step;
    }

    public static double getBeatTime() {
        final double elapsedBeats = link.getIncCurrBeatTime();
        return elapsedBeats;
    }

    /**
     * While enabled the preset call is used; otherwise the refresh call is used if a link exists.
     * updateTempo follows the same split.
     */
    public static void updatePlaying(final int isPlaying) {
        if (enabled) {
            link.presetIsPlaying(isPlaying);
        } else if (link != null) {
            link.refreshIsPlaying(isPlaying);
        }
    }

    public static void updateTempo(final float bpm) {
        if (enabled) {
            link.presetTempo(bpm);
        } else if (link != null) {
            link.refreshTempo(bpm);
        }
    }

    public static void setQuantum(final double quantum) {
        if (enabled) {
            link.setQuantum(quantum);
        }
    }

    public static boolean isStartStopSync() {
        return startStopSync;
    }

    /**
     * Sets start/stop sync and persists the choice.
     */
    public static void setStartStopSyncPersist(final boolean enabled) {
        applyStartStopSync(enabled, true);
    }

    /**
     * Core apply method.
     */
    public static void applyStartStopSync(final boolean enabled, final boolean savePref) {
        // The flag is stored even without a link; it is saved under "ablLinkStartStopSync" only
        // when savePref is true.
        startStopSync = enabled;

        if (link != null) {
            link.enableStartStopSync(enabled);
        }

        if (savePref) {
            try {
                final Prefs.Store.Editor editor = Prefs.get(appContext).edit();
                editor.putBoolean("ablLinkStartStopSync", enabled);
                editor.apply();
            } catch (final Exception ignored) {
            }
        }
    }

    public static int getPlayingState() {
        final int isPlaying = link.getIncIsPlaying();
        return isPlaying;
    }

    public static float getTempo() {
        final double bpm = link.getIncTempo();
        // The link's double tempo is narrowed to float.
        return (float)(bpm);
    }

    public static void disableTick(final int isPlaying) {
        if (link != null) {
            link.ablLinkDisabledTick(isPlaying);
        }
    }

    public static void updatePeerCount(final int peers) {
        // playingListener fires only when the count crosses zero: 0 to 3 reports true, 3 to 5
        // reports nothing and 5 to 0 reports false; peerCountListener receives every update.
        if (playingListener != null) {
            if (peerCount <= 0 && peers > 0) {
                playingListener.onChange(true);
            } else if (peerCount > 0 && peers <= 0) {
                playingListener.onChange(false);
            }
        }
        if (peerCountListener != null) {
            peerCountListener.onChange(peers);
        }
        peerCount = peers;

        showPeerCountToast(peers);
    }

    /**
     * Does nothing without a handler and context. The toast is built on the handler's thread after
     * cancelling the previous one, and errors in either step are swallowed.
     */
    public static void showPeerCountToast(final int peers) {
        if (handler != null && appContext != null) {
            if (peers > 0 || !enablePending) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (toast != null) {
                            try {
                                toast.cancel();
                            } catch (final Exception ignored) {
                            }
                        }
                        try {
                            final Context context = appContext;
                            toast = Toast.makeText(context, context.getResources().getString(LinkStrings.peersConnected, peers), Toast.LENGTH_SHORT);
                            toast.show();
                        } catch (final Exception ignored) {
                        }
                    }
                });
            }
            if (enablePending) {
                enablePending = false;
            }
        }
    }

    public static int tick(final int numSamples) {
        final int distributionFlags = link.ablLinkTick(numSamples);
        // bit 0 signals a changed peer count
        if ((distributionFlags & 1) == 1) {
            updatePeerCount(link.numPeers());
        }
        // The full flag set goes back to the caller; a value of 3 has bit 0 set, so the peer count
        // is refreshed first.
        return distributionFlags;
    }

    /**
     * appContext is replaced on every call, but the handler is created only once. link is assigned
     * only after initEngine returns, so if construction or initEngine throws, false is returned
     * and the previous link stays.
     */
    public static boolean start(final float bpm, final Context context) {
        appContext = context;
        if (handler == null) {
            handler = HandlerFactory.create();
        }

        boolean enPref = false;
        boolean syncPref = false;
        try {
            final Prefs.Store prefs = Prefs.get(context);
            enPref = prefs.getBoolean("ablLinkEnabled", false);
            syncPref = prefs.getBoolean("ablLinkStartStopSync", false);
        } catch (final Exception ignored) {
        }

        try {
            final AblLink newLink = new AblLink();

            // Start the Engine
            newLink.initEngine(bpm);
            link = newLink;

            // Apply initial state without writing back to prefs.
            applyLinkEnabled(enPref, false);
            applyStartStopSync(syncPref, false);

            return true;

        } catch (final Exception t) {
            return false;
        }
    }

    public static void shutdown() {
        // peerCountListener, enablePending and startStopSync are left as they are; the link is
        // disabled before its engine is shut down.
        userEnabled = enabled = linkEnabled = false;
        peerCount = 0;

        enabledListener = null;
        playingListener = null;

        toast = null;
        handler = null;
        appContext = null;

        if (link != null) {
            link.enable(false);
            link.shutdownEngine();
            link = null;
        }
    }
}
