package unnamed;

import android.content.Intent;

/** Hands the activity results (the document picker's) to the editor of the page on show. */
public class EditorResultListener extends Listeners {
    final PatternEditorBase editor;

    public EditorResultListener(PatternEditorBase editor) {
        this.editor = editor;
    }

    /** No page of the first commit handles keys; back comes through the back dispatcher (README). */
    @Override
    public void onKeyState(int keyCode, boolean pressed) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        editor.onResultReceived(requestCode, resultCode, data);
    }
}
