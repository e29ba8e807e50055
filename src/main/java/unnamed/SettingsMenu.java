package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The drum machine page's settings menu (PlayerScreen.menuListener, its SETTINGS button): a dialog
 * that holds the editor's options, store, help and about panels, each bound by the editor's own
 * binder.
 */
public class SettingsMenu extends ListFactory {

    final PlayerScreen page;
    Dialog dialog;

    public SettingsMenu(PlayerScreen page) {
        this.page = page;
    }

    /** Opens the menu over the page (one at a time); taps before the page has its editor do nothing. */
    @Override
    public void openDialog() {
        PatternEditorBase editor = page.mainScreen;
        if (editor == null || dialog != null) {
            return;
        }
        View view = LayoutInflater.from(page.activity).inflate(LayoutIds.settingsMenu, null);
        editor.bindOptionsPanel(view.findViewById(R.id.optionsPanel));
        editor.bindStoreButtons(view.findViewById(R.id.storePanel));
        editor.bindHelpButtons(view.findViewById(R.id.helpPanel));
        editor.bindAboutButtons(view.findViewById(R.id.aboutPanel));
        dialog = new DialogBuilder(page.activity).setView(view).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialog = null;
            }
        });
        dialog.show();
    }

    /** The page hands its results and panel changes to the editor itself. */
    @Override
    public void onResultReceived(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onPanelToggled(int panel, boolean active) {
    }

    @Override
    public void release() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
