/*
 * Main drum machine activity. If AppState reports the app not started, it finishes back to init
 * and starts GstomperInit without building anything. Otherwise setupActivity configures it with
 * the init and main classes and the DRUM_MACHINE_ID screen, given a SetupCallbackB on tablets and
 * a SetupCallbackA otherwise.
 */
package com.jalvilix.rhythm;

import android.content.Intent;
import android.os.Bundle;

import com.jalvilix.gstompercommon.GstBaseActivity;

import unnamed.AppSettings;
import unnamed.AppState;
import unnamed.IntentFactory;
import unnamed.ScreenFactoryBase;
import unnamed.SetupCallbackA;
import unnamed.SetupCallbackB;

public class GstomperMain extends GstBaseActivity {
	@Override
	public void showCurrentPage() {
		// Shows whichever page getPages reports as current.
		showPage(getPages().getCurrent());
	}


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(null);

		if (!AppState.isStarted()) {
			finishToInit();
			
			final Intent i = IntentFactory.create(this, GstomperInit.class);
			startActivity(i);

			return;
		}

		// Exactly one of the two callback slots gets a callback, chosen by isTablet as in setupActivity.
		if (AppSettings.isTablet) {
			// CALLBACK PARAM 2
			setupActivity(GstomperInit.class, GstomperMain.class,
					null,
					new SetupCallbackB(this), ScreenFactoryBase.DRUM_MACHINE_ID);
		} else {
			// CALLBACK PARAM 1
			setupActivity(GstomperInit.class, GstomperMain.class,
					new SetupCallbackA(this), null,
					ScreenFactoryBase.DRUM_MACHINE_ID);
		}
	}
}
