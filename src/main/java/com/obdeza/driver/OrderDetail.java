/*
 * Driver screen that loads one transport order from the server, shows its customer, addresses,
 * prices, progress steps and, for food orders, the restaurant menu, and lets the driver move the
 * order through its statuses. onCreate builds two bottom-sheet dialogs, binds the views, calls
 * getOrderData and attaches the click handlers. getOrderData writes the shared fields status,
 * order_type, phone and coordinates that the buttons, setDialogButton, setMapMarker and runDelay
 * read afterwards. The order actions post to the server and, on success, notify the customer and
 * then reload or leave the screen. While the screen is open, one Handler runs a 5-second status
 * poll, a one-off location upload and, during status 2, a 4-second loop that moves the driver
 * marker.
 */
package com.obdeza.driver;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.obdeza.driver.adapter.RestaurantCartAdapter2;
import com.obdeza.driver.db.DBUser;
import com.obdeza.driver.lib.MapViewScrollable;
import com.obdeza.driver.model.FoodOrderMenu;
import com.obdeza.driver.util.MapUtils;
import com.obdeza.driver.util.ScreenSize;
import com.obdeza.driver.util.SingletonVolley;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that mapView.getMapAsync(this) in onCreate delivers the map to
 * onMapReady, which stores it in mMap; until that happens, setMapMarker draws nothing and starts
 * no loops.
 */
public class OrderDetail extends AppCompatActivity implements OnMapReadyCallback {

    private Toolbar toolbar;
    private TextView tv_error, tv_fullname_konsumen, tv_pembayaran, tv_status, tv_destination_address, tv_destination_address_detail, tv_title, tv_price, tv_distance, tv_order_type_teks;
    private ProgressBar loading_bar;
    private ImageButton ib_more;
    private Button btnPickupOrder, btnMenaikan, btnMenurunkan, btnAntarkan;

    /**
     * status holds the server's status code for the order as last read by getOrderData. order_type
     * selects the service kind, with 1 to 5 told apart below. is_bid comes from the launching
     * intent; when it is 1, an order still at status 1 is picked up automatically.
     */
    private int orderTransportId, status, order_type, is_bid;
    /**
     * Static, so shared by all instances. These are the last coordinates taken for the driver,
     * written by the pickup button, the automatic pickup and sendLocationDriver. pickOrder,
     * changeOrderStatus and cancelOrderWithStatus send them as lat and lng. Until one of those
     * writers runs they are null, and String.valueOf then produces the text null.
     */
    private static Double latitude, longitude;
    private Location mLastLocation;
    private ImageView iv_icon, ivSts1, ivSts2, ivSts3, ivSts4, ivSts5;

    private RefreshLayout swipeRefresh;
    private ScreenSize screenSize;
    /**
     * Static map handle, set in onMapReady. setMapMarker and getLocation check it for null before
     * drawing.
     */
    private static GoogleMap mMap;
    private MapViewScrollable mapView;

    /**
     * destination_loc_* and pick_up_loc_* feed the navigation links. distanceInMeters is the
     * server's distance value; it is shown with a KM suffix and sent back as the distance
     * parameter in pickOrder.
     */
    private double destination_loc_lat, destination_loc_lng, distanceInMeters;
    private double pick_up_loc_lat, pick_up_loc_lng;
    /**
     * total_price keeps the server's text so it can be forwarded as-is to EndOrderActivity and
     * cancelOrderWithStatus. phone is the customer's number, used by the call and SMS buttons.
     */
    private String total_price, phone;
    private double pay_by_cash, pay_by_balance;
    private String ConsumerName = "";
    private String ConsumerImage = "";

    private DialogPlus dialogPlus, dialogPlusMenu;
    private TextView tvDialogFullnameKonsumen, tvDialogPickUpAddress, tvDialogPickUpAddressDetail, tvDialogDestiantionAddress, tvDialogDestiantionAddressDetail, tvDialogDistance, tvDialogPrice;
    private ImageButton ibDialogCancel, ibDialogPhone, ibDialogSms, ibDialogChat, ibDialogWhatsApp, ib_navigation;
    /**
     * The signed-in driver's id from the local DBUser store. It keys the detail request, is
     * compared with the order's driver_id, and is sent by sendLocation and getLocation.
     */
    private int userId;
    /**
     * Filled from the same keys as the pick_up_loc_* and destination_loc_* fields. These copies
     * place the map pins and are handed to EndOrderActivity.
     */
    private double pickUpLat, pickUpLng, destinationLat, destinationLng;
    private String username;
    /**
     * The order's user_id, that is, the customer. Both sendNotification and sendNotificationPick
     * address their pushes to this id.
     */
    private int costumer_id;
    private int driver_id;
    private String Driver;
    /**
     * startPosition is where the next marker slide begins. startBikeAnimation moves it along with
     * the marker on every frame, so each 4-second tick measures from where the marker was last
     * drawn.
     */
    private LatLng startPosition;
    private LatLng endPosition;

    private LinearLayout llTotalFood, llPriceDisc, llTotalHarga, llTotalFoodDialog, llShowDetailFood, kelompok, llDetailJasa, llShowDetail, llCash, llPay;
    private TextView tvTotalFoodNa, tvTotalPriceNa, tvOngkosKirimFood, tvPriceFoodDialog, tvHargaDialog, tv_price_disc, tvKeternganShow, tvNameSender, tvNoHpSender, tvNameReceiver, tvNoHpReceiver, tvNote, tvDisc, tvPaymentByCash, tvPaymentByPay;
    private ImageButton ib_more_dialog_na, bt_more;
    private ImageView ivBackMenu, ivCloseOrder;
    private ImageView ivCloseMenu;
    private ExpandableHeightListView lvMenu;
    private RecyclerView rv_item;
    private SimpleDraweeView ivRestoImage, ivprofile;
    private TextView tvRestoName, tvRestoAddress, tvSubTotal, tvTotalDisc, tvSubTotalDisc, tvOngkosKirim, tvTotal;
    /**
     * Menu lines of a food order; getMenu rebuilds the list and RestaurantCartAdapter2 shows it.
     */
    private List<FoodOrderMenu> listMenu = new ArrayList<>();
    /**
     * Delivery fee taken from the order's price, truncated to int by getInt; getMenu adds it to
     * the food total.
     */
    private int priceOngkos;

    /**
     * True until the first tick of setLocationDriver adds the moving driver marker. It is never
     * set back, so after a pull-to-refresh the marker created by setMapMarker is the one that gets
     * animated.
     */
    private boolean isFirstPosition = true;
    private static final Object MarkerAnimation = 0;

    private int jumlahMenit = 0;

    private double driverLat, driverLng;

    /**
     * Replaced by setMapMarker, by the first loop tick and by getLocation; startBikeAnimation
     * moves whichever marker the field holds at that moment.
     */
    private Marker markerDriver;
    /**
     * One main-thread Handler carries the marker loop, the delayed location upload and the status
     * poll. A single removeCallbacksAndMessages(null) call therefore stops all three.
     */
    private Handler handler;
    private Location locationAwal;
    private float v;
    private double lat, lng;
    private DBUser dbUser;
    private static final long ANIMATION_TIME_PER_ROUTE = 3000;

    private int jumlahJam = 0;

    private int user_id;
    private double total_price_trans;

    /**
     * Holds the intent for the NotifikasiAutobidPopUp screen, which is started after a successful
     * automatic pickup.
     */
    private Intent intent;

    /**
     * Firebase reference to the order's chat node, named MoveOrder_<id>. This is the same room
     * name that is passed to Chat.
     */
    private DatabaseReference root;

    /**
     * The order of steps matters. Both DialogPlus sheets must exist before setLayout looks up
     * their child views. setLayout must fill the view fields before any getOrderData callback
     * writes to them. setKlik attaches listeners to views that setLayout has found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_detail);

        // Created first because setMapMarker and runDelay, reached from getOrderData's callback,
        // post to it.
        handler = new Handler();

        // Needed by setLayout for the icon size and by the map height below, so it is built before
        // either runs.
        screenSize = new ScreenSize(OrderDetail.this);

        dbUser = new DBUser(OrderDetail.this);
        // The stored user is read once per field; the id keys the detail URL and is matched
        // against the order's driver_id later.
        userId = dbUser.findUser().getUserId();
        username = dbUser.findUser().getEmail();

        Intent i = getIntent();
        // If the extra is absent, the order id defaults to 0. is_bid defaults to 0, which takes
        // the manual pickup path.
        orderTransportId = i.getIntExtra("order_transport_id", 0);
        is_bid = i.getIntExtra("is_bid", 0);

        mapView = findViewById(R.id.location_map);
        // The MapView gets its create and resume calls here and from the lifecycle overrides
        // below. getMapAsync answers later through onMapReady.
        mapView.onCreate(savedInstanceState);

        if (mapView != null) {
            mapView.onCreate(null);
            mapView.onResume();
            mapView.getMapAsync(this);
            // The map is made as tall as the screen height that ScreenSize reports.
            mapView.getLayoutParams().height = screenSize.getHeight();
        }

        new ScreenSize(this);

        // Bottom sheet for the order's contact, address and price details. It is not expanded,
        // uses full width and content height, and slides in and out from the bottom.
        dialogPlus = DialogPlus.newDialog(OrderDetail.this)
                .setContentHolder(new ViewHolder(R.layout.dialog_order))
                .setExpanded(false).setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setInAnimation(R.anim.slide_in_bottom)
                .setOutAnimation(R.anim.slide_out_bottom)
                .create();

        // Second sheet for a food order's restaurant and menu. The handlers in setKlik swap
        // between this sheet and the order sheet.
        dialogPlusMenu = DialogPlus.newDialog(OrderDetail.this)
                .setContentHolder(new ViewHolder(R.layout.dialog_order_food))
                .setExpanded(false)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setInAnimation(R.anim.slide_in_bottom)
                .setOutAnimation(R.anim.slide_out_bottom)
                .create();

        setLayout();
        getOrderData();
        setKlik();

    }

    /**
     * Binds the activity views and, through DialogPlus.findViewById, the views inside both sheets,
     * so both sheets must already exist. Every later method writes to these fields without null
     * checks.
     */
    public void setLayout() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);
        tv_error = findViewById(R.id.tv_error);
        tv_fullname_konsumen = findViewById(R.id.tv_fullname_konsumen);
        tv_pembayaran = findViewById(R.id.tv_pembayaran);
        tv_status = findViewById(R.id.tv_status);
        tv_destination_address = findViewById(R.id.tv_destination_address);
        tv_destination_address_detail = findViewById(R.id.tv_destination_address_detail);
        tv_title = findViewById(R.id.tv_title);
        tv_price = findViewById(R.id.tv_price);
        tv_distance = findViewById(R.id.tv_distance);
        tv_order_type_teks = findViewById(R.id.tv_order_type_teks);
        ib_more = findViewById(R.id.ib_more);
        loading_bar = findViewById(R.id.loading_bar);
        btnPickupOrder = findViewById(R.id.btn_pick_order);
        btnMenaikan = findViewById(R.id.btn_menaikan);
        btnMenurunkan = findViewById(R.id.btn_menurunkan);
        iv_icon = findViewById(R.id.iv_icon);
        // The service icon is a square one seventh of the screen width. For example, a 1080 px
        // wide screen gives 154 px, because integer division drops the fraction.
        iv_icon.getLayoutParams().width = screenSize.getWidth() / 7;
        iv_icon.getLayoutParams().height = screenSize.getWidth() / 7;

        swipeRefresh = findViewById(R.id.refreshLayout);
        btnAntarkan = findViewById(R.id.btnAntarkan);

        tv_price_disc = findViewById(R.id.tv_price_disc);

        tvTotalFoodNa = findViewById(R.id.tvTotalFood);
        tvTotalPriceNa = findViewById(R.id.tvTotalPrice);
        tvOngkosKirimFood = findViewById(R.id.tvOngkosKirimFood);

        llTotalFood = findViewById(R.id.llTotalFood);
        llPriceDisc = findViewById(R.id.llPriceDisc);
        llTotalHarga = findViewById(R.id.llTotalHarga);
        llPriceDisc = findViewById(R.id.llPriceDisc);

        ivSts1 = findViewById(R.id.iv_sts_1);
        ivSts2 = findViewById(R.id.iv_sts_2);
        ivSts3 = findViewById(R.id.iv_sts_3);
        ivSts4 = findViewById(R.id.iv_sts_4);
        ivSts5 = findViewById(R.id.iv_sts_5);

        //Dialog
        tvDialogFullnameKonsumen = (TextView) dialogPlus.findViewById(R.id.tv_fullname_konsumen);
        tvDialogPickUpAddress = (TextView) dialogPlus.findViewById(R.id.tv_pick_up_address);
        tvDialogPickUpAddressDetail = (TextView) dialogPlus.findViewById(R.id.tv_pick_up_address_detail);
        tvDialogDestiantionAddress = (TextView) dialogPlus.findViewById(R.id.tv_destination_address);
        tvDialogDestiantionAddressDetail = (TextView) dialogPlus.findViewById(R.id.tv_destination_address_detail);
        tvDialogDistance = (TextView) dialogPlus.findViewById(R.id.tv_distance);
        tvDialogPrice = (TextView) dialogPlus.findViewById(R.id.tv_price);
        ibDialogCancel = (ImageButton) dialogPlus.findViewById(R.id.ib_cancel);
        ibDialogPhone = (ImageButton) dialogPlus.findViewById(R.id.ib_phone);
        ibDialogSms = (ImageButton) dialogPlus.findViewById(R.id.ib_sms);
        ibDialogChat = (ImageButton) dialogPlus.findViewById(R.id.ib_chat);
        ibDialogWhatsApp = (ImageButton) dialogPlus.findViewById(R.id.ib_whatsapp);
        ib_navigation = (ImageButton) dialogPlus.findViewById(R.id.ib_navigation);
        llTotalFoodDialog = (LinearLayout) dialogPlus.findViewById(R.id.llTotalFoodDialog);
        tvPriceFoodDialog = (TextView) dialogPlus.findViewById(R.id.tvPriceFoodDialog);
        tvHargaDialog = (TextView) dialogPlus.findViewById(R.id.tvHargaDialog);

        ib_more_dialog_na = (ImageButton) dialogPlus.findViewById(R.id.ib_moreNa);
        kelompok = (LinearLayout) dialogPlus.findViewById(R.id.kelompok);
        llDetailJasa = (LinearLayout) dialogPlus.findViewById(R.id.llDetailJasa);
        tvKeternganShow = (TextView) dialogPlus.findViewById(R.id.tvKeternganShow);
        llShowDetail = (LinearLayout) dialogPlus.findViewById(R.id.llShowDetail);
        llShowDetailFood = (LinearLayout) dialogPlus.findViewById(R.id.llShowDetailFood);
        bt_more = (ImageButton) dialogPlus.findViewById(R.id.bt_more);

        tvNameSender = (TextView) dialogPlus.findViewById(R.id.tvNameSender);
        tvNoHpSender = (TextView) dialogPlus.findViewById(R.id.tvNoHpSender);
        tvNameReceiver = (TextView) dialogPlus.findViewById(R.id.tvNameReceiver);
        tvNoHpReceiver = (TextView) dialogPlus.findViewById(R.id.tvNoHpReceiver);
        tvNote = (TextView) dialogPlus.findViewById(R.id.tvNote);

        ivCloseOrder = (ImageView) dialogPlus.findViewById(R.id.ivCloseOrder);
        llCash = (LinearLayout) dialogPlus.findViewById(R.id.llCash);
        llPay = (LinearLayout) dialogPlus.findViewById(R.id.llPay);
        tvDisc = (TextView) dialogPlus.findViewById(R.id.tvDisc);
        tvPaymentByCash = (TextView) dialogPlus.findViewById(R.id.tvPaymentByCash);
        tvPaymentByPay = (TextView) dialogPlus.findViewById(R.id.tvPaymentByPay);

        ivprofile = (SimpleDraweeView) dialogPlus.findViewById(R.id.iv_profile);

        //MENUS
        ivRestoImage = (SimpleDraweeView) dialogPlusMenu.findViewById(R.id.ivRestoImage);
        tvRestoName = (TextView) dialogPlusMenu.findViewById(R.id.tvRestoName);
        tvRestoAddress = (TextView) dialogPlusMenu.findViewById(R.id.tvRestoAddress);
        tvSubTotal = (TextView) dialogPlusMenu.findViewById(R.id.tvSubTotal);
        tvTotalDisc = (TextView) dialogPlusMenu.findViewById(R.id.tvTotalDisc);
        tvSubTotalDisc = (TextView) dialogPlusMenu.findViewById(R.id.tvSubTotalDisc);
        tvOngkosKirim = (TextView) dialogPlusMenu.findViewById(R.id.tvOngkosKirim);
        tvTotal = (TextView) dialogPlusMenu.findViewById(R.id.tvTotal);
        lvMenu = (ExpandableHeightListView) dialogPlusMenu.findViewById(R.id.lvMenu);
        // Expanded mode lets the list take the full height of its items instead of scrolling
        // inside the sheet.
        lvMenu.setExpanded(true);
        rv_item = (RecyclerView) dialogPlusMenu.findViewById(R.id.rv_item);
        ivBackMenu = (ImageView) dialogPlusMenu.findViewById(R.id.ivBackMenu);
        ivCloseMenu = (ImageView) dialogPlusMenu.findViewById(R.id.ivCloseMenu);
    }

    /**
     * Attaches every click and refresh handler. Most of them branch on status and order_type,
     * which getOrderData sets when its reply arrives. A tap made before that reply sees the
     * defaults of 0.
     */
    public void setKlik() {
        // Pull to refresh runs getOrderData again. The spinner closes 2000 ms later whether or not
        // the request has finished.
        swipeRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getOrderData();
                refreshLayout.finishRefresh(2000);
            }
        });

        // Opens a Google Maps directions link. During status 2 the route runs from the driver's
        // position to the pickup; during 3, 8, 9 or 10 it runs from the pickup to the destination.
        // Other statuses ignore the tap. driverLat and driverLng stay 0 until the first tick of
        // setLocationDriver fills them.
        ib_navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == 2) {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?" + "saddr=" + driverLat + "," + driverLng + "&daddr=" + pick_up_loc_lat + "," + pick_up_loc_lng));
                    startActivity(intent);
                } else if (status == 3 || status == 8 || status == 9 || status == 10) {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?" + "saddr=" + pick_up_loc_lat + "," + pick_up_loc_lng + "&daddr=" + destination_loc_lat + "," + destination_loc_lng));
                    startActivity(intent);
                }
            }
        });

        // Three views share this toggle for the package detail block. beginDelayedTransition
        // animates the visibility change inside kelompok, and the arrow icon and label text follow
        // the new state. The API level note exists because android.transition needs KitKat.
        llShowDetail.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {

                TransitionManager.beginDelayedTransition(kelompok);
                if (llDetailJasa.getVisibility() == View.VISIBLE) {
                    llDetailJasa.setVisibility(View.GONE);
                    ib_more_dialog_na.setImageResource(R.mipmap.ic_expand_more);
                    tvKeternganShow.setText("Lihat Keterangan M-Send");
                } else {
                    llDetailJasa.setVisibility(View.VISIBLE);
                    ib_more_dialog_na.setImageResource(R.mipmap.ic_expand_less);
                    tvKeternganShow.setText("Sembunyikan Keterangan M-Send");
                }
            }
        });

        // The same toggle as above, bound to the label itself.
        tvKeternganShow.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {

                TransitionManager.beginDelayedTransition(kelompok);
                if (llDetailJasa.getVisibility() == View.VISIBLE) {
                    llDetailJasa.setVisibility(View.GONE);
                    ib_more_dialog_na.setImageResource(R.mipmap.ic_expand_more);
                    tvKeternganShow.setText("Lihat Keterangan M-Send");
                } else {
                    llDetailJasa.setVisibility(View.VISIBLE);
                    ib_more_dialog_na.setImageResource(R.mipmap.ic_expand_less);
                    tvKeternganShow.setText("Sembunyikan Keterangan M-Send");
                }
            }
        });

        // The same toggle again, bound to the arrow button.
        ib_more_dialog_na.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {

                TransitionManager.beginDelayedTransition(kelompok);
                if (llDetailJasa.getVisibility() == View.VISIBLE) {
                    llDetailJasa.setVisibility(View.GONE);
                    ib_more_dialog_na.setImageResource(R.mipmap.ic_expand_more);
                    tvKeternganShow.setText("Lihat Keterangan M-Send");
                } else {
                    llDetailJasa.setVisibility(View.VISIBLE);
                    ib_more_dialog_na.setImageResource(R.mipmap.ic_expand_less);
                    tvKeternganShow.setText("Sembunyikan Keterangan M-Send");
                }
            }
        });

        // Swaps the order sheet for the menu sheet. The 500 ms gap lets the first sheet's
        // slide-out run before the second sheet slides in.
        llShowDetailFood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogPlus.dismiss();

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        dialogPlusMenu.show();
                    }
                }, 500);
            }
        });

        // setOnClickListener keeps one listener per view. The second assignment on ib_more further
        // down replaces this one, so a tap on ib_more opens the order sheet.
        ib_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogPlus.dismiss();

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        dialogPlusMenu.show();
                    }
                }, 500);
            }
        });

        // Goes back from the menu sheet to the order sheet with the same 500 ms gap.
        ivBackMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogPlusMenu.dismiss();

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        dialogPlus.show();
                    }
                }, 500);
            }
        });

        ivCloseMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogPlusMenu.dismiss();
            }
        });

        ivCloseOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogPlus.dismiss();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderDetail.this.finish();
            }
        });

        // This is the listener that stays in effect for ib_more: it opens the order sheet.
        ib_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPlus.show();
            }
        });

        // Manual pickup. It takes the best last known location, or fixed fallback coordinates when
        // there is none, and stores them in the static latitude and longitude that pickOrder
        // sends.
        btnPickupOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLastLocation = getLastKnownLocation();
                if (mLastLocation != null) {
                    latitude = mLastLocation.getLatitude();
                    longitude = mLastLocation.getLongitude();
                } else {
                    latitude = -6.175392;
                    longitude = 106.827156;
                }
                pickOrder(latitude, longitude);
            }
        });

        // Next step after pickup, chosen by order_type. A package order (3) goes to status 8, a
        // food order (4) to status 9, and any other type to status 3. changeOrderStatus reloads
        // the screen on success.
        btnMenaikan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (order_type == 3) {
                    changeOrderStatus(8, "Dinaikan", "Barang/Paket sudah diambil oleh driver");
                } else if (order_type == 4) {
                    changeOrderStatus(9, "Membeli", "Driver sedang membeli makanan pesanan Anda.");
                } else {
                    changeOrderStatus(3, "Konsumen Dijemput", "Konsumen sudah dijemput");
                }
            }
        });

        // Finishing step. A food order (4) moves to status 4 here. Every other type opens
        // EndOrderActivity with the destination, the driver position from the marker loop, both
        // ids, the price text, jumlahMenit and the order type.
        btnMenurunkan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (order_type == 3) {
                    Intent i = new Intent(getApplicationContext(), EndOrderActivity.class);
                    i.putExtra("destinationLat", destinationLat);
                    i.putExtra("destinationLng", destinationLng);
                    i.putExtra("driverLat", driverLat);
                    i.putExtra("driverLng", driverLng);
                    i.putExtra("userId", userId);
                    i.putExtra("costumer_id", costumer_id);
                    i.putExtra("orderTransportId", orderTransportId);
                    i.putExtra("total_price", total_price);
                    i.putExtra("jumlahMenit", jumlahMenit);
                    i.putExtra("order_type", order_type);
                    startActivity(i);
                } else if (order_type == 4) {
                    changeOrderStatus(4, "Menunggu Feedback", "Makanan telah sampai, sedang menunggu feedback dari konsumen");
                } else {
                    Intent i = new Intent(getApplicationContext(), EndOrderActivity.class);
                    i.putExtra("destinationLat", destinationLat);
                    i.putExtra("destinationLng", destinationLng);
                    i.putExtra("driverLat", driverLat);
                    i.putExtra("driverLng", driverLng);
                    i.putExtra("userId", userId);
                    i.putExtra("costumer_id", costumer_id);
                    i.putExtra("orderTransportId", orderTransportId);
                    i.putExtra("total_price", total_price);
                    i.putExtra("jumlahMenit", jumlahMenit);
                    i.putExtra("order_type", order_type);
                    startActivity(i);
                }
            }
        });

        // Food flow only: moves the order from buying (9) to delivering (10). getOrderData makes
        // this button visible at status 9 and hides it at status 10.
        btnAntarkan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeOrderStatus(10, "Diantar", "Makanan pesanan Anda sedang diantar, silakan menunggu");
            }
        });

        // The driver can cancel only while status is 2. After confirming, both dialogs close and
        // cancleOrder posts the cancellation.
        ibDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == 2) {
                    SweetAlertDialog pDialog = new SweetAlertDialog(OrderDetail.this, SweetAlertDialog.WARNING_TYPE);
                    pDialog.setTitleText("Yakin?")
                            .setContentText("Yakin akan membatalkan?")
                            .setConfirmText("Ya")
                            .setCancelText("Tidak")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();

                                    dialogPlus.dismiss();

                                    cancleOrder(7, "Dibatalkan Driver", "Pesanan ini dibatalkan oleh pihak driver");
                                }
                            })
                            .show();
                }
            }
        });

        // Call, SMS and chat act only for statuses 2, 3, 8, 9 and 10. ACTION_CALL needs the
        // CALL_PHONE permission; without it the tap simply returns, and this handler does not ask
        // for the permission.
        ibDialogPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (status == 2 || status == 3 || status == 8 || status == 9 || status == 10) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                    if (ActivityCompat.checkSelfPermission(OrderDetail.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(intent);
                }
            }
        });

        // Opens the messaging app on an sms:<phone> address built by Uri.fromParts.
        ibDialogSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == 2 || status == 3 || status == 8 || status == 9 || status == 10) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phone, null));
                    startActivity(intent);
                }
            }
        });

        // The room name MoveOrder_<id> matches the Firebase node deleted in setDialogButton and by
        // the WhatsApp button. The customer id is passed as text.
        ibDialogChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (status == 2 || status == 3 || status == 8 || status == 9 || status == 10) {
                    Intent i = new Intent(getApplicationContext(), Chat.class);
                    i.putExtra("room_name", "MoveOrder_" + orderTransportId);
                    i.putExtra("user_name", username);
                    i.putExtra("consumer_name", ConsumerName);
                    i.putExtra("consumer_image", ConsumerImage);
                    i.putExtra("costumer_id", String.valueOf(costumer_id));
                    startActivity(i);
                }
            }
        });

        // Removes the order's MoveOrder_<id> node from the Firebase database; this handler opens
        // no other app.
        ibDialogWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                root = FirebaseDatabase.getInstance().getReference().child("MoveOrder_" + orderTransportId);
                root.removeValue();


            }
        });
    }

    /**
     * Loads the order and fills both the screen and the sheets, then stores the shared state and
     * restarts the map work and the polling from it. It runs when the screen starts and on every
     * pull to refresh.
     */
    public void getOrderData() {

        loading_bar.setVisibility(View.VISIBLE);
        Website w = new Website();
        // The path carries the order id and the driver id; the hash query value comes from
        // Website.
        String url = w.getNewDomain() + "/ordertransport/find_detail/" + orderTransportId + "/" + userId + "?hash=" + w.getHash();

        Log.d("test", url);
        HashMap<String, String> data = new HashMap<>();
        // Because params is non-null, this Volley constructor sends a POST with the empty JSON
        // object {} as its body.
        JSONObject params = new JSONObject(data);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loading_bar.setVisibility(View.GONE);
                try {
                    // Replies are wrapped in a prilude object. Any status other than ok (compared
                    // ignoring case) shows the server's message in tv_error. A key absent from the
                    // reply throws JSONException, which shows the generic JSON error.
                    JSONObject prilude = response.getJSONObject("prilude");
                    // This local String shadows the int field, which is why the field is written
                    // further down as OrderDetail.this.status.
                    String status = prilude.getString("status");
                    if (status.equalsIgnoreCase("ok")) {
                        JSONObject data = prilude.getJSONObject("data");
                        pickUpLat = data.getDouble("pick_up_loc_lat");
                        pickUpLng = data.getDouble("pick_up_loc_lng");
                        destinationLat = data.getDouble("destination_loc_lat");
                        destinationLng = data.getDouble("destination_loc_lng");

                        costumer_id = data.getInt("user_id");
                        driver_id = data.getInt("driver_id");
                        ConsumerName = data.getString("full_name");

                        //Detail
                        tv_fullname_konsumen.setText(data.getString("full_name"));
                        tv_status.setText(data.getString("status_teks"));

                        // Colours the five progress circles: every step up to the reached one
                        // turns red with a white icon. For example, status 3 fills the first three
                        // circles. Statuses 6 and 7 mark step two with a prohibition icon. Any
                        // other code, such as 8, 9 or 10, leaves the circles as they were.
                        switch (data.getInt("status")) {
                            case 1:

                                ivSts1.setBackground(getResources().getDrawable(R.drawable.circle_button_merah));
                                ivSts1.setImageDrawable(getResources().getDrawable(R.drawable.pin_wh));
                                ivSts2.setBackground(getResources().getDrawable(R.drawable.circle_button_wh));
                                ivSts2.setImageDrawable(getResources().getDrawable(R.drawable.racing));
                                ivSts3.setBackground(getResources().getDrawable(R.drawable.circle_button_wh));
                                ivSts3.setImageDrawable(getResources().getDrawable(R.drawable.driving));
                                ivSts4.setBackground(getResources().getDrawable(R.drawable.circle_button_wh));
                                ivSts4.setImageDrawable(getResources().getDrawable(R.drawable.rating));
                                ivSts5.setBackground(getResources().getDrawable(R.drawable.circle_button_wh));
                                ivSts5.setImageDrawable(getResources().getDrawable(R.drawable.home));

                                break;
                            case 2:

                                ivSts1.setBackground(getResources().getDrawable(R.drawable.circle_button_merah));
                                ivSts1.setImageDrawable(getResources().getDrawable(R.drawable.pin_wh));
                                ivSts2.setBackground(getResources().getDrawable(R.drawable.circle_button_merah));
                                ivSts2.setImageDrawable(getResources().getDrawable(R.drawable.racing_wh));
                                ivSts3.setBackground(getResources().getDrawable(R.drawable.circle_button_wh));
                                ivSts3.setImageDrawable(getResources().getDrawable(R.drawable.driving));
                                ivSts4.setBackground(getResources().getDrawable(R.drawable.circle_button_wh));
                                ivSts4.setImageDrawable(getResources().getDrawable(R.drawable.rating));
                                ivSts5.setBackground(getResources().getDrawable(R.drawable.circle_button_wh));
                                ivSts5.setImageDrawable(getResources().getDrawable(R.drawable.home));

                                break;
                            case 3:

                                ivSts1.setBackground(getResources().getDrawable(R.drawable.circle_button_merah));
                                ivSts1.setImageDrawable(getResources().getDrawable(R.drawable.pin_wh));
                                ivSts2.setBackground(getResources().getDrawable(R.drawable.circle_button_merah));
                                ivSts2.setImageDrawable(getResources().getDrawable(R.drawable.racing_wh));
                                ivSts3.setBackground(getResources().getDrawable(R.drawable.circle_button_merah));
                                ivSts3.setImageDrawable(getResources().getDrawable(R.drawable.driving_wh));
                                ivSts4.setBackground(getResources().getDrawable(R.drawable.circle_button_wh));
                                ivSts4.setImageDrawable(getResources().getDrawable(R.drawable.rating));
                                ivSts5.setBackground(getResources().getDrawable(R.drawable.circle_button_wh));
                                ivSts5.setImageDrawable(getResources().getDrawable(R.drawable.home));

                                break;
                            case 4:

                                ivSts1.setBackground(getResources().getDrawable(R.drawable.circle_button_merah));
                                ivSts1.setImageDrawable(getResources().getDrawable(R.drawable.pin_wh));
                                ivSts2.setBackground(getResources().getDrawable(R.drawable.circle_button_merah));
                                ivSts2.setImageDrawable(getResources().getDrawable(R.drawable.racing_wh));
                                ivSts3.setBackground(getResources().getDrawable(R.drawable.circle_button_merah));
                                ivSts3.setImageDrawable(getResources().getDrawable(R.drawable.driving_wh));
                                ivSts4.setBackground(getResources().getDrawable(R.drawable.circle_button_merah));
                                ivSts4.setImageDrawable(getResources().getDrawable(R.drawable.rating_wh));
                                ivSts5.setBackground(getResources().getDrawable(R.drawable.circle_button_wh));
                                ivSts5.setImageDrawable(getResources().getDrawable(R.drawable.home));

                                break;
                            case 5:

                                ivSts1.setBackground(getResources().getDrawable(R.drawable.circle_button_merah));
                                ivSts1.setImageDrawable(getResources().getDrawable(R.drawable.pin_wh));
                                ivSts2.setBackground(getResources().getDrawable(R.drawable.circle_button_merah));
                                ivSts2.setImageDrawable(getResources().getDrawable(R.drawable.racing_wh));
                                ivSts3.setBackground(getResources().getDrawable(R.drawable.circle_button_merah));
                                ivSts3.setImageDrawable(getResources().getDrawable(R.drawable.driving_wh));
                                ivSts4.setBackground(getResources().getDrawable(R.drawable.circle_button_merah));
                                ivSts4.setImageDrawable(getResources().getDrawable(R.drawable.rating_wh));
                                ivSts5.setBackground(getResources().getDrawable(R.drawable.circle_button_merah));
                                ivSts5.setImageDrawable(getResources().getDrawable(R.drawable.home_wh));

                                break;
                            case 6:

                                ivSts1.setBackground(getResources().getDrawable(R.drawable.circle_button_merah));
                                ivSts1.setImageDrawable(getResources().getDrawable(R.drawable.pin_wh));
                                ivSts2.setBackground(getResources().getDrawable(R.drawable.circle_button_merah));
                                ivSts2.setImageDrawable(getResources().getDrawable(R.drawable.prohibition_wh));
                                ivSts3.setBackground(getResources().getDrawable(R.drawable.circle_button_wh));
                                ivSts3.setImageDrawable(getResources().getDrawable(R.drawable.driving));
                                ivSts4.setBackground(getResources().getDrawable(R.drawable.circle_button_wh));
                                ivSts4.setImageDrawable(getResources().getDrawable(R.drawable.rating));
                                ivSts5.setBackground(getResources().getDrawable(R.drawable.circle_button_wh));
                                ivSts5.setImageDrawable(getResources().getDrawable(R.drawable.home));

                                break;
                            case 7:

                                ivSts1.setBackground(getResources().getDrawable(R.drawable.circle_button_merah));
                                ivSts1.setImageDrawable(getResources().getDrawable(R.drawable.pin_wh));
                                ivSts2.setBackground(getResources().getDrawable(R.drawable.circle_button_merah));
                                ivSts2.setImageDrawable(getResources().getDrawable(R.drawable.prohibition_wh));
                                ivSts3.setBackground(getResources().getDrawable(R.drawable.circle_button_wh));
                                ivSts3.setImageDrawable(getResources().getDrawable(R.drawable.driving));
                                ivSts4.setBackground(getResources().getDrawable(R.drawable.circle_button_wh));
                                ivSts4.setImageDrawable(getResources().getDrawable(R.drawable.rating));
                                ivSts5.setBackground(getResources().getDrawable(R.drawable.circle_button_wh));
                                ivSts5.setImageDrawable(getResources().getDrawable(R.drawable.home));

                                break;
                        }

                        //Detail
                        tv_destination_address.setText(data.getString("destination_address"));

                        // The image URL uses getDomain rather than the getNewDomain used for API
                        // calls, followed by /img/ and the server's file name. The same URL is
                        // kept in ConsumerImage for the chat screen.
                        ConsumerImage = w.getDomain() + "/img/" + data.getString("profil_user");

                        String uri = w.getDomain() + "/img/" + data.getString("profil_user");
                        ivprofile.setImageURI(uri);


                        // These four values are the same numbers already stored in pickUpLat and
                        // its siblings above, kept under a second set of names for the navigation
                        // links.
                        destination_loc_lat = data.getDouble("destination_loc_lat");
                        destination_loc_lng = data.getDouble("destination_loc_lng");
                        pick_up_loc_lat = data.getDouble("pick_up_loc_lat");
                        pick_up_loc_lng = data.getDouble("pick_up_loc_lng");
                        distanceInMeters = data.getDouble("distance");

                        // An empty detail string hides the line. Otherwise the detail text is
                        // shown.
                        if (data.getString("destination_address_detail").length() == 0) {
                            tv_destination_address_detail.setVisibility(View.GONE);
                        } else {
                            tv_destination_address_detail.setText(data.getString("destination_address_detail"));
                        }

                        tv_title.setText("Pesanan No. " + data.getString("order_transport_id"));

                        // The pattern groups digits by three using the locale's separator and
                        // drops the fraction with half-even rounding. For example, 12500.5 becomes
                        // 12,500 and 1250000 becomes 1,250,000 in a comma locale.
                        DecimalFormat formatter = new DecimalFormat("#,###,###");
                        String uang = formatter.format(data.getDouble("price"));
                        String price = formatter.format(data.getDouble("total_price"));
                        // getInt truncates a fractional price, so 12500.9 becomes 12500; getMenu
                        // later adds this value to the food total.
                        priceOngkos = data.getInt("price");
                        tv_price.setText("Rp " + uang);
                        tv_distance.setText(data.getString("distance") + " KM");

                        total_price_trans = data.getDouble("total_price");
                        total_price = data.getString("total_price");

                        pay_by_cash = data.getDouble("pay_by_cash");
                        pay_by_balance = data.getDouble("pay_by_balance");

                        String paycash = formatter.format(data.getDouble("pay_by_cash"));
                        String paybalance = formatter.format(data.getDouble("pay_by_balance"));
                        String totaldisc = formatter.format(data.getDouble("total_price"));
                        double discount = data.getDouble("discount");
                        double discount_in_rupiah = data.getDouble("discount_in_rupiah");

                        // With no discount of either kind, the plain price is shown without
                        // strike-through and the discounted line is hidden. Otherwise the original
                        // price is struck through in red, and total_price appears as the
                        // discounted price on both the card and the sheet.
                        if (discount == 0 && discount_in_rupiah == 0) {
                            tv_price.setTextColor(getResources().getColor(R.color.hitam));
                            tv_price.setPaintFlags(tv_price.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

                            llPriceDisc.setVisibility(View.GONE);

                            tvDialogPrice.setTextColor(getResources().getColor(R.color.hitam));
                            tvDialogPrice.setPaintFlags(tvDialogPrice.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                            llPriceDisc.setVisibility(View.GONE);

                            // Both payment checks run in turn. When cash and balance are both
                            // non-zero, both rows show and the label ends as M-Pay, because that
                            // assignment comes last.
                            if (pay_by_cash != 0) {
                                llCash.setVisibility(View.VISIBLE);
                                tvPaymentByCash.setText("Rp " + paycash);
                                tv_pembayaran.setText("Tunai");
                            }

                            if (pay_by_balance != 0) {
                                llPay.setVisibility(View.VISIBLE);
                                tvPaymentByPay.setText("Rp " + paybalance);
                                tv_pembayaran.setText("M-Pay");
                            }
                        } else {
                            llPriceDisc.setVisibility(View.VISIBLE);
                            tv_price_disc.setText("Rp " + price);
                            tv_price.setPaintFlags(tv_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            tv_price.setTextColor(getResources().getColor(R.color.merah));

                            tvDialogPrice.setPaintFlags(tvDialogPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            tvDialogPrice.setTextColor(getResources().getColor(R.color.merah));

                            if (pay_by_cash != 0) {
                                llCash.setVisibility(View.VISIBLE);
                                tvPaymentByCash.setText("Rp " + paycash);
                                tv_pembayaran.setText("Tunai");
                            }

                            if (pay_by_balance != 0) {
                                llPay.setVisibility(View.VISIBLE);
                                tvPaymentByPay.setText("Rp " + paybalance);
                                tv_pembayaran.setText("M-Pay");
                            }

                            tvDisc.setVisibility(View.VISIBLE);
                            tvDisc.setText("Rp " + totaldisc);
                        }

                        // A food order shows the food cost (extra_cost) and its total
                        // (total_extra_cost) and relabels the price line as the delivery fee.
                        // Other types hide those rows and call the line the price.
                        if (data.getInt("order_type") == 4) {
                            llTotalFood.setVisibility(View.VISIBLE);
                            llTotalFoodDialog.setVisibility(View.VISIBLE);
                            llTotalHarga.setVisibility(View.VISIBLE);

                            String food = formatter.format(data.getDouble("extra_cost"));
                            String food2 = formatter.format(data.getDouble("total_extra_cost"));

                            tvOngkosKirimFood.setText("Ongkos Kirim");
                            tvHargaDialog.setText("Ongkos Kirim");
                            tvTotalFoodNa.setText("Rp " + food);
                            tvPriceFoodDialog.setText("Rp " + food);
                            tvTotalPriceNa.setText("Rp " + food2);
                        } else {
                            llTotalFood.setVisibility(View.GONE);
                            llTotalHarga.setVisibility(View.GONE);
                            llTotalFoodDialog.setVisibility(View.GONE);
                            tvOngkosKirimFood.setText("Harga");
                            tvHargaDialog.setText("Harga");
                        }

                        tv_order_type_teks.setText(data.getString("order_type_teks"));
                        // Icon and detail link by type: 1 shows a motorcycle; 2 or 5 a taxi; 3 the
                        // package icon with the expandable sender and receiver block. Any other
                        // type shows a motorcycle with the link to the menu sheet.
                        if (data.getInt("order_type") == 1) {
                            iv_icon.setImageResource(R.drawable.motorcycle);
                            llShowDetail.setVisibility(View.GONE);
                        } else if (data.getInt("order_type") == 2 || data.getInt("order_type") == 5) {
                            iv_icon.setImageResource(R.drawable.taxi);
                            llShowDetail.setVisibility(View.GONE);
                        } else if (data.getInt("order_type") == 3) {
                            iv_icon.setImageResource(R.drawable.ic_send);
                            llShowDetail.setVisibility(View.VISIBLE);
                        } else {
                            iv_icon.setImageResource(R.drawable.motorcycle);
                            llShowDetailFood.setVisibility(View.VISIBLE);
                        }

                        // The sender, receiver and note fields are filled for every order type.
                        // getString throws on an absent key, which ends this reply in the JSON
                        // error message.
                        tvNameSender.setText(data.getString("sender_name"));
                        tvNoHpSender.setText(data.getString("sender_phone"));

                        tvNameReceiver.setText(data.getString("receiver_name"));
                        tvNoHpReceiver.setText(data.getString("receiver_phone"));

                        tvNote.setText(data.getString("note"));

                        //Dialog
                        tvDialogFullnameKonsumen.setText(data.getString("full_name"));
                        tvDialogPickUpAddress.setText(data.getString("pick_up_address"));
                        tvDialogPickUpAddressDetail.setText(data.getString("pick_up_address_detail"));
                        tvDialogDestiantionAddress.setText(data.getString("destination_address"));
                        tvDialogDestiantionAddressDetail.setText(data.getString("destination_address_detail"));
                        tvDialogDistance.setText(data.getString("distance") + " KM");
                        tvDialogPrice.setText("Rp " + uang);

                        // The shared state is written only here. The button switch below,
                        // setDialogButton, setMapMarker, runDelay and every later tap read this
                        // reply's values.
                        OrderDetail.this.status = data.getInt("status");
                        order_type = data.getInt("order_type");
                        phone = data.getString("phone");

                        // Action buttons by status. Java matches cases regardless of where they
                        // sit, so the default branch applies only to codes other than 1, 2, 3, 8,
                        // 9 and 10, even though it appears in the middle. btnAntarkan is changed
                        // only for codes 9 and 10.
                        switch (OrderDetail.this.status) {
                            case 1:

                                // An auto-bid order still at status 1 is picked up at once, using
                                // the best known location or the fallback coordinates, and all
                                // buttons are hidden. A manual order shows the pickup button
                                // instead.
                                if (is_bid == 1) {
                                    mLastLocation = getLastKnownLocation();
                                    if (mLastLocation != null) {
                                        latitude = mLastLocation.getLatitude();
                                        longitude = mLastLocation.getLongitude();
                                    } else {
                                        latitude = -6.175392;
                                        longitude = 106.827156;
                                    }

                                    btnPickupOrder.setVisibility(View.GONE);
                                    btnMenaikan.setVisibility(View.GONE);
                                    btnMenurunkan.setVisibility(View.GONE);
                                    pickOrder(latitude, longitude);
                                    Log.d("terulang", "ya");
                                } else {
                                    btnPickupOrder.setVisibility(View.VISIBLE);
                                    btnMenaikan.setVisibility(View.GONE);
                                    btnMenurunkan.setVisibility(View.GONE);
                                }

                                break;
                            case 2:

                                btnPickupOrder.setVisibility(View.GONE);
                                btnMenaikan.setVisibility(View.VISIBLE);
                                btnMenurunkan.setVisibility(View.GONE);

                                break;
                            case 3:

                                btnPickupOrder.setVisibility(View.GONE);
                                btnMenaikan.setVisibility(View.GONE);
                                btnMenurunkan.setVisibility(View.VISIBLE);

                                break;
                            default:
                                btnPickupOrder.setVisibility(View.GONE);
                                btnMenaikan.setVisibility(View.GONE);
                                btnMenurunkan.setVisibility(View.GONE);
                                break;
                            case 8:
                                btnPickupOrder.setVisibility(View.GONE);
                                btnMenaikan.setVisibility(View.GONE);
                                btnMenurunkan.setVisibility(View.VISIBLE);
                                break;
                            case 9:
                                btnPickupOrder.setVisibility(View.GONE);
                                btnMenaikan.setVisibility(View.GONE);
                                btnMenurunkan.setVisibility(View.GONE);
                                btnAntarkan.setVisibility(View.VISIBLE);
                                break;
                            case 10:
                                btnPickupOrder.setVisibility(View.GONE);
                                btnMenaikan.setVisibility(View.GONE);
                                btnMenurunkan.setVisibility(View.VISIBLE);
                                btnAntarkan.setVisibility(View.GONE);
                                break;
                        }

                        // Package and food orders relabel the two step buttons; other types keep
                        // the texts from the layout.
                        if (order_type == 3) {
                            btnMenaikan.setText("Menaikan Paket");
                            btnMenurunkan.setText("Menurunkan Paket");
                        } else if (order_type == 4) {
                            btnMenaikan.setText("Membelikan Makanan");
                            btnMenurunkan.setText("Memberikan Makanan");
                        }

                        // Once the order has left status 1, a driver other than the signed-in one
                        // gets a blocking notice. The screen closes when that driver taps OK.
                        if (OrderDetail.this.status != 1) {
                            if (driver_id != userId) {
                                final Dialog alertd = new Dialog(OrderDetail.this);
                                alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                alertd.setContentView(R.layout.dialog_error);

                                final TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_error);
                                final TextView tv_judul = alertd.findViewById(R.id.text);
                                Button btn_ok = alertd.findViewById(R.id.btn_ok);

                                tv_pesan_error.setText("Order Sudah Di Ambil Oleh Orang Lain");
                                tv_judul.setText("Maaf !");
                                btn_ok.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        alertd.hide();

                                        finish();
                                    }
                                });
                                alertd.show();
                            }
                        }

                        setDialogButton();

                        // Only food orders load the restaurant and menu into the second sheet.
                        // getMenu reads priceOngkos, which is set earlier in this reply.
                        if (order_type == 4) {
                            getMenu();
                        }

                        // A reload (pull to refresh) starts the markers and the loops afresh: end the earlier ones.
                        handler.removeCallbacksAndMessages(null);
                        // cancelAll matches requests by tag. getUpdateInfromation tags its poll
                        // with this activity, so a poll still in flight from before the reload is
                        // dropped.
                        SingletonVolley.getInstance(getApplicationContext()).getRequestQueue().cancelAll(OrderDetail.this);
                        // setMapMarker restarts the location upload and the marker loop, and
                        // runDelay restarts the status poll, after the clearing above.
                        setMapMarker();
                        runDelay();
                        tv_error.setVisibility(View.GONE);
                    } else {
                        tv_error.setVisibility(View.VISIBLE);
                        tv_error.setText(prilude.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    tv_error.setVisibility(View.VISIBLE);
                    tv_error.setText(R.string.error_json);
                }
            }
        }, new Response.ErrorListener() {
            // On a network or HTTP failure, only the error line is shown; the fields and the loops
            // keep their earlier state.
            @Override
            public void onErrorResponse(VolleyError e) {
                loading_bar.setVisibility(View.GONE);
                tv_error.setVisibility(View.VISIBLE);
                tv_error.setText("Gagal terhubung ke server");
            }
        });

        // Added to the shared Volley queue; Volley delivers the listeners on the main thread, so
        // they can touch views directly.
        SingletonVolley.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq);
    }

    /**
     * Loads a food order's restaurant header, totals and menu lines into the menu sheet. It
     * depends on priceOngkos, so it runs from getOrderData's reply after the price has been
     * parsed.
     */
    public void getMenu() {
        loading_bar.setVisibility(View.VISIBLE);
        // The list is cleared before the request and again in the reply, so a refresh never
        // appends to the old lines.
        listMenu.clear();
        Website w = new Website();
        String url = w.getNewDomain() + "/food_order/findAllNa/" + orderTransportId + "?hash=" + w.getHash();

        Log.d("test", url);
        HashMap<String, String> data = new HashMap<>();
        // As in getOrderData, the non-null empty body turns this JsonObjectRequest into a POST.
        JSONObject params = new JSONObject(data);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loading_bar.setVisibility(View.GONE);

                try {
                    listMenu.clear();
                    JSONObject prilude = response.getJSONObject("prilude");
                    String status = prilude.getString("status");

                    if (status.equalsIgnoreCase("ok")) {
                        JSONObject data = prilude.getJSONObject("data");

                        // The restaurant image uses getDomain, like the profile photo, not the API
                        // domain.
                        Website w = new Website();
                        String uri = w.getDomain() + "/img/" + data.getString("restaurant_image");
                        ivRestoImage.setImageURI(uri);

                        DecimalFormat formatter = new DecimalFormat("#,###,###");
                        String tp = formatter.format(data.getDouble("total_price"));
                        String dp = formatter.format(data.getDouble("discount_price"));
                        String tpad = formatter.format(data.getDouble("total_price_after_disc"));

                        // Without a discount, the sub-total line shows the after-discount amount.
                        // With one, the full total is struck through in red, and the discount and
                        // after-discount amounts are shown in green.
                        if (data.getInt("discount_price") == 0) {
                            tvSubTotal.setText("Rp " + tpad);
                        } else {
                            tvSubTotal.setText("Rp " + tp);
                            tvSubTotal.setPaintFlags(tvSubTotal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            tvSubTotal.setTextColor(getResources().getColor(R.color.merah));

                            tvSubTotalDisc.setText("Rp " + dp);
                            tvSubTotalDisc.setTextColor(getResources().getColor(R.color.main_green_stroke_color));

                            tvTotalDisc.setText("Rp " + tpad);
                            tvTotalDisc.setTextColor(getResources().getColor(R.color.main_green_stroke_color));
                        }

                        String ongkos = formatter.format(priceOngkos);

                        tvOngkosKirim.setText("Rp " + ongkos);
                        // Grand total is the delivery fee plus the food total after discount, both
                        // as int. For example, 10000 + 45000 formats as 55,000.
                        String total = formatter.format(priceOngkos + data.getInt("total_price_after_disc"));

                        tvTotal.setText("Rp " + total);
                        tvRestoName.setText(data.getString("restaurant_name") + " - " + data.getString("name"));
                        tvRestoAddress.setText(data.getString("address"));

                        JSONArray array = prilude.getJSONArray("data_menu");

                        // Each menu line copies its fields and carries the order's current status
                        // for the adapter. An absent key stops the loop with the JSON error before
                        // any new adapter is set.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            FoodOrderMenu foodOrderMenu = new FoodOrderMenu();

                            foodOrderMenu.setMenuName(object.getString("menu_name"));
                            foodOrderMenu.setMenuImage(object.getString("menu_image"));
                            foodOrderMenu.setDisplayPrice(object.getInt("display_price"));
                            foodOrderMenu.setRealPrice(object.getInt("real_price"));
                            foodOrderMenu.setTotalPrice(object.getInt("total_price"));
                            foodOrderMenu.setDiscountPrice(object.getInt("discount_price"));
                            foodOrderMenu.setQuantity(object.getInt("quantity"));
                            foodOrderMenu.setFoodOrderId(object.getInt("food_order_id"));
                            foodOrderMenu.setFoodOrderMenuId(object.getInt("food_order_menu_id"));
                            foodOrderMenu.setTotalPriceAfterDisc(object.getInt("total_price_after_disc"));
                            foodOrderMenu.setStatusNa(OrderDetail.this.status);
                            listMenu.add(foodOrderMenu);
                        }

                        // A new adapter over listMenu is attached on every load, together with a
                        // vertical LinearLayoutManager.
                        RestaurantCartAdapter2 adapterNa = new RestaurantCartAdapter2(OrderDetail.this, listMenu);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(OrderDetail.this);
                        rv_item.setAdapter(adapterNa);
                        rv_item.setLayoutManager(linearLayoutManager);
                        rv_item.setAdapter(adapterNa);

                        tv_error.setVisibility(View.GONE);
                    } else {
                        tv_error.setVisibility(View.VISIBLE);
                        tv_error.setText(prilude.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    tv_error.setVisibility(View.VISIBLE);
                    tv_error.setText(R.string.error_json);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                loading_bar.setVisibility(View.GONE);
                tv_error.setVisibility(View.VISIBLE);
                tv_error.setText("Gagal terhubung ke server");
            }
        });

        SingletonVolley.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq);
    }

    /**
     * Claims the order for the signed-in driver by posting form fields; the server answers with a
     * single code. The lat and lng sent come from the static latitude and longitude, which both
     * callers set to the same values just before the call.
     */
    public void pickOrder(final double latide, final double longit) {
        DBUser dbUser = new DBUser(OrderDetail.this);

        user_id = dbUser.findUser().getUserId();
        Log.d("test_latiyu", latide + "");
        Website w = new Website();
        String websiteUrl = w.getNewDomain() + "/ordertransport/pick_order_new?hash=" + w.getHash();
        Log.d("berapakali", "" + websiteUrl);

        StringRequest sr = new StringRequest(com.android.volley.Request.Method.POST, websiteUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading_bar.setVisibility(View.GONE);
                // Code 1 means the order was taken. The customer is notified, and the screen
                // restarts from its own intent so it reloads at the new status.
                if (response.equalsIgnoreCase("1")) {

                    sendNotificationPick("Order Diambil", "Seorang Driver Kami telah mengambil order Anda. Cek perubahan status pada menu ");

                    // For an auto-bid order, NotifikasiAutobidPopUp is also started in a new task
                    // with the order id, and then this screen finishes.
                    if (is_bid == 1) {
                        Intent intent = getIntent();
                        startActivity(intent);

                        OrderDetail.this.intent = new Intent(OrderDetail.this, NotifikasiAutobidPopUp.class);
                        OrderDetail.this.intent.putExtra("order_transport_id", orderTransportId);
                        OrderDetail.this.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(OrderDetail.this.intent);
                        OrderDetail.this.finish();
                    } else {
                        Intent intent = getIntent();
                        startActivity(intent);
                        OrderDetail.this.finish();
                    }
                } else if (response.equalsIgnoreCase("2")) {
                    final Dialog alertd = new Dialog(OrderDetail.this);
                    alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertd.setContentView(R.layout.dialog_error);

                    final TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_error);
                    final TextView tv_judul = alertd.findViewById(R.id.text);
                    Button btn_ok = alertd.findViewById(R.id.btn_ok);

                    tv_pesan_error.setText("Anda masih mempunyai order Aktif");
                    tv_judul.setText("Maaf.");
                    btn_ok.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            alertd.hide();
                        }
                    });
                    alertd.show();
                } else if (response.equalsIgnoreCase("0")) {
                    final Dialog alertd = new Dialog(OrderDetail.this);
                    alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertd.setContentView(R.layout.dialog_error);

                    final TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_error);
                    Button btn_ok = alertd.findViewById(R.id.btn_ok);

                    tv_pesan_error.setText("Gagal mengambil order, silakan coba lagi dalam beberapa saat");
                    btn_ok.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            alertd.hide();
                        }
                    });
                    alertd.show();
                } else if (response.equalsIgnoreCase("4")) {
                    final Dialog alertd = new Dialog(OrderDetail.this);
                    alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertd.setContentView(R.layout.dialog_error);

                    final TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_error);
                    Button btn_ok = alertd.findViewById(R.id.btn_ok);

                    tv_pesan_error.setText("Saldo Anda Tidak Mencukupi Untuk Mengambil Order Ini");
                    btn_ok.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            alertd.hide();
                        }
                    });
                    alertd.show();
                } else if (response.equalsIgnoreCase("3")) {
                    final Dialog alertd = new Dialog(OrderDetail.this);
                    alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertd.setContentView(R.layout.dialog_error);

                    final TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_error);
                    final TextView tv_judul = alertd.findViewById(R.id.text);
                    Button btn_ok = alertd.findViewById(R.id.btn_ok);

                    tv_pesan_error.setText("Order Sudah Di Ambil Oleh Orang Lain");
                    tv_judul.setText("Maaf !");
                    btn_ok.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            alertd.hide();

                            finish();

                        }
                    });
                    alertd.show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading_bar.setVisibility(View.GONE);

                final Dialog alertd = new Dialog(OrderDetail.this);
                alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertd.setContentView(R.layout.dialog_error);

                final TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_error);
                Button btn_ok = alertd.findViewById(R.id.btn_ok);

                tv_pesan_error.setText("Gagal menghubungi server! Pastikan Anda terhubung ke Jaringan Internet!");
                btn_ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        alertd.hide();
                    }
                });
                alertd.show();
            }
        }) {
            // Form fields are the order id, the driver id read again from DBUser, the static
            // coordinates, the auto-bid flag and the server's distance value.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                DBUser dbUser = new DBUser(OrderDetail.this);
                params.put("order_transport_id", String.valueOf(orderTransportId));
                params.put("driver_id", "" + dbUser.findUser().getUserId());
                params.put("lat", "" + String.valueOf(latitude));
                params.put("lng", "" + String.valueOf(longitude));
                params.put("is_bid", "" + is_bid);
                params.put("distance", "" + distanceInMeters);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();

                // StringRequest sends the getParams map form-encoded; this header declares the
                // same content type.
                params.put("Content-Type", "application/x-www-form-urlencoded");

                return params;
            }
        };

        // 20 s first timeout, Volley's default retry count (one retry) and a backoff multiplier of
        // 1. Volley grows the timeout by itself times the multiplier, so the retry waits 40 s.
        sr.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        SingletonVolley.getInstance(getApplicationContext()).addToRequestQueue(sr);
    }

    /**
     * Posts a new status with the price text and the static coordinates to the cancel endpoint. On
     * code 1 the customer is notified and the app returns to MainActivity, ending this screen. Any
     * other reply text is shown as-is in the error dialog.
     */
    public void cancelOrderWithStatus(final int status_baru, final String title, final String message) {
        loading_bar.setVisibility(View.VISIBLE);
        DBUser dbUser = new DBUser(OrderDetail.this);
        user_id = dbUser.findUser().getUserId();
        Website w = new Website();
        String websiteUrl = w.getNewDomain() + "/ordertransport/cancel_order_new?hash=" + w.getHash();
        Log.d("test", websiteUrl);

        StringRequest sr = new StringRequest(com.android.volley.Request.Method.POST, websiteUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading_bar.setVisibility(View.GONE);

                if (response.equalsIgnoreCase("1")) {
                    sendNotification(title, message);

                    Intent i = new Intent(OrderDetail.this, MainActivity.class);
                    // CLEAR_TOP finishes the activities above an existing MainActivity in the task
                    // instead of stacking a new one on top of them.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                } else {
                    final Dialog alertd = new Dialog(OrderDetail.this);
                    alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertd.setContentView(R.layout.dialog_error);

                    final TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_error);
                    Button btn_ok = alertd.findViewById(R.id.btn_ok);

                    tv_pesan_error.setText(response);
                    btn_ok.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            alertd.hide();
                        }
                    });
                    alertd.show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading_bar.setVisibility(View.GONE);
                error.printStackTrace();

                final Dialog alertd = new Dialog(OrderDetail.this);
                alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertd.setContentView(R.layout.dialog_error);

                final TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_error);
                Button btn_ok = alertd.findViewById(R.id.btn_ok);

                tv_pesan_error.setText("Gagal menghubungi server! Pastikan Anda terhubung ke Jaringan Internet!");
                btn_ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        alertd.hide();
                    }
                });
                alertd.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                DBUser dbUser = new DBUser(OrderDetail.this);
                params.put("order_transport_id", "" + orderTransportId);
                params.put("status", "" + status_baru);
                params.put("total_harga", "" + total_price);
                params.put("lat", "" + String.valueOf(latitude));
                params.put("lng", "" + String.valueOf(longitude));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("Content-Type", "application/x-www-form-urlencoded");

                return params;
            }
        };

        sr.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        SingletonVolley.getInstance(getApplicationContext()).addToRequestQueue(sr);
    }

    /**
     * Driver cancellation from the order sheet. The URL path carries 7, and the form sends
     * jenis_pembatalan 6 with the order and driver ids. On code 1 the customer gets the title and
     * message, and OrderCancelByDriver opens with the order type. Code 0 shows an error; other
     * replies only hide the loading bar.
     */
    public void cancleOrder(final int statusBaru, final String title, final String message) {

        loading_bar.setVisibility(View.VISIBLE);
        DBUser dbUser = new DBUser(OrderDetail.this);
        // user_id is set here, before the request is queued, because getParams reads the field
        // only when Volley builds the body.
        user_id = dbUser.findUser().getUserId();
        Website w = new Website();
        String websiteUrl = w.getNewDomain() + "/ordertransport/cancel_order_new/7?hash=" + w.getHash();
        StringRequest sr = new StringRequest(com.android.volley.Request.Method.POST, websiteUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading_bar.setVisibility(View.GONE);
                Log.d("response", response);

                try {
                    if (response.equalsIgnoreCase("0")) {


                        SweetAlertDialog pDialog = new SweetAlertDialog(OrderDetail.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("Error");
                        pDialog.setContentText("Gagal Mengubah Data");
                        pDialog.show();

                    } else if (response.equalsIgnoreCase("1")) {


                        sendNotification(title, message);

                        Intent intent = new Intent(OrderDetail.this, OrderCancelByDriver.class);
                        intent.putExtra("order_type", order_type);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    SweetAlertDialog pDialog = new SweetAlertDialog(OrderDetail.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("Error");
                    pDialog.setContentText("" + getResources().getString(R.string.error_failed_json));
                    pDialog.show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("error", String.valueOf(error.getMessage()));
                loading_bar.setVisibility(View.GONE);

                SweetAlertDialog pDialog = new SweetAlertDialog(OrderDetail.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("Error");
                pDialog.setContentText("" + getResources().getString(R.string.error_koneksi_internet));
                pDialog.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("order_transport_id", String.valueOf(orderTransportId));
                params.put("driver_id", "" + user_id);
                params.put("jenis_pembatalan", "6");

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("Content-Type", "application/x-www-form-urlencoded");

                return params;
            }
        };

        sr.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        SingletonVolley.getInstance(getApplicationContext()).addToRequestQueue(sr);
    }

    /**
     * Moves the order to status_baru and sends the static coordinates. On code 1 the customer is
     * notified and the screen restarts from its own intent, reloading at the new status. Code 0
     * shows an error; other replies only hide the loading bar.
     */
    public void changeOrderStatus(int status_baru, final String title, final String message) {
        loading_bar.setVisibility(View.VISIBLE);
        DBUser dbUser = new DBUser(OrderDetail.this);
        user_id = dbUser.findUser().getUserId();
        Website w = new Website();
        String url = w.getNewDomain() + "/ordertransport/change_order_status_new?hash=" + w.getHash();
        Log.d("testORder", url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading_bar.setVisibility(View.GONE);
                Log.d("response", response);

                try {
                    if (response.equalsIgnoreCase("0")) {
                        SweetAlertDialog pDialog = new SweetAlertDialog(OrderDetail.this, SweetAlertDialog.ERROR_TYPE);
                        pDialog.setTitleText("Error");
                        pDialog.setContentText("Gagal Mengubah Data");
                        pDialog.show();
                    } else if (response.equalsIgnoreCase("1")) {
                        sendNotification(title, message);

                        // getIntent still carries order_transport_id and is_bid, so the new
                        // instance loads the same order; finish removes the old one.
                        Intent intent = getIntent();
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    SweetAlertDialog pDialog = new SweetAlertDialog(OrderDetail.this, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText("Error");
                    pDialog.setContentText("" + getResources().getString(R.string.error_failed_json));
                    pDialog.show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("error", String.valueOf(error.getMessage()));
                loading_bar.setVisibility(View.GONE);

                SweetAlertDialog pDialog = new SweetAlertDialog(OrderDetail.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText("Error");
                pDialog.setContentText("" + getResources().getString(R.string.error_koneksi_internet));
                pDialog.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("order_transport_id", String.valueOf(orderTransportId));
                params.put("status", String.valueOf(status_baru));
                params.put("lat", String.valueOf(latitude));
                params.put("lng", String.valueOf(longitude));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("Content-Type", "application/x-www-form-urlencoded");

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        SingletonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    /**
     * Posts a delete request for the given order id. The reply is only logged, and only a network
     * failure is shown to the user. The parameter shadows the field, so the id sent is the one
     * passed in.
     */
    public void DoClearOrder(final int orderTransportId) {
        Website w = new Website();
        String url = w.getNewDomain() + "/ordertransport/del_order?hash=" + w.getHash();
        Log.d("deletekah", url);

        StringRequest sr = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("deletekah", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                final Dialog alertd = new Dialog(OrderDetail.this);
                alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertd.setContentView(R.layout.dialog_error);

                final TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_error);
                Button btn_ok = alertd.findViewById(R.id.btn_ok);

                tv_pesan_error.setText("Gagal menghubungi server! Pastikan Anda terhubung ke Jaringan Internet!");
                btn_ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        alertd.hide();
                    }
                });
                alertd.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("order_transport_id", "" + orderTransportId);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("Content-Type", "application/x-www-form-urlencoded");

                return params;
            }
        };

        sr.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        SingletonVolley.getInstance(getApplicationContext()).addToRequestQueue(sr);
    }

    /**
     * Greys the cancel, call, SMS, navigation and chat icons for statuses 1, 4, 5, 6 and 7. For 4
     * and 5 it also deletes the order's MoveOrder_<id> chat node. The grey tint is only drawn; the
     * click handlers check status themselves. Other statuses leave the icons untouched.
     */
    public void setDialogButton() {
        if (status == 1) {
            ibDialogCancel.setColorFilter(getResources().getColor(R.color.abu_abu), PorterDuff.Mode.SRC_ATOP);
            ibDialogPhone.setColorFilter(getResources().getColor(R.color.abu_abu), PorterDuff.Mode.SRC_ATOP);
            ibDialogSms.setColorFilter(getResources().getColor(R.color.abu_abu), PorterDuff.Mode.SRC_ATOP);
            ib_navigation.setColorFilter(getResources().getColor(R.color.abu_abu), PorterDuff.Mode.SRC_ATOP);
            ibDialogChat.setColorFilter(getResources().getColor(R.color.abu_abu), PorterDuff.Mode.SRC_ATOP);
        } else if (status == 4) {
            ibDialogCancel.setColorFilter(getResources().getColor(R.color.abu_abu), PorterDuff.Mode.SRC_ATOP);
            ibDialogPhone.setColorFilter(getResources().getColor(R.color.abu_abu), PorterDuff.Mode.SRC_ATOP);
            ibDialogSms.setColorFilter(getResources().getColor(R.color.abu_abu), PorterDuff.Mode.SRC_ATOP);
            ib_navigation.setColorFilter(getResources().getColor(R.color.abu_abu), PorterDuff.Mode.SRC_ATOP);
            ibDialogChat.setColorFilter(getResources().getColor(R.color.abu_abu), PorterDuff.Mode.SRC_ATOP);

            root = FirebaseDatabase.getInstance().getReference().child("MoveOrder_" + orderTransportId);
            root.removeValue();
        } else if (status == 5) {
            ibDialogCancel.setColorFilter(getResources().getColor(R.color.abu_abu), PorterDuff.Mode.SRC_ATOP);
            ibDialogPhone.setColorFilter(getResources().getColor(R.color.abu_abu), PorterDuff.Mode.SRC_ATOP);
            ibDialogSms.setColorFilter(getResources().getColor(R.color.abu_abu), PorterDuff.Mode.SRC_ATOP);
            ib_navigation.setColorFilter(getResources().getColor(R.color.abu_abu), PorterDuff.Mode.SRC_ATOP);
            ibDialogChat.setColorFilter(getResources().getColor(R.color.abu_abu), PorterDuff.Mode.SRC_ATOP);

            root = FirebaseDatabase.getInstance().getReference().child("MoveOrder_" + orderTransportId);
            root.removeValue();
        } else if (status == 6) {
            ibDialogCancel.setColorFilter(getResources().getColor(R.color.abu_abu), PorterDuff.Mode.SRC_ATOP);
            ibDialogPhone.setColorFilter(getResources().getColor(R.color.abu_abu), PorterDuff.Mode.SRC_ATOP);
            ibDialogSms.setColorFilter(getResources().getColor(R.color.abu_abu), PorterDuff.Mode.SRC_ATOP);
            ib_navigation.setColorFilter(getResources().getColor(R.color.abu_abu), PorterDuff.Mode.SRC_ATOP);
            ibDialogChat.setColorFilter(getResources().getColor(R.color.abu_abu), PorterDuff.Mode.SRC_ATOP);
        } else if (status == 7) {
            ibDialogCancel.setColorFilter(getResources().getColor(R.color.abu_abu), PorterDuff.Mode.SRC_ATOP);
            ibDialogPhone.setColorFilter(getResources().getColor(R.color.abu_abu), PorterDuff.Mode.SRC_ATOP);
            ibDialogSms.setColorFilter(getResources().getColor(R.color.abu_abu), PorterDuff.Mode.SRC_ATOP);
            ib_navigation.setColorFilter(getResources().getColor(R.color.abu_abu), PorterDuff.Mode.SRC_ATOP);
            ibDialogChat.setColorFilter(getResources().getColor(R.color.abu_abu), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Redraws the map for the current order: pickup and destination pins, plus a driver pin during
     * status 2. It then starts the location upload and the marker loop and centres the camera on
     * the pickup at zoom 12. While the map is not ready, nothing here runs, including the two
     * loops.
     */
    public void setMapMarker() {
        if (mMap != null) {
            // clear removes every pin, including the previous driver marker, before this reload
            // adds new ones.
            mMap.clear();
            LatLng pickUp = new LatLng(pickUpLat, pickUpLng);
            LatLng destination = new LatLng(destinationLat, destinationLng);
            LatLng driver = new LatLng(driverLat, driverLng);

            mMap.addMarker(new MarkerOptions().position(pickUp).title("Dari")
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
            mMap.addMarker(new MarkerOptions().position(destination).title("Tujuan")
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW)));

            int maxValue = 360;
            int min = 1;
            Random random = new Random();
            // nextInt(360) gives 0 to 359, so the rotation falls between 1 and 360 degrees. It
            // only sets the pin's starting angle.
            float rotation = random.nextInt(maxValue) + min;
            if (status == 2) {
                // Bike icon for types 1, 3 and 4, car icon for any other type. On a freshly opened
                // screen driverLat and driverLng are still 0 at this point.
                if (order_type == 1 || order_type == 3 || order_type == 4) {
                    markerDriver = mMap.addMarker(new MarkerOptions().position(driver)
                            .title("Driver")
                            .rotation(rotation)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bike_top_move)));
                } else {

                    markerDriver = mMap.addMarker(new MarkerOptions().position(driver)
                            .title("Driver")
                            .rotation(rotation)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_car_top_move)));
                }
            }

            sendLocationDriver();
            setLocationDriver();

            Log.d("terkesekusi?", " y");

            CameraUpdate cameraLocation = CameraUpdateFactory.newLatLngZoom(pickUp, 12);
            mMap.animateCamera(cameraLocation);
        }
    }

    /**
     * Every 4000 ms, while status is 2, reads the best last known location (or the fallback) into
     * driverLat and driverLng. The first tick adds a flat, centred driver marker. Later ticks
     * measure the distance from startPosition and animate only moves longer than 15 m. The next
     * tick is scheduled only inside the status check, so the loop stops as soon as status is
     * anything else.
     */
    void setLocationDriver() {

        handler.postDelayed(new Runnable() {
            public void run() {
                if (status == 2) {

                    mLastLocation = getLastKnownLocation();
                    if (mLastLocation != null) {
                        driverLat = mLastLocation.getLatitude();
                        driverLng = mLastLocation.getLongitude();
                    } else {
                        driverLat = -6.175392;
                        driverLng = 106.827156;
                    }

                    if (isFirstPosition) {

                        startPosition = new LatLng(driverLat, driverLng);
                        locationAwal = new Location("Gerak A");
                        locationAwal.setLatitude(startPosition.latitude);
                        locationAwal.setLongitude(startPosition.longitude);

                        // Bike icon for types 1, 3 and any type not listed here, car icon for
                        // types 2 and 5.
                        if (order_type == 1) {
                            markerDriver = mMap.addMarker(new MarkerOptions()
                                    .position(startPosition).flat(true)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bike_top_move)));
                        } else if (order_type == 2) {

                            markerDriver = mMap.addMarker(new MarkerOptions()
                                    .position(startPosition).flat(true)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_car_top_move)));
                        } else if (order_type == 3) {
                            markerDriver = mMap.addMarker(new MarkerOptions()
                                    .position(startPosition).flat(true)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bike_top_move)));
                        } else if (order_type == 5) {

                            markerDriver = mMap.addMarker(new MarkerOptions()
                                    .position(startPosition).flat(true)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_car_top_move)));
                        } else {
                            markerDriver = mMap.addMarker(new MarkerOptions()
                                    .position(startPosition).flat(true)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bike_top_move)));
                        }

                        // A centre anchor makes rotation turn the icon around the location point
                        // instead of around its bottom edge.
                        markerDriver.setAnchor(0.5f, 0.5f);

                        isFirstPosition = false;
                    } else {
                        endPosition = new LatLng(driverLat, driverLng);
                        Log.d("Definituin", startPosition.latitude + "--" + endPosition.latitude + "--Check --" + startPosition.longitude + "--" + endPosition.longitude);
                        // Distance between the two LatLng positions
                        final double dLat = Math.toRadians(endPosition.latitude - startPosition.latitude);
                        final double dLon = Math.toRadians(endPosition.longitude - startPosition.longitude);
                        final double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                                Math.cos(Math.toRadians(startPosition.latitude)) * Math.cos(Math.toRadians(endPosition.latitude)) *
                                        Math.sin(dLon / 2) * Math.sin(dLon / 2);
                        // Haversine formula: c is the central angle between the two points, in
                        // radians.
                        final double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
                        // 3958.75 is the Earth's mean radius in miles, and 1609 converts miles to
                        // metres. For example, a 0.001° change in latitude gives c ≈ 1.745e-5 and
                        // about 111 m.
                        final float distanceInMeters = new Float((3958.75 * c) * 1609);

                        Log.d("jarakNa", "" + String.valueOf(startPosition));
                        Log.d("jarakNa", "" + String.valueOf(endPosition));
                        Log.d("jarakNa", "" + distanceInMeters);

                        // Moves of 15 m or less leave the marker where it is and keep
                        // startPosition unchanged, so small drifts add up until they exceed the
                        // limit.
                        if (distanceInMeters > 15) {
                            Log.e("error", "NOT SAME");
                            startBikeAnimation(startPosition, endPosition);
                        } else {
                            Log.e("error", "SAMME");
                        }

                    }

                    // Schedules the next tick; this line is reached only while status is 2.
                    setLocationDriver();

                }

            }
        }, 4000);

    }

    /**
     * Slides the marker from start to end over 3000 ms at constant speed. That is shorter than the
     * 4000 ms tick, so one slide ends before the next one starts.
     */
    private void startBikeAnimation(final LatLng start, final LatLng end) {

        Log.i("information", "startBikeAnimation called...");
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(3000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                v = valueAnimator.getAnimatedFraction();
                // Linear interpolation: at v = 0.5 between latitudes 0 and 0.001, the marker sits
                // at 0.0005.
                lng = v * end.longitude + (1 - v) * start.longitude;
                lat = v * end.latitude + (1 - v) * start.latitude;
                LatLng newPos = new LatLng(lat, lng);
                markerDriver.setPosition(newPos);
                markerDriver.setAnchor(0.5f, 0.5f);
                // The bearing runs from start to end, not frame to frame, so the icon keeps one
                // heading for the whole slide.
                markerDriver.setRotation(MapUtils.getBearing(start, end));
                // The camera follows the marker at zoom 17 on every frame without animation, which
                // overrides the zoom set by setMapMarker.
                mMap.moveCamera(CameraUpdateFactory
                        .newCameraPosition
                                (new CameraPosition.Builder()
                                        .target(newPos)
                                        .zoom(17f)
                                        .build()));

                // Keeps startPosition at the drawn position, so the next tick measures and
                // animates from there.
                startPosition = markerDriver.getPosition();

            }
        });
        valueAnimator.start();

    }

    /**
     * Posts once, 7000 ms after setMapMarker, the best last known location to the server. It does
     * not schedule itself again.
     */
    void sendLocationDriver() {


        handler.postDelayed(new Runnable() {
            public void run() {

                mLastLocation = getLastKnownLocation();
                // only a real fix is uploaded as the driver's position
                if (mLastLocation != null) {
                    latitude = mLastLocation.getLatitude();
                    longitude = mLastLocation.getLongitude();
                    sendLocation(latitude, longitude);
                } else {
                    // The fallback is kept in latitude and longitude for the later status requests
                    // but is not uploaded here.
                    latitude = -6.175392;
                    longitude = 106.827156;
                }
            }
        }, 7000);

    }

    /**
     * Uploads the driver's position for userId with updateLocation set to 0. The reply is only
     * checked for a parseable prilude with status and message; a parse failure or a network error
     * shows a toast.
     */
    public void sendLocation(final double lat, final double lng) {

        Website w = new Website();
        String url = w.getNewDomain() + "/mainmenu/updateAlamat?hash=" + w.getHash();
        Log.d("test", url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("test", response);

                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject prilude = object.getJSONObject("prilude");
                    prilude.getString("status");
                    prilude.getString("message");
                } catch (Exception e) {
                    Toast.makeText(OrderDetail.this, "Gagal mengambil data", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(OrderDetail.this, "Gagal menghubungi server", Toast.LENGTH_LONG).show();

                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("user_id", "" + userId);
                params.put("lat", "" + lat);
                params.put("lng", "" + lng);
                params.put("updateLocation", "0");

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();

                params.put("Content-Type", "application/x-www-form-urlencoded");

                return params;
            }

        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        SingletonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Returns the most accurate cached location among the enabled providers, where a smaller
     * getAccuracy radius wins. It returns null when no provider has a location, when none is
     * enabled, or when neither location permission is granted. It only reads cached locations and
     * never requests a new one.
     */
    private Location getLastKnownLocation() {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        List<String> providers = lm.getProviders(true);
        Location bestLocation = null;

        for (String provider : providers) {
            // The permission check runs inside the loop, once per provider; with no enabled
            // providers it is skipped and null is returned anyway.
            if (ActivityCompat.checkSelfPermission(OrderDetail.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(OrderDetail.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            Location l = lm.getLastKnownLocation(provider);

            if (l == null) {
                continue;
            }
            // For example, a GPS location at 8 m accuracy beats a network location at 30 m.
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    /**
     * Fetches the driver's latest stored position by driver id. On status success it redraws the
     * driver marker at a random angle, zooms to level 20 on it and restarts the marker loop. A
     * null markerDriver throws inside the inner try, which only logs the exception, so the loop
     * still restarts.
     */
    void getLocation() {
        Website w = new Website();
        String url = w.getNewDomain() + "/ordertransport/get_loc_driver/?hash=" + w.getHash();

        Log.d("url", url);

        StringRequest sr = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("testT", response);
                loading_bar.setVisibility(View.GONE);
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject prilude = object.getJSONObject("prilude");
                    String status = prilude.getString("status");
                    String message = prilude.getString("message");

                    if (status.equalsIgnoreCase("success")) {

                        JSONObject data = prilude.getJSONObject("data");

                        driverLat = data.getDouble("latest_latitude");
                        driverLng = data.getDouble("latest_longitude");

                        try {
                            int maxValue = 360;
                            int min = 1;
                            Random random = new Random();
                            float rotation = random.nextInt(maxValue) + min;

                            if (mMap != null) {
                                markerDriver.remove();

                                LatLng driver = new LatLng(driverLat, driverLng);

                                Log.d("testLatitude", "" + driver);

                                if (order_type == 1 || order_type == 3 || order_type == 4) {
                                    markerDriver = mMap.addMarker(new MarkerOptions().position(driver)
                                            .title("Driver").rotation(rotation)
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bike_top_move)));
                                } else {

                                    markerDriver = mMap.addMarker(new MarkerOptions().position(driver)
                                            .title("Driver").rotation(rotation)
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_car_top_move)));
                                }

                                CameraUpdate cameraLocation = CameraUpdateFactory.newLatLngZoom(new LatLng(driverLat, driverLng), 20);
                                mMap.animateCamera(cameraLocation);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            setLocationDriver();
                        } catch (Exception e) {
                            loading_bar.setVisibility(View.GONE);
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(OrderDetail.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    loading_bar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading_bar.setVisibility(View.GONE);
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("driver_id", "" + userId);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("Content-Type", "application/x-www-form-urlencoded");

                return params;
            }
        };

        sr.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        SingletonVolley.getInstance(getApplicationContext()).addToRequestQueue(sr);
    }

    /**
     * Stores the map for setMapMarker. Without either location permission it returns before
     * turning on the my-location layer; the my-location button is disabled in both cases.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {


        mMap = googleMap;
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mMap.setMyLocationEnabled(true);
        try {
            MapsInitializer.initialize(OrderDetail.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MapView needs the activity lifecycle forwarded to it by hand: resume, pause, destroy and low
     * memory.
     */
    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The status poll and the driver's location loop end with the screen.
        handler.removeCallbacksAndMessages(null);
        SingletonVolley.getInstance(getApplicationContext()).getRequestQueue().cancelAll(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Returns true when getPackageInfo finds the package on the device, and false on
     * NameNotFoundException.
     */
    public boolean isPackageExisted(String targetPackage) {
        PackageManager pm = this.getPackageManager();
        try {
            pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Schedules one status poll in 5000 ms for the statuses that can still change: 2, 3, 4, 8, 9
     * and 10, plus 1 for a manual order. Auto-bid orders skip status 1 because getOrderData picks
     * them up at once. Statuses 5, 6 and 7 start no poll.
     */
    void runDelay() {
        if (is_bid == 1) {
            if (status == 2 || status == 3 || status == 4 || status == 8 || status == 9 || status == 10) {
                handler.postDelayed(new Runnable() {
                    public void run() {

                        getUpdateInfromation();

                    }
                }, 5000);   //5 seconds
            }
        } else {
            if (status == 1 || status == 2 || status == 3 || status == 4 || status == 8 || status == 9 || status == 10) {
                handler.postDelayed(new Runnable() {
                    public void run() {

                        getUpdateInfromation();

                    }
                }, 5000);   //5 seconds
            }
        }
    }

    /**
     * Asks the server for the order's current status code. A different code relaunches the screen
     * from its own intent with detail set to 1, so everything reloads. The same code, or a
     * non-success reply, schedules the next poll through runDelay. A parse or network failure
     * shows a toast and schedules nothing, so polling stops until the next reload.
     */
    void getUpdateInfromation() {
        Website w = new Website();
        String url = w.getNewDomain() + "/ordertransport/get_data_bila_cancle?hash=" + w.getHash();

        Log.d("testn", url);

        StringRequest sr = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("testn", response);

                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject prilude = object.getJSONObject("prilude");
                    // This local String shadows the int field; the comparison below therefore uses
                    // OrderDetail.this.status. For example, a stored status of 2 and a polled code
                    // of 3 relaunch the screen.
                    String status = prilude.getString("status");
                    String message = prilude.getString("message");

                    if (status.equalsIgnoreCase("success")) {
                        int data = prilude.getInt("data");

                        if (OrderDetail.this.status != data) {
                            Intent i = getIntent();
                            // The extras are written into the current intent before the relaunch;
                            // this is the only place detail is set.
                            i.putExtra("order_transport_id", orderTransportId);
                            i.putExtra("detail", 1);
                            startActivity(i);
                            finish();
                        } else {
                            runDelay();
                        }
                    } else {
                        runDelay();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(OrderDetail.this, "Gagal mengambil data", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(OrderDetail.this, "Tidak terhubung ke server ", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("order_transport_id", "" + orderTransportId);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");

                return params;
            }
        };

        sr.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        // Tagged with this activity so that the reload in getOrderData and onDestroy can cancel it
        // with cancelAll.
        sr.setTag(this);

        SingletonVolley.getInstance(getApplicationContext()).addToRequestQueue(sr);
    }

    /**
     * Sends a push to the customer (costumer_id) with the title and message, using application_id
     * 1, intent_id 2 and the order id as extra. The reply is ignored and failures are only logged.
     * costumer_id is read when the body is built, so getOrderData must have parsed the order
     * first.
     */
    public void sendNotification(final String title, final String message) {
        Website w = new Website();
        String url = w.getNewDomain() + "/notification/send_notification?hash=" + w.getHash();
        Log.d("test", url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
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
                final Map<String, String> params = new HashMap<>();

                params.put("user_id", String.valueOf(costumer_id));
                params.put("title", title);
                params.put("message", message);
                params.put("application_id", "1");
                params.put("intent_id", "2");
                params.put("extra", orderTransportId + "");

                Log.d("testCostumerId", costumer_id + "");

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                final Map<String, String> params = new HashMap<>();

                params.put("Content-Type", "application/x-www-form-urlencoded");

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        SingletonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Works like sendNotification but posts to the pick endpoint and adds is_order 1. pickOrder
     * calls it once the server has confirmed the order was taken.
     */
    public void sendNotificationPick(final String title, final String message) {
        Website w = new Website();
        String url = w.getNewDomain() + "/notification/send_notification_pick?hash=" + w.getHash();
        Log.d("url_test", url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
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
                final Map<String, String> params = new HashMap<>();

                params.put("user_id", String.valueOf(costumer_id));
                params.put("title", title);
                params.put("message", message);
                params.put("application_id", "1");
                params.put("intent_id", "2");
                params.put("extra", orderTransportId + "");
                params.put("is_order", "1");

                Log.d("testCostumerId", costumer_id + "");

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                final Map<String, String> params = new HashMap<>();

                params.put("Content-Type", "application/x-www-form-urlencoded");

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        SingletonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

}
