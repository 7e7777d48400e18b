/*
 * Runs a one-second timer that writes a "lastRunTime" heartbeat and then posts any due notices
 * from the slot table in the "funm_push" preferences. A due slot is rescheduled or flagged ended
 * before it is shown. Nothing is shown while the app's own process is in the foreground. When
 * destroyed, the service broadcasts an action that the boot receiver answers by starting it again.
 */
package com.jaltarix.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.javascript.SdkActivity;

public class NotificationService extends Service
{
	public static final String TAG = "NotificationService";
	/**
	 * Static, so the timer created by the first onStartCommand is the only one for the process; it
	 * is never cancelled or cleared.
	 */
	static Timer timer = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {		super.onCreate();	}
	
	private void checkShowNotification() 
	{
		SharedPreferences pref = getSharedPreferences("funm_push",MODE_PRIVATE);
		// With no table yet, maxCount is -1, the loop is skipped, and allEnd gets set true.
		int maxCount = pref.getInt("maxCount", -1);
		boolean allEnd = pref.getBoolean("allEnd", false);
		
		long currentTime = System.currentTimeMillis();
		
		if(!allEnd)
		{
			// Stays true only if no slot in the table is active; allEnd is then stored, and later
			// ticks skip the scan until a new notice clears it.
			boolean isAllEnd = true;
			
			for(int i=0;i<maxCount;i++)
			{
				long nextTime = pref.getLong("noticeNextTime_"+i, 0);
				boolean end = pref.getBoolean("noticeEnd_"+i, false);
				
				if(!end)
					isAllEnd = false;
					
				if(!end && currentTime >= nextTime)
				{
					Log.v("and_log", "start!!");
					String tickerText = pref.getString("noticeTickerText_"+i, "");
					String title = pref.getString("noticeTitle_"+i, "");
					String message = pref.getString("noticeMessage_"+i, "");
					long period = pref.getLong("noticePeriod_"+i, 0);
					
					// Repeating notice: schedule the next trigger
					if(period>0)
					{
						SharedPreferences.Editor edit = pref.edit();
						// The next time counts from this tick, not from the old due time; e.g.
						// period 60000 due at 1000 but seen at 1800 next fires at 61800.
						edit.putLong("noticeNextTime_"+i, period+currentTime);
						edit.commit();
					}
					
					// One-shot notice: mark as finished
					if(period==0)
					{
						SharedPreferences.Editor edit = pref.edit();
						edit.putBoolean("noticeEnd_"+i, true);
						edit.commit();
					}
					
					if(isForegroundRunning())
					{
						// The slot has already been rescheduled or ended, so this notice is
						// dropped; later slots and the allEnd update wait for the next tick.
						return;
					}
					
					NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
					 
					 NotificationCompat.Builder localBuilder = new NotificationCompat.Builder(this);
					 
					 Intent notificationIntent = new Intent(this, SdkActivity.class);
                     notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                     notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                     PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                     
                     
                     // Looks up the launcher icon by name; getIdentifier returns 0 if no mipmap
                     // named icon exists.
                     int iconId = getApplicationContext().getResources()
                             .getIdentifier("icon", "mipmap", getPackageName());
                          
                     localBuilder.setSmallIcon(iconId);
					 localBuilder.setTicker(tickerText);		//通知内容栏（带提示）
					 localBuilder.setContentTitle(title);	//通知标题（带提示）
					 localBuilder.setContentText(message);	//通知内容栏
					 localBuilder.setAutoCancel(true);
					 localBuilder.setContentIntent(contentIntent);
					 localBuilder.setDefaults(Notification.DEFAULT_ALL);
					 Notification notification = localBuilder.build();
					 // The id is the current time cut to int, so posts made in different
					 // milliseconds do not replace one another.
					 notificationManager.notify((int)System.currentTimeMillis(), notification);
				}
			}
			
			if(isAllEnd)
			{
				SharedPreferences.Editor edit = pref.edit();
				edit.putBoolean("allEnd", isAllEnd);
				edit.commit();
			}
		}
	}

	public boolean isForegroundRunning()
	{
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list != null) {
			for (ActivityManager.RunningAppProcessInfo info : list) {
				if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& getPackageName().equals(info.processName)) {
					return true;
				}
			}
		}

		return false;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		Log.e("Test", "==============onStartCommand");
		
		long delay = 0;
		long period = 1000;
		
		if (timer == null)
		{
			timer = new Timer();
			timer.schedule(new TimerTask()
			{
				@Override
				public void run() 
				{
					// The heartbeat is written before the scan on every tick; BootReceiver treats
					// a gap over 2500 ms as a stopped timer.
					long currentTime = System.currentTimeMillis();
					SharedPreferences pref = getSharedPreferences("funm_push",MODE_PRIVATE);
					SharedPreferences.Editor edit = pref.edit();
					edit.putLong("lastRunTime", currentTime);
					edit.commit();
					
					synchronized (NotificationService.class) { checkShowNotification(); }
				}
			}, delay, period);
		}
		
		// START_STICKY asks the system to recreate the service after it kills the process.
		return START_STICKY;
	}
	 
	@Override
	public void onDestroy() {

		// BootReceiver listens for this action and restarts the service if the heartbeat is stale.
		Intent intent = new Intent("com.jaltarix.push.NotificationService.destroy");
		sendBroadcast(intent);
		super.onDestroy();
	}
}
