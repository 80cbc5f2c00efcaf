/*
 * Robolectric tests of TaksiAnasayfa. Each test opens the screen for taxi 7, mostly through
 * openMain, and then moves time forward with advance or settle. Results are read from
 * WebServiceStandIn's in-memory taxis, customers and call log, and from mapHost's recorded camera
 * and markers. The tests cover the online/offline calls, the permission and location-off paths,
 * the upload of the taxi's own position, and the 3 km filter on waiting customers.
 */
package com.Ralrovel.ennTaksiTaksici;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import standin.MapHostStandIn;
import standin.WebServiceStandIn;

/** The main screen, part 1: opening, own position, nearby waiting customers. */
public class TaksiAnasayfaTest extends AppTestBase {

    /**
     * Reads the label that shows the waiting-customer count; tests compare its whole text, line
     * break included.
     */
    private String count(TaksiAnasayfa screen) {
        return ((TextView) screen.findViewById(R.id.musterisayisi)).getText().toString();
    }

    @Test
    public void opensOnlineGoesOfflineOnPauseAndStopsPollingOnDestroy() throws Exception {
        // Opening must mark taxi 7 online on the service, and pausing must mark it offline.
        openMain("7", 40.99, 29.03);
        assertTrue(WebServiceStandIn.taksiler.get(7).online);
        main.pause();
        settle();
        assertFalse(WebServiceStandIn.taksiler.get(7).online);
        main.stop().destroy();
        settle();
        // The log is cleared only after destroy, so any TaksiKonumuGonder seen after advance(15)
        // could only come from a poll that outlived the activity.
        WebServiceStandIn.cagrilar.clear();
        advance(15);
        assertFalse(WebServiceStandIn.cagrilar.contains("TaksiKonumuGonder"));
    }

    @Test
    public void withoutPermissionsTheyAreAskedForAndAGrantKeepsThisScreen() throws Exception {
        // With both location permissions denied, the screen must request them: Robolectric shows
        // the request as a started ACTION_REQUEST_PERMISSIONS intent, and no marker is drawn.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TaksiAnasayfa screen = openMain("7", 40.99, 29.03);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertTrue(List.of(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStartedActivity(screen).getAction());
        assertTrue(mapHost.markers.isEmpty());

        // Two grants and three denials; the first answer brings neither a new activity nor a new
        // request, as the same request object remains the last one.
        int[] denied = {PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_DENIED, PERMISSION_DENIED};
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertNull(nextStartedActivity(screen));
        assertSame(request, shadowOf(screen).getLastRequestedPermission());
        // Once the system says a rationale should be shown for coarse location, the same denied
        // answer makes the screen ask again, so a new request object appears.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertNotSame(request, shadowOf(screen).getLastRequestedPermission());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // new int[5] is all zeros, and PERMISSION_GRANTED is 0, so this reports every permission
        // granted; the screen then starts nothing and stays open.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[5]);
        assertNull(nextStartedActivity(screen));
    }

    @Test
    public void locationOffAsksToOpenTheSettingsAndThePollGoesOnWithoutAMap() throws Exception {
        // Both GPS and network providers are off, so the screen must show the "Konum Kapalı"
        // dialog, whose positive button opens the system location settings.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        main = Robolectric.buildActivity(TaksiAnasayfa.class, new Intent(app, TaksiAnasayfa.class).putExtra("taksiid", "7")).setup();
        settle();
        assertEquals("Konum Kapalı", title(dialog()));
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStartedActivity(main.get()).getAction());
        // Even without location or a map, the periodic TaksiKonumuGonder call still goes out.
        advance(15);
        assertTrue(WebServiceStandIn.cagrilar.contains("TaksiKonumuGonder"));
    }

    @Test
    public void ownPositionMovesTheCameraAndMarkerAndIsStoredAndSent() throws Exception {
        openMain("7", 40.99, 29.03);
        // moveTo fires the screen's my-location listener; the camera target and the one mapmarker2
        // marker must both follow the new position.
        mapHost.moveTo(40.98, 29.02);
        assertEquals(40.98, mapHost.camera.target.latitude, 1e-9);
        List<MapHostStandIn.Drawn> own = mapHost.markers(R.drawable.mapmarker2);
        assertEquals(1, own.size());
        assertEquals(29.02, own.get(0).options.getPosition().longitude, 1e-9);
        // The local database keeps the latitude with a dot ("40.98"), while the value sent to the
        // service after advance(15) uses a comma ("40,98"), so the two paths format numbers
        // differently.
        assertEquals("40.98", new Database(app).Konumum().latitude);
        advance(15);
        assertEquals("40,98", WebServiceStandIn.taksiler.get(7).latitude);
        assertEquals("29,02", WebServiceStandIn.taksiler.get(7).longitude);
    }

    @Test
    public void waitingCustomersWithin3kmAreShownWithTheirCountAndNotes() throws Exception {
        TaksiAnasayfa screen = openMain("7", 40.99, 29.03);
        // After advance(30), the seeded data must give two waiting customers within range, and the
        // count label must read 2.
        advance(30);
        List<MapHostStandIn.Drawn> customers = mapHost.markers(R.drawable.musteri);
        assertEquals(2, customers.size());
        assertEquals("Bekleyen\nYolcu Sayısı: 2", count(screen));
        for (MapHostStandIn.Drawn customer : customers) {
            // A marker's snippet is "Notlar: " plus the notes, while the info-window view must
            // show the notes alone, with the prefix removed.
            String notes = customer.options.getSnippet().substring("Notlar: ".length());
            assertEquals(notes, ((TextView) mapHost.infoContents(customer)).getText().toString());
        }
        assertEquals("Müşteri IDsi: 101", customers.get(0).options.getTitle());

        // With every customer gone, the next poll must remove the old customer markers and show a
        // count of 0, not keep stale ones.
        WebServiceStandIn.musteriler.clear();
        advance(30);
        assertTrue(mapHost.markers(R.drawable.musteri).isEmpty());
        assertEquals("Bekleyen\nYolcu Sayısı: 0", count(screen));
    }

    @Test
    public void only3kmOrNearerCounts() throws Exception {
        // The seeded customers are cleared so that only these two count; both share the taxi's
        // longitude. Their latitude offsets from 40.99 are 0.02689° and 0.02707°, which at about
        // 111.19 km per degree come to 2.99 km and 3.01 km. Only customer 104 may be shown, so the
        // cutoff lies between them, at 3 km inclusive.
        WebServiceStandIn.musteriler.clear();
        WebServiceStandIn.musteriBekliyor(4, 104, "41,01689", "29,03", "05550000001", "2,99 km");
        WebServiceStandIn.musteriBekliyor(5, 105, "41,01707", "29,03", "05550000002", "3,01 km");
        openMain("7", 40.99, 29.03);
        advance(30);
        List<MapHostStandIn.Drawn> customers = mapHost.markers(R.drawable.musteri);
        assertEquals(1, customers.size());
        assertEquals("Müşteri IDsi: 104", customers.get(0).options.getTitle());
    }
}
