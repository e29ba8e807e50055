/*
 * Builds a channel-grid screen and keeps it in step with the inherited sequencer. onLayoutCreated
 * styles the fader, applies insets and margins, hides two sections, and rebuilds the channel
 * buttons through populateButtons. It then calls initControlSet and sets up either the compact or
 * the full toolbar. populateButtons inflates a 6-, 12- or 24-button grid, labels it from the
 * sequencer's groupIndex, dims buttons past AppFlags.trackCount and passes the array to the
 * sequencer. initControlSet fills one LedDriver with views, images and strings and binds it
 * through bindControls. UiHandler lets other code ask for a rebuild by message without keeping the
 * screen alive.
 */
package unnamed;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomPaddingButton;
import com.jalvilix.android.common.view.DynamicSolidTwWithToolTip;
import com.jalvilix.gstompercommon.GstBaseActivity;

import java.lang.ref.WeakReference;

/**
 * Extends ParameterEditor, which supplies the sequencer, activity, dialog and toast handlers,
 * findView, resources and finishSetup used here. The methods below fill that base with this page's
 * grid and controls.
 */
public class AbstractMixerScreen extends ParameterEditor {

    /**
     * Message code for UiHandler: rebuild the channel buttons, then push the sequencer's LED state
     * to them.
     */
    public static final int MSG_POPULATE_BUTTONS = 0;
    /**
     * Message code for UiHandler: rebuild the channel buttons only, with no LED push afterwards.
     */
    public static final int MSG_POPULATE_BUTTONS_AFTER_CONFIG_CHANGE = 1;

    /**
     * Created with the screen and also stored in the LedDriver by initControlSet, so the control
     * set can post MSG_POPULATE_BUTTONS or MSG_POPULATE_BUTTONS_AFTER_CONFIG_CHANGE back to this
     * screen.
     */
    public final Handler handler = new UiHandler(this);

    /**
     * Only passes the activity and screen id to the base. No views exist yet; they are looked up
     * later in onLayoutCreated.
     */
    public AbstractMixerScreen(final GstBaseActivity activity,
                               final int screenId)
    {
        super(activity, screenId);
    }

    /**
     * Styles one row of the page-choice dialog and links it to a pad mode. pageIndex is the value
     * handed to sequencer.setPadMode, and the button id must exist in dialogView or the cast and
     * the calls after it fail. The button that matches the sequencer's current defaultLength2 is
     * disabled and gets no listener, so choosing the page that is already active does nothing.
     */
    private void setupDialogButton(final int buttonId,
                                   final int pageIndex,
                                   final View dialogView,
                                   final Dialog dialog)
    {
        final CustomButton dialogButton = (CustomButton) dialogView.findViewById(buttonId);

        // A three-state background with the "on" image at both ends and "off" in the middle,
        // matched with the three text colours set just below.
        final Drawable onOffBg = DrawableFactory.create(DrawableNames.triple("rbutton_on.9.png",
                                                                             "rbutton_off.9.png",
                                                                             "rbutton_on.9.png",
                                                                             false),
                                                        null);
        dialogButton.setBackground(onOffBg);

        // Uses slot 0 of both colour arrays, the same pair applyDarkStyle uses, because the dialog
        // rows sit on the dark button images.
        dialogButton.setTextColors(AppSettings.colorsA[0], AppSettings.colorsB[0], AppSettings.colorsA[0]);

        dialogButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        dialogButton.setUseDefaultPaddingX(true);

        // Example: if defaultLength2 is 3, the button for page 3 is greyed out, and pages 0–2 and
        // 4–5 switch mode and close the dialog.
        if (sequencer.defaultLength2 == pageIndex) {
            dialogButton.setEnabled(false);
        } else {
            dialogButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    // The mode is set before the dialog is dismissed, so the sequencer has already
                    // changed by the time the dialog goes away.
                    sequencer.setPadMode(pageIndex);
                    dialog.dismiss();
                }
            });
        }
    }


    /**
     * Lets go of the sequencer's views. Only the non-compact layout also stops the
     * timer and clears caches first.
     */
    @Override
    public void release()
    {
        // The base is released first. The sequencer work below then runs whether or not the base
        // kept any views.
        super.release();

        // The sequencer can be null here, for example when release comes before the screen was
        // ever built. In that case there is nothing else to free.
        if (sequencer != null) {
            if (!ConfigCheck.isCompactLayout()) {
                sequencer.stopTimer();
                sequencer.clearCaches();
            }

            // Runs in both layouts, so the sequencer always lets go of the views this screen gave
            // it, even when the timer was left running.
            sequencer.releaseViews();
        }
    }

    /**
     * Builds one Channel from a freshly inflated grid (parentLayout). Its tooltip state is first
     * cleared on the matching views of the grid being replaced (oldLayout, may be null). All
     * images for every state are prepared here so the sequencer can later swap backgrounds without
     * building any. useDarkBg picks the plain image set or the light "_lc" set, and the button's
     * text style is picked the same way. Both ids must exist in parentLayout, or the casts and
     * calls on the found views fail.
     */
    public final Channel createTrackButton(final View parentLayout,
                                           final View oldLayout,
                                           final int mainButtonId,
                                           final int toolTipWidgetId,
                                           final String trackButtonText,
                                           final boolean useDarkBg)
    {
        // The corner radius follows the grid size: 6 per page gives 42, 12 gives 31, and any other
        // count, 24 for example, keeps 21. Bigger buttons in a sparser grid get rounder corners.
        final int length2 = Preferences.channelsPerPage;

        int radius = 21;

        if (length2 == 6) {
            radius = 42;
        } else if (length2 == 12) {
            radius = 31;
        }

        final Channel trackButton = new Channel(radius);

        // The old grid is still attached here, because populateButtons removes it only after every
        // button has been built. That is why its views can still be found and their tips closed.
        if (oldLayout != null) {
            final View oldButton = oldLayout.findViewById(mainButtonId);

            if (oldButton != null) {
                this.clearTip(oldButton);
            }

            // The cast assumes the tip id names a DynamicSolidTwWithToolTip in the old layout as
            // it does in the new one. A missing view just skips the dismissal.
            final DynamicSolidTwWithToolTip oldToolTip = (DynamicSolidTwWithToolTip) oldLayout.findViewById(toolTipWidgetId);

            if (oldToolTip != null) {
                oldToolTip.dismissToolTip();
            }
        }

        final CustomPaddingButton mainButton = (CustomPaddingButton) parentLayout.findViewById(mainButtonId);

        // The text colours follow the same switch as the images chosen below, so text and
        // background always come from the same set.
        if (useDarkBg) {
            applyDarkStyle(mainButton);
        } else {
            applyLightStyle(mainButton);
        }

        // With pressed-state awareness off, the button is not redrawn on touch, so the background
        // the sequencer sets stays visible while the button is held.
        mainButton.setPressedStateAware(false);

        // Fractions of the button size: the text box is 36% of it, inset about 8.5% from the top
        // and 10.5% from the left, and anchored top-left so labels line up across the grid.
        mainButton.setCustomTextBoxFactor(0.36F);
        mainButton.setGravity(Gravity.LEFT | Gravity.TOP);
        mainButton.setTopPaddingFactor(0.085F);
        mainButton.setLeftPaddingFactor(0.105F);

        mainButton.setText(trackButtonText);

        // The Channel keeps the button, its tip and the tip's state background so the sequencer
        // can restyle them later.
        trackButton.button = mainButton;

        final DynamicSolidTwWithToolTip toolTipWidget = (DynamicSolidTwWithToolTip) parentLayout.findViewById(toolTipWidgetId);
        trackButton.tip = toolTipWidget;

        // Style 0 is passed, and the returned state background is kept as the Channel's
        // toolTipHelper.
        trackButton.toolTipHelper = createToolTip(toolTipWidget, 0);

        // Scale 0 is taken from ViewUtils for every channel, so all buttons in a grid share one
        // scale.
        trackButton.scale = ViewUtils.getScale(0);

        // The plain play-sound image is the same in both sets, so it is built before the
        // dark/light split.
        final Drawable playSoundBg = DrawableFactory.create(DrawableNames.single("rbutton_playsound.9.png"),
                                                            null);
        trackButton.playSoundBg = playSoundBg;

        // Dark set: each state has a plain image, and a second version pairs it with the
        // play-sound image. Each paired drawable lists the play-sound image first and the state
        // image second, with false as the third argument, as DrawableNames.pair is used everywhere
        // in this file.
        if (useDarkBg) {
            final Drawable disabledBg = DrawableFactory.create(DrawableNames.single("rbutton_disabled.9.png"),
                                                               null);
            trackButton.disabledBg = disabledBg;

            final Drawable offBg = DrawableFactory.create(DrawableNames.single("rbutton_off.9.png"),
                                                          null);
            trackButton.offBg = offBg;

            final Drawable onBg = DrawableFactory.create(DrawableNames.single("rbutton_on.9.png"),
                                                         null);
            trackButton.onBg = onBg;

            final Drawable soloBg = DrawableFactory.create(DrawableNames.single("rbutton_solo.9.png"),
                                                           null);
            trackButton.soloBg = soloBg;

            final Drawable muteBg = DrawableFactory.create(DrawableNames.single("rbutton_mute.9.png"),
                                                           null);
            trackButton.muteBg = muteBg;

            final Drawable onAndSoloBg = DrawableFactory.create(DrawableNames.single("rbutton_on_and_solo.9.png"),
                                                                null);
            trackButton.onAndSoloBg = onAndSoloBg;

            final Drawable onAndMuteBg = DrawableFactory.create(DrawableNames.single("rbutton_on_and_mute.9.png"),
                                                                null);
            trackButton.onAndMuteBg = onAndMuteBg;

            // From here on, each state is combined with the play-sound image so a channel can show
            // that a sound is playing without losing its on, solo or mute look.
            final Drawable playSoundOffBg = DrawableFactory.create(DrawableNames.pair("rbutton_playsound.9.png",
                                                                                      "rbutton_off.9.png",
                                                                                      false),
                                                                   null);
            trackButton.playSoundOffBg = playSoundOffBg;

            final Drawable playSoundOnBg = DrawableFactory.create(DrawableNames.pair("rbutton_playsound.9.png",
                                                                                     "rbutton_on.9.png",
                                                                                     false),
                                                                  null);
            trackButton.playSoundOnBg = playSoundOnBg;

            final Drawable playSoundSoloBg = DrawableFactory.create(DrawableNames.pair("rbutton_playsound.9.png",
                                                                                       "rbutton_solo.9.png",
                                                                                       false),
                                                                    null);
            trackButton.playSoundSoloBg = playSoundSoloBg;

            final Drawable playSoundMuteBg = DrawableFactory.create(DrawableNames.pair("rbutton_playsound.9.png",
                                                                                       "rbutton_mute.9.png",
                                                                                       false),
                                                                    null);
            trackButton.playSoundMuteBg = playSoundMuteBg;

            final Drawable playSoundOnAndSoloBg = DrawableFactory.create(DrawableNames.pair("rbutton_playsound.9.png",
                                                                                            "rbutton_on_and_solo.9.png",
                                                                                            false),
                                                                         null);
            trackButton.playSoundOnAndSoloBg = playSoundOnAndSoloBg;

            final Drawable playSoundOnAndMuteBg = DrawableFactory.create(DrawableNames.pair("rbutton_playsound.9.png",
                                                                                            "rbutton_on_and_mute.9.png",
                                                                                            false),
                                                                         null);
            trackButton.playSoundOnAndMuteBg = playSoundOnAndMuteBg;
        } else {
            final Drawable disabledBg = DrawableFactory.create(DrawableNames.single("rbutton_disabled_lc.9.png"),
                                                               null);
            trackButton.disabledBg = disabledBg;

            final Drawable offBg = DrawableFactory.create(DrawableNames.single("rbutton_off_lc.9.png"),
                                                          null);
            trackButton.offBg = offBg;

            final Drawable onBg = DrawableFactory.create(DrawableNames.single("rbutton_on_lc.9.png"),
                                                         null);
            trackButton.onBg = onBg;

            final Drawable soloBg = DrawableFactory.create(DrawableNames.single("rbutton_solo_lc.9.png"),
                                                           null);
            trackButton.soloBg = soloBg;

            final Drawable muteBg = DrawableFactory.create(DrawableNames.single("rbutton_mute_lc.9.png"),
                                                           null);
            trackButton.muteBg = muteBg;

            final Drawable onAndSoloBg = DrawableFactory.create(DrawableNames.single("rbutton_on_and_solo_lc.9.png"),
                                                                null);
            trackButton.onAndSoloBg = onAndSoloBg;

            final Drawable onAndMuteBg = DrawableFactory.create(DrawableNames.single("rbutton_on_and_mute_lc.9.png"),
                                                                null);
            trackButton.onAndMuteBg = onAndMuteBg;

            final Drawable playSoundOffBg = DrawableFactory.create(DrawableNames.pair("rbutton_playsound.9.png",
                                                                                      "rbutton_off_lc.9.png",
                                                                                      false),
                                                                   null);
            trackButton.playSoundOffBg = playSoundOffBg;

            final Drawable playSoundOnBg = DrawableFactory.create(DrawableNames.pair("rbutton_playsound.9.png",
                                                                                     "rbutton_on_lc.9.png",
                                                                                     false),
                                                                  null);
            trackButton.playSoundOnBg = playSoundOnBg;

            final Drawable playSoundSoloBg = DrawableFactory.create(DrawableNames.pair("rbutton_playsound.9.png",
                                                                                       "rbutton_solo_lc.9.png",
                                                                                       false),
                                                                    null);
            trackButton.playSoundSoloBg = playSoundSoloBg;

            final Drawable playSoundMuteBg = DrawableFactory.create(DrawableNames.pair("rbutton_playsound.9.png",
                                                                                       "rbutton_mute_lc.9.png",
                                                                                       false),
                                                                    null);
            trackButton.playSoundMuteBg = playSoundMuteBg;

            final Drawable playSoundOnAndSoloBg = DrawableFactory.create(DrawableNames.pair("rbutton_playsound.9.png",
                                                                                            "rbutton_on_and_solo_lc.9.png",
                                                                                            false),
                                                                         null);
            trackButton.playSoundOnAndSoloBg = playSoundOnAndSoloBg;

            final Drawable playSoundOnAndMuteBg = DrawableFactory.create(DrawableNames.pair("rbutton_playsound.9.png",
                                                                                            "rbutton_on_and_mute_lc.9.png",
                                                                                            false),
                                                                         null);
            trackButton.playSoundOnAndMuteBg = playSoundOnAndMuteBg;
        }

        // join is called only after every field above has been filled, so whatever it builds from
        // them sees the complete set.
        trackButton.join();

        return trackButton;
    }

    /**
     * Gathers the shared controls (fader, main, toggle, secondary, tertiary and expand buttons)
     * with their images and strings into one LedDriver, then hands it to bindControls. Every id
     * must exist in the current layout, so this runs from onLayoutCreated after the views are set
     * up.
     */
    public final void initControlSet()
    {
        final Resources res = this.resources();

        final LedDriver controls = new LedDriver();

        controls.fader = (VerticalSeekBar) this.findView(ResourceIds.sliderFader);

        controls.mainButton = (CustomButton) this.findView(ResourceIds.mainButton);

        // The same two-state background is put on the main button and also kept in smallBg, so
        // later code can switch back to it.
        final Drawable buttonBg = DrawableFactory.create(DrawableNames.pair("rbutton_small_on.9.png",
                                                                            "rbutton_small_off.9.png",
                                                                            false),
                                                         null);
        controls.smallBg = buttonBg;

        // A single-state version of the small "on" image, kept apart from the two-state one above.
        final Drawable smallestBg = DrawableFactory.create(DrawableNames.single("rbutton_small_on.9.png"),
                                                           null);
        controls.smallOnBg = smallestBg;

        controls.mainButton.setBackground(buttonBg);

        // The main button's text box takes 67% of the button, wider than the 35% used for the
        // toggle, secondary and tertiary buttons.
        controls.mainButton.setCustomTextBoxFactor(0.67F);

        final String mainText = res.getString(StringIds.mainLabel);
        controls.mainText = mainText;

        final String subLabel = res.getString(StringIds.subLabel);
        controls.subLabel = subLabel;

        final CustomButton mainButton = controls.mainButton;
        mainButton.setText(mainText);

        controls.toggleButton = (CustomButton) this.findView(ResourceIds.toggleButton);
        // As on the channel buttons, touch does not change the drawing. The press listener below
        // gives haptic feedback instead of a visual press.
        controls.toggleButton.setPressedStateAware(false);

        controls.toggleButton.setCustomWidthTextBoxFactor(0.35F);

        controls.toggleButton.setPressListener(this.pressListener, this.getPressConfig());

        // The toggle's state images are only stored in the LedDriver here. Nothing in this method
        // assigns one of them to a view.
        final Drawable soloBg = DrawableFactory.create(DrawableNames.single("rbutton_solo_lc.9.png"),
                                                       null);
        controls.soloBg = soloBg;

        final Drawable muteBg = DrawableFactory.create(DrawableNames.single("rbutton_mute_lc.9.png"),
                                                       null);
        controls.muteBg = muteBg;

        final Drawable onBg = DrawableFactory.create(DrawableNames.single("rbutton_on_lc.9.png"),
                                                     null);
        controls.onBg = onBg;

        final Drawable onSelBg = DrawableFactory.create(DrawableNames.single("rbutton_on_lc_lcsel.9.png"),
                                                        null);
        controls.onSelBg = onSelBg;

        // Two separate calls for the same image give the driver two fields, playSoundBg and
        // playSoundAltBg, that can be used independently.
        final Drawable playSoundBg1 = DrawableFactory.create(DrawableNames.single("rbutton_playsound.9.png"),
                                                             null);
        controls.playSoundBg = playSoundBg1;

        final Drawable playSoundBg2 = DrawableFactory.create(DrawableNames.single("rbutton_playsound.9.png"),
                                                             null);
        controls.playSoundAltBg = playSoundBg2;

        // The six labels are read once here and kept in the driver, so switching text later needs
        // no resource lookup.
        final String label1 = res.getString(StringIds.label1);
        controls.label1 = label1;

        final String label2 = res.getString(StringIds.label2);
        controls.label2 = label2;

        final String label3 = res.getString(StringIds.label3);
        controls.label3 = label3;

        final String label4 = res.getString(StringIds.label4);
        controls.label4 = label4;

        final String label5 = res.getString(StringIds.label5);
        controls.label5 = label5;

        final String label6 = res.getString(StringIds.label6);
        controls.label6 = label6;

        controls.secondaryButton = (CustomButton) this.findView(ResourceIds.secondaryButton);

        // Unlike the tertiary button's two-state background, the secondary button's has a third,
        // disabled state.
        final Drawable b1 = DrawableFactory.create(DrawableNames.triple("rbutton_on.9.png",
                                                                        "rbutton_off.9.png",
                                                                        "rbutton_disabled.9.png",
                                                                        false),
                                                   null);

        controls.secondaryButton.setBackground(b1);

        controls.secondaryButton.setCustomWidthTextBoxFactor(0.35F);

        final String labelText = res.getString(StringIds.bottomLabel);
        controls.secondaryButton.setText(labelText);

        final String bottomText1 = res.getString(StringIds.bottomText1);
        controls.bottomText1 = bottomText1;

        final String bottomText2 = res.getString(StringIds.bottomText2);
        controls.bottomText2 = bottomText2;

        final String bottomText3 = res.getString(StringIds.bottomText3);
        controls.bottomText3 = bottomText3;

        controls.tertiaryButton = (CustomButton) this.findView(ResourceIds.tertiaryButton);

        final Drawable b2 = DrawableFactory.create(DrawableNames.pair("rbutton_on.9.png",
                                                                      "rbutton_off.9.png",
                                                                      false),
                                                   null);

        controls.tertiaryButton.setBackground(b2);

        controls.tertiaryButton.setCustomWidthTextBoxFactor(0.35F);

        // The driver gets this screen's UiHandler, so the control set can post rebuild messages
        // that UiHandler.handleMessage drops once the screen is gone.
        controls.handler = handler;

        controls.expandButton = (CustomPaddingButton) this.findView(ResourceIds.expandButton);

        final String expandButtonText = res.getString(StringIds.expandLabel);

        ViewUtils.setButtonText(controls.expandButton, expandButtonText);

        // The expand button shares the screen's press listener and feedback setting with the
        // toggle button.
        controls.expandButton.setPressListener(this.pressListener, this.getPressConfig());

        // Four icons drawn over the expand button's images. The first, for "none", is tinted with
        // 3 instead of 0, so it stands out from the three numbered ones.
        final Drawable[] icons = new Drawable[] { DrawableFactory.tinted(2,
                                                                         "rbutton_cmnland_tefxnone.png",
                                                                         3),
                                                  DrawableFactory.tinted(2,
                                                                         "rbutton_cmnland_tefx1.png",
                                                                         0),
                                                  DrawableFactory.tinted(2,
                                                                         "rbutton_cmnland_tefx2.png",
                                                                         0),
                                                  DrawableFactory.tinted(2,
                                                                         "rbutton_cmnland_tefx3.png",
                                                                         0) };

        // Icon 0 appears only on the "off" images and icons 1–3 only on the "on" images. Each has
        // a plain version and an "_lcsel" version, giving eight backgrounds indexed 0–3.
        final Drawable offBg0 = DrawableFactory.create(DrawableNames.single("rbutton_off_lc.9.png"),
                                                       icons[0]);
        controls.offBg0 = offBg0;

        final Drawable offSelBg0 = DrawableFactory.create(DrawableNames.single("rbutton_off_lc_lcsel.9.png"),
                                                          icons[0]);
        controls.offSelBg0 = offSelBg0;

        final Drawable onBg1 = DrawableFactory.create(DrawableNames.single("rbutton_on_lc.9.png"),
                                                      icons[1]);
        controls.onBg1 = onBg1;

        final Drawable onSelBg1 = DrawableFactory.create(DrawableNames.single("rbutton_on_lc_lcsel.9.png"),
                                                         icons[1]);
        controls.onSelBg1 = onSelBg1;

        final Drawable onBg2 = DrawableFactory.create(DrawableNames.single("rbutton_on_lc.9.png"),
                                                      icons[2]);
        controls.onBg2 = onBg2;

        final Drawable onSelBg2 = DrawableFactory.create(DrawableNames.single("rbutton_on_lc_lcsel.9.png"),
                                                         icons[2]);
        controls.onSelBg2 = onSelBg2;

        final Drawable onBg3 = DrawableFactory.create(DrawableNames.single("rbutton_on_lc.9.png"),
                                                      icons[3]);
        controls.onBg3 = onBg3;

        final Drawable onSelBg3 = DrawableFactory.create(DrawableNames.single("rbutton_on_lc_lcsel.9.png"),
                                                         icons[3]);
        controls.onSelBg3 = onSelBg3;

        final CustomPaddingButton expandButton = controls.expandButton;
        // The expand button starts on the plain "on" image with icon 1.
        expandButton.setBackground(onBg1);

        // Must come last: bindControls calls join and bindFader, which read the fields filled in
        // above.
        this.bindControls(controls);
    }

    /**
     * Replaces the channel grid with a new layout sized by Preferences.channelsPerPage. Labels
     * come from the sequencer's groupIndex, buttons with no track are dimmed, and the new array
     * goes to the sequencer. UiHandler calls it again to rebuild the grid, for example after a
     * page or layout change.
     */
    public void populateButtons()
    {
        final Resources res = this.resources();

        // With no resources, for example when the screen is not attached, no labels can be read,
        // so the old grid stays as it is.
        if (res == null) {
            return;
        }

        final ViewGroup channelButtonGroup = (ViewGroup) this.findChildView(ResourceIds.channelGroup);

        // Only the first child of the group counts as the current grid, because the group holds
        // just the one layout added at the end of this method.
        View oldLayout = null;

        if (channelButtonGroup.getChildCount() > 0) {
            oldLayout = channelButtonGroup.getChildAt(0);
        }

        final LayoutInflater vi = LayoutInflater.from(activity);

        final int length2 = Preferences.channelsPerPage;

        final Channel[] buttonA = new Channel[length2];

        // Dark images are used for every page except defaultLength2 0, which gets the light "_lc"
        // set.
        final boolean useDarkBg = (sequencer.defaultLength2 != 0);

        final View newLayout;

        // Six per page: groupIndex 1 labels with names 6–11, 2 with 12–17, 3 with 18–23, and any
        // other value, 0 included, with names 0–5. Example: groupIndex 2 gives button 0
        // channelName12 and button 5 channelName17, both filled into formatChannelLabel.
        if (length2 == 6) {
            newLayout = vi.inflate(LayoutIds.layoutSix,
                                   null);
            final int groupIndex = sequencer.groupIndex;

            if (groupIndex == 1) {
                buttonA[0] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton0, ResourceIds.channelTip0,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName6)), useDarkBg);
                buttonA[1] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton1, ResourceIds.channelTip1,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName7)), useDarkBg);
                buttonA[2] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton2, ResourceIds.channelTip2,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName8)), useDarkBg);
                buttonA[3] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton3, ResourceIds.channelTip3,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName9)), useDarkBg);
                buttonA[4] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton4, ResourceIds.channelTip4,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName10)), useDarkBg);
                buttonA[5] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton5, ResourceIds.channelTip5,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName11)), useDarkBg);
            } else if (groupIndex == 2) {
                buttonA[0] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton0, ResourceIds.channelTip0,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName12)), useDarkBg);
                buttonA[1] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton1, ResourceIds.channelTip1,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName13)), useDarkBg);
                buttonA[2] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton2, ResourceIds.channelTip2,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName14)), useDarkBg);
                buttonA[3] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton3, ResourceIds.channelTip3,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName15)), useDarkBg);
                buttonA[4] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton4, ResourceIds.channelTip4,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName16)), useDarkBg);
                buttonA[5] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton5, ResourceIds.channelTip5,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName17)), useDarkBg);
            } else if (groupIndex == 3) {
                buttonA[0] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton0, ResourceIds.channelTip0,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName18)), useDarkBg);
                buttonA[1] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton1, ResourceIds.channelTip1,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName19)), useDarkBg);
                buttonA[2] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton2, ResourceIds.channelTip2,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName20)), useDarkBg);
                buttonA[3] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton3, ResourceIds.channelTip3,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName21)), useDarkBg);
                buttonA[4] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton4, ResourceIds.channelTip4,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName22)), useDarkBg);
                buttonA[5] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton5, ResourceIds.channelTip5,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName23)), useDarkBg);
            } else {
                buttonA[0] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton0, ResourceIds.channelTip0,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName0)), useDarkBg);
                buttonA[1] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton1, ResourceIds.channelTip1,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName1)), useDarkBg);
                buttonA[2] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton2, ResourceIds.channelTip2,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName2)), useDarkBg);
                buttonA[3] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton3, ResourceIds.channelTip3,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName3)), useDarkBg);
                buttonA[4] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton4, ResourceIds.channelTip4,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName4)), useDarkBg);
                buttonA[5] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton5, ResourceIds.channelTip5,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName5)), useDarkBg);
            }

            // The six-channel layout has no buttons for the remaining channels
            this.clearTooltips(oldLayout, ResourceIds.channelButton6, ResourceIds.channelTip6);

            this.clearTooltips(oldLayout, ResourceIds.channelButton7, ResourceIds.channelTip7);

            this.clearTooltips(oldLayout, ResourceIds.channelButton8, ResourceIds.channelTip8);

            this.clearTooltips(oldLayout, ResourceIds.channelButton9, ResourceIds.channelTip9);

            this.clearTooltips(oldLayout, ResourceIds.channelButton10, ResourceIds.channelTip10);

            this.clearTooltips(oldLayout, ResourceIds.channelButton11, ResourceIds.channelTip11);

            this.clearTooltips(oldLayout, ResourceIds.channelButton12, ResourceIds.channelTip12);

            this.clearTooltips(oldLayout, ResourceIds.channelButton13, ResourceIds.channelTip13);

            this.clearTooltips(oldLayout, ResourceIds.channelButton14, ResourceIds.channelTip14);

            this.clearTooltips(oldLayout, ResourceIds.channelButton15, ResourceIds.channelTip15);

            this.clearTooltips(oldLayout, ResourceIds.channelButton16, ResourceIds.channelTip16);

            this.clearTooltips(oldLayout, ResourceIds.channelButton17, ResourceIds.channelTip17);

            this.clearTooltips(oldLayout, ResourceIds.channelButton18, ResourceIds.channelTip18);

            this.clearTooltips(oldLayout, ResourceIds.channelButton19, ResourceIds.channelTip19);

            this.clearTooltips(oldLayout, ResourceIds.channelButton20, ResourceIds.channelTip20);

            this.clearTooltips(oldLayout, ResourceIds.channelButton21, ResourceIds.channelTip21);

            this.clearTooltips(oldLayout, ResourceIds.channelButton22, ResourceIds.channelTip22);

            this.clearTooltips(oldLayout, ResourceIds.channelButton23, ResourceIds.channelTip23);
        } else if (length2 == 12) {
            newLayout = vi.inflate(LayoutIds.layoutTwelve,
                                   null);

            // Twelve per page: groupIndex 1 gets names 12–23, and every other value, 0 included,
            // gets names 0–11.
            if (sequencer.groupIndex != 1) {
                buttonA[0] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton0, ResourceIds.channelTip0,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName0)), useDarkBg);
                buttonA[1] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton1, ResourceIds.channelTip1,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName1)), useDarkBg);
                buttonA[2] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton2, ResourceIds.channelTip2,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName2)), useDarkBg);
                buttonA[3] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton3, ResourceIds.channelTip3,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName3)), useDarkBg);
                buttonA[4] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton4, ResourceIds.channelTip4,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName4)), useDarkBg);
                buttonA[5] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton5, ResourceIds.channelTip5,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName5)), useDarkBg);
                buttonA[6] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton6, ResourceIds.channelTip6,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName6)), useDarkBg);
                buttonA[7] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton7, ResourceIds.channelTip7,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName7)), useDarkBg);
                buttonA[8] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton8, ResourceIds.channelTip8,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName8)), useDarkBg);
                buttonA[9] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton9, ResourceIds.channelTip9,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName9)), useDarkBg);
                buttonA[10] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton10, ResourceIds.channelTip10,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName10)), useDarkBg);
                buttonA[11] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton11, ResourceIds.channelTip11,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName11)), useDarkBg);
            } else {
                buttonA[0] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton0, ResourceIds.channelTip0,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName12)), useDarkBg);
                buttonA[1] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton1, ResourceIds.channelTip1,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName13)), useDarkBg);
                buttonA[2] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton2, ResourceIds.channelTip2,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName14)), useDarkBg);
                buttonA[3] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton3, ResourceIds.channelTip3,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName15)), useDarkBg);
                buttonA[4] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton4, ResourceIds.channelTip4,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName16)), useDarkBg);
                buttonA[5] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton5, ResourceIds.channelTip5,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName17)), useDarkBg);
                buttonA[6] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton6, ResourceIds.channelTip6,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName18)), useDarkBg);
                buttonA[7] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton7, ResourceIds.channelTip7,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName19)), useDarkBg);
                buttonA[8] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton8, ResourceIds.channelTip8,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName20)), useDarkBg);
                buttonA[9] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton9, ResourceIds.channelTip9,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName21)), useDarkBg);
                buttonA[10] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton10, ResourceIds.channelTip10,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName22)), useDarkBg);
                buttonA[11] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton11, ResourceIds.channelTip11,
                        res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName23)), useDarkBg);
            }

            // The twelve-channel layout has no buttons for the remaining channels
            this.clearTooltips(oldLayout, ResourceIds.channelButton12, ResourceIds.channelTip12);

            this.clearTooltips(oldLayout, ResourceIds.channelButton13, ResourceIds.channelTip13);

            this.clearTooltips(oldLayout, ResourceIds.channelButton14, ResourceIds.channelTip14);

            this.clearTooltips(oldLayout, ResourceIds.channelButton15, ResourceIds.channelTip15);

            this.clearTooltips(oldLayout, ResourceIds.channelButton16, ResourceIds.channelTip16);

            this.clearTooltips(oldLayout, ResourceIds.channelButton17, ResourceIds.channelTip17);

            this.clearTooltips(oldLayout, ResourceIds.channelButton18, ResourceIds.channelTip18);

            this.clearTooltips(oldLayout, ResourceIds.channelButton19, ResourceIds.channelTip19);

            this.clearTooltips(oldLayout, ResourceIds.channelButton20, ResourceIds.channelTip20);

            this.clearTooltips(oldLayout, ResourceIds.channelButton21, ResourceIds.channelTip21);

            this.clearTooltips(oldLayout, ResourceIds.channelButton22, ResourceIds.channelTip22);

            this.clearTooltips(oldLayout, ResourceIds.channelButton23, ResourceIds.channelTip23);
        } else {
            // Any count other than 6 or 12 leads here, and this branch fills indices 0 to 23. No
            // old tips need closing because this grid covers all 24 ids.
            newLayout = vi.inflate(LayoutIds.layoutTwentyFour,
                                   null);

            buttonA[0] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton0, ResourceIds.channelTip0,
                    res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName0)), useDarkBg);
            buttonA[1] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton1, ResourceIds.channelTip1,
                    res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName1)), useDarkBg);
            buttonA[2] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton2, ResourceIds.channelTip2,
                    res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName2)), useDarkBg);
            buttonA[3] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton3, ResourceIds.channelTip3,
                    res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName3)), useDarkBg);
            buttonA[4] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton4, ResourceIds.channelTip4,
                    res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName4)), useDarkBg);
            buttonA[5] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton5, ResourceIds.channelTip5,
                    res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName5)), useDarkBg);
            buttonA[6] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton6, ResourceIds.channelTip6,
                    res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName6)), useDarkBg);
            buttonA[7] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton7, ResourceIds.channelTip7,
                    res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName7)), useDarkBg);
            buttonA[8] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton8, ResourceIds.channelTip8,
                    res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName8)), useDarkBg);
            buttonA[9] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton9, ResourceIds.channelTip9,
                    res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName9)), useDarkBg);
            buttonA[10] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton10, ResourceIds.channelTip10,
                    res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName10)), useDarkBg);
            buttonA[11] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton11, ResourceIds.channelTip11,
                    res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName11)), useDarkBg);
            buttonA[12] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton12, ResourceIds.channelTip12,
                    res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName12)), useDarkBg);
            buttonA[13] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton13, ResourceIds.channelTip13,
                    res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName13)), useDarkBg);
            buttonA[14] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton14, ResourceIds.channelTip14,
                    res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName14)), useDarkBg);
            buttonA[15] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton15, ResourceIds.channelTip15,
                    res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName15)), useDarkBg);
            buttonA[16] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton16, ResourceIds.channelTip16,
                    res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName16)), useDarkBg);
            buttonA[17] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton17, ResourceIds.channelTip17,
                    res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName17)), useDarkBg);
            buttonA[18] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton18, ResourceIds.channelTip18,
                    res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName18)), useDarkBg);
            buttonA[19] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton19, ResourceIds.channelTip19,
                    res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName19)), useDarkBg);
            buttonA[20] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton20, ResourceIds.channelTip20,
                    res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName20)), useDarkBg);
            buttonA[21] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton21, ResourceIds.channelTip21,
                    res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName21)), useDarkBg);
            buttonA[22] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton22, ResourceIds.channelTip22,
                    res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName22)), useDarkBg);
            buttonA[23] = this.createTrackButton(newLayout, oldLayout, ResourceIds.channelButton23, ResourceIds.channelTip23,
                    res.getString(StringIds.formatChannelLabel, res.getString(StringIds.channelName23)), useDarkBg);
        }

        // The new grid fills its parent both ways, since it was inflated with no parent and
        // carries no layout params from the XML root.
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                               ViewGroup.LayoutParams.MATCH_PARENT);
        newLayout.setLayoutParams(layoutParams);

        // Removed only now, after every createTrackButton call has used oldLayout to close its
        // tips.
        channelButtonGroup.removeAllViews();

        channelButtonGroup.addView(newLayout);

        // The channel number is channelsPerPage times groupIndex plus the slot. Example: 6 per
        // page, groupIndex 2, slot 3 gives 15, which is active only if AppFlags.trackCount is
        // above 15. A negative index also counts as out of range.
        for (int i = 0; i < length2; ++i) {
            final Channel trackButton = buttonA[i];

            final int index = Preferences.channelsPerPage * sequencer.groupIndex + i;

            final boolean inRange = (index >= 0) && (index < AppFlags.trackCount);

            trackButton.setActive(inRange);

            final View button = trackButton.button;

            if (inRange) {
                // Active buttons start on the "off" image. The sequencer can change it later using
                // the other stored images.
                button.setBackground(trackButton.offBg);
            } else {
                // A button with no track shows the disabled image and a "-" label in place of its
                // channel name.
                button.setBackground(trackButton.disabledBg);

                final String textElement = "-";

                trackButton.setLabel(textElement);
            }
        }

        // The sequencer takes over the whole array, along with the base's dialog and toast
        // handlers.
        sequencer.bindChannelButtons(buttonA, dialogHandler, toastHandler);
    }

    /**
     * Sets up the layout in a fixed order. The base runs first, then views, fader style, insets,
     * margins and the hidden sections. populateButtons comes before initControlSet, and the
     * compact/full toolbar split follows. finishSetup runs last, after every view has been
     * configured.
     */
    @Override
    public void onLayoutCreated(final ViewGroup parent)
    {
        super.onLayoutCreated(parent);

        final Resources res = this.resources();

        setupViews();

        styleSlider(ResourceIds.sliderFader);

        final View overlayView = this.findChildView(ResourceIds.overlayView);

        final float paddingTop = ViewUtils.mediumMargin;
        final float paddingRight = ViewUtils.smallMargin;
        final float paddingBottom = ViewUtils.smallMargin;
        final float paddingLeft = ViewUtils.smallMargin;
        final boolean forceOverlayWhenAvailable = true;
        // Medium padding on top and small on the other three sides, with no extra view passed. The
        // true flag asks for the overlay behaviour wherever it is available.
        ViewUtils.applyInsets(overlayView,
                              null,
                              paddingLeft,
                              paddingTop,
                              paddingRight,
                              paddingBottom,
                              forceOverlayWhenAvailable);

        final View mixerPanel = this.findChildView(ResourceIds.mixerPanel);

        final float margin = ViewUtils.largeMargin;
        final float marginRight = 0.0F;
        final float marginBottom = 0.0F;
        final float marginLeft = 0.0F;

        // Only the second argument gets a value, largeMargin. The other three sides are zero.
        ViewUtils.applyMargins(mixerPanel,
                             marginLeft,
                             margin,
                             marginRight,
                             marginBottom);

        // Both sections are hidden in either layout, before the buttons are built.
        ViewUtils.hide(findChildView(ResourceIds.hiddenSectionA));
        ViewUtils.hide(findChildView(ResourceIds.hiddenSectionB));

        populateButtons();

        initControlSet();

        // Compact layout: the mixer panel is taken out of the toolbar row. The mixer and effects
        // buttons show disabled images with a tint-4 icon and cannot be pressed. The header is
        // GONE and frees its space, while the footer is INVISIBLE and keeps its space.
        if (ConfigCheck.isCompactLayout()) {
            final LinearLayout toolBarLayout = (LinearLayout) this.findChildView(ResourceIds.toolbarRow);
            toolBarLayout.removeView(this.findChildView(ResourceIds.mixerPanel));

            final CustomPaddingButton mixerButton = (CustomPaddingButton) this.findChildView(ResourceIds.mixerButton);

            final Drawable mixerCompactBg = DrawableFactory.create(DrawableNames.single("rbutton_disabled.9.png"),
                                                                   DrawableFactory.tinted(2,
                                                                                          "rbutton_cmnland_tmixer.png",
                                                                                          4));

            mixerButton.setBackground(mixerCompactBg);

            final String mixerButtonText = res.getString(StringIds.mixerLabel);

            ViewUtils.setButtonText(mixerButton, mixerButtonText);

            mixerButton.setEnabled(false);

            final CustomPaddingButton efxButton = (CustomPaddingButton) this.findChildView(ResourceIds.efxButton);

            final Drawable compactEfxBg = DrawableFactory.create(DrawableNames.single("rbutton_disabled_lc.9.png"),
                                                                 DrawableFactory.tinted(2,
                                                                                        "rbutton_cmnland_tefxedit.png",
                                                                                        4));

            efxButton.setBackground(compactEfxBg);

            final String efxButtonText = res.getString(StringIds.efxLabel);

            ViewUtils.setButtonText(efxButton, efxButtonText);

            efxButton.setEnabled(false);

            this.findChildView(ResourceIds.gridHeader).setVisibility(View.GONE);

            this.findChildView(ResourceIds.gridFooter).setVisibility(View.INVISIBLE);
        } else {
            // Full layout: both buttons get two-state images with an icon and switch tabs through
            // the activity, which schedules the change rather than making it right away.
            final CustomPaddingButton mixerButton = (CustomPaddingButton) this.findChildView(ResourceIds.mixerButton);

            final Drawable mixerBg = DrawableFactory.create(DrawableNames.pair("rbutton_on.9.png",
                                                                               "rbutton_off.9.png",
                                                                               false),
                                                            DrawableFactory.icon(2,
                                                                                 "rbutton_cmnland_tmixer.png",
                                                                                 false));

            mixerButton.setBackground(mixerBg);

            final String mixerButtonText = res.getString(StringIds.mixerLabel);

            ViewUtils.setButtonText(mixerButton, mixerButtonText);

            final View.OnClickListener mixerOnClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    activity.scheduleSetTab(ScreenFactoryBase.MIXER_ID);
                }
            };

            mixerButton.setOnClickListener(mixerOnClickListener);

            final CustomPaddingButton efxButton = (CustomPaddingButton) this.findChildView(ResourceIds.efxButton);

            final Drawable onOffBg = DrawableFactory.create(DrawableNames.pair("rbutton_on_lc.9.png",
                                                                               "rbutton_off_lc.9.png",
                                                                               false),
                                                            DrawableFactory.icon(2,
                                                                                 "rbutton_cmnland_tefxedit.png",
                                                                                 false));

            efxButton.setBackground(onOffBg);

            final String efxButtonText = res.getString(StringIds.efxLabel);

            ViewUtils.setButtonText(efxButton, efxButtonText);

            final View.OnClickListener efxOnClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    activity.scheduleSetTab(ScreenFactoryBase.EFX_SETTINGS_ID);
                }
            };

            efxButton.setOnClickListener(efxOnClickListener);

            // A long press on the effects button opens the master settings. Returning true
            // consumes the press, so the short-click listener does not also open the effects
            // settings.
            final View.OnLongClickListener efxOnLongClickListener = new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(final View view)
                {
                    activity.scheduleSetTab(ScreenFactoryBase.MASTER_SETTINGS_ID);
                    return true;
                }
            };

            efxButton.setOnLongClickListener(efxOnLongClickListener);

            // The panel and the side bar go to the binders with whatever mixerState and sideState
            // hold, which may be null. On this page both binders do nothing.
            applyMixerLayout(this.findChildView(ResourceIds.mixerPanel),
                             mixerState);

            applySideLayout(this.findChildView(ResourceIds.sideBar),
                            sideState);
        }

        // Called after both branches, so the base finishes with the buttons and controls already
        // in place.
        this.finishSetup();
    }

    /**
     * Links the toggle button and the fader. With advancedStepMode on, each tap moves the
     * sequencer to the mode from nextColumnIndex. With it off, each tap opens the page-choice
     * dialog. join runs before bindFader so the sequencer gets a complete driver.
     */
    public void bindControls(final LedDriver controls)
    {
        final View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                if (Preferences.advancedStepMode) {
                    final int padMode = sequencer.nextColumnIndex();

                    sequencer.setPadMode(padMode);
                } else {
                    showDialog();
                }
            }
        };

        controls.toggleButton.setOnClickListener(onClickListener);

        controls.join();
        sequencer.bindFader(controls);
    }

    /**
     * Fills the info dialog with six page buttons for pad modes 0 to 5, then shows it. If the
     * layout cannot be inflated, nothing is shown. The base's infoDialog is reused, and each
     * button dismisses it after setting the mode.
     */
    public void showDialog()
    {
        final View view = this.inflateInfoView(LayoutIds.infoDialogLayout);

        if (view == null) {
            return;
        }

        final Dialog dialog = this.infoDialog;

        this.setupDialogButton(ResourceIds.dialogButton0, 0, view, dialog);

        this.setupDialogButton(ResourceIds.dialogButton1, 1, view, dialog);

        this.setupDialogButton(ResourceIds.dialogButton2, 2, view, dialog);

        this.setupDialogButton(ResourceIds.dialogButton3, 3, view, dialog);

        this.setupDialogButton(ResourceIds.dialogButton4, 4, view, dialog);

        this.setupDialogButton(ResourceIds.dialogButton5, 5, view, dialog);

        // Shown only after all six rows are styled and wired, so no tap can reach a button that
        // has not been set up.
        dialog.show();
    }

    /**
     * Closes the tip on a button and on its tooltip widget in a grid that is being replaced. A
     * null layout or a missing id is skipped without error, so callers can pass ids the old grid
     * may not have.
     */
    public final void clearTooltips(final View oldLayout,
                                    final int mainButtonId,
                                    final int toolTipId)
    {
        if (oldLayout != null) {
            final View mainButton = oldLayout.findViewById(mainButtonId);

            if (mainButton != null) {
                this.clearTip(mainButton);
            }

            final DynamicSolidTwWithToolTip toolTip = (DynamicSolidTwWithToolTip) oldLayout.findViewById(toolTipId);

            if (toolTip != null) {
                toolTip.dismissToolTip();
            }
        }
    }

    /**
     * Runs rebuild requests on the handler's thread. The screen is held only weakly, so a queued
     * message does not keep a released screen in memory, and messages that arrive after it is
     * collected are dropped.
     */
    public static class UiHandler extends BaseHandler
    {
        public final WeakReference owner;

        public UiHandler(final AbstractMixerScreen owner)
        {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(final Message msg)
        {
            final AbstractMixerScreen screen = (AbstractMixerScreen) owner.get();

            if (screen == null) {
                return;
            }

            // Any other message code is ignored. For MSG_POPULATE_BUTTONS, pushLedState runs even
            // when populateButtons ended with a NullPointerException.
            switch (msg.what) {
                case MSG_POPULATE_BUTTONS:
                    try {
                        screen.populateButtons();
                    } catch (final NullPointerException e) {
                    }

                    screen.sequencer.pushLedState();
                    break;
                case MSG_POPULATE_BUTTONS_AFTER_CONFIG_CHANGE:
                    try {
                        screen.populateButtons();
                    } catch (final NullPointerException e) {
                    }
                    break;
            }
        }
    }

    /*
     * The screen base's roles under this page's names (PlayerScreen and MixerPage name them
     * otherwise): the plain view lookup, the buttons' text styles and press feedback, the fader's
     * and the channel tips' looks.
     */
    public View findChildView(final int id)
    {
        // Looks up the view through the base's findView.
        return findView(id);
    }

    /** A tap on a button whose press listener this is gives the press feedback of config. */
    public final CustomButton.PressListener pressListener = new CustomButton.PressListener()
    {
        @Override
        public void onPress(final View button, final int config)
        {
            // config is the value from getPressConfig, passed on as the haptic feedback constant.
            button.performHapticFeedback(config);
        }
    };

    public int getPressConfig()
    {
        // Returns the standard virtual-key feedback, which both the toggle and expand buttons use.
        return HapticFeedbackConstants.VIRTUAL_KEY;
    }

    /** Text for a button on the dark images, and on the light ("_lc") ones. */
    public void applyDarkStyle(final CustomButton button)
    {
        // Slot 0 of the colour arrays with tint 4 for the third colour. The light style uses slot
        // 1 with tint 3.
        button.setTextColors(AppSettings.colorsA[0], AppSettings.colorsB[0], DrawableFactory.TINTS[4]);
    }

    public void applyLightStyle(final CustomButton button)
    {
        button.setTextColors(AppSettings.colorsA[1], AppSettings.colorsB[1], DrawableFactory.TINTS[3]);
    }

    /** The fader takes the look of the page's panels. */
    public void styleSlider(final int id)
    {
        // The id must name a view in the current layout. onLayoutCreated passes the fader.
        ViewUtils.applyStyle(findView(id));
    }

    /**
     * A channel's tip shows the player's side-button states: lit while the channel's track is on
     * (activated), marked while its channel is open (selected). The background is handed back.
     */
    public Drawable createToolTip(final DynamicSolidTwWithToolTip tip, final int style)
    {
        // A StateListDrawable picks the first entry that matches, so "activated" wins over
        // "selected". The empty state set is added last as the fallback.
        final StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { android.R.attr.state_activated }, DrawableNames.single("rbutton_on_lc.9.png"));
        states.addState(new int[] { android.R.attr.state_selected }, DrawableNames.single("rbutton_off_lc_lcsel.9.png"));
        states.addState(new int[] {}, DrawableNames.single("rbutton_off_lc.9.png"));
        tip.setBackground(states);
        return states;
    }

    /** Closes the tooltip a button of the old grid may show. */
    public void clearTip(final View button)
    {
        // A null tooltip text removes any tooltip from the view.
        button.setTooltipText(null);
    }

    /*
     * The mixer panel and the side bar of the full layout go to the screen base's channel-row and
     * panel binders (PlayerScreen's attachListener and bindListener, MixerPage's bindChannelStrips
     * and bindExtraPanel), which the other pages bring; this page's layout holds no strips in them.
     */
    public Object mixerState;
    /**
     * Like mixerState, nothing in this file assigns it, so the binders get whatever value the
     * screen holds.
     */
    public Object sideState;

    public void applyMixerLayout(final View panel, final Object binder)
    {
    }

    public void applySideLayout(final View bar, final Object binder)
    {
    }
}
