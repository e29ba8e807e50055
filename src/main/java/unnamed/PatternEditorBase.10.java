package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import com.jalvilix.android.common.view.CustomButton;
import com.jalvilix.android.common.view.CustomTabHost;
import com.jalvilix.android.common.view.CustomToggleButton;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

/**
 * This is the shared base for the pattern editor screen. It binds the options, store, help and
 * about panels and owns the tab, grid and pending dialogs.
 */
public abstract class PatternEditorBase extends BaseActivity2 {

    public void bindOptionsPanel(final View optionsView) {
        ViewUtils.setBoldFont(optionsView.findViewById(R.id.title));
        final Resources res = getAppResources();

        {
            final View logo = optionsView.findViewById(R.id.logoPanel);
            final float inset = ViewUtils.sideInset;
            ViewUtils.applyMargins(logo, inset, ViewUtils.topInset, inset, ViewUtils.bottomInset);
        }

        if (GameMode.hasPatternFeatures()) {
            final CustomButton resetPattern = ViewUtils.findButton(optionsView, R.id.resetPatternButton);
            resetPattern.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    showResetDialog();
                }
            });
            // The label includes the configured pattern count.
            resetPattern.setText(res.getString(StringIds.resetPatternsLabel, Integer.valueOf(AppConfig.patternCount)));
            final CustomButton resetWavebank = ViewUtils.findButton(optionsView, R.id.resetWavebankButton);
            resetWavebank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    String msg = res.getString(StringIds.confirmFormat, res.getString(StringIds.resetWavebankTitle), "") + "?";
                    final String note = res.getString(StringIds.confirmFormat, res.getString(StringIds.resetWavebankTitle), "");
                    // A note about unsaved changes is added to the title only when the panel
                    // reports them.
                    if (matrixPanel.hasUnsavedChanges()) {
                        msg += ("\n" + res.getString(StringIds.unsavedNote));
                    }
                    new DialogBuilder(activity)
                            .setTitle(msg)
                            .setIcon(ThemeAttrs.alertIcon)
                            .setMessage(res.getString(StringIds.resetMessage))
                            .setPositiveButton(res.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int button) {
                                    // Open dialogs are closed first. The panel is then cleared in
                                    // order (patterns, samples, settings) and redrawn once at the
                                    // end.
                                    dismissAllDialogs();

                                    matrixPanel.clearPatterns();
                                    matrixPanel.clearSamples();
                                    matrixPanel.resetSettings();
                                    matrixPanel.refreshAll();
                                }
                            })
                            .setNegativeButton(res.getString(StringIds.cancel), Listeners.dismissListener)
                            .show();
                }
            });
        } else {
            optionsView.findViewById(R.id.resetPatternRow).setVisibility(View.GONE);
            optionsView.findViewById(R.id.resetWavebankRow).setVisibility(View.GONE);
        }

        final CustomButton toggleEdit = ViewUtils.findButton(optionsView, R.id.editButton);
        toggleEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final int index = matrixPanel.getCurrentIndex();
                // A NullPointerException, whether from an unset dataLoadTask or raised inside the
                // call, is swallowed and the click does nothing.
                try {
                    dataLoadTask.startEdit(index, 3);
                } catch (final NullPointerException npe) {
                    // ignore
                }
            }
        });

        final CustomButton transposeButton = ViewUtils.findButton(optionsView, R.id.transposeButton);
        transposeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final int index = matrixPanel.getCurrentIndex();
                try {
                    dataLoadTask.startTranspose(index);
                } catch (final NullPointerException npe) {
                    // ignore
                }
            }
        });

        // Without slot features the slot section is hidden. The method returns before the slot
        // volume button is bound.
        if (!GameMode.hasSlotFeatures()) {
            optionsView.findViewById(R.id.slotDivider).setVisibility(View.GONE);
            optionsView.findViewById(R.id.logoPanel).setVisibility(View.GONE);
            return;
        }

        // The slot is captured when the panel is bound, so the volume button keeps acting on that
        // slot even if the panel's slot changes later.
        final int fslot = matrixPanel.getSlotIndex();

        final CustomButton setSlotVolume = ViewUtils.findButton(optionsView, R.id.slotVolumeButton);
        setSlotVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                setSlotVolume(fslot);
            }
        });
        // The slot label is appended to the button's current text.
        setSlotVolume.setText(setSlotVolume.getText() + " : " + ViewUtils.formatSlot(fslot));
    }

    /**
     * This passes refreshButtons as true and no callback, so afterSave runs after a successful
     * save.
     */
    public void savePatternSimple(final ActionHandler actionHandler, final String fileName, final int resultCode, final int requestCode, final boolean flag) {
        savePattern(actionHandler, fileName, resultCode, requestCode, flag, true, null);
    }

    public void showTabDialog(final int slotIndex, final String tabName) {
        if (alertDialog2 != null) return;

        final Resources res = getAppResources();
        final String pageFourTab = res.getString(StringIds.pageFourTab);
        final String pageTwoTab = res.getString(StringIds.pageTwoTab);
        final String pageThreeTab = res.getString(StringIds.pageThreeTab);
        final String pageOneTab = res.getString(StringIds.pageOneTab);
        final String slotsTab = res.getString(StringIds.slotsTab);

        final View tabView = LayoutInflater.from(activity).inflate(LayoutIds.tabDialog, null);

        final View pageTwoView = tabView.findViewById(R.id.pageTwoTab);
        final View pageThreeView = tabView.findViewById(R.id.pageThreeTab);
        final View pageFourView = tabView.findViewById(R.id.pageFourTab);
        final View slotsView = tabView.findViewById(R.id.slotsTab);
        final View pageOneView = tabView.findViewById(R.id.pageOneTab);

        final CustomTabHost ctabhost = (CustomTabHost) tabView.findViewById(android.R.id.tabhost);
        ctabhost.setOnTabChangedAdapter(new CustomTabHost.OnTabChangedAdapter() {

            private boolean initialized = false;

            private Set visited = new HashSet();

            @Override
            public void onTabChanged(final String tag) {
                // The first tab change comes from the tab setup in onShow and is not recorded.
                // Later changes are remembered in the shared currentTabTag only when no tab was
                // forced by tabName.
                if (initialized) {
                    if (tabName == null) {
                        currentTabTag = tag;
                    }
                } else {
                    initialized = true;
                }

                // each tab's content is bound only on its first selection
                if (visited.contains(tag)) return;
                visited.add(tag);

                if (pageFourTab.equals(tag)) {
                    bindPageFourButtons(pageFourView, slotIndex);
                } else if (pageTwoTab.equals(tag)) {
                    bindPageTwoButtons(pageTwoView, slotIndex);
                } else if (pageThreeTab.equals(tag)) {
                    bindPageThreeButtons(pageThreeView, slotIndex);
                } else if (pageOneTab.equals(tag)) {
                    bindPageOneButtons(pageOneView, slotIndex);
                } else if (slotsTab.equals(tag)) {
                    initSlotButtons(slotsView, slotIndex);
                }
            }
        });

        final Dialog d = new DialogBuilder(activity)
                .setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface di) {
                        // The tabs are cleared before being added, so showing the dialog again
                        // cannot duplicate them. Page four is added first, which makes it tab 0
                        // and the default when nothing is remembered.
                        ctabhost.resetTabs();
                        ctabhost.addTabHostTab(R.id.pageFourTab, pageFourTab, ViewUtils.formatSlotTitle(slotIndex));
                        ctabhost.addTabHostTab(R.id.pageTwoTab, pageTwoTab, pageTwoTab);
                        ctabhost.addTabHostTab(R.id.pageThreeTab, pageThreeTab, pageThreeTab);
                        ctabhost.addTabHostTab(R.id.pageOneTab, pageOneTab, pageOneTab);
                        ctabhost.addTabHostTab(R.id.slotsTab, slotsTab, slotsTab);
                        // Tab precedence is an explicit tabName, then the tag remembered from an
                        // earlier dialog, then the first tab.
                        if (tabName != null) {
                            ctabhost.setCurrentTabHostTabByTag(tabName);
                        } else if (currentTabTag == null) {
                            ctabhost.setCurrentTabHostTab(0);
                        } else {
                            ctabhost.setCurrentTabHostTabByTag(currentTabTag);
                        }
                    }
                })
                .setView(tabView)
                .create();
        // The field is set before show() and cleared only on dismiss, so a second call while the
        // dialog exists returns at the guard above.
        alertDialog2 = d;
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                alertDialog2 = null;
            }
        });
        d.show();
    }

    public void dismissInfoDialog() {
        // The field is read once, so the null check and the dismiss act on the same dialog.
        Dialog tmp = dialogPending;
        if (tmp != null) {
            tmp.dismiss();
        }
    }

    public void bindStoreButtons(final View storeView) {
        ViewUtils.setBoldFont(storeView.findViewById(R.id.title));
        final CustomButton storeParameters = ViewUtils.findButton(storeView, R.id.editButton);
        storeParameters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final int index = matrixPanel.getCurrentIndex();
                try {
                    dataLoadTask.startStore(index, 0, folderSelectionListener);
                } catch (final NullPointerException npe) {
                    // ignore
                }
            }
        });

        final CustomButton restoreParameters = ViewUtils.findButton(storeView, R.id.restoreButton);
        restoreParameters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final int index = matrixPanel.getCurrentIndex();
                try {
                    dataLoadTask.startStore(index, 2, folderSelectionListener);
                } catch (final NullPointerException npe) {
                    // ignore
                }
            }
        });

        final CustomButton storePreset = ViewUtils.findButton(storeView, R.id.storePresetButton);
        storePreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final int index = matrixPanel.getCurrentIndex();
                try {
                    controller.start(index, folderSelectionListener);
                } catch (final NullPointerException npe) {
                    // ignore
                }
            }
        });

        final CustomButton loadPattern = ViewUtils.findButton(storeView, R.id.loadPatternButton);
        loadPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final int index = matrixPanel.getCurrentIndex();
                try {
                    pageThreeButtons.start(index, folderSelectionListener);
                } catch (final NullPointerException npe) {
                    // ignore
                }
            }
        });

        final CustomButton savePattern = ViewUtils.findButton(storeView, R.id.savePatternButton);
        savePattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final int index = matrixPanel.getCurrentIndex();
                try {
                    fxStore.start(index, folderSelectionListener);
                } catch (final NullPointerException npe) {
                    // ignore
                }
            }
        });
    }

    /**
     * Progress is shown and dialogs are dismissed on the calling thread before the save work is
     * queued on the background executor.
     */
    public void savePattern(final ActionHandler actionHandler, final String fileName, final int resultCode, final int requestCode, final boolean flag, final boolean refreshButtons, final Callback callback) {
        progress.show();
        dismissAllDialogs();
        BackgroundExecutor.execute(3, new Runnable() {
            @Override
            public void run() {
                // If the load cannot be acquired, the task returns before the try block, so
                // releaseLoad runs only after a successful tryAcquireLoad.
                if (!tryAcquireLoad()) return;

                try {
                    // Playback is stopped only when the handler being saved is the active one.
                    if (actionHandler == matrixPanel.getActiveHandler()) {
                        actionHandler.stopPlayback();
                    }

                    // Values other than 1 and 2 apply neither mode.
                    if (resultCode == 1) {
                        actionHandler.applyModeOne();
                    } else if (resultCode == 2) {
                        actionHandler.applyModeTwo();
                    }

                    final ProgressListener progressListener = new ProgressListener() {
                        @Override
                        public void onStart() {
                            progress.start(1);
                        }

                        @Override
                        public void onProgress(final int value) {
                            progress.update(value);
                        }
                    };
                    StringUtils.writePattern(actionHandler, fileName, flag, progressListener);
                    // The saved state is updated only after writePattern returns, so a failed
                    // write leaves it unchanged.
                    matrixPanel.setSavedState(requestCode);

                    final String nativePattern;
                    final String emptyPattern;

                    nativePattern = BaseEngine.getDefaultPatternName(false);
                    emptyPattern = BaseEngine.getDefaultPatternName(true);
                    // Saving under either default pattern name replaces the defaults on disk, so
                    // they are reloaded.
                    if (nativePattern.equals(fileName) || emptyPattern.equals(fileName)) {
                        BaseEngine.reloadDefaults();
                    }

                    if (callback != null) {
                        callback.invoke();
                    }

                    // The buttons are refreshed here only when pattern features are off.
                    if (!GameMode.hasPatternFeatures() && refreshButtons) {
                        matrixPanel.refreshButtons();
                    }
                    // afterSave runs only when no callback was given and refreshing was requested;
                    // a caller-supplied callback replaces it.
                    if (callback == null && refreshButtons) {
                        afterSave();
                    }
                } catch (final Exception ex) {
                    showError("Unable to save Pattern '" + fileName + "'!", ex);
                } finally {
                    progress.dismiss();
                    releaseLoad();
                }
            }
        });
    }

    public void showButtonGridDialog() {
        // Only one grid dialog exists at a time; infoDialog is cleared again on dismiss.
        if (infoDialog != null) return;
        if (!DialogHelper.canShowDialog(activity)) return;

        // There are 16 step buttons across 4 pages, which cover indexes 0..63.
        final CustomToggleButton[] gridButtons = new CustomToggleButton[16];
        final CustomToggleButton[] pageToggles = new CustomToggleButton[4];

        final View dialogView = LayoutInflater.from(activity).inflate(LayoutIds.buttonGridDialog, null);
        ViewUtils.setBoldFont(dialogView.findViewById(R.id.title));
        final Dialog dialog = new DialogBuilder(activity)
                .setView(dialogView)
                .create();
        infoDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                infoDialog = null;
                // Resetting to -1 marks the grid dialog as closed.
                lastIndex = -1;
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                // Cancelling by back press or an outside touch also triggers dismiss, so the panel
                // is notified before the fields are reset.
                matrixPanel.onGridDialogCancelled();
            }
        });

        gridButtons[0] = (CustomToggleButton) dialogView.findViewById(R.id.stepButton1);
        gridButtons[1] = (CustomToggleButton) dialogView.findViewById(R.id.stepButton2);
        gridButtons[2] = (CustomToggleButton) dialogView.findViewById(R.id.stepButton3);
        gridButtons[3] = (CustomToggleButton) dialogView.findViewById(R.id.stepButton4);
        gridButtons[4] = (CustomToggleButton) dialogView.findViewById(R.id.stepButton5);
        gridButtons[5] = (CustomToggleButton) dialogView.findViewById(R.id.stepButton6);
        gridButtons[6] = (CustomToggleButton) dialogView.findViewById(R.id.stepButton7);
        gridButtons[7] = (CustomToggleButton) dialogView.findViewById(R.id.stepButton8);
        gridButtons[8] = (CustomToggleButton) dialogView.findViewById(R.id.stepButton9);
        gridButtons[9] = (CustomToggleButton) dialogView.findViewById(R.id.stepButton10);
        gridButtons[10] = (CustomToggleButton) dialogView.findViewById(R.id.stepButton11);
        gridButtons[11] = (CustomToggleButton) dialogView.findViewById(R.id.stepButton12);
        gridButtons[12] = (CustomToggleButton) dialogView.findViewById(R.id.stepButton13);
        gridButtons[13] = (CustomToggleButton) dialogView.findViewById(R.id.stepButton14);
        gridButtons[14] = (CustomToggleButton) dialogView.findViewById(R.id.stepButton15);
        gridButtons[15] = (CustomToggleButton) dialogView.findViewById(R.id.stepButton16);

        pageToggles[0] = (CustomToggleButton) dialogView.findViewById(R.id.pageButton1);
        pageToggles[1] = (CustomToggleButton) dialogView.findViewById(R.id.pageButton2);
        pageToggles[2] = (CustomToggleButton) dialogView.findViewById(R.id.pageButton3);
        pageToggles[3] = (CustomToggleButton) dialogView.findViewById(R.id.pageButton4);

        // The dialog opens on the panel's current page; page clicks later overwrite this.
        lastIndex = matrixPanel.currentPage;

        for (int i = 0; i < 4; i++) {
            final int index = i;
            final CustomToggleButton tg = pageToggles[index];
            tg.setBackground(DrawableFactory.createStateDrawable(ThemeHelper.toggleImages("rbutton_on.9.png", "rbutton_off.9.png", true), null));
            tg.setText(ViewUtils.pageLabel(index));
            tg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    for (final CustomToggleButton gtg0 : pageToggles) {
                        gtg0.setChecked(false);
                    }

                    // pages beyond the available pattern count are disabled
                    final boolean enabled = ((index + 1) * 16) <= AppConfig.patternCount;

                    for (final CustomToggleButton gtg1 : gridButtons) {
                        gtg1.setChecked(false);
                        gtg1.setEnabled(enabled);
                    }

                    if (!enabled) {
                        matrixPanel.showUpgradeHint(v.getContext());
                    }

                    lastIndex = index;
                    ((CustomToggleButton) v).setChecked(true);
                    // Converts the panel's absolute index to a step on the chosen page; index 37
                    // on page 2 gives 37 - 32 = 5, the sixth button. Indexes outside 0..15 belong
                    // to another page, so no step is checked.
                    final int i = matrixPanel.getCurrentIndex() - (lastIndex * 16);
                    if (i >= 0 && i <= 15) {
                        gridButtons[i].setChecked(true);
                    }
                }
            });
            // The toggle for the starting page is checked initially.
            if (i == lastIndex) {
                tg.setChecked(true);
            }
        }

        for (int i = 0; i < 16; i++) {
            final int index = i;
            final CustomToggleButton gtg2 = gridButtons[i];
            gtg2.setLongClickable(true);
            gtg2.setBackground(DrawableFactory.createStateDrawable(ThemeHelper.toggleImagesWithDisabled("rbutton_on_lc.9.png", "rbutton_off_lc.9.png", "rbutton_disabled_lc.9.png", true), null));
            gtg2.setText(ViewUtils.stepLabel(index));
            gtg2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    for (CustomToggleButton gtg3 : gridButtons) {
                        // Exactly one step button stays checked, which makes the grid behave like
                        // a radio group.
                        gtg3.setChecked(gtg3 == gtg2);
                    }
                    onStepAction(index, lastIndex, true, v);
                }
            });
            gtg2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    if (matrixPanel.isSelectMode()) {
                        for (CustomToggleButton gtg3 : gridButtons) {
                            if (gtg3 != gtg2) {
                                gtg3.setChecked(false);
                            } else {
                                gtg3.setChecked(true);
                            }
                        }
                        onStepAction(index, lastIndex, true, v);
                        // Returning false leaves the long press unconsumed, so Android still
                        // delivers the normal click on release and onStepAction runs again through
                        // the click listener.
                        return false;
                    } else {
                        return onPadTouch(index, lastIndex, true, v);
                    }
                }
            });
            final EffectMatrixPanel panel = matrixPanel;
            // The step that holds the panel's current index is checked initially; this uses the
            // same page as lastIndex.
            if ((panel.currentPage * 16) + i == panel.getCurrentIndex()) {
                gtg2.setChecked(true);
            }
        }

        DialogHelper.showDialog(dialog, activity);
    }

    public void showPendingDialog() {
        if (AppSettings.splitScreenMode) {
            try {
                boolean dismissed;
                // In split-screen mode the three screens are tried in order, stopping at the first
                // import dialog that is dismissed. A RuntimeException from any lookup ends the
                // attempt silently.
                dismissed = dismissDialog(activity.screens.getFirst().editor.importDialog);
                if (!dismissed) dismissed = dismissDialog(activity.screens.getSecond().editor.importDialog);
                if (!dismissed) dismissed = dismissDialog(activity.screens.getThird().editor.importDialog);
            } catch (final RuntimeException re) {
                // ignore
            }
        } else {
            dismissDialog(importDialog);
        }
    }

    @Override
    public void refreshState() {
        updateState();
    }

    public void bindHelpButtons(final View helpView) {
        ViewUtils.setBoldFont(helpView.findViewById(R.id.title));

        if (GameMode.hasPatternFeatures()) {
            ViewUtils.findButton(helpView, R.id.sampleListButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onSampleListChanged();
                }
            });
            ViewUtils.findButton(helpView, R.id.loadSlotButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onPatternSlotChanged(7);
                }
            });
            ViewUtils.findButton(helpView, R.id.saveSlotButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onPatternSlotChanged(9);
                }
            });
        } else {
            helpView.findViewById(R.id.slotHelpRow).setVisibility(View.GONE);
            helpView.findViewById(R.id.loadSlotButton).setVisibility(View.GONE);
            helpView.findViewById(R.id.saveSlotButton).setVisibility(View.GONE);
        }

        ViewUtils.findButton(helpView, R.id.selectionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showSelectionDialog(0);
            }
        });
        ViewUtils.findButton(helpView, R.id.sampleLoadedButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onSampleLoaded();
            }
        });

        if (GameMode.hasRecordFeature()) {
            final CustomButton recordButton = ViewUtils.findButton(helpView, R.id.recordButton);
            recordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onRecord();
                }
            });
        } else {
            helpView.findViewById(R.id.recordRow).setVisibility(View.GONE);
        }
    }

    public void showTextDialog(final String data, final boolean first) {
        savePatternSet(data, first, true, null);
    }

    public void handleResult(final int resultCode, final int requestCode) {
        // A fresh empty Bundle is passed on each call.
        openDocumentPicker(resultCode, requestCode, new Bundle());
    }

    public void dismissSecondaryDialog() {
        final Dialog dialog = secondaryDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void bindAboutButtons(final View aboutView) {
        ViewUtils.setBoldFont(aboutView.findViewById(R.id.title));

        final CustomButton changelog = ViewUtils.findButton(aboutView, R.id.changelogButton);
        // The version name is appended to the label's existing text.
        changelog.setText(changelog.getText() + " " + AppSettings.versionName);
        changelog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showChangelog();
            }
        });

        final CustomButton exit = ViewUtils.findButton(aboutView, R.id.exitButton);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                exitApp();
            }
        });

        final CustomButton support = ViewUtils.findButton(aboutView, R.id.supportButton);
        support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                SupportHelper.showSupport(activity);
            }
        });

        // The external link and contact buttons exist only when links are enabled; otherwise all
        // of them are hidden.
        if (DeviceUtil.isLinksEnabled()) {
            final CustomButton plusMobile = ViewUtils.findButton(aboutView, R.id.plusMobileButton);
            plusMobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Opening the link waits for the user's confirmation, and a missing app to
                    // handle the URL is ignored.
                    DialogHelper.confirmExternalLink(activity, new Callback() {
                        @Override
                        public void invoke() {
                            try {
                                final Intent intent = IntentFactory.create(Intent.ACTION_VIEW,
                                        Uri.parse(getPlusMobileResources(PatternEditorBase.this).getString(StringIds.plusMobileUrl)));
                                startPlusMobileActivity(PatternEditorBase.this, intent);
                            } catch (final ActivityNotFoundException anfe) {
                                // ignore
                            }
                        }
                    });
                }
            });

            final CustomButton playMarket = ViewUtils.findButton(aboutView, R.id.playMarketButton);
            playMarket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    DialogHelper.confirmExternalLink(activity, new Callback() {
                        @Override
                        public void invoke() {
                            try {
                                final Intent intent = IntentFactory.create(Intent.ACTION_VIEW,
                                        Uri.parse(getPlayMarketResources(PatternEditorBase.this).getString(StringIds.playMarketUrl)));
                                startPlayMarketActivity(PatternEditorBase.this, intent);
                            } catch (final ActivityNotFoundException anfe) {
                                // ignore
                            }
                        }
                    });
                }
            });

            final CustomButton plusStore = ViewUtils.findButton(aboutView, R.id.plusStoreButton);
            plusStore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    DialogHelper.confirmExternalLink(activity, new Callback() {
                        @Override
                        public void invoke() {
                            try {
                                final Intent intent = IntentFactory.create(Intent.ACTION_VIEW,
                                        Uri.parse(getPlusStoreResources(PatternEditorBase.this).getString(StringIds.plusStoreUrl)));
                                startPlusStoreActivity(PatternEditorBase.this, intent);
                            } catch (final ActivityNotFoundException anfe) {
                                // ignore
                            }
                        }
                    });
                }
            });

            final CustomButton facebook = ViewUtils.findButton(aboutView, R.id.facebookButton);
            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    DialogHelper.confirmExternalLink(activity, new Callback() {
                        @Override
                        public void invoke() {
                            try {
                                final Intent intent = IntentFactory.create(Intent.ACTION_VIEW,
                                        Uri.parse(getFacebookResources(PatternEditorBase.this).getString(StringIds.facebookUrl)));
                                startFacebookActivity(PatternEditorBase.this, intent);
                            } catch (final ActivityNotFoundException anfe) {
                                // ignore
                            }
                        }
                    });
                }
            });

            final CustomButton google = ViewUtils.findButton(aboutView, R.id.googleButton);
            google.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    DialogHelper.confirmExternalLink(activity, new Callback() {
                        @Override
                        public void invoke() {
                            try {
                                final Intent intent = IntentFactory.create(Intent.ACTION_VIEW,
                                        Uri.parse(getGoogleResources(PatternEditorBase.this).getString(StringIds.googleUrl)));
                                startGoogleActivity(PatternEditorBase.this, intent);
                            } catch (final ActivityNotFoundException anfe) {
                                // ignore
                            }
                        }
                    });
                }
            });

            final CustomButton twitter = ViewUtils.findButton(aboutView, R.id.twitterButton);
            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // This button asks for confirmation with confirmExternalApp rather than
                    // confirmExternalLink.
                    DialogHelper.confirmExternalApp(activity, new Callback() {
                        @Override
                        public void invoke() {
                            try {
                                final Intent intent = IntentFactory.create(Intent.ACTION_VIEW,
                                        Uri.parse(getTwitterResources(PatternEditorBase.this).getString(StringIds.twitterUrl)));
                                startTwitterActivity(PatternEditorBase.this, intent);
                            } catch (final ActivityNotFoundException anfe) {
                                // ignore
                            }
                        }
                    });
                }
            });

            final CustomButton contact = ViewUtils.findButton(aboutView, R.id.contactButton);
            contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Consent is checked first, then the email confirmation, and only then is the
                    // mail intent started.
                    SupportHelper.checkConsent(activity, new Callback() {
                        @Override
                        public void invoke() {
                            DialogHelper.confirmEmail(activity, new Callback() {
                                @Override
                                public void invoke() {
                                    try {
                                        // The subject is encoded with Uri.encode, so its spaces,
                                        // colon and parentheses survive inside the mailto query.
                                        final String subject = LogUtils.getAppName() + " : Contact (" + AppSettings.deviceInfo() + ")";
                                        final Intent intent = IntentFactory.create(Intent.ACTION_VIEW,
                                                Uri.parse("mailto:" + AppSettings.supportEmail + "?subject=" + Uri.encode(subject)));
                                        startContactActivity(PatternEditorBase.this, intent);
                                    } catch (final ActivityNotFoundException anfe) {
                                        // ignore
                                    }
                                }
                            });
                        }
                    });
                }
            });
        } else {
            ViewUtils.hideView(aboutView, R.id.plusMobileButton);
            ViewUtils.hideView(aboutView, R.id.playMarketButton);
            ViewUtils.hideView(aboutView, R.id.plusStoreButton);
            ViewUtils.hideView(aboutView, R.id.facebookButton);
            ViewUtils.hideView(aboutView, R.id.googleButton);
            ViewUtils.hideView(aboutView, R.id.twitterButton);
            ViewUtils.hideView(aboutView, R.id.contactButton);
        }
    }

}
