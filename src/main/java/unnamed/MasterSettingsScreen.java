package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.jalvilix.android.common.seekbar.CustomProgressBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;
import com.jalvilix.android.common.view.ReleaseButton;
import com.jalvilix.gstompercommon.GstBaseActivity;

/**
 * The master settings page (MASTER_SETTINGS_ID, a long press on the drum machine page's effect
 * edit button): the master panel's fader and swing (bindMasterPanel), the input panel
 * (bindInputPanel) and the channel panel of the selected drum track, its three EQ bands and its
 * output gain (bindChannelControls(ParamRowView[], PanelControl, 0)).
 */
public class MasterSettingsScreen extends BaseActivity2 {

    public MasterSettingsScreen(GstBaseActivity activity, Integer layoutId) {
        super(activity, layoutId);
    }

    @Override
    public void onLayoutCreated(ViewGroup layout) {
        super.onLayoutCreated(layout);
        MasterPanel master = new MasterPanel();
        master.levelBar = (VerticalSeekBar) findView(R.id.masterFader);
        master.modeButton = (CustomButton) findView(R.id.masterFaderModeButton);
        master.swingBar = (VerticalSeekBar) findView(R.id.masterSwingBar);
        master.swingButton = (CustomButton) findView(R.id.masterSwingButton);
        sequencer.bindMasterPanel(master);

        InputPanel input = new InputPanel();
        input.inputButton = (CustomButton) findView(R.id.inputButton);
        input.resetButton = (CustomButton) findView(R.id.inputResetButton);
        sequencer.bindInputPanel(input);

        bindChannel();
    }

    /**
     * The channel panel of a drum track (slot 0): the track selected, as the page is made and each
     * time it is shown again.
     */
    void bindChannel() {
        PanelControl panel = new PanelControl();
        panel.index = sequencer.currentSlot;
        panel.sourceIndex = sequencer.currentSlot;
        panel.meterBar = (CustomProgressBar) findView(R.id.channelMeter);
        panel.sourceText = (DynamicTextView) findView(R.id.channelName);
        panel.valueBar = (VerticalSeekBar) findView(R.id.channelGainBar);
        panel.resetButton = (CustomButton) findView(R.id.channelGainButton);
        panel.button = (ReleaseButton) findView(R.id.channelPlayButton);
        panel.toggle = (CustomToggleButton) findView(R.id.channelSoloToggle);
        panel.lockToggle = (CustomToggleButton) findView(R.id.channelGainToggle);
        panel.hints = new View[]{findView(R.id.channelHint)};
        int[] bands = {R.id.eqBand1, R.id.eqBand2, R.id.eqBand3};
        ParamRowView[] rows = new ParamRowView[bands.length];
        for (int i = 0; i < rows.length; i++) {
            View view = findView(bands[i]);
            ParamRowView row = new ParamRowView();
            row.root = view;
            row.sliderA = (VerticalSeekBar) view.findViewById(R.id.eqFrequencyBar);
            row.sliderB = (VerticalSeekBar) view.findViewById(R.id.eqGainBar);
            row.sliderC = (VerticalSeekBar) view.findViewById(R.id.eqWidthBar);
            row.labelA = (DynamicTextView) view.findViewById(R.id.eqFrequencyButton);
            row.labelB = (DynamicTextView) view.findViewById(R.id.eqGainButton);
            row.labelC = (DynamicTextView) view.findViewById(R.id.eqWidthButton);
            row.toggle = (CustomToggleButton) view.findViewById(R.id.eqBandToggle);
            row.labelButton = (CustomButton) view.findViewById(R.id.eqShelfButton);
            row.modeText = (DynamicTextView) view.findViewById(R.id.eqModeText);
            rows[i] = row;
        }
        sequencer.bindChannelControls(rows, panel, 0);
    }
}
