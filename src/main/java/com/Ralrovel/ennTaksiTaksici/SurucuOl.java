/*
 * Activity where a driver applies by entering name, phone, region, email and plate. The button's
 * listener checks the phone first, then the email, then that no field is empty, and only then
 * starts a Basvuru task. That task sends the five values in a SOAP request off the UI thread, with
 * a progress dialog shown meanwhile. The reply picks either an error toast or a completion dialog
 * that leads to KullaniciGirisi. The up arrow and the back key also return to KullaniciGirisi.
 */
package com.Ralrovel.ennTaksiTaksici;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SurucuOl extends AppCompatActivity {
	/**
	 * Holds the result of the latest email check; it is set on each button press before it is
	 * read.
	 */
	Boolean onay;
	EditText adı;
	EditText tel;
	EditText bolge;
	EditText posta;
	EditText plaka;
	Button kayit;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			// The up arrow enabled in onCreate arrives here. FLAG_ACTIVITY_CLEAR_TOP reuses an
			// existing KullaniciGirisi in the back stack instead of stacking a new one on top.
			case android.R.id.home:
				Intent intent = new Intent(this, KullaniciGirisi.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_surucu_ol);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		adı = findViewById(R.id.editText_ad);

		tel = findViewById(R.id.editel);
		bolge = findViewById(R.id.edit_bolge);
		posta = findViewById(R.id.editText_mail);
		plaka = findViewById(R.id.editText_plaka);

		kayit = findViewById(R.id.button_kayit);
		kayit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onay = Maildogrulama(posta.getText());

				// The text must be exactly 11 characters and all digits. For example,
				// "05321234567" passes, while "+9053212345" has 11 characters but fails isNumeric.
				if (tel.length() == 11 && isNumeric(tel.getText().toString())) {
					if (onay) {
						if (!(adı.getText().toString().equals(""))
								&& !(plaka.getText().toString().equals(""))
								&& !(bolge.getText().toString().equals(""))
								&& !(tel.getText().toString().equals(""))
								&& !(posta.getText().toString().equals("")))  {
							// The argument order must match the params[0]..params[4] order used in
							// doInBackground: name, plate, phone, email, region.
							new Basvuru(false, false)
									.execute(adı.getText().toString(),
											plaka.getText().toString(), tel.getText().toString(),
											posta.getText().toString(), bolge.getText().toString());

						}
						else{
							Toast.makeText(SurucuOl.this,"T\u00fcm Alanlar\u0131 Doldurun",Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(SurucuOl.this, "Ge\u00e7ersiz eposta Adresi", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(SurucuOl.this, "Ge\u00e7ersiz Telefon Numaras\u0131", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is consumed here and handled like the up arrow, so the default back
		// handling is not run for this key.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			Intent intent = new Intent(this, KullaniciGirisi.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;

		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {

		// If the navigation drawer is open, the first back press only closes it.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();

			Intent intent = new Intent(this, KullaniciGirisi.class);
			startActivity(intent);
		}
	}


	/**
	 * Returns false for null or empty input. Otherwise the whole text must match Android's email
	 * pattern.
	 */
	public static boolean Maildogrulama(CharSequence target) {
		if (TextUtils.isEmpty(target)) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}
	/**
	 * parseDouble alone would accept "1.5" or "-3", so isDigitsOnly must also hold before the text
	 * counts as a phone number.
	 */
	public boolean isNumeric(String s) {
		try {
			Double.parseDouble(s);
			return TextUtils.isDigitsOnly(s); // a sign or a point is no phone number
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Runs the application request. Its lifecycle is onPreExecute (show dialog), doInBackground
	 * (SOAP call), then onPostExecute (report the result and dismiss the dialog).
	 */
	class Basvuru extends AsyncTask<String, Integer, String> {

		private ProgressDialog progressDialog = null;
		private final boolean cancelable;
		private final boolean exitOnError;
		private String message = null;
		ProgressDialog pDialog;

		public Basvuru(boolean cancelable, boolean exitOnError) {
			this.cancelable = cancelable;
			this.exitOnError = exitOnError;
		}


		@Override
		protected String doInBackground(String... params) {
			String a = null;

			try {
				// The five values are forwarded by position, so the order passed to execute
				// decides which SOAP property each value fills.
				a = callService(params[0], params[1], params[2], params[3], params[4]);
			} catch (Exception ee) {
				{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(SurucuOl.this, "Bir sorun olu\u015ftu..", Toast.LENGTH_SHORT).show();
						}
					});

				}
				a = "";
			}

			return a;
		}

		/**
		 * Builds a SOAP 1.1 request to the Basvuru operation and returns the response text. On any
		 * exception it posts a toast to the UI thread and returns "false", which onPostExecute
		 * treats as failure.
		 */
		private String callService(String ad, String plaka, String tel, String eposta, String bolge) {

			String result = "";

			try {

				SoapObject request = new SoapObject("http://tempuri.org/", "Basvuru");

				// The property names are the operation's parameter names, so each value is matched
				// by name rather than by position.
				request.addProperty("Mail", eposta);
				request.addProperty("AdSoyad", ad);
				request.addProperty("Telefon", tel);
				request.addProperty("Plaka", plaka);
				request.addProperty("Bolge", bolge);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

				envelope.dotNet = true; //make sure to tell the envelope that this is a dotNet service

				envelope.setOutputSoapObject(request);

				HttpTransportSE androidHttpTransport = new HttpTransportSE("https://www.service-host.example/WebService2.asmx?wsdl");
				// The SOAP action is the request namespace followed by the operation name.
				String SOAP_ACTION = "http://tempuri.org/Basvuru";

				androidHttpTransport.call(SOAP_ACTION, envelope);

				result = envelope.getResponse().toString();

			} catch (Exception ee) {
				SurucuOl.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SurucuOl.this, "Bir sorun Olu\u015ftu.",
								Toast.LENGTH_SHORT).show();
					}
				});

				result = "false";

			}

			return result;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();


			// Created on the UI thread before doInBackground starts. It stays visible until
			// onPostExecute dismisses it.
			pDialog = new ProgressDialog(SurucuOl.this);
			pDialog.setTitle("");
			pDialog.setMessage("Y\u00fckleniyor...");
			pDialog.setIndeterminate(false);
			pDialog.show();
		}

		@Override
		protected void onPostExecute(String s) {
			// Only the exact text "false" counts as failure. Any other result shows the completion
			// dialog.
			if (s.equals("false")) {
				pDialog.dismiss();
				SurucuOl.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SurucuOl.this, "Bir sorun olu\u015ftu..",
								Toast.LENGTH_SHORT).show();
					}
				});

			} else {

				// The dialog is not cancelable, so it can be closed only with its button, which
				// opens KullaniciGirisi.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(SurucuOl.this)
						.setTitle("Example Cab")
						.setMessage("Ba\u015fvurunuz Tamamland\u0131. En k\u0131sa s\u00fcrede size d\u00f6n\u00fc\u015f yap\u0131lacakt\u0131r.")
						.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								Intent intent = new Intent(SurucuOl.this, KullaniciGirisi.class);
								startActivity(intent);


							}
						})
						.setCancelable(false)
						.setIcon(R.drawable.taxi2);

				alertDialog.show();
			}
			pDialog.dismiss();
		}

		@Override
		protected void onCancelled() {
			return;
		}
	}

}
