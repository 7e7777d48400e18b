/*
 * Checks the static entry points that SdkActivity gives the game, under Robolectric. The notice
 * bridge writes a slot, and the channel id comes from manifest meta-data. The device getters
 * follow Build and the screen qualifiers, speech reads key "0", and toasts are long. Each test
 * first sets up the activity, and that setup also creates the TextToSpeech instance the speech
 * test reads back.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkActivityTest {

    @Before
    public void launch() {
        Robolectric.buildActivity(SdkActivity.class).setup();
    }

    @Test
    public void launches() {
        // Delay 0, period 0 and tag a give one slot, so maxCount becomes 1.
        SdkActivity.callFunction("notice_show_time", "{\"0\":\"t\",\"1\":\"T\",\"2\":\"m\",\"3\":\"0\",\"4\":\"0\",\"5\":\"a\"}");
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("funm_push", 0).getInt("maxCount", 0));
    }

    @Test
    public void channelIdComesFromTheManifest() {
        assertTrue(SdkActivity.isSupportFunction("get_channel_id"));
        assertEquals("official", SdkActivity.getChannelId());
    }

    @Test
    public void deviceFactsFollowTheDevice() {
        ShadowBuild.setModel("Model Z");
        // At mdpi one dp is one pixel, so 480dp by 800dp gives "480*800".
        RuntimeEnvironment.setQualifiers("w480dp-h800dp-mdpi");
        assertEquals("Model Z", SdkActivity.getDeviceType());
        assertEquals("480*800", SdkActivity.getDevicePixel());
        assertEquals("", SdkActivity.getIMEI());
    }

    @Test
    public void speaksTheTextAtKeyZero() {
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // A JSON without key 0 and a string that is not JSON are both dropped without speaking or
        // throwing.
        SdkActivity.CallSpeakingFunction("{\"1\":\"not this\"}");
        SdkActivity.CallSpeakingFunction("not json");
        assertNull(tts.getLastSpokenText());
        SdkActivity.CallSpeakingFunction("{\"0\":\"hello\"}");
        assertEquals("hello", tts.getLastSpokenText());
    }

    @Test
    public void showsALongToast() throws InterruptedException {
        SdkActivity.showAndroidToast("hi");
        // Idling the main looper between 10 ms sleeps, up to 200 times, lets a toast queued there
        // be shown before the checks.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        assertEquals(android.widget.Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
