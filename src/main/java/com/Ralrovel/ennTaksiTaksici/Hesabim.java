/*
 * Account screen for the stored taxi. onCreate binds five text views in a fixed order and starts
 * BilgileriGetir with the ID from the local Database. The task calls the TaksiBilgileriGetir SOAP
 * operation off the main thread and returns the raw SoapObject. On the main thread, the response's
 * first five properties are written, by position, into the views after their matching labels.
 */
package com.Ralrovel.ennTaksiTaksici;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Hesabim extends AppCompatActivity {
    /**
     * The order matters: view i gets property i of the response and label i in onPostExecute.
     */
    TextView[] alanlar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hesabim);
        alanlar = new TextView[]{findViewById(R.id.ad), findViewById(R.id.plaka),
                findViewById(R.id.telefon), findViewById(R.id.bolge), findViewById(R.id.mail)};
        // IDmiGetir gives 0 when no taxi ID is stored.
        new BilgileriGetir().execute(String.valueOf(new Database(getApplicationContext()).IDmiGetir()));
    }

    class BilgileriGetir extends AsyncTask<String, Integer, SoapObject> {
        ProgressDialog pDialog;

        @Override
        protected SoapObject doInBackground(String... taksi) {
            try {
                SoapObject request = new SoapObject("http://tempuri.org/", "TaksiBilgileriGetir");
                request.addProperty("TaksiID", Integer.parseInt(taksi[0]));

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                new HttpTransportSE("https://www.ridehub.example/WebService2.asmx?wsdl").call("http://tempuri.org/TaksiBilgileriGetir", envelope);
                // The cast throws if the response is not a complex object; the catch turns that
                // into null, like any other failure.
                return (SoapObject) envelope.getResponse();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(Hesabim.this);
            pDialog.setTitle("");
            pDialog.setMessage("Yükleniyor...");
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(SoapObject bilgiler) {
            pDialog.dismiss();
            // Fewer than five properties counts as an error, so getProperty(i) below cannot go out
            // of range; any extra properties are ignored.
            if (bilgiler == null || bilgiler.getPropertyCount() < alanlar.length) {
                Toast.makeText(Hesabim.this, "Bir sorun oluştu..", Toast.LENGTH_SHORT).show();
                return;
            }
            String[] basliklar = {"Ad Soyad: ", "Plaka: ", "Telefon: ", "Bölge: ", "E-posta: "};
            for (int i = 0; i < alanlar.length; i++) {
                // Each property is appended through its string form, after the label with the same
                // index.
                alanlar[i].setText(basliklar[i] + bilgiler.getProperty(i));
            }
        }
    }
}
