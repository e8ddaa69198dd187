/*
 * A foreground service that keeps one Runnable looping on the main looper; each run sends a
 * broadcast limited to this package and schedules itself again after timeInterval ms.
 * onStartCommand starts or restarts the loop, and onDestroy removes it. startForegroundIfNeeded is
 * shared with TrackingService, so both services show the notification that a foreground start
 * requires.
 */
package www.ZKXT.istartracker.com.Utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * 定时广播服务
 * Broadcasts Constant.TimeIntervalService_Action + package name once when started and then every
 * "TimeInterval" ms (intent extra, default 10000) until it is stopped.
 */
public class TimeIntervalService extends Service {

    private static final int NOTIFICATION_ID = 1001;

    /**
     * Main-looper handler: tick and both removals run on the main thread, so timeInterval needs no
     * locking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int timeInterval = 10000;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(Constant.TimeIntervalService_Action
                    + new ToolsClass().GetPackageName(TimeIntervalService.this));
            // Limits delivery to this app's own receivers.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            // Rescheduled after sending, so the interval runs from one broadcast to the next.
            // timeInterval is read on each run, so a new start takes effect at once.
            handler.postDelayed(this, timeInterval);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called first on every start, so the notification is up before any other work.
        startForegroundIfNeeded(this, "TimeIntervalService", NOTIFICATION_ID);
        if (intent != null) {
            timeInterval = intent.getIntExtra("TimeInterval", 10000);
        }
        // Zero or a negative extra falls back to 10000 ms; 0 would otherwise repost tick with no
        // delay, in a tight loop.
        if (timeInterval <= 0) {
            timeInterval = 10000;
        }
        // A new start restarts the ticks with the new interval.
        handler.removeCallbacks(tick);
        handler.post(tick);
        // Not sticky: if the process is killed, the service is not recreated with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    // Started with startForegroundService on Android O and later, so it must show a notification.
    static void startForegroundIfNeeded(Service service, String channelId, int notificationId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // The app's label names both the channel and the notification title. Creating a channel
        // whose id already exists does not add a second one, so each start can call this again.
        CharSequence label = service.getApplicationInfo().loadLabel(service.getPackageManager());
        ((NotificationManager) service.getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                new NotificationChannel(channelId, label, NotificationManager.IMPORTANCE_LOW));
        service.startForeground(notificationId, new Notification.Builder(service, channelId)
                .setSmallIcon(service.getApplicationInfo().icon).setContentTitle(label).build());
    }
}
