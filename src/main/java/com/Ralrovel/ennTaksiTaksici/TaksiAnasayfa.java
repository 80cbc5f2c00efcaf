/*
 * Runs a taxi driver's main map screen. It shows the driver's own position, markers for waiting
 * customers read from the local Database, and, once a customer is taken, a route to that customer
 * fetched from the Google Directions web service. A Handler loop started in onCreate runs every 15
 * seconds. Each run sends the driver's position to a SOAP service, asks whether a customer is
 * assigned, and redraws the map through update(). The shared flag musterisivarmi (0 or 1) picks
 * which of update()'s two drawing modes runs. The accept flow, the assignment poll, the
 * end-of-ride button and the cancel detection all set it. Each remote call is its own AsyncTask
 * inner class built on the same ksoap2 request pattern, and the lifecycle methods start and stop
 * services and mark the taxi online or offline.
 */
package com.Ralrovel.ennTaksiTaksici;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The activity receives map readiness through onMapReady and drawer clicks through
 * onNavigationItemSelected. Both are registered in onCreate with this activity as the callback.
 */
public class TaksiAnasayfa extends AppCompatActivity implements OnMapReadyCallback, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Stays null until onMapReady stores the map. update() returns early while it is null, so
     * redraws asked for before the map exists do nothing.
     */
    private GoogleMap googleMap;
    /**
     * The customer coordinates are kept as strings, which may use a comma as the decimal mark.
     * Every use replaces "," with "." before Double.parseDouble. An empty musteritel means no
     * phone number is known, and the call button is then left hidden.
     */
    String musterilat, musterilong,musteritel,musteriid,taksiid;
    /**
     * The driver's own custom marker. It is removed and added again on every redraw and every
     * position change, so only one copy is on the map.
     */
    com.google.android.gms.maps.model.Marker mPositionMarker;
    private SensorEventListener sensorEventListener;
    private SensorManager mSensorManager;
    Database db;
    private Sensor accelerometer;
    private Sensor magnetometer;
    int count = 0;
    /**
     * The compass heading in degrees, from about -180 to 180, converted from the azimuth in
     * radians. It is used as the camera bearing when the position changes.
     */
    float degrees;
    ImageButton close, call ,acil;
    Intent musterim;
    TextView tvDistanceDuration,musterisayisi;
    /**
     * Every customer record parsed from an assignment response is appended here by MusterisiVarMi.
     */
    ArrayList<TaksiBekleyenMusteri> list2 = new ArrayList<>();
    /**
     * 0 means no customer is taken and the map shows all waiting customers. 1 means a customer is
     * accepted or assigned, and the map shows only the route to that customer.
     */
    int musterisivarmi=0;
    /**
     * The last position reported by the map's my-location listener. Both values are 0.0 until the
     * first fix, and those zeros are what KonumGonder and the emergency call send before then.
     */
    double latitude,longitude;
    /**
     * The order matters, because onRequestPermissionsResult reads grantResults by index into this
     * array.
     */
    String[] izinler = {Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CALL_PHONE};
    /**
     * The request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    final int izinKodu = 34;
    /**
     * The current list of waiting customers and the list from the previous redraw. update()
     * compares their sizes to decide whether to play the new-customer sound.
     */
    ArrayList<TaksiBekleyenMusteri> musterilerigetir = new ArrayList<>();
    ArrayList<TaksiBekleyenMusteri> musterilerigetireski = new ArrayList<>();
    /**
     * Pairs each map marker's id with a customer id, because map clicks only report the marker. It
     * is rebuilt on every update(), so it only holds markers from the latest redraw.
     */
    ArrayList<Marker> markerid ;
    /**
     * The camera follows the driver only while this is 0. The my-location button and customer mode
     * both set it back to 0.
     */
    int cameraLock=0;
    private Float azimut;
    /**
     * The latest accelerometer and magnetometer readings. Both must have arrived before a rotation
     * matrix can be computed.
     */
    private float[] mGravity;
    private float[] mGeomagnetic;
    /**
     * The route end points for the directions request: index 0 is the driver and index 1 is the
     * customer. It is reset on each customer-mode redraw so those indexes stay valid.
     */
    ArrayList<LatLng> mMarkerPoints=new ArrayList<>();
    /**
     * The Handler is created on the main thread during construction, so the runnable posted to it
     * runs on the UI thread and may touch views and the map.
     */
    final Handler h = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taksi_anasayfa);
        // Keeps the display on while this screen is in front, so the map stays visible during
        // driving.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Starts as an empty string rather than null, so the equals("") check in update() and the
        // trim() when dialing don't fail.
        musteritel="";
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setIcon(R.drawable.taxi2);
        // The activity must be started with a "taksiid" extra holding an integer string. The value
        // is parsed with Integer.parseInt below, so a missing or non-numeric value throws during
        // onCreate.
        Bundle bundle = getIntent().getExtras();
        db = new Database(getApplicationContext());
        taksiid = bundle.getString("taksiid");
        // Stops BildirimServis while this screen is shown. onPause and onDestroy start it again.
        Intent intent=new Intent(getApplicationContext(),BildirimServis.class);
        stopService(intent);
        musterisayisi = findViewById(R.id.musterisayisi);
        // The waiting-customer count stays hidden until update() fills it in.
        musterisayisi.setVisibility(View.INVISIBLE);
        tvDistanceDuration = findViewById(R.id.bilgi);
        db.IDmiEkle(Integer.parseInt(taksiid));
        // The sensors are only looked up here. onResume registers the listener and onPause
        // unregisters it.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // Each event stores its values in the matching array. Once both a gravity and a magnetic
        // reading exist, they are turned into a rotation matrix and then an azimuth. For example,
        // an azimuth of -1.5708 rad becomes a degrees value of about -90.
        sensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
                    mGravity = event.values;
                if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
                    mGeomagnetic = event.values;
                // Skips the calculation until both sensors have reported at least once.
                if (mGravity != null && mGeomagnetic != null) {
                    float R[] = new float[9];
                    float I[] = new float[9];

                    //getting Rotation Matrix
                    boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
                    // getRotationMatrix returns false when it can't compute a matrix from the
                    // readings. degrees then keeps its previous value.
                    if (success) {
                        float orientation[] = new float[3];
                        SensorManager.getOrientation(R, orientation);
                        azimut = orientation[0]; // orientation contains: azimut, pitch and roll
                        degrees=(float) Math.toDegrees(azimut);
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
        // The emergency button asks for confirmation, then sends the taxi id, the current customer
        // id and the current position to the emergency service.
        acil = findViewById(R.id.acil);
        acil.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertDialog.Builder alert = new AlertDialog.Builder(TaksiAnasayfa.this)
                                            .setTitle("Acil Durum İçin Konumunuz Paylaşılsın Mı?")
                                            .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    String musid = "0";
                                                    // Without a customer, "0" is sent, because AcilDurum
                                                    // parses the customer id with Integer.parseInt and
                                                    // needs a number.
                                                    if(musterisivarmi==1)
                                                    {
                                                        musid = musteriid;
                                                    }

                                                    // The position is sent as strings with a dot as the
                                                    // decimal mark. AcilDurum turns the dots into commas
                                                    // before the request.
                                                    new AcilDurum(false,false).execute(musid, taksiid,String.valueOf(latitude),String.valueOf(longitude));

                                                }
                                            })
                                            .setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                }
                                            })

                                            .setIcon(android.R.drawable.ic_dialog_alert);

                                    alert.show();
                                }
                            }

        );

        // Marks the taxi online on the server as soon as the screen is created. onResume does the
        // same on every return to the foreground.
        new TaksiOnline(false,false).execute();
        // The intent is kept in a field, so the same intent that starts MusteriService on
        // acceptance can stop it when the ride ends.
        musterim = new Intent(getApplicationContext(),MusteriService.class);

        // The end-of-ride button cancels the current customer on the server, returns the screen to
        // waiting mode and stops MusteriService.
        close = findViewById(R.id.btn_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(TaksiAnasayfa.this)
                        .setTitle("Yolculuğu Tamamlamak İstediğinize Emin Misiniz?")
                        .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // MusterisiniIptalEt runs asynchronously, so the flag is also
                                // cleared here right away. That way the update() call just below
                                // already draws waiting mode instead of the old route.
                                new MusterisiniIptalEt(false,false).execute();
                                musterisivarmi = 0;
                                update();
                                musteritel="";
                                close.setVisibility(View.INVISIBLE);
                                call.setVisibility(View.INVISIBLE);
                                musterisayisi.setVisibility(View.INVISIBLE);
                                stopService(musterim);
                                tvDistanceDuration.setVisibility(View.GONE);





                            }
                        })
                        .setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert);

                alert.show();
            }
        });

        // The call button is only made visible by update() when a phone number has been fetched.
        call = findViewById(R.id.btn_call);
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(TaksiAnasayfa.this)
                        .setTitle("Yolcuyu aramak istiyor musunuz?")
                        .setPositiveButton("Ara", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The number is trimmed before being placed in the tel: URI. An
                                // empty musteritel produces just "tel:".
                                String number = "tel:" + musteritel.trim();
                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                callIntent.setData(Uri.parse(number));
                                if (ActivityCompat.checkSelfPermission(TaksiAnasayfa.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    // Without the call permission nothing is dialed
                                    return;
                                }
                                startActivity(callIntent);
                            }
                        })
                        .setNegativeButton("İptal", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert);

                alert.show();
            }
        });

        // Checks for an assigned customer at once instead of waiting for the first 15-second tick.
        new MusterisiVarMi(false,false).execute(taksiid);
        // MService is started here and stopped on back-confirm and in onDestroy.
        Intent intent2=new Intent(getApplicationContext(),MService.class);
        startService(intent2);
        // Requests the location permissions before the map tries to enable its my-location layer.
        IzinKontrolu();


        // The map is only loaded when a location service is available. Otherwise an error is
        // shown, googleMap stays null, and every update() returns without drawing.
        LocationManager_check location = new LocationManager_check(TaksiAnasayfa.this);

        if (location.isLocationServiceAvailable()) {

            if (googleMap == null) {
                try {
                    MapFragment mapFragment = (MapFragment) getFragmentManager()
                            .findFragmentById(R.id.map);
                    // The map loads asynchronously and is delivered to onMapReady.
                    mapFragment.getMapAsync(this);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

        }else{

            location.createLocationServiceError(this);

        }

        final int delay = 15000; //milliseconds

        // The first run comes 15 seconds after onCreate. Each run reposts itself with the same
        // delay, so the loop continues until onDestroy removes the Handler's callbacks.
        h.postDelayed(new Runnable(){
            public void run(){
                // Sends the current position to the server on every tick. Before the first fix,
                // this is 0.0, 0.0.
                new KonumGonder(false,false).execute(taksiid,String.valueOf(latitude),String.valueOf(longitude));
                // The poll result arrives asynchronously, so the musterisivarmi check just below
                // still sees the flag from earlier polls and clicks.
                new MusterisiVarMi(false,false).execute(taksiid);
                if(musterisivarmi==1)
                {
                    // With a customer taken, a count of 0 from the local database is treated as
                    // the customer having withdrawn the request. The flag is cleared, a
                    // notification sound plays and a dialog is shown.
                    if(db.MusterimiGetir()==0)
                    {
                        musterisivarmi =0;
                        // A failure to play the ringtone is only logged, and the dialog still
                        // appears.
                        try {
                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                            r.play();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        new AlertDialog.Builder(TaksiAnasayfa.this)
                                .setTitle("Müşteri İsteği İptal Etti.")
                                .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                                    // Confirming the dialog resets the phone number and swaps the
                                    // customer buttons for the waiting-customer count.
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        musteritel="";
                                        close.setVisibility(View.INVISIBLE);
                                        call.setVisibility(View.INVISIBLE);
                                        musterisayisi.setVisibility(View.VISIBLE);
                                        tvDistanceDuration.setVisibility(View.GONE);
                                    }
                                }).setIcon(android.R.drawable.ic_dialog_alert).show();

                    }
                }
                // Redraws every tick in whichever mode the flag now selects.
                update();
                h.postDelayed(this, delay);
            }
        }, delay );

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each drawer item opens its screen or dialog. The drawer is then closed, and returning
        // true marks the item as handled.
        if (id == R.id.hesap) {
            Intent intent = new Intent(TaksiAnasayfa.this, Hesabim.class);
            startActivity(intent);


        } else if (id == R.id.puanim) {
            Intent intent = new Intent(TaksiAnasayfa.this, EnnPuan.class);
            startActivity(intent);
        } else if (id == R.id.puannedir) {
            new AlertDialog.Builder(TaksiAnasayfa.this).setTitle("Enn Taksi")
                    .setMessage("Enn Puan sen yolcu kabul ettikçe biriken, biriktikçe kazanç sağlayan bir kumbaradır. Kabul ettiğin her yolcu için 10 Enn Puan kazanırsın ve bu 0,1 kuruşa karşılık gelir. Kazancının hesabına yatmasını bekleyebilir veya Kazancın 100TL'ye ulaştığında ödeme  talep edebilirsin. Talep edilen ödemelerde Enn Puan karşılığının yarısı hesaba yatırılır. Unutma, ne kadar çok yolcu kabul edersen Enn Puan'ın o kadar artar. İyi Yolculuklar..  ")
                    .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {


                        }
                    }

                    ).setIcon(R.drawable.taxi2).show();

        } else if (id == R.id.nav_exit) {

            // Exit first calls BeniUnut on a new Database instance and then opens the login
            // screen.
            AlertDialog.Builder alert = new AlertDialog.Builder(TaksiAnasayfa.this)
                    .setTitle("Çıkış Yapmak İstediğinize Emin Misiniz?")
                    .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            Database db = new Database(getApplicationContext());
                            db.BeniUnut();
                            Intent intent = new Intent(TaksiAnasayfa.this, KullaniciGirisi.class);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {


                        }
                    }).setIcon(R.drawable.taxi2);

            alert.show();
        }


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted. Returning true keeps the default back handling from
        // running, and every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // On confirmation, both services are stopped, the taxi is marked offline, and the
            // login screen is opened.
            new AlertDialog.Builder(TaksiAnasayfa.this)
                    .setTitle("Çıkmak İstediğinize Emin misiniz?")
                    .setMessage("Müşteriniz Varsa İptal Edilecek")
                    .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(TaksiAnasayfa.this, MService.class);
                            stopService(intent);

                            intent = new Intent(TaksiAnasayfa.this, MusteriService.class);
                            stopService(intent);
                            new TaksiOffline(false,false).execute();
                            intent = new Intent(TaksiAnasayfa.this, KullaniciGirisi.class);
                            startActivity(intent);


                        }
                    })
                    .setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();


            // Disable back button..............
            return true;

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {

        // Shows the same confirmation and shutdown steps as the back-key path in onKeyDown.
        new AlertDialog.Builder(TaksiAnasayfa.this)
                .setTitle("Çıkmak İstediğinize Emin misiniz?")
                .setMessage("Müşteriniz Varsa İptal Edilecek")
                .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(TaksiAnasayfa.this, MService.class);
                        stopService(intent);

                        intent = new Intent(TaksiAnasayfa.this, MusteriService.class);
                        stopService(intent);
                        new TaksiOffline(false,false).execute();
                        intent = new Intent(TaksiAnasayfa.this, KullaniciGirisi.class);
                        startActivity(intent);



                    }
                })
                .setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Runtime requests only exist from Android 6.0 (API 23). Below that, permissions are granted
     * at install and nothing is asked.
     */
    private void IzinKontrolu()
    {
        //Android 6.0
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            // CALL_PHONE is not among these checks. Because izinler contains it, it is still asked
            // for whenever the request is made.
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){

                requestPermissions(izinler,izinKodu);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // grantResults is in the same order as izinler, because that array was the one passed to
        // requestPermissions.
        switch (requestCode){
            case izinKodu:
                // izinler[2], the location: the first two are granted at install
                if (grantResults.length > 0 && grantResults[2] == PackageManager.PERMISSION_GRANTED){

                    // the map comes again, now with the permission, to this same screen
                    ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
                }
                else if (grantResults.length > 0 && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {IzinKontrolu();}
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops compass updates while the screen is hidden. onResume registers the listener again.
        mSensorManager.unregisterListener(sensorEventListener);
        Intent intent2 = new Intent(getApplicationContext(), BildirimServis.class);
        startService(intent2);
        // Every pause marks the taxi offline, and every resume marks it online again.
        new TaksiOffline(false,false).execute();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Removes the repeating 15-second runnable, so it no longer runs against a destroyed
        // screen.
        h.removeCallbacksAndMessages(null);
        Intent intent = new Intent(TaksiAnasayfa.this, MService.class);
        stopService(intent);

        intent = new Intent(TaksiAnasayfa.this, MusteriService.class);
        stopService(intent);
        // On destruction, the taxi goes offline, its customer is cancelled on the server, and
        // BildirimServis is started again.
        new TaksiOffline(false,false).execute();
        new MusterisiniIptalEt(false,false).execute();
        Intent intent2 = new Intent(getApplicationContext(), BildirimServis.class);
        startService(intent2);
    }

    /**
     * Redraws the whole map from the current state. In waiting mode it shows all customers from
     * the local database. In customer mode it shows only the assigned customer and requests a
     * route to them.
     */
    public void update()
    {
        if (googleMap == null) return; // no map: location off, or not ready yet
        // clear() removes every marker and polyline, so the driver marker is always added back
        // first.
        googleMap.clear();
        if (mPositionMarker != null) {
            mPositionMarker.remove();
        }
        mPositionMarker = googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.mapmarker2)));
        // A new list each time, so markerid only pairs ids with markers that exist after this
        // clear().
        markerid = new ArrayList<>();

        if(musterisivarmi==0) {
            // Keeps the previous list so the sizes can be compared. For example, going from 2
            // waiting customers to 3 plays the sound, while 3 to 2 or 3 to 3 does not.
            musterilerigetireski = musterilerigetir;
            musterilerigetir = db.MusteriKonumlari();
            musteritel="";
            musterisayisi.setText("Bekleyen\nYolcu Sayısı: " + String.valueOf(musterilerigetir.size()));
            musterisayisi.setVisibility(View.VISIBLE);
            if (musterilerigetireski.size() < musterilerigetir.size()) {
                // Any exception from creating or starting the player is dropped, so a missing
                // sound does not stop the redraw. The completion listener releases the player
                // after one play.
                try {
                    MediaPlayer mMediaPlayer = MediaPlayer.create(TaksiAnasayfa.this, R.raw.confident);
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mMediaPlayer.setLooping(false);
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    mMediaPlayer.start();
                } catch (Exception e) {
                }
            }

            for (int i = 0; i < musterilerigetir.size(); i++) {
                com.google.android.gms.maps.model.Marker markerId;
                // Database coordinates may use a comma, so "41,015" becomes "41.015" before
                // parsing. The title carries the customer id and the snippet carries the notes.
                markerId = googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.parseDouble(musterilerigetir.get(i).latitude.replace(",", ".")), Double.parseDouble(musterilerigetir.get(i).longitude.replace(",", "."))))
                        .title("Müşteri IDsi: " + musterilerigetir.get(i).MusteriID).icon(BitmapDescriptorFactory.fromResource(R.drawable.musteri)).snippet("Notlar: " + musterilerigetir.get(i).Secenek));
                // Markers and customers are added in the same loop order, so index i in markerid
                // matches index i in musterilerigetir. The info window adapter relies on this.
                markerid.add(new Marker(markerId.getId(), musterilerigetir.get(i).MusteriID));

            }
            // The anonymous adapter needs final references. These capture the lists of this
            // redraw, and later redraws install a new adapter with their own lists.
            final ArrayList<TaksiBekleyenMusteri> gosterilen = musterilerigetir;
            final ArrayList<Marker> gosterilenMarkerlar = markerid;
            googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {

                    // Returning null keeps the default window frame and uses getInfoContents for
                    // its content.
                    return null;
                }

                @Override
                public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
                    // A marker with no matching entry, such as the driver's own marker, keeps the
                    // layout's default text.
                    View v = getLayoutInflater().inflate(R.layout.custom_info, null);
                    TextView tv = v.findViewById(R.id.info);
                    // each customer's window shows his own notes
                    for (int i = 0; i < gosterilenMarkerlar.size(); i++)
                        if (gosterilenMarkerlar.get(i).ID.equals(marker.getId()))
                            tv.setText(gosterilen.get(i).Secenek);
                    return v;

                }
            });
        }
        else
        {
            // In customer mode, the assignment is polled once more on each redraw, on top of the
            // 15-second poll.
            new MusterisiVarMi(false,false).execute(taksiid);
            musterisayisi.setVisibility(View.INVISIBLE);
            // Rebuilt so that index 0 is the driver's position and index 1 is the customer's, as
            // read just below.
            mMarkerPoints=new ArrayList<>();
            drawMarker(new LatLng(latitude,longitude));
            drawMarker(new LatLng(Double.parseDouble(musterilat.replace(",", ".")), Double.parseDouble(musterilong.replace(",", "."))));
            LatLng origin = mMarkerPoints.get(0);
            LatLng dest = mMarkerPoints.get(1);

            com.google.android.gms.maps.model.Marker markerId;
            markerId = googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(musterilat.replace(",", ".")), Double.parseDouble(musterilong.replace(",", "."))))
                    .title("Müşteri IDsi: " + musteriid).icon(BitmapDescriptorFactory.fromResource(R.drawable.hedef)));



            // Getting URL to the Google Directions API
            String url = getDirectionsUrl(origin, dest);

            DownloadTask downloadTask = new DownloadTask();

            // Start downloading json data from Google Directions API
            downloadTask.execute(url);
            close.setVisibility(View.VISIBLE);
            // The call button appears only once MusteriTel has filled in a phone number.
            if(!musteritel.equals(""))
            {
                call.setVisibility(View.VISIBLE);
            }
            musterisayisi.setVisibility(View.INVISIBLE);
            // Registers the customer's marker, so an info window click on it still resolves to
            // musteriid.
            markerid.add(new Marker(markerId.getId(), musteriid));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

            mSensorManager.registerListener(sensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
            mSensorManager.registerListener(sensorEventListener, magnetometer, SensorManager.SENSOR_DELAY_UI);
        new TaksiOnline(false,false).execute();
        Intent intent2 = new Intent(getApplicationContext(), BildirimServis.class);
        stopService(intent2);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored before the permission check, so update() can draw even when the
        // listeners below are not yet set.
        this.googleMap = googleMap;
        // Without either location permission, the method asks for them and stops.
        // onRequestPermissionsResult calls getMapAsync again after a grant, so this method runs
        // again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            IzinKontrolu();
            return;
        }
        // Turns on the my-location layer. It supplies the blue dot, the my-location button and the
        // position-change events used below.
        this.googleMap.setMyLocationEnabled(true);
        update();

        this.googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(final com.google.android.gms.maps.model.Marker marker) {

                // Finds the customer id behind the clicked marker by its marker id. The loop has
                // no break, so the last match wins.
                String s = marker.getId();
                for(int i=0;i<markerid.size();i++)
                {
                    if(s.equals(markerid.get(i).ID))
                    {
                        musteriid = markerid.get(i).Musteriid;

                    }
                }

                // Offers acceptance only while no customer is taken. Clicks in customer mode do
                // nothing beyond the id lookup.
                if(musterisivarmi==0) {
                    new AlertDialog.Builder(TaksiAnasayfa.this).setTitle("Müşteriyi Kabul Ediyor Musunuz?")
                            .setMessage("Bilgileriniz Müşteriye Gönderilecek")
                            .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The marker position is turned into strings with a dot as the
                                    // decimal mark. update() replaces commas with dots, so either
                                    // form parses.
                                    musterilat = String.valueOf(marker.getPosition().latitude);
                                    musterilong = String.valueOf(marker.getPosition().longitude);
                                    // Acceptance happens in several steps: the server is told, the
                                    // id is stored locally for the cancel check in the 15-second
                                    // loop, the phone is fetched, and MusteriService is started.
                                    // The flag only becomes 1 when MusteriyeTaksiGonder gets
                                    // "true".
                                    new MusteriyeTaksiGonder(false, false).execute(musteriid, taksiid);
                                    db.MusteriyiEkle(Integer.parseInt(musteriid));
                                    new MusteriTel(false, false).execute(musteriid);

                                    startService(musterim);
                                    googleMap.clear();
                                }
                            })
                            .setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert).show();
                }

            }
        });

        // Returning true consumes the click, so the map's own recentering is skipped. Resetting
        // cameraLock lets the next position change animate the camera instead.
        this.googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                cameraLock=0;

                return true;
            }
        });
        this.googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

            @Override
            public void onMyLocationChange(Location location) {

                // Every fix updates the shared position that the 15-second loop and the emergency
                // call send.
                latitude = location.getLatitude();
                longitude = location.getLongitude();

                LatLng loc = new LatLng(latitude, longitude);
                int z=0,t=0;

               // In customer mode, the camera uses zoom 17 with a 20-degree tilt. In waiting mode
               // it uses zoom 15 looking straight down. Customer mode also forces camera following
               // on.
               if(musterisivarmi==1)
               {
                   z=17;
                   t=20;
                   cameraLock=0;
               }
                else
               {
                   z=15;
                   t=0;
               }
                // The bearing comes from the compass. For example, degrees = 90 turns the map so
                // the direction the phone faces, east, points up.
                CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(loc)      // Sets the center of the map to location user
                                .zoom(z)
                                .bearing(degrees)
                                .tilt(t)
                                .build();
                if(cameraLock==0) {
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
                if (mPositionMarker != null) {
                    mPositionMarker.remove();
                }

                mPositionMarker = googleMap.addMarker(new MarkerOptions()
                        .position(loc)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.mapmarker2)));
                // Sets a 20-pixel padding at the top of the map, which shifts the map's controls
                // and camera center down by that amount.
                googleMap.setPadding(0, 20, 0, 0);

                // Stores each fix in the local database as strings.
                db.KonumuEkle(String.valueOf(latitude), String.valueOf(longitude));
            }

        });

    }

    /**
     * Doubles are concatenated with Double.toString, which always uses a dot. For example, origin
     * (41.0, 29.0) and destination (41.1, 29.1) give the query
     * origin=41.0,29.0&destination=41.1,29.1&sensor=false.
     */
    private String getDirectionsUrl(LatLng origin,LatLng dest){

        // Origin of route
        String str_origin = "origin="+origin.latitude+","+origin.longitude;

        // Destination of route
        String str_dest = "destination="+dest.latitude+","+dest.longitude;

        // Sensor enabled
        String sensor = "sensor=false";

        // Building the parameters to the web service
        String parameters = str_origin+"&"+str_dest+"&"+sensor;

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/"+output+"?"+parameters;


        return url;
    }

    /** A method to download json data from url */
    private String downloadUrl(String strUrl) throws IOException{
        // Returns the response body joined line by line without newlines, which JSON parsing does
        // not need. On any exception, it logs the error and returns the empty string.
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try{
            URL url = new URL(strUrl);

            // Creating an http connection to communcate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb  = new StringBuffer();

            String line = "";
            while( ( line = br.readLine())  != null){
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        }catch(Exception e){
            Log.d("Exception while downloading url", e.toString());
        }finally{
            // The finally block closes the stream and the connection whether or not the read
            // succeeded.
            if(iStream != null) iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }

    /**
     * Only collects the point for the route request. No map marker is drawn here.
     */
    private void drawMarker(LatLng point){
        // Adding new item to the ArrayList
        mMarkerPoints.add(point);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating a menu leaves the options menu empty.
        return true;
    }

    /** Downloads the Google Directions JSON */
    private class DownloadTask extends AsyncTask<String, Void, String>{

        /**
         * Runs the download off the UI thread. A failure leaves an empty string, which
         * ParserTask's JSON parsing rejects.
         */
        @Override
        protected String doInBackground(String... url) {

            String data = "";

            try{
                data = downloadUrl(url[0]);
            }catch(Exception e){
                Log.d("Background Task",e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // onPostExecute runs on the UI thread, which is where a new AsyncTask must be started,
            // so the parse step is chained from here.
            ParserTask parserTask = new ParserTask();

            // Invokes the thread for parsing the JSON data
            parserTask.execute(result);

        }
    }

    /** Parses the Google Directions JSON and draws the route */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>> >{

        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            // An empty or malformed body makes JSONObject throw, and routes stays null.
            // onPostExecute then returns without drawing.
            try{
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();

                // Starts parsing data
                routes = parser.parse(jObject);
            }catch(Exception e){
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;
            MarkerOptions markerOptions = new MarkerOptions();
            String distance = "";
            String duration = "";

            // With no routes, the previous distance text and visibility stay as they were.
            if(result == null || result.size()<1){

                return;
            }

            // Traversing through all the routes
            for(int i=0;i<result.size();i++){
                // In each route's list, entry 0 holds "distance", entry 1 holds "duration", and
                // every later entry holds "lat" and "lng" strings. For example, a list of 5 maps
                // gives one distance, one duration and 3 points.
                points = new ArrayList<LatLng>();
                lineOptions = new PolylineOptions();

                // Fetching i-th route
                List<HashMap<String, String>> path = result.get(i);

                // Fetching all the points in i-th route
                for(int j=0;j<path.size();j++){
                    HashMap<String,String> point = path.get(j);

                    if(j==0){    // Get distance from the list
                        distance = point.get("distance");
                        continue;
                    }else if(j==1){ // Get duration from the list
                        duration = point.get("duration");
                        continue;
                    }

                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);

                    points.add(position);
                }

                // Adding all the points in the route to LineOptions
                lineOptions.addAll(points);
                // The line is 10 pixels wide and blue.
                lineOptions.width(10);
                lineOptions.color(Color.BLUE);


            }

            // Shows the distance and duration read from the last route in the list.
            tvDistanceDuration.setText("Mesafe:"+distance + ", Süre:"+duration);

            // Drawing the last route's polyline on the map
            googleMap.addPolyline(lineOptions);
            tvDistanceDuration.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the server for the customer assigned to this taxi. Any records it finds switch the
     * screen into customer mode by setting the shared customer fields and musterisivarmi.
     */
    class MusterisiVarMi extends AsyncTask<String, Integer, String> {

        ProgressDialog pDialog;
        // progress dialog
        private ProgressDialog progressDialog = null;

        private String message = null;

        private final boolean cancelable;

        private final boolean exitOnError;
        public MusterisiVarMi(boolean cancelable, boolean exitOnError) {
            this.cancelable = cancelable;
            this.exitOnError = exitOnError;
        }
        @Override
        protected String doInBackground(String... Taksi) {

            String sonuc = null;
            try {

                sonuc= callService(Taksi[0]);

            } catch (Exception e) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TaksiAnasayfa.this, "Bir sorun oluştu..", Toast.LENGTH_SHORT).show();

                    }
                });
                sonuc="";
            }


            return sonuc;

        }
        private String callService(String taksiid) {

            String sonuc="false";
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = "MusterisiVarMi";
            String SOAP_ACTION = "http://tempuri.org/MusterisiVarMi";
            String URL = "https://www.ridehub.example/WebService2.asmx?wsdl";
            try {
                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);


                // The TaksiID is sent as an int here. TaksiOnline, TaksiOffline and
                // MusterisiniIptalEt send it as the raw string.
                Request.addProperty("TaksiID", Integer.parseInt(taksiid));

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                // dotNet makes ksoap2 encode the request in the form that .NET-style SOAP services
                // expect.
                envelope.dotNet = true;

                envelope.setOutputSoapObject(Request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                androidHttpTransport.call(SOAP_ACTION, envelope);

                // The first property of the response body is the result element. Its children form
                // a flat list, with six properties per customer record.
                SoapObject response = (SoapObject) envelope.bodyIn;

                final SoapObject root = (SoapObject) response.getProperty(0);



                // With 12 properties, the loop reads records at 0..5 and 6..11. After the first, i
                // += 5 gives 5 and the loop's ++ gives 6. With no properties, the loop is skipped
                // and the flag keeps its value.
                for(int i=0;i<root.getPropertyCount();i++) {

                    list2.add(new TaksiBekleyenMusteri(root.getProperty(i).toString(),
                            root.getProperty(i + 1).toString(),
                            root.getProperty(i + 2).toString(),
                            root.getProperty(i + 3).toString(),
                            root.getProperty(i + 4).toString(),
                            root.getProperty(i + 5).toString()
                    ));
                    // The fields end up holding the values of the last record read. Index i+1 is
                    // the customer id, and i+2 and i+3 are the coordinates.
                    musteriid = root.getProperty(i + 1).toString();
                    musterilat = root.getProperty(i + 2).toString();
                    musterilong = root.getProperty(i + 3).toString();
                    musterisivarmi=1;
                    // Stores the assigned customer id locally, where the 15-second loop checks it
                    // with MusterimiGetir.
                    db.MusteriyiEkle(Integer.parseInt(musteriid));
                    // an AsyncTask starts on the UI thread: its onPreExecute makes a ProgressDialog
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new MusteriTel(false,false).execute(musteriid);
                        }
                    });

                    // each record spans six properties
                    i += 5;

                }

            } catch (Exception e) {


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TaksiAnasayfa.this, "Bir sorun Oluştu.", Toast.LENGTH_SHORT).show();
                    }
                });

            }
            return sonuc;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created but not shown. onPostExecute only dismisses it.
            pDialog = new ProgressDialog(TaksiAnasayfa.this);
            pDialog.setTitle("");
            pDialog.setMessage("Yükleniyor...");
            pDialog.setIndeterminate(false);
        }
        @Override
        protected void onPostExecute(String sonuc) {

            if (sonuc.equals("true")) {

            } else if (sonuc.equals("false")){
            }
            if(list2.isEmpty()){
            }
            pDialog.dismiss();
        }
        @Override
        protected void onCancelled() {
        }
    }
    /**
     * Sends the taxi's current coordinates to the server. It returns the service's reply as a
     * string, or "false" when the call fails.
     */
    class KonumGonder extends AsyncTask<String, Integer, String> {

        ProgressDialog pDialog;
        // progress dialog
        private ProgressDialog progressDialog = null;

        private String message = null;

        private final boolean cancelable;

        private final boolean exitOnError;
        public KonumGonder(boolean cancelable, boolean exitOnError) {
            this.cancelable = cancelable;
            this.exitOnError = exitOnError;
        }
        @Override
        protected String doInBackground(String... Taksi) {

            String sonuc = null;
            try {

                sonuc= callService(Taksi[0],Taksi[1],Taksi[2]);

            } catch (Exception e) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TaksiAnasayfa.this, "Bir sorun oluştu..", Toast.LENGTH_SHORT).show();

                    }
                });
                sonuc="";
            }


            return sonuc;

        }
        private String callService(String taksiid, String lat, String lon) {

            String sonuc="false";
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = "TaksiKonumuGonder";
            String SOAP_ACTION = "http://tempuri.org/TaksiKonumuGonder";
            String URL = "https://www.ridehub.example/WebService2.asmx?wsdl";
            try {
                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);


                Request.addProperty("TaksiID", Integer.parseInt(taksiid));

                // The service takes comma decimals, so "41.0123" is sent as "41,0123".
                Request.addProperty("latitude", lat.replace(".", ","));
                Request.addProperty("longitude", lon.replace(".", ","));
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                envelope.dotNet = true;

                envelope.setOutputSoapObject(Request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                androidHttpTransport.call(SOAP_ACTION, envelope);

                // getResponse gives the single return value of the SOAP call. Its string form is
                // compared against "true" in onPostExecute.
                Object response = envelope.getResponse();

                sonuc = response.toString();

            } catch (Exception e) {

            }
            return sonuc;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(TaksiAnasayfa.this);
            pDialog.setTitle("");
            pDialog.setMessage("Yükleniyor...");
            pDialog.setIndeterminate(false);
        }
        @Override
        protected void onPostExecute(String sonuc) {

            if (sonuc.equals("true")) {
                pDialog.dismiss();

            }
            pDialog.dismiss();
        }
        @Override
        protected void onCancelled() {
        }
    }
    /**
     * Marks the taxi online on the server. The result is not used, and failures are caught without
     * any message.
     */
    class TaksiOnline extends AsyncTask<String, Integer, String> {
        // progress dialog
        private ProgressDialog progressDialog = null;

        private String message = null;

        private final boolean cancelable;

        private final boolean exitOnError;
        public TaksiOnline(boolean cancelable, boolean exitOnError) {
            this.cancelable = cancelable;
            this.exitOnError = exitOnError;
        }
        @Override
        protected String doInBackground(String... params) {

            String sonuc = "";
            try {

                sonuc= callService();

            } catch (Exception e) {

            }


            return sonuc;

        }
        private String callService() {

            String Sonuc = "0";
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = "TaksiOnline";
            String SOAP_ACTION = "http://tempuri.org/TaksiOnline";
            String URL = "https://www.ridehub.example/WebService2.asmx?wsdl";
            try {

                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
                Request.addProperty("TaksiID", taksiid);


                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                envelope.dotNet = true;

                envelope.setOutputSoapObject(Request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                androidHttpTransport.call(SOAP_ACTION, envelope);

                Object response = envelope.getResponse();
                Sonuc = response.toString();

            } catch (Exception e) {

            }
            return Sonuc;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(String sonuc) {

        }
        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Marks the taxi offline on the server. It runs on pause, on destroy and when the driver
     * confirms leaving, and its result is not used.
     */
    class TaksiOffline extends AsyncTask<String, Integer, String> {
        // progress dialog
        private ProgressDialog progressDialog = null;

        private String message = null;

        private final boolean cancelable;

        private final boolean exitOnError;
        public TaksiOffline(boolean cancelable, boolean exitOnError) {
            this.cancelable = cancelable;
            this.exitOnError = exitOnError;
        }
        @Override
        protected String doInBackground(String... params) {

            String sonuc = "";
            try {

                sonuc= callService();

            } catch (Exception e) {

            }


            return sonuc;

        }
        private String callService() {

            String Sonuc = "0";
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = "TaksiOffline";
            String SOAP_ACTION = "http://tempuri.org/TaksiOffline";
            String URL = "https://www.ridehub.example/WebService2.asmx?wsdl";
            try {

                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
                Request.addProperty("TaksiID", taksiid);


                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                envelope.dotNet = true;

                envelope.setOutputSoapObject(Request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                androidHttpTransport.call(SOAP_ACTION, envelope);

                Object response = envelope.getResponse();
                Sonuc = response.toString();

            } catch (Exception e) {

            }
            return Sonuc;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(String sonuc) {

        }
        @Override
        protected void onCancelled() {
        }
    }
    /**
     * Fetches the accepted customer's phone number and stores it in musteritel for the call
     * button.
     */
    class MusteriTel extends AsyncTask<String, Integer, String> {

        ProgressDialog pDialog;
        // progress dialog
        private ProgressDialog progressDialog = null;

        private String message = null;

        private final boolean cancelable;

        private final boolean exitOnError;
        public MusteriTel(boolean cancelable, boolean exitOnError) {
            this.cancelable = cancelable;
            this.exitOnError = exitOnError;
        }
        @Override
        protected String doInBackground(String... Taksi) {

            String sonuc = null;
            try {

                sonuc= callService(Taksi[0]);

            } catch (Exception e) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TaksiAnasayfa.this, "Bir sorun oluştu..", Toast.LENGTH_SHORT).show();

                    }
                });
                sonuc="";
            }


            return sonuc;

        }
        private String callService(String musteriid) {

            String sonuc="false";
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = "MusteriTelefonGetir";
            String SOAP_ACTION = "http://tempuri.org/MusteriTelefonGetir";
            String URL = "https://www.ridehub.example/WebService2.asmx?wsdl";
            try {
                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);


                Request.addProperty("MusteriID", musteriid);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                envelope.dotNet = true;

                envelope.setOutputSoapObject(Request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                androidHttpTransport.call(SOAP_ACTION, envelope);

                Object response = envelope.getResponse();
                sonuc = response.toString();

            } catch (Exception e) {


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TaksiAnasayfa.this, "Bir sorun Oluştu.", Toast.LENGTH_SHORT).show();
                    }
                });

            }
            return sonuc;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(TaksiAnasayfa.this);
            pDialog.setTitle("");
            pDialog.setMessage("Yükleniyor...");
            pDialog.setIndeterminate(false);
        }
        @Override
        protected void onPostExecute(String sonuc) {

            // A failed call returns "false". That is turned into an empty string, so update()
            // keeps the call button hidden.
            if (sonuc.equals("false")) {
                sonuc="";

            }
            musteritel=sonuc;
            pDialog.dismiss();
        }
        @Override
        protected void onCancelled() {
        }
    }
    /**
     * Tells the server that this taxi takes the customer. It switches to customer mode and adds
     * points only when the reply is "true".
     */
    class MusteriyeTaksiGonder extends AsyncTask<String, Integer, String> {

        ProgressDialog pDialog;
        // progress dialog
        private ProgressDialog progressDialog = null;

        private String message = null;

        private final boolean cancelable;

        private final boolean exitOnError;
        public MusteriyeTaksiGonder(boolean cancelable, boolean exitOnError) {
            this.cancelable = cancelable;
            this.exitOnError = exitOnError;
        }
        @Override
        protected String doInBackground(String... Taksi) {

            String sonuc = null;
            try {

                sonuc= callService(Taksi[0],Taksi[1]);

            } catch (Exception e) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TaksiAnasayfa.this, "Bir sorun oluştu..", Toast.LENGTH_SHORT).show();

                    }
                });
                sonuc="";
            }


            return sonuc;

        }
        private String callService(String musteriid, String taksiid) {

            String sonuc="false";
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = "MusteriyeTaksiGonder";
            String SOAP_ACTION = "http://tempuri.org/MusteriyeTaksiGonder";
            String URL = "https://www.ridehub.example/WebService2.asmx?wsdl";
            try {
                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);


                Request.addProperty("MusteriID", Integer.parseInt(musteriid));

                Request.addProperty("TaksiID", Integer.parseInt(taksiid));
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                envelope.dotNet = true;

                envelope.setOutputSoapObject(Request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                androidHttpTransport.call(SOAP_ACTION, envelope);

                Object response = envelope.getResponse();
                sonuc = response.toString();

            } catch (Exception e) {


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TaksiAnasayfa.this, "Bir sorun Oluştu.", Toast.LENGTH_SHORT).show();
                    }
                });

            }
            return sonuc;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(TaksiAnasayfa.this);
            pDialog.setTitle("");
            pDialog.setMessage("Yükleniyor...");
            pDialog.setIndeterminate(false);
            // This is the one task here that shows its progress dialog, so the driver waits while
            // the acceptance is confirmed.
            pDialog.show();
        }
        @Override
        protected void onPostExecute(String sonuc) {

            // On "true", the flag becomes 1 before update(), so the map is redrawn in customer
            // mode with the route.
            if (sonuc.equals("true")) {
                pDialog.dismiss();
                musterisivarmi=1;


                Toast.makeText(TaksiAnasayfa.this, "Müşteri Kabul Edildi", Toast.LENGTH_SHORT).show();
                googleMap.clear();

                update();
                new PuanEkle(false,false).execute(taksiid);
            } else {
                // Any other reply, including a failed call, leaves the flag at 0 and only shows a
                // message.
                Toast.makeText(TaksiAnasayfa.this, "Müşteri Artık Mevcut Değil", Toast.LENGTH_SHORT).show();
            }
            pDialog.dismiss();
        }
        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Cancels the taxi's current customer on the server. It runs when the ride is ended and when
     * the screen is destroyed.
     */
    class MusterisiniIptalEt extends AsyncTask<String, Integer, String> {
        // progress dialog
        private ProgressDialog progressDialog = null;

        private String message = null;

        private final boolean cancelable;

        private final boolean exitOnError;
        public MusterisiniIptalEt(boolean cancelable, boolean exitOnError) {
            this.cancelable = cancelable;
            this.exitOnError = exitOnError;
        }
        @Override
        protected String doInBackground(String... params) {

            String sonuc = "";
            try {

                sonuc= callService();

            } catch (Exception e) {

            }


            return sonuc;

        }
        private String callService() {

            String Sonuc = "0";
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = "MusterisiniIptalEt";
            String SOAP_ACTION = "http://tempuri.org/MusterisiniIptalEt";
            String URL = "https://www.ridehub.example/WebService2.asmx?wsdl";
            try {

                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
                Request.addProperty("TaksiID", taksiid);


                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                envelope.dotNet = true;

                envelope.setOutputSoapObject(Request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                androidHttpTransport.call(SOAP_ACTION, envelope);

                Object response = envelope.getResponse();
                Sonuc = response.toString();

            } catch (Exception e) {

            }
            return Sonuc;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(String sonuc) {
            // Clears the flag whatever the server replied, so the next redraw uses waiting mode.
            musterisivarmi=0;

        }
        @Override
        protected void onCancelled() {
        }
    }
    /**
     * Sends an emergency report with the customer id, taxi id and comma-decimal coordinates.
     * Success is shown with a message and followed by a redraw.
     */
    class AcilDurum extends AsyncTask<String, Integer, String> {

        ProgressDialog pDialog;
        // progress dialog
        private ProgressDialog progressDialog = null;

        private String message = null;

        private final boolean cancelable;

        private final boolean exitOnError;
        public AcilDurum(boolean cancelable, boolean exitOnError) {
            this.cancelable = cancelable;
            this.exitOnError = exitOnError;
        }
        @Override
        protected String doInBackground(String... Taksi) {

            String sonuc = null;
            try {

                sonuc= callService(Taksi[0],Taksi[1],Taksi[2],Taksi[3]);

            } catch (Exception e) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TaksiAnasayfa.this, "Bir sorun oluştu..", Toast.LENGTH_SHORT).show();

                    }
                });
                sonuc="";
            }


            return sonuc;

        }
        private String callService(String musteriid, String taksiid,String lat,String lon) {

            String sonuc="false";
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = "TaksidenAcilDurum";
            String SOAP_ACTION = "http://tempuri.org/TaksidenAcilDurum";
            String URL = "https://www.ridehub.example/WebService5.asmx?wsdl";
            try {
                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);


                // Both ids are parsed as ints, so the caller must pass numeric strings. That is
                // why "0" stands in when there is no customer.
                Request.addProperty("MusteriID", Integer.parseInt(musteriid));

                Request.addProperty("TaksiID", Integer.parseInt(taksiid));

                Request.addProperty("Latitude", lat.replace(".",","));

                Request.addProperty("Longitude", lon.replace(".",","));

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                envelope.dotNet = true;

                envelope.setOutputSoapObject(Request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                androidHttpTransport.call(SOAP_ACTION, envelope);

                Object response = envelope.getResponse();
                sonuc = response.toString();

            } catch (Exception e) {


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TaksiAnasayfa.this, "Bir sorun Oluştu.", Toast.LENGTH_SHORT).show();
                    }
                });

            }
            return sonuc;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(TaksiAnasayfa.this);
            pDialog.setTitle("");
            pDialog.setMessage("Yükleniyor...");
            pDialog.setIndeterminate(false);
            pDialog.show();
        }
        @Override
        protected void onPostExecute(String sonuc) {

            if (sonuc.equals("true")) {
                pDialog.dismiss();


                Toast.makeText(TaksiAnasayfa.this, "Gönderildi", Toast.LENGTH_SHORT).show();
                update();
            } else {
                Toast.makeText(TaksiAnasayfa.this, "Sorun Oluştu", Toast.LENGTH_SHORT).show();
            }
            pDialog.dismiss();
        }
        @Override
        protected void onCancelled() {
        }
    }
    /**
     * Adds points to this taxi's balance on the server after each accepted customer. On "true", it
     * starts Kontrol.
     */
    class PuanEkle extends AsyncTask<String, Integer, String> {

        ProgressDialog pDialog;
        // progress dialog
        private ProgressDialog progressDialog = null;

        private String message = null;

        private final boolean cancelable;

        private final boolean exitOnError;
        public PuanEkle(boolean cancelable, boolean exitOnError) {
            this.cancelable = cancelable;
            this.exitOnError = exitOnError;
        }
        @Override
        protected String doInBackground(String... Taksi) {

            String sonuc = null;
            try {

                sonuc= callService(Taksi[0]);

            } catch (Exception e) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TaksiAnasayfa.this, "Bir sorun oluştu..", Toast.LENGTH_SHORT).show();

                    }
                });
                sonuc="";
            }


            return sonuc;

        }
        private String callService(String taksiid) {

            String sonuc="false";
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = "EnnPuanEkle";
            String SOAP_ACTION = "http://tempuri.org/EnnPuanEkle";
            String URL = "https://www.ridehub.example/WebService2.asmx?wsdl";
            try {
                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);


                Request.addProperty("TaksiID", Integer.parseInt(taksiid));

                // Every acceptance requests a fixed 10 points.
                Request.addProperty("kacpuan", 10);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                envelope.dotNet = true;

                envelope.setOutputSoapObject(Request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                androidHttpTransport.call(SOAP_ACTION, envelope);

                Object response = envelope.getResponse();
                sonuc = response.toString();

            } catch (Exception e) {


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TaksiAnasayfa.this, "Bir sorun Oluştu.", Toast.LENGTH_SHORT).show();
                    }
                });

            }
            return sonuc;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(TaksiAnasayfa.this);
            pDialog.setTitle("");
            pDialog.setMessage("Yükleniyor...");
            pDialog.setIndeterminate(false);
        }
        @Override
        protected void onPostExecute(String sonuc) {

            if (sonuc.equals("true")) {
               new Kontrol(false,false).execute(taksiid);

            }
            pDialog.dismiss();
        }
        @Override
        protected void onCancelled() {
        }
    }
    /**
     * Calls the Kontrol service for this taxi. Its reply is only used to close the dialog.
     */
    class Kontrol extends AsyncTask<String, Integer, String> {

        ProgressDialog pDialog;
        // progress dialog
        private ProgressDialog progressDialog = null;

        private String message = null;

        private final boolean cancelable;

        private final boolean exitOnError;
        public Kontrol(boolean cancelable, boolean exitOnError) {
            this.cancelable = cancelable;
            this.exitOnError = exitOnError;
        }
        @Override
        protected String doInBackground(String... Taksi) {

            String sonuc = null;
            try {

                sonuc= callService(Taksi[0]);

            } catch (Exception e) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TaksiAnasayfa.this, "Bir sorun oluştu..", Toast.LENGTH_SHORT).show();

                    }
                });
                sonuc="";
            }


            return sonuc;

        }
        private String callService(String taksiid) {

            String sonuc="false";
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = "Kontrol";
            String SOAP_ACTION = "http://tempuri.org/Kontrol";
            String URL = "https://www.ridehub.example/WebService2.asmx?wsdl";
            try {
                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);


                Request.addProperty("TaksiID", taksiid);



                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                envelope.dotNet = true;

                envelope.setOutputSoapObject(Request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                androidHttpTransport.call(SOAP_ACTION, envelope);

                Object response = envelope.getResponse();
                sonuc = response.toString();

            } catch (Exception e) {


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TaksiAnasayfa.this, "Bir sorun Oluştu.", Toast.LENGTH_SHORT).show();
                    }
                });

            }
            return sonuc;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(TaksiAnasayfa.this);
            pDialog.setTitle("");
            pDialog.setMessage("Yükleniyor...");
            pDialog.setIndeterminate(false);
        }
        @Override
        protected void onPostExecute(String sonuc) {

            // A "true" reply and any other reply are handled the same way, since both only reach
            // the dismiss below.
            if (sonuc.equals("true")) {

            }
            pDialog.dismiss();
        }
        @Override
        protected void onCancelled() {
        }
    }
}
