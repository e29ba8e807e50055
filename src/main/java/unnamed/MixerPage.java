/*
 * Builds and drives a sequencer page of step rows, where each row has a row button, a label of at
 * most two lines and sixteen step buttons, alongside mode, pan, reset, copy, effect and navigation
 * controls. onLayoutCreated runs the setup: style the layout, build the rows, wire the control
 * buttons and position panel, set up the lite or full navigation and channel strips, and finally
 * queue message 0 on uiHandler. That handler redraws the row images for the sequencer's current
 * mode and then refreshes transport and pad states. stepRows is the state shared by row building,
 * the two image passes and release, which clears it so later image passes do nothing.
 */
package unnamed;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomPaddingButton;
import com.jalvilix.android.common.view.CustomScrollView;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;
import com.jalvilix.android.common.view.ReleaseAwarePaddingButton;
import com.jalvilix.android.common.view.VerticalDynamicSolidTwWithToolTip;
import com.jalvilix.gstompercommon.GstBaseActivity;

import java.lang.ref.WeakReference;

/**
 * Abstract, so a concrete page type must extend it; the sequencer, layout, activity and dialogs
 * used throughout are inherited from ParameterEditor.
 */
public abstract class MixerPage extends ParameterEditor {
    /**
     * Queue for page redraws; finishSetup posts what 0 here, and the handler reaches the page only
     * through a weak reference.
     */
    public final Handler uiHandler;
    /**
     * Channel strip callback that forwards every change to onSequenceChanged, so overriding that
     * method changes what bindChannelStrips triggers.
     */
    public ViewUtils.MixerListener mixerListener;
    /**
     * One entry per row built by buildStepRows, indexed by row number; null before building and
     * after release.
     */
    public StepRow[] stepRows;

    public MixerPage(GstBaseActivity activity, int layoutId) {
        super(activity, layoutId);
        // The handler is given the page explicitly rather than capturing it, so a queued message
        // cannot keep the page reachable.
        this.uiHandler = new MixerPageHandler(this);
        this.mixerListener = new ViewUtils.MixerListener() {
            @Override
            public void onChannelsChanged(ChannelStrip[] strips, SequenceInfo info) {
                onSequenceChanged(strips, info);
            }
        };
    }

    /**
     * Being a static nested class, it has no implicit link to the page; a message arriving after
     * the page was collected is dropped.
     */
    public static class MixerPageHandler extends BaseHandler {
        public final WeakReference outerRef;

        public MixerPageHandler(MixerPage page) {
            this.outerRef = new WeakReference(page);
        }

        @Override
        public void handleMessage(Message msg) {
            // get() returns null once the page has been garbage collected, and the message is then
            // ignored.
            MixerPage page = (MixerPage) this.outerRef.get();
            if (page == null) {
                return;
            }
            // Only what 0 is handled; any other code does nothing.
            switch (msg.what) {
                case 0:
                    // A null pointer while repainting rows is swallowed, so the transport and pad
                    // refresh below still runs.
                    try {
                        page.applyRowDrawables();
                    } catch (NullPointerException ignored) {
                    }
                    // These sequencer calls run even when applyRowDrawables threw.
                    page.sequencer.dispatchTransport();
                    page.sequencer.updatePadStates();
                    break;
            }
        }
    }

    /**
     * Tears the page down: the superclass first, then the sequencer's timer, pending views and
     * resources, and the row array last.
     */
    @Override
    public void release() {
        super.release();
        SequencerScreen seq = sequencer;
        // With no sequencer, nothing is stopped and stepRows is left as it is.
        if (seq == null) {
            return;
        }
        // The timer is stopped only outside lite mode.
        if (!AppSettings.liteMode) {
            seq.stopTimer();
        }
        sequencer.clearPendingViews();
        sequencer.releaseResources();
        // A redraw message still in uiHandler's queue then skips the row repaint.
        stepRows = null;
    }

    /**
     * Collects the mode, pan, toggle, reset, copy and effect controls with their images and texts,
     * joins both holders and passes them to bindControls, which wires the view mode button and
     * hands them to the sequencer.
     */
    public final void initControlButtons() {
        Resources res = resources();
        // ControlButtons keeps views, images and mode texts; MenuHost keeps the pan buttons and
        // the pan value text.
        ControlButtons buttons = new ControlButtons();
        MenuHost menu = new MenuHost();

        buttons.viewModeButton = (CustomPaddingButton) findControl(R.id.viewModeButton);
        buttons.viewModeButton.setPressedStateAware(false);
        buttons.viewModeButton.setGravity(19);
        buttons.viewModeButton.setLeftPaddingFactor(0.1f);
        buttons.viewModeButton.setRightPaddingFactor(0.1f);
        buttons.viewModeButton.setSingleLine(true);
        // Text is drawn in textStyle and scaled by textScale, so its width does not follow the
        // system font scale.
        buttons.viewModeButton.applyTextStyle(textStyle, textScale());

        // Row state images in the lc look, each composed from one base image with no overlay.
        buttons.soloDrawable = DrawableFactory.compose(DrawableNames.load("rbutton_solo_lc.9.png"), null);
        buttons.muteDrawable = DrawableFactory.compose(DrawableNames.load("rbutton_mute_lc.9.png"), null);
        buttons.onDrawable = DrawableFactory.compose(DrawableNames.load("rbutton_on_lc.9.png"), null);
        buttons.onSelectedDrawable = DrawableFactory.compose(DrawableNames.load("rbutton_on_lc_lcsel.9.png"), null);
        buttons.playDrawable = DrawableFactory.compose(DrawableNames.load("rbutton_playsound.9.png"), null);
        // The selected play image uses the same file as the unselected one.
        buttons.playSelectedDrawable = DrawableFactory.compose(DrawableNames.load("rbutton_playsound.9.png"), null);

        // The six mode names are read from resources once, here.
        buttons.modeText0 = res.getString(StringIds.modeName0);
        buttons.modeText1 = res.getString(StringIds.modeName1);
        buttons.modeText2 = res.getString(StringIds.modeName2);
        buttons.modeText3 = res.getString(StringIds.modeName3);
        buttons.modeText4 = res.getString(StringIds.modeName4);
        buttons.modeText5 = res.getString(StringIds.modeName5);

        menu.panLeftButton = (CustomButton) findControl(R.id.panLeftButton);
        // Each pan button gets a two-state background built from the on and off images, with a
        // left or right direction overlay on top.
        menu.panLeftButton.setBackground(DrawableFactory.compose(DrawableNames.states(
                        "rbutton_on_lc.9.png",
                        "rbutton_off_lc.9.png",
                        false),
                DrawableFactory.overlayStates(
                        "rbutton_ppansmall_tleft.png",
                        false))
        );

        menu.panRightButton = (CustomButton) findControl(R.id.panRightButton);
        menu.panRightButton.setBackground(DrawableFactory.compose(DrawableNames.states(
                        "rbutton_on_lc.9.png",
                        "rbutton_off_lc.9.png",
                        false),
                DrawableFactory.overlayStates(
                        "rbutton_ppansmall_tright.png",
                        false))
        );

        menu.panValueText = (DynamicTextView) findView(R.id.panValueText);
        // Ties the pan value text to its frame view.
        ViewUtils.bindValueText(
                findView(R.id.panValueFrame),
                menu.panValueText, 1
        );

        buttons.modeToggle = (CustomToggleButton) findControl(R.id.modeToggle);
        buttons.modeToggle.applyTextStyle(textStyle, textScale());
        // Two background sets for the mode toggle, plain and selected; the plain one is applied
        // now and the selected one is kept in the holder.
        buttons.toggleDrawable = DrawableFactory.compose(DrawableNames.states(
                        "rbutton_on_lc.9.png",
                        "rbutton_off_lc.9.png",
                        true),
                null);
        buttons.toggleSelectedDrawable = DrawableFactory.compose(DrawableNames.states(
                        "rbutton_on_lc_lcsel.9.png",
                        "rbutton_off_lc_lcsel.9.png",
                        true),
                null);
        buttons.modeToggle.setBackground(buttons.toggleDrawable);
        buttons.modeToggle.setText(res.getString(StringIds.modeToggleLabel));

        // Reset and copy use the non-lc on and off images, unlike the lc images of the other
        // controls.
        buttons.resetButton = (CustomButton) findControl(R.id.reset);
        buttons.resetButton.setBackground(DrawableFactory.compose(DrawableNames.states(
                        "rbutton_on.9.png",
                        "rbutton_off.9.png",
                        false),
                null));
        buttons.resetButton.setText(res.getString(StringIds.resetLabel));

        buttons.copyButton = (CustomButton) findControl(R.id.copy);
        buttons.copyButton.setBackground(DrawableFactory.compose(DrawableNames.states(
                        "rbutton_on.9.png",
                        "rbutton_off.9.png",
                        false),
                null));
        buttons.copyButton.setText(res.getString(StringIds.copyLabel));

        buttons.efxButton = (CustomPaddingButton) findControl(R.id.edit);
        buttons.efxButton.setPressedStateAware(false);
        ViewUtils.setButtonLabel(
                buttons.efxButton, res.getString(StringIds.efxLabel)
        );
        buttons.efxButton.applyTextStyle(textStyle, textScale());
        // One icon per effect setting: index 0 for none and indexes 1 to 3 for the effects, each
        // paired below with a plain and a selected base.
        Drawable[] efxIcons = new Drawable[]{
                DrawableFactory.icon(2, "rbutton_cmnland_tefxnone.png", 3),
                DrawableFactory.icon(2, "rbutton_cmnland_tefx1.png", 0),
                DrawableFactory.icon(2, "rbutton_cmnland_tefx2.png", 0),
                DrawableFactory.icon(2, "rbutton_cmnland_tefx3.png", 0)
        };
        // The none icon sits on the off base image, while effects 1 to 3 sit on the on base image.
        buttons.efxNoneDrawable = DrawableFactory.compose(DrawableNames.load("rbutton_off_lc.9.png"), efxIcons[0]);
        buttons.efxNoneSelectedDrawable = DrawableFactory.compose(DrawableNames.load("rbutton_off_lc_lcsel.9.png"), efxIcons[0]);
        buttons.efx1Drawable = DrawableFactory.compose(DrawableNames.load("rbutton_on_lc.9.png"), efxIcons[1]);
        buttons.efx1SelectedDrawable = DrawableFactory.compose(DrawableNames.load("rbutton_on_lc_lcsel.9.png"), efxIcons[1]);
        buttons.efx2Drawable = DrawableFactory.compose(DrawableNames.load("rbutton_on_lc.9.png"), efxIcons[2]);
        buttons.efx2SelectedDrawable = DrawableFactory.compose(DrawableNames.load("rbutton_on_lc_lcsel.9.png"), efxIcons[2]);
        buttons.efx3Drawable = DrawableFactory.compose(DrawableNames.load("rbutton_on_lc.9.png"), efxIcons[3]);
        buttons.efx3SelectedDrawable = DrawableFactory.compose(DrawableNames.load("rbutton_on_lc_lcsel.9.png"), efxIcons[3]);

        // The buttons share the page's uiHandler.
        buttons.handler = uiHandler;
        // Both holders are joined before bindControls reads them.
        buttons.join();
        menu.join();
        bindControls(buttons, menu);
    }

    /**
     * Wires the position panel: wrapDetail collects its views, and the sequencer binds to the
     * resulting MeterConfig.
     */
    public final void initHeaderView() {
        View detail = findView(R.id.detailContainer);
        MeterConfig config = wrapDetail(detail, sequencer);
        sequencer.bindDetail(config);
    }

    /**
     * Gives every step button its nine images and then refreshes it; the first row loads them and
     * every later row reuses the first row's images at the same column.
     */
    public void loadStepDrawables() {
        // Nothing to do before buildStepRows or after release.
        if (stepRows == null) {
            return;
        }

        int rowCount = stepRows.length;
        for (int row = 0; row < rowCount; row++) {
            StepButtonState[] cells = stepRows[row].stepButtons;
            int cellCount = cells.length;
            for (int col = 0; col < cellCount; col++) {
                StepButtonState state = cells[col];
                Drawable off, onacc, on, acc, obOff, obOnacc, obOn, obAcc, obDis;

                // Row 0 is visited before any other row, so its images exist when later rows copy
                // them.
                if (row == 0) {
                    // plainSteps picks the generic off and disabled images instead of the
                    // step-specific ones; the on and accent images do not depend on it.
                    String offName = DrawableNames.plainSteps ? "rbutton_off.9.png" : "rbutton_step_off.9.png";
                    String disName = DrawableNames.plainSteps ? "rbutton_disabled.9.png" : "rbutton_step_disabled.9.png";
                    off = DrawableNames.load(offName);
                    // The ob variants lay a mask over the matching base: off uses the off mask,
                    // while on, accent and on-and-accent all use the on mask.
                    obOff = DrawableFactory.compose(
                            DrawableNames.load(offName),
                            DrawableNames.load("rbutton_step_obmask_off.9.png")
                    );
                    // The disabled image has no masked variant and goes into disabledDrawable as
                    // loaded.
                    obDis = DrawableNames.load(disName);
                    on = DrawableNames.load("rbutton_step_on.9.png");
                    obOn = DrawableFactory.compose(
                            DrawableNames.load("rbutton_step_on.9.png"),
                            DrawableNames.load("rbutton_step_obmask_on.9.png")
                    );
                    acc = DrawableNames.load("rbutton_step_acc.9.png");
                    obAcc = DrawableFactory.compose(
                            DrawableNames.load("rbutton_step_acc.9.png"),
                            DrawableNames.load("rbutton_step_obmask_on.9.png")
                    );
                    onacc = DrawableNames.load("rbutton_step_on_and_acc.9.png");
                    obOnacc = DrawableFactory.compose(
                            DrawableNames.load("rbutton_step_on_and_acc.9.png"),
                            DrawableNames.load("rbutton_step_obmask_on.9.png")
                    );
                } else {
                    // Later rows share the drawables created for the first row
                    StepButtonState firstState = stepRows[0].stepButtons[col];
                    // Later rows must have no more cells than row 0; with the 16 cells
                    // buildStepRows gives each row, column c of every row shares the nine image
                    // objects of column c in row 0.
                    off = firstState.offDrawable;
                    obOff = firstState.offMaskedDrawable;
                    obDis = firstState.disabledDrawable;
                    on = firstState.onDrawable;
                    obOn = firstState.onMaskedDrawable;
                    acc = firstState.accentDrawable;
                    obAcc = firstState.accentMaskedDrawable;
                    onacc = firstState.onAndAccentDrawable;
                    obOnacc = firstState.onAndAccentMaskedDrawable;
                }
                state.offDrawable = off;
                state.offMaskedDrawable = obOff;
                state.disabledDrawable = obDis;
                state.onDrawable = on;
                state.onMaskedDrawable = obOn;
                state.accentDrawable = acc;
                state.accentMaskedDrawable = obAcc;
                state.onAndAccentDrawable = onacc;
                state.onAndAccentMaskedDrawable = obOnacc;
                // refresh runs only after all nine images are set, so the button redraws with a
                // complete set.
                state.refresh();
            }
        }
    }

    /**
     * Runs after the superclass has the layout: styling, padding and labels come first, then rows,
     * control buttons and the position panel, then lite or full navigation, and the queued redraw
     * last.
     */
    @Override
    public void onLayoutCreated(ViewGroup content) {
        super.onLayoutCreated(content);
        Resources res = resources();
        // prepareContent runs before any view is found or styled.
        prepareContent();

        // Frame padding on the left, right and bottom, with its own value for the top.
        ViewUtils.applyPadding(findView(R.id.stepPanel),
                null, ViewUtils.framePadding, ViewUtils.frameTopPadding,
                ViewUtils.framePadding, ViewUtils.framePadding, true
        );
        ViewUtils.styleLabel(findView(R.id.topLabel));
        ViewUtils.styleLabel(findView(R.id.middleLabel));
        ViewUtils.styleLabel(findView(R.id.bottomLabel));

        // Rows are built before the control buttons, so the sequencer gets bindStepButtons before
        // bindRow.
        buildStepRows();
        initControlButtons();
        initHeaderView();

        // Lite mode shows the mixer and effect-edit buttons greyed out with no listeners and hides
        // the optional views; otherwise those buttons switch tabs.
        if (AppSettings.liteMode) {
            bindChannelStrips(findView(R.id.channelStripArea), mixerListener);

            CustomPaddingButton mixerBtn = (CustomPaddingButton) findView(R.id.mixer);
            mixerBtn.setBackground(DrawableFactory.compose(DrawableNames.load("rbutton_disabled.9.png"),
                    DrawableFactory.icon(2, "rbutton_cmnland_tmixer.png", 4)));
            ViewUtils.setButtonLabel(
                    mixerBtn, res.getString(StringIds.mixerLabel)
            );
            // A disabled button ignores clicks, so no listener is set.
            mixerBtn.setEnabled(false);

            CustomPaddingButton efxBtn = (CustomPaddingButton) findView(R.id.efxEdit);
            efxBtn.setBackground(DrawableFactory.compose(DrawableNames.load("rbutton_disabled_lc.9.png"),
                    DrawableFactory.icon(2, "rbutton_cmnland_tefxedit.png", 4)));
            ViewUtils.setButtonLabel(
                    efxBtn, res.getString(StringIds.efxEditLabel)
            );
            efxBtn.setEnabled(false);

            // GONE frees the controls' space in the layout, while INVISIBLE hides the panel but
            // keeps its space.
            findView(R.id.optionalControls).setVisibility(View.GONE);
            findView(R.id.optionalPanel).setVisibility(View.INVISIBLE);
        } else {
            CustomPaddingButton mixerBtn = (CustomPaddingButton) findView(R.id.mixer);
            mixerBtn.setBackground(DrawableFactory.compose(DrawableNames.states(
                            "rbutton_on.9.png",
                            "rbutton_off.9.png",
                            false),
                    DrawableFactory.iconStates(2, "rbutton_cmnland_tmixer.png", false)));
            ViewUtils.setButtonLabel(
                    mixerBtn, res.getString(StringIds.mixerLabel)
            );
            // A click asks the activity to switch to the mixer tab through scheduleSetTab.
            mixerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.scheduleSetTab(ScreenFactoryBase.MIXER_ID);
                }
            });

            CustomPaddingButton efxBtn = (CustomPaddingButton) findView(R.id.efxEdit);
            efxBtn.setBackground(DrawableFactory.compose(DrawableNames.states(
                            "rbutton_on_lc.9.png",
                            "rbutton_off_lc.9.png",
                            false),
                    DrawableFactory.iconStates(2, "rbutton_cmnland_tefxedit.png", false)));
            ViewUtils.setButtonLabel(
                    efxBtn, res.getString(StringIds.efxEditLabel)
            );
            efxBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.scheduleSetTab(ScreenFactoryBase.EFX_SETTINGS_ID);
                }
            });
            // A long press goes to the master settings tab instead; returning true consumes the
            // press, so no click follows it.
            efxBtn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    activity.scheduleSetTab(ScreenFactoryBase.MASTER_SETTINGS_ID);
                    return true;
                }
            });

            // Channel strips are bound in both branches; only the full setup also wires the extra
            // panel.
            bindChannelStrips(findView(R.id.channelStripArea), mixerListener);
            bindExtraPanel(findView(R.id.extraPanel), extraPanelListener);
        }

        // Last step: queues the redraw message on uiHandler.
        finishSetup();
    }

    /**
     * Inflates AppFlags.rowCount step rows into the row container and builds a StepRow with a row
     * button, label and 16 step states for each. It then stores the array, applies both image
     * passes and hands the rows to the sequencer.
     */
    public final void buildStepRows() {
        Resources res = resources();
        LinearLayout rowsContainer = (LinearLayout) findView(R.id.stepRowContainer);

        // The scroll view is set to direction 1 with a scroll area of 5 percent; its mask image is
        // on a separate view.
        CustomScrollView scrollView = (CustomScrollView) findView(R.id.stepRowScroll);
        scrollView.scrollDirection = 1;
        scrollView.setScrollAreaPercent(5);
        findView(R.id.stepRowScrollMask).setBackground(
                DrawableNames.load("rbutton_scrollarea_v_mask.9.png")
        );

        LayoutInflater inflater = LayoutInflater.from(activity);
        View rowView;

        // One scroll-area drawable is loaded once and set as the background of every row.
        Drawable scrollArea = DrawableNames.load("rbutton_scrollarea_v.9.png");
        int rowTotal = AppFlags.rowCount;
        // A row count of 0 gives an empty array; the image passes then do nothing and the
        // sequencer receives no rows.
        StepRow[] rows = new StepRow[rowTotal];
        for (int row = 0; row < rowTotal; row++) {
            // Each row is inflated without a parent and then added at full width with wrapped
            // height.
            rowView = inflater.inflate(LayoutIds.i_mixer_step_row, null);
            rowsContainer.addView(rowView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            rowView.findViewById(R.id.rowBackground).setBackground(scrollArea);
            ReleaseAwarePaddingButton rowBtn;
            VerticalDynamicSolidTwWithToolTip rowLabel;
            LinearLayout stepContainer;

            rowBtn = (ReleaseAwarePaddingButton) rowView.findViewById(R.id.rowButton);
            rowBtn.setPressedStateAware(false);
            rowBtn.setGravity(19);
            rowBtn.setLeftPaddingFactor(0.1F);
            rowBtn.setRightPaddingFactor(0.1F);
            // StepRow is constructed with 11; its step button array is set separately below.
            StepRow stepRow = new StepRow(11);
            stepRow.rowButton = rowBtn;

            rowLabel = (VerticalDynamicSolidTwWithToolTip) rowView.findViewById(R.id.rowLabel);
            stepRow.rowLabel = rowLabel;

            // The label is capped at two lines and gets a text style created with 2.
            stepRow.labelToolTip = attachToolTip(rowLabel, 2);
            stepRow.labelTextStyle = ViewUtils.createTextStyle(2);
            // Row numbers are 1-based and padded to two digits: row 0 gives 01, row 8 gives 09,
            // row 9 gives 10 and row 99 gives 100.
            stepRow.rowLabel.setText(res.getString(StringIds.rowLabelFormat,
                    row < 9 ? "0" + String.valueOf(row + 1) : String.valueOf(row + 1)));
            stepContainer = (LinearLayout) rowView.findViewById(R.id.stepButtonContainer);
            StepButtonState[] buttons = new StepButtonState[16];
            for (int cell = 0; cell < 16; cell++) {
                // The step container must hold at least 16 children, one per cell in column order.
                CustomButton button = (CustomButton) stepContainer.getChildAt(cell);
                applyDarkText(button);
                StepButtonState cellState = new StepButtonState();
                cellState.button = button;
                // Each cell is bound to the sequencer with its row and column.
                cellState.bind(sequencer, row, cell);
                buttons[cell] = cellState;
            }
            stepRow.stepButtons = buttons;
            rows[row] = stepRow;
        }
        // stepRows is assigned before the two image passes, because both return early while it is
        // null.
        stepRows = rows;
        applyRowDrawables();
        loadStepDrawables();
        // The sequencer receives the finished rows together with the page's dialog and toast
        // handlers.
        sequencer.bindStepButtons(rows, dialogHandler, toastHandler);

    }


    /**
     * Sets each row button's text colours and its thirteen row images for the sequencer's current
     * mode; the handler calls it again each time message 0 is processed.
     */
    public void applyRowDrawables() {
        if (stepRows == null) {
            return;
        }
        // Example: cycleIndex 4 or 5 gives orange 1, the full-colour set and dark text, while
        // cycleIndex 0 to 3 or any other value gives 0, the lc set and light shadowed text.
        int mode = sequencer.cycleIndex;
        // Modes 4 and 5 use the full-colour drawables instead of the "lc" ones
        int orange = mode == 4 || mode == 5 ? 1 : 0;
        // The seven single-state images are created once here and shared by all rows; the six play
        // pairs below are created anew for each row.
        Drawable accentDrawable = DrawableFactory.compose(DrawableNames.load("rbutton_playsound.9.png"), null);
        Drawable offDrawable, onDrawable;
        Drawable soloDrawable, muteDrawable, onsoloDrawable, onmuteDrawable;

        if (orange != 0) {
            offDrawable = DrawableFactory.compose(
                    DrawableNames.load("rbutton_off.9.png"), null);
            onDrawable = DrawableFactory.compose(
                    DrawableNames.load("rbutton_on.9.png"), null);
            soloDrawable = DrawableFactory.compose(
                    DrawableNames.load("rbutton_solo.9.png"), null);
            muteDrawable = DrawableFactory.compose(
                    DrawableNames.load("rbutton_mute.9.png"), null);
            onsoloDrawable = DrawableFactory.compose(
                    DrawableNames.load("rbutton_on_and_solo.9.png"), null);
            onmuteDrawable = DrawableFactory.compose(
                    DrawableNames.load("rbutton_on_and_mute.9.png"), null);
        } else {
            offDrawable = DrawableFactory.compose(
                    DrawableNames.load("rbutton_off_lc.9.png"), null);
            onDrawable = DrawableFactory.compose(
                    DrawableNames.load("rbutton_on_lc.9.png"), null);
            soloDrawable = DrawableFactory.compose(
                    DrawableNames.load("rbutton_solo_lc.9.png"), null);
            muteDrawable = DrawableFactory.compose(
                    DrawableNames.load("rbutton_mute_lc.9.png"), null);
            onsoloDrawable = DrawableFactory.compose(
                    DrawableNames.load("rbutton_on_and_solo_lc.9.png"), null);
            onmuteDrawable = DrawableFactory.compose(
                    DrawableNames.load("rbutton_on_and_mute_lc.9.png"), null);
        }

        for (StepRow row : stepRows) {
            ReleaseAwarePaddingButton rowBtn = row.rowButton;
            // The shadow is cleared first, so moving from an lc mode to a full-colour one does not
            // keep the light text's shadow.
            clearTextStyle(rowBtn);
            if (orange != 0) {
                applyDarkText(rowBtn);
            } else {
                applyLightText(rowBtn);
            }
            row.playDrawable = accentDrawable;
            row.offDrawable = offDrawable;
            row.onDrawable = onDrawable;
            row.soloDrawable = soloDrawable;
            row.muteDrawable = muteDrawable;
            row.onAndSoloDrawable = onsoloDrawable;
            row.onAndMuteDrawable = onmuteDrawable;
            // Each play image pairs the play sound image with the row's state image, in the same
            // look as the rest of the row.
            if (orange != 0) {
                row.playOffDrawable = DrawableFactory.compose(
                        DrawableNames.states(
                                "rbutton_playsound.9.png",
                                "rbutton_off.9.png",
                                false),
                        null);
                row.playOnDrawable = DrawableFactory.compose(
                        DrawableNames.states(
                                "rbutton_playsound.9.png",
                                "rbutton_on.9.png",
                                false),
                        null);
                row.playSoloDrawable = DrawableFactory.compose(
                        DrawableNames.states(
                                "rbutton_playsound.9.png",
                                "rbutton_solo.9.png",
                                false),
                        null);
                row.playMuteDrawable = DrawableFactory.compose(
                        DrawableNames.states(
                                "rbutton_playsound.9.png",
                                "rbutton_mute.9.png",
                                false),
                        null);
                row.playOnAndSoloDrawable = DrawableFactory.compose(
                        DrawableNames.states(
                                "rbutton_playsound.9.png",
                                "rbutton_on_and_solo.9.png",
                                false),
                        null);
                row.playOnAndMuteDrawable = DrawableFactory.compose(
                        DrawableNames.states(
                                "rbutton_playsound.9.png",
                                "rbutton_on_and_mute.9.png",
                                false),
                        null);
            } else {
                row.playOffDrawable = DrawableFactory.compose(
                        DrawableNames.states(
                                "rbutton_playsound.9.png",
                                "rbutton_off_lc.9.png",
                                false),
                        null);
                row.playOnDrawable = DrawableFactory.compose(
                        DrawableNames.states(
                                "rbutton_playsound.9.png",
                                "rbutton_on_lc.9.png",
                                false),
                        null);
                row.playSoloDrawable = DrawableFactory.compose(
                        DrawableNames.states(
                                "rbutton_playsound.9.png",
                                "rbutton_solo_lc.9.png",
                                false),
                        null);
                row.playMuteDrawable = DrawableFactory.compose(
                        DrawableNames.states(
                                "rbutton_playsound.9.png",
                                "rbutton_mute_lc.9.png",
                                false),
                        null);
                row.playOnAndSoloDrawable = DrawableFactory.compose(
                        DrawableNames.states(
                                "rbutton_playsound.9.png",
                                "rbutton_on_and_solo_lc.9.png",
                                false),
                        null);
                row.playOnAndMuteDrawable = DrawableFactory.compose(
                        DrawableNames.states(
                                "rbutton_playsound.9.png",
                                "rbutton_on_and_mute_lc.9.png",
                                false),
                        null);
            }
            // join runs after all thirteen images are set on the row.
            row.join();
        }
    }

    /**
     * Reached through mixerListener; passes the strips and the sequence info, which may be null,
     * on to the sequencer.
     */
    @Override
    public void onSequenceChanged(ChannelStrip[] strips, SequenceInfo info) {
        sequencer.setGainRowsD(strips, info);
    }


    /**
     * Wires the view mode button first, then hands both holders to the sequencer.
     */
    public void bindControls(ControlButtons buttons, MenuHost menu) {
        buttons.viewModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With quickModeSwitch the button steps straight to the sequencer's next mode;
                // without it, the popup lets the user pick one.
                if (Preferences.quickModeSwitch) {
                    sequencer.setViewMode(sequencer.nextCycleIndex());
                } else {
                    showPopupMenu();
                }
            }
        });

        sequencer.bindRow(buttons, menu);
    }

    /**
     * Shows six mode buttons in the inherited infoDialog; picking a mode sets it and closes the
     * dialog.
     */
    public void showPopupMenu() {
        View menu = inflateInfoView(LayoutIds.modePopup);
        // Without a popup view, no dialog is shown.
        if (menu == null) {
            return;
        }
        // Every button is set up before show, and each keeps the dialog so it can dismiss it.
        Dialog dialog = infoDialog;
        setupPopupButton(R.id.modeButton0, 0, menu, dialog);
        setupPopupButton(R.id.modeButton1, 1, menu, dialog);
        setupPopupButton(R.id.modeButton2, 2, menu, dialog);
        setupPopupButton(R.id.modeButton3, 3, menu, dialog);
        setupPopupButton(R.id.modeButton4, 4, menu, dialog);
        setupPopupButton(R.id.modeButton5, 5, menu, dialog);
        dialog.show();
    }

    private void setupPopupButton(int buttonId, final int modeIndex, View menu, final Dialog dialog) {
        CustomButton button = (CustomButton) menu.findViewById(buttonId);
        // The background is built from three images, on, off and on again, through
        // selectableStates.
        button.setBackground(DrawableFactory.compose(DrawableNames.selectableStates(
                        "rbutton_on.9.png",
                        "rbutton_off.9.png",
                        "rbutton_on.9.png",
                        false),
                null));
        button.setTextColors(Fonts.textColors[0], Fonts.pressedColors[0], Fonts.textColors[0]);
        button.setGravity(19);
        button.setUseDefaultPaddingX(true);
        // The button for the current mode is disabled and gets no listener; with cycleIndex 2, for
        // example, modeButton2 is greyed and the other five switch modes.
        if (sequencer.cycleIndex == modeIndex) {
            button.setEnabled(false);
        } else {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sequencer.setViewMode(modeIndex);
                    dialog.dismiss();
                }
            });
        }
    }

    /*
     * The page's own helpers: its controls are views of its layout, their text style, the row
     * labels, the first and the last step of its setup, the position panel (detail), the step
     * lights (channel strips) and the extra panel.
     */
    public View findControl(int id) {
        // Controls are looked up like any other view of the layout.
        return findView(id);
    }

    /** The typeface style of the page's button texts. */
    public int textStyle = Fonts.style;

    /** The width scale of the page's button texts: they keep their width at any font scale. */
    public float textScale() {
        // Inverse of the system font scale: a fontScale of 1.25 gives 0.8, and 1.0 gives 1.0.
        return 1f / resources().getConfiguration().fontScale;
    }

    /** Text for the dark images: the plain colours. */
    public void applyDarkText(CustomButton button) {
        // Colour index 0 from each of the text, pressed and disabled tables.
        button.setTextColors(Fonts.textColors[0], Fonts.pressedColors[0], Fonts.disabledColors[0]);
    }

    /** Text for the light images: the light colours, over a shadow. */
    public void applyLightText(CustomButton button) {
        button.setTextColors(Fonts.textColors[2], Fonts.pressedColors[2], Fonts.disabledColors[2]);
        // Index 2 colours, plus an opaque black shadow of radius 1 offset 1 downward.
        button.setShadowLayer(1, 0, 1, 0xff000000);
    }

    public void clearTextStyle(CustomButton button) {
        // A radius of 0 removes the shadow.
        button.setShadowLayer(0, 0, 0, 0);
    }

    /** A row's label, in at most lines lines. */
    public VerticalDynamicSolidTwWithToolTip attachToolTip(VerticalDynamicSolidTwWithToolTip label, int lines) {
        // Returns the same label it was given, now capped at the given line count.
        label.setMaxLines(lines);
        return label;
    }

    /** The page gets the panel look before its views are set up. */
    public void prepareContent() {
        // Applies the shared style to the whole inflated layout.
        ViewUtils.applyStyle(layout);
    }

    /** The handler draws the rows, the mode's name and the tracks' states once the page is set up. */
    public void finishSetup() {
        // The redraw does not run here; it waits in uiHandler's queue.
        uiHandler.sendEmptyMessage(0);
    }

    /** The position panel in the detail container: back, forward, loop and the position's text. */
    public MeterConfig wrapDetail(View detail, SequencerScreen seq) {
        // Looks up the back, forward, loop and info views inside the detail container, not the
        // whole layout.
        MeterConfig config = new MeterConfig();
        config.backButton = (CustomButton) detail.findViewById(R.id.detailBackButton);
        config.forwardButton = (CustomButton) detail.findViewById(R.id.detailForwardButton);
        config.loopToggle = (CustomToggleButton) detail.findViewById(R.id.detailLoopToggle);
        config.infoLabel = (DynamicTextView) detail.findViewById(R.id.detailInfoLabel);
        return config;
    }

    /** The strip area's views are the step lights (channel strips), told to the listener. */
    public void bindChannelStrips(View area, ViewUtils.MixerListener listener) {
        // The area must be a ViewGroup; each child becomes one ChannelStrip, in child order.
        ViewGroup group = (ViewGroup) area;
        ChannelStrip[] strips = new ChannelStrip[group.getChildCount()];
        for (int i = 0; i < strips.length; i++) {
            strips[i] = new ChannelStrip();
            strips[i].view = group.getChildAt(i);
        }
        // The listener is told at once with no sequence info; an area with no children still
        // passes an empty array.
        listener.onChannelsChanged(strips, null);
    }

    public void bindExtraPanel(View panel, View.OnClickListener listener) {
        // The panel's clicks go to the given listener; only the full setup calls this.
        panel.setOnClickListener(listener);
    }

    /** A tap on the extra panel opens the pad dialog of the selected track. */
    public View.OnClickListener extraPanelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the tabbed dialog for the sequencer's current slot, with null as the second
            // argument.
            showTabbedDialog(sequencer.currentSlot, null);
        }
    };
}
