/*
 * Runs a polling loop that, while the local IS_ONLINE setting is true, POSTs the driver id to a
 * status endpoint every 30 seconds and, when that endpoint answers 1, fetches the order list for
 * the driver's position and posts a notification with the count. A Timer thread fires each tick
 * and hands the work to the main thread through a Handler. isActiveOrder stores driver_id in a
 * field that getData reads afterwards. latitude and longitude are fixed once in onCreate, from the
 * most accurate last-known location or from fallback coordinates.
 */
package com.obdeza.driver;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.obdeza.driver.db.DBSetting;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.SettingApp;
import com.obdeza.driver.model.User;
import com.obdeza.driver.util.RandomHash;
import com.obdeza.driver.util.SingletonVolley;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class TimeService extends IntentService {

    private int driver_type;

    /**
     * Set from the stored user by isActiveOrder on every tick and read by getData when it builds
     * its URL, so getData must run after isActiveOrder has filled it.
     */
    private int driver_id;
    /**
     * Count from the last order-list response; sendNotification reads it for the text, so it must
     * be set before that call.
     */
    private int jumlah_order;
    private Location mLastLocation;
    /**
     * Filled once in onCreate and never refreshed, so every order query sends the same position
     * for the life of the service.
     */
    private Double latitude;
    private Double longitude;
    private SettingApp settingApp;
    private DBSetting dbSetting;

    /**
     * Passed as the period to scheduleAtFixedRate, so ticks start 30000 ms apart.
     */
    public static final long NOTIFY_INTERVAL = 30*1000; // 0,5 dalam menit
    // timer handling
    private Timer mTimer = null;

    // posts timer ticks to the main thread
    private Handler mHandler = new Handler();
    /**
     * Supplies the hash query value for each status request.
     */
    private RandomHash randomHash;

    /**
     * The name goes to IntentService for its worker thread; the polling itself is driven by the
     * timer, not by intents.
     */
    public TimeService() {
        super("notification");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        dbSetting = new DBSetting(this);
        // Resolved once: the most accurate cached fix among enabled providers, or null when there
        // is no fix or no location permission.
        mLastLocation = getLastKnownLocation();
        if(mLastLocation!=null){
            latitude = mLastLocation.getLatitude();
            longitude = mLastLocation.getLongitude();
        }else{
            // Without a fix, these fixed coordinates are used for every order query.
            latitude = -2.56314;
            longitude = 140.693681;
        }
        randomHash = new RandomHash();
        // cancel if already existed
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            mTimer = new Timer();
        }
        // schedule task
        mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, NOTIFY_INTERVAL);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and restarts the timer. super is not called, so started intents are not
        // queued for onHandleIntent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further ticks; requests already in the Volley queue still complete and can still
        // post a notification.
        mTimer.cancel();
    }

    public void sendNoInternet(){

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Does nothing when no user is stored. Otherwise it POSTs driver_id as a form field. A body of
     * 1 (any case) chains into getData, 2 is only logged and any other body is ignored. A network
     * error only prints the trace and calls the empty sendNoInternet.
     */
    public void isActiveOrder(){
        DBUser dbUser = new DBUser(TimeService.this);
        if(!dbUser.isNull()){
            User user = dbUser.findUser();
            driver_id = user.getUserId();
            driver_type = user.getDriverType();
            Website website = new Website();
            String url = website.getDomain()+"/klik_driver_is_narik.php?hash="+randomHash.getRandomHash();
            StringRequest jsonRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    if(result.equalsIgnoreCase("2")) {
                        Log.d("test", "disini");
                    }else if(result.equalsIgnoreCase("1")){
                        getData();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    sendNoInternet();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("driver_id",""+ driver_id);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-Type","application/x-www-form-urlencoded");
                    return params;
                }
            };
            int socketTimeout = 1000 * 20;//20 seconds
            // Up to 20 s wait and one retry; a lost reply can cause a second status query.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

            RequestQueue requestQueue = SingletonVolley.getInstance(TimeService.this).getRequestQueue();
            jsonRequest.setRetryPolicy(policy);
            requestQueue.add(jsonRequest);

        }
    }

    public void getData(){

        Website website = new Website();
        // driver_id and the position go into the path. Example: driver 7 at 1.5, 2.25 gives
        // .../new_active_order/7/1.5/2.25?hash=...
        String url = website.getNewDomain() + "/ordertransport/new_active_order/"+ driver_id +"/"+latitude+"/"+longitude+"?hash=" + website.getHash();

        Log.d("test","TimeService,findCartDetail:url="+ url);
        JsonArrayRequest jArr = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    //loop through each json object
                    jumlah_order  = 0;
                    // Counts the array entries. getJSONObject throws when an entry is not an
                    // object, which abandons the count and skips the notification. Example: three
                    // objects give jumlah_order 3 and one notification.
                    for (int i = 0; i < response.length(); i++) {
                        response.getJSONObject(i);
                        jumlah_order = jumlah_order+1;
                    }
                    // An empty array posts nothing, so an earlier notification stays until the
                    // user clears it.
                    if(jumlah_order>0){
                        sendNotification();
                    }
                    Log.d("test","TimeService.findCartDetail:jumlah_oder="+ jumlah_order);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Failures are dropped; the next tick tries again.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        RequestQueue requestQueue = SingletonVolley.getInstance(TimeService.this).getRequestQueue();
        // Caching is off so each tick gets the server's current list rather than a stored reply.
        jArr.setShouldCache(false);
        requestQueue.add(jArr);
    }

    public void sendNotification() {
        Intent intent = new Intent(this, OrderBaru.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT: the pending intent can open OrderBaru once. CLEAR_TOP
        // reuses an existing OrderBaru by clearing the activities above it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, /* Request code */ 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_logo)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_logo))
                .setColor(getResources().getColor(R.color.merah))
                .setContentTitle("MoveApp Driver")
                .setContentText("Ada "+ jumlah_order +" order sedang menunggu driver." )
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setDefaults( Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setPriority(4)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 1 replaces the previous order notification instead of adding one per tick,
        // so only the latest count is shown.
        notificationManager.notify(1, notificationBuilder.build());
    }

    /**
     * run fires on the Timer's background thread and only forwards to the main thread. The
     * settings read and the request creation therefore happen there. mHandler was created while
     * the service was being constructed on the main thread.
     */
    class TimeDisplayTimerTask extends TimerTask {

        @Override
        public void run() {
            // run on the main thread
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Read on every tick, so switching IS_ONLINE takes effect within 30 s without
                    // restarting the service; only the value true (any case) starts a poll.
                    settingApp = dbSetting.findSetting("IS_ONLINE");
                    if(settingApp.getValue().equalsIgnoreCase("true")) {
                        isActiveOrder();
                        Log.d("test", "TimeService.timerTask=online");
                    }else{
                        Log.d("test", "TimeService.timerTask=offline");
                    }

                }
            });
        }
    }

    /**
     * Returns the fix with the smallest accuracy radius among enabled providers; e.g. gps at 12 m
     * and network at 40 m yields the gps fix. Returns null if neither fine nor coarse location is
     * granted, if no provider is enabled, or if none has a cached fix.
     */
    private Location getLastKnownLocation() {
        LocationManager mLocationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            if ( ActivityCompat.checkSelfPermission(TimeService.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(TimeService.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

}
