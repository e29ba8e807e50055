/*
 * Base activity that ties the sequencer screen to either a tablet or a phone controller, and
 * routes files, keys, activity results and back presses to whichever one is set. setupActivity
 * must run before the rest: it takes the player from AppState, initialises Preferences and keeps
 * one controller, chosen by AppSettings.isTablet. onStart handles a pending startup URI or
 * restores the autosave. onStop stops playback and any running recording, and can start a keyguard
 * poll that calls onStop again once the screen locks. The URI prompts chain a confirm dialog, a
 * read grant and resolveUri into an editor call.
 */
package com.jalvilix.gstompercommon;

import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;

import com.jalvilix.audio.efx.Navigator;

import java.io.File;

import unnamed.AutosaveException;
import unnamed.AppSettings;
import unnamed.AppState;
import unnamed.Callback;
import unnamed.ChangeListener;
import unnamed.ConfigCheck;
import unnamed.DialogBuilder;
import unnamed.DialogHelper;
import unnamed.Engine;
import unnamed.ExportController;
import unnamed.FileNameUtils;
import unnamed.Keys;
import unnamed.LinkSession;
import unnamed.Listeners;
import unnamed.Marker;
import unnamed.ParameterBank;
import unnamed.PathCallback;
import unnamed.PatternEditorBase;
import unnamed.PhoneController;
import unnamed.Preferences;
import unnamed.ScreenRegistry;
import unnamed.SampleInfo;
import unnamed.Sequencer;
import unnamed.SequencerScreen;
import unnamed.Session;
import unnamed.StorageDirs;
import unnamed.StringIds;
import unnamed.TabletController;
import unnamed.ViewUtils;

public abstract class GstBaseActivity extends BaseActivity {

  //-----------------------------------------------------------------------
  //  Member variables - Global states
  //-----------------------------------------------------------------------

  public SequencerScreen sessionController;

  /**
   * Set only when setupActivity runs with AppSettings.isTablet; otherwise it stays null, and the
   * dispatch methods use that null to take the phone path.
   */
  public TabletController tabletController;

  /**
   * Set only on the phone path of setupActivity; onDestroy releases both controllers and nulls
   * them.
   */
  public PhoneController phoneController;



  /** Polls the keyguard state after the screen has been turned off. */
  public Marker screenLockTimer = null;





  //-----------------------------------------------------------------------
  //  Accessors
  //-----------------------------------------------------------------------

  @Override public boolean hasMixerReady() {
    return sessionController.initialized;
  }

  /**
   * False while no screen is attached; otherwise it follows the screen's enabled flag.
   */
  @Override public boolean isDirtyState() {
    return sessionController!=null && sessionController.enabled;
  }





  //-----------------------------------------------------------------------
  //  File i/o
  //-----------------------------------------------------------------------

  public static void markAutosavePending(final String packageName) {
    // This method only sets autosaveAvailable to true and never clears it; restoreAutosave does
    // the clearing. The extension is chosen with the same three-way ConfigCheck split, using the
    // same 6, 7 and 1, that autosaveNow uses to write the file. Any exception, such as a missing
    // app directory, leaves the flag as it was.
    try {
      final String dir = StorageDirs.getAppDir(packageName).getAbsolutePath();
      String path;
      if (ConfigCheck.isBankEdition()) {
        path = FileNameUtils.combine(dir, "autosave" + FileNameUtils.extension(6, true));
      } else if (ConfigCheck.isKitEdition()) {
        path = FileNameUtils.combine(dir, "autosave" + FileNameUtils.extension(7, true));
      } else {
        path = FileNameUtils.combine(dir, "autosave" + FileNameUtils.extension(1, true));
      }
      if (path != null && new File(path).exists()) {
        autosaveAvailable = true;
      }
    } catch (Exception ignored) {
    }
  }

  public void askAndSaveFile(final String path, final String name,
      final int defaultValue, final ExportController parameterBank) {
    // The active index is read when the dialog opens, so confirming opens the file into the
    // pattern that was active then, even if the user switches patterns before confirming.
    final int index = sessionController.getActiveIndex();
    final String title = ViewUtils.patternLabel(index);
    showConfirm(name, defaultValue, title + ": ", new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialogInterface, int which) {
        parameterBank.openFileAt(path, index, false);
      }
    });
  }

  @Override public boolean canSaveProject() {
    return PatternEditorBase.isSaveAllowed();
  }

  @Override public boolean canLoadProject() {
    return PatternEditorBase.isLoadAllowed();
  }





  //-----------------------------------------------------------------------
  //  Restore/autosave routines
  //-----------------------------------------------------------------------

  @Override public void initServices() {
    // Cleanup and project reset are best effort: a RuntimeException here must not stop the
    // service, preference and registry teardown that follows.
    try {
      StorageDirs.cleanup(getPackageName());
      resetProjectState();
    } catch (RuntimeException ignored) {
    }
    AudioPlaybackService.stop(getApplicationContext());
    Preferences.release(getApplicationContext(), this);
    ScreenRegistry.reset();
    Navigator.reset();
    AppSettings.clear();
    Keys.reset();
    LinkSession.shutdown();
  }

  @Override public void autosaveNow(final boolean restart) {
    // Each branch reads its two titles before the save is started and passes them to
    // saveAutosaveInfo only inside the save callback, so they are recorded after the save reports
    // completion. The third savePattern argument is 1 in the isBankEdition branch and 2 in
    // isKitEdition, the same modes restoreAutosave passes to loadPattern.
    try {
      final PatternEditorBase parameterBank = getActiveTarget();
      final String dir = StorageDirs.getAppDir(getPackageName()).getAbsolutePath();
      if (ConfigCheck.isBankEdition()) {
        final String path = FileNameUtils.combine(dir, "autosave" + FileNameUtils.extension(6, true));
        final ParameterBank externalTarget = sessionController.getCurrentGrid();
        final String title = externalTarget.titleA;
        final String folderTitle = externalTarget.titleB;
        parameterBank.savePattern(externalTarget, path, 1, 0, true, false, new Callback() {
          @Override public void invoke() {
            saveAutosaveInfo(title, folderTitle, dir);
            if (restart) restartOrClose();
          }
        });
      } else if (ConfigCheck.isKitEdition()) {
        final String path = FileNameUtils.combine(dir, "autosave" + FileNameUtils.extension(7, true));
        final ParameterBank externalTarget = sessionController.getCurrentGrid();
        final String title = externalTarget.titleA;
        final String folderTitle = externalTarget.titleB;
        parameterBank.savePattern(externalTarget, path, 2, 0, true, false, new Callback() {
          @Override public void invoke() {
            saveAutosaveInfo(title, folderTitle, dir);
            if (restart) restartOrClose();
          }
        });
      } else {
        final String path = FileNameUtils.combine(dir, "autosave" + FileNameUtils.extension(1, true));
        // The pattern-set branch takes its titles from the sequencer's statusText and errorText,
        // the fields restoreAutosave later writes them back to.
        final String title = sessionController.statusText;
        final String folderTitle = sessionController.errorText;
        parameterBank.savePatternSet(path, true, false, new Callback() {
          @Override public void invoke() {
            saveAutosaveInfo(title, folderTitle, dir);
            if (restart) restartOrClose();
          }
        });
      }
    } catch (AutosaveException e) {
      // On an AutosaveException, a NullPointerException or any other RuntimeException, the titles
      // are not recorded, but restartOrClose still runs when it was requested.
      if (restart) restartOrClose();
    } catch (NullPointerException e) {
      if (restart) restartOrClose();
    } catch (RuntimeException e) {
      if (restart) restartOrClose();
    }
  }

  public void restoreAutosave() {
    if (autosaveAvailable) {
      // The flag is cleared before loading, so a later onStart does not restore again, even if
      // this load fails.
      autosaveAvailable = false;
      try {
        final PatternEditorBase parameterBank = getActiveTarget();
        final String dir = StorageDirs.getAppDir(getPackageName()).getAbsolutePath();
        if (ConfigCheck.isBankEdition()) {
          final String pathLoad = FileNameUtils.combine(dir, "autosave" + FileNameUtils.extension(6, true));
          if (new File(pathLoad).exists()) {
            parameterBank.loadPattern(pathLoad, 1, 0, false,
                new Callback() {
                  @Override public void invoke() {
                    final String title = readFileName(dir);
                    // The path is read only when a name was found; without a name, both titles are
                    // set to null on the grid.
                    final String folderTitle = title!=null ? readFilePath(dir) : null;
                    final ParameterBank p = sessionController.getCurrentGrid();
                    p.titleA = title;
                    p.titleB = folderTitle;
                  }
                }
            );
          }
        } else if (ConfigCheck.isKitEdition()) {
          final String pathLoad = FileNameUtils.combine(dir, "autosave" + FileNameUtils.extension(7, true));
          if (new File(pathLoad).exists()) {
            parameterBank.loadPattern(pathLoad, 2, 0, false,
              new Callback() {
                @Override public void invoke() {
                  final String title = readFileName(dir);
                  final String folderTitle = title!=null ? readFilePath(dir) : null;
                  final ParameterBank p = sessionController.getCurrentGrid();
                  p.titleA = title;
                  p.titleB = folderTitle;
                }
              }
            );
          }
        } else {
          final String pathLoad = FileNameUtils.combine(dir, "autosave" + FileNameUtils.extension(1, true));
          if (new File(pathLoad).exists()) {
            // The set is loaded only if the file exists. Its callback puts the titles back on
            // statusText and errorText, matching where autosaveNow read them.
            parameterBank.loadPatternSet(pathLoad,
              new Callback() {
                @Override public void invoke() {
                  final String title = readFileName(dir);
                  final String folderTitle = title!=null ? readFilePath(dir) : null;
                  final Sequencer s = sessionController;
                  s.statusText = title;
                  s.errorText = folderTitle;
                }
              }
            );
          }
        }
      } catch (RuntimeException ignored) {
      }
    }
  }





  //-----------------------------------------------------------------------
  //  GUI routines
  //-----------------------------------------------------------------------

  @Override public void registerRequestCodes() {
    // Codes registered with the base class; 124 is the one that dispatchActivityResult also sends
    // to the tablet's left and right listeners.
    registerRequest(2846);
    registerRequest(100);
    registerRequest(101);
    registerRequest(102);
    registerRequest(103);
    registerRequest(104);
    registerRequest(121);
    registerRequest(122);
    registerRequest(123);
    registerRequest(124);
  }

  @Override public void requestStoragePermissions() {
    // Two of the permissions are requested only on API level 31 and above; the other two are
    // requested on every version.
    if (Build.VERSION.SDK_INT >= 31) {
      requestPermission(4);
      requestPermission(5);
    }
    requestPermission(2);
    requestPermission(6);
  }

  @Override public void dispatchKeyState(final int keyCode, final boolean pressed) {
    // With a tablet controller, the key goes to the primary, left and right listeners in that
    // order; with only a phone controller, it goes to the active listener. The base class receives
    // the key last in every case.
    if (tabletController != null) {
      Listeners listener = tabletController.primaryListener;
      if (listener != null) {
        listener.onKeyState(keyCode, pressed);
      }
      listener = tabletController.leftListener;
      if (listener != null) {
        listener.onKeyState(keyCode, pressed);
      }
      listener = tabletController.rightListener;
      if (listener != null) {
        listener.onKeyState(keyCode, pressed);
      }
    } else if (phoneController != null) {
      Listeners listener = phoneController.activeListener;
      if (listener != null) {
        listener.onKeyState(keyCode, pressed);
      }
    }
    super.dispatchKeyState(keyCode, pressed);
  }

  @Override public void dispatchActivityResult(final int index, final int result, final Intent data) {
    // Request code 124 first reaches the tablet's left and right listeners; every code then
    // reaches the primary listener, so all three see 124. The base class is called last.
    if (tabletController != null) {
      Listeners listener;
      if (index == 124) {
        listener = tabletController.leftListener;
        if (listener != null) {
          listener.onActivityResult(index, result, data);
        }
        listener = tabletController.rightListener;
        if (listener != null) {
          listener.onActivityResult(index, result, data);
        }
      }
      listener = tabletController.primaryListener;
      if (listener != null) {
        listener.onActivityResult(index, result, data);
      }
    } else if (phoneController != null) {
      Listeners listener = phoneController.activeListener;
      if (listener != null) {
        listener.onActivityResult(index, result, data);
      }
    }
    super.dispatchActivityResult(index, result, data);
  }

  public void scheduleSetTab(final int tabIndex) {
    if (phoneController != null) {
      // The phoneController field is read again when the runnable runs, so a NullPointerException
      // thrown there is caught and the tab change is dropped.
      handler.post(
          new Runnable() {
            @Override public void run() {
              try {
                phoneController.selectTab(tabIndex);
              } catch (NullPointerException ignored) {
              }
            }
          }
      );
    }
  }

  /**
   * Overlay calls act only on a tablet: with no tablet controller they do nothing, and a
   * NullPointerException from the controller is ignored.
   */
  public void addOverlayListener(Listeners listener) {
    if (tabletController != null) {
      try {
        tabletController.addOverlay(listener);
      } catch (NullPointerException ignored) {
      }
    }
  }

  public void removeOverlayListener(Listeners listener) {
    if (tabletController != null) {
      try {
        tabletController.removeOverlay(listener);
      } catch (NullPointerException ignored) {
      }
    }
  }

  public void setOverlayListener(int flags, Listeners listener) {
    if (tabletController != null) {
      try {
        tabletController.setOverlay(flags, listener);
      } catch (NullPointerException ignored) {
      }
    }
  }

  /**
   * Returns false when there is no tablet controller or when it throws a NullPointerException;
   * otherwise returns the controller's result.
   */
  public boolean handleKeyEvent(final int keyCode) {
    if (tabletController != null) {
      try {
        return tabletController.handleKey(keyCode);
      } catch (NullPointerException ignored) {
      }
    }
    return false;
  }

  public void handleBackPressed() {
    // On a tablet, closeDialog runs when there is no controller or the controller does not handle
    // back. On a phone, consumeBack gets the first chance, then navigateUp leaves a non-root page,
    // and closeDialog runs only at the root.
    if (AppSettings.isTablet) {
      if (tabletController == null) {
        closeDialog();
      } else {
        try {
          if (!tabletController.handleBack()) {
            closeDialog();
          }
        } catch (NullPointerException ignored) {
        }
      }
    } else {
      if (phoneController == null) {
        closeDialog();
      } else {
        try {
          if (!phoneController.consumeBack()) {
            if (!phoneController.isAtRoot()) {
              phoneController.navigateUp();
            } else {
              closeDialog();
            }
          }
        } catch (NullPointerException ignored) {
        }
      }
    }
  }

  public void loadUriWithOptions(final String path, final Uri uri,
      final int defaultValue, final int bankOffset, final PatternEditorBase pattern) {
    final String packageName = getPackageName();
    // Read access is granted to this package before resolving. Once resolveUri reports a title,
    // sample info is built from path, URI and title and loaded at bankOffset.
    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
    resolveUri(path, uri, defaultValue, pattern, new PathCallback() {
      @Override public void onResolved(String title) {
        final SampleInfo sampleInfo = loadSampleInfo(path, uri, title);
        pattern.loadSample(sampleInfo, bankOffset, defaultValue);
      }
    });
  }

  public void confirmLoadUri(final String path, final Uri uri, final int defaultValue, final PatternEditorBase externalTarget) {
    final String packageName = getPackageName();
    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
    resolveUri(path, uri, defaultValue, externalTarget, new PathCallback() {
          @Override public void onResolved(String title) {
            // The resolved title, not the original path, is what openFile receives.
            externalTarget.openFile(title);
          }
        }
    );
  }

  public void confirmLoadUriWithBank(final String path, final Uri uri, final int defaultValue,
      final int mode, final boolean replaceFx, final int bankIndex, final ExportController parameterBank) {
    final String packageName = getPackageName();
    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
    resolveUri(path, uri, defaultValue, parameterBank, new PathCallback() {
          @Override public void onResolved(String title) {
            // mode, bankIndex and replaceFx are passed through unchanged to openBankFile after the
            // title resolves.
            parameterBank.openBankFile(title, mode, bankIndex, replaceFx);
          }
        }
    );
  }

  public void confirmOpenUri(final String path, final Uri uri, final int defaultValue,
      final ExportController parameterBank) {
    final String packageName = getPackageName();
    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
    resolveUri(path, uri, defaultValue, parameterBank, new PathCallback() {
          @Override public void onResolved(String title) {
            parameterBank.importFile(title);
          }
        }
    );
  }

  public void setupActivity(Class clazz, Class clazz1,
      PhoneController phoneController, TabletController tabletController, final int defaultType) {
    // Must run after the init has put the player in AppState, because sessionController is taken
    // from it here. The chosen controller's view becomes the content view before its setup or
    // initialize call receives defaultType.
    super.setActivityClasses(clazz, clazz1);
    // The player that the init stored.
    final SequencerScreen screen = AppState.player;
    sessionController = screen;
    Preferences.init(screen, screen, handler, getApplicationContext(), this, false);
    if (AppSettings.isTablet) {
      this.tabletController = tabletController;
      setContentView(tabletController.rootView);
      this.tabletController.setup(defaultType);
    } else {
      this.phoneController = phoneController;
      setContentView(phoneController.contentView);
      this.phoneController.initialize(defaultType);
    }
  }

  public void confirmAndOpenUri(final String path, final Uri uri,
      final int defaultValue, final ExportController parameterBank) {
    final String packageName = getPackageName();
    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
    // Unlike the bank prompts, the dialog label comes from patternLabel, and confirming opens the
    // file into the pattern index captured when the dialog was shown.
    final int index = sessionController.getActiveIndex();
    final String title = ViewUtils.patternLabel(index);
    showConfirm(path, defaultValue, title + ": ", new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialogInterface, int which) {
        importUriAndReload(path, uri, defaultValue, index, parameterBank);
      }
    });
  }

  public void importUri(final String path, final Uri uri, final int defaultValue,
      final int destinationFolder, final PatternEditorBase pattern) {
    final String packageName = getPackageName();
    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
    resolveUri(path, uri, defaultValue, pattern, new PathCallback() {
          @Override public void onResolved(String title) {
            // The destination slot passed by the caller goes to importFileToSlot with the resolved
            // title.
            pattern.importFileToSlot(title, destinationFolder);
          }
        }
    );
  }

  public void importUriWithOffset(final String path, final Uri uri,
      final int defaultValue, final PatternEditorBase pattern) {
    final String packageName = getPackageName();
    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
    resolveUri(path, uri, defaultValue, pattern, new PathCallback() {
          @Override public void onResolved(String title) {
            final SampleInfo sampleInfo = loadSampleInfo(path, uri, title);
            pattern.importSample(sampleInfo, defaultValue);
          }
        }
    );
  }

  public void importUriAndReload(final String path, final Uri uri,
      final int input, final int tab, final PatternEditorBase pattern) {
    final String packageName = getPackageName();
    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
    resolveUri(path, uri, input, pattern, new PathCallback() {
          @Override public void onResolved(String title) {
            pattern.openFileAt(title, tab, false);
          }
        }
    );
  }

  public void importUriWithRange(final String path, final Uri uri,
      final int defaultValue, final int min, final int max,
      final PatternEditorBase pattern) {
    final String packageName = getPackageName();
    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
    resolveUri(path, uri, defaultValue, pattern, new PathCallback() {
          @Override public void onResolved(String title) {
            final SampleInfo sampleInfo = loadSampleInfo(path, uri, title);
            // min and max go to importSampleRange together with the sample info built after
            // resolution.
            pattern.importSampleRange(sampleInfo, min, max, defaultValue);
          }
        }
    );
  }

  public int processStartupUri() {
    // Clears startupUri and startupUriName before any work, so a second call does not process the
    // same file again; uri must be non-null. Returns the detected kind, or -999 when the scheme is
    // neither content nor file, the active editor is not an ExportController, or a
    // RuntimeException is thrown.
    final Resources resources = getResources();
    final Uri uri = startupUri;
    startupUri = null;
    final String linkHint = startupUriName;
    startupUriName = null;
    final String scheme = uri.getScheme();
    if ("content".equals(scheme)) {
      try {
        final String path = queryDisplayName(uri);
        final PatternEditorBase pattern = getActiveTarget();
        if (pattern instanceof ExportController) {
          final ExportController parameterBank = (ExportController)pattern;
          int defaultValue = parameterBank.detectFolderTypeFromName(linkHint);
          // The name hint is tried first. A result of -999 means no match, and the display name
          // from the content query is tried instead.
          if (defaultValue == -999) {
            defaultValue = parameterBank.detectFolderTypeFromPath(path);
          }
          // Kinds 6, 7 and 0 open a bank file with modes 1, 2 and 0 respectively; 17 loads, 1
          // imports, 2 imports into the active slot and 3 opens into the active pattern. For
          // example, kind 7 calls promptOpenUriWithMode with mode 2.
          switch (defaultValue) {
            case 17:
              promptLoadUri(path, uri, defaultValue, parameterBank);
              return defaultValue;
            case 6:
              promptOpenUriWithMode(path, uri, defaultValue, 1, parameterBank);
              return defaultValue;
            case 7:
              promptOpenUriWithMode(path, uri, defaultValue, 2, parameterBank);
              return defaultValue;
            case 1:
              promptImportUri(path, uri, defaultValue, parameterBank);
              return defaultValue;
            case 2:
              promptImportUriWithRange(path, uri, defaultValue, parameterBank);
              return defaultValue;
            case 3:
              confirmAndOpenUri(path, uri, defaultValue, parameterBank);
              return defaultValue;
            case 0:
              promptOpenUriWithMode(path, uri, defaultValue, 0, parameterBank);
              return defaultValue;
            default:
              // Any other kind shows a dialog naming the file and the app, with an OK handler that
              // does nothing, and the kind is still returned.
              new DialogBuilder(this).setTitle(resources.getString(StringIds.unsupportedFileTitle, path)).setMessage(resources.getString(StringIds.unsupportedFileMessage, path, AppSettings.appName)).setPositiveButton(resources.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialogInterface, int which) {
                }
              }).show();
              return defaultValue;
          }
        }
      } catch (RuntimeException ignored) {
      }
    } else if ("file".equals(scheme)) {
      try {
        final PatternEditorBase pattern = getActiveTarget();
        if (pattern instanceof ExportController) {
          final ExportController parameterBank = (ExportController)pattern;
          final String path = uri.getPath();
          final String title = uri.getLastPathSegment();
          // A file URI has no name hint, so only the path decides the kind; the last path segment
          // serves as the display name in the prompts.
          final int defaultValue = parameterBank.detectFolderTypeFromPath(path);
          switch (defaultValue) {
            case 17:
              promptLoadFile(path, title, defaultValue, parameterBank);
              return defaultValue;
            case 6:
              promptOpenFileWithMode(path, title, defaultValue, 1, parameterBank);
              return defaultValue;
            case 7:
              promptOpenFileWithMode(path, title, defaultValue, 2, parameterBank);
              return defaultValue;
            case 1:
              promptImportFile(path, title, defaultValue, parameterBank);
              return defaultValue;
            case 2:
              promptImportFileWithIndex(path, title, defaultValue, parameterBank);
              return defaultValue;
            case 3:
              askAndSaveFile(path, title, defaultValue, parameterBank);
              return defaultValue;
            case 0:
              promptOpenFileWithMode(path, title, defaultValue, 0, parameterBank);
              return defaultValue;
            default:
              // Unlike the content branch, an unknown kind here returns without showing a dialog.
              return defaultValue;
          }
        }
      } catch (RuntimeException ignored) {
      }
    }
    return -999;
  }

  public void promptOpenUriWithMode(final String path, final Uri uri,
      final int defaultValue, final int mode, final ExportController parameterBank) {
    final String packageName = getPackageName();
    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
    // The dialog is labelled with bankLabel of the active index, and that index is captured, so
    // confirming opens the bank into the index active at that moment; replaceFx is passed as
    // false.
    final int index = sessionController.getActiveIndex();
    final String title = ViewUtils.bankLabel(index);
    showConfirm(path, defaultValue, title + ": ", new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialogInterface, int which) {
        confirmLoadUriWithBank(path, uri, defaultValue, mode, false, index, parameterBank);
      }
    });
  }

  public void promptOpenFileWithMode(final String path, final String name,
      final int defaultValue, final int mode, final ExportController parameterBank) {
    // The file variant has no grant or resolve step; the raw path goes straight to openBankFile.
    final int index = sessionController.getActiveIndex();
    final String title = ViewUtils.bankLabel(index);
    showConfirm(name, defaultValue, title + ": ", new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialogInterface, int which) {
        parameterBank.openBankFile(path, mode, index, false);
      }
    });
  }

  public void promptLoadUri(final String path, final Uri uri,
      final int defaultValue, final ExportController parameterBank) {
    final String packageName = getPackageName();
    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
    // Whole-file loads and imports pass null as the label, so the dialog has no bank or pattern
    // prefix.
    showConfirm(path, defaultValue, null, new DialogInterface.OnClickListener() {
      @Override public void onClick(final DialogInterface dialogInterface, int i) {
        confirmLoadUri(path, uri, defaultValue, parameterBank);
      }
    });
  }

  public void promptLoadFile(final String path, final String name,
      final int defaultValue, final ExportController parameterBank) {
    showConfirm(name, defaultValue, null, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialogInterface, int which) {
        parameterBank.openFile(path);
      }
    });
  }

  public void promptImportUri(final String path, final Uri uri,
      final int defaultValue, final ExportController parameterBank) {
    final String packageName = getPackageName();
    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
    showConfirm(path, defaultValue, null, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialogInterface, int which) {
        confirmOpenUri(path, uri, defaultValue, parameterBank);
      }
    });
  }

  public void promptImportFile(final String path, final String name,
      final int defaultValue, final ExportController parameterBank) {
    showConfirm(name, defaultValue, null, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialogInterface, int which) {
        parameterBank.importFile(path);
      }
    });
  }

  public void promptImportUriWithRange(final String path,
      final Uri uri, final int defaultValue, final ExportController parameterBank) {
    final String packageName = getPackageName();
    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
    // The captured active index becomes the destination slot for importUri.
    final int index = sessionController.getActiveIndex();
    final String title = ViewUtils.bankLabel(index);
    showConfirm(path, defaultValue, title + ": ", new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialogInterface, int which) {
        importUri(path, uri, defaultValue, index, parameterBank);
      }
    });
  }

  public void promptImportFileWithIndex(final String path, final String name,
      final int defaultValue, final ExportController parameterBank) {
    final int index = sessionController.getActiveIndex();
    final String title = ViewUtils.bankLabel(index);
    showConfirm(name, defaultValue, title + ": ", new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialogInterface, int which) {
        parameterBank.importFileToSlot(path, index);
      }
    });
  }





  //-----------------------------------------------------------------------
  //  Activity lifecycle
  //-----------------------------------------------------------------------

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The callback stays enabled but acts only once the screen is initialized; before that, a back
    // press is taken by this callback and does nothing.
    OnBackPressedCallback callback = new OnBackPressedCallback(true) {
      @Override public void handleOnBackPressed() {
        if (sessionController!=null && sessionController.initialized) {
          handleBackPressed();
        }
      }
    };
    getOnBackPressedDispatcher().addCallback(this, callback);
  }

  @Override public void onDestroy() {
    // The lock watch is stopped first. Controllers are nulled after release, so posted runnables
    // then hit the null checks or swallowed NullPointerExceptions.
    stopLockWatch();
    releaseAll();
    if (tabletController != null) {
      tabletController.destroy();
      tabletController = null;
    }
    if (phoneController != null) {
      phoneController.release();
      phoneController = null;
    }
    super.onDestroy();
  }

  @Override public void onStart() {
    // A lock watch left running from onStop is cancelled first, so a later screen lock does not
    // trigger another onStop.
    stopLockWatch();
    super.onStart();
    LinkSession.setUserEnabled(true);
    SequencerScreen.setSustainEnabled(true);
    if (sessionController != null) {
      sessionController.onActivityStarted();
      // In background mode the pending startup file is dropped, and the flag is set for onStop to
      // read.
      if (sessionController.backgroundMode) {
        ViewUtils.startedInBackgroundMode = true;
        startupUri = null;
        startupUriName = null;
      } else {
        // Posted so the startup file is handled after onStart returns. A pending startup file
        // takes precedence, and the autosave is restored only when none is pending.
        handler.post(
            new Runnable() {
              @Override public void run() {
                if (startupUri != null) {
                  try {
                    final int kind = processStartupUri();
                    // resetProjectState runs when the returned kind is 17, or the kind paired with
                    // the active ConfigCheck branch: 6, 7 or, by default, 1. These are the same
                    // numbers that pick the autosave extension.
                    if (ConfigCheck.isBankEdition()) {
                      if (kind == 6 || kind == 17) {
                        resetProjectState();
                      }
                    } else if (ConfigCheck.isKitEdition()) {
                      if (kind == 7 || kind == 17) {
                        resetProjectState();
                      }
                    } else {
                      if (kind == 1 || kind == 17) {
                        resetProjectState();
                      }
                    }
                  } catch (RuntimeException ignored) {
                    // A runtime failure here shows the generic error dialog instead of being
                    // ignored.
                    DialogHelper.showError(GstBaseActivity.this);
                  }
                } else {
                  restoreAutosave();
                }
              }
            }
        );
      }
    }
  }

  @Override public void onStop() {
    // Read once on entry, so the same value applies throughout this stop.
    final boolean watchScreenLock = ViewUtils.lockWatchEnabled;
      // When skipStopHandling is set, all of this is bypassed and only the base onStop runs.
      if (!skipStopHandling) {
        if (ViewUtils.startedInBackgroundMode) {
          // For a background-started session the flag is cleared. An enabled screen that is not
          // kept running stops playback only while still in background mode, and starts the lock
          // watch if enabled.
          ViewUtils.startedInBackgroundMode = false;
          if (sessionController != null) {
            if (sessionController.initialized) {
              if (sessionController.enabled && !sessionController.keepRunningInBackground) {
                if (sessionController.backgroundMode) {
                  Engine.current.stopPlayback();
                }
                if (watchScreenLock) {
                  startLockWatch();
                }
              }
            }
          }
        } else {
          if (sessionController != null) {
            if (sessionController.initialized) {
              // Playback stops unless the screen is both enabled and allowed to keep running in
              // the background.
              if (!sessionController.enabled || (!sessionController.keepRunningInBackground)) {
                Engine.current.stopPlayback();
              }
            }
          }
          // Link and sustain are turned off unless the screen is enabled; they are also turned off
          // when there is no screen.
          if (sessionController == null || !sessionController.enabled) {
            LinkSession.setUserEnabled(false);
            SequencerScreen.setSustainEnabled(false);
          }

          try {
            // flag records that the screen or editor handled the stop, so the recorder is stopped
            // directly only when there is no screen. Engine input recording is checked before
            // session recording, and only one of them is handled per stop.
            boolean flag = false;
            if (Engine.current != null && Engine.current.recorder != null && Engine.current.recorder.isActive()) {
              if (sessionController != null) {
                final PatternEditorBase parameterBank = getActiveTarget();
                if (parameterBank instanceof ExportController) {
                  parameterBank.stopInputRecording(1);
                  flag = true;
                }
                if (!flag) {
                  sessionController.cancelInputRecording(null);
                  flag = true;
                }
              }
              if (!flag) {
                Engine.current.recorder.stop();
              }
            } else if (Session.state != null && Session.state.recorder != null && Session.state.recorder.isActive()) {
              if (sessionController != null) {
                final PatternEditorBase parameterBank = getActiveTarget();
                if (parameterBank instanceof ExportController) {
                  parameterBank.stopSessionRecording(1);
                  flag = true;
                }
                if (!flag) {
                  sessionController.cancelSessionRecording(null);
                  flag = true;
                }
              }
              if (!flag) {
                Session.state.recorder.stop();
              }
            }
          } catch (RuntimeException ignored) {

          }
        }
      }
    super.onStop();
  }

  public void startLockWatch() {
    // Cancels any earlier watch first, so the field holds at most one Marker. Once the keyguard
    // reports locked, the callback cancels the watch and calls onStop again. That call takes the
    // non-background branch, because the flag was cleared before the watch started.
    stopLockWatch();
    screenLockTimer = new Marker(700, 1, new ChangeListener() {
      @Override public void onChange() {
        final KeyguardManager keyguardManager = (KeyguardManager)getSystemService("keyguard");
        if (keyguardManager.isKeyguardLocked()) {
          stopLockWatch();
          GstBaseActivity.this.onStop();
        }
      }
    }, true);
  }

  public void stopLockWatch() {
    if (screenLockTimer != null) {
      screenLockTimer.cancel();
      screenLockTimer = null;
    }
  }

  public PatternEditorBase getActiveTarget() {
    // On a tablet the active panel's editor is tried first, with the phone page as fallback; on a
    // phone the order is reversed. A RuntimeException from the first choice is ignored, but one
    // from the fallback reaches the caller.
    if (AppSettings.isTablet) {
      try {
        return tabletController.getActivePanel().editor;
      } catch (RuntimeException ignored) {
      }
      return phoneController.getActivePage().editor;
    }
    try {
      return phoneController.getActivePage().editor;
    } catch (RuntimeException ignored) {
    }
    return tabletController.getActivePanel().editor;
  }

  /**
   * Opens a file another app handed over (the document picker's result) as one given at the
   * start: now, or at the next start when now is not set.
   */
  public void openSampleUri(Uri uri, String name, boolean now) {
    startupUri = uri;
    startupUriName = name;
    if (now) {
      // The returned kind is ignored here, so unlike onStart, no resetProjectState follows.
      processStartupUri();
    }
  }

  /** The app, as the screens reach it (its promo badge). */
  public BaseApplication getBaseApplication() {
    return (BaseApplication) getApplication();
  }
}
