package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.gstompercommon.GstBaseActivity;

/**
 * The gain/pan mixer page (MIXER_ID) on the parameter menu base: a button for each part of the
 * current pattern (the drum tracks, the synth tracks, the master) opens that part's parameter menu.
 */
public class GainPanScreen extends ParameterDialogs {

    public GainPanScreen(GstBaseActivity activity, Integer layoutId) {
        super(activity, layoutId);
    }

    @Override
    public void onLayoutCreated(ViewGroup layout) {
        super.onLayoutCreated(layout);
        ViewGroup items = (ViewGroup) findView(ResourceIds.mixerItems);
        for (int track = 0; track < AppFlags.trackCount; track++) {
            addItem(items, ViewUtils.formatSampleName(track), track, 0);
        }
        for (int track = 0; track < sequencer.getCurrentGrid().auxTracks.length; track++) {
            addItem(items, ViewUtils.formatTrackName(track), track, 1);
        }
        addItem(items, resources().getString(StringIds.masterLabel), 0, 2);
    }

    /** A part's button: a tap opens the menu of the part (index, viewType as buildMenuDialog takes them). */
    void addItem(ViewGroup items, String name, final int index, final int viewType) {
        CustomButton button = new CustomButton(context, null);
        button.setText(name);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildMenuDialog(index, viewType);
            }
        });
        items.addView(button);
    }
}
