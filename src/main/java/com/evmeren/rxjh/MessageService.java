/*
 * Runs a sticky background service that shows scheduled local notifications, checked against the
 * clock in GMT+8. The schedule comes from the "LocalNotificationList" extra of the start intent.
 * When the intent or its extras are null, as after a system restart, the schedule is instead read
 * from stored JSON through autoStart. setNotification stores the list and starts one
 * MessageThread. Every 2 seconds that thread compares each entry's hour, minute and weekday with
 * the current time and posts a notification unless the app is in the foreground. The list, the
 * NotificationManager and the running notification ID are shared between the service and that
 * thread.
 */
package com.evmeren.rxjh;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;

public class MessageService extends Service {
	public static final String TAG = "RXJH_Message_Server";
	
	/**
	 * Shared with MessageThread, which reads it on every poll and writes each entry's isSend flag;
	 * replaced only through setNotification.
	 */
	private ArrayList<LocalNotification> localNotificationList = null;
	private MessageThread messageThread = null;
	/**
	 * Starts at 1000 and goes up by one per posted notification, so a new notification does not
	 * replace one still shown.
	 */
	private int messageNotificationID = 1000;
	private NotificationManager messageNotificatioManager = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service can only be started.
		return null;
	}
	
	public void onCreate() {
		Log.i(TAG, "MessageService.onCreate");
		// a service restarted by the system runs in a process where MainActivity never ran
		GlobalSettings.RClassName = "com.evmeren.rxjh.tw.R$";
	}
	
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand start by intent");
		// Only one worker thread runs per service instance, so a later intent carrying a new list
		// is ignored while the thread is alive.
		if (messageThread != null) {
			Log.i(TAG, "messageThread not null, return");
			return START_STICKY;
		}
		// A sticky service recreated by the system gets a null intent, so the schedule is reloaded
		// from storage.
		if (intent == null) {
			autoStart();
		}
		else {
			Bundle data = intent.getExtras();
			if (data == null) {
				autoStart();
			}
			else {
				ArrayList<LocalNotification> list =	data.getParcelableArrayList("LocalNotificationList");
				// With extras but no list or an empty one, nothing starts and messageThread stays
				// null, so a later start can still supply a list.
				if (list != null && list.size() != 0) {
					setNotification(list);
					super.onStartCommand(intent, flags, startId);
				}
			}
		}
		
		return START_STICKY;
	}
	
	public void onDestroy() {
		Log.i(TAG, "MessageService.onDestroy");
		stopMessageThread();
	}

    /**
     * Reads the saved JSON, parses it into entries and hands them to setNotification; a missing
     * file, IOException or JSONException only logs, and the service stays idle.
     */
    public void autoStart()
    {
        Log.i(TAG, "onStartCommand auto start");
        try {
            String jsonString = InitresView.readPushService();
            Log.i(TAG, "auto start jsonString:"+jsonString);

            if(jsonString != null)
            {
                try {
                    ArrayList<LocalNotification> list = MainActivity.getNotificationList(jsonString);
                    if (list != null && list.size() != 0) {
                        setNotification(list);
                    }
                    else
                    {
                        Log.i(TAG, "autoStart list is null or empty");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                Log.i(TAG, "autoStart jsonString is null. File not found.");
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }
	
	/**
	 * Cancels every notification this app has posted before starting the poller. It does not stop
	 * an earlier MessageThread, and onStartCommand calls it only while messageThread is null.
	 */
	public void setNotification(ArrayList<LocalNotification> arrayList) {
		if (arrayList == null || arrayList.size() == 0) {
			return;
		}
		Log.i(TAG, "MessageService.setNotification");
		
		localNotificationList = arrayList;
		messageNotificatioManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		messageNotificatioManager.cancelAll();
		
		messageThread = new MessageThread();
		messageThread.isRunning = true;		
		messageThread.start();
	}
	
	/**
	 * Clearing the volatile flag lets the loop end after its current pass, which can take up to
	 * the 2-second sleep. The manager is touched only when a thread exists, because it is set
	 * together with the thread.
	 */
	public void stopMessageThread() {
		if (messageThread != null) {
			messageThread.isRunning = false;	
			messageNotificatioManager.cancelAll();
		}
		messageThread = null;
	}
	
	/**
	 * Returns true only if a process named after this package has foreground importance; a null
	 * process list counts as not running.
	 */
	public boolean checkGameIsRunning()
	{
		boolean isRunning = false;
		// check if the game is running, if it is then not pop these notifications
		ActivityManager activityManager = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		
		List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
		if (procInfos != null)
		{
			for(ActivityManager.RunningAppProcessInfo appProcess : procInfos){
			     if(appProcess.processName.equals(packageName)){
			         if(appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
			             isRunning = true;
			         	 break;
			         }
			     }
			}
		}
		
		return isRunning;
	}
	
	class MessageThread extends Thread
	{
		/**
		 * Volatile so that stopMessageThread's write from the main thread is seen by the polling
		 * loop.
		 */
		public volatile boolean isRunning = true;
		
		public void run(){
			while (isRunning && localNotificationList != null) {
				try {
					if (localNotificationList.size() == 0)
					{
						break;
					}
					
					// A 2-second poll checks each minute about 30 times, which is why the isSend
					// flag is needed.
					Thread.sleep(2000);
					// Fixed zone, so entry times are matched in GMT+8 whatever the device zone;
					// e.g. 01:30 UTC is read as hour 9, minute 30.
					Calendar NowTime = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
					for (int i=0;i<localNotificationList.size();i++)
					{
						LocalNotification ln = localNotificationList.get(i);
						// DAY_OF_WEEK runs from 1 (Sunday) to 7, so checkWeekday gets 0 to 6.
						// Because isSend is set to 1 below, the repeated polls within the same
						// matching minute fire each entry only once; once that minute has passed it
						// is cleared, so the entry fires again on its next matching day.
						if (NowTime.get(Calendar.HOUR_OF_DAY) != ln.hour || NowTime.get(Calendar.MINUTE) != ln.min)
							ln.isSend = 0;
						if (NowTime.get(Calendar.HOUR_OF_DAY) == ln.hour && NowTime.get(Calendar.MINUTE) == ln.min && ln.isSend == 0 && ln.checkWeekday(NowTime.get(Calendar.DAY_OF_WEEK)-1))
						{
					    	// Skipping here leaves isSend at 0, so a later poll in the same minute
					    	// still fires if the app has left the foreground by then.
					    	if(checkGameIsRunning()) {
					    		continue;
					    	}
					    		
					    	Log.i(TAG, "MessageService.MessageThread.notify");
					    	ln.isSend = 1;
					        // The icon is looked up by name through GlobalSettings.GetResID, which
					        // relies on the RClassName set in onCreate. Tapping the notification
					        // opens MainActivity and dismisses it.
					        Notification notification = new Notification.Builder(MessageService.this)
					            .setDefaults(Notification.DEFAULT_ALL)
					            .setSmallIcon(GlobalSettings.GetResID("drawable", "ic_launcher"))
					            .setContentTitle(ln.title)
					            .setContentText(ln.msg)
					            .setContentIntent(  
					                PendingIntent.getActivity(MessageService.this, 0,   
					                new Intent(MessageService.this, MainActivity.class), 0))  
					            .setAutoCancel(true)
					            .getNotification();
					        
					        messageNotificatioManager.notify(messageNotificationID, notification);
					        
					        if (messageNotificationID+1 > Integer.MAX_VALUE) {
					        	messageNotificationID = 1000;
					        } else {
					        	messageNotificationID = messageNotificationID + 1;
					        }
				        }
					}												
				} catch (Exception e) {
					// Any exception, including an interrupted sleep, is logged and the loop goes
					// on to the next poll.
					e.printStackTrace();
				}
			}
		}
	}
}
