/*
 * Shows a sign-in form whose text fields and check box are prefilled from db.Hatirla(). It sends
 * the two entered values to the TaksiGirisi SOAP operation in a background AsyncTask. The service
 * answer decides the outcome. "-1" clears the stored data and shows a toast. "" (a failed call)
 * does nothing beyond closing the dialog. Any other string is taken as the taxi ID: it is
 * optionally saved with the credentials and passed to TaksiAnasayfa as the "taksiid" extra. Both
 * back handlers send the user to the home screen instead of returning to an earlier activity.
 */
package com.Ralrovel.ennTaksiTaksici;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class KullaniciGirisi extends AppCompatActivity {
    Button giris;
    Button surucuol;
    EditText kullaniciAdi;
    EditText Sifre;
    Database db;
    CheckBox beniHatirla;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kullanici_girisi);

        db = new Database(getApplicationContext());
        // Hatirla must return at least three entries. Index 0 and 1 fill the two fields, and index
        // 2 restores the check box.
        String[] kullanicibilgileri = db.Hatirla();

        beniHatirla = findViewById(R.id.cb);
        kullaniciAdi = findViewById(R.id.editTextKullaniciAdi);
        Sifre = findViewById(R.id.editTextParola);

        kullaniciAdi.setText(kullanicibilgileri[0]);
        Sifre.setText(kullanicibilgileri[1]);

        // Only the exact lower-case string "true" checks the box; any other value leaves it at its
        // layout default.
        if (kullanicibilgileri[2].equals("true"))
            beniHatirla.setChecked(true);

        surucuol = findViewById(R.id.buttonBasvur);
        surucuol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(KullaniciGirisi.this, SurucuOl.class);
                startActivity(intent);


            }
        });

        giris = findViewById(R.id.buttonGiris);
        giris.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are required, so the task is started only when neither is empty.
                if (kullaniciAdi.getText().toString().equals("") || Sifre.getText().toString().equals("")) {
                    Toast.makeText(KullaniciGirisi.this, "Kullanıcı Adı ve Parolayı girin..", Toast.LENGTH_LONG).show();
                } else {
                    // A new task is created on each click because an AsyncTask instance can be
                    // executed only once.
                    new ServiceAsyncTask(false, false).execute(kullaniciAdi.getText().toString(), Sifre.getText().toString());
                }

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is replaced by a HOME intent, so this activity stays in its task instead of
        // finishing. Returning true marks the event as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {

        // If the drawer is open, a back press only closes it. Otherwise the default handling runs
        // and the home screen is started after it.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);

        else {
            super.onBackPressed();
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }


    /**
     * Runs one sign-in request. onPreExecute shows the dialog on the UI thread, doInBackground
     * calls the service off it, and onPostExecute acts on the returned string back on the UI
     * thread.
     */
    class ServiceAsyncTask extends AsyncTask<String, Integer, String> {
        private ProgressDialog progressDialog = null;
        private final boolean cancelable;
        private final boolean exitOnError;
        private String message = null;
        ProgressDialog pDialog;

        public ServiceAsyncTask(boolean cancelable, boolean exitOnError) {
            this.cancelable = cancelable;
            this.exitOnError = exitOnError;
        }


        @Override
        protected String doInBackground(String... data) {

            // Starts as "", so an exception escaping callService reaches onPostExecute the same
            // way as an unreachable service.
            String response = "";
            try {
                response = callService(data[0], data[1]);

            } catch (Exception e) {
                // Toasts must be shown on the UI thread, so the background thread posts this one
                // through runOnUiThread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(KullaniciGirisi.this, "Bir sorun oluştu..", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            return response;
        }

        /**
         * Sends a SOAP 1.1 request with the two values as KullaniciAdi and Sifre and returns the
         * response text. Any exception, including a null response, makes it return "".
         */
        private String callService(String kullaniciAdi, String Sifre) {
            final String NAMESPACE = "http://tempuri.org/";
            final String URL = "https://www.ridebooking.example/WebService2.asmx?wsdl";
            final String SOAP_ACTION = "http://tempuri.org/TaksiGirisi";
            final String METHOD_NAME = "TaksiGirisi";

            String donendeger;
            try {


                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("KullaniciAdi", kullaniciAdi);
                request.addProperty("Sifre", Sifre);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet = true makes ksoap2 qualify the parameters with the namespace, as ASP.NET
                // web services expect.
                envelope.dotNet = true;

                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                // This is a blocking network call, and it must stay on the background thread
                // because Android rejects network I/O on the main thread.
                androidHttpTransport.call(SOAP_ACTION, envelope);

                donendeger = envelope.getResponse().toString();


            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(KullaniciGirisi.this, "Bir sorun Oluştu.", Toast.LENGTH_SHORT).show();
                    }
                });

                donendeger = ""; // no answer: not a wrong password

            }


            return donendeger;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created before doInBackground starts and is closed in onPostExecute
            // whatever the result is.
            pDialog = new ProgressDialog(KullaniciGirisi.this);
            pDialog.setTitle("");
            pDialog.setMessage("Yükleniyor...");
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String TaksiID) {

            // There are three outcomes. For example, "42" with the box checked stores the
            // credentials and the ID, then opens TaksiAnasayfa with taksiid "42". "-1" takes the
            // else-if branch. "" skips both branches and only closes the dialog.
            if (TaksiID.equals("-1") == false && TaksiID.equals("") == false) {
                if (beniHatirla.isChecked()) {
                    // With the box checked, the credentials and the returned ID are stored for
                    // db.Hatirla on the next start. Unchecked, the stored values are cleared.
                    db.BeniHatirla(kullaniciAdi.getText().toString(), Sifre.getText().toString());
                    db.IDekle(TaksiID);
                } else db.BeniUnut();
                pDialog.dismiss();
                Intent intent = new Intent(KullaniciGirisi.this, TaksiAnasayfa.class);
                intent.putExtra("taksiid", TaksiID);
                startActivity(intent);
            } else if (TaksiID.equals("-1")) {
                // A rejected sign-in also clears the remembered values, so the same rejected
                // credentials are not prefilled again.
                db.BeniUnut();
                Toast.makeText(KullaniciGirisi.this, "Hatalı Kullanıcı Adı veya Parola", Toast.LENGTH_SHORT).show();
            }

            // This line is reached for all three outcomes, so the dialog also closes after a
            // failed call.
            pDialog.dismiss();
        }

        @Override
        protected void onCancelled() {

        }
    }
}
