/*
 * Every 15 seconds, fetches the waiting customers from the TaksiBekleyenMusteriler SOAP operation.
 * It keeps in Database only those within 3 km of the position returned by db.Konumum(). onCreate
 * schedules mTask on a Handler. Each run makes a new list2 and a new Database, starts a guncelle
 * task and reschedules itself, until onDestroy removes the pending callback. The task reads six
 * properties per customer into its list, resets the stored tables, then adds back each nearby
 * customer. onBind returns null, so the service cannot be bound.
 */
package com.Ralrovel.ennTaksiTaksici;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MService extends Service {

    Database db;
    KonumBilgisi konumBilgisi;
    ArrayList<TaksiBekleyenMusteri> list2 = new ArrayList<>();

    /**
     * The Handler is created on the thread that constructs the service, the main thread, so mTask
     * runs there and AsyncTask.execute is called from it.
     */
    private Handler mTimer = new Handler();
    private Runnable mTask = new Runnable() {
        @Override
        public void run() {
            // A new list is made each cycle because guncelle captures the current list2 when
            // constructed, so a task still running keeps filling its own list.
            list2 = new ArrayList<TaksiBekleyenMusteri>();
            db = new Database(getApplicationContext());
            new guncelle(false, false).execute();
            // Rescheduling right after starting the task begins a new fetch every 15000 ms,
            // whether or not the previous one has finished.
            mTimer.postDelayed(this, interval * 1000);
        }
    };

    private int interval = 15; // seconds between updates

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The first fetch happens one interval after creation, not at once.
        mTimer.postDelayed(mTask, interval * 1000);
    }

    @Override
    public void onDestroy() {
        if (mTimer != null) {
            // Removing the pending mTask stops the loop, but a guncelle task already started still
            // runs to its end.
            mTimer.removeCallbacks(mTask);
        }
    }


    class guncelle extends AsyncTask<String, Integer, String> {
        private final ArrayList<TaksiBekleyenMusteri> list2 = MService.this.list2; // the list the timer made for this fetch
        private ProgressDialog progressDialog = null;
        private final boolean cancelable;
        private final boolean exitOnError;
        private String message = null;

        public guncelle(boolean cancelable, boolean exitOnError) {
            this.cancelable = cancelable;
            this.exitOnError = exitOnError;
        }


        @Override
        protected String doInBackground(String... data) {

            String response = "";
            try {
                response = callService();

            } catch (Exception e) {

            }

            return response;
        }

        /**
         * All the work, including the database writes, runs here on the background thread, and the
         * method always returns "". Any exception is logged and ends the cycle.
         */
        private String callService() {
            final String NAMESPACE = "http://tempuri.org/";
            final String URL = "https://www.ridebooking.example/WebService2.asmx?wsdl";
            final String SOAP_ACTION = "http://tempuri.org/TaksiBekleyenMusteriler";
            final String METHOD_NAME = "TaksiBekleyenMusteriler";

            try {
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;

                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                androidHttpTransport.call(SOAP_ACTION, envelope);

                SoapObject response = (SoapObject) envelope.getResponse();
                // The loop reads the first property of bodyIn, which holds every customer's fields
                // as one flat property list.
                SoapObject table1 = (SoapObject) envelope.bodyIn;
                SoapObject taksibekleyenmusteriler = (SoapObject) table1.getProperty(0);

                // each waiting customer spans six consecutive properties
                for (int i = 0; i < taksibekleyenmusteriler.getPropertyCount(); i += 6) {
                    // For i = 0, 6, 12 …, the values at i through i+5 go to the constructor in
                    // that order.
                    TaksiBekleyenMusteri taksibekleyenmusteri = new TaksiBekleyenMusteri(taksibekleyenmusteriler.getProperty(i).toString(),
                            taksibekleyenmusteriler.getProperty(i + 1).toString(), taksibekleyenmusteriler.getProperty(i + 2).toString(),
                            taksibekleyenmusteriler.getProperty(i + 3).toString(), taksibekleyenmusteriler.getProperty(i + 4).toString(),
                            taksibekleyenmusteriler.getProperty(i+5).toString());

                    list2.add(taksibekleyenmusteri);
                }

                // The own position is parsed as stored. The customer coordinates get a
                // comma-to-dot replacement because Double.parseDouble accepts only a dot as
                // decimal separator.
                konumBilgisi=db.Konumum();
                // The stored customers are cleared only after the whole answer has been parsed, so
                // a fetch that fails earlier keeps the previous customers.
                db.resetTables();

                for (int i = 0; i < list2.size(); i++) {

                    final double KMradius = 3;
                    //--- enlem [latytude] = y-eksen, boylam [longitude] = x-eksen
                    double earthRadius = 6371;         //Radius of the earth

                    double lat1 = Double.parseDouble(konumBilgisi.latitude);
                    double lat2 = Double.parseDouble(list2.get(i).latitude.replace(',','.'));
                    double lon1 = Double.parseDouble(konumBilgisi.longitude);
                    double lon2 = Double.parseDouble(list2.get(i).longitude.replace(',','.'));

                    // This is the haversine formula: a is the squared half-chord and c the central
                    // angle in radians. For example, points 0.01 degrees of latitude apart on one
                    // meridian give c ≈ 0.0001745, about 1.11 km, which is inside the radius.
                    double dLat = Math.toRadians(lat2 - lat1);
                    double dLng = Math.toRadians(lon2 - lon1);
                    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
                    double c = 2 * Math.asin(Math.sqrt(a));

                    double distKm = earthRadius * c;   //Kilometer

                    // The bound is inclusive, so a customer exactly 3 km away is kept.
                    if (distKm <= KMradius) {
                        // Only the customer ID, coordinates and Secenek are copied, and the first
                        // and fifth arguments are stored as empty strings.
                        db.MusteriEkle(new TaksiBekleyenMusteri("", list2.get(i).MusteriID, list2.get(i).latitude, list2.get(i).longitude, "", list2.get(i).Secenek));
                    }
                }

            } catch (Exception e) {
                Log.i("HATA: ",String.valueOf(e.getMessage()));
            }

            return "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onCancelled() {

        }

    }

}
