package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.CompoundButton;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.xypad.XyPad;

/**
 * The screen keeps view state such as pendingRefresh, stickyMode and layoutMode in its own fields,
 * so the state outlives any single bound panel.
 */
public class SequencerScreen extends Sequencer implements StepListener, LevelListener, MessageHandler {

    public TrackSlot[] trackSlots;
    public MixerSink linkSink;
    public boolean pendingRefresh;
    public boolean stickyMode;
    public TransportLayout controlsPanel;
    public StepSequencerEngine arpController;
    public SamplePanelState samplePanel;
    public StepLayout detailPanel;
    public LayerRange firstRange;
    public LayerRange secondRange;
    public ChannelSlot[] channelSlots;
    public boolean fxEnabled;
    public boolean fxLinked;
    public int layoutMode;
    public Runnable pendingTask;
    public ModulationSource modSource;

    /**
     * Wires every control on the panel to parameter sends, then restores the screen's layout,
     * enable and sticky state into it and makes it the current sample panel. Each slider fixes its
     * range here, so the value mappings in the listeners rely on these maxima.
     */
    public void bindControls(final SamplePanelState panel) {

        panel.enableToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean checked) {
                // A checked-change listener also fires on programmatic setChecked calls, so
                // panel.enableFlag tracks every change, while the click listener below reacts only
                // to user taps.
                panel.enableFlag = checked;
            }
        });
        panel.enableToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CompoundButton) v).isChecked();
                // Stored on the screen, not the panel, so bindControls can restore the state into
                // a newly bound panel at the end.
                pendingRefresh = checked;
                panel.setActive(checked);
                refreshDisplay();
            }
        });

        // Display mode 2 shows a bipolar value around the slider centre, otherwise half the progress

        final VerticalSeekBar seekA = panel.sliderA;
        seekA.setMax(200);
        seekA.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar s, int p, boolean fromUser) {

                // Programmatic progress changes are ignored so only user moves send a parameter;
                // the long-click defaults pass true to get past this check.
                if (!fromUser)
                    return;

                // The display mode is read on every move, so a preference change takes effect
                // without rebinding.
                if (Preferences.displayMode == 2) {

                    // Progress 0..200 maps to -100..100, which fits a byte; for example p = 150
                    // gives 50.
                    byte tuneValue = (byte) (p - 100);
                    sendParamChange(tuneParam(SequencerScreen.this), 0, tuneValue, false, 7);
                    seekA.showValue(Formatter.format(tuneValue));

                } else {

                    // Progress 0..200 halves to 0..100; for example p = 170 gives 85.
                    byte coarseValue = (byte) (p / 2);
                    sendParamChange(pitchParam(SequencerScreen.this), 1, coarseValue, false, 4);
                    seekA.showValue(String.valueOf(coarseValue));
                }
            }
        });

        panel.resetA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int p = seekA.getProgress();

                if (Preferences.displayMode == 2) {
                    // A tap only redraws the label from the current progress and sends nothing;
                    // the long-click sends the default.
                    seekA.showValue(Formatter.format(p - 100));
                } else {
                    seekA.showValue(String.valueOf(p / 2));
                }
            }
        });

        panel.resetA.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The default is progress 110 (shown as +10) in display mode 2 and 170 (shown as
                // 85) otherwise.
                int def = (Preferences.displayMode == 2) ? 110 : 170;

                // The listener is invoked directly with fromUser true so the default passes the
                // guard and is sent; this call alone does not set the slider's progress.
                seekA.getOnSeekBarChangeListener().onProgressChanged(seekA, def, true);

                refreshDisplay();
                // The label is set after refreshDisplay so the default value is what remains
                // shown.
                if (Preferences.displayMode == 2) {
                    seekA.showValue(Formatter.format(def - 100));
                } else {
                    seekA.showValue(String.valueOf(def / 2));
                }

                return true;
            }
        });

        final VerticalSeekBar seekB = panel.sliderB;
        seekB.setMax(200);
        seekB.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar s, int p, boolean fromUser) {

                if (!fromUser)
                    return;

                // Progress 0..200 centres to -100..100; p = 100 gives 0.
                byte decayValue = (byte) (p - 100);
                sendParamChange(decayParam(SequencerScreen.this), 31, decayValue, false, 31);
                seekB.showValue(Formatter.format(decayValue));
            }
        });

        panel.resetB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekB.showValue(Formatter.format(seekB.getProgress() - 100));
            }
        });

        panel.resetB.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // 200 / 2 = 100, which sends 0.
                int def = seekB.getMax() / 2;

                seekB.getOnSeekBarChangeListener().onProgressChanged(seekB, def, true);

                refreshDisplay();
                seekB.showValue(Formatter.format(def - 100));

                return true;
            }
        });

        final VerticalSeekBar seekC = panel.sliderC;
        seekC.setMax(240);
        seekC.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar s, int p, boolean fromUser) {

                if (!fromUser)
                    return;

                // Max is 240 here, so the centred value spans -120..120, still inside the byte
                // range of -128..127; p = 60 gives -60.
                byte dampValue = (byte) (p - 120);
                sendParamChange(attackParam(SequencerScreen.this), 5, dampValue, false, 8);
                seekC.showValue(Formatter.format(dampValue));
            }
        });

        panel.resetC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekC.showValue(Formatter.format(seekC.getProgress() - 120));
            }
        });

        panel.resetC.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // 240 / 2 = 120, which sends 0.
                int def = seekC.getMax() / 2;

                seekC.getOnSeekBarChangeListener().onProgressChanged(seekC, def, true);

                refreshDisplay();
                seekC.showValue(Formatter.format(def - 120));

                return true;
            }
        });

        final VerticalSeekBar seekD = panel.sliderD;
        seekD.setMax(240);
        seekD.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar s, int p, boolean fromUser) {

                if (!fromUser)
                    return;

                // Same -120..120 mapping as slider C.
                byte splitValue = (byte) (p - 120);
                GridBase arpState = activeBank();
                sendParamChange(filterParam(SequencerScreen.this), 32, splitValue, false, 32);
                // The label cast requires the active bank's engine to be a RhythmicFilterEffect;
                // any other engine type throws ClassCastException.
                seekD.showValue(((RhythmicFilterEffect) arpState.engine).depthPercentText(splitValue));
            }
        });

        panel.resetD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = seekD.getProgress();
                GridBase arpState = activeBank();
                seekD.showValue(((RhythmicFilterEffect) arpState.engine).depthPercentText((byte) (p - 120)));
            }
        });

        panel.resetD.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                int def = seekD.getMax() / 2;

                seekD.getOnSeekBarChangeListener().onProgressChanged(seekD, def, true);

                refreshDisplay();
                GridBase arpState = activeBank();
                seekD.showValue(((RhythmicFilterEffect) arpState.engine).depthPercentText((byte) (def - 120)));

                return true;
            }
        });

        panel.toggleA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean checked) {
                panel.flagA = checked;
            }
        });

        panel.toggleA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final boolean checked = ((CompoundButton) v).isChecked();
                Resources res = v.getResources();

                // Ask for confirmation first unless the user turned the dialog off
                if (ThemeUtil.PrefsStore(v.getContext()).getBoolean("showPitchSpeedIndConfirm", true) && checked) {

                    // The dialog appears only when the toggle turns on and the preference is still
                    // true; turning it off, or having the dialog disabled, applies the change at
                    // once below.
                    String paramName = StringRes.resolve(rateParam(SequencerScreen.this));
                    final Context ctx = v.getContext();

                    DialogHelper.showConfirm(
                        ctx,
                        res.getString(PitchStrings.titleRes, paramName),
                        res.getString(PitchStrings.messageRes, paramName),
                        "showPitchSpeedIndConfirm",
                        new SimpleCallback() {
                            @Override
                            public void onAccept() {
                                // On accept the change is applied with dirParam; the immediate
                                // path uses gateParam.
                                setPlaying(checked, dirParam(SequencerScreen.this));
                            }
                        },
                        new SimpleCallback() {
                            @Override
                            public void onAccept() {
                                // Declining does not send the change; it calls
                                // setRecordingEnabled(false) on the panel.
                                panel.setRecordingEnabled(false);
                            }
                        }
                    );

                } else {

                    setPlaying(checked, gateParam(SequencerScreen.this));
                }
            }
        });

        final VerticalSeekBar seekE = panel.sliderE;
        seekE.setMax(100);
        seekE.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar s, int p, boolean fromUser) {

                if (!fromUser)
                    return;

                // Progress 0..100 fits a byte unchanged.
                byte lfoSpeedValue = (byte) p;
                sendParamChange(levelParam(SequencerScreen.this), 3, lfoSpeedValue, false, 5);
                seekE.showValue(String.valueOf(lfoSpeedValue));
            }
        });

        panel.resetE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekE.showValue(String.valueOf(seekE.getProgress()));
            }
        });

        panel.resetE.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The default for this slider is its minimum.
                int def = 0;

                seekE.getOnSeekBarChangeListener().onProgressChanged(seekE, def, true);

                refreshDisplay();
                seekE.showValue(String.valueOf(def));

                return true;
            }
        });

        final VerticalSeekBar seekF = panel.sliderF;
        seekF.setMax(100);
        seekF.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar s, int p, boolean fromUser) {

                if (!fromUser)
                    return;

                byte noteOctaveValue = (byte) p;
                sendParamChange(noteParam(SequencerScreen.this), 4, noteOctaveValue, false, 6);
                seekF.showValue(String.valueOf(noteOctaveValue));
            }
        });

        panel.resetF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekF.showValue(String.valueOf(seekF.getProgress()));
            }
        });

        panel.resetF.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The default for this slider is its maximum, 100.
                int def = seekF.getMax();

                seekF.getOnSeekBarChangeListener().onProgressChanged(seekF, def, true);

                refreshDisplay();
                seekF.showValue(String.valueOf(def));

                return true;
            }
        });

        panel.toggleB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean checked) {
                panel.flagB = checked;
            }
        });
        panel.toggleB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CompoundButton) v).isChecked();
                // Kept on the screen so bindControls can restore sticky mode into the next panel
                // it binds.
                stickyMode = checked;
                panel.setStickyState(checked);
                refreshDisplay();
            }
        });

        final XyPad dirPad = panel.xyPad;
        // With range 100 by 100 the coordinates stay within 0..100 and fit the byte casts below.
        dirPad.setRange(100, 100);
        dirPad.setOnXyPadChangeListener(new XyListener() {
            @Override
            public void onPositionChanged(XyPad pad, int x, int y, boolean fromUser) {

                if (!fromUser)
                    return;

                RhythmicFilterEffect arpState = (RhythmicFilterEffect) activeBank().engine;
                byte yValue = (byte) y;
                // The pad sends indices 11 and 12, the same indices that sliders G and H send, so
                // moving the pad changes the values those sliders drive. Y is sent before x.
                sendParamChange(yParam(SequencerScreen.this), 11, yValue, false, 1);
                byte xValue = (byte) x;
                sendParamChange(xParam(SequencerScreen.this), 12, xValue, false, 2);

                // Each label is the panel's prefix followed by the name the engine gives for the
                // value.
                dirPad.showValues(panel.offsetX + arpState.phaseNameAt(xValue),
                        panel.offsetY + arpState.filterNameAt(yValue));
            }
        });

        final VerticalSeekBar seekG = panel.sliderG;
        seekG.setMax(100);
        seekG.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar s, int p, boolean fromUser) {

                if (!fromUser)
                    return;

                byte filterCutoffValue = (byte) p;
                GridBase arpState = activeBank();
                sendParamChange(fillParam(SequencerScreen.this), 11, filterCutoffValue, false, 1);
                seekG.showValue(((RhythmicFilterEffect) arpState.engine).filterNameAt(filterCutoffValue));
            }
        });

        panel.resetG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = seekG.getProgress();
                GridBase arpState = activeBank();
                seekG.showValue(((RhythmicFilterEffect) arpState.engine).filterNameAt(p));
            }
        });

        panel.resetG.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The default is 50, the midpoint of 0..100.
                int def = 50;

                seekG.getOnSeekBarChangeListener().onProgressChanged(seekG, def, true);

                refreshDisplay();
                GridBase arpState = activeBank();
                seekG.showValue(((RhythmicFilterEffect) arpState.engine).filterNameAt(def));

                return true;
            }
        });

        final VerticalSeekBar seekH = panel.sliderH;
        seekH.setMax(100);
        seekH.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar s, int p, boolean fromUser) {

                if (!fromUser)
                    return;

                byte filterEmphasisValue = (byte) p;
                GridBase arpState = activeBank();
                sendParamChange(rateParam2(SequencerScreen.this), 12, filterEmphasisValue, false, 2);
                seekH.showValue(((RhythmicFilterEffect) arpState.engine).phaseNameAt(filterEmphasisValue));
            }
        });

        panel.resetH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = seekH.getProgress();
                GridBase arpState = activeBank();
                seekH.showValue(((RhythmicFilterEffect) arpState.engine).phaseNameAt(p));
            }
        });

        panel.resetH.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The default is 25 of 0..100.
                int def = 25;

                seekH.getOnSeekBarChangeListener().onProgressChanged(seekH, def, true);

                refreshDisplay();
                GridBase arpState = activeBank();
                seekH.showValue(((RhythmicFilterEffect) arpState.engine).phaseNameAt(def));

                return true;
            }
        });

        // -------- Mode selectors --------

        panel.modeButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each mode button passes the byte that matches the number in its name, from 1 to
                // 8.
                selectMode((byte) 6);
            }
        });
        panel.modeButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode((byte) 2);
            }
        });
        panel.modeButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode((byte) 5);
            }
        });
        panel.modeButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode((byte) 1);
            }
        });
        panel.modeButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode((byte) 3);
            }
        });
        panel.modeButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode((byte) 4);
            }
        });
        panel.modeButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode((byte) 8);
            }
        });
        panel.modeButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode((byte) 7);
            }
        });

        panel.toggleC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean checked) {
                panel.flagC = checked;
            }
        });
        panel.toggleC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles send 1 or 0 and pass true as the fourth argument, where the sliders pass
                // false.
                byte glideValue = (byte) (((CompoundButton) v).isChecked() ? 1 : 0);
                sendParamChange(holdParam(SequencerScreen.this), 6, glideValue, true, 12);
            }
        });

        panel.stereoA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CompoundButton) v).isChecked();
                // Each stereo button sends its own new state together with the other two stored
                // panel flags, not those buttons' current checked states.
                applyStereoMode(checked, panel.stereoBFlag, panel.stereoCFlag);
            }
        });
        panel.stereoB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CompoundButton) v).isChecked();
                applyStereoMode(panel.stereoAFlag, checked, panel.stereoCFlag);
            }
        });
        panel.stereoC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CompoundButton) v).isChecked();
                applyStereoMode(panel.stereoAFlag, panel.stereoBFlag, checked);
            }
        });

        panel.switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BankGrid arpState = activeBank();
                byte switchValue = computeSwitchValue(arpState);
                sendParamChange(switchParam(SequencerScreen.this), 8, switchValue, true, 24);
                panel.setSwitchValue(switchValue);
            }
        });

        panel.toggleD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean checked) {
                panel.flagD = checked;
            }
        });
        panel.toggleD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte retrigValue = (byte) (((CompoundButton) v).isChecked() ? 1 : 0);
                sendParamChange(flagParam(SequencerScreen.this), 13, retrigValue, true, 23);
            }
        });

        // The parameter this slider drives depends on the layout mode

        final VerticalSeekBar seekI = panel.sliderI;
        seekI.setMax(100);
        seekI.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar s, int p, boolean fromUser) {

                if (!fromUser)
                    return;

                byte loopLengthValue = (byte) p;
                // layoutMode is read on every move, so a later layout change redirects the slider
                // without rebinding: mode 0 sends index 16 with code 22, any other mode index 30
                // with code 18.
                sendParamChange(lengthParam(SequencerScreen.this),
                        layoutMode == 0 ? 16 : 30,
                        loopLengthValue, false,
                        layoutMode == 0 ? 22 : 18);
                seekI.showValue(String.valueOf(loopLengthValue));
            }
        });

        panel.resetI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekI.showValue(String.valueOf(seekI.getProgress()));
            }
        });

        panel.resetI.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The default is 50, the midpoint of 0..100.
                int def = 50;

                seekI.getOnSeekBarChangeListener().onProgressChanged(seekI, def, true);

                refreshDisplay();
                seekI.showValue(String.valueOf(def));

                return true;
            }
        });

        final VerticalSeekBar seekJ = panel.sliderJ;
        seekJ.setMax(100);
        seekJ.setOnSeekBarChangeListener(new SeekListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar s, int p, boolean fromUser) {

                if (!fromUser)
                    return;

                byte noteDivisionValue = (byte) p;
                BankGrid arpState = activeBank();
                sendParamChange(offsetParam(SequencerScreen.this), 29, noteDivisionValue, false, 15);
                // Offset is reapplied only while engine parameter 8 is 1 and parameter 10 is 0,
                // which are the values the toggleE click and long-click write, so it runs only
                // with that toggle on and KB sync off.
                if (arpState.engine.getParamValue(8) == 1 && arpState.engine.getParamValue(10) == 0) applyOffset(SequencerScreen.this, arpState);
                seekJ.showValue(((RhythmicFilterEffect) arpState.engine).noteDivisionName(noteDivisionValue));
            }
        });

        panel.resetJ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GridBase arpState = activeBank();
                seekJ.showValue(((RhythmicFilterEffect) arpState.engine).noteDivisionName(seekJ.getProgress()));
            }
        });

        panel.resetJ.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The default is 30 of 0..100.
                int def = 30;

                seekJ.getOnSeekBarChangeListener().onProgressChanged(seekJ, def, true);

                refreshDisplay();
                GridBase arpState = activeBank();
                seekJ.showValue(((RhythmicFilterEffect) arpState.engine).noteDivisionName(def));

                return true;
            }
        });

        panel.toggleE.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean checked) {
                panel.flagE = checked;
            }
        });
        panel.toggleE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int shiftValue = ((CompoundButton) v).isChecked() ? 1 : 0;
                BankGrid arpState = activeBank();
                setTrackParameter(shiftParam(SequencerScreen.this), 8, (byte) shiftValue, 19);
                // applyStep runs only when the toggle turns on and KB sync (parameter 10) is off,
                // the same condition the division slider checks before applyOffset.
                if (shiftValue != 0 && arpState.engine.getParamValue(10) == 0) applyStep(SequencerScreen.this, arpState);
            }
        });
        panel.toggleE.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                BankGrid arpState = activeBank();
                // The new value is the inverse of what the engine holds now, not of any panel
                // field, so repeated long-clicks alternate even if the panel display lags.
                int inverseValue = (arpState.engine.getParamValue(10) == 1) ? 0 : 1;
                setTrackParameter(invertParam(SequencerScreen.this), 10, (byte) inverseValue, 20);
                panel.setKbSync(inverseValue != 0);
                // applyToggle runs only when KB sync is switched off while parameter 8 is 1;
                // switching it on applies nothing extra.
                if (inverseValue == 0 && arpState.engine.getParamValue(8) == 1) {
                    applyToggle(SequencerScreen.this, arpState);
                }
                panel.toggleE.showHint("KB Sync: " + (inverseValue != 0 ? "ON" : "OFF"));
                return true;
            }
        });

        panel.stepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The step count is narrowed to a byte, so counts above 127 wrap to negative
                // values.
                byte currentStep = (byte) ((RhythmicFilterEffect) activeBank().engine).getStepCount();
                setTrackParameter(rollParam(SequencerScreen.this), 9, currentStep, 16);
                panel.setCurrentByte(currentStep);
            }
        });

        panel.stepButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The inverse of engine parameter 11, so each long-click flips the invert setting.
                int inverseValue = (activeBank().engine.getParamValue(11) == 1) ? 0 : 1;
                setTrackParameter(accentParam(SequencerScreen.this), 11, (byte) inverseValue, 30);
                panel.setInvert(inverseValue != 0);
                CustomButton btn = (CustomButton) v;
                btn.showMessage("Invert: " + (inverseValue != 0 ? "ON" : "OFF"));
                return true;
            }
        });

        // -------- Bank A/B toggle --------

        panel.bankA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panel.setBankIndex(0);
                setZoomLevel(0);
                seekI.refreshValue();
                seekJ.refreshValue();
            }
        });

        panel.bankB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panel.setBankIndex(1);
                setZoomLevel(1);
                seekI.refreshValue();
                seekJ.refreshValue();
            }
        });

        panel.mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BankGrid engineState = activeBank();
                byte rollDirValue = mapDirection(engineState);
                sendValueChange(rollDirParam(SequencerScreen.this), rollDirValue, true, 9);
                panel.setRollDirection(rollDirValue);
            }
        });

        panel.mapButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The inverse of engine parameter 7, so each long-click flips the roll accent.
                int inverseValue = (activeBank().engine.getParamValue(7) == 1) ? 0 : 1;
                setTrackParameter(modeParam(SequencerScreen.this), 7, (byte) inverseValue, 10);
                panel.setRollAccent(inverseValue != 0);
                CustomButton btn = (CustomButton) v;
                btn.showMessage("Roll-Internal Accent: " + (inverseValue != 0 ? "ON" : "OFF"));
                return true;
            }
        });

        panel.toggleF.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean checked) {
                panel.flagF = checked;
            }
        });
        panel.toggleF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte arpValue = (byte) (((CompoundButton) v).isChecked() ? 1 : 0);
                setTrackParameter(dirParam2(SequencerScreen.this), 0, arpValue, 11);
            }
        });

        panel.toggleG.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean checked) {
                panel.flagG = checked;
            }
        });
        panel.toggleG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CompoundButton) v).isChecked();
                activeBank().bankFlag = checked;
            }
        });

        panel.fillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cycleStepMode(stepParam(SequencerScreen.this));
                sendCurrentValue();
            }
        });

        panel.fillButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                TrackGrid arpState = activeBank();
                // This sends the negation of the current needsRefresh, so each long-click requests
                // the opposite hold state.
                sendFlagChange(holdFlagParam(SequencerScreen.this), !arpState.needsRefresh, 14);
                sendCurrentValue();
                CustomButton btn = (CustomButton) v;
                // needsRefresh is read after both sends, so the message shows whatever value it
                // holds at that point.
                btn.showMessage("Fill-in Hold: " + (arpState.needsRefresh ? "ON" : "OFF"));
                return true;
            }
        });

        // -------- Final panel setup --------

        panel.setLayoutMode(layoutMode);
        // The saved screen state is pushed into the panel only after every listener is installed;
        // pendingRefresh drives both the refresh and the active state.
        panel.applyPendingRefresh(pendingRefresh);
        panel.setActive(pendingRefresh);
        // stickyMode drives both the dual mode and the sticky state.
        panel.setDualMode(stickyMode);
        panel.setStickyState(stickyMode);
        // samplePanel is assigned only once the panel is fully wired and set up, before the
        // display refresh that follows.
        samplePanel = panel;

        refreshDisplay();
        setBankFlags(fxEnabled, fxLinked);
    }

}
