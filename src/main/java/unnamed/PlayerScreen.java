/*
 * Builds and wires the main player page of a step sequencer. It looks up the controls of an
 * inflated layout, gives each one its backgrounds, labels and text colour, and groups them into
 * state holders (Channel, SeekStepSet, MixerViews, SamplePanelState, MixerHandler and others) that
 * are handed to the shared sequencer object. onLayoutCreated drives the whole setup in a fixed
 * order, starting with the level meter and ending with the navigation buttons, which behave
 * differently in the tablet and phone layouts. A repeating timer feeds the session level into a
 * progress bar whose glow colour is picked from a table of colour filters. The nested MainHandler
 * rebuilds the twelve channel buttons on every message, and release tears down the timer, the
 * sequencer bindings and the settings menu.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.jalvilix.android.common.seekbar.HorizontalProgressBar;
import com.jalvilix.android.common.seekbar.VerticalSeekBar;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomLinearLayout;
import com.jalvilix.android.common.view.CustomPaddingButton;
import com.jalvilix.android.common.view.CustomToggleButton;
import com.jalvilix.android.common.view.DynamicSolidTwWithToolTip;
import com.jalvilix.android.common.view.DynamicTextView;
import com.jalvilix.android.common.xypad.XyPad;
import com.jalvilix.gstompercommon.GstBaseActivity;

import java.lang.ref.WeakReference;

/**
 * Extends ParameterEditor, from which it inherits findView, resources, sequencer, activity,
 * mainScreen, context and the handler getters; the fields below hold the level-meter state and the
 * settings menu created during layout.
 */
public class PlayerScreen extends ParameterEditor
{
  /**
   * Receives messages for this screen and, on each one, rebuilds the channel button rows and then
   * asks the sequencer to dispatch its current mode; the content of the message is never read.
   */
  public static class MainHandler extends BaseHandler
  {
    /**
     * Weak so that a message still queued does not keep the screen reachable once it is gone;
     * get() then gives null and the message is dropped. The field is a raw WeakReference, hence
     * the cast in handleMessage.
     */
    public final WeakReference activityRef;

    public MainHandler(final PlayerScreen mainActivity)
    {
      activityRef = new WeakReference<>(mainActivity);
    }

    @Override
    public void handleMessage(final Message msg)
    {
      // Null once the screen has been garbage-collected, in which case the message does nothing at
      // all.
      PlayerScreen mainActivity = (PlayerScreen) activityRef.get();
      if (mainActivity != null)
      {
        // initStepGridRows creates fresh Channel objects for all twelve buttons each time, so
        // every message rebuilds the rows rather than updating them; catching the
        // NullPointerException lets dispatchMode below still run.
        try
        {
          mainActivity.initStepGridRows();
        }
        catch (NullPointerException ex)
        {
          // Some button rows may still not exist
        }

        // Runs after the rebuild whether or not the rebuild threw.
        mainActivity.sequencer.dispatchMode();
      }
    }
  }

  /**
   * Static access to this screen's resources for anonymous listeners, which pass
   * PlayerScreen.this; this helper and resourcesFromHost both return p.resources().
   */
  public static Resources resourcesFromActivity(final PlayerScreen p)
  {
    return p.resources();
  }

  public static Resources resourcesFromHost(final PlayerScreen p)
  {
    return p.resources();
  }

  /**
   * One filter per level step; computeBarLevel maps the lowest levels to index 0 and the highest
   * to the last index.
   */
  public final LightingColorFilter[] colorFilters = ThemeColors.levelFilters();
  /**
   * Kept as a float so the division by 55f in computeBarLevel is done in floating point; for a
   * table of N filters it holds N - 1.
   */
  public final float maxColorIndex = colorFilters.length - 1;

  /**
   * Created in initLevelMeter; release cancels it when it is non-null.
   */
  public Marker loopTimer;

  /**
   * The middle layer of the level bar's progress drawable, stored by initProgressBar so
   * colorUpdater can retint it; colorUpdater must not run before that assignment.
   */
  public Drawable glowDrawable;

  /**
   * Set to a SettingsMenu in onLayoutCreated and back to null by release; each use checks for null
   * first, so after release the settings button, activity results and panel toggles no longer
   * reach it.
   */
  public ListFactory menuListener;

  /**
   * The filter index last applied or queued for the glow; computeBarLevel compares each new index
   * against it so the drawable is only retinted when the index changes.
   */
  public int colorIndex = 0;

  /**
   * Reads colorIndex when it runs, not when it is posted, so if the index changes twice before the
   * view's thread gets to it, the latest index is the one applied. It is posted through the level
   * bar so the tint happens on that view's thread.
   */
  public Runnable colorUpdater = new Runnable()
  {
    @Override
    public void run()
    {
      glowDrawable.setColorFilter(colorFilters[colorIndex]);
    }
  };

  /**
   * Forwards the channel row binding callback to bindPatternClicks; onLayoutCreated attaches it to
   * the pattern title view in both layouts.
   */
  public ViewUtils.ChannelRowBinder channelRowBinder = new ViewUtils.ChannelRowBinder()
  {
    @Override
    public void bindRows(ChannelStrip[] rows, SequenceInfo info)
    {
      bindPatternClicks(rows, info);
    }
  };

  /**
   * Created with the screen; initTransportPanel gives it to the MixerHandler.
   */
  public final Handler handler = new MainHandler(this);

  /**
   * All setup waits for onLayoutCreated; the constructor only passes the activity and the layout
   * resource id up.
   */
  public PlayerScreen(GstBaseActivity baseActivity, int layoutId)
  {
    super(baseActivity, layoutId);
  }

  /**
   * Picks the glow colour for the level first and then moves the bar; the bar's maximum of 100 is
   * set in initLevelMeter.
   */
  public void updateLevelBar(int absoluteLevel, HorizontalProgressBar levelBar)
  {
    computeBarLevel(absoluteLevel, levelBar);

    levelBar.setProgress(absoluteLevel);
  }

  /**
   * Calls the parent's release before stopping the level timer, releasing the sequencer's bindings
   * and dropping the settings menu; each step is skipped when its object was never created.
   */
  @Override
  public void release()
  {
    super.release();
    if (loopTimer != null)
    {
      loopTimer.cancel();
    }
    if (sequencer != null)
    {
      sequencer.releaseAll();
    }
    if (menuListener != null)
    {
      menuListener.release();
      menuListener = null;
    }
  }

  /**
   * Clamps value to 40..95, shifts it to 0..55, scales it by maxColorIndex / 55 and rounds by
   * adding 0.5 before the int cast, which rounds to nearest because the scaled value is never
   * negative. With 11 filters (maxColorIndex 10), a value of 68 becomes 28 and 10 / 55 × 28 + 0.5
   * = 5.59 gives index 5; 30 gives 0 and 100 gives 10.
   */
  public void computeBarLevel(int value, HorizontalProgressBar view)
  {
    // Maps the level range 40..95 onto the color filter index
    float level = value;
    if (level <= 40)
    {
      level = 0;
    }
    else if (level >= 95)
    {
      level = 55;
    }
    else
    {
      level -= 40;
    }

    int newIndex = (int) ((maxColorIndex / 55f) * level + 0.5f);
    // A change is only queued when the index differs, so a steady level costs no redraw; the view
    // is used only to post the runnable.
    if (newIndex != colorIndex)
    {
      colorIndex = newIndex;
      view.post(colorUpdater);
    }
  }

  /**
   * Builds the state holder for one channel button and its tooltip. matchDisabledStyle chooses
   * between the full-size images with the primary text colour and the small "_lc" images with the
   * secondary colour. Each state (disabled, off, on, solo, mute, the on-and combinations, and each
   * of those again under the play-sound layer) gets its own combined drawable. initStepGridRows
   * passes sequencer.instantMode as that flag.
   */
  public final Channel createRoundButtonSet(int buttonResId, String label, int tipResId, boolean matchDisabledStyle)
  {
    // The constructor argument 8 is passed as it stands.
    Channel buttonSet = new Channel(8);

    // The button and its tooltip lose their facing margins so the two touch: the button's bottom
    // margin and the tooltip's top margin are both set to 0.
    final View parentView = findView(buttonResId);
    attachTop(parentView);
    final View tipView = findView(tipResId);
    attachBottom(tipView);

    CustomButton buttonView;
    // The lookup also sets the text colour, so the colour follows the same flag as the image set.
    if (matchDisabledStyle)
    {
      buttonView = (CustomButton) findPrimary(buttonResId);
    }
    else
    {
      buttonView = (CustomButton) findSecondary(buttonResId);
    }

    buttonSet.button = buttonView;
    // The button ignores its pressed state, uses portrait text and a text box of 0.3096 of its
    // size; its look comes only from the backgrounds chosen later.
    buttonView.setPressedStateAware(false);
    buttonView.setPortrait(true);
    buttonView.setCustomTextBoxFactor(0.3096f);
    buttonView.setText(label);
    DynamicSolidTwWithToolTip tip = (DynamicSolidTwWithToolTip) tipView;
    buttonSet.tooltip = tip;
    // createTip with style 0 sets the dark background on the tooltip itself and returns it, so the
    // holder keeps the same drawable the tooltip shows.
    buttonSet.tooltipBg = createTip(tip, 0);
    buttonSet.baseBg = ViewUtils.blankTint(0);
    // The play-sound image alone is shared by both styles; the combined play variants below pair
    // it with each state image through DrawableNames.pair.
    buttonSet.playBg = DrawableFactory.combine(DrawableNames.named("rbutton_playsound.9.png"), null);

    if (matchDisabledStyle)
    {
      buttonSet.disabledBg = DrawableFactory.combine(DrawableNames.named("rbutton_disabled.9.png"), null);
      buttonSet.offBg = DrawableFactory.combine(DrawableNames.named("rbutton_off.9.png"), null);
      buttonSet.onBg = DrawableFactory.combine(DrawableNames.named("rbutton_on.9.png"), null);
      buttonSet.soloBg = DrawableFactory.combine(DrawableNames.named("rbutton_solo.9.png"), null);
      buttonSet.muteBg = DrawableFactory.combine(DrawableNames.named("rbutton_mute.9.png"), null);
      buttonSet.onSoloBg = DrawableFactory.combine(DrawableNames.named("rbutton_on_and_solo.9.png"), null);
      buttonSet.onMuteBg = DrawableFactory.combine(DrawableNames.named("rbutton_on_and_mute.9.png"), null);
      buttonSet.playOffBg = DrawableFactory.combine(DrawableNames.pair("rbutton_playsound.9.png", "rbutton_off.9.png", false), null);
      buttonSet.playOnBg = DrawableFactory.combine(DrawableNames.pair("rbutton_playsound.9.png", "rbutton_on.9.png", false), null);
      buttonSet.playSoloBg = DrawableFactory.combine(DrawableNames.pair("rbutton_playsound.9.png", "rbutton_solo.9.png", false), null);
      buttonSet.playMuteBg = DrawableFactory.combine(DrawableNames.pair("rbutton_playsound.9.png", "rbutton_mute.9.png", false), null);
      buttonSet.playOnSoloBg = DrawableFactory.combine(DrawableNames.pair("rbutton_playsound.9.png", "rbutton_on_and_solo.9.png", false), null);
      buttonSet.playOnMuteBg = DrawableFactory.combine(DrawableNames.pair("rbutton_playsound.9.png", "rbutton_on_and_mute.9.png", false), null);
    }
    else
    {
      buttonSet.disabledBg = DrawableFactory.combine(DrawableNames.named("rbutton_disabled_lc.9.png"), null);
      buttonSet.offBg = DrawableFactory.combine(DrawableNames.named("rbutton_off_lc.9.png"), null);
      buttonSet.onBg = DrawableFactory.combine(DrawableNames.named("rbutton_on_lc.9.png"), null);
      buttonSet.soloBg = DrawableFactory.combine(DrawableNames.named("rbutton_solo_lc.9.png"), null);
      buttonSet.muteBg = DrawableFactory.combine(DrawableNames.named("rbutton_mute_lc.9.png"), null);
      buttonSet.onSoloBg = DrawableFactory.combine(DrawableNames.named("rbutton_on_and_solo_lc.9.png"), null);
      buttonSet.onMuteBg = DrawableFactory.combine(DrawableNames.named("rbutton_on_and_mute_lc.9.png"), null);
      buttonSet.playOffBg = DrawableFactory.combine(DrawableNames.pair("rbutton_playsound.9.png", "rbutton_off_lc.9.png", false), null);
      buttonSet.playOnBg = DrawableFactory.combine(DrawableNames.pair("rbutton_playsound.9.png", "rbutton_on_lc.9.png", false), null);
      buttonSet.playSoloBg = DrawableFactory.combine(DrawableNames.pair("rbutton_playsound.9.png", "rbutton_solo_lc.9.png", false), null);
      buttonSet.playMuteBg = DrawableFactory.combine(DrawableNames.pair("rbutton_playsound.9.png", "rbutton_mute_lc.9.png", false), null);
      buttonSet.playOnSoloBg = DrawableFactory.combine(DrawableNames.pair("rbutton_playsound.9.png", "rbutton_on_and_solo_lc.9.png", false), null);
      buttonSet.playOnMuteBg = DrawableFactory.combine(DrawableNames.pair("rbutton_playsound.9.png", "rbutton_on_and_mute_lc.9.png", false), null);
    }

    // Called only after every background field has been assigned in either branch, so join sees
    // the complete set.
    buttonSet.join();
    return buttonSet;
  }

  /**
   * Sets up the page once the layout exists: parent setup, styles, the level meter (which creates
   * the timer and the glow drawable), visibility of the optional sliders, spacing and styling of
   * the groups, then the mixer, the sixteen step rows, the twelve channel rows, the remaining
   * panels, and last the menu, FX, settings and navigation buttons. The Resources fetched here is
   * captured by several click listeners.
   */
  @Override
  public void onLayoutCreated(ViewGroup vg)
  {
    super.onLayoutCreated(vg);

    final Resources res = resources();

    initStyles();

    // initLevelMeter creates loopTimer, which release later cancels.
    initLevelMeter();

    // Visibility
    hideView(ViewIds.widthSeekBar);
    hideView(ViewIds.noiseSeekBar);
    // Of the sliders listed here only the gain slider stays shown, and it is enabled; the others
    // start hidden and the XY pad starts unchecked.
    setViewEnabled(ViewIds.gainSeekBar, true);
    hideView(ViewIds.startSeekBar);
    hideView(ViewIds.hpSeekBar);
    hideView(ViewIds.lpSeekBar);
    hideView(ViewIds.poSeekBar);
    hideView(ViewIds.reSeekBar);
    hideView(ViewIds.sustainSeekBar);
    hideView(ViewIds.holdSeekBar);
    hideView(ViewIds.tsiSeekBar);
    hideView(ViewIds.randomVolumeSeekBar);
    setViewChecked(ViewIds.xyPad, false);

    View openView = findView(ViewIds.openGroup);
    View exportView = findView(ViewIds.exportGroup);
    // The open and export groups are linked as a pair, with the spacing constants passed as they
    // stand.
    ViewUtils.linkViews(openView, exportView, ViewUtils.SPACING_MEDIUM, ViewUtils.SPACING_LARGE, ViewUtils.SPACING_MEDIUM, ViewUtils.SPACING_MEDIUM);

    View samplesView = findView(ViewIds.samplesGroup);
    Listeners.bindSlider(samplesView, ViewUtils.SPACING_TINY, ViewUtils.SPACING_INNER, ViewUtils.SPACING_TINY, 0.0f);

    // Pair label groups
    ViewUtils.pairViews(findView(ViewIds.firstPairStart), findView(ViewIds.firstPairEnd));
    ViewUtils.pairViews(findView(ViewIds.secondPairStart), findView(ViewIds.secondPairEnd));
    ViewUtils.pairViews(findView(ViewIds.thirdPairStart), findView(ViewIds.thirdPairEnd));
    ViewUtils.pairViews(findView(ViewIds.fourthPairStart), findView(ViewIds.fourthPairEnd));

    // Four surfaces and two headers get the shared styling; the four label pairs above are linked
    // start to end.
    ViewUtils.styleSurface(findView(ViewIds.firstSurface));
    ViewUtils.styleSurface(findView(ViewIds.secondSurface));
    ViewUtils.styleSurface(findView(ViewIds.thirdSurface));
    ViewUtils.styleSurface(findView(ViewIds.fourthSurface));

    ViewUtils.styleHeader(findView(ViewIds.firstHeader));
    ViewUtils.styleHeader(findView(ViewIds.secondHeader));

    initMixerPanel();

    // The sixteen step rows are built before the twelve channel rows; MainHandler later rebuilds
    // only the channel rows.
    initStepGrid();
    initStepGridRows();

    // Each of these panels builds its own state holder and passes it to the sequencer.
    initOscillatorPanel();
    initAutomationPanel();
    initEffectPanel();
    initSamplePanel();
    initTransportPanel();

    CustomPaddingButton editButton = (CustomPaddingButton) findView(ViewIds.menuButton);
    final String editAssetNormal;
    final String editAssetSmall;
    // The phone layout uses the small "_lc" images for the menu button and the tablet layout the
    // full-size ones; the menu icon is framed on top of either.
    if (isPhoneLayout())
    {
      editAssetNormal = "rbutton_on_lc.9.png";
      editAssetSmall = "rbutton_off_lc.9.png";
    }
    else
    {
      editAssetNormal = "rbutton_on.9.png";
      editAssetSmall = "rbutton_off.9.png";
    }

    editButton.setBackground(DrawableFactory.combine(DrawableNames.pair(editAssetNormal, editAssetSmall, false), DrawableFactory.framed(2, "rbutton_cmnland_tmenu.png", false)));
    ViewUtils.setLabel(editButton, res.getString(StringIds.menuLabel));
    // Does nothing while mainScreen is null.
    editButton.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View p1)
      {
        if (mainScreen != null)
        {
          mainScreen.showTabDialog();
        }
      }
    });
    // Only the phone layout gets the long press, which opens the button grid dialog; returning
    // true consumes the long press so no click follows it.
    if (isPhoneLayout())
    {
      editButton.setLongClickable(true);
      editButton.setOnLongClickListener(new View.OnLongClickListener()
      {

        @Override
        public boolean onLongClick(View p1)
        {
          if (mainScreen != null)
          {
            mainScreen.showButtonGridDialog();
          }
          return true;
        }
      });
    }

    // FX panel
    CustomButton fxButton = (CustomButton) findView(ViewIds.fxButton);

    // The dialog title below is read from the Resources captured above, at click time.
    fxButton.setBackground(DrawableFactory.combine(DrawableNames.pair("rbutton_on.9.png", "rbutton_off.9.png", false), null));
    fxButton.setText(res.getString(StringIds.fxLabel));
    fxButton.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View p1)
      {
        if (mainScreen != null)
        {
          mainScreen.showTabbedDialog2(res.getString(StringIds.fxDialogTitle));
        }
      }
    });

    // Option panel
    CustomButton settingsButton = (CustomButton) findView(ViewIds.settingsButton);
    // Created here rather than in the constructor; release clears it, which is why the click
    // listener checks for null.
    menuListener = new SettingsMenu(this);

    settingsButton.setBackground(DrawableFactory.combine(DrawableNames.pair("rbutton_on.9.png", "rbutton_off.9.png", false), null));
    settingsButton.setText(res.getString(StringIds.settingsLabel));
    settingsButton.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View p1)
      {
        if (menuListener != null)
        {
          menuListener.openDialog();
        }
      }
    });

    // On a tablet the mixer, effect edit, timing, pattern set and select-view buttons are shown
    // with disabled images and set disabled, with no click listeners, leaving the exit button as
    // the active navigation button. On a phone each of them schedules a switch to its own tab
    // instead.
    if (AppSettings.isTablet)
    {
      // Both layouts bind the pattern title and the level meter group in the same way.
      attachListener(findView(ViewIds.patternTitle), channelRowBinder);

      // Level meter
      bindListener(findView(ViewIds.levelMeterGroup), clickListener);

      CustomPaddingButton mixButton = (CustomPaddingButton) findView(ViewIds.mixerButton);

      mixButton.setBackground(DrawableFactory.combine(DrawableNames.named("rbutton_disabled.9.png"), DrawableFactory.framedAt(2, "rbutton_cmnland_tmixer.png", 4)));
      ViewUtils.setLabel(mixButton, res.getString(StringIds.mixerLabel));
      mixButton.setEnabled(false);

      CustomPaddingButton masterButton = (CustomPaddingButton) findView(ViewIds.effectEditButton);

      masterButton.setBackground(DrawableFactory.combine(DrawableNames.named("rbutton_disabled_lc.9.png"), DrawableFactory.framedAt(2, "rbutton_cmnland_tefxedit.png", 4)));
      ViewUtils.setLabel(masterButton, res.getString(StringIds.effectEditLabel));
      masterButton.setEnabled(false);

      CustomPaddingButton patternButton3 = (CustomPaddingButton) findView(ViewIds.timingButton);

      patternButton3.setBackground(DrawableFactory.combine(DrawableNames.named("rbutton_disabled.9.png"), DrawableFactory.framed(2, "rbutton_cmnland_ttimmsr.png", false)));
      ViewUtils.setLabel(patternButton3, res.getString(StringIds.timingLabel));
      patternButton3.setEnabled(false);

      CustomPaddingButton drumsButton = (CustomPaddingButton) findView(ViewIds.patternSetButton);

      // Both branches use the same image and stay disabled; only the label differs, drum pads when
      // ConfigCheck.isConfigured() is true and pattern selector otherwise.
      if (ConfigCheck.isConfigured())
      {
        drumsButton.setBackground(DrawableFactory.combine(DrawableNames.named("rbutton_disabled.9.png"), DrawableFactory.framed(2, "rbutton_cmnland_tptrnset.png", false)));
        ViewUtils.setLabel(drumsButton, res.getString(StringIds.drumPadsLabel));
        drumsButton.setEnabled(false);
      }
      else
      {
        drumsButton.setBackground(DrawableFactory.combine(DrawableNames.named("rbutton_disabled.9.png"), DrawableFactory.framed(2, "rbutton_cmnland_tptrnset.png", false)));
        ViewUtils.setLabel(drumsButton, res.getString(StringIds.patternSelectorLabel));
        drumsButton.setEnabled(false);
      }

      CustomPaddingButton touchButton = (CustomPaddingButton) findView(ViewIds.selectViewButton);

      touchButton.setBackground(DrawableFactory.combine(DrawableNames.named("rbutton_disabled.9.png"), DrawableFactory.framedAt(2, "rbutton_cmnland_tselectview.png", 4)));
      ViewUtils.setLabel(touchButton, res.getString(StringIds.selectViewLabel));
      touchButton.setEnabled(false);

      // Exit goes through the activity's back handling, the same as the phone layout's exit
      // button.
      CustomPaddingButton closeButton = (CustomPaddingButton) findView(ViewIds.exitButton);
      closeButton.setBackground(DrawableFactory.combine(DrawableNames.pair("rbutton_on.9.png", "rbutton_off.9.png", false), DrawableFactory.framed(2, "rbutton_cmnland_texit.png", false)));
      ViewUtils.setLabel(closeButton, res.getString(StringIds.exitLabel));
      closeButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          activity.handleBackPressed();
        }
      });
    }
    else
    {
      // Each phone navigation button calls activity.scheduleSetTab with a tab id from
      // ScreenFactoryBase.
      CustomPaddingButton mixButton = (CustomPaddingButton) findView(ViewIds.mixerButton);
      mixButton.setBackground(DrawableFactory.combine(DrawableNames.pair("rbutton_on.9.png", "rbutton_off.9.png", false), DrawableFactory.framed(2, "rbutton_cmnland_tmixer.png", false)));
      ViewUtils.setLabel(mixButton, res.getString(StringIds.mixerLabel));
      mixButton.setOnClickListener(new View.OnClickListener()
      {

        @Override
        public void onClick(View p1)
        {
          activity.scheduleSetTab(ScreenFactoryBase.MIXER_ID);
        }
      });

      CustomPaddingButton masterButton = (CustomPaddingButton) findView(ViewIds.effectEditButton);
      masterButton.setBackground(DrawableFactory.combine(DrawableNames.pair("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false), DrawableFactory.framed(2, "rbutton_cmnland_tefxedit.png", false)));
      ViewUtils.setLabel(masterButton, res.getString(StringIds.effectEditLabel));
      // Effect edit has two targets: a click schedules the effect settings tab and a long press
      // the master settings tab; the long press returns true so no click fires as well.
      masterButton.setOnClickListener(new View.OnClickListener()
      {

        @Override
        public void onClick(View p1)
        {
          activity.scheduleSetTab(ScreenFactoryBase.EFX_SETTINGS_ID);
        }
      });
      masterButton.setOnLongClickListener(new View.OnLongClickListener()
      {
        @Override
        public boolean onLongClick(View v)
        {
          activity.scheduleSetTab(ScreenFactoryBase.MASTER_SETTINGS_ID);
          return true;
        }
      });

      CustomPaddingButton patternButton3 = (CustomPaddingButton) findView(ViewIds.timingButton);
      patternButton3.setBackground(DrawableFactory.combine(DrawableNames.pair("rbutton_on.9.png", "rbutton_off.9.png", false), DrawableFactory.framed(2, "rbutton_cmnland_ttimmsr.png", false)));
      ViewUtils.setLabel(patternButton3, res.getString(StringIds.timingLabel));
      patternButton3.setOnClickListener(new View.OnClickListener()
      {

        @Override
        public void onClick(View p1)
        {
          activity.scheduleSetTab(ScreenFactoryBase.PATTERN_SETTINGS_ID);
        }
      });

      CustomPaddingButton drumsButton = (CustomPaddingButton) findView(ViewIds.patternSetButton);
      // The configuration check picks both the label and the target tab: drum pads when
      // configured, pattern selector otherwise.
      if (ConfigCheck.isConfigured())
      {
        drumsButton.setBackground(DrawableFactory.combine(DrawableNames.pair("rbutton_on.9.png", "rbutton_off.9.png", false), DrawableFactory.framed(2, "rbutton_cmnland_tptrnset.png", false)));
        ViewUtils.setLabel(drumsButton, res.getString(StringIds.drumPadsLabel));
        drumsButton.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View p1)
          {
            activity.scheduleSetTab(ScreenFactoryBase.DRUM_PADS_ID);
          }
        });
      }
      else
      {
        drumsButton.setBackground(DrawableFactory.combine(DrawableNames.pair("rbutton_on.9.png", "rbutton_off.9.png", false), DrawableFactory.framed(2, "rbutton_cmnland_tptrnset.png", false)));
        ViewUtils.setLabel(drumsButton, res.getString(StringIds.patternSelectorLabel));
        drumsButton.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View p1)
          {
            activity.scheduleSetTab(ScreenFactoryBase.PATTERN_SELECTOR_ID);
          }
        });
      }

      final View patternTitle = findView(ViewIds.patternTitle);
      attachListener(patternTitle, channelRowBinder);

      // Level meter
      bindListener(findView(ViewIds.levelMeterGroup), clickListener);

      // The select-view button gets a listener in the phone layout only, through initPanelNav.
      initPanelNav();

      CustomPaddingButton closeButton = (CustomPaddingButton) findView(ViewIds.exitButton);
      closeButton.setBackground(DrawableFactory.combine(DrawableNames.pair("rbutton_on.9.png", "rbutton_off.9.png", false), DrawableFactory.framed(2, "rbutton_cmnland_texit.png", false)));
      closeButton.setText(res.getString(StringIds.exitLabel));
      closeButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          activity.handleBackPressed();
        }
      });
    }
  }

  /**
   * Builds the state holder for one of the sixteen step rows: a padded button looked up with the
   * primary text colour, a vertical slider looked up with the secondary one, and a fixed set of
   * backgrounds for each step state. label1 is the step number and label2 the note name or null;
   * selected adds the halftone mask to the noted and off-halftone backgrounds.
   */
  public final SeekStepSet createSeekStepSet(int seekButton, int vseekBar, String label1, String label2, boolean selected)
  {
    final SeekStepSet row = new SeekStepSet();
    final CustomPaddingButton dbtn = (CustomPaddingButton) findPrimary(seekButton);
    row.button = dbtn;
    dbtn.setCustomTextBoxFactor(0.2900f);
    dbtn.setGravity(Gravity.BOTTOM | Gravity.LEFT);
    dbtn.setBottomPaddingFactor(0.073f);
    dbtn.setLeftPaddingFactor(0.172f);
    // Uses entry 1 of each AppSettings insets array; setupMenuItem uses entry 0 for the mode menu
    // entries.
    dbtn.i(AppSettings.insetsA[1], AppSettings.insetsB[1], AppSettings.insetsC[1]);
    final VerticalSeekBar slider = (VerticalSeekBar) findSecondary(vseekBar);
    row.seekBar = slider;
    // The slider's range is set before the holder is finished.
    bindSeekBar(slider);
    row.label = label1;
    row.noteLabel = label2;
    final String baseAsset;
    final String disabledAsset;
    // With the flat image set the off and disabled steps reuse the plain round-button images,
    // otherwise the step-specific ones; the on, accent, stepped and noted images are the step
    // images in both cases.
    if (DrawableNames.flat)
    {
      baseAsset = "rbutton_off.9.png";
      disabledAsset = "rbutton_disabled.9.png";
    }
    else
    {
      baseAsset = "rbutton_step_off.9.png";
      disabledAsset = "rbutton_step_disabled.9.png";
    }

    row.offBg = DrawableNames.named(baseAsset);
    // Each masked variant layers an overlay on its base image; the off state uses the "off" mask
    // while on, accent, on-and-accent and stepped use the "on" mask.
    row.offMaskedBg = DrawableFactory.combine(DrawableNames.named(baseAsset), DrawableNames.named("rbutton_step_obmask_off.9.png"));
    row.disabledBg = DrawableNames.named(disabledAsset);
    row.onBg = DrawableNames.named("rbutton_step_on.9.png");
    row.onMaskedBg = DrawableFactory.combine(DrawableNames.named("rbutton_step_on.9.png"), DrawableNames.named("rbutton_step_obmask_on.9.png"));
    row.accentBg = DrawableNames.named("rbutton_step_acc.9.png");
    row.accentMaskedBg = DrawableFactory.combine(DrawableNames.named("rbutton_step_acc.9.png"), DrawableNames.named("rbutton_step_obmask_on.9.png"));
    row.onAccentBg = DrawableNames.named("rbutton_step_on_and_acc.9.png");
    row.onAccentMaskedBg = DrawableFactory.combine(DrawableNames.named("rbutton_step_on_and_acc.9.png"), DrawableNames.named("rbutton_step_obmask_on.9.png"));
    row.steppedBg = DrawableFactory.combine(DrawableNames.named("rbutton_step_steped.9.png"), null);
    row.steppedMaskedBg = DrawableFactory.combine(DrawableNames.named("rbutton_step_steped.9.png"), DrawableNames.named("rbutton_step_obmask_on.9.png"));
    // Halftone rows get the halftone mask overlay
    if (selected)
    {
      // Both halftone images get the same mask image, framed with a last argument of 0 for the
      // noted image and 3 for the off image.
      row.notedBg = DrawableFactory.combine(DrawableNames.named("rbutton_step_noteed.9.png"),
                                            DrawableFactory.framedAt(1,
                                                                     "rbutton_step_halftone_mask.9.png", 0));
      row.offHalftoneBg = DrawableFactory.combine(DrawableNames.named(baseAsset), DrawableFactory.framedAt(1, "rbutton_step_halftone_mask.9.png", 3));
    }
    else
    {
      row.notedBg = DrawableFactory.combine(DrawableNames.named("rbutton_step_noteed.9.png"), null);
      row.offHalftoneBg = DrawableFactory.combine(DrawableNames.named(baseAsset), null);
    }

    // finish runs once all fields are set.
    row.finish();
    return row;
  }

  /**
   * Builds the mixer panel's state: its layouts, the two pan buttons, the info text and seven
   * toggles, then hands everything to bindMixerLayout. Four toggles (hpf, eq, dButton and
   * ksButton) are set up with the context and handler and keep both a plain and a "_lcsel"
   * background in mixerViews, starting on the plain one; the clip, rButton and pButton toggles
   * only get one background, set directly.
   */
  public final void initMixerPanel()
  {
    final Resources res = resources();

    final MixerViews mixerViews = new MixerViews();
    final MenuHost menuHost = new MenuHost();

    final CustomLinearLayout root = (CustomLinearLayout) findView(ViewIds.mixerRoot);
    mixerViews.root = root;
    root.d(context, getHandler(), 0);

    View panel = findView(ViewIds.mixerPanel);
    mixerViews.panel = (LinearLayout) panel;
    mixerViews.upperLayout = (LinearLayout) findView(ViewIds.mixerUpperLayout);
    mixerViews.lowerLayout = (LinearLayout) findView(ViewIds.mixerLowerLayout);

    // Edge positions
    mixerViews.minEdge = 60.1f;
    mixerViews.maxEdge = 101.8f;

    // The pan buttons share the small on/off pair, each with its own arrow mask, and both go into
    // menuHost.
    CustomButton menuUp = (CustomButton) findSecondary(ViewIds.panLeftButton);
    menuHost.leftButton = menuUp;
    menuUp.setBackground(DrawableFactory.combine(DrawableNames.pair("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false), DrawableFactory.plainMask("rbutton_ppansmall_tleft.png", false)));

    CustomButton menuDown = (CustomButton) findSecondary(ViewIds.panRightButton);
    menuHost.rightButton = menuDown;
    menuDown.setBackground(DrawableFactory.combine(DrawableNames.pair("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false), DrawableFactory.plainMask("rbutton_ppansmall_tright.png", false)));

    // Panel info
    DynamicTextView textView = (DynamicTextView) findView(ViewIds.panText);
    menuHost.infoText = textView;
    // The pan label gets label style 1 together with this text view.
    ViewUtils.setLabelStyle(findView(ViewIds.panLabel), textView, 1);

    CustomToggleButton hpfOn = (CustomToggleButton) findSecondary(ViewIds.hpfToggle);
    mixerViews.hpfButton = hpfOn;

    hpfOn.d(context, getHandler());
    mixerViews.hpfBg = DrawableFactory.combine(DrawableNames.pair("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", true), null);
    mixerViews.hpfSelectedBg = DrawableFactory.combine(DrawableNames.pair("rbutton_on_lc_lcsel.9.png", "rbutton_off_lc_lcsel.9.png", true), null);

    hpfOn.setBackground(mixerViews.hpfBg);
    hpfOn.setText(res.getString(StringIds.hpfLabel));

    CustomToggleButton clipButton = (CustomToggleButton) findSecondary(ViewIds.clipToggle);
    mixerViews.clipButton = clipButton;
    clipButton.setBackground(DrawableFactory.combine(DrawableNames.pair("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", true), null));
    clipButton.setText(res.getString(StringIds.clipLabel));

    CustomToggleButton eqButton = (CustomToggleButton) findSecondary(ViewIds.eqToggle);
    mixerViews.eqButton = eqButton;
    eqButton.d(context, getHandler());
    mixerViews.eqBg = DrawableFactory.combine(DrawableNames.pair("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", true), null);
    mixerViews.eqSelectedBg = DrawableFactory.combine(DrawableNames.pair("rbutton_on_lc_lcsel.9.png", "rbutton_off_lc_lcsel.9.png", true), null);
    eqButton.setBackground(mixerViews.eqBg);
    // The text is limited to two lines; ksButton instead narrows its text to 0.85 of normal width.
    eqButton.setMaxLines(2);
    eqButton.setText(res.getString(StringIds.eqLabel));

    CustomToggleButton rButton = (CustomToggleButton) findSecondary(ViewIds.rToggle);
    mixerViews.rButton = rButton;
    rButton.setBackground(DrawableFactory.combine(DrawableNames.pair("rbutton_on.9.png", "rbutton_off.9.png", true), null));
    rButton.setMaxLines(2);
    rButton.setText(res.getString(StringIds.rLabel));

    CustomToggleButton pButton = (CustomToggleButton) findSecondary(ViewIds.pToggle);
    mixerViews.pButton = pButton;
    pButton.setBackground(DrawableFactory.combine(DrawableNames.pair("rbutton_on.9.png", "rbutton_off.9.png", true), null));
    pButton.setMaxLines(2);
    pButton.setText(res.getString(StringIds.pLabel));

    CustomToggleButton dButton = (CustomToggleButton) findSecondary(ViewIds.dToggle);
    mixerViews.dButton = dButton;
    dButton.d(context, getHandler());
    mixerViews.dBg = DrawableFactory.combine(DrawableNames.pair("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", true), null);
    mixerViews.dSelectedBg = DrawableFactory.combine(DrawableNames.pair("rbutton_on_lc_lcsel.9.png", "rbutton_off_lc_lcsel.9.png", true), null);
    dButton.setBackground(mixerViews.dBg);
    dButton.setMaxLines(2);
    dButton.setText(res.getString(StringIds.dLabel));

    CustomToggleButton ksButton = (CustomToggleButton) findSecondary(ViewIds.ksToggle);
    mixerViews.ksButton = ksButton;
    ksButton.d(context, getHandler());
    mixerViews.ksBg = DrawableFactory.combine(DrawableNames.pair("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", true), null);
    mixerViews.ksSelectedBg = DrawableFactory.combine(DrawableNames.pair("rbutton_on_lc_lcsel.9.png", "rbutton_off_lc_lcsel.9.png", true), null);
    ksButton.setBackground(mixerViews.ksBg);
    ksButton.setTextScaleX(0.85f);
    ksButton.setText(res.getString(StringIds.ksLabel));

    // Runs after all fields are set, since bindMixerLayout reads clipButton and then passes both
    // holders on.
    bindMixerLayout(mixerViews, menuHost);
  }

  /**
   * The settings menu sees each activity result before the parent does; without a menu only the
   * parent handles it.
   */
  @Override
  public void onResultReceived(int requestCode, int resultCode, Intent data)
  {
    if (menuListener != null)
    {
      menuListener.onResultReceived(requestCode, resultCode, data);
    }

    super.onResultReceived(requestCode, resultCode, data);
  }

  /**
   * Gives each channel button a click listener that shows the clicked channel's cell value on the
   * matching step slider, then calls the parent's version once all buttons are done. The loop
   * leaves through the else branch when j reaches the array length, so an empty array goes
   * straight to the parent call.
   */
  @Override
  public void bindPatternClicks(ChannelStrip[] rowButtonSets, SequenceInfo viewInfo)
  {
    int j = 0;
    final int l = rowButtonSets.length;
    while (true)
    {
      // A final copy of j, because the anonymous listener can only capture effectively final
      // locals; capturing j itself would not compile.
      final int index = j;
      if (j < l)
      {
        rowButtonSets[j].button.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            // Looks up the cell of the selected track at [bankIndex2][index], both read at click
            // time; a click on button 3 while bankIndex2 is 1 reads cells[1][3].
            Cell[][] cellView = sequencer.getSelectedTrack().cells;
            Cell[] lookupRow = cellView[sequencer.bankIndex2];
            Cell lookupView = lookupRow[index];
            // An inactive cell or a missing bufferChannels array leaves the slider text as it is.
            if (lookupView.active)
            {
              SeekStepSet[] buttonStore = sequencer.bufferChannels;
              if (buttonStore != null)
              {
                // The button index also picks the step row, so button 3 writes to
                // bufferChannels[3].
                SeekStepSet buttonSet = buttonStore[index];
                // Shows the cell value that matches the current view mode
                switch (sequencer.editMode)
                {
                  // Mode 4 shows the pitch, 5 the length and 3 the velocity. Any other pad
                  // mode leaves the text unchanged.
                  case 4:
                  {
                    // The text is params[14] as a plain integer here, the gate through
                    // GridBase.formatScaled, and the velocity as a plain integer.
                    buttonSet.seekBar.v(String.valueOf(lookupView.params[14]));
                    break;
                  }
                  case 5:
                  {
                    buttonSet.seekBar.v(GridBase.formatScaled(lookupView.gate));
                    break;
                  }
                  case 3:
                  {
                    buttonSet.seekBar.v(String.valueOf(lookupView.velocity));
                    break;
                  }
                }
              }
            }
          }
        });
        j++;
      }
      else
      {
        // The parent call comes only after every listener is set.
        super.bindPatternClicks(rowButtonSets, viewInfo);
        return;
      }
    }
  }

  /**
   * Sets up the effect chain and effect selection buttons, builds their background sets and hands
   * them to the sequencer through bindActionButtons. Neither button reacts to its pressed state,
   * so its look comes only from the backgrounds it is given.
   */
  public final void initEffectPanel()
  {
    final Resources r = resources();

    EffectPanelState effectState = new EffectPanelState();
    CustomPaddingButton catchButton = (CustomPaddingButton) findSecondary(ViewIds.effectChainButton);
    effectState.chainButton = catchButton;
    catchButton.setPressedStateAware(false);
    ViewUtils.setLabel(catchButton, r.getString(StringIds.effectChainLabel));

    // Four chain backgrounds: the off image with the "off" icon, and the on image with each of the
    // 12, 23 and 123 chain icons.
    effectState.chainOffBg = DrawableFactory.combine(DrawableNames.named("rbutton_off.9.png"), DrawableFactory.framedAt(2, "rbutton_cmnland_tefxchnoff.png", 3));
    effectState.chain12Bg = DrawableFactory.combine(DrawableNames.named("rbutton_on.9.png"), DrawableFactory.framedAt(2, "rbutton_cmnland_tefxchn12.png", 0));
    effectState.chain23Bg = DrawableFactory.combine(DrawableNames.named("rbutton_on.9.png"), DrawableFactory.framedAt(2, "rbutton_cmnland_tefxchn23.png", 0));
    effectState.chain123Bg = DrawableFactory.combine(DrawableNames.named("rbutton_on.9.png"), DrawableFactory.framedAt(2, "rbutton_cmnland_tefxchn123.png", 0));

    CustomPaddingButton bankButton = (CustomPaddingButton) findSecondary(ViewIds.effectButton);
    effectState.effectButton = bankButton;
    bankButton.setPressedStateAware(false);
    ViewUtils.setLabel(bankButton, r.getString(StringIds.effectLabel));
    bankButton.f(context, getHandler());

    // Icon overlays for the effect backgrounds: index 0 for no effect, 1 to 3 for the numbered
    // effects. Each is combined with both the plain and the "_lcsel" base, so each effect has a
    // normal and a selected background.
    Drawable[] contrastset = {
        DrawableFactory.framedAt(2, "rbutton_cmnland_tefxnone.png", 3),
        DrawableFactory.framedAt(2, "rbutton_cmnland_tefx1.png", 0),
        DrawableFactory.framedAt(2, "rbutton_cmnland_tefx2.png", 0),
        DrawableFactory.framedAt(2, "rbutton_cmnland_tefx3.png", 0)};

    effectState.noEffectBg = DrawableFactory.combine(DrawableNames.named("rbutton_off_lc.9.png"), contrastset[0]);
    effectState.noEffectSelectedBg = DrawableFactory.combine(DrawableNames.named("rbutton_off_lc_lcsel.9.png"), contrastset[0]);

    effectState.effect1Bg = DrawableFactory.combine(DrawableNames.named("rbutton_on_lc.9.png"), contrastset[1]);
    effectState.effect1SelectedBg = DrawableFactory.combine(DrawableNames.named("rbutton_on_lc_lcsel.9.png"), contrastset[1]);
    effectState.effect2Bg = DrawableFactory.combine(DrawableNames.named("rbutton_on_lc.9.png"), contrastset[2]);
    effectState.effect2SelectedBg = DrawableFactory.combine(DrawableNames.named("rbutton_on_lc_lcsel.9.png"), contrastset[2]);
    effectState.effect3Bg = DrawableFactory.combine(DrawableNames.named("rbutton_on_lc.9.png"), contrastset[3]);
    effectState.effect3SelectedBg = DrawableFactory.combine(DrawableNames.named("rbutton_on_lc_lcsel.9.png"), contrastset[3]);

    // The sequencer takes over the holder from here.
    sequencer.bindActionButtons(effectState);
  }

  @Override
  public void onPanelToggled(int screen, boolean active)
  {
    if (menuListener != null)
    {
      menuListener.onPanelToggled(screen, active);
    }

    super.onPanelToggled(screen, active);
  }

  /**
   * Gathers the width and noise sliders, the width button and the noise text into one holder for
   * sequencer.bindZoomSlider.
   */
  public final void initOscillatorPanel()
  {
    final Resources r = resources();

    OscillatorPanelState oscState = new OscillatorPanelState();

    VerticalSeekBar widthSeek = (VerticalSeekBar) findSecondary(ViewIds.widthSeekBar);
    oscState.widthSeek = widthSeek;

    CustomButton widthButton = (CustomButton) findSecondary(ViewIds.widthButton);
    oscState.widthButton = widthButton;
    // Two width backgrounds: a pressable on/off pair, set on the button now, and a fixed on image
    // kept only in the holder.
    oscState.widthBg = DrawableFactory.combine(DrawableNames.pair("rbutton_small_on.9.png", "rbutton_small_off.9.png", false), null);
    oscState.widthOnBg = DrawableFactory.combine(DrawableNames.named("rbutton_small_on.9.png"), null);
    widthButton.setBackground(oscState.widthBg);
    widthButton.setCustomTextBoxFactor(0.67f);
    // Both labels are read now; the button starts with the default one.
    oscState.defaultLabel = r.getString(StringIds.widthLabel);
    oscState.alternateLabel = r.getString(StringIds.widthAltLabel);
    widthButton.setText(oscState.defaultLabel);
    VerticalSeekBar noiseSeek = (VerticalSeekBar) findSecondary(ViewIds.noiseSeekBar);
    oscState.noiseSeek = noiseSeek;

    DynamicTextView textView = (DynamicTextView) findSecondary(ViewIds.noiseText);
    oscState.noiseText = textView;

    sequencer.bindZoomSlider(oscState);
  }

  public final void initAutomationPanel()
  {
    // The parameter panel is built from the automation panel view with true and the sequencer, and
    // passed straight to bindDetail.
    sequencer.bindDetail(createParameterPanel(findView(ViewIds.automationPanel), true, sequencer));
  }

  /**
   * Builds the sample and sound-shaping controls into one SamplePanelState, wires the file
   * navigation, sample dialog and folder lock buttons, and passes the holder to
   * sequencer.bindControls after join. Most controls are only looked up and styled here. Labels
   * and backgrounds for the multi-state buttons are prepared as numbered fields in the holder.
   */
  public final void initSamplePanel()
  {
    final Resources r = resources();

    // The argument 23 is passed as it stands.
    final SamplePanelState samplerState = new SamplePanelState(23);

    VerticalSeekBar gainSeek = (VerticalSeekBar) findSecondary(ViewIds.gainSeekBar);
    samplerState.gainSeek = gainSeek;

    DynamicTextView textView = (DynamicTextView) findSecondary(ViewIds.gainText);
    samplerState.gainText = textView;
    samplerState.gainLabel = r.getString(StringIds.gainLabel);
    samplerState.altGainLabel = r.getString(StringIds.hpfLabel);
    VerticalSeekBar startSeek = (VerticalSeekBar) findSecondary(ViewIds.startSeekBar);
    samplerState.startSeek = startSeek;

    DynamicTextView valueView = (DynamicTextView) findSecondary(ViewIds.startText);
    samplerState.startText = valueView;

    VerticalSeekBar hpSeek = (VerticalSeekBar) findSecondary(ViewIds.hpSeekBar);
    samplerState.hpSeek = hpSeek;

    DynamicTextView labelView = (DynamicTextView) findSecondary(ViewIds.hpText);
    samplerState.hpText = labelView;

    VerticalSeekBar lpSeek = (VerticalSeekBar) findSecondary(ViewIds.lpSeekBar);
    samplerState.lpSeek = lpSeek;

    DynamicTextView tipView = (DynamicTextView) findSecondary(ViewIds.lpText);
    samplerState.lpText = tipView;

    // The toggles take image pairs with true as the third argument, the plain buttons with false.
    CustomToggleButton ptButton = (CustomToggleButton) findSecondary(ViewIds.splitToggle);
    samplerState.splitButton = ptButton;
    ptButton.setBackground(DrawableFactory.combine(DrawableNames.pair("rbutton_small_on.9.png", "rbutton_small_off.9.png", true), DrawableFactory.plainMask("rbutton_smallwide_tarrowsplit.png", true)));
    ptButton.setCustomTextBoxFactor(0.83f);

    VerticalSeekBar poSeek = (VerticalSeekBar) findSecondary(ViewIds.poSeekBar);
    samplerState.poSeek = poSeek;

    DynamicTextView padView = (DynamicTextView) findSecondary(ViewIds.poText);
    samplerState.poText = padView;

    VerticalSeekBar reSeek = (VerticalSeekBar) findSecondary(ViewIds.reSeekBar);
    samplerState.reSeek = reSeek;

    DynamicTextView taudView = (DynamicTextView) findSecondary(ViewIds.reText);
    samplerState.reText = taudView;

    samplerState.headerView = findView(ViewIds.sampleHeader);
    samplerState.footerView = findView(ViewIds.sampleFooter);

    CustomToggleButton lockSound = (CustomToggleButton) findSecondary(ViewIds.lockSoundToggle);
    samplerState.lockSoundButton = lockSound;
    lockSound.setBackground(DrawableFactory.combine(DrawableNames.pair("rbutton_small_on.9.png", "rbutton_small_off.9.png", true), null));
    lockSound.setCustomTextBoxFactor(0.83f);
    lockSound.setText(r.getString(StringIds.lockSoundLabel));

    // File subpanel
    CustomButton prevField = (CustomButton) findSecondary(ViewIds.prevSampleButton);

    prevField.setBackground(DrawableFactory.combine(DrawableNames.pair("rbutton_on.9.png", "rbutton_off.9.png", false), DrawableFactory.plainMask("rbutton_wide_tleft.png", false)));
    // Both arrows read the slot index at click time and pass it to runWithErrorFallback, with 0
    // for previous and 1 for next.
    prevField.setOnClickListener(new View.OnClickListener()
    {

      public void onClick(View view)
      {
        int pad = sequencer.getSlotIndex();
        runWithErrorFallback(pad, 0);
      }
    });

    CustomButton nextField = (CustomButton) findSecondary(ViewIds.nextSampleButton);

    nextField.setBackground(DrawableFactory.combine(DrawableNames.pair("rbutton_on.9.png", "rbutton_off.9.png", false), DrawableFactory.plainMask("rbutton_wide_tright.png", false)));
    nextField.setOnClickListener(new View.OnClickListener()
    {

      public void onClick(View view)
      {
        int popLock = sequencer.getSlotIndex();
        runWithErrorFallback(popLock, 1);
      }
    });

    CustomButton langButton = (CustomButton) findSecondary(ViewIds.sampleDialogButton);
    langButton.setBackground(DrawableFactory.combine(DrawableNames.pair("rbutton_on.9.png", "rbutton_off.9.png", false), null));
    langButton.setText(r.getString(StringIds.sampleDialogLabel));
    // Opens the tabbed dialog for the slot selected at click time, its title read through
    // resourcesFromActivity.
    langButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View p1)
      {
        int listJ = sequencer.getSlotIndex();
        showTabbedDialog(listJ, resourcesFromActivity(PlayerScreen.this).getString(StringIds.sampleDialogTitle));
      }
    });

    final CustomToggleButton lockButton = (CustomToggleButton) findSecondary(ViewIds.lockFolderToggle);
    samplerState.lockButton = lockButton;
    // The folder lock keeps a "_lcsel" and a plain background in the holder; neither is set on the
    // button here.
    lockButton.d(context, getHandler());
    samplerState.lockSelectedBg = DrawableFactory.combine(DrawableNames.pair("rbutton_on_lc_lcsel.9.png", "rbutton_off_lc_lcsel.9.png", true), null);
    samplerState.lockBg = DrawableFactory.combine(DrawableNames.pair("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", true), null);

    // Shows the current auto-preview setting before any long press can change it.
    samplerState.setPreviewState(FileBrowserDialog.autoPreview);

    lockButton.setMaxLines(2);
    lockButton.setText(r.getString(StringIds.lockFolderLabel));
    // Starts from PatternEditorBase.confirmShown, not from the slot's own state.
    lockButton.setChecked(PatternEditorBase.confirmShown);
    lockButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        // The toggle has already flipped when onClick runs, so checked is the new state; it is
        // read once and captured by the callbacks.
        final boolean checked = ((CompoundButton) view).isChecked();

        // The confirmation only appears when locking (checked) and the preference
        // "showLockSampleFolderConfirm" is true, which it is by default; unlocking, or locking
        // with the preference off, applies the change at once through the else branch.
        if (ThemeUtil.getPrefs(activity).getBoolean("showLockSampleFolderConfirm", true) && checked)
        {
          DialogHelper.showConfirm(activity, r.getString(StringIds.lockFolderConfirmTitle), r.getString(StringIds.lockFolderConfirmMessage), "showLockSampleFolderConfirm", new Callback()
              {
                  @Override
                  public void invoke()
                  {
                      // Checked again inside the callback because it runs after the dialog closes;
                      // the slot index is also read at that moment.
                      if (PlayerScreen.this.mainScreen != null)
                      {
                          PlayerScreen.this.mainScreen.setSoundSelected(PlayerScreen.this.sequencer.getSlotIndex(), checked);
                      }
                  }
              }, new Callback()
                  {
                      @Override
                      public void invoke()
                      {
                          // Declining puts the toggle back to unchecked, so the button does not
                          // stay checked when nothing was applied.
                          lockButton.setChecked(false);
                      }
                  });
        }
        else
        {
          if (PlayerScreen.this.mainScreen != null)
          {
            PlayerScreen.this.mainScreen.setSoundSelected(PlayerScreen.this.sequencer.getSlotIndex(), checked);
          }
        }
      }
    });
    // A long press toggles the file browser's auto-preview setting, updates the holder with the
    // new value and reports it on the button; returning true keeps the click listener from firing.
    lockButton.setOnLongClickListener(new View.OnLongClickListener()
    {
      @Override
      public boolean onLongClick(View v)
      {
        FileBrowserDialog.toggleAutoPreview(activity);

        samplerState.setPreviewState(FileBrowserDialog.autoPreview);

        lockButton.c("Auto Preview: " + (FileBrowserDialog.autoPreview ? "ON" : "OFF"));
        return true;
      }
    });
    DynamicTextView loadText = (DynamicTextView) findView(ViewIds.samplesInfoLabel);
    ViewUtils.setTextStyle(loadText);

    // Group label
    final View masterLabel = findView(ViewIds.sampleInfoGroup);
    DynamicTextView samplesInfo = (DynamicTextView) findView(ViewIds.samplesInfoText);
    samplerState.sampleInfoGroup = masterLabel;
    samplerState.samplesInfo = samplesInfo;
    // The group gets label style 3 with the samples text view; the holder keeps both.
    ViewUtils.setLabelStyle(masterLabel, samplesInfo, 3);

    DynamicTextView fileInfo = (DynamicTextView) findView(ViewIds.fileInfoLabel);
    ViewUtils.setTextStyle(fileInfo);

    DynamicTextView typeInfo = (DynamicTextView) findView(ViewIds.fileInfoText);
    samplerState.fileInfo = typeInfo;
    ViewUtils.setTextStyle(typeInfo);

    // fileInfo and typeInfo are reused for the type label and text once the file ones are done;
    // the holder already keeps the file text.
    fileInfo = (DynamicTextView) findView(ViewIds.typeInfoLabel);
    ViewUtils.setTextStyle(fileInfo);

    typeInfo = (DynamicTextView) findView(ViewIds.typeInfoText);
    samplerState.typeInfo = typeInfo;
    ViewUtils.setTextStyle(typeInfo);

    // Made clickable so a tap on the sample info group opens the same dialog as the sample dialog
    // button.
    masterLabel.setClickable(true);
    masterLabel.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View p1)
      {
        int currentTrack = sequencer.getSlotIndex();
        showTabbedDialog(currentTrack, resourcesFromHost(PlayerScreen.this).getString(StringIds.sampleDialogTitle));
      }
    });

    CustomToggleButton prevButton = (CustomToggleButton) findSecondary(ViewIds.sampleModeToggle);
    samplerState.prevButton = prevButton;
    prevButton.setBackground(DrawableFactory.combine(DrawableNames.pair("rbutton_on.9.png", "rbutton_off.9.png", true), null));
    prevButton.setText(r.getString(StringIds.syncLabel));
    prevButton.setTextScaleX(0.94f);

    // Each random button gets an on and an off background in the holder (drawOne/drawTwo and
    // drawThree/drawFour); neither is set on the buttons here.
    CustomButton randomHi = (CustomButton) findSecondary(ViewIds.randomHiButton);
    samplerState.buttonOne = randomHi;
    samplerState.drawOne = DrawableFactory.combine(DrawableNames.named("rbutton_small_on.9.png"), null);
    samplerState.drawTwo = DrawableFactory.combine(DrawableNames.named("rbutton_small_off.9.png"), null);
    randomHi.setCustomTextBoxFactor(0.83f);
    randomHi.setText(r.getString(StringIds.randomHiLabel));

    CustomButton randomLo = (CustomButton) findSecondary(ViewIds.randomLoButton);
    samplerState.buttonTwo = randomLo;
    samplerState.drawThree = DrawableFactory.combine(DrawableNames.named("rbutton_small_on.9.png"), null);
    samplerState.drawFour = DrawableFactory.combine(DrawableNames.named("rbutton_small_off.9.png"), null);
    randomLo.setCustomTextBoxFactor(0.83f);
    randomLo.setText(r.getString(StringIds.randomLoLabel));
    VerticalSeekBar randomVol = (VerticalSeekBar) findSecondary(ViewIds.randomVolumeSeekBar);
    samplerState.seekSeven = randomVol;

    DynamicTextView text = (DynamicTextView) findSecondary(ViewIds.randomVolumeText);
    samplerState.textTen = text;

    VerticalSeekBar tsiSeek = (VerticalSeekBar) findSecondary(ViewIds.tsiSeekBar);
    samplerState.seekEight = tsiSeek;

    text = (DynamicTextView) findSecondary(ViewIds.tsiText);
    samplerState.textEleven = text;

    CustomToggleButton panpod = (CustomToggleButton) findSecondary(ViewIds.panpodToggle);
    samplerState.toggleFive = panpod;
    panpod.setBackground(DrawableFactory.combine(DrawableNames.pair("rbutton_on.9.png", "rbutton_off.9.png", true), null));
    panpod.setText(r.getString(StringIds.panpodLabel));

    CustomToggleButton randomNib = (CustomToggleButton) findSecondary(ViewIds.randomNibToggle);
    samplerState.toggleSix = randomNib;
    randomNib.setBackground(DrawableFactory.combine(DrawableNames.pair("rbutton_on.9.png", "rbutton_off.9.png", true), null));
    randomNib.setText(r.getString(StringIds.randomNibLabel));

    CustomToggleButton fLockButton = (CustomToggleButton) findSecondary(ViewIds.fLockToggle);
    samplerState.toggleSeven = fLockButton;
    fLockButton.setBackground(DrawableFactory.combine(DrawableNames.pair("rbutton_on.9.png", "rbutton_off.9.png", true), null));
    fLockButton.setText(r.getString(StringIds.fLockLabel));

    CustomButton envButton = (CustomButton) findSecondary(ViewIds.envelopeShapeButton);
    samplerState.buttonThree = envButton;
    // Two icon backgrounds for the envelope shape button are kept in the holder; the button's
    // background is not set here.
    samplerState.drawFive = DrawableFactory.combine(DrawableNames.pair("rbutton_on.9.png", "rbutton_off.9.png", false),
                                                    DrawableFactory.plainMask("rbutton_mainland_tenvlin.png", false));
    samplerState.drawSix = DrawableFactory.combine(DrawableNames.pair("rbutton_on.9.png", "rbutton_off.9.png", false),
                                                   DrawableFactory.plainMask("rbutton_mainland_tenvexp.png", false));

    CustomToggleButton locButton = (CustomToggleButton) findSecondary(ViewIds.envelopeModeToggle);
    samplerState.toggleEight = locButton;
    locButton.setBackground(DrawableFactory.combine(DrawableNames.pair("rbutton_on.9.png", "rbutton_off.9.png", true), null));
    locButton.setText(r.getString(StringIds.syncLabel));
    locButton.setTextScaleX(0.94f);

    // Like the mixer toggles, pkButton keeps a plain and a "_lcsel" background and starts on the
    // plain one.
    CustomToggleButton pkButton = (CustomToggleButton) findSecondary(ViewIds.pkToggle);
    samplerState.toggleNine = pkButton;
    pkButton.d(context, getHandler());
    samplerState.drawSeven = DrawableFactory.combine(DrawableNames.pair("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", true), null);
    samplerState.drawEight = DrawableFactory.combine(DrawableNames.pair("rbutton_on_lc_lcsel.9.png", "rbutton_off_lc_lcsel.9.png", true), null);
    pkButton.setBackground(samplerState.drawSeven);
    pkButton.setText(r.getString(StringIds.pkLabel));

    CustomButton waveform = (CustomButton) findSecondary(ViewIds.waveformButton);
    samplerState.buttonFour = waveform;
    waveform.f(context, getHandler());
    // Seven waveform icons, each in a plain version (drawNine to drawFifteen) and a "_lcsel"
    // version (drawSixteen to drawTwentyTwo) in the same icon order, so plain field k and selected
    // field k + 7 carry the same icon.
    samplerState.drawNine = DrawableFactory.combine(DrawableNames.pair("rbutton_on_lc.9.png",
                                                                       "rbutton_off_lc.9.png", false),
                                                    DrawableFactory.plainMask("rbutton_mainland_ttriangle.png",
                                                                              false));
    samplerState.drawTen = DrawableFactory.combine(DrawableNames.pair("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false),
                                                   DrawableFactory.plainMask("rbutton_mainland_tsaw.png", false));
    samplerState.drawEleven = DrawableFactory.combine(DrawableNames.pair("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false),
                                                      DrawableFactory.plainMask("rbutton_mainland_tpulse.png", false));
    samplerState.drawTwelve = DrawableFactory.combine(DrawableNames.pair("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false),
                                                      DrawableFactory.plainMask("rbutton_mainland_trandom.png", false));
    samplerState.drawThirteen = DrawableFactory.combine(DrawableNames.pair("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false),
                                                        DrawableFactory.plainMask("rbutton_mainland_trandomsmooth.png", false));
    samplerState.drawFourteen = DrawableFactory.combine(DrawableNames.pair("rbutton_on_lc.9.png",
                                                                           "rbutton_off_lc.9.png", false),
                                                        DrawableFactory.plainMask("rbutton_mainland_ttriplepeak.png",
                                                                                  false));
    samplerState.drawFifteen = DrawableFactory.combine(DrawableNames.pair("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false),
                                                       DrawableFactory.plainMask("rbutton_mainland_tsine.png", false));
    samplerState.drawSixteen = DrawableFactory.combine(DrawableNames.pair("rbutton_on_lc_lcsel.9.png",
                                                                           "rbutton_off_lc_lcsel.9.png", false),
                                                        DrawableFactory.plainMask("rbutton_mainland_ttriangle.png",
                                                                                  false));
    samplerState.drawSeventeen = DrawableFactory.combine(DrawableNames.pair("rbutton_on_lc_lcsel.9.png",
                                                                            "rbutton_off_lc_lcsel.9.png", false),
                                                         DrawableFactory.plainMask("rbutton_mainland_tsaw.png",
                                                                                   false));
    samplerState.drawEighteen = DrawableFactory.combine(DrawableNames.pair("rbutton_on_lc_lcsel.9.png",
                                                                           "rbutton_off_lc_lcsel.9.png", false),
                                                        DrawableFactory.plainMask("rbutton_mainland_tpulse.png",
                                                                                  false));
    samplerState.drawNineteen = DrawableFactory.combine(DrawableNames.pair("rbutton_on_lc_lcsel.9.png",
                                                                           "rbutton_off_lc_lcsel.9.png", false),
                                                        DrawableFactory.plainMask("rbutton_mainland_trandom.png",
                                                                                  false));
    samplerState.drawTwenty = DrawableFactory.combine(DrawableNames.pair("rbutton_on_lc_lcsel.9.png",
                                                                         "rbutton_off_lc_lcsel.9.png", false),
                                                      DrawableFactory.plainMask("rbutton_mainland_trandomsmooth.png",
                                                                                false));
    samplerState.drawTwentyOne = DrawableFactory.combine(DrawableNames.pair("rbutton_on_lc_lcsel.9.png",
                                                                            "rbutton_off_lc_lcsel.9.png", false),
                                                         DrawableFactory.plainMask("rbutton_mainland_ttriplepeak.png",
                                                                                   false));
    samplerState.drawTwentyTwo = DrawableFactory.combine(DrawableNames.pair("rbutton_on_lc_lcsel.9.png",
                                                                            "rbutton_off_lc_lcsel.9.png", false),
                                                         DrawableFactory.plainMask("rbutton_mainland_tsine.png",
                                                                                   false));
    // The waveform button starts on the first plain icon, drawNine.
    waveform.setBackground(samplerState.drawNine);


    CustomButton fButton = (CustomButton) findSecondary(ViewIds.ratioButton);
    samplerState.buttonFive = fButton;
    fButton.setPressedStateAware(false);
    fButton.f(context, getHandler());
    // Four ratio backgrounds, in order: off, on, selected off and selected on.
    samplerState.drawTwentyThree = DrawableFactory.combine(DrawableNames.named("rbutton_off_lc.9.png"), null);
    samplerState.drawTwentyFour = DrawableFactory.combine(DrawableNames.named("rbutton_on_lc.9.png"), null);
    samplerState.drawTwentyFive = DrawableFactory.combine(DrawableNames.named("rbutton_off_lc_lcsel.9.png"), null);
    samplerState.drawTwentySix = DrawableFactory.combine(DrawableNames.named("rbutton_on_lc_lcsel.9.png"), null);
    // labelA is the plain ratio label; labelB to labelH format the ratio string with 2 to 8.
    samplerState.labelA = r.getString(StringIds.ratioLabel);
    samplerState.labelB = r.getString(StringIds.ratioFormat, 2);
    samplerState.labelC = r.getString(StringIds.ratioFormat, 3);
    samplerState.labelD = r.getString(StringIds.ratioFormat, 4);
    samplerState.labelE = r.getString(StringIds.ratioFormat, 5);
    samplerState.labelF = r.getString(StringIds.ratioFormat, 6);
    samplerState.labelG = r.getString(StringIds.ratioFormat, 7);
    samplerState.labelH = r.getString(StringIds.ratioFormat, 8);

    samplerState.viewA = findView(ViewIds.modulationGroup);
    samplerState.viewB = findView(ViewIds.modulationDetail);

    CustomToggleButton modHButton = (CustomToggleButton) findSecondary(ViewIds.modHToggle);
    samplerState.toggleTen = modHButton;
    modHButton.setBackground(DrawableFactory.combine(DrawableNames.pair("rbutton_small_on.9.png", "rbutton_small_off.9.png", true), null));
    modHButton.setCustomTextBoxFactor(0.83f);
    modHButton.setText(r.getString(StringIds.modHLabel));

    // The XY pad is only stored here; onLayoutCreated already set it unchecked.
    XyPad xyPad = (XyPad) findSecondary(ViewIds.xyPad);
    samplerState.pad = xyPad;

    VerticalSeekBar sustainBar = (VerticalSeekBar) findSecondary(ViewIds.sustainSeekBar);
    samplerState.seekNine = sustainBar;

    text = (DynamicTextView) findSecondary(ViewIds.sustainText);
    samplerState.textTwelve = text;

    VerticalSeekBar holdBar = (VerticalSeekBar) findSecondary(ViewIds.holdSeekBar);
    samplerState.seekTen = holdBar;

    text = (DynamicTextView) findSecondary(ViewIds.holdText);
    samplerState.textThirteen = text;
    samplerState.labelI = r.getString(StringIds.firstPadLabel);
    samplerState.labelJ = r.getString(StringIds.secondPadLabel);
    samplerState.labelK = r.getString(StringIds.thirdPadLabel);
    samplerState.labelL = r.getString(StringIds.fourthPadLabel);
    samplerState.labelM = r.getString(StringIds.fifthPadLabel);

    // Eight source buttons (af, et, o, oAlt, lfo, lfoAlt, fam, flt) go into buttonSeven to
    // buttonFourteen, with fam in buttonFourteen and flt in buttonThirteen; none of them reacts to
    // its pressed state.
    CustomButton afButton = (CustomButton) findSecondary(ViewIds.afSourceButton);
    samplerState.buttonSeven = afButton;
    afButton.setPressedStateAware(false);
    afButton.setText(r.getString(StringIds.afLabel));
    CustomButton etButton = (CustomButton) findSecondary(ViewIds.etSourceButton);
    samplerState.buttonEight = etButton;
    etButton.setPressedStateAware(false);
    etButton.setText(r.getString(StringIds.etLabel));

    CustomButton oButton = (CustomButton) findSecondary(ViewIds.oSourceButton);
    samplerState.buttonNine = oButton;
    oButton.setPressedStateAware(false);
    oButton.setText(r.getString(StringIds.oLabel));

    CustomButton oButton2 = (CustomButton) findSecondary(ViewIds.oAltSourceButton);
    samplerState.buttonTen = oButton2;
    oButton2.setPressedStateAware(false);
    oButton2.setText(r.getString(StringIds.oAltLabel));

    CustomButton lfoButton = (CustomButton) findSecondary(ViewIds.lfoSourceButton);
    samplerState.buttonEleven = lfoButton;
    lfoButton.setPressedStateAware(false);
    lfoButton.setText(r.getString(StringIds.lfoLabel));

    CustomButton lfoButton1 = (CustomButton) findSecondary(ViewIds.lfoAltSourceButton);
    samplerState.buttonTwelve = lfoButton1;
    lfoButton1.setPressedStateAware(false);
    lfoButton1.setText(r.getString(StringIds.lfoAltLabel));

    CustomButton famButton = (CustomButton) findSecondary(ViewIds.famSourceButton);
    samplerState.buttonFourteen = famButton;
    famButton.setPressedStateAware(false);
    famButton.setText(r.getString(StringIds.famLabel));

    CustomButton fltButton = (CustomButton) findSecondary(ViewIds.fltSourceButton);
    samplerState.buttonThirteen = fltButton;
    fltButton.setPressedStateAware(false);
    fltButton.setText(r.getString(StringIds.fltLabel));
    // Eight plain off backgrounds (drawTwentySeven to drawThirtyFour, with drawThirtyFour assigned
    // before drawThirtyThree) and eight plain on backgrounds (drawThirtyFive to drawFortyTwo) for
    // the holder.
    samplerState.drawTwentySeven = DrawableFactory.combine(DrawableNames.named("rbutton_off.9.png"), null);
    samplerState.drawTwentyEight = DrawableFactory.combine(DrawableNames.named("rbutton_off.9.png"), null);
    samplerState.drawTwentyNine = DrawableFactory.combine(DrawableNames.named("rbutton_off.9.png"), null);
    samplerState.drawThirty = DrawableFactory.combine(DrawableNames.named("rbutton_off.9.png"), null);
    samplerState.drawThirtyOne = DrawableFactory.combine(DrawableNames.named("rbutton_off.9.png"), null);
    samplerState.drawThirtyTwo = DrawableFactory.combine(DrawableNames.named("rbutton_off.9.png"), null);
    samplerState.drawThirtyFour = DrawableFactory.combine(DrawableNames.named("rbutton_off.9.png"), null);
    samplerState.drawThirtyThree = DrawableFactory.combine(DrawableNames.named("rbutton_off.9.png"), null);
    samplerState.drawThirtyFive = DrawableFactory.combine(DrawableNames.named("rbutton_on.9.png"), null);
    samplerState.drawThirtySix = DrawableFactory.combine(DrawableNames.named("rbutton_on.9.png"), null);
    samplerState.drawThirtySeven = DrawableFactory.combine(DrawableNames.named("rbutton_on.9.png"), null);
    samplerState.drawThirtyEight = DrawableFactory.combine(DrawableNames.named("rbutton_on.9.png"), null);
    samplerState.drawThirtyNine = DrawableFactory.combine(DrawableNames.named("rbutton_on.9.png"), null);
    samplerState.drawForty = DrawableFactory.combine(DrawableNames.named("rbutton_on.9.png"), null);
    samplerState.drawFortyTwo = DrawableFactory.combine(DrawableNames.named("rbutton_on.9.png"), null);
    samplerState.drawFortyOne = DrawableFactory.combine(DrawableNames.named("rbutton_on.9.png"), null);

    CustomToggleButton loopTime = (CustomToggleButton) findSecondary(ViewIds.loopTimeToggle);
    samplerState.toggleEleven = loopTime;
    loopTime.setBackground(DrawableFactory.combine(DrawableNames.pair("rbutton_on.9.png", "rbutton_off.9.png", true), null));
    loopTime.setText(r.getString(StringIds.loopTimeLabel));

    CustomToggleButton loopLock = (CustomToggleButton) findSecondary(ViewIds.loopLockToggle);
    samplerState.toggleTwelve = loopLock;
    loopLock.setBackground(DrawableFactory.combine(DrawableNames.pair("rbutton_on.9.png", "rbutton_off.9.png", true), null));
    loopLock.setText(r.getString(StringIds.loopLockLabel));

    CustomButton tphButton = (CustomButton) findSecondary(ViewIds.tphButton);
    samplerState.buttonSix = tphButton;
    tphButton.setPressedStateAware(false);
    tphButton.f(context, getHandler());
    // The same four-background order as the ratio button (off, on, selected off, selected on),
    // followed by three labels.
    samplerState.drawFortyThree = DrawableFactory.combine(DrawableNames.named("rbutton_off_lc.9.png"), null);
    samplerState.drawFortyFour = DrawableFactory.combine(DrawableNames.named("rbutton_on_lc.9.png"), null);
    samplerState.drawFortyFive = DrawableFactory.combine(DrawableNames.named("rbutton_off_lc_lcsel.9.png"), null);
    samplerState.drawFortySix = DrawableFactory.combine(DrawableNames.named("rbutton_on_lc_lcsel.9.png"), null);
    samplerState.labelN = r.getString(StringIds.firstTphLabel);
    samplerState.labelO = r.getString(StringIds.secondTphLabel);
    samplerState.labelP = r.getString(StringIds.thirdTphLabel);
    tphButton.setTextScaleX(0.95f);

    // join runs after the fields are filled and before the sequencer receives the holder.
    samplerState.join();
    sequencer.bindControls(samplerState);
  }

  /**
   * Builds the twelve channel buttons for the current bank, decides which are usable from
   * AppFlags.trackCount, and hands them with the dialog and toast handlers to
   * sequencer.bindButtons. Called from onLayoutCreated and again from MainHandler on every
   * message, each time creating new Channel holders.
   */
  public void initStepGridRows()
  {
    final Resources res = resources();
    // With no resources nothing is built or bound.
    if (res == null)
    {
      return;
    }

    Channel[] buttonList = new Channel[12];
    // Read once, so all twelve rows share one image style.
    final boolean useActionColors = sequencer.instantMode;
    final int seqOffset = sequencer.bankIndex3;
    // Bank offset 1 labels the buttons 13 to 24, any other value 1 to 12; the view ids are the
    // same twelve either way.
    if (seqOffset == 1)
    {
      buttonList[0] = createRoundButtonSet(ViewIds.channelButton1, res.getString(StringIds.channelFormat, res.getString(StringIds.number13)), ViewIds.channelTip1, useActionColors);
      buttonList[1] = createRoundButtonSet(ViewIds.channelButton2, res.getString(StringIds.channelFormat, res.getString(StringIds.number14)), ViewIds.channelTip2, useActionColors);
      buttonList[2] = createRoundButtonSet(ViewIds.channelButton3, res.getString(StringIds.channelFormat, res.getString(StringIds.number15)), ViewIds.channelTip3, useActionColors);
      buttonList[3] = createRoundButtonSet(ViewIds.channelButton4, res.getString(StringIds.channelFormat, res.getString(StringIds.number16)), ViewIds.channelTip4, useActionColors);
      buttonList[4] = createRoundButtonSet(ViewIds.channelButton5, res.getString(StringIds.channelFormat, res.getString(StringIds.number17)), ViewIds.channelTip5, useActionColors);
      buttonList[5] = createRoundButtonSet(ViewIds.channelButton6, res.getString(StringIds.channelFormat, res.getString(StringIds.number18)), ViewIds.channelTip6, useActionColors);
      buttonList[6] = createRoundButtonSet(ViewIds.channelButton7, res.getString(StringIds.channelFormat, res.getString(StringIds.number19)), ViewIds.channelTip7, useActionColors);
      buttonList[7] = createRoundButtonSet(ViewIds.channelButton8, res.getString(StringIds.channelFormat, res.getString(StringIds.number20)), ViewIds.channelTip8, useActionColors);

      buttonList[8] = createRoundButtonSet(ViewIds.channelButton9, res.getString(StringIds.channelFormat, res.getString(StringIds.number21)), ViewIds.channelTip9, useActionColors);
      buttonList[9] = createRoundButtonSet(ViewIds.channelButton10, res.getString(StringIds.channelFormat, res.getString(StringIds.number22)), ViewIds.channelTip10, useActionColors);
      buttonList[10] = createRoundButtonSet(ViewIds.channelButton11, res.getString(StringIds.channelFormat, res.getString(StringIds.number23)), ViewIds.channelTip11, useActionColors);
      buttonList[11] = createRoundButtonSet(ViewIds.channelButton12, res.getString(StringIds.channelFormat, res.getString(StringIds.number24)), ViewIds.channelTip12, useActionColors);
    }
    else
    {
      buttonList[0] = createRoundButtonSet(ViewIds.channelButton1, res.getString(StringIds.channelFormat, res.getString(StringIds.number1)), ViewIds.channelTip1, useActionColors);
      buttonList[1] = createRoundButtonSet(ViewIds.channelButton2, res.getString(StringIds.channelFormat, res.getString(StringIds.number2)), ViewIds.channelTip2, useActionColors);
      buttonList[2] = createRoundButtonSet(ViewIds.channelButton3, res.getString(StringIds.channelFormat, res.getString(StringIds.number3)), ViewIds.channelTip3, useActionColors);
      buttonList[3] = createRoundButtonSet(ViewIds.channelButton4, res.getString(StringIds.channelFormat, res.getString(StringIds.number4)), ViewIds.channelTip4, useActionColors);
      buttonList[4] = createRoundButtonSet(ViewIds.channelButton5, res.getString(StringIds.channelFormat, res.getString(StringIds.number5)), ViewIds.channelTip5, useActionColors);
      buttonList[5] = createRoundButtonSet(ViewIds.channelButton6, res.getString(StringIds.channelFormat, res.getString(StringIds.number6)), ViewIds.channelTip6, useActionColors);
      buttonList[6] = createRoundButtonSet(ViewIds.channelButton7, res.getString(StringIds.channelFormat, res.getString(StringIds.number7)), ViewIds.channelTip7, useActionColors);
      buttonList[7] = createRoundButtonSet(ViewIds.channelButton8, res.getString(StringIds.channelFormat, res.getString(StringIds.number8)), ViewIds.channelTip8, useActionColors);
      buttonList[8] = createRoundButtonSet(ViewIds.channelButton9, res.getString(StringIds.channelFormat, res.getString(StringIds.number9)), ViewIds.channelTip9, useActionColors);
      buttonList[9] = createRoundButtonSet(ViewIds.channelButton10, res.getString(StringIds.channelFormat, res.getString(StringIds.number10)), ViewIds.channelTip10, useActionColors);
      buttonList[10] = createRoundButtonSet(ViewIds.channelButton11, res.getString(StringIds.channelFormat, res.getString(StringIds.number11)), ViewIds.channelTip11, useActionColors);
      buttonList[11] = createRoundButtonSet(ViewIds.channelButton12, res.getString(StringIds.channelFormat, res.getString(StringIds.number12)), ViewIds.channelTip12, useActionColors);
    }

    // Visibility gating
    for (int i = 0; i < 12; i++)
    {
      Channel buttonSet = buttonList[i];
      boolean visible;
      if (seqOffset == 1)
      {
        // On the second bank (offset 1), row i stands for channel i + 12. For example, a
        // trackCount of 16 shows rows 0..3 (channels 13..16) and disables rows 4..11. On the
        // first bank the same count shows all 12 rows.
        visible = (i + 12) < AppFlags.trackCount;
      }
      else
      {
        // On the first bank a trackCount of 8, for example, shows rows 0..7 and disables rows
        // 8..11.
        visible = i < AppFlags.trackCount;
      }
      // Visible rows start on the off image; the others get the disabled image and a "-" label in
      // place of their channel number.
      buttonSet.setActive(visible);
      View button = buttonSet.button;
      if (visible)
      {
        button.setBackground(buttonSet.offBg);
      }
      else
      {
        button.setBackground(buttonSet.disabledBg);
        buttonSet.setLabel("-");
      }
    }

    // bindButtons receives all twelve holders, the disabled ones included.
    sequencer.bindButtons(buttonList, dialogHandler, toastHandler);
  }

  /**
   * Sets up the play-mode and stop buttons in a MixerHandler with their backgrounds, six mode
   * names and this screen's handler, then wires the play button through bindTransportListeners.
   */
  public final void initTransportPanel()
  {
    final Resources res = resources();

    MixerHandler mixerHandler = new MixerHandler();

    final CustomButton playButton = (CustomButton) findSecondary(ViewIds.playModeButton);
    mixerHandler.playButton = playButton;
    playButton.setPressedStateAware(false);
    playButton.f(context, getHandler());
    playButton.setPortrait(true);
    // Backgrounds for the mode button's states; playBg and playAltBg are built from the same
    // image.
    mixerHandler.muteBg = DrawableFactory.combine(DrawableNames.named("rbutton_mute_lc.9.png"), null);
    mixerHandler.soloBg = DrawableFactory.combine(DrawableNames.named("rbutton_solo_lc.9.png"), null);
    mixerHandler.onBg = DrawableFactory.combine(DrawableNames.named("rbutton_on_lc.9.png"), null);
    mixerHandler.onSelectedBg = DrawableFactory.combine(DrawableNames.named("rbutton_on_lc_lcsel.9.png"), null);
    mixerHandler.playBg = DrawableFactory.combine(DrawableNames.named("rbutton_playsound.9.png"), null);
    mixerHandler.playAltBg = DrawableFactory.combine(DrawableNames.named("rbutton_playsound.9.png"), null);
    // One name per mode 0..5, the same six modes offered by showMenuDialog.
    mixerHandler.modeLabel0 = res.getString(StringIds.modeName0);
    mixerHandler.modeLabel1 = res.getString(StringIds.modeName1);
    mixerHandler.modeLabel2 = res.getString(StringIds.modeName2);
    mixerHandler.modeLabel3 = res.getString(StringIds.modeName3);
    mixerHandler.modeLabel4 = res.getString(StringIds.modeName4);
    mixerHandler.modeLabel5 = res.getString(StringIds.modeName5);

    final CustomButton stopButton = (CustomButton) findSecondary(ViewIds.stopButton);
    mixerHandler.stopButton = stopButton;
    // Three stop backgrounds: the plain, "_lc_lcsel" and "_lcsel" image pairs.
    mixerHandler.stopBg = DrawableFactory.combine(DrawableNames.pair("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", false), null);
    mixerHandler.stopSelectedBg = DrawableFactory.combine(DrawableNames.pair("rbutton_on_lc_lcsel.9.png", "rbutton_off_lc_lcsel.9.png", false), null);
    mixerHandler.stopHighlightBg = DrawableFactory.combine(DrawableNames.pair("rbutton_on_lcsel.9.png", "rbutton_off_lcsel.9.png", false), null);
    stopButton.f(context, getHandler());
    stopButton.setPortrait(true);
    stopButton.setText(res.getString(StringIds.stopLabel));
    // Gives the MixerHandler the MainHandler, whose every message rebuilds the channel rows and
    // calls dispatchMode.
    mixerHandler.handler = handler;

    // join comes after every field, the handler included, is set.
    mixerHandler.join();
    bindTransportListeners(mixerHandler);
  }

  /**
   * Styles one entry of the mode menu and, unless it is the current mode, makes it switch to that
   * mode and dismiss the dialog. The entry whose mode equals sequencer.pageOffset is disabled and
   * gets no listener.
   */
  public final void setupMenuItem(int listItemId, final int mode, View infoView, final Dialog infoDialog)
  {
    CustomButton button = (CustomButton) infoView.findViewById(listItemId);
    // Three images combined for the menu entry's background.
    button.setBackground(DrawableFactory.combine(DrawableNames.triple("rbutton_on.9.png", "rbutton_off.9.png", "rbutton_on.9.png", false), null));
    button.i(AppSettings.insetsA[0], AppSettings.insetsB[0], AppSettings.insetsA[0]);
    // Text is left-aligned and vertically centred, with the default horizontal padding.
    button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    button.setUseDefaultPaddingX(true);

    if (sequencer.pageOffset == mode)
    {
      button.setEnabled(false);
    }
    else
    {
      button.setOnClickListener(
          new View.OnClickListener()
          {
            @Override
            public void onClick(View arg0)
            {
              // The mode is set before the dialog closes.
              sequencer.setTouchMode(mode);
              infoDialog.dismiss();
            }
          });
    }
  }

  /**
   * Builds the sixteen step rows with step numbers 1 to 16 and passes them to
   * sequencer.bindSliderRows. Rows 2, 4, 7, 9, 11, 14 and 16 get no note name and selected = true,
   * which adds the halftone mask; the others are named C, D, E, F, G, A, B, C, D in order, so the
   * unnamed rows stand where the sharps fall in a chromatic scale.
   */
  public final void initStepGrid()
  {
    final SeekStepSet[] rowButtonLists = new SeekStepSet[16];
    final Resources res = resources();

    rowButtonLists[0] = createSeekStepSet(ViewIds.stepButton1, ViewIds.stepSeekBar1, res.getString(StringIds.number1), res.getString(StringIds.noteC), false);
    rowButtonLists[1] = createSeekStepSet(ViewIds.stepButton2, ViewIds.stepSeekBar2, res.getString(StringIds.number2), null, true);
    rowButtonLists[2] = createSeekStepSet(ViewIds.stepButton3, ViewIds.stepSeekBar3, res.getString(StringIds.number3), res.getString(StringIds.noteD), false);
    rowButtonLists[3] = createSeekStepSet(ViewIds.stepButton4, ViewIds.stepSeekBar4, res.getString(StringIds.number4), null, true);
    rowButtonLists[4] = createSeekStepSet(ViewIds.stepButton5, ViewIds.stepSeekBar5, res.getString(StringIds.number5), res.getString(StringIds.noteE), false);
    rowButtonLists[5] = createSeekStepSet(ViewIds.stepButton6, ViewIds.stepSeekBar6, res.getString(StringIds.number6), res.getString(StringIds.noteF), false);
    rowButtonLists[6] = createSeekStepSet(ViewIds.stepButton7, ViewIds.stepSeekBar7, res.getString(StringIds.number7), null, true);
    rowButtonLists[7] = createSeekStepSet(ViewIds.stepButton8, ViewIds.stepSeekBar8, res.getString(StringIds.number8), res.getString(StringIds.noteG), false);
    rowButtonLists[8] = createSeekStepSet(ViewIds.stepButton9, ViewIds.stepSeekBar9, res.getString(StringIds.number9), null, true);
    rowButtonLists[9] = createSeekStepSet(ViewIds.stepButton10, ViewIds.stepSeekBar10, res.getString(StringIds.number10), res.getString(StringIds.noteA), false);
    rowButtonLists[10] = createSeekStepSet(ViewIds.stepButton11, ViewIds.stepSeekBar11, res.getString(StringIds.number11), null, true);
    rowButtonLists[11] = createSeekStepSet(ViewIds.stepButton12, ViewIds.stepSeekBar12, res.getString(StringIds.number12), res.getString(StringIds.noteB), false);
    rowButtonLists[12] = createSeekStepSet(ViewIds.stepButton13, ViewIds.stepSeekBar13, res.getString(StringIds.number13), res.getString(StringIds.noteC), false);
    rowButtonLists[13] = createSeekStepSet(ViewIds.stepButton14, ViewIds.stepSeekBar14, res.getString(StringIds.number14), null, true);
    rowButtonLists[14] = createSeekStepSet(ViewIds.stepButton15, ViewIds.stepSeekBar15, res.getString(StringIds.number15), res.getString(StringIds.noteD), false);
    rowButtonLists[15] = createSeekStepSet(ViewIds.stepButton16, ViewIds.stepSeekBar16, res.getString(StringIds.number16), null, true);

    // The array holds all sixteen rows when it is handed on.
    sequencer.bindSliderRows(rowButtonLists);
  }

  /**
   * Gives the level bar a three-layer drawable (background, glow, neutral), keeps the glow in
   * glowDrawable for tinting, sets equal side margins from DrawableNames.density(), and applies
   * the first colour filter.
   */
  public void initProgressBar()
  {
    HorizontalProgressBar levelBar = (HorizontalProgressBar) findView(ViewIds.levelBar);
    levelBar.setProgressDrawable(ProgressDrawables.layered(DrawableNames.named("rprogress_h_bg.9.png"), glowDrawable = DrawableNames.named("rprogress_h_neutral.9.png"), DrawableNames.named("rprogress_h_neutral.9.png")));

    // The params are cast to MarginLayoutParams and only take effect once set back on the view.
    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) levelBar.getLayoutParams();
    int margins = DrawableNames.density();
    params.setMargins(margins, 0, margins, 0);
    levelBar.setLayoutParams(params);

    // Reset to 0 and posted explicitly because computeBarLevel only posts on a change; without
    // this the glow would stay untinted until the level moved off index 0.
    colorIndex = 0;
    levelBar.post(colorUpdater);
  }

  /**
   * Sets up the level bar and starts a Marker whose change callback pushes Session.level into the
   * bar, then shows the current level at once.
   */
  public final void initLevelMeter()
  {
    initProgressBar();

    final HorizontalProgressBar levelBar = (HorizontalProgressBar) findView(ViewIds.levelBar);
    // The bar's range is 0..100, while computeBarLevel only tells levels apart between 40 and 95.
    levelBar.setMax(100);

    // The arguments 5000, 1 and true are passed as they stand; the listener reads Session.level
    // afresh on each change.
    loopTimer = new Marker(5000, 1, new ChangeListener()
    {
      @Override
      public void onChange()
      {
        int sm = Session.level;
        updateLevelBar(sm, levelBar);
      }
    }, true);

    // Initial
    Session.refreshLevel();
    // Shown immediately so the bar has a value before the timer's first change.
    int level = Session.level;
    updateLevelBar(level, levelBar);
  }

  /**
   * Adds the clip toggle's long press, which asks to clear the slot selected at that moment, then
   * lets the sequencer bind the rest of the panel.
   */
  public void bindMixerLayout(MixerViews mixerViews, MenuHost menuHost)
  {
    mixerViews.clipButton.setOnLongClickListener(new View.OnLongClickListener()
    {
      @Override
      public boolean onLongClick(View view)
      {
        int trackId = sequencer.getSlotIndex();
        showClearConfirmDialog(trackId);

        // Returning true consumes the long press so the toggle does not also flip from a click.
        return true;
      }
    });

    sequencer.bindPanelListeners(mixerViews, menuHost);
  }

  /**
   * Gives the play-mode button its click behaviour, then hands the holder to
   * sequencer.bindModeButtons.
   */
  public void bindTransportListeners(MixerHandler mixerHandler)
  {
    mixerHandler.playButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // With autoHideOverlay on, each tap moves straight to sequencer.nextShapeMode(); otherwise
        // the tap opens the mode menu to pick one.
        if (Preferences.autoHideOverlay)
        {
          int nextMode = sequencer.nextShapeMode();
          sequencer.setTouchMode(nextMode);
        }
        else
        {
          showMenuDialog();
        }
      }
    });

    sequencer.bindModeButtons(mixerHandler);
  }

  /**
   * Inflates the mode menu, sets up its six entries for modes 0..5 on infoDialog and shows it;
   * when inflation gives null nothing is shown.
   */
  public void showMenuDialog()
  {
    final View view = inflateInfoView(LayoutIds.modeMenu);
    if (view == null)
    {
      return;
    }

    // infoDialog is read after inflation; each entry dismisses this same dialog.
    Dialog mainDialog = infoDialog;

    setupMenuItem(ViewIds.modeItem0, 0, view, mainDialog);
    setupMenuItem(ViewIds.modeItem1, 1, view, mainDialog);
    setupMenuItem(ViewIds.modeItem2, 2, view, mainDialog);
    setupMenuItem(ViewIds.modeItem3, 3, view, mainDialog);
    setupMenuItem(ViewIds.modeItem4, 4, view, mainDialog);
    setupMenuItem(ViewIds.modeItem5, 5, view, mainDialog);

    // Shown only after all six entries are wired.
    mainDialog.show();
  }

  // The page's own lookups and helpers.

  /**
   * Text colour of a control on the full-size (dark) images and on the small (light) ones.
   */
  public static final int PRIMARY_TEXT = 0xffeceff1;
  /**
   * Applied by findSecondary.
   */
  public static final int SECONDARY_TEXT = 0xffcfd8dc;

  /**
   * A control of the layout, its text coloured for the full-size images.
   */
  public View findPrimary(int id)
  {
    // Returns the same view so callers can cast it.
    return withTextColor(findView(id), PRIMARY_TEXT);
  }

  /**
   * A control of the layout, its text coloured for the small images.
   */
  public View findSecondary(int id)
  {
    return withTextColor(findView(id), SECONDARY_TEXT);
  }

  /**
   * Only views that are TextViews, subclasses included, are recoloured; any other view is returned
   * unchanged.
   */
  static View withTextColor(View view, int color)
  {
    if (view instanceof android.widget.TextView)
    {
      ((android.widget.TextView) view).setTextColor(color);
    }
    return view;
  }

  /**
   * A channel button sits on top of its tooltip: no margin between the two.
   */
  public void attachTop(View view)
  {
    ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin = 0;
  }

  /**
   * Counterpart of attachTop for the tooltip, which sits below its button; the cast needs the
   * view's layout params to be MarginLayoutParams or it throws ClassCastException.
   */
  public void attachBottom(View view)
  {
    ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = 0;
  }

  /**
   * The tooltip's background for a style (0 dark, else light); the tooltip takes it.
   */
  public Drawable createTip(DynamicSolidTwWithToolTip tip, int style)
  {
    // Style 0 gets the dark colour and any other style the lighter one; each call builds a new
    // ColorDrawable.
    Drawable background = new android.graphics.drawable.ColorDrawable(style == 0 ? 0xff263238 : 0xff455a64);
    tip.setBackground(background);
    return background;
  }

  /**
   * A step row's slider: a MIDI value (velocity, pitch or length, 0 to 127), no value shown yet.
   */
  public void bindSeekBar(VerticalSeekBar seekBar)
  {
    // The range is set before refresh so the slider redraws with it.
    seekBar.setMax(127);
    seekBar.refresh();
  }

  /**
   * The phone layout shows one page at a time; the tablet layout shows them side by side.
   */
  public boolean isPhoneLayout()
  {
    // Decided by AppSettings.isTablet alone.
    return !AppSettings.isTablet;
  }

  /**
   * The select-view button of the phone layout: it shows the step-row page.
   */
  public void initPanelNav()
  {
    // Called only from the phone branch of onLayoutCreated; the tablet branch leaves this button
    // disabled.
    CustomPaddingButton viewButton = (CustomPaddingButton) findView(ViewIds.selectViewButton);
    viewButton.setBackground(DrawableFactory.combine(DrawableNames.pair("rbutton_on.9.png", "rbutton_off.9.png", false), DrawableFactory.framedAt(2, "rbutton_cmnland_tselectview.png", 4)));
    ViewUtils.setLabel(viewButton, resources().getString(StringIds.selectViewLabel));
    viewButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // The tab id comes from ScreenFactoryBase and is scheduled through the activity like the
        // other phone navigation buttons.
        activity.scheduleSetTab(ScreenFactoryBase.TRACK_SEQUENCER_ID);
      }
    });
  }
}
