package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.jalvilix.android.common.seekbar.CustomProgressBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicTextView;
import com.jalvilix.android.common.xypad.XyPad;

/**
 * The arp/sample panel of the screen: its step grid and whether it is in step record, the play
 * indicator, the value texts of its three display modes (one shows at a time), the selected value,
 * and one meter per voice; the sliders of the sample (start, end, loop start and end, attack,
 * release, pitch, fine tune, volume, pan) and its filter pad.
 * <p>
 * bindControls(SamplePanelState) binds them: pitchBar tune or coarse pitch (parameter 0 or 1),
 * releaseBar decay (31), attackBar (5), panBar split depth (32), volumeBar level (3), fineTuneBar
 * note (4), endBar and loopStartBar parameters 11 and 12 (the pad sets both), loopEndBar the loop
 * length (16 or 30 by layout mode), startBar the offset (29). Each slider has a view beside it (a
 * button or its value text; resetA..resetJ in the sliders' order A to J: pitch, release, attack,
 * pan, volume, fine tune, end, loop start, loop end, start): a tap shows the slider's value and a
 * long press resets it. The panel
 * also has the enable toggle, seven option toggles (A to G, each with its checked state), eight
 * mode buttons, three stereo buttons, the switch, step, map and fill buttons and the bank A and B
 * buttons; offsetX and offsetY are the texts put before the pad's x and y values. It is also the
 * voice edit panel that shows the selected track's values: showVoice names its bars for that.
 */
public class SamplePanelState extends VoiceEditPanel {
    public StepGrid stepGrid;
    public boolean stepRecord;
    public View root;
    public View playIndicator;
    public DynamicTextView valueText;
    public DynamicTextView primaryText;
    public DynamicTextView secondaryText;
    public DynamicTextView tertiaryText;
    public CustomProgressBar[] meters;
    public VerticalSeekBar startBar;
    public VerticalSeekBar endBar;
    public VerticalSeekBar loopStartBar;
    public VerticalSeekBar loopEndBar;
    public VerticalSeekBar attackBar;
    public VerticalSeekBar releaseBar;
    public VerticalSeekBar pitchBar;
    public VerticalSeekBar fineTuneBar;
    public VerticalSeekBar volumeBar;
    public VerticalSeekBar panBar;
    public XyPad filterPad;
    public CustomToggleButton enableToggle;
    public boolean enableFlag;
    public View resetA;
    public View resetB;
    public View resetC;
    public View resetD;
    public View resetE;
    public View resetF;
    public View resetG;
    public View resetH;
    public View resetI;
    public View resetJ;
    public CustomToggleButton toggleA;
    public boolean flagA;
    public CustomToggleButton toggleB;
    public boolean flagB;
    public CustomToggleButton toggleC;
    public boolean flagC;
    public CustomToggleButton toggleD;
    public boolean flagD;
    public CustomToggleButton toggleE;
    public boolean flagE;
    public CustomToggleButton toggleF;
    public boolean flagF;
    public CustomToggleButton toggleG;
    public boolean flagG;
    public CustomButton modeButton1;
    public CustomButton modeButton2;
    public CustomButton modeButton3;
    public CustomButton modeButton4;
    public CustomButton modeButton5;
    public CustomButton modeButton6;
    public CustomButton modeButton7;
    public CustomButton modeButton8;
    public CustomToggleButton stereoA;
    public boolean stereoAFlag;
    public CustomToggleButton stereoB;
    public boolean stereoBFlag;
    public CustomToggleButton stereoC;
    public boolean stereoCFlag;
    public CustomButton switchButton;
    public CustomButton stepButton;
    public CustomButton mapButton;
    public CustomButton fillButton;
    public CustomButton bankA;
    public CustomButton bankB;
    public String offsetX = "";
    public String offsetY = "";
    /** 0 or another layout: slider I drives parameter 16 in layout 0, else 30. */
    public int layoutMode;

    /** The bars of the voice edit panel are these sliders, by the parameters they set. */
    public void showVoice() {
        levelBar = pitchBar;
        param31Bar = releaseBar;
        param5Bar = attackBar;
        param32Bar = panBar;
        param3Bar = volumeBar;
        param4Bar = fineTuneBar;
        xyPad = filterPad;
        param11Bar = endBar;
        param12Bar = loopStartBar;
        depthBar = loopEndBar;
        rateBar = startBar;
    }

    public void setStepRecord(boolean on) {
        stepRecord = on;
    }

    public void setAnimationA(boolean playing) {
        playIndicator.setActivated(playing);
    }

    public void refresh() {
        stepGrid.invalidateAll();
    }

    public void setValue(byte value) {
        valueText.setText(String.valueOf(value));
    }

    public void setEnabled(boolean enabled) {
        root.setEnabled(enabled);
        root.setAlpha(enabled ? 1.0f : 0.5f);
    }

    /** value runs from 0 to 1 over the voice's meter. */
    public void updateMeters(int voice, float value) {
        CustomProgressBar meter = meters[voice];
        meter.setProgress(Math.round(value * meter.getMax()));
    }

    public void showPrimary(int value) {
        show(primaryText, value);
    }

    public void showSecondary(int value) {
        show(secondaryText, value);
    }

    public void showTertiary(int value) {
        show(tertiaryText, value);
    }

    /** The enable toggle shows whether the panel is on. */
    public void setActive(boolean active) {
        enableToggle.setChecked(active);
    }

    /** The panel is lit while it is on. */
    public void applyPendingRefresh(boolean on) {
        root.setActivated(on);
    }

    /** Declining the confirmation leaves toggle A (the pitch/speed switch) off. */
    public void setRecordingEnabled(boolean on) {
        toggleA.setChecked(on);
    }

    public void setStickyState(boolean sticky) {
        toggleB.setChecked(sticky);
    }

    /** In sticky mode a touch drags the sliders and the pad from where they are. */
    public void setDualMode(boolean sticky) {
        for (VerticalSeekBar bar : new VerticalSeekBar[]{startBar, endBar, loopStartBar, loopEndBar,
                attackBar, releaseBar, pitchBar, fineTuneBar, volumeBar, panBar}) {
            bar.releasedFlag = sticky;
        }
        filterPad.releasedFlag = sticky;
    }

    public void setSwitchValue(byte value) {
        switchButton.setText(String.valueOf(value));
    }

    /** Toggle E is lit while keyboard sync is on. */
    public void setKbSync(boolean on) {
        toggleE.setActivated(on);
    }

    /** The step button shows the step count, lit while inverted. */
    public void setCurrentByte(byte steps) {
        stepButton.setText(String.valueOf(steps));
    }

    public void setInvert(boolean on) {
        stepButton.setActivated(on);
    }

    /** The map button shows the roll direction, lit while the roll accent is on. */
    public void setRollDirection(byte direction) {
        mapButton.setText(String.valueOf(direction));
    }

    public void setRollAccent(boolean on) {
        mapButton.setActivated(on);
    }

    public void setBankIndex(int bank) {
        bankA.setSelected(bank == 0);
        bankB.setSelected(bank == 1);
    }

    public void setLayoutMode(int mode) {
        layoutMode = mode;
    }

    private void show(DynamicTextView text, int value) {
        primaryText.setVisibility(text == primaryText ? View.VISIBLE : View.GONE);
        secondaryText.setVisibility(text == secondaryText ? View.VISIBLE : View.GONE);
        tertiaryText.setVisibility(text == tertiaryText ? View.VISIBLE : View.GONE);
        text.setText(String.valueOf(value));
    }

    // PlayerScreen: the drum machine page's sample panel: ten sliders with their value texts, the
    // split, lock sound, lock folder and sync toggles, eight more toggles, fourteen buttons (random
    // high and low, envelope shape, waveform, ratio, tph, eight sources), the filter pad, the
    // info texts, the images of the buttons' states and their labels.
    public VerticalSeekBar gainSeek, startSeek, hpSeek, lpSeek, poSeek, reSeek, seekSeven,
            seekEight, seekNine, seekTen;
    public DynamicTextView gainText, startText, hpText, poText, reText, samplesInfo, fileInfo,
            typeInfo, textTen, textEleven, textTwelve, textThirteen;
    public String gainLabel, altGainLabel, labelA, labelB, labelC, labelD, labelE, labelF, labelG,
            labelH, labelI, labelJ, labelK, labelL, labelM, labelN, labelO, labelP;
    public View lpText, headerView, footerView, sampleInfoGroup, viewA, viewB;
    public CustomToggleButton splitButton, lockSoundButton, lockButton, prevButton, toggleFive,
            toggleSix, toggleSeven, toggleEight, toggleNine, toggleTen, toggleEleven, toggleTwelve;
    public Drawable lockSelectedBg, lockBg, drawOne, drawTwo, drawThree, drawFour, drawFive,
            drawSix, drawSeven, drawEight, drawNine, drawTen, drawEleven, drawTwelve, drawThirteen,
            drawFourteen, drawFifteen, drawSixteen, drawSeventeen, drawEighteen, drawNineteen,
            drawTwenty, drawTwentyOne, drawTwentyTwo, drawTwentyThree, drawTwentyFour,
            drawTwentyFive, drawTwentySix, drawTwentySeven, drawTwentyEight, drawTwentyNine,
            drawThirty, drawThirtyOne, drawThirtyTwo, drawThirtyFour, drawThirtyThree,
            drawThirtyFive, drawThirtySix, drawThirtySeven, drawThirtyEight, drawThirtyNine,
            drawForty, drawFortyTwo, drawFortyOne, drawFortyThree, drawFortyFour, drawFortyFive,
            drawFortySix;
    public CustomButton buttonOne, buttonTwo, buttonThree, buttonFour, buttonFive, buttonSeven,
            buttonEight, buttonNine, buttonTen, buttonEleven, buttonTwelve, buttonFourteen,
            buttonThirteen, buttonSix;
    public XyPad pad;
    /** The longest name the panel's texts show. */
    public int nameLength;

    public SamplePanelState() {
    }

    public SamplePanelState(int nameLength) {
        this.nameLength = nameLength;
    }

    /** The lock folder toggle shows its selected image while the file browser previews samples. */
    public void setPreviewState(boolean preview) {
        lockButton.setBackground(preview ? lockSelectedBg : lockBg);
    }

    /**
     * The page's views under the binder's names. Sliders by what they set: gain the level,
     * start the offset, hp and lp the two filter values (the pad's), po the pitch, re the
     * release, and in order random volume, tsi, sustain and hold the attack, the split depth, the
     * note and the loop length; each value text is the button beside its slider. The split toggle
     * switches the panel on; the other toggles but the lock folder one are toggles A to G and the
     * stereo toggles in their order; the eight source buttons are the mode buttons; random high and
     * low are the banks, envelope shape the map, waveform the fill (the channel type), ratio the
     * switch and tph the step button. The header is the panel, the footer its play indicator, the
     * sample, file and type texts its three value texts. The page has no step grid of its own.
     */
    public void join() {
        volumeBar = gainSeek;
        startBar = startSeek;
        endBar = hpSeek;
        loopStartBar = lpSeek;
        pitchBar = poSeek;
        releaseBar = reSeek;
        attackBar = seekSeven;
        panBar = seekEight;
        fineTuneBar = seekNine;
        loopEndBar = seekTen;
        resetE = gainText;
        resetJ = startText;
        resetG = hpText;
        resetH = lpText;
        resetA = poText;
        resetB = reText;
        resetC = textTen;
        resetD = textEleven;
        resetF = textTwelve;
        resetI = textThirteen;
        filterPad = pad;
        enableToggle = splitButton;
        toggleA = lockSoundButton;
        toggleB = prevButton;
        toggleC = toggleFive;
        toggleD = toggleSix;
        toggleE = toggleSeven;
        toggleF = toggleEight;
        toggleG = toggleNine;
        stereoA = toggleTen;
        stereoB = toggleEleven;
        stereoC = toggleTwelve;
        modeButton1 = buttonSeven;
        modeButton2 = buttonEight;
        modeButton3 = buttonNine;
        modeButton4 = buttonTen;
        modeButton5 = buttonEleven;
        modeButton6 = buttonTwelve;
        modeButton7 = buttonThirteen;
        modeButton8 = buttonFourteen;
        bankA = buttonOne;
        bankB = buttonTwo;
        mapButton = buttonThree;
        fillButton = buttonFour;
        switchButton = buttonFive;
        stepButton = buttonSix;
        root = headerView;
        playIndicator = footerView;
        valueText = samplesInfo;
        primaryText = samplesInfo;
        secondaryText = fileInfo;
        tertiaryText = typeInfo;
        stepGrid = new StepGrid();
    }
}
