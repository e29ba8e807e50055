package unnamed;

import android.view.View;

import com.jalvilix.android.common.view.CustomButton;

/** Labels and view state shared by the screens. */
public abstract class ViewUtils {
    /** The activity was started while the app played on in the background. */
    public static boolean startedInBackgroundMode = false;
    /** Stop playback once the screen locks while the app is in the background. */
    public static boolean lockWatchEnabled = true;

    /** Gives a dialog or page section the app's panel look. */
    public static void applyStyle(View section) {
        section.setBackgroundColor(0xff263238);
    }

    public static CustomButton findButton(View parent, int id) {
        return (CustomButton) parent.findViewById(id);
    }

    public static CustomButton setupButton(View parent, int id, boolean enabled) {
        CustomButton button = findButton(parent, id);
        button.setEnabled(enabled);
        return button;
    }

    public static void hideView(View parent, int id) {
        parent.findViewById(id).setVisibility(View.GONE);
    }

    /** A track's name: A, B, C ... */
    public static String trackName(int track) {
        return String.valueOf((char) ('A' + track));
    }

    public static String patternTrackLabel(int track) {
        return "Pattern Track " + trackName(track);
    }

    public static String sampleTrackLabel(int track) {
        return "Sample Track " + trackName(track);
    }

    public static String patternLabel(int index) {
        return "Pattern " + (index + 1);
    }

    public static String bankLabel(int index) {
        return "Bank " + (char) ('A' + index);
    }

    /** Paddings of the editor's page rows, in pixels. */
    public static int padTop = dp(4);
    public static int padStart = dp(8);
    public static int padEnd = dp(8);

    static int dp(int value) {
        return (int) Listeners.dpToPx(value);
    }

    public static void applyPadding(View view, int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
    }

    /** A number as the value buttons show it. */
    public static String formatLabel(int value) {
        return String.valueOf(value);
    }

    /** The dialog shown last over the editor, and whether another app is open for a result. */
    public static android.app.Dialog activeDialog;
    public static boolean externalActivityStarted;
    public static boolean pendingResult;

    /** Margins and insets of the editor's panels, in pixels. */
    public static int verticalMargin = dp(4);
    public static int leftMargin = dp(8);
    public static int rightMargin = dp(8);
    public static float sideInset = dp(16);
    public static int topInset = dp(8);
    public static int bottomInset = dp(8);

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    public static <T extends View> T findViewEnabled(View parent, int id, boolean enabled) {
        T view = findView(parent, id);
        view.setEnabled(enabled);
        return view;
    }

    public static void applyMargins(View view, float left, float top, float right, float bottom) {
        android.view.ViewGroup.MarginLayoutParams params = (android.view.ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins((int) left, (int) top, (int) right, (int) bottom);
        view.setLayoutParams(params);
    }

    public static void styleDialog(View view) {
        applyStyle(view);
    }

    public static void styleLabel(View view) {
        setBoldFont(view);
    }

    public static void styleSpacer(View view) {
        view.setBackgroundColor(0xff37474f);
    }

    public static void setBoldFont(View view) {
        ((android.widget.TextView) view).setTypeface(Fonts.typeface, Fonts.style);
    }

    /** A number as the user counts: one-based. */
    public static String formatIndex(int index) {
        return String.valueOf(index + 1);
    }

    /** A pattern slot: its bank's letter and place, A01..A16, B01... */
    public static String formatSlot(int index) {
        return TextUtil.format(index, 16);
    }

    public static String formatSlotTitle(int index) {
        return patternLabel(index);
    }

    public static String slotLabel(int index) {
        return patternLabel(index);
    }

    public static String pageLabel(int page) {
        return formatIndex(page);
    }

    public static String stepLabel(int step) {
        return formatIndex(step);
    }

    /** The export's status message id shown while an export runs. */
    public static int exportStatus = 5;
    /** Another app was opened for a result. */
    public static boolean externalActivityPending;

    public static void applyHeaderStyle(View header) {
        applyStyle(header);
    }

    /** A button that reports holds (long presses) when holdable. */
    public static CustomButton findHoldButton(View parent, int id, boolean holdable) {
        CustomButton button = findButton(parent, id);
        button.setLongClickable(holdable);
        return button;
    }

    public static String formatTrackName(int track) {
        return "T" + formatIndex(track);
    }

    public static String formatSampleName(int track) {
        return "S" + formatIndex(track);
    }

    public static String instrumentLabel(int track) {
        return StringRes.controllerLabel(track);
    }

    /* The pad dialog's and the parameter menu's views (ParameterEditor, ParameterDialogs). */

    /** A drum track (pad) as the pad dialog names it: S1, S2... (see formatSampleName). */
    public static String getPadName(int pad) {
        return formatSampleName(pad);
    }

    /** A position (track, step) as the user counts: one-based. */
    public static String formatPosition(int position) {
        return formatIndex(position);
    }

    /** A button that shows a setting: its text, and selected while the setting is on. */
    public static void setButtonState(CustomButton button, boolean on, String text) {
        button.setText(text);
        button.setSelected(on);
    }

    public static com.jalvilix.android.common.view.CustomToggleButton findToggleButton(View parent, int id) {
        return (com.jalvilix.android.common.view.CustomToggleButton) parent.findViewById(id);
    }

    public static com.jalvilix.android.common.view.CustomToggleButton findGroupToggleButton(View parent, int id) {
        return findToggleButton(parent, id);
    }

    /** A button whose action is locked (see BaseActivity2.isUnlocked): shown, but it does not act. */
    public static CustomButton findLockedButton(View parent, int id) {
        return setupButton(parent, id, false);
    }

    public static View findButtonView(View parent, int id, boolean holdable) {
        return findHoldButton(parent, id, holdable);
    }

    public static void setupPanel(View panel) {
        styleDialog(panel);
    }

    public static void setupLayout(View panel) {
        styleDialog(panel);
    }

    /**
     * The options of an assign (the parameter menu's and the pad dialog's): the shape written
     * into the steps, kept in AppFlags.chooserShape.
     */
    public static View shapeOptionsView(android.content.Context context) {
        int[] names = {StringIds.chooserRandom, StringIds.chooserRampUp, StringIds.chooserRampDown};
        int[] shapes = {PositionChooser.RANDOM, PositionChooser.RAMP_UP, PositionChooser.RAMP_DOWN};
        return choiceView(context, names, shapes, AppFlags.chooserShape, new ChoiceListener() {
            @Override
            public void onChosen(int value) {
                AppFlags.chooserShape = value;
            }
        });
    }

    /** Told the value of the choice made in a choiceView. */
    public interface ChoiceListener {
        void onChosen(int value);
    }

    /** A list of choices (string ids), one of them checked: the one whose value is current. */
    public static View choiceView(android.content.Context context, int[] names, final int[] values, int current,
            final ChoiceListener listener) {
        android.widget.RadioGroup group = new android.widget.RadioGroup(context);
        for (int i = 0; i < names.length; i++) {
            final int value = values[i];
            android.widget.RadioButton button = new android.widget.RadioButton(context);
            button.setText(names[i]);
            button.setChecked(value == current);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onChosen(value);
                }
            });
            group.addView(button);
        }
        return group;
    }

    /** A value 0..127 to choose, starting at value and shown as it changes. */
    public static View valueView(android.content.Context context, int value, final ChoiceListener listener) {
        final android.widget.TextView label = new android.widget.TextView(context);
        label.setText(context.getString(StringIds.valueLabel, value));
        android.widget.SeekBar bar = new android.widget.SeekBar(context);
        bar.setMax(127);
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                label.setText(seekBar.getContext().getString(StringIds.valueLabel, progress));
                listener.onChosen(progress);
            }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
            }
        });
        android.widget.LinearLayout view = new android.widget.LinearLayout(context);
        view.setOrientation(android.widget.LinearLayout.VERTICAL);
        view.addView(label);
        view.addView(bar);
        return view;
    }

    // Selection lists
    /** A drum track (kind 0) and a synth track (kind 1) as the long-press edit of a slot names them. */
    public static String rowLabel(int track) {
        return formatSampleName(track);
    }

    public static String rowLabelShort(int track) {
        return formatTrackName(track);
    }

    // MixerPage
    /** Told when the channel strips of a page's strip area are made (MixerPage.bindChannelStrips). */
    public interface MixerListener {
        void onChannelsChanged(ChannelStrip[] strips, SequenceInfo info);
    }

    /** Paddings of a page's frame, in pixels. */
    public static float framePadding = dp(4);
    public static float frameTopPadding = dp(8);

    /**
     * Pads a view, and the view inside it when one is given, by the four sizes; a frame also gets
     * the panel look.
     */
    public static void applyPadding(View view, View inner, float left, float top, float right, float bottom, boolean frame) {
        view.setPadding((int) left, (int) top, (int) right, (int) bottom);
        if (inner != null) {
            inner.setPadding((int) left, (int) top, (int) right, (int) bottom);
        }
        if (frame) {
            applyStyle(view);
        }
    }

    /** A value's text in its frame: the frame gets the spacer look, the text at most lines lines. */
    public static void bindValueText(View frame, android.widget.TextView text, int lines) {
        styleSpacer(frame);
        text.setMaxLines(lines);
    }

    public static void setButtonLabel(CustomButton button, String label) {
        button.setText(label);
    }

    /** The controls' typeface in the style given (Typeface.BOLD, ITALIC ...). */
    public static android.graphics.Typeface createTextStyle(int style) {
        return android.graphics.Typeface.create(Fonts.typeface, style);
    }

    // AbstractMixerScreen
    /** Margins of the pages' panels, in pixels. */
    public static float smallMargin = dp(4);
    public static float mediumMargin = dp(8);
    public static float largeMargin = dp(16);

    /**
     * Sets the view's padding; frame and overlay are the library's options for a framed panel and
     * for the app overlay, which the plain panels here go without.
     */
    public static void applyInsets(View view, Object frame, float left, float top, float right, float bottom, boolean overlay) {
        applyPadding(view, (int) left, (int) top, (int) right, (int) bottom);
    }

    /** The screen's scale for a kind of view (0 buttons): its display density. */
    public static float getScale(int kind) {
        return Listeners.dpToPx(1);
    }

    public static void setButtonText(CustomButton button, String text) {
        button.setText(text);
    }

    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }

    // PlayerScreen

    /** Spacings of the drum machine page's groups, in dp. */
    public static final float SPACING_TINY = 1f;
    public static final float SPACING_INNER = 2f;
    public static final float SPACING_MEDIUM = 4f;
    public static final float SPACING_LARGE = 8f;

    /** Binds the rows of a channel strip area (see BaseActivity2.attachListener). */
    public interface ChannelRowBinder {
        void bindRows(ChannelStrip[] rows, SequenceInfo info);
    }

    /** A button's label. */
    public static void setLabel(android.widget.TextView button, String label) {
        button.setText(label);
    }

    /** A background of one colour, with no image (0 is none at all). */
    public static android.graphics.drawable.Drawable blankTint(int color) {
        return new android.graphics.drawable.ColorDrawable(color);
    }

    /** Two groups, the open and the export one, take the same padding (dp) at each side. */
    public static void linkViews(View first, View second, float left, float top, float right, float bottom) {
        for (View view : new View[]{first, second}) {
            view.setPadding((int) Listeners.dpToPx(left), (int) Listeners.dpToPx(top), (int) Listeners.dpToPx(right), (int) Listeners.dpToPx(bottom));
        }
    }

    /** The two ends of a label pair share one background, the start's. */
    public static void pairViews(View start, View end) {
        end.setBackground(start.getBackground());
    }

    public static void styleSurface(View surface) {
        surface.setBackgroundColor(0xff222c31);
    }

    public static void styleHeader(View header) {
        header.setBackgroundColor(0xff37474f);
    }

    /** A label group and its value text: the text centred, on as many lines as lines. */
    public static void setLabelStyle(View label, com.jalvilix.android.common.view.DynamicTextView text, int lines) {
        label.setBackgroundColor(0xff263238);
        text.setGravity(android.view.Gravity.CENTER);
        text.setMaxLines(lines);
    }

    /** An info text of the sample panel: small, light, on one line. */
    public static void setTextStyle(com.jalvilix.android.common.view.DynamicTextView text) {
        text.setTextColor(0xffcfd8dc);
        text.setSingleLine(true);
    }
}
