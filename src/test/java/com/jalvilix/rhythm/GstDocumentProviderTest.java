/*
 * Tests the document provider through the application's content resolver, by the URIs a documents
 * client would build on its authority. Before each test a fresh provider is created and the
 * resolver is kept; children() lists a document's children as a map of display name to MIME type.
 * The first test walks from the root to its four folders, writes files into a folder's place on
 * disk and checks which of them the folder lists and that one reads back byte for byte. The second
 * test checks that ids outside the served files are refused with FileNotFoundException.
 */
package com.jalvilix.rhythm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.FileNameUtils;

@RunWith(RobolectricTestRunner.class)
public class GstDocumentProviderTest {
    /**
     * Every roots, children and document URI in the tests is built on this authority, and setUp
     * resolves the provider by it.
     */
    static final String AUTHORITY = "com.jalvilix.rhythm.docs";
    ContentResolver resolver;

    @Before
    public void setUp() {
        // The provider as the system finds it in the manifest, asked for through a content resolver.
        Robolectric.buildContentProvider(GstDocumentProvider.class)
                .create(RuntimeEnvironment.getApplication().getPackageManager().resolveContentProvider(AUTHORITY, 0));
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Parent folders are made first, so a file can be written into a served folder before anything
     * has created it on disk.
     */
    static void write(String path, byte[] data) throws Exception {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
    }

    /** Display name to MIME type of each child of a document. */
    Map<String, String> children(String documentId) {
        Map<String, String> found = new HashMap<>();
        // The (Bundle) null cast picks the query overload that takes query arguments as a Bundle;
        // try-with-resources closes the cursor when the listing ends.
        try (Cursor c = resolver.query(DocumentsContract.buildChildDocumentsUri(AUTHORITY, documentId), null, (Bundle) null, null)) {
            while (c.moveToNext()) {
                // A second child with the same display name would replace the first in the map, so
                // sizes count distinct names.
                found.put(c.getString(c.getColumnIndex(Document.COLUMN_DISPLAY_NAME)),
                        c.getString(c.getColumnIndex(Document.COLUMN_MIME_TYPE)));
            }
        }
        return found;
    }

    @Test
    public void listsTheServedFoldersAndOpensTheirFiles() throws Exception {
        try (Cursor roots = resolver.query(DocumentsContract.buildRootsUri(AUTHORITY), null, (Bundle) null, null)) {
            assertTrue(roots.moveToFirst());
            // The root's document id is "/", the same id the folder listing below is asked for.
            assertEquals("/", roots.getString(roots.getColumnIndex(Root.COLUMN_DOCUMENT_ID)));
        }
        Map<String, String> folders = children("/");
        assertEquals(4, folders.size());
        for (int type : new int[]{7, 5, 8, 14}) {
            assertEquals(Document.MIME_TYPE_DIR, folders.get(FileNameUtils.getFolderName(type)));
        }

        // getFolderId gives the folder's place on disk, while getFolderName gives the name used in
        // document ids, so a child's id is "/" plus the folder name plus the file name.
        String midiFolder = FileNameUtils.getFolderId(14);
        write(midiFolder + "/beat.mid", new byte[]{'M', 'T', 'h', 'd'});
        // The .txt file sits beside the .mid file so that a count of 1 shows the listing leaves it
        // out; only the type's "audio/" prefix is checked.
        write(midiFolder + "/notes.txt", new byte[]{1});
        Map<String, String> midi = children("/" + FileNameUtils.getFolderName(14));
        assertEquals(1, midi.size());
        assertTrue(midi.get("beat.mid").startsWith("audio/"));

        write(FileNameUtils.getFolderId(5) + "/kick.wav", new byte[]{1, 2, 3});
        Uri kick = DocumentsContract.buildDocumentUri(AUTHORITY, "/" + FileNameUtils.getFolderName(5) + "/kick.wav");
        try (InputStream in = resolver.openInputStream(kick)) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }
    }

    @Test
    public void refusesUnknownDocuments() {
        // Three ids: one under a folder the root does not list, one whose ".." segments lead out
        // of the folder, and one naming a file never written.
        for (String id : new String[]{"/Other/x.wav", "/MIDI/../../secret", "/MIDI/missing.mid"}) {
            try {
                // If a stream comes back it is closed and fail reports the id; its AssertionError
                // is an Error, so neither catch below takes it.
                resolver.openInputStream(DocumentsContract.buildDocumentUri(AUTHORITY, id)).close();
                fail(id);
            } catch (FileNotFoundException expected) {
            } catch (Exception e) {
                // Any exception other than FileNotFoundException fails the test with the id and
                // the cause attached.
                throw new AssertionError(id, e);
            }
        }
    }
}
