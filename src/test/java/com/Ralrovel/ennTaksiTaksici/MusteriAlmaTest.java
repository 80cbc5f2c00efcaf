/*
 * Tests the main screen's trip flow. takeCustomer101 opens the screen for taxi 7, lets 30 seconds
 * pass so the waiting customers show up as markers, taps the first customer's info window and
 * accepts the dialog; most tests start from there. The tests then check route drawing, Enn Puan,
 * calling, completing and cancelled trips, restoring a taken customer, emergency reports and
 * leaving with back. The results are read from the state WebServiceStandIn records, the items the
 * map host drew, and the services that settle created.
 */
package com.Ralrovel.ennTaksiTaksici;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.net.ServerSocket;

import standin.MapHostStandIn;
import standin.WebServiceStandIn;

/** The main screen, part 2: take a customer, call, complete, cancelled, restore, emergency, back. */
public class MusteriAlmaTest extends AppTestBase {

    private TaksiAnasayfa takeCustomer101() throws InterruptedException {
        TaksiAnasayfa screen = openMain("7", 40.99, 29.03);
        advance(30);
        // The first customer marker is the one the tests treat as customer 101.
        mapHost.tapInfoWindow(mapHost.markers(R.drawable.musteri).get(0));
        assertEquals("Müşteriyi Kabul Ediyor Musunuz?", title(dialog()));
        tap(DialogInterface.BUTTON_POSITIVE);
        return screen;
    }

    private boolean shown(TaksiAnasayfa screen, int id) {
        // True only for VISIBLE; INVISIBLE and GONE both count as hidden.
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void takingACustomerShowsHimHisRouteAndEarnsEnnPuan() throws Exception {
        TaksiAnasayfa screen = takeCustomer101();
        assertEquals("Müşteri Kabul Edildi", toast());
        // Accepting writes taxi 7 onto the customer's record in WebServiceStandIn.
        assertEquals(7, WebServiceStandIn.musteri(101).taksiId);
        MapHostStandIn.Drawn hedef = mapHost.markers(R.drawable.hedef).get(0);
        assertEquals(40.995, hedef.options.getPosition().latitude, 1e-9);
        assertEquals(1, mapHost.polylines.size());
        assertEquals(Color.BLUE, mapHost.polylines.get(0).getColor());
        // The blue line runs from the taxi's position at latitude 40.99 to the destination marker
        // at 40.995.
        assertEquals(40.99, mapHost.polylines.get(0).getPoints().get(0).latitude, 1e-9);
        assertEquals(40.995, mapHost.polylines.get(0).getPoints().get(1).latitude, 1e-9);
        // The distance and duration are the two texts DirectionsJSONParser puts at the start of a
        // route.
        assertEquals("Mesafe:556 m, Süre:1 min", ((TextView) screen.findViewById(R.id.bilgi)).getText().toString());
        assertTrue(shown(screen, R.id.btn_close));
        assertTrue(services.containsKey(MusteriService.class));
        // 260 is ten more than the 250 that DrawerTest's points screen shows for the same taxi.
        assertEquals(260, WebServiceStandIn.taksiler.get(7).ennPuan);
        assertTrue(WebServiceStandIn.cagrilar.contains("Kontrol"));
        // The call button is checked only after 15 more seconds have passed.
        advance(15);
        assertTrue(shown(screen, R.id.btn_call));
    }

    @Test
    public void aCustomerTakenByAnotherTaxiIsNoLongerThere() throws Exception {
        TaksiAnasayfa screen = openMain("7", 40.99, 29.03);
        advance(30);
        // Another taxi takes the customer after the marker was drawn, so the tapped marker is out
        // of date.
        WebServiceStandIn.musteri(101).taksiId = 8;
        mapHost.tapInfoWindow(mapHost.markers(R.drawable.musteri).get(0));
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Müşteri Artık Mevcut Değil", toast());
        // Accepting did not overwrite the record: the other taxi keeps the customer.
        assertEquals(8, WebServiceStandIn.musteri(101).taksiId);
        assertFalse(shown(screen, R.id.btn_close));
    }

    @Test
    public void callingDialsTheCustomerOnlyWithThePermission() throws Exception {
        TaksiAnasayfa screen = takeCustomer101();
        advance(15);
        screen.findViewById(R.id.btn_call).performClick();
        assertEquals("Yolcuyu aramak istiyor musunuz?", title(dialog()));
        tap(DialogInterface.BUTTON_POSITIVE);
        Intent call = nextStartedActivity(screen);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:05551234567", call.getDataString());

        // With CALL_PHONE denied, confirming the dialog starts no activity at all.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        screen.findViewById(R.id.btn_call).performClick();
        tap(DialogInterface.BUTTON_POSITIVE);
        assertNull(nextStartedActivity(screen));
    }

    @Test
    public void completingTheTripReturnsToWaitingCustomers() throws Exception {
        TaksiAnasayfa screen = takeCustomer101();
        advance(15);
        screen.findViewById(R.id.btn_close).performClick();
        tap(DialogInterface.BUTTON_POSITIVE);
        // Completing the trip uses the cancel operation, and the customer's record is gone
        // afterwards.
        assertTrue(WebServiceStandIn.cagrilar.contains("MusterisiniIptalEt"));
        assertNull(WebServiceStandIn.musteri(101));
        assertFalse(shown(screen, R.id.btn_close));
        assertFalse(shown(screen, R.id.btn_call));
        // settle destroyed the customer service and removed it once the screen stopped it.
        assertFalse(services.containsKey(MusteriService.class));
        advance(30);
        // After 30 more seconds the screen shows waiting customers again, one of them, and no
        // destination marker.
        assertEquals(1, mapHost.markers(R.drawable.musteri).size());
        assertTrue(mapHost.markers(R.drawable.hedef).isEmpty());
    }

    @Test
    public void aCustomerWhoCancelsIsReportedButAFailedCheckKeepsHim() throws Exception {
        TaksiAnasayfa screen = takeCustomer101();
        // The old port is saved so it can be put back. The socket binds a free port and closes it
        // at once, leaving a port nothing listens on.
        String proxyPort = System.getProperty("http.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        // For these 30 seconds the test expects the service checks to fail, and a failed check
        // must not drop the customer.
        advance(30);
        System.setProperty("http.proxyPort", proxyPort);
        assertEquals(101, new Database(app).MusterimiGetir());
        assertTrue(shown(screen, R.id.btn_close));

        // Now the customer is gone from the service, so the next check reports a cancellation and
        // resets the stored customer to 0.
        WebServiceStandIn.musteriler.remove(WebServiceStandIn.musteri(101));
        advance(30);
        assertEquals(0, new Database(app).MusterimiGetir());
        assertEquals("Müşteri İsteği İptal Etti.", title(dialog()));
        tap(DialogInterface.BUTTON_POSITIVE);
        assertFalse(shown(screen, R.id.btn_close));
        assertTrue(shown(screen, R.id.musterisayisi));
    }

    @Test
    public void aTakenCustomerIsRestoredAndAnEmergencyNamesHim() throws Exception {
        // Customer 102 is already assigned to taxi 7 before the screen opens, so the screen has to
        // restore the trip from the service.
        WebServiceStandIn.musteri(102).taksiId = 7;
        TaksiAnasayfa screen = openMain("7", 40.99, 29.03);
        advance(15);
        assertEquals("Müşteri IDsi: 102", mapHost.markers(R.drawable.hedef).get(0).options.getTitle());
        assertEquals(1, mapHost.polylines.size());
        assertTrue(shown(screen, R.id.btn_call));
        // Restoring must not end in the error toast.
        assertFalse("Bir sorun Oluştu.".equals(toast()));

        screen.findViewById(R.id.acil).performClick();
        assertEquals("Acil Durum İçin Konumunuz Paylaşılsın Mı?", title(dialog()));
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Gönderildi", toast());
        assertEquals("102", WebServiceStandIn.acilDurumlar.get(0).get("MusteriID"));
        // The latitude is sent as text with a comma as the decimal separator.
        assertEquals("40,99", WebServiceStandIn.acilDurumlar.get(0).get("Latitude"));
    }

    @Test
    public void anEmergencyWithoutACustomerSendsZero() throws Exception {
        TaksiAnasayfa screen = openMain("7", 40.99, 29.03);
        screen.findViewById(R.id.acil).performClick();
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Gönderildi", toast());
        // With no customer taken, the report still goes out, with MusteriID 0 next to taxi ID 7.
        assertEquals("0", WebServiceStandIn.acilDurumlar.get(0).get("MusteriID"));
        assertEquals("7", WebServiceStandIn.acilDurumlar.get(0).get("TaksiID"));
    }

    @Test
    public void backStopsTheServicesAndGoesOfflineToLogin() throws Exception {
        TaksiAnasayfa screen = takeCustomer101();
        screen.onBackPressed();
        assertEquals("Çıkmak İstediğinize Emin misiniz?", title(dialog()));
        tap(DialogInterface.BUTTON_POSITIVE);
        // An empty map means settle destroyed every service the screen had started.
        assertTrue(services.isEmpty());
        // Leaving also clears the taxi's online flag in WebServiceStandIn.
        assertFalse(WebServiceStandIn.taksiler.get(7).online);
        assertEquals(KullaniciGirisi.class.getName(), nextStartedActivity(screen).getComponent().getClassName());
    }
}
