/*
 * Builds and shows an Android file-browser dialog in one of five modes: pick one file,
 * pick-and-preload, save under a typed name, delete several files, or share several files. Callers
 * construct it with a mode, call configure (directly or through the withFolderType helpers) to set
 * folder type, root and current path, attach callbacks with the chained setters, and then call
 * show. show inflates the views and wires the recent-folder spinner, the list, and the buttons,
 * then calls refreshList. refreshList gets its rows from buildEntries, which reads either a real
 * directory or one of the factory, init or used-sample listings behind a pseudo-path label. Recent
 * folders are kept in static per-folder-type lists shared by every instance and persisted to
 * preferences.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvilix.gstompercommon.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * File browser dialog for selecting, preloading, saving, deleting or sharing files.
 */
public final class FileBrowserDialog {
	/**
	 * Mode values passed to the constructor. They pick the layout there and change how list
	 * clicks, the OK button and the neutral button behave.
	 */
	private static final int MODE_SINGLE_FILE_SELECT = 0;
	private static final int MODE_SINGLE_FILE_PRELOAD = 1;
	private static final int MODE_SINGLE_FILE_SAVE = 2;
	private static final int MODE_DELETE_FILES = 3;
	private static final int MODE_SHARE_FILES = 4;

	public BaseActivity activity;
	public AlertDialog dialog;
	public DialogInterface.OnCancelListener cancelListener;
	public ListView listView;
	public Spinner spinner;
	public EditText nameEdit;
	public TextView titleView;
	public OverwriteCheckCallback overwriteCheck;
	public OverwriteMessageCallback overwriteMessage;
	public SingleFileCallback singleCallback;
	public SingleFileCallback preloadCallback;
	public MultiFilesCallback multiCallback;
	public AutoPreviewCallback longClickCallback;
	public String extraButtonText;
	public View.OnClickListener extraButtonListener;
	public View.OnClickListener neutralClickListener;
	public int mode;
	public String initialName;
	public String title;
	public String subtitle;
	public String suffix;
	public String itemName;
	public int folderType;
	public String rootPath;
	public String currentPath;
	public String selectPath;
	public String extension;
	public boolean showParent;
	public boolean storageFolder;
	public FileEntries entries;
	public ArrayList selectedItems;
	public String fileNameInfo;
	/**
	 * Shared listener that only cancels the dialog it is attached to. It is used for the Cancel
	 * buttons of this dialog and of its confirmation dialogs.
	 */
	public static final DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	};
	/**
	 * Cancels on the release of the back key and returns true so the event is consumed. Other keys
	 * and the key-down event return false and pass through.
	 */
	public static final DialogInterface.OnKeyListener cancelKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
				dlg.cancel();
				return true;
			}
			return false;
		}
	};
	/**
	 * One LinkedList per folder type. After loading or adding, element 0 is the "<recent folders>"
	 * placeholder, followed by at most 10 paths with the most recent first. Spinner positions are
	 * the same as list indices.
	 */
	public static final SparseArray recentFolderLists = new SparseArray();
	public static final SparseArray recentFolderKeys;
	/**
	 * Starts true for every folder type and is cleared by addRecentFolder. show restores the last
	 * recent folder only after a folder of that type has been remembered during this process.
	 */
	public static final SparseBooleanArray recentFolderStale;
	public boolean showSpinner;
	public boolean storageError;
	public static boolean autoPreview;
	public static boolean smallItemSize;
	public Drawable fileIcon;
	public Drawable fileLoadedIcon;
	public Drawable filePackedIcon;
	public Drawable filePackedLoadedIcon;
	public Drawable folderIcon;
	public int itemLayout;
	public int layout;

	public FileBrowserDialog(BaseActivity activity, int mode) {
		dialog = null;
		listView = null;
		spinner = null;
		nameEdit = null;
		entries = null;
		// The first spinner selection callback is swallowed, so the initial selection delivered
		// after the adapter is set does not trigger navigation.
		ignoreSpinnerEvent = true;
		showSpinner = true;
		storageError = false;
		this.activity = activity;
		fileIcon = DrawableFactory.getDrawable("ricon_file.png", true);
		fileLoadedIcon = DrawableFactory.getDrawable("ricon_file_loaded.png", true);
		filePackedIcon = DrawableFactory.getDrawable("ricon_file_packed.png", true);
		filePackedLoadedIcon = DrawableFactory.getDrawable("ricon_file_packed_loaded.png", true);
		folderIcon = DrawableFactory.getDrawable("ricon_folder.png", true);
		this.mode = mode;
		switch (mode) {
		case MODE_SINGLE_FILE_PRELOAD: // fall through
		case MODE_SINGLE_FILE_SELECT: {
			layout = LayoutIds.fileBrowserSingle;
			// smallItemSize is read here, so loadPreferences must run before construction for the
			// preference to take effect.
			itemLayout = smallItemSize ? LayoutIds.fileItemSingleSmall : LayoutIds.fileItemSingle;
			break;
		}
		case MODE_DELETE_FILES: // fall through
		case MODE_SHARE_FILES: {
			layout = LayoutIds.fileBrowserMulti;
			itemLayout = smallItemSize ? LayoutIds.fileItemMultiSmall : LayoutIds.fileItemMulti;
			break;
		}
		case MODE_SINGLE_FILE_SAVE: {
			layout = LayoutIds.fileBrowserSave;
			itemLayout = smallItemSize ? LayoutIds.fileItemSingleSmall : LayoutIds.fileItemSingle;
			break;
		}
		// An unknown mode leaves layout and itemLayout at 0.
		default: {
			break;
		}
		}
	}

	static {
		// Each id in FileNameUtils.folderTypes gets a preference key "recentFolders:<id>", an
		// empty list, and the stale flag. The static lookups elsewhere assume the folder type is
		// one of these ids.
		int[] folderTypes = FileNameUtils.folderTypes;
		int len = folderTypes.length;
		recentFolderKeys = new SparseArray(len);
		recentFolderStale = new SparseBooleanArray(len);
		for (int i = 0; i < len; ++i) {
			final int id = folderTypes[i];
			recentFolderStale.put(id, true);
			recentFolderKeys.put(id, "recentFolders:" + String.valueOf(id));
			recentFolderLists.put(id, new LinkedList<String>());
		}
	}

	/**
	 * A Set does not keep order, so each path is stored as "<index>:<path>". The placeholder is
	 * skipped, but indices still count it. Example: [placeholder, "/a", "/b"] becomes {"1:/a",
	 * "2:/b"}. storeRecentFolders sorts on that prefix to rebuild the list.
	 */
	public static Set<String> recentFoldersToSet(final LinkedList<String> recentFolders) {
		final int count = recentFolders.size();
		HashSet<String> dest = new HashSet<String>(count);
		for (int i = 0; i < count; ++i) {
			final String value = recentFolders.get(i);
			if (!value.equals("<recent folders>")) {
				dest.add(String.valueOf(i) + ":" + value);
			}
		}
		return dest;
	}

	/**
	 * Flips the static flag, which every instance shares, and writes it with apply, so the write
	 * happens asynchronously.
	 */
	public static void toggleAutoPreview(Context context) {
		autoPreview = !autoPreview;
		ThemeUtil.PrefsStore.PrefsEditor editor = ThemeUtil.getPrefs(context).edit();
		editor.putBoolean("fileBrowserAutoPreview", autoPreview);
		editor.apply();
	}

	public static DialogInterface.OnClickListener getCancelClickListener() {
		return cancelClickListener;
	}

	/**
	 * Returns the pseudo-path used as currentPath for the factory, init and used-sample listings.
	 * Every other type gets ":dummyroot:".
	 */
	public static String getFolderLabel(int folderType) {
		switch (folderType) {
		case 4: {
			return "(Factory\u00a0Samples)";
		}
		case 11: {
			return "(Factory\u00a0Presets)";
		}
		case 12: {
			return "(Factory\u00a0Sound Sets)";
		}
		case 13: {
			return "(Init\u00a0Presets)";
		}
		case 22: {
			return "(Currently\u00a0used\u00a0Samples)";
		}
		default: {
			return ":dummyroot:";
		}
		}
	}

	/**
	 * Rebuilds each type's list from its stored string set. A missing key yields an empty set, so
	 * that list ends up holding only the placeholder.
	 */
	public static void loadRecentFolders(Context context) {
		ThemeUtil.PrefsStore prefsStore = ThemeUtil.getPrefs(context);
		int[] folderTypes = FileNameUtils.folderTypes;
		for (int i = 0, c = folderTypes.length; i < c; ++i) {
			final int id = folderTypes[i];
			final String key = (String) recentFolderKeys.get(id);
			Set recentFoldersSet = prefsStore.getStringSet(key, new LinkedHashSet<String>());
			storeRecentFolders(recentFoldersSet, id);
		}
	}

	/**
	 * The current static values act as defaults when a preference is absent.
	 */
	public static void loadPreferences(Context context) {
		ThemeUtil.PrefsStore prefsStore = ThemeUtil.getPrefs(context);
		autoPreview = prefsStore.getBoolean("fileBrowserAutoPreview", autoPreview);
		smallItemSize = prefsStore.getBoolean("fileBrowserSmallItemSize", smallItemSize);
	}

	/**
	 * Only storage paths are checked on disk. Labels and any other non-storage paths count as
	 * available.
	 */
	public static boolean isPathAvailable(String filePath) {
		if (FileNameUtils.isStoragePath(filePath)) {
			return new File(filePath).exists();
		}
		return true;
	}

	/**
	 * Restores a list written by recentFoldersToSet. Entries are sorted by the numeric prefix, a
	 * prefix that fails to parse compares as equal, and the text before the first ':' is cut off,
	 * so colons inside the path survive. Example: "2:/x:y" becomes "/x:y". Only paths that still
	 * exist are kept, plus the sound-set label for type 12. The placeholder is then put back at
	 * index 0.
	 */
	public static void storeRecentFolders(final Set recentFoldersSet, final int folderType) {
		ArrayList<String> sortedFolders = new ArrayList<String>();
		sortedFolders.addAll(recentFoldersSet);
		// entries are stored as "<position>:<path>", restore the original order
		Collections.sort(sortedFolders, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				try {
					final int la = Integer.parseInt(lhs.substring(0, lhs.indexOf(':')));
					final int ra = Integer.parseInt(rhs.substring(0, rhs.indexOf(':')));
					if (la > ra) {
						return 1;
					}
					if (la < ra) {
						return -1;
					}
				}
				catch (NumberFormatException ex) {
				}
				return 0;
			}
		});
		LinkedList<String> recentFolders = (LinkedList<String>) recentFolderLists.get(folderType);
		recentFolders.clear();
		for (int i = 0, n = sortedFolders.size(); i < n; ++i) {
			final String value = sortedFolders.get(i);
			String filePath = value.substring(value.indexOf(':') + 1);
			if ((filePath.equals(getFolderLabel(folderType)) && folderType == 12) || isPathAvailable(filePath)) {
				recentFolders.add(filePath);
			}
		}
		recentFolders.addFirst("<recent folders>");
	}

	public interface AutoPreviewCallback {
		abstract void onAutoPreviewChanged(boolean autoPreview);
	}

	public interface MultiFilesCallback {
		abstract void onFilesSelected(ArrayList files);
	}

	public interface OverwriteCheckCallback {
		abstract boolean fileExists(String filePath);
	}

	public interface OverwriteMessageCallback {
		abstract String createMessage(String fileName);
	}

	public interface SingleFileCallback {
		abstract void onFileSelected(String filePath);
	}

	/**
	 * On a mode mismatch these setters log and return null instead of this, so a chained call on
	 * the result would fail.
	 */
	public FileBrowserDialog setMultiFilesCallback(MultiFilesCallback callback) {
		if (mode != MODE_DELETE_FILES && mode != MODE_SHARE_FILES) {
			Logger.error("ERROR: Multi Files callback is only allowed for mode delete or share");
			return null;
		}
		multiCallback = callback;
		return this;
	}

	public FileBrowserDialog setCancelListener(DialogInterface.OnCancelListener onCancelListener) {
		cancelListener = onCancelListener;
		return this;
	}

	public FileBrowserDialog setNeutralClickListener(View.OnClickListener neutralClickListener) {
		return setNeutralClickListenerWithCallback(neutralClickListener, null);
	}

	/**
	 * The callback receives the new auto-preview state when a long click on the neutral button
	 * toggles it. That long-click handling is only installed in preload mode for folder types 4, 5
	 * and 22.
	 */
	public FileBrowserDialog setNeutralClickListenerWithCallback(View.OnClickListener neutralClickListener,
		AutoPreviewCallback callback) {
		this.neutralClickListener = neutralClickListener;
		longClickCallback = callback;
		return this;
	}

	public FileBrowserDialog setPreloadCallback(SingleFileCallback callback) {
		if (mode != MODE_SINGLE_FILE_PRELOAD) {
			Logger.error("ERROR: Single File Preloaded callback is only allowed for mode preload");
			return null;
		}
		preloadCallback = callback;
		return this;
	}

	public FileBrowserDialog setSingleFileCallback(SingleFileCallback callback) {
		if (mode == MODE_DELETE_FILES || mode == MODE_SHARE_FILES) {
			Logger.error("ERROR: Single File callback is not allowed for mode delete or share");
			return null;
		}
		singleCallback = callback;
		return this;
	}

	public FileBrowserDialog setExtraButton(String name, View.OnClickListener listener) {
		extraButtonText = name;
		extraButtonListener = listener;
		return this;
	}

	public FileBrowserDialog setSubtitle(String subtitle2) {
		subtitle = subtitle2;
		return this;
	}

	public FileBrowserDialog setSuffix(String loadFolderSuffix) {
		suffix = loadFolderSuffix;
		return this;
	}

	/**
	 * When configure hit a storage error, only the error dialog is shown. Otherwise the selection
	 * state is reset and the whole dialog is built. show must follow configure, because
	 * folderType, currentPath and title come from it.
	 */
	public void show() {
		if (storageError) {
			showStorageError();
		}
		else {
			selectPath = null;
			selectedItems = new ArrayList();
			final Resources resources = activity.getResources();
			final LayoutInflater inflater = LayoutInflater.from(activity);
			View dialogView = inflater.inflate(layout, null);
			spinner = (Spinner) dialogView.findViewById(ResourceIds.recentFoldersSpinner);
			if (!showSpinner) {
				spinner.setVisibility(View.GONE);
			}
			else {
				List items;
				ArrayAdapter adapter;
				// Each recent-folder string is wrapped in a ListItem. The loop copies every entry,
				// then builds the adapter and leaves through the break.
				items = (List) recentFolderLists.get(folderType);
				ArrayList<ListItem> items2 = new ArrayList<ListItem>();
				Iterator iterator = items.iterator();

				do {
					if (!iterator.hasNext()) {
						final List items3 = items2;
						adapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, items2);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinner.setAdapter(adapter);
						spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView parent, View view, int position, long id) {
								if (ignoreSpinnerEvent) {
									ignoreSpinnerEvent = false;
								}
								else {
									String recentFolder = ((ListItem) items3.get(position)).text;
									// Picking the placeholder or the folder already shown does
									// nothing. An unavailable folder shows a message but still
									// calls refreshList, which sets the spinner back to the entry
									// for the current path.
									if (!recentFolder.equals("<recent folders>") && !currentPath.equals(recentFolder)) {
										if ((recentFolder.equals(getFolderLabel(folderType)) && folderType == 12) || isPathAvailable(recentFolder)) {
											selectPath = null;
											currentPath = recentFolder;
										}
										else {
											new DialogBuilder(activity).setTitle(resources.getString(StringIds.folderNotFoundTitle))
											.setMessage(resources.getString(StringIds.folderNotFoundMessage, recentFolder))
											.setPositiveButton(resources.getString(StringIds.ok),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,
														int which) {
													}
												}).show();
										}
										refreshList();
									}
								}
							}

							@Override
							public void onNothingSelected(AdapterView parent) {
							}
						});
						// Index 1 of the recent list is restored as the start folder, but only
						// when the list is not stale and no initial file name was given.
						String lastRecentFolder = getLastRecentFolder();
						if (lastRecentFolder != null && !recentFolderStale.get(folderType) && initialName == null) {
							currentPath = lastRecentFolder;
						}
						break;
					}
					else {
						String name = (String) iterator.next();
						items2.add(new ListItem(name, 61));
					}
				}
				while (true);
			}
			listView = (ListView) dialogView.findViewById(ResourceIds.fileList);
			listView.setItemsCanFocus(false);
			listView.setFastScrollEnabled(true);
			listView.setCacheColorHint(0);
			listView.setScrollbarFadingEnabled(false);
			listView.setFastScrollAlwaysVisible(true);
			// In save mode the name field drives the OK button. The watcher is added after
			// setText, so updateButtons is not called while dialog is still null.
			if (mode == MODE_SINGLE_FILE_SAVE) {
				nameEdit = (EditText) dialogView.findViewById(ResourceIds.fileNameEdit);
				float pad = Listeners.dpToPx(6.0F);
				Listeners.setPadding(nameEdit, pad, pad, pad, pad);
				nameEdit.setText(initialName);
				nameEdit.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {
						updateButtons();
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
				});
				if (fileNameInfo != null) {
					TextView fileNameInfoText = (TextView) dialogView.findViewById(ResourceIds.fileNameInfoText);
					float pad8dp = Listeners.dpToPx(8.0F);
					Listeners.setPadding(fileNameInfoText, pad8dp, 0.0F, pad8dp, pad);
					fileNameInfoText.setText(fileNameInfo);
					fileNameInfoText.setVisibility(View.VISIBLE);
				}
			}
			// Each click first clears the selection. Folder rows navigate. For "..", selectPath is
			// set to the name of the folder being left, so refreshList scrolls back to it.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View v, int i, long id) {
					selectedItems.clear();
					if (entries.isFolder[i]) {
						if ("..".equals(entries.names[i])) {
							selectPath = FileNameUtils.getFolderName(currentPath);
						}
						currentPath = entries.paths[i];
						refreshList();
					}
					else {
						switch (mode) {
						case MODE_SINGLE_FILE_SELECT: {
							selectedItems.add(entries.paths[i]);
							break;
						}
						case MODE_DELETE_FILES: // fall through
						case MODE_SHARE_FILES: {
							// The selection is rebuilt from every checked position, so unchecking
							// a row also removes it from the selection.
							SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
							for (int j = 0; j < entries.names.length; ++j) {
								if (checkedItems.get(j)) {
									selectedItems.add(entries.paths[j]);
								}
							}
							break;
						}
						// Preload mode calls preloadCallback right away on the click. The OK
						// button later calls singleCallback with the same item.
						case MODE_SINGLE_FILE_PRELOAD: {
							selectedItems.add(entries.paths[i]);
							if (selectedItems.size() > 0) {
								preloadCallback.onFileSelected((String) selectedItems.get(0));
							}
							break;
						}
						case MODE_SINGLE_FILE_SAVE: {
							String fileName = entries.names[i];
							// strip a trailing "_VTnn" or "_Tnn" from the proposed name
							if ((folderType == 8 || folderType == 9 || folderType == 14) && fileName.length() > 2) {
								String firstPart = fileName.substring(0, fileName.length() - 2);
								String lastPart = fileName.substring(fileName.length() - 2);
								try {
									if (firstPart.endsWith("_VT")) {
										int p = Integer.parseInt(lastPart);
										if (p >= 0 && p <= 12) {
											fileName = fileName.substring(0, fileName.length() - 5);
										}
									}
									else if (firstPart.endsWith("_T")) {
										int p = Integer.parseInt(lastPart);
										if (p >= 0 && p <= 24) {
											fileName = fileName.substring(0, fileName.length() - 4);
										}
									}
								}
								catch (NumberFormatException e) {
								}
							}
							nameEdit.setText(fileName);
							break;
						}
						default: {
							break;
						}
						}
					}
					updateButtons();
				}
			});
			// A title is only generated when setTitle2 gave none. A null subtitle is stored back
			// as "".
			if (title == null) {
				if (subtitle == null) {
					subtitle = "";
				}
				switch (mode) {
				case MODE_SINGLE_FILE_PRELOAD: // fall through
				case MODE_SINGLE_FILE_SELECT: {
					title = resources.getString(StringIds.loadTitle, itemName, subtitle);
					resources.getString(StringIds.loadTitle, itemName, "");
					break;
				}
				case MODE_DELETE_FILES: {
					title = resources.getString(StringIds.deleteTitle, itemName, subtitle);
					resources.getString(StringIds.deleteTitle, itemName, "");
					break;
				}
				case MODE_SHARE_FILES: {
					title = resources.getString(StringIds.shareTitle, itemName, subtitle);
					resources.getString(StringIds.shareTitle, itemName, "");
					break;
				}
				case MODE_SINGLE_FILE_SAVE: {
					title = resources.getString(StringIds.saveTitle, itemName, subtitle);
					resources.getString(StringIds.saveTitle, itemName, "");
					break;
				}
				default: {
					break;
				}
				}
				if (suffix != null) {
					title = title + " " + suffix;
				}
			}
			// This text is temporary. refreshList replaces it with the title plus the current
			// path.
			View customTitle = inflater.inflate(LayoutIds.dialogTitle, null);
			titleView = (TextView) customTitle.findViewById(ResourceIds.dialogTitleText);
			titleView.setText(title + "\n");
			if (extraButtonListener != null) {
				Button extraButton = (Button) customTitle.findViewById(ResourceIds.titleExtraButton);
				extraButton.setText(extraButtonText);
				extraButton.setOnClickListener(extraButtonListener);
				extraButton.setVisibility(View.VISIBLE);
			}
			// The positive button dismisses the dialog after its listener runs. Each mode acts
			// only when something is selected, or, in save mode, when a name was typed.
			AlertDialog.Builder builder = new DialogBuilder(activity).setCustomTitle(customTitle).setView(dialogView)
			.setPositiveButton(resources.getString(StringIds.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (mode) {
					// Deletion waits for a second confirmation. The folder is remembered as soon
					// as that confirmation is shown, even if the user then cancels it.
					case MODE_DELETE_FILES: {
						if (selectedItems.size() > 0) {
							new DialogBuilder(activity).setTitle(resources.getString(StringIds.deleteConfirmTitle, itemName))
							.setIcon(ThemeAttrs.warningIcon)
							.setMessage(resources.getString(StringIds.deleteConfirmMessage, itemName))
							.setPositiveButton(resources.getString(StringIds.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
										int which) {
										multiCallback.onFilesSelected(selectedItems);
									}
								})
							.setNegativeButton(resources.getString(StringIds.cancel),
								getCancelClickListener()).show();
							rememberFolder(currentPath);
						}
						break;
					}
					case MODE_SHARE_FILES: {
						if (selectedItems.size() > 0) {
							multiCallback.onFilesSelected(selectedItems);
							rememberFolder(currentPath);
						}
						break;
					}
					case MODE_SINGLE_FILE_PRELOAD: // fall through
					// Both select and preload modes report through singleCallback here. Folder
					// type 22 is not remembered, because its current path is only a label.
					case MODE_SINGLE_FILE_SELECT: {
						if (selectedItems.size() > 0) {
							singleCallback.onFileSelected((String) selectedItems.get(0));
							if (folderType != 22) {
								rememberFolder(currentPath);
							}
						}
						break;
					}
					case MODE_SINGLE_FILE_SAVE: {
						// The target path is currentPath joined with the typed name plus the type
						// extension. An existing file, found by the custom check when set or by
						// the file system otherwise, needs confirmation before singleCallback
						// runs. The folder is remembered either way.
						String fileName = nameEdit.getText() != null
							? nameEdit.getText().toString()
							: null;
						if (fileName != null && fileName.length() > 0) {
							final String filePath = FileNameUtils.joinPath(currentPath, fileName + extension);
							boolean exists = overwriteCheck != null
								? overwriteCheck.fileExists(filePath)
								: FileNameUtils.exists(filePath);
							if (exists) {
								String message = overwriteMessage != null
									? overwriteMessage.createMessage(FileNameUtils.getBaseName(filePath))
									: resources.getString(StringIds.overwriteMessage, FileNameUtils.getBaseName(filePath),
										itemName);
								new DialogBuilder(activity)
								.setTitle(resources.getString(StringIds.overwriteTitle)).setIcon(ThemeAttrs.warningIcon)
								.setMessage(message)
								.setPositiveButton(resources.getString(StringIds.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
											int which) {
											singleCallback.onFileSelected(filePath);
										}
									})
								.setNegativeButton(resources.getString(StringIds.cancel),
									getCancelClickListener()).show();
							}
							else {
								singleCallback.onFileSelected(filePath);
							}
							rememberFolder(currentPath);
						}
						break;
					}
					}
				}
			}).setNegativeButton(resources.getString(StringIds.cancel), cancelClickListener)
			.setOnKeyListener(cancelKeyListener);
			if (cancelListener != null) {
				builder.setOnCancelListener(cancelListener);
			}
			// The builder gets a no-op listener. After show, the real View.OnClickListener
			// replaces the button's own handler, so pressing Preview does not dismiss the dialog.
			// -3 is the AlertDialog neutral button.
			if (mode == MODE_SINGLE_FILE_PRELOAD && neutralClickListener != null) {
				builder.setNeutralButton(resources.getString(StringIds.preview),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
				dialog = builder.create();
				dialog.show();
				final Button neutralButton = dialog.getButton(-3);
				neutralButton.setOnClickListener(neutralClickListener);
				// For folder types 4, 5 and 22, two masked copies of the button background are
				// made, one for auto-preview on and one for off. Each copy is mutated, so masking
				// does not alter the shared drawable state.
				if (folderType == 4 || folderType == 5 || folderType == 22) {
					// long click on the neutral button toggles auto preview
					Drawable backgroundStateList = neutralButton.getBackground();
					neutralButton.setBackground(null);
					Drawable drawable1 = DrawableMasker.applyMask(
						backgroundStateList.getConstantState().newDrawable().mutate(),
						DrawableFactory.getImage("rbutton_lc_mask.9.png"));
					final Drawable backgroundLongClickOff = drawable1;
					Drawable drawable2 = DrawableMasker.applyMask(
						backgroundStateList.getConstantState().newDrawable().mutate(),
						DrawableFactory.getImage("rbutton_lc_lcsel_mask.9.png"));
					final Drawable backgroundLongClickOn = drawable2;
					neutralButton.setBackground(autoPreview ? backgroundLongClickOn : backgroundLongClickOff);
					neutralButton.setLongClickable(true);
					// A long click toggles and persists autoPreview, swaps the background, and
					// notifies the callback. Returning true stops a click from following.
					neutralButton.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							FileBrowserDialog.toggleAutoPreview(activity);
							Drawable newBackground = autoPreview ? backgroundLongClickOn : backgroundLongClickOff;
							neutralButton.setBackground(newBackground);
							if (longClickCallback != null) {
								longClickCallback.onAutoPreviewChanged(autoPreview);
							}
							return true;
						}
					});
				}
			}
			else if (mode == MODE_SINGLE_FILE_SAVE) {
				// The same override keeps the dialog open when New Folder is pressed.
				builder.setNeutralButton(resources.getString(StringIds.newFolder),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
				dialog = builder.create();
				dialog.show();
				dialog.getButton(-3).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						View newFolderView = inflater.inflate(LayoutIds.newFolderDialog, null);
						final EditText name = (EditText) newFolderView.findViewById(ResourceIds.fileNameEdit);
						new DialogBuilder(activity).setTitle(resources.getString(StringIds.newFolderTitle))
						.setView(newFolderView)
						.setPositiveButton(resources.getString(StringIds.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String nameValue = name.getText()
									.toString();
									// The folder is created one level inside currentPath with
									// mkdir. On success the browser moves into it. An existing
									// name or a failed mkdir only shows a message.
									String folderPath = FileNameUtils.joinPath(currentPath, nameValue);
									File folder = new File(folderPath);
									if (folder.exists()) {
										new DialogBuilder(activity)
										.setTitle(resources.getString(StringIds.newFolderTitle))
										.setMessage(
											resources.getString(StringIds.folderExistsMessage,
												nameValue))
										.setPositiveButton(
											resources.getString(StringIds.ok),
											getCancelClickListener()).show();
									}
									else {
										if (folder.mkdir()) {
											currentPath = folderPath;
											refreshList();
										}
										else {
											new DialogBuilder(activity)
											.setTitle(resources.getString(StringIds.newFolderTitle))
											.setMessage("Could not create folder " + nameValue)
											.setPositiveButton(
												resources.getString(StringIds.ok),
												getCancelClickListener()).show();
										}
									}
								}
							})
						.setNegativeButton(resources.getString(StringIds.cancel),
							getCancelClickListener()).show();
					}
				});
			}
			else {
				dialog = builder.create();
				dialog.show();
			}
			// Both calls need dialog, so they run after every branch above has created and shown
			// it.
			updateButtons();
			refreshList();
		}
	}

	public void showStorageError() {
		DialogHelper.showError(
			activity,
			"Cannot access Storage!",
			new RuntimeException("It was not possible to access the requested folder on your storage. This can rarely happen if some other app or process is blocking the access. Just try again.\nIf the problem continues, reboot your device."),
			true);
	}

	/**
	 * Folder types 5 and 16 share recent folders, so remembering in either one updates both lists.
	 */
	public void rememberFolder(final String folderPath) {
		switch (folderType) {
		case 5: // fall through
		case 16: {
			addRecentFolder(folderPath, 5);
			addRecentFolder(folderPath, 16);
			break;
		}
		default: {
			addRecentFolder(folderPath, folderType);
			break;
		}
		}
	}

	/**
	 * Used by the spinner listener in show, to skip the first selection event.
	 */
	public boolean ignoreSpinnerEvent;

	/**
	 * Label paths are never recorded, except for type 12. The placeholder is removed, any
	 * duplicate is dropped, the path goes to the front, the oldest entry is dropped beyond 10, and
	 * the placeholder is put back. Example: [placeholder, "/a", "/b"] plus "/b" becomes
	 * [placeholder, "/b", "/a"]. The list is then persisted and marked as not stale.
	 */
	public void addRecentFolder(String filePath, int fileType) {
		if (filePath.equals(getFolderLabel(fileType)) && fileType != 12) {
			return;
		}
		LinkedList recentFolders = (LinkedList) recentFolderLists.get(fileType);
		if (recentFolders.size() > 0 && ((String) recentFolders.getFirst()).equals("<recent folders>")) {
			recentFolders.removeFirst();
		}
		if (recentFolders.contains(filePath)) {
			recentFolders.remove(filePath);
		}
		recentFolders.addFirst(filePath);
		if (recentFolders.size() > 10) {
			recentFolders.removeLast();
		}
		recentFolders.addFirst("<recent folders>");
		ThemeUtil.PrefsStore prefsStore = ThemeUtil.getPrefs(activity);
		ThemeUtil.PrefsStore.PrefsEditor editor = prefsStore.edit();
		editor.putStringSet((String) recentFolderKeys.get(fileType), recentFoldersToSet(recentFolders));
		editor.apply();
		recentFolderStale.put(fileType, false);
	}

	/**
	 * OK is enabled only by a non-empty name in save mode, or by at least one selected path in the
	 * other modes. -1 is the positive button. In preload mode with a preview listener, Preview
	 * follows the same state.
	 */
	public void updateButtons() {
		boolean validSelection = false;
		if (mode == MODE_SINGLE_FILE_SAVE) {
			final String name = nameEdit.getText() != null
			? nameEdit.getText().toString()
			: null;
			if (name != null && name.length() > 0) {
				validSelection = true;
			}
		}
		else if (selectedItems.size() > 0) {
			validSelection = true;
		}
		dialog.getButton(-1).setEnabled(validSelection);
		if (mode == MODE_SINGLE_FILE_PRELOAD && neutralClickListener != null) {
			dialog.getButton(-3).setEnabled(validSelection);
		}
	}

	/**
	 * Unknown types log an error and return null.
	 */
	public FileEntries listFactoryFolder(int fileType) {
		switch (fileType) {
		case 4: {
			return listFactorySamples();
		}
		case 12: {
			return listFactorySoundSets();
		}
		case 11: {
			return listFactoryPresets();
		}
		case 13: {
			return listInitPresets();
		}
		default: {
			Logger.error("ERROR: FolderType ", fileType, " is NOT a factory folder!");
			return null;
		}
		}
	}

	/**
	 * Counts first so FileEntries can be sized. The local rootPath hides the field of the same
	 * name, which stays unchanged. Entries of the default folder come first, then the contents of
	 * each nested factory folder, and all are added as folders. "Internal" is hidden unless
	 * Session allows it. Example: 3 root entries including "Internal" give a count of 2.
	 */
	public FileEntries listFactorySamples() {
		String rootPath = StorageDirs.getFactorySamplesDir().getAbsolutePath();
		String[] nestedFolders = FileNameUtils.listFiles(rootPath, 21);
		String[][] folderContents = new String[nestedFolders.length][];
		int fileCount = 0;
		for (int i = 0; i < nestedFolders.length; ++i) {
			String[] folderList = FileNameUtils.listFiles(
				FileNameUtils.joinPath(rootPath, nestedFolders[i]),
				21);
			folderContents[i] = folderList;
			fileCount += folderList.length;
		}
		String idealRoot = FileNameUtils.getDefaultFolder(folderType);
		String[] sampleList = FileNameUtils.listFilesFiltered(idealRoot, 21, true);
		fileCount += sampleList.length;
		boolean showInternal = Session.internalSamplesVisible;
		// The capacity drops by one for the "Internal" entry skipped below, when there is one.
		if (!showInternal && java.util.Arrays.asList(sampleList).contains("Internal")) {
			--fileCount;
		}
		FileEntries entries = new FileEntries(fileCount);
		String[] rootList = sampleList;
		for (int i = 0, length = sampleList.length; i < length; ++i) {
			String file = rootList[i];
			if (showInternal || !"Internal".equals(file)) {
				entries.add(file, FileNameUtils.joinPath(idealRoot, file), true);
			}
		}
		for (int i = 0; i < nestedFolders.length; ++i) {
			String folder = nestedFolders[i];
			String[] list = folderContents[i];
			String folderPath = FileNameUtils.joinPath(rootPath, folder);
			for (int j = 0, length = list.length; j < length; ++j) {
				String file = list[j];
				entries.add(file, FileNameUtils.joinPath(folderPath, file), true);
			}
		}
		return entries;
	}

	/**
	 * Row order is the nested-folder contents (as folders), then the filtered files of the default
	 * folder, then the root files of this type. The files are shown by base name.
	 */
	public FileEntries listFactorySoundSets() {
		String rootPath = StorageDirs.getFactorySoundSetsDir().getAbsolutePath();
		String[] nestedFolders = FileNameUtils.listFiles(rootPath, 21);
		String[][] folderContents = new String[nestedFolders.length][];
		int fileCount = 0;
		for (int i = 0; i < nestedFolders.length; ++i) {
			String[] folderList = FileNameUtils.listFiles(
					FileNameUtils.joinPath(rootPath, nestedFolders[i]), 21);
			folderContents[i] = folderList;
			fileCount += folderList.length;
		}
		String[] rootList = FileNameUtils.listFiles(rootPath, folderType);
		fileCount += rootList.length;
		String idealRoot = FileNameUtils.getDefaultFolder(folderType);
		String[] sampleList = FileNameUtils.listFilesFiltered(idealRoot, folderType, true);
		fileCount += sampleList.length;
		FileEntries entries = new FileEntries(fileCount);
		for (int i = 0; i < nestedFolders.length; ++i) {
			String folder = nestedFolders[i];
			String[] list = folderContents[i];
			String folderPath = FileNameUtils.joinPath(rootPath, folder);
			for (int j = 0, length = list.length; j < length; ++j) {
				String file = list[j];
				entries.add(file, FileNameUtils.joinPath(folderPath, file), true);
			}
		}
		for (int i = 0, length = sampleList.length; i < length; ++i) {
			String file = sampleList[i];
			entries.add(FileNameUtils.getBaseName(file), FileNameUtils.joinPath(idealRoot, file), false);
		}
		for (int i = 0, length = rootList.length; i < length; ++i) {
			String file = rootList[i];
			entries.add(FileNameUtils.getBaseName(file), FileNameUtils.joinPath(rootPath, file), false);
		}
		return entries;
	}

	/**
	 * When the nested factory folders hold nothing, the default folder is listed directly instead:
	 * its subfolders, then its presets. Otherwise a "Factory Bank" row pointing at the default
	 * folder comes first, which is why one extra slot is reserved.
	 */
	public FileEntries listFactoryPresets() {
		String rootPath = StorageDirs.getFactoryPresetsDir().getAbsolutePath();
		String[] nestedFolders = FileNameUtils.listFiles(rootPath, 21);
		String[][] folderContents = new String[nestedFolders.length][];
		int fileCount = 0;
		for (int i = 0; i < nestedFolders.length; ++i) {
			String[] folderList = FileNameUtils.listFiles(
				FileNameUtils.joinPath(rootPath, nestedFolders[i]),
				21);
			folderContents[i] = folderList;
			fileCount += folderList.length;
		}
		String idealRoot = FileNameUtils.getDefaultFolder(folderType);
		if (fileCount == 0) {
			String[] subfolderList = FileNameUtils.listFiles(idealRoot, 21);
			fileCount += subfolderList.length;
			String[] presetList = FileNameUtils.listFiles(idealRoot, folderType);
			fileCount += presetList.length;
			FileEntries entries = new FileEntries(fileCount);
			for (int i = 0, length = subfolderList.length; i < length; ++i) {
				String file = subfolderList[i];
				entries.add(file, FileNameUtils.joinPath(idealRoot, file), true);
			}
			for (int i = 0, length = presetList.length; i < length; ++i) {
				String file = presetList[i];
				entries.add(FileNameUtils.getBaseName(file), FileNameUtils.joinPath(idealRoot, file), false);
			}
			return entries;
		}
		else {
			FileEntries entries = new FileEntries(fileCount + 1);
			String typeName = "Factory Bank";
			entries.add(typeName, idealRoot, true);
			for (int i = 0; i < nestedFolders.length; ++i) {
				String folder = nestedFolders[i];
				String[] list = folderContents[i];
				String folderPath = FileNameUtils.joinPath(rootPath, folder);
				for (int j = 0, length = list.length; j < length; ++j) {
					String file = list[j];
					entries.add(file, FileNameUtils.joinPath(folderPath, file), true);
				}
			}
			return entries;
		}
	}

	/**
	 * Lists only files of this type in the default folder, by base name. No folder rows are added.
	 */
	public FileEntries listInitPresets() {
		String idealRoot = FileNameUtils.getDefaultFolder(folderType);
		String[] presetList = FileNameUtils.listFiles(idealRoot, folderType);
		FileEntries entries = new FileEntries(presetList.length);
		for (int i = 0, length = presetList.length; i < length; ++i) {
			String file = presetList[i];
			entries.add(FileNameUtils.getBaseName(file), FileNameUtils.joinPath(idealRoot, file), false);
		}
		return entries;
	}

	/**
	 * Index 0 is the placeholder, so index 1 is the most recent folder. Returns null when the list
	 * holds only the placeholder.
	 */
	public String getLastRecentFolder() {
		LinkedList recentFolders = (LinkedList) recentFolderLists.get(folderType);
		return recentFolders.size() > 1
		? (String) recentFolders.get(1)
		: null;
	}

	/**
	 * Each row shows the sample name plus the extension of its file, and is marked as loaded.
	 */
	public FileEntries listUsedSamples() {
		SampleInfo[] usedSamples = SampleValidator.getUsedSamples();
		FileEntries entries = new FileEntries(usedSamples.length);
		for (int i = 0, length = usedSamples.length; i < length; ++i) {
			SampleInfo sample = usedSamples[i];
			entries.addDetailed(sample.name + FileNameUtils.getExtension(sample.file), sample.path, false,
				SampleValidator.isPacked(sample.path), true);
		}
		return entries;
	}

	/**
	 * Only used in select and preload modes. Here mode means direction: 0 takes the previous file
	 * and 1 the next. Non-folder names are matched against fileName; missing neighbours wrap to
	 * the far end. Example: files [a, b, c] with "a" and mode 0 gives c. With "c" and mode 1 it
	 * gives a. With [folder, a, b] and "a" in mode 0, the folder blocks the step back, so the
	 * result is b.
	 */
	public void selectAdjacentFile(String filePath, int mode) {
		if (this.mode == MODE_SINGLE_FILE_SELECT || this.mode == MODE_SINGLE_FILE_PRELOAD) {
			String fileName = null;
			// Without a path, the default folder is used. For type 4 it is the first filtered
			// entry inside it. Since fileName stays null, mode 0 picks the last row and mode 1 the
			// first file.
			if (filePath == null) {
				if (folderType != 4) {
					currentPath = FileNameUtils.getDefaultFolder(folderType);
				}
				else {
					String idealRoot = FileNameUtils.getDefaultFolder(folderType);
					currentPath = FileNameUtils.joinPath(idealRoot,
						FileNameUtils.listFilesFiltered(idealRoot, 21, true)[0]);
				}
			}
			else {
				currentPath = FileNameUtils.getParentPath(filePath);
				// For these types the list shows names with their extension, so the name to match
				// must include it. initialName is also set as a side effect.
				if (folderType != 4 && folderType != 5 && folderType != 15 && folderType != 17 && folderType != 22
				&& folderType != 23) {
					fileName = initialName = FileNameUtils.getBaseName(filePath);
				}
				else {
					fileName = initialName = FileNameUtils.getBaseName(filePath) + FileNameUtils.getExtension(filePath);
				}
			}
			// Passing true leaves out the ".." row, so only real entries are stepped through. If
			// nothing matches, singleCallback receives null.
			FileEntries filesToCheck = buildEntries(true);
			int size = filesToCheck.count;
			String[] pathsToCheck = filesToCheck.names;
			boolean[] isFolder = filesToCheck.isFolder;
			for (int i = 0; i < size; ++i) {
				if (!isFolder[i] && (fileName == null || pathsToCheck[i].equals(fileName))) {
					if (mode == 0) {
						if ((fileName == null ? size - 1 : i - 1) >= 0 && !isFolder[fileName == null ? size - 1 : i - 1]) {
							singleCallback.onFileSelected(filesToCheck.paths[fileName == null ? size - 1 : i - 1]);
							return;
						}
						for (int j = size - 1; j >= 0; --j) {
							if (!isFolder[j] && !pathsToCheck[j].equals(fileName)) {
								singleCallback.onFileSelected(filesToCheck.paths[j]);
								return;
							}
						}
						return;
					}
					else if (mode == 1) {
						if ((fileName != null ? i + 1 : i) < size && !isFolder[fileName != null ? i + 1 : i]) {
							singleCallback.onFileSelected(filesToCheck.paths[fileName != null ? i + 1 : i]);
							return;
						}
						for (int j = 0; j < size; ++j) {
							if (!isFolder[j] && !pathsToCheck[j].equals(fileName)) {
								singleCallback.onFileSelected(filesToCheck.paths[j]);
								return;
							}
						}
						return;
					}
				}
			}
			singleCallback.onFileSelected(null);
		}
	}

	/**
	 * At a pseudo-path label, the matching factory, init or sound-set listing is returned. Type 22
	 * always lists used samples. Any other case reads currentPath from the file system.
	 */
	public FileEntries buildEntries(boolean totallyIgnoreInitialFileName) {
		String folderLabel = getFolderLabel(folderType);
		// If the factory preset listing fell back to plain files, currentPath switches to the
		// default folder, so later navigation and the title use a real path.
		if (folderType == 11 && currentPath.equals(folderLabel)) {
			FileEntries list = listFactoryFolder(folderType);
			boolean[] isFolder = list.isFolder;
			for (int i = 0, length = isFolder.length; i < length; ++i) {
				if (!isFolder[i]) {
					currentPath = FileNameUtils.getDefaultFolder(folderType);
					break;
				}
			}
			return list;
		}
		if (folderType == 13 && currentPath.equals(folderLabel)) {
			return listInitPresets();
		}
		if (folderType == 12 && currentPath.equals(folderLabel)) {
			return listFactorySoundSets();
		}
		if (folderType == 4 && currentPath.equals(folderLabel)) {
			return listFactorySamples();
		}
		if (folderType == 22) {
			return listUsedSamples();
		}
		String[] subfolders = FileNameUtils.listFiles(currentPath, 21);
		String[] filesPreFilter = FileNameUtils.listFiles(currentPath, folderType);
		int fileCount = 0;
		if (subfolders != null) {
			fileCount += subfolders.length;
		}
		if (filesPreFilter != null) {
			fileCount += filesPreFilter.length;
		}
		String legacyFactorySoundSetsFolder = StorageDirs.getLegacyFactorySoundSetsDir().getAbsolutePath();
		// A ".." row is added unless the caller asked for none. It needs a storage folder with
		// showParent, or a path longer than rootPath. Storage folders also need a '/' and more
		// than one char, and the legacy factory sound-set folder never gets one.
		boolean allowParentFolderHack = !totallyIgnoreInitialFileName
		&& (storageFolder && showParent || currentPath.length() > rootPath.length());
		if (allowParentFolderHack && storageFolder) {
			allowParentFolderHack = currentPath.lastIndexOf(47) >= 0 && currentPath.length() > 1;
			if (currentPath.equals(legacyFactorySoundSetsFolder)) {
				allowParentFolderHack = false;
			}
		}
		if (allowParentFolderHack) {
			++fileCount;
		}
		FileEntries entries = new FileEntries(fileCount);
		if (allowParentFolderHack) {
			String parentFolder = null;
			// For factory types, the parent of a folder listed at the factory top level is the
			// label itself. The scan stops at the first file because folder rows come first. If no
			// folder matches, control falls through to the default case.
			switch (folderType) {
			case 11: // fall through
			case 13: // fall through
			case 12: // fall through
			case 4: {
				// a top level factory folder leads back to the factory root label
				FileEntries presets = listFactoryFolder(folderType);
				String[] list = presets.paths;
				boolean[] isFolder = presets.isFolder;
				boolean found = false;
				for (int i = 0, length = presets.count; i < length; ++i) {
					if (isFolder[i]) {
						if (list[i].equals(currentPath)) {
							parentFolder = folderLabel;
							found = true;
							break;
						}
					}
					else {
						break;
					}
				}
				if (found) {
					break;
				}
			}
			default: {
				// The parent is the text before the last '/'. "/storage/x/y" gives "/storage/x",
				// and "/x" gives "/". Without any '/', the text up to and including the last ':'
				// is used.
				String lastDirectorySeparator = "/";
				int i = currentPath.lastIndexOf('/');
				if (i > 0) {
					lastDirectorySeparator = currentPath.substring(0, i);
				}
				else if (i != 0) {
					lastDirectorySeparator = currentPath.substring(0, currentPath.lastIndexOf(':') + 1);
				}
				parentFolder = lastDirectorySeparator;
				break;
			}
			}
			entries.add("..", parentFolder, true);
		}
		for (int i = 0, length = subfolders.length; i < length; ++i) {
			String file = subfolders[i];
			entries.add(file, FileNameUtils.joinPath(currentPath, file), true);
		}
		// These types show base names, and the packed flag depends on the path ending in "e". The
		// other types show full names, with the loaded state taken from SampleValidator.
		if (folderType != 4 && folderType != 5 && folderType != 15 && folderType != 17 && folderType != 23) {
			for (int i = 0, length = filesPreFilter.length; i < length; ++i) {
				String file = filesPreFilter[i];
				String path = FileNameUtils.joinPath(currentPath, file);
				entries.addDetailed(FileNameUtils.getBaseName(file), path, false, path.endsWith("e"), false);
			}
		}
		else {
			for (int i = 0, length = filesPreFilter.length; i < length; ++i) {
				String file = filesPreFilter[i];
				String path = FileNameUtils.joinPath(currentPath, file);
				entries.addDetailed(file, path, false, false,
					SampleValidator.isLoaded(SampleUtil.getSampleKey(path)));
			}
		}
		return entries;
	}

	/**
	 * A StorageException shows the error and cancels the dialog. Otherwise the adapter is rebuilt
	 * from fresh entries on every call.
	 */
	public void refreshList() {
		try {
			entries = buildEntries(false);
		}
		catch (StorageException ex) {
			showStorageError();
			dialog.cancel();
			return;
		}
		listView.setAdapter(new FileListAdapter(activity, itemLayout,
			ResourceIds.fileListItemText,
			entries, fileIcon, fileLoadedIcon,
			filePackedIcon, filePackedLoadedIcon, folderIcon));
		// Only the leading folder rows are searched. Position 1 maps to 0, so with ".." at the top
		// the list simply starts at the beginning.
		if (selectPath != null) {
			String[] list = entries.names;
			boolean[] isFolder = entries.isFolder;
			for (int i = 0, length = list.length; i < length; ++i) {
				if (selectPath.equals(list[i])) {
					listView.setSelection(i == 1 ? 0 : i);
					break;
				}
				if (!isFolder[i]) {
					break;
				}
			}
			selectPath = null;
		}
		String folderLabel = getFolderLabel(folderType);
		if (currentPath.equals(folderLabel)) {
			titleView.setText(title + ":\n" + new ListItem(currentPath, 46).toString());
		}
		else {
			titleView.setText(title + ":\n" + new ListItem(currentPath, 46).toString());
		}
		// The spinner is moved to the entry equal to currentPath, or to the placeholder at 0.
		// Because the selection handler ignores the placeholder and the current path, this does
		// not recurse.
		if (showSpinner) {
			boolean foundInRecent = false;
			List recentFolders = (List) recentFolderLists.get(folderType);
			for (int i = 0, length = recentFolders.size(); i < length; ++i) {
				String recentFolder = (String) recentFolders.get(i);
				if (currentPath.equals(recentFolder)) {
					spinner.setSelection(i);
					foundInRecent = true;
				}
			}
			if (!foundInRecent) {
				spinner.setSelection(0);
			}
		}
	}

	public FileBrowserDialog setShowParent(boolean showParent) {
		this.showParent = showParent;
		return this;
	}

	public FileBrowserDialog setOverwriteCheckCallback(OverwriteCheckCallback callback) {
		if (mode != MODE_SINGLE_FILE_SAVE) {
			Logger.error("ERROR: the customOverwriteCheckCallback is only allowed for mode save");
			return null;
		}
		overwriteCheck = callback;
		return this;
	}

	public FileBrowserDialog setOverwriteMessageCallback(OverwriteMessageCallback callback) {
		if (mode != MODE_SINGLE_FILE_SAVE) {
			Logger.error("ERROR: the customOverwriteMsgGenCallback is only allowed for mode save");
			return null;
		}
		overwriteMessage = callback;
		return this;
	}

	public FileBrowserDialog setTitle2(String title) {
		this.title = title;
		return this;
	}

	public FileBrowserDialog setFileNameInfo(String fileNameInfo) {
		if (mode != MODE_SINGLE_FILE_SAVE) {
			Logger.error("ERROR: the fileNameInfo is only allowed for mode save");
			return null;
		}
		this.fileNameInfo = fileNameInfo;
		return this;
	}

	public FileBrowserDialog withFolderType(int fileType) {
		return withFolderTypeAndFlag(fileType, false);
	}

	public FileBrowserDialog withFolderTypeAndPath(int fileType, String initialPath) {
		return configure(fileType, false, initialPath);
	}

	public FileBrowserDialog withFolderTypeAndFlag(int fileType, boolean flag) {
		return configure(fileType, flag, null);
	}

	/**
	 * Sets the folder type and hides the spinner for type 22. The extension is set only for types
	 * whose rows are not raw sample files. Types 4, 12, 11, 13 and 22 start at their label. Other
	 * types start at the default folder, where a StorageException sets storageError for show to
	 * report.
	 */
	public FileBrowserDialog configure(int fileType, boolean flag, String initialPath) {
		folderType = fileType;
		showSpinner = folderType != 22;
		if (folderType != 4 && folderType != 5 && folderType != 15 && folderType != 17 && folderType != 22
		&& folderType != 23) {
			extension = FileNameUtils.getTypeExtension(folderType, flag);
		}
		itemName = FileNameUtils.getTypeName(fileType, flag);
		if (fileType == 4 || fileType == 22) {
			currentPath = rootPath = getFolderLabel(fileType);
			storageFolder = false;
		}
		else {
			switch (fileType) {
			case 11: // fall through
			case 12: // fall through
			case 13: {
				currentPath = rootPath = getFolderLabel(fileType);
				storageFolder = false;
				break;
			}
			default: {
				try {
					rootPath = currentPath = FileNameUtils.getDefaultFolder(fileType);
					storageFolder = FileNameUtils.isStoragePath(currentPath);
				}
				catch (StorageException ex) {
					storageError = true;
				}
				break;
			}
			}
		}
		// initialName is set whenever a path is given, which also stops show from restoring the
		// recent folder. The start folder moves to the path's parent only for storage paths
		// outside the factory preset, sound-set and sample directories.
		if (initialPath != null) {
			initialName = FileNameUtils.getBaseName(initialPath);
			// Set the initialPath as currentPath if it is a storage folder
			// which does not start with a well known internal folder (e.g.
			// samples)
			if (storageFolder && FileNameUtils.isStoragePath(initialPath)) {
				if (initialPath.startsWith(StorageDirs.getFactoryPresetsDir().getAbsolutePath())) {
				}
				else if (initialPath.startsWith(StorageDirs.getFactorySoundSetsDir().getAbsolutePath())) {
				}
				else if (initialPath.startsWith(StorageDirs.getFactorySamplesDir().getAbsolutePath())) {
				}
				else {
					currentPath = FileNameUtils.getParentPath(initialPath);
				}
			}
		}
		return this;
	}
}
