/*
 * Checks LocalNotification's scheduling, posting and cancelling under Robolectric, with the alarm
 * manager and notification manager of a fresh activity standing in for the device's. Each test
 * goes through openGame first, which registers the activity with UnityPlayer and resets to no
 * alarms and a closed game. Tests schedule through schedule(), then either inspect the pending
 * alarm's saved intent or call fire(), which delivers the broadcast and returns the posted
 * notification or null.
 */
package enet.utils.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Looper;

import com.melsarix.runner1.R;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
	private Activity game;
	private ShadowAlarmManager alarms;
	private NotificationManager nm;

	@Before
	public void openGame() throws Exception {
		game = Robolectric.setupActivity(Activity.class);
		UnityPlayer.currentActivity = game;
		alarms = shadowOf(game.getSystemService(AlarmManager.class));
		nm = game.getSystemService(NotificationManager.class);
		// Starts every test with no pending alarm, whatever an earlier test scheduled.
		LocalNotification.cancelAllNotify();
		// 0 marks the game closed, so fired alarms post unless a test says otherwise.
		setAppActivity(0);
	}

	private static void setAppActivity(int isOpen) throws Exception {
		// setAppActivity is reached by reflection with access checks lifted and invoked statically
		// with a null receiver.
		Method method = LocalNotification.class.getDeclaredMethod("setAppActivity", int.class);
		method.setAccessible(true);
		method.invoke(null, isOpen);
	}

	private void schedule(String title, int sound, int vibrate, int id) {
		// Every call uses a 60000 ms delay and the same icons, so tests differ only in title,
		// sound, vibrate and id.
		LocalNotification.startNotify(title, "msg " + title, "notify_small_icon", "notify_icon", sound, vibrate, 60000, id, Activity.class.getName());
	}

	private Intent scheduledIntent(ScheduledAlarm alarm) {
		return shadowOf(alarm.operation).getSavedIntent();
	}

	/** Fires the next alarm as Android does at its trigger time and returns what was posted. */
	private Notification fire() {
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		// Null means the fired alarm posted nothing; otherwise the first active notification is
		// returned.
		return nm.getActiveNotifications().length == 0 ? null : nm.getActiveNotifications()[0].getNotification();
	}

	@Test
	public void startNotifySetsWakeupAlarmCarryingTheValues() {
		long before = System.currentTimeMillis();
		LocalNotification.startNotify("T", "M", "notify_small_icon", "notify_icon", 1, 0, 60000, 7, "a.B");
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The trigger time must be 60000 ms past some moment between the call's start and end;
		// with before at 1000, it must lie between 61000 and the later clock reading plus 60000.
		assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);
		Intent intent = scheduledIntent(alarm);
		// LocalNotification itself receives the alarm's broadcast.
		assertEquals(LocalNotification.class.getName(), intent.getComponent().getClassName());
		// The defaults are the opposite of the expected values (false for sound, true for vibrate,
		// 0 for id), so a missing extra fails rather than passes.
		assertEquals("T M notify_small_icon notify_icon true false a.B 7", intent.getStringExtra("title") + " " + intent.getStringExtra("message") + " "
				+ intent.getStringExtra("small_icon") + " " + intent.getStringExtra("big_icon") + " " + intent.getBooleanExtra("sound", false) + " "
				+ intent.getBooleanExtra("vibrate", true) + " " + intent.getStringExtra("activity") + " " + intent.getIntExtra("id", 0));
	}

	@Test
	public void firedAlarmPostsTheNotification() {
		schedule("Lives", 1, 1, 7);
		Notification n = fire();
		assertEquals(7, nm.getActiveNotifications()[0].getId());
		assertEquals("Lives", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("msg Lives", n.extras.getString(Notification.EXTRA_TEXT));
		// The name string "notify_small_icon" must resolve to the drawable with that name.
		assertEquals(R.drawable.notify_small_icon, n.getSmallIcon().getResId());
		Bitmap icon = BitmapFactory.decodeResource(game.getResources(), R.drawable.notify_icon), large = n.getLargeIcon().getBitmap();
		// Only the middle pixels are compared, which still matches if the posted bitmap has
		// another size.
		assertEquals(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2), large.getPixel(large.getWidth() / 2, large.getHeight() / 2));
		assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), n.sound);
		assertTrue(n.vibrate.length > 0);
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// Tapping the notification opens the class named by the last argument to startNotify.
		assertEquals(Activity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void notificationsAreHeldWhileTheGameIsOpen() throws Exception {
		setAppActivity(1);
		schedule("Held", 0, 0, 1);
		assertNull(fire());
		// 2, like the 0 set in openGame, lets the alarm post.
		setAppActivity(2);
		// Id 1 is scheduled again because its first alarm was used up by the fire above.
		schedule("Shown", 0, 0, 1);
		assertEquals("Shown", fire().extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void cancelNotifyCancelsThatId() throws Exception {
		schedule("A", 0, 0, 1);
		schedule("B", 0, 0, 2);
		LocalNotification.cancelNotify(1);
		assertEquals(1, alarms.getScheduledAlarms().size());
		// The alarm left is id 2's, shown by its saved intent's id extra.
		assertEquals(2, scheduledIntent(alarms.peekNextScheduledAlarm()).getIntExtra("id", 0));
		// A restarted process has an empty map, but id 2's alarm is still pending.
		Field map = LocalNotification.class.getDeclaredField("hashMap");
		map.setAccessible(true);
		((Map<?, ?>) map.get(null)).clear();
		LocalNotification.cancelNotify(2);
		// cancelNotify(2) still removes the pending alarm with the map empty, so it does not need
		// a map entry to cancel.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void cancelAllNotifyCancelsEveryAlarm() {
		schedule("A", 0, 0, 1);
		schedule("B", 0, 0, 2);
		LocalNotification.cancelAllNotify();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void soundAndVibrationNeedExactlyOne() {
		schedule("Quiet", 2, 2, 3);
		Notification n = fire();
		// With 2 for both values, neither sound nor vibration is set; the value 1 turns them on,
		// as firedAlarmPostsTheNotification shows.
		assertNull(n.sound);
		assertNull(n.vibrate);
	}

	@Test
	public void schedulingAnIdAgainReplacesItsAlarmAndValues() {
		schedule("Old", 0, 0, 5);
		schedule("New", 0, 0, 5);
		// The second call replaces the first alarm for id 5 rather than adding one.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals("New", fire().extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void cancellingAnUnscheduledIdLeavesTheOthers() {
		schedule("A", 0, 0, 1);
		LocalNotification.cancelNotify(99);
		// Cancelling id 99 throws nothing and leaves id 1's alarm pending.
		assertEquals(1, alarms.getScheduledAlarms().size());
	}
}
