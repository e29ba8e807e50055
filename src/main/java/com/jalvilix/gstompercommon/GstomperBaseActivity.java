/*
 * Abstract Android activity base that shows either a portrait or a landscape screen, routes key,
 * back, UI and result events to whichever screen is active, and manages the lifecycle around a
 * shared sound engine. setupScreen must run before most other methods, since it stores the sound
 * engine and the screen that getCurrentProject, the load methods and the dialogs dereference.
 * onStart and onStop coordinate pending file loads, autosave restore, background audio shutdown
 * and two delay timers. onDestroy releases audio, MIDI and caches only when the activity is
 * finishing or exiting, and may kill the process. Static fields carry a pending URI, an autosave
 * flag and a graphics-reload flag across activity instances.
 */
package com.jalvilix.gstompercommon;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilix.audio.AudioState;
import com.jalvilix.audio.engine.SoundEngine;

import java.io.File;

/**
 * Base Activity class for G-Stomper
 * 
 * Handles screen setup for portrait and landscape, UI visibility, MIDI initialization, autosave and exit
 */
public abstract class GstomperBaseActivity extends Activity
{
	/**
	 * Read once when the class loads; when false, window focus changes never touch
	 * AudioState.windowFocused.
	 */
	static final boolean audioFocusEnabled=Edition.isFocusTrackingEnabled();
	/**
	 * Bound to the looper of the thread that constructs the activity; used to post the UI-hiding
	 * runnable and the delayed restart.
	 */
	Handler handler=new Handler();
	
	Runnable hideUiRunnable=new HideUiRunnable(this);
    
	/**
	 * On gaining focus it posts the UI-hiding runnable (API 19+), requests sustained performance
	 * mode (API 24+), starts the keep-alive timer (API 23+) and marks audio as focused when focus
	 * tracking is on. On losing focus it clears that flag and stops the keep-alive timer, which
	 * stopKeepAlive tolerates when none is running.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		if(hasFocus)
		{
			if(Build.VERSION.SDK_INT>=19)
			{
				// Posted rather than run inline, so it runs on a later pass of the message loop
				// after this callback has returned.
				handler.post(hideUiRunnable);
			}
			
			if(Build.VERSION.SDK_INT>=24) getWindow().setSustainedPerformanceMode(true);

			if(Build.VERSION.SDK_INT>=23)
			{
				startKeepAlive();
			}
			
			if(audioFocusEnabled)
			{
				AudioState.windowFocused = true;
			}
		}
		else
		{
			if(audioFocusEnabled)
			{
				AudioState.windowFocused = false;
			}
			
			stopKeepAlive();
		}
	}
	
	/**
	 * Set from Audio.engine in setupScreen and null before that, which is why onStop, onStart and
	 * onKeyUp check it.
	 */
	SoundEngine soundEngine;
	
	/**
	 * setupScreen sets only one of portraitScreen and landscapeScreen, chosen by
	 * AppConfig.portrait; the other stays null, and the event routers below use that null as their
	 * mode test.
	 */
	PortraitScreen portraitScreen; // active screen
	LandscapeScreen landscapeScreen; // active screen
	/**
	 * Activity classes that onDestroy restarts after a graphics reload, the current orientation
	 * setting picking which one.
	 */
	Class landscapeActivityClass; // reload activity
	Class portraitActivityClass; // reload activity
	/**
	 * Started by onDestroy, after super.onDestroy, when the activity was destroyed with exiting
	 * set.
	 */
	Class exitActivityClass; // activity started on exit
	
	/**
	 * Installs the system UI visibility listener on API 19 and above; on older versions nothing is
	 * registered.
	 */
	public void setUiVisibilityListener()
	{
		if(Build.VERSION.SDK_INT>=19)
		{
			getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this));
		}
	}
	
	/**
	 * Does nothing when MIDI is disabled in config. Otherwise legacy MIDI is initialized only when
	 * its own setting is on, and USB MIDI is always initialized; both receive soundEngine and
	 * callbacks bound to this activity, so soundEngine must already be set, as setupScreen ensures
	 * by reading Audio.engine first.
	 */
	void initMidi()
	{
		if(!com.jalvilix.android.common.config.MidiConfig.isMidiEnabled(this)) return; // MIDI mode disabled => don't init MIDI modules
		
		// legacy mode MIDI
		if(com.jalvilix.android.common.config.MidiConfig.isLegacyMidiEnabled(this))
		{
			// init
			com.jalvilix.midi.legacy.LegacyMidi.init(getApplicationContext(),this,soundEngine,

				new LegacyMidiConnectCallback(this),
				new LegacyMidiAuxCallback(this),
				new LegacyMidiDisconnectCallback(this));
		}
		
		// init
		com.jalvilix.midi.usb.UsbMidi.init(getApplicationContext(),this,soundEngine,

				new UsbMidiHostCallback(this),
				new UsbMidiDisconnectCallback(this),
				new UsbMidiDeviceCallback(this));
	}
	
	/**
	 * Releases USB MIDI unconditionally and legacy MIDI only when the legacy setting is on,
	 * mirroring initMidi.
	 */
	void stopMidi()
	{
		// usb MIDI
		com.jalvilix.midi.usb.UsbMidi.release(true);
		
		// legacy mode MIDI
		if(com.jalvilix.android.common.config.MidiConfig.isLegacyMidiEnabled(this))
		{
			com.jalvilix.midi.legacy.LegacyMidi.release(getApplicationContext(),true);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Called by subclasses with both possible screens and the classes used for restart and exit.
	 * It first clears the image cache and reloads skins when a previous reloadGraphics asked for
	 * it. It then wires MIDI, keeps the screen on, locks orientation and shows initialPage on the
	 * screen matching AppConfig.portrait; the other screen argument is not stored.
	 */
	protected void setupScreen(Class exitActivityClass, Class landscapeActivityClass, Class portraitActivityClass,
			LandscapeScreen landscapeScreen, PortraitScreen portraitScreen, int initialPage)
	{
		// Static flag set by reloadGraphics in the previous activity instance; consumed here once,
		// so a later setup does not reload the skins again.
		if(graphicsReloadPending)
		{
			graphicsReloadPending=false;
			com.jalvilix.android.common.config.ImageCache.clear();
			com.jalvilix.android.common.config.AppConfig.loadSkins(this,Skins.class,null);
		}
		
		setUiVisibilityListener();
		
		this.exitActivityClass=exitActivityClass;
		this.portraitActivityClass=portraitActivityClass;
		this.landscapeActivityClass=landscapeActivityClass;
		
		// Must come before initMidi, because the MIDI init calls receive soundEngine.
		soundEngine=(SoundEngine)com.jalvilix.audio.core.Audio.engine;
	
		initMidi();
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if(com.jalvilix.android.common.config.AppConfig.portrait)
		{
			// Sensor orientation allows either portrait direction; otherwise the activity is
			// locked to a single one.
			setRequestedOrientation(com.jalvilix.android.common.config.AppConfig.sensorOrientation?ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			this.portraitScreen=portraitScreen;
			setContentView(portraitScreen.contentView);
			portraitScreen.showPage(initialPage);
		}
		else
		{
			setRequestedOrientation(com.jalvilix.android.common.config.AppConfig.sensorOrientation?ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			this.landscapeScreen=landscapeScreen;
			setContentView(landscapeScreen.contentView);
			landscapeScreen.showPage(initialPage);
		}
	}
	
	/**
	 * onDestroy reads finishing, reloadPending and exiting to choose between full shutdown, a
	 * restart after reload, or launching the exit activity; skipAutoSave keeps clearAutoSave from
	 * deleting the autosave directory.
	 */
	boolean finishing=false,reloadPending=false,exiting=false,skipAutoSave=false; // reloadPending = restart after reload graphics
	
	/**
	 * Static so it survives into the next activity instance started after reloadGraphics, whose
	 * setupScreen consumes it.
	 */
	private static boolean graphicsReloadPending;
	
	/**
	 * Marks a reload, starts the please-wait activity matching the orientation and finishes
	 * through finishNow. Because finishing stays false, onDestroy does no full shutdown; with
	 * reloadPending true it restarts the portrait or landscape activity class instead.
	 */
	public void reloadGraphics(boolean reloadSkins)
	{
		Toast.makeText(GstomperBaseActivity.this, "Reloading Graphics! Please wait ...", Toast.LENGTH_SHORT).show();
		reloadPending=true;
		graphicsReloadPending=reloadSkins;
		
		Class galleryClass=com.jalvilix.android.common.config.AppConfig.portrait?PleaseWaitPortrait.class:PleaseWaitLandscape.class;
		Context context=this;
		startActivity(new Intent(context,galleryClass));
		// finishNow rather than finish, so finishing stays false and onDestroy does not kill the
		// process.
		finishNow();
	}
	
	/**
	 * Only portrait mode handles keys here; in landscape mode or before setup it returns false, so
	 * the caller treats the key as unhandled.
	 */
	public boolean dispatchKey(int keyCode)
	{
		if(portraitScreen!=null) // portrait screen related:
		{
			return portraitScreen.handleKey(keyCode);
		}
		
		return false;
	}
	
	/**
	 * Shows the trial dialog and returns true while Trial.isActive(); callers return early on
	 * true, so the requested action is dropped.
	 */
	boolean showTrialDialogIfNeeded()
	{
		if(Trial.isActive())
		{
			Resources res=getResources();

			new com.jalvilix.android.common.dialog.AppDialogBuilder(this).setTitle(res.getString(R.string.trial_title))

    	    .setMessage(res.getString(R.string.trial_message))

    	    .setPositiveButton(res.getString(R.string.ok), new TrialOkListener(this)).show();
			return true;
		}
		else return false;
	}
	
	/**
	 * Portrait-only: forwards the event for the given index unless the trial dialog was shown
	 * instead; landscape mode ignores it.
	 */
	public void sendEventAt(int index, UiEvent event)
	{
		if(portraitScreen!=null) // portrait screen related:
		{
			if(showTrialDialogIfNeeded()) return; // check if trial version
			
			portraitScreen.sendEventAt(index, event);
		}
	}
	
	/**
	 * Same trial gate and portrait-only routing as sendEventAt, without an index.
	 */
	public void sendEvent(UiEvent event)
	{
		if(portraitScreen!=null) // portrait screen related:
		{
			if(showTrialDialogIfNeeded()) return; // check if trial version
			
			portraitScreen.sendEvent(event);
		}
	}
	
	/**
	 * Release counterpart of sendEvent, with the same trial gate and portrait-only routing.
	 */
	public void sendReleaseEvent(UiEvent event)
	{
		if(portraitScreen!=null) // portrait screen related:
		{
			if(showTrialDialogIfNeeded()) return; // check if trial version
			
			portraitScreen.sendReleaseEvent(event);
		}
	}
	
	/**
	 * Landscape-only; the page switch is posted to a new Handler, so it runs after the current
	 * event has finished rather than inline.
	 */
	public void showPageLater(int index)
	{
		if(landscapeScreen!=null) // landscape screen related:
		{
			if(showTrialDialogIfNeeded()) return; // check if trial version
			
			final int fIndex=index;
			new Handler().post(new ShowPageRunnable(this,fIndex));
		}
	}
	
	/**
	 * Gives the landscape screen the first chance to consume back; if it does not, goes up one
	 * level unless already at the root, where the default dialog is shown. Only the step up is
	 * gated by the trial check. In portrait mode, or with no screen, the dialog is shown directly.
	 */
	public void onBackRequested()
	{
		if(landscapeScreen!=null) // landscape screen related:
		{
			if(!landscapeScreen.handleBack())
			{
				if(!landscapeScreen.isAtRoot())
				{
					if(showTrialDialogIfNeeded()) return; // check if trial version
					
					landscapeScreen.goBack();
				}
				else getDefaultDialog().show();
			}
		}
		else getDefaultDialog().show();
	}
	
	public void showUpsellDialog()
	{
		getDefaultDialog().show();
	}
	
	/**
	 * Results go to the controller of whichever screen exists, portrait first; with neither screen
	 * set, the result is dropped and super is not called.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(portraitScreen!=null)
		{
			portraitScreen.controller.onActivityResult(requestCode,resultCode,data);
		}
		else if(landscapeScreen!=null)
		{
			landscapeScreen.controller.onActivityResult(requestCode,resultCode,data);
		}
	}
	
	/**
	 * Permission results follow the same routing as onActivityResult.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if(portraitScreen!=null)
		{
			portraitScreen.controller.onRequestPermissionsResult(requestCode,permissions,grantResults);
		}
		else if(landscapeScreen!=null)
		{
			landscapeScreen.controller.onRequestPermissionsResult(requestCode,permissions,grantResults);
		}
	}
	
	/**
	 * Finishes without setting finishing, so onDestroy skips the full audio shutdown and the
	 * process kill.
	 */
	protected void finishNow()
	{
		super.finish();
	}
	
	/**
	 * Sets finishing before finishing, which makes onDestroy release all audio resources and then
	 * kill the process.
	 */
	@Override
	public void finish()
	{
		finishing=true;
		super.finish();
	}
	
	/**
	 * Schedules RestartRunnable 100 ms later on handler; autoSave uses this as its retry path when
	 * a save fails with doRetry set.
	 */
	protected void restartDelayed()
	{
		handler.postDelayed(new RestartRunnable(this),100);
	}
	
	private void forceFinalizers()
	{
		// Any exception from runFinalizersOnExit is swallowed, so onDestroy carries on to
		// killProcess either way.
		try { System.runFinalizersOnExit(true); } catch(Exception e) {} // some devices may not allow this
	}
	
	/**
	 * Timers are stopped and both screens destroyed every time. Storage, MIDI, audio, worker,
	 * config, cache and engine are torn down only when finishing or exiting. A pending reload then
	 * restarts the orientation's activity. After super.onDestroy, exiting stops the native engine
	 * and launches the exit activity, and finishing stops it and kills the process; with both
	 * flags set, the exit activity is started before the kill.
	 */
	@Override
	protected void onDestroy()
	{
		stopAutoSaveTimer();
		
		stopIdleTimer();
		
		if(portraitScreen!=null)
		{
			portraitScreen.destroy();
			portraitScreen=null;
		}
		
		if(landscapeScreen!=null)
		{
			landscapeScreen.destroy();
			landscapeScreen=null;
		}
		
		if(finishing||exiting)
		{
			// A RuntimeException from preparing shutdown or clearing the autosave is ignored, so
			// the remaining releases still run.
			try { com.jalvilix.audio.storage.AppDirs.prepareShutdown(getPackageName()); clearAutoSave(); } catch(RuntimeException re) {}

			stopMidi();
			
			com.jalvilix.audio.core.Audio.releaseAll();
			
			com.jalvilix.audio.worker.Worker.shutdown();
			
			com.jalvilix.android.common.config.AppConfig.release();
			
			com.jalvilix.audio.cache.Cache.release();
			
			com.jalvilix.abllink.AblLink.release();

			if(soundEngine!=null)
			{
				soundEngine.release();
			}
		}
		
		if(reloadPending)
		{
			reloadPending=false;
			
			// Uses the classes stored by setupScreen; the static orientation setting picks which
			// one to start.
			Class galleryClass=com.jalvilix.android.common.config.AppConfig.portrait?portraitActivityClass:landscapeActivityClass;
			Context context=this;
			startActivity(new Intent(context,galleryClass));
		}
		
		super.onDestroy();
		
		if(exiting)
		{
			exiting=false;
			
			if(com.jalvilix.audio.core.Audio.nativeEngine!=null)
			{
				com.jalvilix.audio.core.Audio.nativeEngine.stop();
				// Nulling the static engine reference keeps the finishing block below from
				// stopping it a second time.
				com.jalvilix.audio.core.Audio.nativeEngine=null;
			}
			
			startActivity(new Intent(this,exitActivityClass));
		}
		
		if(finishing)
		{
			if(com.jalvilix.audio.core.Audio.nativeEngine!=null)
			{
				com.jalvilix.audio.core.Audio.nativeEngine.stop();
				
				com.jalvilix.audio.core.Audio.nativeEngine=null;
			}

			forceFinalizers();
			
			android.os.Process.killProcess(android.os.Process.myPid()); // make sure "everything" of the app gets closed down
		}
	}
	
	// Project load
	
	private static Uri pendingUri;
	private static String pendingUriName; // name from the Open list, if any
	/**
	 * When true, the next showSaveConfirm skips its dialog once and then clears this flag.
	 */
	private static boolean skipSaveConfirm;
	
	/**
	 * Static, so another activity can queue a file before this one starts. onStart consumes the
	 * queue through loadPendingFile, or discards it while the engine is still loading.
	 */
	public static void setPendingUri(Uri uri, String nameInOpenList, boolean skipSave)
	{
		pendingUri=uri;
		pendingUriName=nameInOpenList;
		skipSaveConfirm=skipSave;
	}
	
	/**
	 * Queries the content resolver for the DISPLAY_NAME column. It returns null when there is no
	 * cursor, the cursor is empty or the column is absent, and closes any cursor it got.
	 */
	String queryDisplayName(Uri uri)
	{
		Cursor cursor=getContentResolver().query(uri,new String[]{android.provider.OpenableColumns.DISPLAY_NAME},null,null,null);
		if(cursor==null) return null;
		String fileName=null;
		try
		{
			if(cursor.moveToFirst())
			{
				int fileNameIndex=cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
				fileName=(fileNameIndex>=0)?cursor.getString(fileNameIndex):null;
			}
		}
		finally
		{
			cursor.close();
		}
		return fileName;
	}
	
	/**
	 * The stream is opened lazily through a UriStreamOpener bound to this activity and the URI.
	 */
	com.jalvilix.util.io.StreamSource createUriSource(Uri uri)
	{
		return new com.jalvilix.util.io.StreamSource(new UriStreamOpener(this,uri));
	}
	
	/**
	 * With skipSaveConfirm set, the callback runs at once with a null dialog and 0 as which, and
	 * the flag is cleared so only one load skips the prompt. Otherwise a dialog is titled with
	 * slotNamePart, or an empty string when it is null, and describes the slot's type name and the
	 * file name. OK runs the callback; Cancel runs CancelLoadListener.
	 */
	void showSaveConfirm(String origName, int slot, String slotNamePart, DialogInterface.OnClickListener callback)
	{
		if(skipSaveConfirm)
		{
			callback.onClick(null,0);
			skipSaveConfirm=false;
			return;
		}
		
		Resources res=getResources();

		new com.jalvilix.android.common.dialog.AppDialogBuilder(this).setTitle(res.getString(R.string.load_js_title,slotNamePart!=null?slotNamePart:""))

		.setMessage(res.getString(R.string.open_file_infos,com.jalvilix.audio.storage.PathUtils.getTypeName(slot),origName))

		.setPositiveButton(res.getString(R.string.ok), callback)

		.setNegativeButton(res.getString(R.string.cancel),new CancelLoadListener(this)).show();
	}
	
	/**
	 * Copies the URI's content into the import directory under only the last path component of
	 * fileName, so "a/b/song.x" lands at importDir + "/song.x". A null fileName becomes the name
	 * "null" through String.valueOf.
	 */
	String copyUriToFile(Uri uri, String fileName)
	{
		com.jalvilix.util.io.StreamSource src=createUriSource(uri);
		String destPath=com.jalvilix.audio.storage.AppDirs.getImportDir(getPackageName()).getAbsolutePath()+"/"+new File(String.valueOf(fileName)).getName();
		
		com.jalvilix.util.io.FileUtils.copy(src,destPath);
		
		return destPath;
	}
	
	/**
	 * Grants this package read access to the URI and captures the engine's active index, whose
	 * label prefixes the dialog title. The load itself is deferred to LoadFromUriListener until
	 * confirmed; slotOffset is 0, 1 or 2 for file types 0, 6 and 7 in loadPendingFile.
	 */
	void loadFromUri(String displayName, Uri uri, int slot, int slotOffset, LoadableProject handler)
	{
		grantUriPermission(getPackageName(),uri,Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
		// Captured before the dialog, so the listener receives the page that was active when the
		// request arrived.
		int currentPage=soundEngine.getActiveIndex();
		
		showSaveConfirm(displayName, slot, UiEvent.getLabel(currentPage)+": ", new LoadFromUriListener(this, uri, displayName, handler, slotOffset, currentPage, slot));
	}
	
	/**
	 * Path counterpart of loadFromUri: no URI permission is granted, and the listener gets the
	 * path instead of the URI and name.
	 */
	void loadFromPath(String path, String displayName, int slot, int slotOffset, LoadableProject handler)
	{
		int currentPage=soundEngine.getActiveIndex();
		
		showSaveConfirm(displayName, slot, UiEvent.getLabel(currentPage)+": ", new LoadFromPathListener(this, handler, path, slotOffset, currentPage));
	}
	
	/**
	 * Simple loads pass a null title prefix, so showSaveConfirm titles the dialog without any page
	 * label.
	 */
	void loadUriSimple(String displayName, Uri uri, int slot, LoadableProject handler)
	{
		grantUriPermission(getPackageName(),uri,Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
		showSaveConfirm(displayName, slot, null, new LoadUriSimpleListener(this, uri, displayName, handler, slot));
	}
	
	void loadPathSimple(String path, String displayName, int slot, LoadableProject handler)
	{
		showSaveConfirm(displayName, slot, null, new LoadPathSimpleListener(this, handler, path));
	}
	
	/**
	 * Like loadFromUri, but the listener takes no slot offset.
	 */
	void loadUriAlt(String displayName, Uri uri, int slot, LoadableProject handler)
	{
		grantUriPermission(getPackageName(),uri,Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
		int currentPage=soundEngine.getActiveIndex();
		
		showSaveConfirm(displayName, slot, UiEvent.getLabel(currentPage)+": ", new LoadUriAltListener(this, uri, displayName, handler, currentPage, slot));
	}
	
	void loadPathAlt(String path, String displayName, int slot, LoadableProject handler)
	{
		int currentPage=soundEngine.getActiveIndex();
		
		showSaveConfirm(displayName, slot, UiEvent.getLabel(currentPage)+": ", new LoadPathAltListener(this, handler, path, currentPage));
	}
	
	/**
	 * Uses the active synth index and its synth label instead of the general active index used by
	 * the other loaders.
	 */
	void loadUriOther(String displayName, Uri uri, int slot, LoadableProject handler)
	{
		grantUriPermission(getPackageName(),uri,Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
		int currentPage=soundEngine.getActiveSynthIndex();
		
		showSaveConfirm(displayName, slot, UiEvent.getSynthLabel(currentPage)+": ", new LoadUriOtherListener(this, uri, displayName, handler, currentPage, slot));
	}
	
	void loadPathOther(String path, String displayName, int slot, LoadableProject handler)
	{
		int currentPage=soundEngine.getActiveSynthIndex();
		
		showSaveConfirm(displayName, slot, UiEvent.getSynthLabel(currentPage)+": ", new LoadPathOtherListener(this, handler, path, currentPage));
	}
	
	/**
	 * Chooses the screen by AppConfig.portrait rather than by which field is set, so it throws
	 * NullPointerException before setupScreen or after onDestroy has nulled the screens; autoSave
	 * catches that case.
	 */
	protected Project getCurrentProject()
	{
		return com.jalvilix.android.common.config.AppConfig.portrait?portraitScreen.controller.project:landscapeScreen.controller.project;
	}
	
	/**
	 * Consumes the static pending URI and list name, then dispatches by scheme. File URIs use the
	 * path, the last segment and getFileType; content URIs use the display name and try the list
	 * name first. Types 0, 6 and 7 go through loadFromPath or loadFromUri with slot offsets 0, 1
	 * and 2, while 1, 2 and 3 use the simple, alt and other loaders. Nothing happens when the
	 * project is not a LoadableProject or the scheme is neither file nor content.
	 */
	void loadPendingFile()
	{
		Resources res=getResources();
		Uri uri=pendingUri;
		pendingUri=null; // receiving clears
		String nameInList=pendingUriName;
		pendingUriName=null; // receiving clears
		
		// uri must be non-null here; onStart only calls this method after checking pendingUri.
		String scheme=uri.getScheme();
		
		if(ContentResolver.SCHEME_FILE.equals(scheme)) // full path?
		{
			Project currentProject=getCurrentProject();
			
			if(currentProject instanceof LoadableProject)
			{
				LoadableProject handler=(LoadableProject)currentProject;
				
				String fullPath=uri.getPath();
				String origName=uri.getLastPathSegment();
				
				int slot=handler.getFileType(fullPath);
				
				// Unrecognised types are ignored without any message on this path, whereas the
				// content branch shows a dialog.
				switch(slot)
				{
					case 0:

						loadFromPath(fullPath, origName, slot, 0, handler);

						break;
					case 1:

						loadPathSimple(fullPath, origName, slot, handler);

						break;
					case 2:

						loadPathAlt(fullPath, origName, slot, handler);

						break;
					case 3:

						loadPathOther(fullPath, origName, slot, handler);

						break;
					case 6:

						loadFromPath(fullPath, origName, slot, 1, handler);

						break;
					case 7:

						loadFromPath(fullPath, origName, slot, 2, handler);

						break;
				}
			}
		}
		else if(ContentResolver.SCHEME_CONTENT.equals(scheme)) // URI?
		{
			String fileName=queryDisplayName(uri);
			
			Project currentProject=getCurrentProject();
			
			if(currentProject instanceof LoadableProject)
			{
				LoadableProject handler=(LoadableProject)currentProject;
				
				int slot=handler.getFileTypeByListName(nameInList); // prefer name set by Open activity
				
				// When the list name yields -999, the type is derived from the display name
				// instead.
				if(slot==-999) slot=handler.getFileType(fileName); // if fails, try use filename
				
				switch(slot)
				{
					case 0:

						loadFromUri(fileName, uri, slot, 0, handler);

						break;
					case 1:

						loadUriSimple(fileName, uri, slot, handler);

						break;
					case 2:

						loadUriAlt(fileName, uri, slot, handler);

						break;
					case 3:

						loadUriOther(fileName, uri, slot, handler);

						break;
					case 6:

						loadFromUri(fileName, uri, slot, 1, handler);

						break;
					case 7:

						loadFromUri(fileName, uri, slot, 2, handler);

						break;
					default:

						// Any other type, including a second -999, shows an unknown-file dialog
						// naming the file and the app.
						new com.jalvilix.android.common.dialog.AppDialogBuilder(this).setTitle(res.getString(R.string.file_open_unknown_title,fileName))

	        		    .setMessage(res.getString(R.string.file_open_unknown_message,fileName,com.jalvilix.android.common.config.AppConfig.appName))
	        		    .setPositiveButton(res.getString(R.string.ok), new UnknownFileOkListener(this)).show(); // OK is enough
	        		break;
				}
			}
		}
	}
	
	/**
	 * Always drops the pending-restore flag, but keeps the autosave directory on disk when
	 * skipAutoSave is set.
	 */
	void clearAutoSave()
	{
		autoSavePending=false;
		if(!skipAutoSave) com.jalvilix.audio.storage.AppDirs.clearAutoSaveDir(getPackageName());
	}
	
	/**
	 * Static; set by checkAutoSaveExists when an autosave file is present, consumed once by
	 * restoreAutoSave or cleared by clearAutoSave.
	 */
	static boolean autoSavePending;
	
	/**
	 * Builds the edition's autosave file name with extension type 6 for the rhythm edition, 7 for
	 * the synth edition and 1 otherwise, the same choice restoreAutoSave and autoSave make. It
	 * sets autoSavePending when that file exists; any exception leaves the flag unchanged.
	 */
	public static void checkAutoSaveExists(String packageName)
	{
		try
		{
			String autoSavePath=com.jalvilix.audio.storage.AppDirs.getAutoSaveDir(packageName).getAbsolutePath();
			String autoSaveFullPath=null;
			
			if(Edition.isRhythm()) autoSaveFullPath=com.jalvilix.audio.storage.PathUtils.join(autoSavePath,"autosave"+com.jalvilix.audio.storage.PathUtils.getExtension(6,true));
			else if(Edition.isSynth()) autoSaveFullPath=com.jalvilix.audio.storage.PathUtils.join(autoSavePath,"autosave"+com.jalvilix.audio.storage.PathUtils.getExtension(7,true));
			else autoSaveFullPath=com.jalvilix.audio.storage.PathUtils.join(autoSavePath,"autosave"+com.jalvilix.audio.storage.PathUtils.getExtension(1,true));

			if(autoSaveFullPath==null) return;
			File autoSaveFile=new File(autoSaveFullPath);

			if(autoSaveFile.exists()) autoSavePending=true;
		}
		catch(Exception e) {}
	}
	
	/**
	 * Returns the text of autosaveOrigName.txt only when the file exists, is under 1024 bytes and
	 * is non-empty; a read error or a larger file yields null. The bytes are decoded with the
	 * platform default charset, matching getBytes() in saveOrigInfo.
	 */
	String readOrigName(String autoSavePath)
	{
		String fullPath=com.jalvilix.audio.storage.PathUtils.join(autoSavePath,"autosaveOrigName.txt");
		File file=new File(fullPath);

		if(file.exists()&&(file.length()<1024))
		{
			try
			{
				String str=new String(com.jalvilix.audio.core.Audio.fileIo.readBytes(fullPath));

				if(str!=null&&str.length()>0) return str;
			}
			catch(Exception e) {}
		}
		
		return null;
	}
	
	/**
	 * Same rules as readOrigName, applied to the stored original path.
	 */
	String readOrigPath(String autoSavePath)
	{
		String fullPath=com.jalvilix.audio.storage.PathUtils.join(autoSavePath,"autosaveOrigPath.txt");
		File file=new File(fullPath);

		if(file.exists()&&(file.length()<1024))
		{
			try
			{
				String str=new String(com.jalvilix.audio.core.Audio.fileIo.readBytes(fullPath));

				if(str!=null&&str.length()>0) return str;
			}
			catch(Exception e) {}
		}
		
		return null;
	}
	
	/**
	 * Clears autoSavePending before loading, so a failed restore is not retried on the next start.
	 * The edition decides the extension and whether loadTyped with type 1 or 2, or plain load, is
	 * used; only a StorageException is swallowed here.
	 */
	void restoreAutoSave()
	{
		if(!autoSavePending) return;
		autoSavePending=false;
		
		try
		{
			Project currentProject=getCurrentProject();
			
			String autoSavePath=com.jalvilix.audio.storage.AppDirs.getAutoSaveDir(getPackageName()).getAbsolutePath();
			
			if(Edition.isRhythm())
			{
				String autoSaveFullPath=com.jalvilix.audio.storage.PathUtils.join(autoSavePath,"autosave"+com.jalvilix.audio.storage.PathUtils.getExtension(6,true));
				File autoSaveFile=new File(autoSaveFullPath);

				if(autoSaveFile.exists())
				{
					currentProject.loadTyped(autoSaveFullPath,1,0,false,new RhythmAutoSaveLoader(this,autoSavePath));
				}
			}
			else if(Edition.isSynth())
			{
				String autoSaveFullPath=com.jalvilix.audio.storage.PathUtils.join(autoSavePath,"autosave"+com.jalvilix.audio.storage.PathUtils.getExtension(7,true));
				File autoSaveFile=new File(autoSaveFullPath);

				if(autoSaveFile.exists())
				{
					currentProject.loadTyped(autoSaveFullPath,2,0,false,new SynthAutoSaveLoader(this,autoSavePath));
				}
			}
			else
			{
				String autoSaveFullPath=com.jalvilix.audio.storage.PathUtils.join(autoSavePath,"autosave"+com.jalvilix.audio.storage.PathUtils.getExtension(1,true));
				File autoSaveFile=new File(autoSaveFullPath);

				if(autoSaveFile.exists())
				{
					currentProject.load(autoSaveFullPath,new AutoSaveLoader(this,autoSavePath));
				}
			}
		}
		catch(com.jalvilix.audio.storage.StorageException e) {}
	}
	
	/** Stores the original name and path of the autosaved project next to the autosave */
	void saveOrigInfo(String origName, String origPath, String autoSavePath)
	{
		// Null or empty values are skipped, leaving any earlier file of that name in place, and
		// any write error is ignored.
		try
		{
			if(origName!=null&&origName.length()>0)
			{
				String fullPath=com.jalvilix.audio.storage.PathUtils.join(autoSavePath,"autosaveOrigName.txt");
				com.jalvilix.util.io.FileUtils.write(origName.getBytes(),fullPath);
			}
			
			if(origPath!=null&&origPath.length()>0)
			{
				String fullPath=com.jalvilix.audio.storage.PathUtils.join(autoSavePath,"autosaveOrigPath.txt");
				com.jalvilix.util.io.FileUtils.write(origPath.getBytes(),fullPath);
			}
		}
		catch(Exception e) {}
	}
	
	/** Does autoSave in background, without dialogs */
	void autoSave(boolean doRetry)
	{
		// Reads the project info, or for the default edition the origin name and path, from the
		// engine and hands it to a writer callback together with doRetry. On a storage,
		// null-pointer or other runtime failure, doRetry schedules restartDelayed.
		try
		{
			Project currentProject=getCurrentProject();

			String autoSavePath=com.jalvilix.audio.storage.AppDirs.getAutoSaveDir(getPackageName()).getAbsolutePath();

			if(Edition.isRhythm())
			{
				String autoSaveFullPath=com.jalvilix.audio.storage.PathUtils.join(autoSavePath,"autosave"+com.jalvilix.audio.storage.PathUtils.getExtension(6,true));
				
				com.jalvilix.audio.project.ProjectInfo state=soundEngine.getProjectInfo();
				
				String tabName=state.name;
				String tabPath=state.path;
				
				currentProject.saveTyped(state,autoSaveFullPath,1,0,true,false,
					new RhythmAutoSaveWriter(this,tabName,tabPath,autoSavePath,doRetry));
			}
			else if(Edition.isSynth())
			{
				String autoSaveFullPath=com.jalvilix.audio.storage.PathUtils.join(autoSavePath,"autosave"+com.jalvilix.audio.storage.PathUtils.getExtension(7,true));

				com.jalvilix.audio.project.ProjectInfo state=soundEngine.getProjectInfo();
				
				String jsName=state.name;
				String jsPath=state.path;
				
				currentProject.saveTyped(state,autoSaveFullPath,2,0,true,false,
					new SynthAutoSaveWriter(this,jsName,jsPath,autoSavePath,doRetry));
			}
			else
			{
				String autoSaveFullPath=com.jalvilix.audio.storage.PathUtils.join(autoSavePath,"autosave"+com.jalvilix.audio.storage.PathUtils.getExtension(1,true));

				String origName=soundEngine.origName;
				String origPath=soundEngine.origPath;

				currentProject.save(autoSaveFullPath,true,false, new AutoSaveWriter(this,origName,origPath,autoSavePath,doRetry));
			}
		}
		catch(com.jalvilix.audio.storage.StorageException e)
		{
			if(doRetry) restartDelayed();
		}
		catch(NullPointerException e)
		{
			if(doRetry) restartDelayed();
		}
		catch(RuntimeException e)
		{
			if(doRetry) restartDelayed();
		}
	}
	
	/**
	 * Created lazily by startAutoSaveTimer and nulled by stopAutoSaveTimer, so null means no timer
	 * is pending.
	 */
	com.jalvilix.util.timer.DelayTimer autoSaveTimer=null;
	
	/**
	 * Restarts an existing timer instead of creating a second one; a new timer is built with
	 * AutoSaveTask and a 5000 ms delay.
	 */
	void startAutoSaveTimer()
	{
		if(autoSaveTimer!=null)
		{
			autoSaveTimer.restart();
		}
		else
		{
			autoSaveTimer=new com.jalvilix.util.timer.DelayTimer(5000,1,new AutoSaveTask(this));
		}
	}
	
	void stopAutoSaveTimer()
	{
		if(autoSaveTimer!=null)
		{
			autoSaveTimer.cancel();
			autoSaveTimer=null;
		}
	}
	
	com.jalvilix.util.timer.DelayTimer idleTimer=null;
	
	/**
	 * Same pattern as the autosave timer, with IdleTask and 305000 ms; onStop starts both timers,
	 * while onStart and onDestroy stop both.
	 */
	void startIdleTimer()
	{
		if(idleTimer!=null)
		{
			idleTimer.restart();
		}
		else
		{
			idleTimer=new com.jalvilix.util.timer.DelayTimer(305000,1,new IdleTask(this)); // 5 minutes 5 seconds
		}
	}
	
	void stopIdleTimer()
	{
		if(idleTimer!=null)
		{
			idleTimer.cancel();
			idleTimer=null;
		}
	}
	
	com.jalvilix.util.timer.DelayTimer keepAliveTimer=null;
	/**
	 * Created together with the keep-alive timer and dropped in stopKeepAlive; a fresh one is made
	 * when the timer starts again.
	 */
	Instrumentation instrumentation;
	
	/**
	 * Ensures an Instrumentation exists in both branches, then either restarts the running timer
	 * or creates one with KeepAliveTask and a 2000 ms delay; only this timer gets the extra true
	 * argument.
	 */
	void startKeepAlive()
	{
		if(keepAliveTimer!=null)
		{
			if(instrumentation==null)
			{
				instrumentation=new Instrumentation();
			}
			
			keepAliveTimer.restart();
		}
		else
		{
			if(instrumentation==null)
			{
				instrumentation=new Instrumentation();
			}
			
			keepAliveTimer=new com.jalvilix.util.timer.DelayTimer(2000,1,new KeepAliveTask(this),true);
		}
	}
	
	/**
	 * Cancels and drops both the timer and the instrumentation; a second call does nothing.
	 */
	void stopKeepAlive()
	{
		if(keepAliveTimer!=null)
		{
			keepAliveTimer.cancel();
			keepAliveTimer=null;
			instrumentation=null;
		}
	}
	
	/**
	 * Static helper that derives edition-specific details from the exception before handing
	 * everything to Dialogs.showError.
	 */
	protected static final void showError(Context context, String msg, Exception e)
	{
		String description=Edition.getErrorDetails(e);
		com.jalvilix.android.common.dialog.Dialogs.showError(context,msg,e,description);
	}
	
	/**
	 * Does nothing while a reload is pending, and one stop is skipped through
	 * UiEvent.ignoreNextStop, which onStart sets while the engine loads. Otherwise playback stops
	 * unless background play is allowed, and AblLink and audio are deactivated only when nothing
	 * plays. The main host's service, or else the aux host's, is then stopped through a loadable
	 * project, else through the engine, else directly.
	 */
	@Override
	protected void onStop()
	{
		if(!reloadPending)
		{
			if(UiEvent.ignoreNextStop)
			{
				UiEvent.ignoreNextStop=false;
			}
			else
			{
		 		if(soundEngine!=null&&soundEngine.initialized&&soundEngine.playing&&!soundEngine.playInBackground)
		 		{
		 			soundEngine.stop(false,false,false);
		 		}
		 		
		 		if(soundEngine==null||!soundEngine.playing)
		 		{
		 			com.jalvilix.abllink.AblLink.setEnabled(false);
		 			SoundEngine.setAudioActive(false);
		 		}
		 		
		 		if(com.jalvilix.audio.core.Audio.mainHost!=null&&com.jalvilix.audio.core.Audio.mainHost.service!=null&&com.jalvilix.audio.core.Audio.mainHost.service.isRunning()) // only if the service is still running
		 		{
		 			if(soundEngine!=null)
		 			{
		 				boolean didIt=false;

		 				Project currentProject=getCurrentProject();

		 				if(currentProject instanceof LoadableProject)
		 				{
		 					currentProject.stopMainService(1);
		 					didIt=true;
		 				}

		 				if(!didIt)
		 				{
		 					soundEngine.stopMainService((com.jalvilix.util.Callback)null);
		 					didIt=true;
		 				}
		 			}
		 			if(soundEngine==null)
		 			{
		 				com.jalvilix.audio.core.Audio.mainHost.service.stop();
		 			}
		 		}
		 		else
		 		{
		 			if(com.jalvilix.audio.core.Audio.auxHost!=null&&com.jalvilix.audio.core.Audio.auxHost.service!=null&&com.jalvilix.audio.core.Audio.auxHost.service.isRunning()) // only if the service is still running
		 			{
		 				if(soundEngine!=null)
		 				{
		 					boolean didIt=false;

		 					Project currentProject=getCurrentProject();
		 					if(currentProject instanceof LoadableProject)
		 					{
		 						currentProject.stopAuxService(1);

		 						didIt=true;
		 					}

		 					if(!didIt)
		 					{
		 						soundEngine.stopAuxService((com.jalvilix.util.Callback)null);
		 						didIt=true;
		 					}
		 				}
		 				if(soundEngine==null)
		 				{
		 					com.jalvilix.audio.core.Audio.auxHost.service.stop();
		 				}
		 			}
		 		}
			}
			
			// Timers start only for a stop that leaves the activity alive; a finishing or exiting
			// activity is torn down in onDestroy instead.
			if(!finishing&&!exiting)
			{
				startAutoSaveTimer();
				startIdleTimer();
			}
		}
		
		super.onStop();
	}
	
	/**
	 * Stops both timers first, so returning within their delay cancels the pending autosave and
	 * idle tasks, and re-enables AblLink and audio. While the engine is still loading, the next
	 * onStop is flagged to be ignored and any pending file is dropped. Otherwise a pending file is
	 * loaded and the autosave cleared, or, with no pending file, a pending autosave is restored.
	 */
	@Override
	protected void onStart()
	{
		stopIdleTimer();
		stopAutoSaveTimer();
		
		com.jalvilix.abllink.AblLink.setEnabled(true);
		SoundEngine.setAudioActive(true);
		
		if(soundEngine!=null&&soundEngine.loading)
		{
			UiEvent.ignoreNextStop=true;
			pendingUri=null;
			pendingUriName=null;
		}
		else if(soundEngine!=null)
		{
			if(pendingUri!=null)
			{
				loadPendingFile();
				clearAutoSave();
			}
			else restoreAutoSave();
		}
		
		super.onStart();
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	/**
	 * The cast throws ClassCastException unless the application object is a GstBaseApplication.
	 */
	public GstBaseApplication getAppInstance()
	{
		return (GstBaseApplication)getApplication();
	}
	
	/**
	 * Shows a confirm dialog tied to the showAutoSaveExitConfirm preference, which defaults to
	 * true, with ExitConfirmListener handling the answer. With the preference off it autosaves
	 * with doRetry true, so a failed save schedules restartDelayed.
	 */
	protected void confirmExit()
	{
		Resources res=getResources();

        SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(GstomperBaseActivity.this);
        boolean doConfirmDialog=settings.getBoolean("showAutoSaveExitConfirm",true);

        if(doConfirmDialog)
        {
        	com.jalvilix.android.common.dialog.Dialogs.showConfirm(GstomperBaseActivity.this, res.getString(R.string.exit_title),

        			res.getString(R.string.auto_save_exit_msg, com.jalvilix.android.common.config.AppConfig.appName),"showAutoSaveExitConfirm", new ExitConfirmListener(this), false);
        }
        else autoSave(true); // quit straight away
	}
	
	/**
	 * Builds the URL from a base page string, the given resource string and the application's URL
	 * parameters, then opens it with ACTION_VIEW.
	 */
	private void openUrlForResource(int resourceId)
	{
		Resources res=getResources();
		
		startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(res.getString(R.string.wb_page_l)+res.getString(resourceId)+getAppInstance().getUrlParams("inapp","qtdlg"))));
	}

	/**
	 * The default dialog is the variant without the promo link.
	 */
	protected Dialog getDefaultDialog()
	{
		return createDemoDialog(false);
	}
	
	/**
	 * With showDemoLink, the message text, icon and target page depend on the edition, and one
	 * shared listener opens that page; otherwise the link view is removed from the body. The title
	 * gains a caveat line when the engine reports button text notes and is wrapped in a promo
	 * layout when the application supplies one. soundEngine must be set, since it is dereferenced
	 * without a null check.
	 */
	protected Dialog createDemoDialog(boolean showDemoLink)
	{
		LayoutInflater factory=LayoutInflater.from(this);
	    final View aboutView=factory.inflate(R.layout.alert_dialog_text_entry,null);

	    if(showDemoLink)
	    {
	    	TextView demoMsgView=(TextView)aboutView.findViewById(R.id.demo_msg);

	    	ImageView graphicsView=(ImageView)aboutView.findViewById(R.id.graphics);

	    	int titleId;

	    	if(Edition.isRhythm())
	    	{
	    		demoMsgView.setText("Looking for a complete setup with Drum Machine, Virtual Analog Synth, Song Arranger and more? Click here to try the free demo of G\u2011Stomper Studio, the complete and full featured Groovebox Workstation for your Android device!");
	        	graphicsView.setImageDrawable(getAppInstance().getStudioIcon());
	        	titleId=R.string.wb_page_iol;
	    	}
	    	else if(Edition.isSynth())
	    	{
	    		demoMsgView.setText("Looking for a complete setup with Drum Machine, Virtual Analog Synth, Song Arranger and more? Click here to try the free demo of G\u2011Stomper Studio, the complete and full featured Groovebox Workstation for your Android device!");
	        	graphicsView.setImageDrawable(getAppInstance().getStudioIcon());
	        	titleId=R.string.wb_page_iol;
	    	}
	    	else
	    	{
	    		demoMsgView.setText("Looking for a pure Drum Machine? Click here to get G\u2011Stomper Rhythm, the free, full featured Rhythm Composer for your Android device!");
	    		graphicsView.setImageDrawable(getAppInstance().getRhythmIcon());
				titleId=R.string.wb_page_iol_rhythm;
	    	}

	    	PromoLinkListener proLinkClickListener=new PromoLinkListener(this,titleId);

	    	graphicsView.setOnClickListener(proLinkClickListener);
	    	demoMsgView.setOnClickListener(proLinkClickListener);
	    }
	    else
	    {
    		// The cast assumes the inflated root is a LinearLayout.
    		LinearLayout aboutLayout=(LinearLayout)aboutView;
	    	aboutLayout.removeView(aboutView.findViewById(R.id.gstomper_pro_link));
	    }

		View titleLayout=null;
		
		Resources res=getResources();
		
		String about=res.getString(R.string.about);
		boolean buttonText=soundEngine.showsButtonTextNote();
		
		if(buttonText)
		{
			TextView aboutTitleView=(TextView)factory.inflate(R.layout.alert_dialog_title2, null);
			titleLayout=aboutTitleView;
			aboutTitleView.setText(about+"\n"+res.getString(R.string.buttonTextCaveat));
		}
		else
		{
			TextView aboutTitleView=(TextView)factory.inflate(R.layout.alert_dialog_title1, null);
			titleLayout=aboutTitleView;
			aboutTitleView.setText(about);
		}

		GstBaseApplication appInstance=getAppInstance();

		RelativeLayout promoLayout=appInstance.createPromoLayout(11);

		if(promoLayout!=null)
		{
			// Index 0 puts the title before any views the promo layout already holds.
			promoLayout.addView(titleLayout,0);
			titleLayout=promoLayout;
		}

		Dialog dialog=new com.jalvilix.android.common.dialog.AppDialogBuilder(this)

	    	.setCustomTitle(titleLayout)

	    	.setView(aboutView)

	    	.setPositiveButton(res.getString(R.string.aboutIdmBut), new DialogPositiveButtonListener(this,appInstance))

	    	.setNeutralButton(res.getString(R.string.exit_title), new DialogNeutralButtonListener(this,appInstance))

	    	.setNegativeButton(res.getString(R.string.cancel), new DialogNegativeButtonListener(this,appInstance)).create();
		
		// Cancelling the dialog goes through its own listener rather than the negative button's.
		dialog.setOnCancelListener(new DialogCancelListener(this,appInstance));
		
		return dialog;
	}
	
	/**
	 * Back is handled here only once the engine is initialized, and is then always consumed.
	 * Landscape mode goes through onBackRequested; in portrait mode the screen may consume it
	 * first, otherwise the default dialog is shown. Other keys, and back before initialization,
	 * fall through to super.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if(soundEngine!=null&&soundEngine.initialized&&keyCode==KeyEvent.KEYCODE_BACK)
		{
			if(!com.jalvilix.android.common.config.AppConfig.portrait)
			{
				onBackRequested();
			}
			else
			{
				if(portraitScreen!=null&&portraitScreen.handleBack()) // back handled by the screen
				{
				}
				else
				{
					getDefaultDialog().show();
				}
			}
			
			return true;
		}
		else
		{
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Clears the bundle and skips super, so no view state is restored from it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if(savedInstanceState!=null) savedInstanceState.clear();
	}
	
	/**
	 * Clears the bundle and skips super, so no instance state is saved for recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		if(outState!=null) outState.clear();
	}
}
