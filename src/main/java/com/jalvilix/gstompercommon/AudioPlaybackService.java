package com.jalvilix.gstompercommon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/** Keeps the app playing in the background; stopped when the app really quits. */
public class AudioPlaybackService extends Service {

    public static void stop(Context context) {
        context.stopService(new Intent(context, AudioPlaybackService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
