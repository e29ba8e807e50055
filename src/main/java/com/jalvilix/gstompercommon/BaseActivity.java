package com.jalvilix.gstompercommon;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.KeyEvent;

import androidx.activity.ComponentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;

import unnamed.AppSettings;
import unnamed.FileNameUtils;
import unnamed.PathCallback;
import unnamed.PatternEditorBase;
import unnamed.PermissionHelper;
import unnamed.SampleInfo;
import unnamed.SampleUtil;
import unnamed.StorageDirs;

/**
 * Base of the main activity: the file opened from another app, autosave files, the exit dialog,
 * request codes and permissions, and the routing of keys and results to the pages.
 */
public abstract class BaseActivity extends ComponentActivity {

    /** An autosave of the last session waits to be restored. */
    public static boolean autosaveAvailable;
    /** A file that another app asked this app to open, and the name it gave. */
    public static Uri startupUri;
    public static String startupUriName;
    /** The startup file opens without asking once. */
    static boolean skipConfirm;

    /** Runtime permissions by the codes the subclasses request. */
    static final String[] PERMISSIONS = {null, null, Manifest.permission.WRITE_EXTERNAL_STORAGE, null,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.RECORD_AUDIO};

    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Set while the activity closes for good, so the stop of the last session is not handled. */
    public boolean skipStopHandling;
    boolean quitting;
    Class initActivityClass;
    Class mainActivityClass;
    final HashSet<Integer> requestCodes = new HashSet<>();
    final ArrayList<String> pendingPermissions = new ArrayList<>();
    final Pages pages = new Pages();

    /** The page shown in the main activity. */
    public static class Pages {
        int current = -1;

        public int getCurrent() {
            return current;
        }
    }

    public abstract boolean hasMixerReady();

    public abstract boolean isDirtyState();

    public abstract boolean canSaveProject();

    public abstract boolean canLoadProject();

    public abstract void initServices();

    public abstract void autosaveNow(boolean restart);

    public abstract void registerRequestCodes();

    public abstract void requestStoragePermissions();

    public abstract void showCurrentPage();

    public abstract void scheduleSetTab(int tabIndex);

    /** Keeps a file that another app asked to open until the main activity starts. */
    public static void handleViewIntent(Uri uri, String nameHint, boolean skipConfirm) {
        startupUri = uri;
        startupUriName = nameHint;
        BaseActivity.skipConfirm = skipConfirm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerRequestCodes();
        requestStoragePermissions();
        if (!pendingPermissions.isEmpty()) {
            requestPermissions(pendingPermissions.toArray(new String[0]), 1);
            pendingPermissions.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pages.current != -1) {
            showCurrentPage();
        }
    }

    public void setActivityClasses(Class initActivity, Class mainActivity) {
        initActivityClass = initActivity;
        mainActivityClass = mainActivity;
    }

    public Pages getPages() {
        return pages;
    }

    public void showPage(int pageId) {
        pages.current = pageId;
        scheduleSetTab(pageId);
    }

    /** Activity results with these request codes reach the pages. */
    public void registerRequest(int requestCode) {
        requestCodes.add(requestCode);
    }

    /** Asks for the permission of the code once the activity is created, unless it is held. */
    public void requestPermission(int code) {
        String permission = PERMISSIONS[code];
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.add(permission);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        dispatchKeyState(keyCode, true);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        dispatchKeyState(keyCode, false);
        return super.onKeyUp(keyCode, event);
    }

    /** The end of the key routing: subclasses hand the key to their pages first. */
    public void dispatchKeyState(int keyCode, boolean pressed) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCodes.contains(requestCode)) {
            dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    /** The end of the result routing: subclasses hand the result to their pages first. */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** A permission asked for with PermissionHelper.request runs the action that asked. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * Asks before a file replaces the current work; a file opened from another app with
     * skipConfirm set opens at once, one time.
     */
    public void showConfirm(String name, int type, String prefix, DialogInterface.OnClickListener onOk) {
        if (skipConfirm) {
            skipConfirm = false;
            onOk.onClick(null, 0);
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.openFileTitle, prefix != null ? prefix : ""))
                .setMessage(getString(R.string.openFileMessage, name))
                .setPositiveButton(R.string.ok, onOk)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** The exit dialog: exiting saves the work, and the next start restores it. */
    public void closeDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.exitTitle)
                .setMessage(getString(R.string.exitMessage, AppSettings.appName))
                .setPositiveButton(R.string.exitButton, (dialog, which) -> autosaveNow(true))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** Closes the app for good once the autosave is written. */
    public void restartOrClose() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                quitting = true;
                skipStopHandling = true;
                finish();
            }
        }, 100);
    }

    /** Leaves without tearing the app down: the init activity takes over. */
    public void finishToInit() {
        finish();
    }

    public void releaseAll() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (quitting) {
            initServices();
        }
    }

    /**
     * The autosave files are gone, so nothing is restored next time; when the app quits, they stay
     * for the next start.
     */
    public void resetProjectState() {
        autosaveAvailable = false;
        File[] files = quitting ? null : StorageDirs.getAppDir(getPackageName()).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith("autosave")) {
                    file.delete();
                }
            }
        }
    }

    public String queryDisplayName(Uri uri) {
        // The query with a Bundle: a DocumentsProvider answers only that form (Android O on).
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, (Bundle) null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                return index >= 0 ? cursor.getString(index) : null;
            }
        }
        return null;
    }

    /** Copies the content of a URI into the app's folder and hands on the copy's path. */
    public void resolveUri(String name, Uri uri, int type, PatternEditorBase target, PathCallback callback) {
        String path = FileNameUtils.combine(StorageDirs.getAppDir(getPackageName()).getAbsolutePath(),
                new File(String.valueOf(name)).getName());
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new RuntimeException("Unable to read " + uri, e);
        }
        callback.onResolved(path);
    }

    public SampleInfo loadSampleInfo(String name, Uri uri, String path) {
        return SampleUtil.open(path);
    }

    /** Keeps the name and path of the autosaved work beside the autosave. */
    public void saveAutosaveInfo(String name, String path, String dir) {
        writeInfo(FileNameUtils.combine(dir, "autosaveOrigName.txt"), name);
        writeInfo(FileNameUtils.combine(dir, "autosaveOrigPath.txt"), path);
    }

    public String readFileName(String dir) {
        return readInfo(FileNameUtils.combine(dir, "autosaveOrigName.txt"));
    }

    public String readFilePath(String dir) {
        return readInfo(FileNameUtils.combine(dir, "autosaveOrigPath.txt"));
    }

    static void writeInfo(String file, String value) {
        try {
            if (value != null && value.length() > 0) {
                Files.write(new File(file).toPath(), value.getBytes(StandardCharsets.UTF_8));
            } else {
                new File(file).delete();
            }
        } catch (IOException ignored) {
        }
    }

    /** Null when the file is missing, empty, unreadable or 1024 bytes or longer. */
    static String readInfo(String file) {
        File f = new File(file);
        if (f.exists() && f.length() > 0 && f.length() < 1024) {
            try {
                return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    /** Armed when the activity goes to the background: the work is autosaved 5 s later. */
    unnamed.Marker autosaveTimer;

    @Override
    public void onStop() {
        // Not when the activity ends: the exit autosaves by itself (see the exit dialog).
        if (!isFinishing()) {
            cancelAutosave();
            autosaveTimer = new unnamed.Marker(5000, 1, new unnamed.ChangeListener() {
                @Override
                public void onChange() {
                    autosaveTimer = null;
                    autosaveNow(false);
                }
            }, false);
        }
        super.onStop();
    }

    /** Coming back within the 5 s skips the autosave. */
    @Override
    public void onStart() {
        cancelAutosave();
        super.onStart();
    }

    void cancelAutosave() {
        if (autosaveTimer != null) {
            autosaveTimer.cancel();
            autosaveTimer = null;
        }
    }
}
