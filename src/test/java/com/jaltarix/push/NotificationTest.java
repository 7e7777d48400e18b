/*
 * Drives the notice bridge through SdkActivity.callFunction under Robolectric and checks what it
 * leaves behind: the funm_push preferences, the notification shadow and the list of started
 * services. Each notice JSON fills a numbered slot (noticeTitle_N, noticePeriod_N, noticeEnd_N,
 * noticeNextTime_N), with maxCount counting the slots. NotificationService then reads the slots,
 * posts what is due and writes lastRunTime as a heartbeat. Robolectric does not run a started
 * service by itself, so the tests that need posting run it through runStartedService and then poll
 * with await.
 */
package com.jaltarix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.cocos2dx.javascript.SdkActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private Application app;
    private SharedPreferences pref;
    private ShadowNotificationManager notifications;

    @Before
    public void launch() {
        Robolectric.buildActivity(SdkActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        // This is the same preference file the bridge writes its slots to, opened in mode 0
        // (private), so the assertions read the slots directly.
        pref = app.getSharedPreferences("funm_push", 0);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * The service keeps its timer in a static field, which outlives a test. Cancelling and
     * clearing it stops one test's ticks from posting or rewriting preferences in the next test.
     */
    @After
    public void stopTimer() {
        if (NotificationService.timer != null) {
            NotificationService.timer.cancel();
            NotificationService.timer = null;
        }
    }

    /**
     * Builds the bridge's positional JSON with every value as a string: 0 ticker, 1 title, 2 text,
     * 3 delay, 4 period (milliseconds, as the noticeNextTime check shows) and 5 tag. For example,
     * notice("a", 5000, 60000, "a") gives {"0":"ticker a","1":"a","2":"text
     * a","3":"5000","4":"60000","5":"a"}.
     */
    private static String notice(String title, long delay, long period, String tag) {
        return "{\"0\":\"ticker " + title + "\",\"1\":\"" + title + "\",\"2\":\"text " + title
                + "\",\"3\":\"" + delay + "\",\"4\":\"" + period + "\",\"5\":\"" + tag + "\"}";
    }

    /**
     * An empty running-process list means the app is not found in front, so due notices get
     * posted. Without this, as dropsANoticeDueWhileTheAppIsInFront shows, they are dropped.
     */
    private void inBackground() {
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
    }

    /** Does Android's part: runs the service that the code asked for. */
    private void runStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        // Fails here if the bridge call did not ask for NotificationService.
        assertEquals(NotificationService.class.getName(), intent.getComponent().getClassName());
        // Runs create and then onStartCommand with flags 0 and start id 1 on the real service
        // class.
        Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Polls up to 300 times at 10 ms, about three seconds. The final assert fails the test if the
     * condition is still false at the end.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    @Test
    public void schedulesASlotPerTagAndStartsTheService() {
        SdkActivity.callFunction("notice_show_repeating", notice("a", 5000, 60000, "a"));
        assertNotNull(shadowOf(app).getNextStartedService());
        // This notice has the same tag "a" as the repeating one, so it replaces slot 0 instead of
        // adding a slot: maxCount stays 1 and the period becomes 0.
        SdkActivity.callFunction("notice_show_time", notice("b", 5000, 0, "a"));
        // This notice lacks keys 0, 2, 3 and 4. The count staying at 1 shows that it adds no slot.
        SdkActivity.callFunction("notice_show_time", "{\"1\":\"no ticker\",\"5\":\"c\"}");
        assertEquals(1, pref.getInt("maxCount", 0));
        assertEquals("b", pref.getString("noticeTitle_0", ""));
        assertEquals(0, pref.getLong("noticePeriod_0", -1));

        // Keys 3 and 4 are missing here, yet the notice is stored in slot 1 with its period read
        // as 0.
        SdkActivity.callFunction("notice_show_time", "{\"0\":\"t\",\"1\":\"d\",\"2\":\"m\",\"5\":\"d\"}");
        assertEquals(0, pref.getLong("noticePeriod_1", -1));
        // 3000000000 is above Integer.MAX_VALUE (2147483647), so slot 2 keeps this period only if
        // it is handled as a long.
        SdkActivity.callFunction("notice_show_repeating", notice("e", 5000, 3000000000L, "e"));
        assertEquals(3000000000L, pref.getLong("noticePeriod_2", -1));
    }

    @Test
    public void postsDueNoticesAndEndsOrMovesTheirSlots() throws Exception {
        inBackground();
        // With delay 0 and period 0 the notice is due at once and shown only once, after which
        // slot 0 is marked ended.
        SdkActivity.callFunction("notice_show_time", notice("once", 0, 0, "a"));
        runStartedService();
        await(() -> notifications.size() == 1);
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("once", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("text once", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("ticker once", posted.tickerText);
        assertEquals(app.getResources().getIdentifier("icon", "mipmap", app.getPackageName()),
                posted.getSmallIcon().getResId());
        assertEquals(SdkActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(pref.getBoolean("noticeEnd_0", false));
        assertTrue(pref.getLong("lastRunTime", 0) > 0);

        long before = System.currentTimeMillis();
        // There is no second runStartedService call: the service already running picks up the new
        // slot on a later tick.
        SdkActivity.callFunction("notice_show_repeating", notice("again", 0, 60000, "b"));
        await(() -> notifications.size() == 2);
        assertFalse(pref.getBoolean("noticeEnd_1", true));
        // A repeating slot stays open, and its next time moves one period past the post, so it is
        // at least before + 60000.
        assertTrue(pref.getLong("noticeNextTime_1", 0) >= before + 60000);
    }

    @Test
    public void dropsANoticeDueWhileTheAppIsInFront() throws Exception {
        // Without inBackground the app counts as in front.
        SdkActivity.callFunction("notice_show_time", notice("front", 0, 0, "a"));
        runStartedService();
        await(() -> pref.getBoolean("noticeEnd_0", false));
        long tick = pref.getLong("lastRunTime", 0);
        // Waiting for one more heartbeat after the slot ended gives the notice its chance to post
        // before the check that none was posted.
        await(() -> pref.getLong("lastRunTime", 0) > tick);
        assertEquals(0, notifications.size());
    }

    @Test
    public void cancelledNoticesAreNeverPosted() throws Exception {
        inBackground();
        SdkActivity.callFunction("notice_show_time", notice("a", 0, 0, "a"));
        SdkActivity.callFunction("notice_show_time", notice("b", 0, 0, "b"));
        // The cancel call names the notice by key 1. Only slot 0 ends; slot 1 stays open.
        SdkActivity.callFunction("notice_show_cancel", "{\"1\":\"a\"}");
        assertTrue(pref.getBoolean("noticeEnd_0", false));
        assertFalse(pref.getBoolean("noticeEnd_1", true));

        // The service starts only after everything is cancelled, so allEnd must keep the
        // still-open slot 1 from posting.
        SdkActivity.callFunction("notice_all_cancel", "{}");
        runStartedService();
        await(() -> pref.getBoolean("allEnd", false));
        assertEquals(0, notifications.size());
    }

    @Test
    public void cleanBadgeClearsPostedNotifications() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1, new Notification());
        // clean_badge takes no JSON and removes the notification posted just above.
        SdkActivity.callFunction("clean_badge");
        assertEquals(0, notifications.size());
    }

    @Test
    public void restartsTheServiceOnlyWhenItsHeartbeatIsStale() {
        ShadowApplication shadowApp = shadowOf(app);
        long now = System.currentTimeMillis();
        long stale = now - 10000;
        // Sends the boot broadcast with three heartbeats. One 10 s old restarts the service, a
        // current one does not, and 0 (never written) does not either.
        for (long lastRunTime : new long[] {stale, now, 0}) {
            shadowApp.clearStartedServices();
            pref.edit().putLong("lastRunTime", lastRunTime).commit();
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            // The broadcast is queued on the main looper, and idling the looper runs the receiver
            // before the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(lastRunTime == stale, shadowApp.peekNextStartedService() != null);
        }

        shadowApp.clearStartedServices();
        pref.edit().putLong("lastRunTime", stale).commit();
        // Destroying the service while the heartbeat is stale also asks for a new start.
        Robolectric.buildService(NotificationService.class).create().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowApp.getNextStartedService());
    }
}
