/*
 * A foreground service that polls the platform on a fixed interval. tick runs on the main looper,
 * calls requestTracking and reschedules itself. requestTracking posts the JSON request on a single
 * background thread, and the reply returns to the main thread, where sendTracking broadcasts it.
 * isRunning is set in onStartCommand and cleared in onDestroy, so replies that arrive after the
 * stop are not broadcast. The foreground notification comes from TimeIntervalService's shared
 * helper, with its own channel and id.
 */
package www.ZKXT.istartracker.com.Utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import www.ZKXT.istartracker.com.Model.SetTrackingModel;

/**
 * 实时跟踪服务
 * Asks the platform for the selected device's position ("Location/Tracking") when started and then
 * every "TimeInterval" ms (intent extra, default 10000), and broadcasts each reply as the extra
 * "TrackingString" of Constant.TrackingService_Action + package name ("NetworkError" when the
 * request fails).
 */
public class TrackingService extends Service {

    /**
     * Differs from TimeIntervalService's 1001, so the two services' notifications are kept apart.
     */
    private static final int NOTIFICATION_ID = 1002;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so requests run one at a time in order; on a slow network they queue behind
     * each other, one per interval.
     */
    private ExecutorService executor;
    private int timeInterval = 10000;
    /**
     * Written and read only on the main thread.
     */
    private boolean isRunning = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            requestTracking();
            // Rescheduled whether or not the previous request has been answered.
            handler.postDelayed(this, timeInterval);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TimeIntervalService.startForegroundIfNeeded(this, "TrackingService", NOTIFICATION_ID);
        if (intent != null) {
            timeInterval = intent.getIntExtra("TimeInterval", 10000);
        }
        if (timeInterval <= 0) {
            timeInterval = 10000;
        }
        // Kept across repeated starts, and made again after onDestroy has cleared it.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        isRunning = true;
        // A new start restarts the requests with the new interval.
        handler.removeCallbacks(tick);
        handler.post(tick);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        handler.removeCallbacks(tick);
        if (executor != null) {
            // shutdownNow interrupts a request in progress and drops queued ones. A reply already
            // posted to the handler still runs, and isRunning filters it out.
            executor.shutdownNow();
            executor = null;
        }
        super.onDestroy();
    }

    // The request is built from the selected device and token stored in the preferences, posted
    // on a background thread, and the reply is broadcast from the main thread.
    private void requestTracking() {
        SharedPreferences globalVariablesp = getSharedPreferences("globalVariablesp", Context.MODE_PRIVATE);
        SetTrackingModel setTrackingModel = new SetTrackingModel();
        // Read on every tick, so a device selected in the meantime is tracked from the next
        // request on; a missing ID is sent as -1.
        setTrackingModel.DeviceId = globalVariablesp.getInt("DeviceID", -1);
        setTrackingModel.Token = globalVariablesp.getString("Access_Token", "");
        final String json = new Gson().toJson(setTrackingModel);
        try {
            // execute throws RejectedExecutionException once the executor has been shut down,
            // which the outer catch takes.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    String result;
                    try {
                        result = new HttpURLConnectionJson("Location/Tracking", json).doPost();
                        Log.i("TrackingService", "result=" + result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = null;
                    }
                    // A failure is reported as "NetworkError", so receivers always get the extra.
                    final String trackingString = result == null ? "NetworkError" : result;
                    // Handed back to the main thread, where isRunning is kept.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendTracking(trackingString);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // The executor was shut down: the service is stopping.
            e.printStackTrace();
        }
    }

    private void sendTracking(String trackingString) {
        // Drops replies that arrive after onDestroy.
        if (!isRunning) {
            return;
        }
        Intent intent = new Intent(Constant.TrackingService_Action
                + new ToolsClass().GetPackageName(this));
        intent.setPackage(getPackageName());
        intent.putExtra("TrackingString", trackingString);
        sendBroadcast(intent);
    }
}
