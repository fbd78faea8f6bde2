/*
 * Polls the backend every eight seconds for the stored driver's unread notifications and turns
 * each new one into a sound, a system notification and, for order entries, a screen opened at
 * once. Each timer tick posts cekAutoBid to the handler. That call's reply supplies the autobid
 * flag and balance findNotification uses to decide, per entry, whether to alert directly or to
 * pass the entry through cekPaymentMethod first. Handled entries are reported back through
 * setRead. NotifIdna, IntentOrder and isRead carry state between polls so the last processed entry
 * is not alerted twice while the server still lists it as unread.
 */
package com.obdeza.driver.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obdeza.driver.InboxMessageDetail;
import com.obdeza.driver.MainActivity;
import com.obdeza.driver.MyApplication;
import com.obdeza.driver.NotifikasiDriverPopUp;
import com.obdeza.driver.OrderDetail;
import com.obdeza.driver.R;
import com.obdeza.driver.TagihanTopUp;
import com.obdeza.driver.TarikDetail;
import com.obdeza.driver.Website;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.model.User;
import com.obdeza.driver.util.SingletonVolley;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceForNotification extends Service {
    /**
     * Built with the no-argument constructor while the service object is created on the main
     * thread, so it is bound to the main looper; the timer task uses it to move each poll off the
     * Timer thread.
     */
    private Handler mHandler = new Handler();
    private Timer mTimer = null;
    /**
     * Poll period in milliseconds: 8 * 1000 = 8000, so cekAutoBid runs once every eight seconds.
     */
    public static final long NOTIFY_INTERVAL = 8 * 1000;
    private DBUser dbUser;
    private User user;
    /**
     * Stays 0 when no driver is stored locally, because onCreate only fills it when
     * dbUser.isNull() is false.
     */
    int user_id;
    /**
     * Also left null when no driver is stored; cekAutoBid returns early on a null web, which stops
     * the whole poll chain.
     */
    Website web;
    /**
     * Shared scratch field, rebuilt on every sendNotification call; only the latest built intent
     * survives.
     */
    private Intent intent;
    RequestQueue queue;
    private boolean is_development_mode;
    private HurlStack hurlStack;
    /**
     * Last enable_autobid flag and balance from the cekAutobid reply; each data element overwrites
     * them just before findNotification is called with the same values.
     */
    private int autobid;
    private double saldo;
    /**
     * notification_id of the last entry findNotification processed, kept across polls. An unread
     * entry with this id and the same intent_id is treated as already shown. cekPaymentMethod
     * resets it to 0 when its check does not complete, so the entry is handled again on the next
     * poll.
     */
    private int NotifIdna;
    /**
     * intent_id paired with NotifIdna; both must match for the duplicate check to suppress an
     * entry.
     */
    private int IntentOrder;
    /**
     * Decision flag for the current entry. It is only assigned for entries the server flags
     * unread; for entries already marked read it keeps its value from the previous entry or poll.
     */
    private boolean isRead;
    private AudioManager mgr;
    /**
     * Last amounts from cekPaymentOrder, overwritten for each data element.
     */
    private double pay_by_balance, pay_by_cash;
    /**
     * One channel id shared by all three notification paths in sendNotification.
     */
    private String CHANNEL_ID= "";


    /**
     * The service is only meant to be started; any bind attempt throws
     * UnsupportedOperationException.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    /**
     * Runs once per service instance, before any onStartCommand. It loads the stored driver,
     * builds the request queue and runs one poll straight away.
     */
    public void onCreate() {
        super.onCreate();
        dbUser = new DBUser(this);
        // Only with a stored driver are web, user and user_id set; without one they stay null or
        // 0, and cekAutoBid later returns at once.
        if (!dbUser.isNull()) {
            //takes web object
            web = new Website();
            //takes user data from Local Database
            user = dbUser.findUser();
            user_id = user.getUserId();
        }
        //get DevelopmentMode value
        is_development_mode = ((MyApplication) getApplication()).getIsDevelopmentMode();
        if (is_development_mode) {
            queue = Volley.newRequestQueue(this);
        } else {
            queue = Volley.newRequestQueue(this,hurlStack);
        }
        // First poll, independent of the timer. onStartCommand's timer also fires at delay 0, so
        // start-up normally runs two polls close together.
        cekAutoBid();
    }
    int aaa=0;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("test-bg", "jalan");
        if(mTimer  == null) {
            mTimer = new Timer();
            mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, NOTIFY_INTERVAL);
        } else {
            // Cancelling before reassigning stops the old timer thread; without it each start
            // would add another 8 s poll loop.
            mTimer.cancel();
            mTimer  = new Timer();
            mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(),0, NOTIFY_INTERVAL);
        }
        return START_STICKY;
    }
    /**
     * Runs on the Timer's own thread. It does no network work itself and only posts cekAutoBid to
     * mHandler, so the poll and its field updates happen on the handler's looper.
     */
    class TimeDisplayTimerTask extends TimerTask {
        @Override
        public void run() {
            // hand the check over to the service's handler
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    cekAutoBid();
                }
            });
        }
    }

    /**
     * Fetches the unread list for user_id and decides, entry by entry, whether to alert. is_bid
     * and saldoNya come from cekAutoBid; both are 0 when that call did not report success. The
     * method returns at once and the work happens in the response callback. Errors are ignored,
     * and the next timer tick simply asks again.
     */
    public void findNotification(final int is_bid, final double saldoNya) {
        if (!dbUser.isNull()) {
            String url = web.getNewDomain()+"/notification/find_unread/" + user_id + "/2?hash="+web.getHash();
            Log.d("testnotif",url);
            JsonArrayRequest jsonArrayRequest;
            jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    Log.d("testnotif2",""+ MainActivity.statusNaStatic + " / "+is_bid+" / "+response);
                    try {
                        //loop through the array
                        for (int i = 0; i < response.length(); i++) {
                            // getString and getInt throw JSONException on a missing or mistyped
                            // field, which ends the loop in the catch below; later entries wait
                            // for the next poll.
                            JSONObject product = response.getJSONObject(i);
                            String title =  product.getString("title");
                            String message =  product.getString("message");
                            int notification_id = product.getInt("notification_id");
                            int ekstraNa = product.getInt("extra");
                            int intentna = product.getInt("intent_id");
                            int is_order = product.getInt("is_order");
                            String timestampNa = product.getString("timestamp");
                            if(response.length()== 0){

                            } else {
                                int isreadNa = product.getInt("is_read");

                                // Example: poll A returns id 42 with intent 6; it is alerted, and
                                // NotifIdna becomes 42 and IntentOrder 6. If poll B, eight seconds
                                // later, still lists 42/6 as unread, isRead becomes true and no
                                // second alert is raised. The same id with a different intent_id
                                // counts as new.
                                if(isreadNa == 0) {
                                    // same notification as the previous one counts as already shown
                                    if(product.getInt("notification_id") == NotifIdna){
                                        if(intentna == IntentOrder){
                                            isRead = true;
                                        } else {
                                            isRead = false;

                                        }
                                    } else {
                                        isRead = false;
                                    }
                                }
                            }
                            Log.d("isRead?",isRead+" <statusna");
                            // isRead is set to true at once, so a following entry already marked
                            // read on the server is also skipped, because that entry never
                            // reassigns the flag.
                            if(!isRead) {
                                isRead = true;
                                // With autobid on, or MainActivity.statusNaStatic at 1, every
                                // intent except 16 is alerted only after cekPaymentMethod checks
                                // the order's payment split against the balance; intent 16
                                // bypasses that check.
                                if(is_bid == 1 || MainActivity.statusNaStatic == 1) {
                                    if(intentna == 16) {
                                        sendNotification(title, message, intentna,ekstraNa,is_order,notification_id,timestampNa,is_bid);
                                        // setRead is sent right after the alert, without waiting
                                        // for the driver to open it.
                                        setRead(notification_id);
                                    } else {
                                        cekPaymentMethod(title, message,intentna,ekstraNa,is_order,notification_id,timestampNa,is_bid,saldoNya);
                                    }

                                } else {
                                    // Otherwise intent 6 is shown with a fixed text instead of the
                                    // server message; all other intents are shown as sent.
                                    if (intentna == 6) {
                                        sendNotification(title, "Ada order baru, silakan untuk mengambilnya", intentna, ekstraNa, is_order, notification_id, timestampNa, is_bid);
                                        setRead(notification_id);
                                    } else {
                                        sendNotification(title, message, intentna, ekstraNa, is_order, notification_id, timestampNa, is_bid);
                                        setRead(notification_id);
                                    }
                                }
                                Log.d("testnotifid", message + "");
                            }
                            // Recorded after the decision for every entry, so the last element of
                            // the array is the one the next poll compares against.
                            NotifIdna = product.getInt("notification_id");
                            IntentOrder = product.getInt("intent_id");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            // Goes through the shared SingletonVolley queue, while cekAutoBid and setRead use the
            // service's own queue.
            SingletonVolley.getInstance(getApplicationContext()).addToRequestQueue(jsonArrayRequest);
        }
    }

    /**
     * Asks the server for the payment split of order ekstraNa and alerts only when the driver's
     * balance saldoNya covers the cut taken from the cash part. setRead is sent in every branch
     * except the one where both amounts and saldoNya are 0, in which nothing is sent. The reply
     * arrives after findNotification's loop has finished, so NotifIdna then holds the last entry
     * of that poll.
     */
    void cekPaymentMethod(final String title, final String message, final int intentNa, final int ekstraNa, final int is_order, final int notification_id, final String timestampNa, final int is_bid, final double saldoNya){
        final String url = web.getNewDomain()+"/ordertransport/cekPaymentOrder?hash="+ web.getHash();
        Log.d("test",url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("test",response);
                try {
                    // A missing prilude or status throws, landing in the catch below.
                    JSONObject obj = new JSONObject(response);
                    JSONObject jsonObj = obj.getJSONObject("prilude");
                    String status = jsonObj.getString("status");
                    jsonObj.getString("message");
                    if (status.equalsIgnoreCase("success")) {
                        if (jsonObj.has("data")) {
                            JSONArray json = jsonObj.getJSONArray("data");
                            // Each data element is judged on its own, so several elements could
                            // raise several alerts for one notification.
                            for (int i = 0; i < json.length(); i++) {
                                JSONObject obj1 = json.getJSONObject(i);
                                pay_by_cash = obj1.getDouble("pay_by_cash");
                                pay_by_balance = obj1.getDouble("pay_by_balance");
                                // 10% of the cash part must be covered by the balance
                                double potongan_admin = (pay_by_cash * 10 / 100);
                                // Example: pay_by_cash 50000 gives potongan_admin 5000. With
                                // saldoNya 4000, only setRead runs and the driver is never
                                // alerted; with saldoNya 6000, the alert is shown. Cash-only
                                // orders (pay_by_balance 0) take the same test in the third
                                // branch.
                                if (pay_by_balance != 0 && pay_by_cash != 0) {
                                    if (potongan_admin <= saldoNya) {
                                        sendNotification(title, message, intentNa, ekstraNa, is_order, notification_id, timestampNa, is_bid);
                                        setRead(notification_id);
                                    } else {
                                        setRead(notification_id);
                                    }
                                } else if (pay_by_balance != 0 && pay_by_cash == 0) {
                                    sendNotification(title, message, intentNa, ekstraNa, is_order, notification_id, timestampNa, is_bid);
                                    setRead(notification_id);
                                } else if (pay_by_balance == 0 && pay_by_cash != 0) {
                                    if (potongan_admin <= saldoNya) {
                                        sendNotification(title, message, intentNa, ekstraNa, is_order, notification_id, timestampNa, is_bid);
                                        setRead(notification_id);
                                    } else {
                                        setRead(notification_id);
                                    }
                                } else if (pay_by_cash != 0 && saldoNya == 0) {
                                    setRead(notification_id);
                                } else if (saldoNya != 0) {
                                    sendNotification(title, message, intentNa, ekstraNa, is_order, notification_id, timestampNa, is_bid);
                                    setRead(notification_id);
                                }

                            }
                        }
                    } else if (NotifIdna == notification_id) {
                        // not checked: the next poll takes the notification again
                        NotifIdna = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure takes the same route as a non-success status. Clearing
                    // NotifIdna lets the next poll pick the entry up again, and the id check keeps
                    // a value set by a later entry from being wiped.
                    if (NotifIdna == notification_id) NotifIdna = 0;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d( "error", "Gagal terhubung ke server");
                error.printStackTrace();
                // A network failure, or a timeout after the single retry, also re-arms the entry
                // for the next poll.
                if (NotifIdna == notification_id) NotifIdna = 0;
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The entry's extra field is sent as the order id.
                params.put("order_transport_id", ""+ekstraNa);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // 20 s timeout, one retry, multiplier 1.0. DefaultRetryPolicy adds timeout × multiplier on
        // each retry, so the second attempt waits 40 s and the worst case is about 60 s before
        // onErrorResponse.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                1,
                1.0f));

        SingletonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Head of every poll: posts user_id to cekAutobid and, on success, calls findNotification once
     * per data element with that element's enable_autobid and balance. A reply with any other
     * status still polls notifications with 0 and 0. A failed request or an unparsable reply skips
     * notifications for this tick.
     */
    void cekAutoBid(){
        // web is only set when a driver is stored; with none there is nobody to poll for
        if (web == null) return;
        final String url = web.getNewDomain()+"/driver/cekAutobid?hash="+ web.getHash();
        Log.d("testbid2",url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("testbid2",response);
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONObject jsonObj = obj.getJSONObject("prilude");
                    String status = jsonObj.getString("status");
                    String message = jsonObj.getString("message");

                    if(status.equalsIgnoreCase("success")){
                        if(jsonObj.has("data")) {
                            JSONArray json = jsonObj.getJSONArray("data");
                            // Each data element triggers its own find_unread request, so one tick
                            // can run findNotification several times.
                            for (int i = 0; i < json.length(); i++) {
                                JSONObject obj1 = json.getJSONObject(i);

                                autobid = obj1.getInt("enable_autobid");
                                saldo = obj1.getDouble("balance");
                                int booking_status = obj1.getInt("status");
                                findNotification(autobid,saldo);
                            }
                        }
                    } else {
                        findNotification(0,0);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d( "error", "Gagal terhubung ke server");
                error.printStackTrace();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", ""+user_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                1,
                1.0f));

        // Uses the service's own queue built in onCreate, not SingletonVolley.
        queue.add(stringRequest);
    }

    /**
     * Sets the music stream to the absolute index val, with flags 0 so no volume UI appears. It
     * then plays the bundled notifikasi_order sound through MediaPlayer, which overwrites the
     * driver's media volume each time an alert fires.
     */
    private void beep(int val) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Use media volume level
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, val, 0);
        Uri alarmSound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.notifikasi_order);
        RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), alarmSound);
        mp.start();
    }

    /**
     * Raises the alert for one entry along three paths chosen by is_order and is_bid. Order
     * entries (is_order 1) open a screen immediately via startActivity and also post a
     * high-importance notification. Other entries only post a notification whose tap target is
     * picked from intentNa. In all paths the notification id is ekstraNa, so a newer alert for the
     * same order replaces the older one, and all entries with ekstraNa 0 share id 0.
     */
    public void sendNotification(final String title, final String message, final int intentNa, final int ekstraNa, final int is_order, final int notification_id, final String timestamp, final int is_bid) {
        // Runs before any branch, so every call changes the media volume and plays the sound,
        // besides the sound attached to the notification itself.
        beep(15);
        if(intentNa == 14) {
            Log.d("ningal_intent",""+intentNa);
        } else {
            Log.d("ningal_intent",""+intentNa);
        }
        if(is_order == 1){
            if(is_bid == 1){
                // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called from a
                // Service context rather than an Activity.
                intent = new Intent(this, OrderDetail.class);
                intent.putExtra("order_transport_id", ekstraNa);
                intent.putExtra("detail", 1);
                intent.putExtra("is_bid", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Request code ekstraNa keeps the PendingIntents of different orders apart. With
                // FLAG_UPDATE_CURRENT, a second alert for the same order rewrites the extras of
                // the existing one.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, ekstraNa, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                Uri alarmSound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.notifikasi_order);
                NotificationManager notificationManagerNa = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                NotificationCompat.Builder notificationBuilderNa;
                // Channels exist only from API 26; below that, the builder's priority, vibration
                // and sound apply. Creating a channel that already exists keeps its original
                // importance, and every path uses the same CHANNEL_ID, so whichever path first
                // creates it on a device fixes HIGH or DEFAULT importance.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannelNa = new NotificationChannel(CHANNEL_ID, "My Notifications", NotificationManager.IMPORTANCE_HIGH);

                    // Configure the notification channel.
                    NotificationChannelGroup channelGroup = new NotificationChannelGroup(CHANNEL_ID, "My Notifications");
                    notificationManagerNa.createNotificationChannelGroup(channelGroup);
                    notificationChannelNa.setDescription("Channel description");
                    notificationChannelNa.enableLights(true);
                    notificationChannelNa.setLightColor(Color.RED);
                    notificationChannelNa.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                    notificationChannelNa.enableVibration(true);
                    notificationManagerNa.createNotificationChannel(notificationChannelNa);
                }

                NotificationCompat.Style style= new NotificationCompat.BigTextStyle().bigText(message);
                // setDefaults, setPriority and setVisibility are each called more than once; every
                // call replaces the earlier value, so DEFAULT_ALL, PRIORITY_HIGH and public
                // visibility are what apply.
                notificationBuilderNa = new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setVibrate(new long[]{0, 100, 100, 100, 100, 100})
                        .setSound(alarmSound)
                        .setSmallIcon(R.drawable.ic_logo_na)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo_na))
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setStyle(style)
                        .setContentIntent(pendingIntent)
                        .setVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManagerNa.notify(ekstraNa, notificationBuilderNa.build());
                Log.d("masukorderTrans", ekstraNa + "");
            } else {
                // Order entries without autobid still open a screen at once: OrderDetail for
                // intent 14, without the is_bid extra, and NotifikasiDriverPopUp for any other
                // intent.
                if(intentNa == 14) {
                    intent = new Intent(this, OrderDetail.class);
                    intent.putExtra("order_transport_id", ekstraNa);
                    intent.putExtra("detail", 1);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    intent = new Intent(this, NotifikasiDriverPopUp.class);
                    intent.putExtra("order_transport_id", ekstraNa);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                // Only the tap target changes here. With ekstraNa 0, intent 11 opens
                // InboxMessageDetail with the message contents and anything else opens
                // MainActivity. With a non-zero ekstraNa, tapping reopens the screen just started.
                if(ekstraNa == 0 && intentNa == 11){
                    intent = new Intent(this, InboxMessageDetail.class);
                    intent.putExtra("id", notification_id);
                    intent.putExtra("isread", 0);
                    intent.putExtra("title", title);
                    intent.putExtra("message", message);
                    intent.putExtra("timestamp", timestamp);
                    // The per-id action makes each inbox intent distinct for PendingIntent
                    // matching, which ignores extras. Without it, two inbox alerts with request
                    // code 0 would share one PendingIntent and both would open the latest message.
                    intent.setAction("dummy_unique_action_identifyer"+notification_id);
                } else if(ekstraNa == 0){
                    intent = new Intent(this, MainActivity.class);
                }
                PendingIntent pendingIntent = PendingIntent.getActivity(this, ekstraNa, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                Uri alarmSound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.notifikasi_order);
                NotificationManager notificationManagerNa = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                NotificationCompat.Builder notificationBuilderNa;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannelNa = new NotificationChannel(CHANNEL_ID, "My Notifications", NotificationManager.IMPORTANCE_HIGH);

                    // Configure the notification channel.
                    NotificationChannelGroup channelGroup = new NotificationChannelGroup(CHANNEL_ID, "My Notifications");
                    notificationManagerNa.createNotificationChannelGroup(channelGroup);
                    notificationChannelNa.setDescription("Channel description");
                    notificationChannelNa.enableLights(true);
                    notificationChannelNa.setLightColor(Color.RED);
                    notificationChannelNa.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                    notificationChannelNa.enableVibration(true);
                    notificationManagerNa.createNotificationChannel(notificationChannelNa);
                }

                NotificationCompat.Style style = new NotificationCompat.BigTextStyle().bigText(message);
                notificationBuilderNa = new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setVibrate(new long[]{0, 100, 100, 100, 100, 100})
                        .setSound(alarmSound)
                        .setSmallIcon(R.drawable.ic_logo_na)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo_na))
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setStyle(style)
                        .setContentIntent(pendingIntent)
                        .setVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManagerNa.notify(ekstraNa, notificationBuilderNa.build());
                Log.d("masukorderTrans", ekstraNa + "");
            }

        } else {
            // Non-order entries start no activity. intentNa picks the tap target: 5 gives
            // MainActivity on a cleared task; 6 gives OrderDetail, 7 TagihanTopUp and 8
            // TarikDetail, all keyed by ekstraNa; anything else gives MainActivity.
            if(intentNa == 5) {
                intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else if(intentNa == 6){
                intent = new Intent(this, OrderDetail.class);
                intent.putExtra("order_transport_id", ekstraNa);
                intent.putExtra("detail", 1);
                intent.setAction("dummy_unique_action_identifyer"+ekstraNa);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else if(intentNa == 7){
                intent = new Intent(this, TagihanTopUp.class);
                intent.putExtra("idNa", ekstraNa);
                intent.setAction("dummy_unique_action_identifyer"+ekstraNa);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else if(intentNa == 8){
                intent = new Intent(this, TarikDetail.class);
                intent.putExtra("idNa", ekstraNa);
                intent.setAction("dummy_unique_action_identifyer"+ekstraNa);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                intent = new Intent(this, MainActivity.class);
            }

            // The same ekstraNa 0 override as in the order path; it wins over the choice above,
            // so, for example, intent 6 with ekstraNa 0 opens MainActivity.
            if(ekstraNa == 0 && intentNa == 11){
                intent = new Intent(this, InboxMessageDetail.class);
                intent.putExtra("id", notification_id);
                intent.putExtra("isread", 0);
                intent.putExtra("title", title);
                intent.putExtra("message", message);
                intent.putExtra("timestamp", timestamp);
                intent.setAction("dummy_unique_action_identifyer"+notification_id);
            } else if(ekstraNa == 0){
                intent = new Intent(this, MainActivity.class);
            }
            // Request code is 0 for every non-order alert, so the per-id actions are what keep the
            // OrderDetail, TagihanTopUp, TarikDetail and inbox PendingIntents apart; plain
            // MainActivity intents all share one.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Uri alarmSound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.notifikasi_order);
            NotificationManager notificationManagerNa = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationCompat.Builder notificationBuilderNa;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // IMPORTANCE_DEFAULT here, against HIGH in the order paths; it only takes effect
                // if this path creates the channel first.
                NotificationChannel notificationChannelNa = new NotificationChannel(CHANNEL_ID, "My Notifications", NotificationManager.IMPORTANCE_DEFAULT);
                NotificationChannelGroup channelGroup = new NotificationChannelGroup(CHANNEL_ID, "My Notifications"); // The user-visible name of the group.
                notificationManagerNa.createNotificationChannelGroup(channelGroup);
                notificationChannelNa.setDescription("Channel description");
                notificationChannelNa.enableLights(true);
                notificationChannelNa.setLightColor(Color.RED);
                notificationChannelNa.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                notificationChannelNa.enableVibration(true);
                notificationManagerNa.createNotificationChannel(notificationChannelNa);
            }

            NotificationCompat.Style style= new NotificationCompat.BigTextStyle().bigText(message);
            notificationBuilderNa = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setVibrate(new long[]{0, 100, 100, 100, 100, 100})
                    .setSound(alarmSound)
                    .setSmallIcon(R.drawable.ic_logo_na)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo_na))
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setPriority(4)
                    .setStyle(style)
                    .setContentIntent(pendingIntent)
                    .setVisibility(Notification.VISIBILITY_PUBLIC);
            // Non-order alerts with the same ekstraNa replace each other, and those with ekstraNa
            // 0 also replace any order alert posted under id 0.
            notificationManagerNa.notify(ekstraNa, notificationBuilderNa.build());
        }
    }
    /**
     * POST of one notification_id. The reply is ignored and a failure is only printed; beyond
     * Volley's single retry nothing resends it, so the local NotifIdna/IntentOrder check is then
     * the only guard against a repeat alert.
     */
    public void setRead(final int notification_id) {

        // Requires web to be non-null; every call path starts at cekAutoBid, which returns early
        // without it.
        final String url = web.getNewDomain()+"/notification/set_read?hash="+web.getHash();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("notification_id", String.valueOf(notification_id));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                1,
                1.0f));

        queue.add(stringRequest);
    }

    /**
     * Nulling mTimer lets the next onStartCommand take the fresh-timer branch; calling this again
     * with no timer does nothing.
     */
    public void stoptimertask() {
        //stop the timer, if it's not already null

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A failure to send the broadcast is only printed, so stoptimertask below still runs and
        // no poll outlives the service.
        try
        {
            sendBroadcast(new Intent("com.bangjekdriver.service.RestartBroadcastService"));
        }
        catch(Exception e){
            e.printStackTrace();
        }
        stoptimertask();
    }
}
