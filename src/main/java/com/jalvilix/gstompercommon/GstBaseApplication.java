/*
 * Builds a promotional badge view and a timed upgrade dialog. Their icons, texts and target
 * package depend on which package name the app runs under. showPromo builds the badge once and
 * marks it ready. createPromoLayout later wraps that single view in a full-screen RelativeLayout,
 * and hidePromo detaches it again. A DelayTimer is restarted after the badge is built and after
 * each shown dialog, and showUpgradeDialog acts only when timeoutReached is set, the badge is
 * ready and UpgradeState reports no upgrade. A launch counter is also kept in the default shared
 * preferences.
 */
package com.jalvilix.gstompercommon;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalvilix.android.common.res.AssetLoader;
import com.jalvilix.android.common.res.ColorFilters;
import com.jalvilix.android.common.res.DisplayConfig;
import com.jalvilix.android.common.res.ScreenMetrics;
import com.jalvilix.android.common.util.ViewUtil;
import com.jalvilix.android.common.view.AppDialog;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.DynamicSolidTextView;
import com.jalvilix.util.timer.DelayTimer;

/**
 * isCompactLayout and getLicenseKey are not final and return fixed values here, so the icon
 * variants and store URI below change only where a subclass overrides them.
 */
public abstract class GstBaseApplication extends Application {
    // ===========================================================
    // Constants
    // ===========================================================

    private static final String productRhythm = "G-Stomper Rhythm";
    private static final String productVaSynth = "G-Stomper VA-Beast Synth";
    private static final String productStudio = "G-Stomper Studio";

    private static final String premiumKeyTitle = "Premium (AD FREE) Key";
    private static final String adFreeMessage = "For AD FREE Fun!";
    private static final String getPremiumKeyLabel = "GET PREMIUM KEY";

    private static final String fullVersionLabel = "Full Version";
    private static final String unlimitedMessage = "For UNLIMITED & AD FREE Fun!";
    private static final String getFullVersionLabel = "GET FULL VERSION";

    private static final String noThanksLabel = "NO THANKS";

    // ===========================================================
    // Fields
    // ===========================================================

    private View promoView = null;
    /**
     * Set true only in showPromo and never reset. It gates createPromoLayout, hidePromo,
     * restartTimerIfReady and showUpgradeDialog, which would otherwise use a null promoView.
     */
    private boolean promoReady = false;
    /**
     * Holds the wrapper from the last createPromoLayout so hidePromo can detach promoView from it;
     * it is null while no wrapper is live.
     */
    private RelativeLayout promoLayout = null;

    /**
     * Cleared by every restartTimer and read by showUpgradeDialog as its final gate.
     */
    boolean timeoutReached = false;
    /**
     * The current timer; restartTimer stops it before replacing it, so this class keeps at most
     * one running.
     */
    DelayTimer timer = null;
    DelayTimer timerBackup = null;

    // ===========================================================
    // Constructors
    // ===========================================================

    protected GstBaseApplication() {
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public void onCreate() {
        super.onCreate();

    }

    public boolean isPromoReady() {
        return promoReady;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    public int getAppStartCount() {
        // Reads "nrOfAppStarts" with 0 as the default for a first launch; any exception falls
        // through to the 0 below, so callers never see a failure.
        try {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(this);
            return sharedPreferences.getInt("nrOfAppStarts", 0);
        } catch (Exception e) {
        }

        return 0;
    }

    public void setAppStartCount(int nrOfAppStarts) {
        try {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(this);
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences
                    .edit();
            sharedPreferencesEditor.putInt("nrOfAppStarts", nrOfAppStarts);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background; a swallowed exception leaves the old count in place.
            sharedPreferencesEditor.apply();
        } catch (Exception e) {
        }
    }

    protected void showPromo() {
        // The build flavor picks the badge icon, background and the package the badge click
        // targets.
        PromoInfo promoInfo = buildPromoInfo();

        // Inflated without a parent, so the root's layout attributes are not applied; explicit
        // layout params are set below instead.
        View srcView = LayoutInflater.from(this).inflate(Layouts.promoBadge,
                null);

        ViewUtil.setBackground(srcView, promoInfo.background);

        final View boxView = srcView.findViewById(Ids.iconBox);
        ViewUtil.setBackground(boxView, promoInfo.icon);

        // On API 26 and later in compact layout, the icon box gets an equal margin on all sides.
        // Adding 0.5 before the int cast rounds the pixel size, e.g. 12.6 becomes 13.
        if (Build.VERSION.SDK_INT >= 26 && isCompactLayout()) {
            ViewGroup.MarginLayoutParams boxViewLayoutParams = (ViewGroup.MarginLayoutParams) boxView
                    .getLayoutParams();
            int margin = (int) (getResources().getDimension(Dimens.iconMargin) + 0.5f);
            boxViewLayoutParams.setMargins(margin, margin, margin, margin);

            boxView.setLayoutParams(boxViewLayoutParams);
        }

        // Sized from dimension resources and pinned to the top-right corner of a RelativeLayout
        // parent.
        RelativeLayout.LayoutParams desiredLayoutParams = new RelativeLayout.LayoutParams(
                (int) (getResources().getDimension(Dimens.promoWidth) + 0.5f),
                (int) (getResources().getDimension(Dimens.promoHeight) + 0.5f));
        desiredLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        desiredLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        srcView.setLayoutParams(desiredLayoutParams);

        srcView.setOnClickListener(new PromoClickListener(this, promoInfo));

        // The view is stored before the ready flag is raised, so any caller seeing promoReady true
        // also finds a non-null promoView.
        promoView = srcView;
        promoReady = true;

        restartTimer();
    }

    /**
     * Returns null when the badge is not ready or promoView still has a parent, since a view can
     * sit in only one parent; hidePromo clears that parent. layoutAlignmentParam is a
     * RelativeLayout rule such as ALIGN_PARENT_LEFT, and the new params replace the top-right ones
     * from showPromo.
     */
    public RelativeLayout createPromoLayout(int layoutAlignmentParam) {
        if (promoReady) {
            if (promoView.getParent() == null) {
                RelativeLayout retLayout = new RelativeLayout(this);
                retLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));

                View promoViewUsed = promoView;
                RelativeLayout.LayoutParams desiredLayoutParams = new RelativeLayout.LayoutParams(
                        (int) (getResources().getDimension(Dimens.promoWidth) + 0.5f),
                        (int) (getResources().getDimension(Dimens.promoHeight) + 0.5f));
                desiredLayoutParams.addRule(layoutAlignmentParam);
                desiredLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                promoViewUsed.setLayoutParams(desiredLayoutParams);

                retLayout.addView(promoViewUsed);
                // Overwrites any earlier wrapper reference; only the newest one can be detached by
                // hidePromo.
                promoLayout = retLayout;
                return retLayout;
            }
        }
        return null;
    }

    public void hidePromo() {
        if (promoReady && (promoLayout != null)) {
            try {
                // Removing the view resets its parent to null, which lets the next
                // createPromoLayout succeed.
                promoLayout.removeView(promoView);
            } catch (Exception e) {
            }
            try {
                promoLayout = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Before showPromo has run there is no badge, so no timer is started.
     */
    public void restartTimerIfReady() {
        if (promoReady) {
            restartTimer();
        }
    }

    void restartTimer() {
        timeoutReached = false;
        if (timer != null) {
            timer.stop();
            timer = null;
        }
        // Constructed with a delay of 60000 and a task bound to this application; the previous
        // timer is stopped first so two timeouts never overlap from here.
        timer = new DelayTimer(
                60000, new PromoTimeoutTask(this));
    }

    /**
     * Three nested gates: badge built, app not upgraded, timeout reached. If any fails, the call
     * does nothing.
     */
    public void showUpgradeDialog(Activity monitorActivity) {
        if (promoReady) {
            if (!UpgradeState.isUpgraded()) {
                if (timeoutReached) {
                    final View parent = LayoutInflater.from(this).inflate(Layouts.upgradeDialog,
                            null);

                    // Letterboxes the content into a centered band whose height is the short side
                    // divided by 1.6. For width 1080 and height 1920: 1080 / 1.6 = 675, (1920 -
                    // 675) / 2 = 622.5, and + 0.5 gives 623. For 1920 by 1080 the result is -59,
                    // so no padding is applied. dimensionsSwapped exchanges the roles of width and
                    // height.
                    int topPadding = 0;
                    if (DisplayConfig.dimensionsSwapped) {
                        float padding = ScreenMetrics.height / 1.6f;
                        topPadding = (int) ((ScreenMetrics.width - padding) / 2f + 0.5f);
                    } else {
                        float padding = ScreenMetrics.width / 1.6f;
                        topPadding = (int) ((ScreenMetrics.height - padding) / 2f + 0.5f);
                    }
                    if (topPadding > 0) {
                        parent.setPadding(0, topPadding, 0, topPadding);
                        // The black background fills the padding bars above and below the band.
                        parent.setBackgroundColor(Color.BLACK);
                    }

                    UpgradeDialogContent dialogContent = buildDialogContent();

                    final View boxView = parent.findViewById(Ids.iconBox);
                    final View layerBoxView = parent.findViewById(Ids.layerBox);
                    final View clickBoxView = parent.findViewById(Ids.clickBox);
                    // Made clickable so taps anywhere on this box reach the upgrade listener.
                    clickBoxView.setClickable(true);

                    ViewUtil.setBackground(layerBoxView, AssetLoader.loadDrawable("rinit_bg.png", true));
                    ViewUtil.setBackground(boxView, dialogContent.icon);

                    DynamicSolidTextView title1Label = (DynamicSolidTextView) parent.findViewById(Ids.title1);
                    final DynamicSolidTextView title2Label = (DynamicSolidTextView) parent.findViewById(Ids.title2);
                    DynamicSolidTextView title3Label = (DynamicSolidTextView) parent.findViewById(Ids.title3);
                    final DynamicSolidTextView title4Label = (DynamicSolidTextView) parent.findViewById(Ids.title4);

                    // Fields map to title1 to title4: title, subtitle, store label and message.
                    title1Label.setText(dialogContent.title);
                    title2Label.setText(dialogContent.subtitle);
                    title3Label.setText(dialogContent.storeLabel);
                    title4Label.setText(dialogContent.message);

                    final CustomButton leaveButton = (CustomButton) parent.findViewById(Ids.upgradeButton);
                    // -1 is opaque white as an ARGB int.
                    leaveButton.setTextColors(-1, -1, -1);
                    leaveButton.setBackgroundColor(0xff000000);
                    leaveButton.setText(dialogContent.upgradeLabel);

                    // One listener is shared by the button, the icon box and the click box, so all
                    // three open the same store target.
                    UpgradeClickListener upgradeAction = new UpgradeClickListener(this,
                            dialogContent);
                    leaveButton.setOnClickListener(upgradeAction);
                    boxView.setOnClickListener(upgradeAction);
                    clickBoxView.setOnClickListener(upgradeAction);

                    final CustomButton exitButton = (CustomButton) parent.findViewById(Ids.noThanksButton);
                    exitButton.setTextColors(-1, -1, -1);
                    exitButton.setBackgroundColor(0xff606060);
                    exitButton.setText(dialogContent.declineLabel);

                    // Cast to CustomButton but kept as a plain View, because only background,
                    // enabling and click handling are used.
                    final View okButton = (CustomButton) parent.findViewById(Ids.closeButton);

                    Drawable icon = AssetLoader.loadDrawable("rbutton_synthland_tclose.png", true);
                    icon.setColorFilter(ColorFilters.iconTint);
                    ViewUtil.setBackground(okButton, icon);

                    final Dialog dialog = new AppDialog(monitorActivity);

                    // The close icon and the decline button share one listener that dismisses this
                    // dialog.
                    DismissClickListener okAction = new DismissClickListener(this, dialog);
                    okButton.setOnClickListener(okAction);
                    exitButton.setOnClickListener(okAction);

                    // Both dismiss controls start disabled and are re-enabled by a runnable posted
                    // on exitButton's handler 1200 ms later, so the dialog cannot be closed at
                    // once.
                    okButton.setEnabled(false);
                    exitButton.setEnabled(false);

                    exitButton.postDelayed(new EnableButtonsRunnable(this, okButton, exitButton), 1200);

                    dialog.setContentView(parent);
                    dialog.setOnDismissListener(new UpgradeDialogDismissListener(this));

                    // Back and outside taps do not dismiss it; only the two dismiss controls can.
                    dialog.setCancelable(false);
                    try {
                        dialog.show();
                    } catch (RuntimeException e) {
                        // a failed show is retried once; a second failure is rethrown
                        if (AppDialog.showRetried) {
                            throw e;
                        } else {
                            // The flag is static on AppDialog and this method never clears it.
                            // After one retry, any later show failure is rethrown.
                            AppDialog.showRetried = true;
                            try {
                                // A half-shown dialog is dismissed before the whole view tree is
                                // rebuilt by the recursive call. Returning skips the restartTimer
                                // below, since the recursive call reaches it on success.
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e2) {
                            }
                            showUpgradeDialog(monitorActivity);
                            return;
                        }
                    }

                    // Clears timeoutReached, so the next dialog needs another full timeout.
                    restartTimer();
                }
            }
        }
    }

    /**
     * API 21 added the theme argument; older levels use the one-argument call.
     */
    private Drawable getDrawableCompat(int resId) {
        if (Build.VERSION.SDK_INT >= 21) {
            return getResources().getDrawable(resId, null);
        } else {
            return getResources().getDrawable(resId);
        }
    }

    /**
     * With isCompactLayout false here, each icon getter returns the Drawables variant unless a
     * subclass overrides it.
     */
    Drawable getIconFirst() {
        return getDrawableCompat(isCompactLayout() ? AdaptiveDrawables.iconFirst : Drawables.iconFirst);
    }

    Drawable getIconSecond() {
        return getDrawableCompat(isCompactLayout() ? AdaptiveDrawables.iconSecond : Drawables.iconSecond);
    }

    Drawable getIconThird() {
        return getDrawableCompat(isCompactLayout() ? AdaptiveDrawables.iconThird : Drawables.iconThird);
    }

    Drawable getIconFourth() {
        return getDrawableCompat(isCompactLayout() ? AdaptiveDrawables.iconFourth : Drawables.iconFourth);
    }

    Drawable getIconFifth() {
        return getDrawableCompat(isCompactLayout() ? AdaptiveDrawables.iconFifth : Drawables.iconFifth);
    }

    /**
     * Compares the installed package name against string resources. The rhythm package gives 0,
     * either VA-beast package gives 1, and every other name gives 2, which the builders below map
     * to the studio content.
     */
    private int getBuildFlavor() {
        Resources appResources = getResources();
        String packageName = getPackageName();

        int buildFlavor;

        if (packageName.equals(appResources.getString(Strings.rhythmPackageName))) {
            buildFlavor = 0;
        } else
        if (packageName.equals(appResources.getString(Strings.vaBeastPackageName)) ||
                packageName.equals(appResources.getString(Strings.vaBeastFullPackageName))) {
            buildFlavor = 1;
        } else {
            buildFlavor = 2;
        }

        return buildFlavor;
    }

    boolean isCompactLayout() {
        return false;
    }

    public String getLicenseKey(String flavor, String appName) {
        return "";
    }

    /**
     * The URI is storeUriPrefix, then flavor, then getLicenseKey("inapp", appName); appName
     * reaches only getLicenseKey. NEW_TASK is required because this starts an activity from an
     * Application context, and NO_HISTORY keeps the store screen off the back stack.
     */
    void openStoreUri(String flavor, String appName) {
        Resources appResources = getResources();
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(appResources.getString(Strings.storeUriPrefix) +
                flavor + getLicenseKey("inapp", appName)));
        if (Build.VERSION.SDK_INT >= 21) {
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                    Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                    Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(i);
    }

    /**
     * Mirrors buildDialogContent's flavor switch for icon and target package, and adds a
     * flavor-specific badge background.
     */
    PromoInfo buildPromoInfo() {
        Resources appResources = getResources();

        PromoInfo obj = new PromoInfo();

        switch (getBuildFlavor()) {
            case 0:
                obj.icon = getIconSecond();
                obj.background = getDrawableCompat(Drawables.promoBackgroundRhythm);
                obj.targetPackage = appResources.getString(Strings.rhythmPremiumPackageName);
                break;
            case 1:
                obj.icon = getIconThird();
                obj.background = getDrawableCompat(Drawables.promoBackgroundVaBeast);
                obj.targetPackage = appResources.getString(Strings.vaBeastFullPackageName);
                break;
            default:
                obj.icon = getIconFourth();
                obj.background = getDrawableCompat(Drawables.promoBackgroundStudio);
                obj.targetPackage = appResources.getString(Strings.studioFullPackageName);
                break;
        }

        return obj;
    }

    /**
     * Flavors 1 and default share subtitle, message and button label, and differ only in icon,
     * title and target package. The decline and store labels are the same for all three.
     */
    UpgradeDialogContent buildDialogContent() {
        Resources appResources = getResources();

        UpgradeDialogContent obj = new UpgradeDialogContent();

        switch (getBuildFlavor()) {
            case 0:
                obj.icon = getIconSecond();
                obj.title = productRhythm;
                obj.subtitle = premiumKeyTitle;
                obj.message = adFreeMessage;
                obj.upgradeLabel = getPremiumKeyLabel;
                obj.targetPackage = appResources.getString(Strings.rhythmPremiumPackageName);
                break;
            case 1:
                obj.icon = getIconThird();
                obj.title = productVaSynth;
                obj.subtitle = fullVersionLabel;
                obj.message = unlimitedMessage;
                obj.upgradeLabel = getFullVersionLabel;
                obj.targetPackage = appResources.getString(Strings.vaBeastFullPackageName);
                break;
            default:
                obj.icon = getIconFourth();
                obj.title = productStudio;
                obj.subtitle = fullVersionLabel;
                obj.message = unlimitedMessage;
                obj.upgradeLabel = getFullVersionLabel;
                obj.targetPackage = appResources.getString(Strings.studioFullPackageName);
                break;
        }

        obj.declineLabel = noThanksLabel;

        // Prefixed with "on " so title3 reads as a phrase after the product title, e.g. "on "
        // followed by the store name resource.
        obj.storeLabel = "on " + appResources.getString(Strings.storeName);

        return obj;
    }

}
