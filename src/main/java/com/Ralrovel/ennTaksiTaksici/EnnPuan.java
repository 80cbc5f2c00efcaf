/*
 * Screen that shows the stored taxi's Enn Puan balance and its value in lira. onCreate reads the
 * taxi ID from the local Database and starts PuanGetir. That task shows a progress dialog, calls
 * the EnnPuanGetir SOAP operation off the main thread, and back on the main thread either fills
 * the two text views or shows an error toast.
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

import java.util.Locale;

public class EnnPuan extends AppCompatActivity {
    TextView puan;
    TextView karsilik;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enn_puan);
        puan = findViewById(R.id.puan);
        karsilik = findViewById(R.id.karsilik);
        // IDmiGetir gives 0 when no taxi ID is stored, and that 0 is what gets sent.
        new PuanGetir().execute(String.valueOf(new Database(getApplicationContext()).IDmiGetir()));
    }

    class PuanGetir extends AsyncTask<String, Integer, String> {
        ProgressDialog pDialog;

        @Override
        protected String doInBackground(String... taksi) {
            try {
                SoapObject request = new SoapObject("http://tempuri.org/", "EnnPuanGetir");
                // Sent as an int; if the ID does not parse, the exception is caught below and the
                // task returns null.
                request.addProperty("TaksiID", Integer.parseInt(taksi[0]));

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet makes ksoap2 build the envelope in the form an ASP.NET service expects.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                new HttpTransportSE("https://www.ridehub.example/WebService2.asmx?wsdl").call("http://tempuri.org/EnnPuanGetir", envelope);
                // Returned as text; onPostExecute parses it as an integer.
                return envelope.getResponse().toString();
            } catch (Exception e) {
                // Any network or SOAP failure becomes null, which onPostExecute reports with a
                // toast.
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(EnnPuan.this);
            pDialog.setTitle("");
            pDialog.setMessage("Yükleniyor...");
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String sonuc) {
            // Dismissed before either branch, so the dialog closes on both success and failure.
            pDialog.dismiss();
            if (sonuc == null) {
                Toast.makeText(EnnPuan.this, "Bir sorun oluştu..", Toast.LENGTH_SHORT).show();
                return;
            }
            int enn = Integer.parseInt(sonuc);
            // The two views show the raw count and its worth, e.g. 250 / 10000.0 = 0.025, printed
            // in the Turkish locale with a comma and four decimals as 0,0250 TL.
            puan.setText("Enn Puanınız: " + enn);
            // 10 Enn Puan = 0,1 kuruş, so one Enn Puan is 1/10000 TL
            karsilik.setText(String.format(new Locale("tr"), "Karşılığı: %.4f TL", enn / 10000.0));
        }
    }
}
