/*
 * Turns string commands from the app into a table of scheduled notices kept in the "funm_push"
 * preferences, then wakes NotificationService to act on it. Each notice occupies a numbered slot
 * below "maxCount", made of noticeTag_i, noticeNextTime_i, noticePeriod_i, noticeEnd_i and text
 * fields. Slots are reused by tag and never removed, only flagged ended. init must run first,
 * because every operation uses the stored application context.
 */
package com.jaltarix.push;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotification
{
	public static final String TAG = "LocalNotification";
	
	private static LocalNotification _instance=null;
	private static Context _context;
	
	public static LocalNotification getInstance()
	{
		if(_instance == null)
		{
			_instance = new LocalNotification();
		}
		return _instance;
	}
	
	public void init(Activity activity)
	{
		_context = activity.getApplicationContext();
	}
	
	/**
	 * Only these five ids are accepted; callFunction handles clean_badge in its one-argument form
	 * and the other four in the two-argument form.
	 */
	public boolean isSupportFunction(String funcName)
	{
		boolean ret = false;
		if(  funcName.equals("notice_show_repeating")||
				  funcName.equals("notice_show_time")||
				  funcName.equals("notice_show_cancel")||
				  funcName.equals("clean_badge")||
				  funcName.equals("notice_all_cancel")
				)
			ret = true;
		return ret;
	}
	
	public void callFunction(String funcid)
	{
		if(funcid.equals("clean_badge"))
			cleanBadge();
	}
	
	public void callFunction(String funcid, String jsonStr)
	{
		if(funcid.equals("notice_show_repeating"))
		{
			addRepeatingLocalNotification(jsonStr);
		}
		else if(funcid.equals("notice_show_time"))
		{
			// A timed notice is stored exactly like a repeating one; its period value alone
			// decides whether it repeats.
			addRepeatingLocalNotification(jsonStr);
		}
		else if(funcid.equals("notice_show_cancel"))
		{
			cancelLocalNotification(jsonStr);
		}
		else if(funcid.equals("notice_all_cancel"))
		{
			cancelAllLocalNotification();
		}
	}

	/**
	 * Removes every notification this app is showing; the stored slots are left untouched.
	 */
	private void cleanBadge()
	{
		((NotificationManager)_context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}
	
	private void addLocalNotificationByJsonString(final String jsonStr)
	{
		try
		{
			// Keys "0" to "2" are required; a missing one throws JSONException, which is
			// swallowed, so nothing is stored or changed.
			JSONObject jsn = new JSONObject(jsonStr);
			
			final String tickerText = jsn.getString("0");
			final String title = jsn.getString("1");
			final String message = jsn.getString("2");
			
			// Both are millisecond offsets; e.g. delay 5000 makes the first trigger 5 s from now,
			// and period 0 makes the notice one-shot. A missing key counts as 0.
			final long delay = jsn.optLong("3");
			final long period = jsn.optLong("4");
			final String tag = jsn.optString("5");
			
			SharedPreferences pref = _context.getSharedPreferences("funm_push", Context.MODE_PRIVATE);
			int maxCount = pref.getInt("maxCount", 0);
			
			int index = -1;
			// The last slot whose tag matches wins; an absent tag reads as "" and matches slots
			// stored with an empty tag.
			for(int i=0;i<maxCount;i++)
			{
				String getTag = pref.getString("noticeTag_"+i, "");
				if(tag.equals(getTag))
				{
					index = i;
				}
			}
			
			// No match appends a slot: with maxCount 3 the notice goes to index 3 and maxCount
			// becomes 4.
			if(index<0)
			{
				index = maxCount;
				maxCount++;
			}
			
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("noticeTag_"+index, tag);		//显示内容 标签
			edit.putInt("maxCount", maxCount);
			// Clearing allEnd makes the service scan the table again after it had found every slot
			// ended.
			edit.putBoolean("allEnd", false);
			
			edit.putString("noticeTickerText_"+index, tickerText);		//显示内容 标题行
			edit.putString("noticeTitle_"+index, title);				//显示内容 标题
			edit.putString("noticeMessage_"+index, message);			//显示内容 内容行
			
			long currentTime = System.currentTimeMillis();
			
			edit.putLong("noticeNextTime_"+index, currentTime+delay);	//下一次生效时间
			edit.putLong("noticePeriod_"+index, period);				//触发间隔
			edit.putBoolean("noticeEnd_"+index, false);					//是否已销毁
			
			// Committing under the NotificationService class lock keeps this write from landing in
			// the middle of a service scan, which holds the same lock.
			synchronized (NotificationService.class) { edit.commit(); }
		}
		catch (JSONException e){}
	}
	
	private void addRepeatingLocalNotification(final String jsonStr)
	{
		Log.e(TAG,"==============addRepeatingLocalNotification");

		this.addLocalNotificationByJsonString(jsonStr);
		this.checkRunSchedule();
	}
	/**
	 * Starting a service that is already running only re-enters onStartCommand, which creates its
	 * timer once.
	 */
	private void checkRunSchedule() {
	   //唤醒服务
	   Intent serviceIntent = new Intent(_context, NotificationService.class);
	   serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	   _context.startService(serviceIntent);
	}

	private void addTimeLocalNotification(final String jsonStr) {
	}

	private void cancelLocalNotification(final String jsonStr) {
			try 
			{
				JSONObject jsn = new JSONObject(jsonStr);
				// The tag to cancel is read from key "1"; only the first matching slot is flagged,
				// and an unmatched tag changes nothing.
				final String tag = jsn.getString("1");
				
				SharedPreferences pref = _context.getSharedPreferences("funm_push", Context.MODE_PRIVATE);
				int maxCount = pref.getInt("maxCount", 0);
				for(int i=0;i<maxCount;i++)
				{
					String getTag = pref.getString("noticeTag_"+i, "");
					if(tag.equals(getTag))
					{
						SharedPreferences.Editor edit = pref.edit();
						edit.putBoolean("noticeEnd_"+i, true);
						edit.commit();
						this.checkRunSchedule();
						return;
					}
				}
		   } catch (JSONException e) {}
	}

	private void cancelAllLocalNotification() {
		Log.v("and_log", "cancelAllLocalNotification");
		SharedPreferences pref = _context.getSharedPreferences("funm_push", Context.MODE_PRIVATE);
		int maxCount = pref.getInt("maxCount", 0);
		SharedPreferences.Editor edit = pref.edit();
		
		Log.v("and_log", "maxCount:"+maxCount);
		// All flags go in one commit; allEnd stays as it is until the service's next scan finds no
		// active slot.
		for(int i=0;i<maxCount;i++)
		{
			edit.putBoolean("noticeEnd_"+i, true);
		}
		edit.commit();
		this.checkRunSchedule();
	}
}
