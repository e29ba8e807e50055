/*
 * Sets up and tears down the shared session state behind the init screen. initSession must run
 * first: it creates the GridView, publishes it as AppGlobals.instance and applies the theme,
 * ignoring any theme failure. attachSessionView wraps that view in a new EngineOutput, stores it
 * in Engine.output and hands it to the init parameters. The shutdown methods reset the global
 * registries, and clearReferencesAndGc drops the output and deactivates the view before
 * collecting.
 */
package com.jalvilix.gstompercommon;

import com.jalvilix.audio.efx.Navigator;

import unnamed.AppGlobals;
import unnamed.AppSettings;
import unnamed.Dispatcher;
import unnamed.Engine;
import unnamed.EngineOutput;
import unnamed.GridView;
import unnamed.InitParams;
import unnamed.Keys;
import unnamed.LinkSession;
import unnamed.ThemeUtil;

public abstract class GprdBaseInitActivity extends BaseInitActivity {

  //-----------------------------------------------------------------------
  //  Member variables
  //-----------------------------------------------------------------------

  public GridView appState;



  @Override public void shutdownEngines() {
      AppGlobals.reset();
      AppSettings.clear();

      LinkSession.shutdown();
  }

  @Override public void shutdownEnginesWithEfx() {
      AppGlobals.reset();

      Navigator.reset();

      AppSettings.clear();

      Keys.reset();

      LinkSession.shutdown();
  }

  @Override public void clearReferencesAndGc() {
      if (Engine.output != null) {
          Engine.output = null;
      }
      if (appState.active) {
          appState.active = false;
      }
      // Waits 200 before collecting, then requests two collection passes.
      Dispatcher.waitMillis(200);
      System.gc();
      System.gc();
  }



  /**
   * step counts finished preparation steps and stops at 2. Passing 0 runs prepareStep twice and
   * returns 2, passing 1 runs it once, and passing 2 or more runs none and returns the value
   * unchanged.
   */
  @Override public int attachSessionView(InitParams init, int step) {
      final EngineOutput output = new EngineOutput();
      output.setInitParams(init);
      output.setView(appState);

      Engine.output = output;

      if (step < 1) {
          prepareStep();
          step++;
      }

      init.setOutput(output);
      appState.onInitialize(init);
      if (step < 2) {
          prepareStep();
          step++;
      }

      init.attachGrid(appState);
      init.attachListener(appState);

      return step;
  }



  @Override public void initSession(boolean flag) {
      appState = new GridView();
      AppGlobals.instance = appState;
      try {
          ThemeUtil.apply(this);
      } catch (final Exception ignored) {
      }
  }
}
