/*
 * Starts the polling notification service when it receives a broadcast, but only if a driver is
 * stored in the local database.
 */
package com.obdeza.driver.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.obdeza.driver.db.DBUser;

public class autostart extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent arg1)
    {
        Intent intent = new Intent(context,ServiceForNotification.class);
        // Without a stored driver, the service would have nothing to poll, so it is not started.
        DBUser dbUser = new DBUser(context);
        //jika database lokal masih null. maka ,..
        if (dbUser.isNull()) {
            // The database is null
            Log.i("Autostart", "database null!");
        } else {
            // From API 26 a background startService can throw; the catch then retries with
            // startForegroundService.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    context.startService(intent);
                } catch (Exception e) {
                    e.getMessage();
                    context.startForegroundService(intent);
                }
            } else {
                context.startService(intent);
            }
            Log.i("Autostart", "started");
        }
    }
}
