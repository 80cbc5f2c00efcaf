/*
 * Every 15 seconds, reads a customer ID and a taxi ID from Database. When the customer ID is not
 * 0, it sends both to the MusteriHalaVarMi SOAP operation. Only an answer of exactly "false"
 * changes state: onPostExecute then stores 0 through db.MusteriyiEkle, which is the value for
 * which the timer skips the request. Failed calls return "" and leave the stored customer as it
 * is. The Handler loop runs from onCreate until onDestroy removes the pending task.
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

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MusteriService extends Service {
    Database db;

    private Handler mTimer = new Handler();
    private Runnable mTask = new Runnable() {
        @Override
        public void run() {
            db=new Database(getApplicationContext());
            // Both IDs are read again on every tick, so a change in Database is seen within one
            // interval.
            MusteriID=db.MusterimiGetir();
            TaksiID=db.IDmiGetir();
            // 0 means there is no customer to check. The timer still reschedules, so polling
            // continues.
            if(MusteriID!=0)
            {
                // The ints pass through String because the task's parameters are typed as String.
                // callService parses them back and sends them as int properties.
                new MusteriHalaVarMi(false,false).execute(String.valueOf(MusteriID),String.valueOf(TaksiID));
            }
            mTimer.postDelayed(this, interval * 1000);
        }
    };

    private int interval = 15; // seconds between checks

    int MusteriID;
    int TaksiID;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The first check runs one interval after creation.
        mTimer.postDelayed(mTask, interval * 1000);
    }

    @Override
    public void onDestroy() {
        if (mTimer != null) {
            mTimer.removeCallbacks(mTask);
        }
    }
    /**
     * Runs one check per tick. onPostExecute runs on the UI thread and uses whichever db instance
     * the latest tick created.
     */
    class MusteriHalaVarMi extends AsyncTask<String, Integer, String> {
        private ProgressDialog progressDialog = null;
        private final boolean cancelable;
        private final boolean exitOnError;
        private String message = null;

        public MusteriHalaVarMi(boolean cancelable, boolean exitOnError) {
            this.cancelable = cancelable;
            this.exitOnError = exitOnError;
        }

        @Override
        protected String doInBackground(String... data) {

            String response = "";
            try {
                response = callService(data[0],data[1]);

            } catch (Exception e) {

            }

            return response;
        }

        private String callService(String m,String t) {
            final String NAMESPACE = "http://tempuri.org/";
            final String URL = "https://www.ridebooking.example/WebService2.asmx?wsdl";
            final String SOAP_ACTION = "http://tempuri.org/MusteriHalaVarMi";
            final String METHOD_NAME = "MusteriHalaVarMi";
            String donendeger;
            try {


                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                int MusteriID=Integer.parseInt(m);
                int TaksiID=Integer.parseInt(t);
                request.addProperty("MusteriID",MusteriID);
                request.addProperty("TaksiID",TaksiID);


                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;

                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                androidHttpTransport.call(SOAP_ACTION, envelope);

                donendeger = envelope.getResponse().toString();


            } catch (Exception e) {
                Log.i("HATA: ",String.valueOf(e.getMessage()));
                donendeger = ""; // no answer says nothing of the customer: he stays

            }


            return donendeger;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // The comparison is exact and case-sensitive, so "true", "False" or "" all leave the
            // stored customer unchanged.
            if(result.equals("false"))
            {
                db.MusteriyiEkle(0);
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

}
