package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvilix.android.common.seekbar.CustomProgressBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;
import com.jalvilix.android.common.view.ReleaseButton;
import com.jalvilix.android.common.xypad.XyPad;
import com.jalvilix.gstompercommon.GstBaseActivity;

/**
 * The effect settings page (EFX_SETTINGS_ID, the drum machine page's effect edit button): a row
 * per effect bus of the pattern with the control panel beside them (bindChannelControls(ChannelRow[],
 * ControlPanel)), and the insert slots of the selected drum track and synth part, each lane headed
 * by its track's play button (bindLaneControls), under the lanes' pattern row.
 */
public class EffectSettingsScreen extends BaseActivity2 {

    public EffectSettingsScreen(GstBaseActivity activity, Integer layoutId) {
        super(activity, layoutId);
    }

    @Override
    public void onLayoutCreated(ViewGroup layout) {
        super.onLayoutCreated(layout);
        int[] busRows = {R.id.busRow1, R.id.busRow2, R.id.busRow3};
        ChannelRow[] rows = new ChannelRow[busRows.length];
        for (int i = 0; i < rows.length; i++) {
            View view = findView(busRows[i]);
            ChannelRow row = effectRow(view, i);
            row.mixToggle = (CustomToggleButton) view.findViewById(R.id.padToggle);
            row.fader1Button = (CustomButton) view.findViewById(R.id.yValueButton);
            row.fader2Button = (CustomButton) view.findViewById(R.id.xValueButton);
            row.bypassToggle = (CustomToggleButton) view.findViewById(R.id.bypassToggle);
            row.sidechainToggle = (CustomToggleButton) view.findViewById(R.id.sidechainToggle);
            row.latchToggle = (CustomToggleButton) view.findViewById(R.id.latchToggle);
            row.positionToggle = (CustomToggleButton) view.findViewById(R.id.positionToggle);
            row.optionButton = (CustomButton) view.findViewById(R.id.optionButton);
            row.primaryTab = (CustomButton) view.findViewById(R.id.mainPageButton);
            row.alternateTab = (CustomButton) view.findViewById(R.id.altPageButton);
            rows[i] = row;
        }
        ControlPanel panel = new ControlPanel();
        panel.positionText = (DynamicTextView) findView(R.id.editPositionText);
        panel.modeButton = (CustomButton) findView(R.id.panelModeButton);
        panel.holdToggle = (CustomToggleButton) findView(R.id.holdToggle);
        panel.autoInitToggle = (CustomToggleButton) findView(R.id.stepLockToggle);
        panel.muteToggle = (CustomToggleButton) findView(R.id.multiMuteToggle);
        panel.fxLamp = findView(R.id.fxLamp);
        panel.primarySettingText = (TextView) findView(R.id.barCountText);
        panel.prevButton = (CustomButton) findView(R.id.editPositionBackButton);
        panel.nextButton = (CustomButton) findView(R.id.editPositionForwardButton);
        panel.repeatButton = (CustomButton) findView(R.id.repeatButton);
        panel.layerButton = (CustomButton) findView(R.id.layerButton);
        panel.monoToggle = (CustomToggleButton) findView(R.id.monoToggle);
        panel.hints = new View[]{findView(R.id.controlHint)};
        // Told when the panel's strips are dropped (the layer button); no strips are on this page.
        panel.handler = new Handler(Looper.getMainLooper());
        sequencer.bindChannelControls(rows, panel);

        bindLanes();
        sequencer.lanePatternSelector = PatternSelector.in((ViewGroup) findView(R.id.lanePatterns), 16);
        sequencer.lanePatternSelector.select(sequencer.bankIndex2, false, AppFlags.patternLabels);
    }

    /** The views an effect row shows in both kinds of row: the titles, the bars, the pad and the meters. */
    ChannelRow effectRow(View view, int index) {
        ChannelRow row = new ChannelRow();
        row.index = index;
        row.selectedIndex = index;
        row.titles = new TextView[]{(TextView) view.findViewById(R.id.yTitle), (TextView) view.findViewById(R.id.xTitle),
                (TextView) view.findViewById(R.id.altYTitle), (TextView) view.findViewById(R.id.altXTitle)};
        row.firstBar = (VerticalSeekBar) view.findViewById(R.id.yBar);
        row.secondBar = (VerticalSeekBar) view.findViewById(R.id.xBar);
        row.xyPad = (XyPad) view.findViewById(R.id.xyPad);
        row.inputBar = (CustomProgressBar) view.findViewById(R.id.inputMeter);
        row.outputBar = (CustomProgressBar) view.findViewById(R.id.outputMeter);
        return row;
    }

    /**
     * The lanes: the drum track (mode 0) and the synth part (mode 1) selected, as the page is made
     * and each time it is shown again.
     */
    void bindLanes() {
        bindLane(R.id.drumLane, sequencer.currentSlot, 0);
        bindLane(R.id.synthLane, sequencer.activeIndex2, 1);
    }

    /** A lane: its track's play button and toggle, and an entry per insert slot of the track. */
    void bindLane(int laneId, int track, int mode) {
        View lane = findView(laneId);
        LaneBinding head = new LaneBinding();
        head.track = track;
        head.triggerButton = (ReleaseButton) lane.findViewById(R.id.laneTriggerButton);
        head.toggleButton = (CustomToggleButton) lane.findViewById(R.id.laneToggle);
        // The play button names the track; the toggle solos a drum track and holds a synth part.
        head.triggerButton.setText(mode == 0 ? ViewUtils.formatSampleName(track) : ViewUtils.formatTrackName(track));
        head.toggleButton.setText(mode == 0 ? R.string.soloLabel : R.string.holdLabel);
        int[] entries = {R.id.laneEntry1, R.id.laneEntry2};
        ChannelRow[] cols = new ChannelRow[entries.length];
        for (int i = 0; i < cols.length; i++) {
            View view = lane.findViewById(entries[i]);
            ChannelRow entry = effectRow(view, track);
            entry.expandToggle = (CustomToggleButton) view.findViewById(R.id.padToggle);
            entry.yValueButton = (CustomButton) view.findViewById(R.id.yValueButton);
            entry.xValueButton = (CustomButton) view.findViewById(R.id.xValueButton);
            entry.toggle1 = (CustomToggleButton) view.findViewById(R.id.bypassToggle);
            entry.toggle2 = (CustomToggleButton) view.findViewById(R.id.sidechainToggle);
            entry.toggle3 = (CustomToggleButton) view.findViewById(R.id.latchToggle);
            entry.holdToggle = (CustomToggleButton) view.findViewById(R.id.positionToggle);
            entry.cycleButton = (CustomButton) view.findViewById(R.id.optionButton);
            entry.mainPageButton = (CustomButton) view.findViewById(R.id.mainPageButton);
            entry.altPageButton = (CustomButton) view.findViewById(R.id.altPageButton);
            cols[i] = entry;
        }
        sequencer.bindLaneControls(head, cols, mode);
    }
}
