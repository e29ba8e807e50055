package unnamed;

import android.view.ViewGroup;

import com.jalvilix.gstompercommon.BaseActivity;
import com.jalvilix.gstompercommon.GstBaseActivity;

/** Builds the app's screens from their layouts. */
public class ScreenFactory extends ScreenFactoryBase {

    public ScreenFactory(BaseActivity activity) {
        super(activity);
    }

    @Override
    public CancelListener createScreen(int screenId) {
        CancelListener screen = new CancelListener(activity.getLayoutInflater().inflate(screenId, null));
        // Each screen has its own editor, which shows its progress over the activity.
        screen.editor = new ExportController((GstBaseActivity) activity, new EditorProgress(activity));
        if (screenId == TRACK_SEQUENCER_ID) {
            // The step-row page: a row of 16 steps a drum track.
            MixerPage page = new MixerPage((GstBaseActivity) activity, screenId) {
            };
            page.mainScreen = screen.editor;
            page.onLayoutCreated((android.view.ViewGroup) screen.rootView);
            // The steps' pattern row shows the pattern the rows edit.
            page.sequencer.stepPatternSelector = PatternSelector.in((ViewGroup) screen.rootView.findViewById(R.id.stepPatterns), 16);
            page.sequencer.stepPatternSelector.select(page.sequencer.bankIndex2, false, AppFlags.patternLabels);
        }
        // AbstractMixerScreen: the channel page builds its views in the layout, for the page's editor.
        if (screenId == DRUM_PADS_ID) {
            AbstractMixerScreen page = new AbstractMixerScreen((GstBaseActivity) activity, screenId);
            page.mainScreen = screen.editor;
            page.onLayoutCreated((ViewGroup) screen.rootView);
        }
        // GainPanScreen: the gain/pan mixer page opens its parts' parameter menus.
        if (screenId == MIXER_ID) {
            new GainPanScreen((GstBaseActivity) activity, screenId).onLayoutCreated((ViewGroup) screen.rootView);
        }
        if (screenId == DRUM_MACHINE_ID) {
            // The drum machine page builds its panels on the layout and hands them to the player.
            PlayerScreen page = new PlayerScreen((GstBaseActivity) activity, screenId);
            page.mainScreen = screen.editor;
            page.onLayoutCreated((ViewGroup) screen.rootView);
        }
        // The pages the drum machine page's timing, effect edit (long press: master) and patterns
        // buttons open: each hands its views to the player's binders.
        if (screenId == PATTERN_SETTINGS_ID) {
            new PatternSettingsScreen((GstBaseActivity) activity, screenId).onLayoutCreated((ViewGroup) screen.rootView);
        }
        if (screenId == EFX_SETTINGS_ID) {
            EffectSettingsScreen page = new EffectSettingsScreen((GstBaseActivity) activity, screenId);
            page.onLayoutCreated((ViewGroup) screen.rootView);
            screen.onShow = page::bindLanes;
        }
        if (screenId == MASTER_SETTINGS_ID) {
            MasterSettingsScreen page = new MasterSettingsScreen((GstBaseActivity) activity, screenId);
            page.onLayoutCreated((ViewGroup) screen.rootView);
            screen.onShow = page::bindChannel;
        }
        if (screenId == PATTERN_SELECTOR_ID) {
            new PatternSelectorScreen((GstBaseActivity) activity, screenId).onLayoutCreated((ViewGroup) screen.rootView);
        }
        return screen;
    }
}
