/*
 * Drives LocalNotification the way a Unity game would, under Robolectric, and prints what each
 * call leaves behind rather than asserting it. run() plays one fixed sequence: schedule and fire a
 * notification, hold one while the game is marked open through setAppActivity reached by
 * reflection, then cancel by id and cancel everything. The alarms field is shared with fire(),
 * which plays the trigger time arriving, so each fire() needs an alarm already scheduled.
 */
package enet.utils.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The start: Unity can't be had here, so this does the game scripts' part under Robolectric and runs each job of
 * shared/JOBS.md through LocalNotification, printing what came back. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsExample {
	/**
	 * Set in run() before any fire(), which reads it to find and fire the next pending alarm.
	 */
	private ShadowAlarmManager alarms;

	@Test
	public void run() throws Exception {
		Activity game = Robolectric.setupActivity(Activity.class);
		// Set before any LocalNotification call, because it gets the activity from
		// UnityPlayer.currentActivity.
		UnityPlayer.currentActivity = game;
		alarms = shadowOf(game.getSystemService(AlarmManager.class));
		NotificationManager nm = game.getSystemService(NotificationManager.class);
		Method setAppActivity = LocalNotification.class.getDeclaredMethod("setAppActivity", int.class);
		// setAppActivity is not called directly, so access checks are lifted and it is invoked
		// with a null receiver as a static method.
		setAppActivity.setAccessible(true);

		System.out.println("1. startNotify(\"Lives full\", \"Run again!\", \"notify_small_icon\", \"notify_icon\", 1, 0, 60000, 7, "
				+ game.getClass().getName() + ")");
		// Sound 1 and vibrate 0 come back as sound true and vibrate false in the alarm's extras;
		// 60000 ms is added to the current time, and id 7 becomes the posted id.
		LocalNotification.startNotify("Lives full", "Run again!", "notify_small_icon", "notify_icon", 1, 0, 60000, 7, game.getClass().getName());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The trigger time minus now prints a little under 60000, less the milliseconds spent
		// since scheduling.
		System.out.println("   alarm type " + alarm.getType() + " (RTC_WAKEUP is " + AlarmManager.RTC_WAKEUP + "), fires in "
				+ (alarm.getTriggerAtMs() - System.currentTimeMillis()) + " ms, extras " + shadowOf(alarm.operation).getSavedIntent().getExtras());

		System.out.println("2. its trigger time is reached and Android fires it");
		fire();
		Notification n = nm.getActiveNotifications()[0].getNotification();
		Bitmap large = n.getLargeIcon().getBitmap();
		// The large icon is shown by its width and middle pixel, since a bitmap has no readable
		// name.
		System.out.println("   posted id " + nm.getActiveNotifications()[0].getId() + ", title " + n.extras.get(Notification.EXTRA_TITLE)
				+ ", text " + n.extras.get(Notification.EXTRA_TEXT) + ", small icon 0x" + Integer.toHexString(n.getSmallIcon().getResId())
				+ ", large icon " + large.getWidth() + " px, #" + Integer.toHexString(large.getPixel(large.getWidth() / 2, large.getHeight() / 2))
				+ ", sound " + n.sound + ", vibrate " + (n.vibrate != null) + ", auto-cancel " + ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0)
				+ ", opens " + shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		System.out.println("3. setAppActivity(1), the game is open; id 8 is scheduled and fires");
		// Clears step 2's notification so the count below covers only id 8.
		nm.cancelAll();
		setAppActivity.invoke(null, 1);
		LocalNotification.startNotify("Open", "dropped", "notify_small_icon", "notify_icon", 0, 1, 1000, 8, game.getClass().getName());
		fire();
		// As the test's held case checks, setAppActivity(1) leaves nothing posted.
		System.out.println("   posted: " + nm.getActiveNotifications().length);
		setAppActivity.invoke(null, 0);
		// Rescheduling id 8 after setAppActivity(0) lets the same id post.
		LocalNotification.startNotify("Closed", "shown", "notify_small_icon", "notify_icon", 0, 1, 1000, 8, game.getClass().getName());
		fire();
		Notification again = nm.getActiveNotifications()[0].getNotification();
		System.out.println("   setAppActivity(0), fired again: posted " + again.extras.get(Notification.EXTRA_TITLE) + ", sound " + again.sound
				+ ", vibrate " + (again.vibrate != null));

		for (int id = 1; id <= 3; id++)
			LocalNotification.startNotify("Run " + id, "again", "notify_small_icon", "notify_icon", 0, 0, 5000, id, game.getClass().getName());
		System.out.println("4. ids 1, 2, 3 scheduled: " + alarms.getScheduledAlarms().size() + " alarms; cancelNotify(2)");
		LocalNotification.cancelNotify(2);
		System.out.println("   alarms left " + alarms.getScheduledAlarms().size() + "; cancelNotify(99), never scheduled");
		// An id never scheduled leaves the count unchanged and throws nothing.
		LocalNotification.cancelNotify(99);
		System.out.println("   alarms left " + alarms.getScheduledAlarms().size());
		System.out.println("5. cancelAllNotify()");
		LocalNotification.cancelAllNotify();
		System.out.println("   alarms left " + alarms.getScheduledAlarms().size());
	}

	/** Does what Android does when the next alarm's trigger time is reached: fires it and delivers its broadcast. */
	private void fire() {
		// fireAlarm sends the alarm's broadcast onto the main looper; idle() then runs the
		// receiver so the notification exists before it is read.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
