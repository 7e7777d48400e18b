/*
 * Restarts NotificationService when the device boots, the user unlocks the screen, or a
 * service-destroy broadcast arrives. It does so only if the service's timer heartbeat, stored
 * under "lastRunTime", has gone stale.
 */
package com.jaltarix.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Log.e("Test", "==============onReceive"+intent.getAction());
		// Boot and user-present actions reach startUploadService twice, once through this chain
		// and once through the checks below; both calls read the same heartbeat.
		if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			startUploadService(context);
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			startUploadService(context);
		} else if (intent.getAction().equals("com.Service.destroy")) {
			startUploadService(context);
		}

		if (intent.getAction().equals("com.jaltarix.push.NotificationService.destroy")) {
			startUploadService(context);
        }
		 
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			startUploadService(context);
		}
		 
		if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			startUploadService(context);
		}
	}
	
	/**
	 * Starts the service only when a heartbeat exists and is more than 2500 ms old; e.g. last
	 * 10000 and now 13000 gives 3000 > 2500, so it starts. A zero heartbeat never starts it, and a
	 * heartbeat later than now is reset to now without starting.
	 */
	public void startUploadService(Context context)
	{
		Log.e("Test", "==============startUploadService");
		
		SharedPreferences pref = context.getSharedPreferences("funm_push", Context.MODE_PRIVATE);
		long lastRunTime = pref.getLong("lastRunTime", 0);
		long currentTime = System.currentTimeMillis();
		boolean isRun = false;
		
		if(lastRunTime > 0)
		{
			if(currentTime >= lastRunTime)
			{
				if(currentTime - lastRunTime > 2500)
				{
					isRun = true;
				}
			}
			else
			{
				SharedPreferences.Editor edit = pref.edit();
				edit.putLong("lastRunTime", currentTime);
				edit.commit();
			}
		}
		
		if(isRun)
		{
			Intent serviceIntent = new Intent(context, NotificationService.class);
			serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(serviceIntent);
		}
	}
}
