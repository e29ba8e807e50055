package unnamed;
import android.os.Handler;

/**
 * Sequencer screen: step cells, step labels, value display and output flags.
 */
public class SequencerScreen extends BaseEngine implements PlaybackListener, Cycler, Resettable {
    public boolean useControllerValue;
    public StepView[] stepViews;
    public ControlPanel controlPanel;
    public StateView stateView;
    public FlagsView flagsView;
    public ValueDisplay valueDisplay;
    public RowView[] rowViews;
    /** 0 shows the first twelve channels, 1 the next twelve. */
    public int pageIndex = 0;
    public int layoutMode;
    public LinkView linkView;
    public Handler handler;

    /** Highlights the cell of the current step while the transport is running. */
    public void highlightPlayingStep(StepCell[] cells) {
        try {
            int length = cells.length;
            for (int i = 0; i < length; i++) {
                // Exactly one cell can be lit; every other cell is cleared on each pass.
                if (Transport.playing && currentStep == i) {
                    cells[i].highlight();
                } else {
                    cells[i].unhighlight();
                }
            }
        } catch (RuntimeException e) {}
    }

    public void setControlPanel(ControlPanel panel) {
        controlPanel = panel;
        bindControlPanel();
    }

    public void setHandler(Handler newHandler) {
        handler = newHandler;
    }

    public void refreshAll(boolean first, boolean second) {
        refreshSelection(null, first, second);
        refreshSelection(null, first, second);
    }

    public void selectChannelIfValid(int channel) {
        if (Channels.count > channel) {
            selectChannel(channel);
        }
    }

    public void loadTrackPattern(int track, int pattern, byte mode) {
        loadPattern(track, project.tracks[track].patterns[pattern], mode, -1);
        refreshFooter(1);
        refreshHeader(1);
        markTrackEdited(track);
    }

    /** Packs the three flags into a bit mask (1, 4, 2) and sends it. */
    public void setOutputFlags(boolean first, boolean second, boolean third) {
        int paramId = 7;
        int mask;
        if (first && second && third) {
            mask = 7;
        } else if (first && second) {
            mask = 5;
        } else if (first && third) {
            mask = 3;
        } else if (third && second) {
            mask = 6;
        } else if (first) {
            mask = 1;
        } else if (second) {
            mask = 4;
        } else if (third) {
            mask = 2;
        } else {
            mask = 0;
        }
        int target;
        // Any layout other than 0 sends parameter 28 to target 17 instead of parameter 7 to target
        // 21.
        if (layoutMode == 0) {
            target = 21;
        } else {
            paramId = 28;
            target = 17;
        }
        sendControl(selectedTrack, paramId, (byte) mask, true, target);
        FlagsView view = flagsView;
        if (view != null) {
            view.setFlags((byte) mask);
        }
        // In layout 1, a non-zero mask also reapplies the current state; clearing all flags does
        // not.
        if (layoutMode == 1 && mask != 0) {
            applyState(currentState());
        }
    }

    public void updateValueDisplay() {
        ValueDisplay display = valueDisplay;
        if (display != null) {
            try {
                if (useControllerValue) {
                    Controller controller = project.controller;
                    byte value = readParam(0, controller);
                    // -128 means no value is set; fall back to the controller's default
                    valueDisplay.show(value == -128 ? (int) controller.defaults.get(0) : (int) value);
                    return;
                }
                display.show(project.valueAt(0));
            } catch (RuntimeException e) {}
        }
    }

    public void updateStepLabels() {
        if (stepViews != null) {
            try {
                Project current = project;
                int channelCount = Channels.count;
                // Page 1 maps view i to channel i + 12, so view 3 shows channel 15; any other page
                // value counts as page 0.
                for (int i = 0; i < 12; i++) {
                    int channel;
                    if (pageIndex == 1) {
                        channel = i + 12;
                    } else {
                        channel = i;
                    }
                    // Views past the last channel keep their previous label.
                    if (channel < channelCount) {
                        stepViews[i].setLabel(current.channelLabel(current.channels[channel]));
                    }
                }
            } catch (RuntimeException e) {}
        }
    }

    /** Marks every beat start and re-highlights the current step. */
    public void updateBeatMarkers(StepCell[] cells) {
        try {
            // With 4 steps per beat, cells 0, 4 and 8 start beats; a zero here throws and the
            // catch leaves every cell unmarked.
            int stepsPerBeat = stepsPerBeat();
            int length = cells.length;
            for (int i = 0; i < length; i++) {
                cells[i].setBeatStart(i % stepsPerBeat == 0);
                // Other cells are not unhighlighted here.
                if (Transport.playing && !cursorHidden && currentStep == i) {
                    cells[i].highlight();
                }
            }
        } catch (RuntimeException e) {}
    }
}
