package com.jaltarix.xunfei;

import android.app.Activity;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Speaks the game's texts. The Xunfei speech engine can't be had here, so Android's own
 * TextToSpeech does that work in its place.
 */
public class XunfeiSdkManager
{
	public static final String TAG = "XunfeiSdkManager";
	
	private static XunfeiSdkManager _instance=null;
	private TextToSpeech _tts;
	
	public static XunfeiSdkManager getInstance()
	{
		if(_instance == null)
		{
			_instance = new XunfeiSdkManager();
		}
		return _instance;
	}
	
	public void initSdk(Activity activity)
	{
		_tts = new TextToSpeech(activity.getApplicationContext(), new TextToSpeech.OnInitListener()
		{
			@Override
			public void onInit(int status)
			{
				Log.i(TAG, "onInit " + status);
			}
		});
	}
	
	public void CallSpeakingFunction(String jsonStr)
	{
		try
		{
			// Keys are positional as in LocalNotification: "0" is the text to speak.
			JSONObject jsn = new JSONObject(jsonStr);
			_tts.speak(jsn.getString("0"), TextToSpeech.QUEUE_ADD, null);
		}
		catch (JSONException e){}
	}
}
