/*
 * Schedules local notifications from Unity through AlarmManager and shows them when the alarm
 * broadcast comes back to this receiver. startNotify packs the notification fields into intent
 * extras, uses the id as the request code and stores the PendingIntent in a static map. onReceive
 * unpacks those extras and posts a notification under the same id. The static curActivity, set by
 * setAppActivity, gates display: onReceive posts only while it is null. cancelAllNotify reaches
 * only alarms held in the map.
 */
package enet.utils.unity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LocalNotification extends BroadcastReceiver {
	
	/**
	 * Set only by setAppActivity; onReceive reads it only to test for null.
	 */
	private static Activity curActivity;
	/**
	 * Maps each notification id to the PendingIntent last scheduled for it; a repeated id replaces
	 * the earlier entry.
	 */
	private static HashMap<Integer, PendingIntent> hashMap = new HashMap<Integer, PendingIntent>();	
	
	public LocalNotification()
	{

	}

	/**
	 * Exactly 1 stores Unity's current activity, which suppresses notifications in onReceive; any
	 * other value clears it so they are posted again.
	 */
	private static void setAppActivity(int isOpen) {
		if (isOpen==1)
			curActivity = com.unity3d.player.UnityPlayer.currentActivity;
		else 
			curActivity = null;
	}

	/**
	 * timetrigger_ms is a delay from now, not an absolute time: 60000 fires about a minute after
	 * the call. sound and vibrate count as true only when exactly 1. UnityPlayer.currentActivity
	 * supplies the Context, so it must be set.
	 */
	public static void startNotify(String title, String message, String smallIcon, String largeIcon, int sound, int vibrate, long timetrigger_ms, int id, String classActivity)
	{	
		Activity activity = com.unity3d.player.UnityPlayer.currentActivity;
		Log.d("enetalarm", "From start notify - activity is not null? " + (activity == null));
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(activity, LocalNotification.class);
		intent.putExtra("title", title);
		intent.putExtra("message", message);
		intent.putExtra("small_icon", smallIcon);
		intent.putExtra("big_icon", largeIcon);
		intent.putExtra("sound", (sound==1) ? true : false);
		intent.putExtra("vibrate", (vibrate==1) ? true : false);
		intent.putExtra("activity", classActivity);
		intent.putExtra("id", id);
		
		// With id as request code and FLAG_UPDATE_CURRENT, a second call with the same id reuses
		// this PendingIntent with new extras, so am.set replaces the earlier alarm instead of
		// adding one.
		PendingIntent pintent = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// RTC_WAKEUP counts wall-clock time and wakes the device when the alarm fires.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timetrigger_ms, pintent);

		if (hashMap.containsKey(id))
			Log.d("enetalarm", "hashtable contains id = " + id);
		else
			Log.d("enetalarm", "hashtable not contains id = " + id);
		
		// This static map holds just this process's calls; cancelAllNotify cancels only these.
		hashMap.put(id, pintent);
		Log.d("enetalarm", "add alarm task id = " + id);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (curActivity == null)
		{
			Log.d("enetalarm", "get a notification");
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
			String title = intent.getStringExtra("title");
			String message = intent.getStringExtra("message");
			String smallIcon = intent.getStringExtra("small_icon");
			String largeIcon = intent.getStringExtra("big_icon");
			Boolean isSound = intent.getBooleanExtra("sound", false);
			Boolean isVibrate = intent.getBooleanExtra("vibrate", false);
			String classActivity = intent.getStringExtra("activity");
			// Missing extras fall back to false and 0.
			Integer id = intent.getIntExtra("id", 0);
			
		
			Resources resources = context.getResources();
			Class<?> aclass = null;
			Log.d("enetalarm", "get activity " + classActivity);
			// classActivity must be a fully qualified class name; it names the activity opened
			// when the notification is tapped.
			try { aclass = Class.forName(classActivity);} catch (ClassNotFoundException e) { Log.d("enetalarm", "get class activity failed"); };
			Intent resultIntent = new Intent(context, aclass);
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// Request code 0 is the same for every id, so all notifications share one content
			// PendingIntent whose intent is updated to the latest.
			PendingIntent pIntent =  PendingIntent.getActivity(context, 0, 
					resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
			.setContentTitle(title)
			.setContentText(message)
            .setAutoCancel(true)
	        .setWhen(System.currentTimeMillis())
	        .setContentIntent(pIntent);
            if (isSound)
            	builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            
            // The pattern waits 1000 ms, then vibrates 1000 ms.
            if (isVibrate)
            	builder.setVibrate(new long[] { 1000,1000  });
            
            // Icon extras are drawable resource names, such as notify_icon, resolved in the app's
            // package when the alarm is delivered.
            builder.setLargeIcon(BitmapFactory.decodeResource(resources, resources.getIdentifier(largeIcon, "drawable", context.getPackageName())));
            builder.setSmallIcon(resources.getIdentifier(smallIcon, "drawable", context.getPackageName()));
            
            // Posting under the scheduling id means a later alarm with the same id replaces a
            // notification still shown.
            nm.notify(id, builder.build());	
		}
		else
		{
			Log.d("enetalarm", "Only check notification when app is offline");
		}
	}
	
	public static void	cancelNotify(int id)
	{
		Log.d("enetalarm", "got an order to cancel notify " + id);
		AlarmManager am = (AlarmManager) com.unity3d.player.UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
		if (hashMap.containsKey(id))
		{
			Log.d("enetalarm", "cancel notify id = " + id);
			am.cancel(hashMap.get(id));
			hashMap.remove(id);
		}
		else
		{
			// A restarted process starts with an empty map; the same request code and target find
			// an alarm scheduled before the restart.
			Activity activity = com.unity3d.player.UnityPlayer.currentActivity;
			// FLAG_NO_CREATE returns null rather than creating a PendingIntent when none matches;
			// extras are ignored in matching, so a bare intent for this receiver is enough.
			PendingIntent pintent = PendingIntent.getBroadcast(activity, id, new Intent(activity, LocalNotification.class), PendingIntent.FLAG_NO_CREATE);
			if (pintent != null)
				am.cancel(pintent);
		}
	}
	
	public static void	cancelAllNotify()
	{
		Log.d("enetalarm", "cancel all notifications");
		Activity activity = com.unity3d.player.UnityPlayer.currentActivity;
		Log.d("enetalarm", "From cancel all notify - activity is not null? " + (activity == null));		
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// Removing through the iterator keeps the loop valid as the map shrinks; afterwards the
		// map is empty.
		Iterator<Map.Entry<Integer, PendingIntent>> iterator = hashMap.entrySet().iterator();
		while (iterator.hasNext()) 
		{
			   Map.Entry<Integer, PendingIntent> entry = iterator.next();
		       am.cancel(entry.getValue());
		       iterator.remove();		   
		}		
	}
	
}
