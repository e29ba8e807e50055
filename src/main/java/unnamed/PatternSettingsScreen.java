/*
 * Builds the pattern settings page's controls and hands them to the player. It gathers the page's
 * views into a StepLayout, adds one toggle per drum track, and gathers the step and bar buttons
 * into a TransportLayout. It then passes both to sequencer.bindControls and fills in the swing,
 * bars and position that the page shows first. The findView lookups come after
 * super.onLayoutCreated, and bindControls comes only after both layouts are filled in.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvilix.android.common.seekbar.HorizontalSeekBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;
import com.jalvilix.gstompercommon.GstBaseActivity;

/**
 * The pattern settings page (PATTERN_SETTINGS_ID, the drum machine page's timing button): the
 * pattern's tempo, swing, bars, length, beat division and tempo bend, a toggle per drum track and
 * the transport's step and bar buttons, bound by the player's bindControls(StepLayout,
 * TransportLayout).
 */
public class PatternSettingsScreen extends BaseActivity2 {

    public PatternSettingsScreen(GstBaseActivity activity, Integer layoutId) {
        super(activity, layoutId);
    }

    @Override
    public void onLayoutCreated(ViewGroup layout) {
        super.onLayoutCreated(layout);
        // The StepLayout field names differ from the views they hold. levelBar and levelText hold
        // the tempo, panBar the swing and lengthBar the pattern length. presetBar holds the pitch,
        // bankBar the pitch range and programBar the tempo offset.
        StepLayout detail = new StepLayout();
        detail.levelBar = (VerticalSeekBar) findView(R.id.tempoBar);
        detail.levelText = (DynamicTextView) findView(R.id.tempoText);
        detail.panBar = (VerticalSeekBar) findView(R.id.swingBar);
        detail.lengthBar = (VerticalSeekBar) findView(R.id.patternLengthBar);
        detail.presetBar = (HorizontalSeekBar) findView(R.id.pitchBar);
        detail.bankBar = (HorizontalSeekBar) findView(R.id.pitchRangeBar);
        detail.programBar = (HorizontalSeekBar) findView(R.id.tempoOffsetBar);
        detail.tempoStepButton = (CustomButton) findView(R.id.tempoStepButton);
        detail.tempoDownButton = (CustomButton) findView(R.id.tempoDownButton);
        detail.tempoUpButton = (CustomButton) findView(R.id.tempoUpButton);
        // The step buttons and stepText are the swing controls, and the size buttons and sizeText
        // below are the bars controls.
        detail.stepDownButton = (CustomButton) findView(R.id.swingDownButton);
        detail.stepUpButton = (CustomButton) findView(R.id.swingUpButton);
        detail.stepText = (TextView) findView(R.id.swingText);
        detail.sizeDownButton = (CustomButton) findView(R.id.barsDownButton);
        detail.sizeUpButton = (CustomButton) findView(R.id.barsUpButton);
        detail.sizeText = (TextView) findView(R.id.barsText);
        // The beat division buttons cover 2 to 12 and 16; there are no buttons for 13 to 15.
        detail.beatDiv2Button = (CustomButton) findView(R.id.beatDiv2Button);
        detail.beatDiv3Button = (CustomButton) findView(R.id.beatDiv3Button);
        detail.beatDiv4Button = (CustomButton) findView(R.id.beatDiv4Button);
        detail.beatDiv5Button = (CustomButton) findView(R.id.beatDiv5Button);
        detail.beatDiv6Button = (CustomButton) findView(R.id.beatDiv6Button);
        detail.beatDiv7Button = (CustomButton) findView(R.id.beatDiv7Button);
        detail.beatDiv8Button = (CustomButton) findView(R.id.beatDiv8Button);
        detail.beatDiv9Button = (CustomButton) findView(R.id.beatDiv9Button);
        detail.beatDiv10Button = (CustomButton) findView(R.id.beatDiv10Button);
        detail.beatDiv11Button = (CustomButton) findView(R.id.beatDiv11Button);
        detail.beatDiv12Button = (CustomButton) findView(R.id.beatDiv12Button);
        detail.beatDiv16Button = (CustomButton) findView(R.id.beatDiv16Button);
        // notationButton is stored as findView returns it, without a cast, unlike the other
        // buttons.
        detail.notationButton = findView(R.id.notationButton);
        detail.lengthDownButton = (CustomButton) findView(R.id.lengthDownButton);
        detail.lengthUpButton = (CustomButton) findView(R.id.lengthUpButton);
        detail.lengthText = (TextView) findView(R.id.lengthText);
        detail.pitchButton = (CustomButton) findView(R.id.pitchButton);
        detail.pitchRangeButton = (CustomButton) findView(R.id.pitchRangeButton);
        // frameRateButton holds the tap tempo button.
        detail.frameRateButton = (CustomButton) findView(R.id.tapTempoButton);
        // A toggle a drum track: the track plays while it is on.
        ViewGroup toggles = (ViewGroup) findView(R.id.trackToggles);
        // There is one toggle per drum track, AppFlags.trackCount of them, so the current grid
        // must hold at least that many tracks for the lookup below.
        detail.channelToggles = new ToggleItem[AppFlags.trackCount];
        for (int track = 0; track < detail.channelToggles.length; track++) {
            ToggleItem item = new ToggleItem();
            item.button = (CustomToggleButton) activity.getLayoutInflater().inflate(R.layout.settings_toggle, toggles, false);
            item.button.setText(ViewUtils.formatSampleName(track));
            // Each toggle starts from the primary flag of its track in the pattern being edited.
            item.button.setChecked(sequencer.getCurrentGrid().tracks[track].primary);
            toggles.addView(item.button);
            detail.channelToggles[track] = item;
        }

        // The transport buttons step the position by one step (back, forward) or by one bar
        // (pageBack, pageForward), and positionText shows it.
        TransportLayout transport = new TransportLayout();
        transport.backButton = (CustomButton) findView(R.id.stepBackButton);
        transport.forwardButton = (CustomButton) findView(R.id.stepForwardButton);
        transport.pageBackButton = (CustomButton) findView(R.id.barBackButton);
        transport.pageForwardButton = (CustomButton) findView(R.id.barForwardButton);
        transport.positionText = (TextView) findView(R.id.positionText);

        sequencer.bindControls(detail, transport);
        // The swing, the bars and the steps show from the start, as their buttons show them.
        detail.showStepValue(sequencer.getCurrentStep());
        // The bars count is shown as a plain number from getCurrentSize.
        detail.sizeText.setText(String.valueOf(sequencer.getCurrentSize()));
        // The position display is filled last, once the controls are bound.
        sequencer.updateProgress();
    }
}
