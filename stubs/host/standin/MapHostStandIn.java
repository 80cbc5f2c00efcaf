/*
 * Stand-in for Google's map renderer (Play services), which these machines lack: a GoogleMap made with
 * Mockito on the real play-services-maps classes, for TaksiAnasayfa.onMapReady. It records what the
 * screen draws (markers, polylines, the info-window adapter, the camera) and fires what the user and the
 * GPS would (a tap on a marker's info window, a my-location change). Make and close it on the main thread.
 */
package standin;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.mockito.MockedStatic;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class MapHostStandIn implements AutoCloseable {
    /** A marker on the map: its id, what the screen asked for, and the icon's drawable resource. */
    public static final class Drawn {
        public final String id;
        public final MarkerOptions options;
        public final int icon;
        public final Marker marker;

        Drawn(String id, MarkerOptions options, int icon, Marker marker) {
            this.id = id;
            this.options = options;
            this.icon = icon;
            this.marker = marker;
        }
    }

    public final GoogleMap map = mock(GoogleMap.class);
    public final List<Drawn> markers = new ArrayList<>();
    public final List<PolylineOptions> polylines = new ArrayList<>();
    public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);

    private final Map<Object, Object> made = new IdentityHashMap<>();
    private final MockedStatic<BitmapDescriptorFactory> iconFactory = mockStatic(BitmapDescriptorFactory.class);
    private final MockedStatic<CameraUpdateFactory> cameraFactory = mockStatic(CameraUpdateFactory.class);
    private GoogleMap.InfoWindowAdapter infoWindowAdapter;
    private GoogleMap.OnInfoWindowClickListener infoWindowClick;
    private GoogleMap.OnMyLocationChangeListener myLocationChange;
    private int nextId;

    public MapHostStandIn() {
        iconFactory.when(() -> BitmapDescriptorFactory.fromResource(anyInt())).thenAnswer(call -> made(mock(BitmapDescriptor.class), call.getArgument(0)));
        cameraFactory.when(() -> CameraUpdateFactory.newCameraPosition(any())).thenAnswer(call -> made(mock(CameraUpdate.class), call.getArgument(0)));
        doAnswer(call -> camera = (CameraPosition) made.get(call.getArgument(0))).when(map).animateCamera(any());
        when(map.getCameraPosition()).thenAnswer(call -> camera);
        when(map.addMarker(any())).thenAnswer(call -> add(call.getArgument(0)));
        doAnswer(call -> {
            polylines.add(call.getArgument(0));
            return null;
        }).when(map).addPolyline(any());
        doAnswer(call -> {
            markers.clear();
            polylines.clear();
            return null;
        }).when(map).clear();
        doAnswer(call -> infoWindowAdapter = call.getArgument(0)).when(map).setInfoWindowAdapter(any());
        doAnswer(call -> infoWindowClick = call.getArgument(0)).when(map).setOnInfoWindowClickListener(any());
        doAnswer(call -> myLocationChange = call.getArgument(0)).when(map).setOnMyLocationChangeListener(any());
    }

    private Object made(Object product, Object from) {
        made.put(product, from);
        return product;
    }

    private Marker add(MarkerOptions options) {
        String id = "m" + nextId++;
        Marker marker = mock(Marker.class);
        when(marker.getId()).thenReturn(id);
        when(marker.getPosition()).thenReturn(options.getPosition());
        when(marker.getTitle()).thenReturn(options.getTitle());
        when(marker.getSnippet()).thenReturn(options.getSnippet());
        doAnswer(call -> markers.removeIf(d -> d.id.equals(id))).when(marker).remove();
        markers.add(new Drawn(id, options, (Integer) made.get(options.getIcon()), marker));
        return marker;
    }

    /** The markers drawn with the given drawable resource as icon. */
    public List<Drawn> markers(int icon) {
        List<Drawn> found = new ArrayList<>();
        for (Drawn d : markers) {
            if (d.icon == icon) {
                found.add(d);
            }
        }
        return found;
    }

    /** The view the screen's adapter gives for a marker's info window. */
    public View infoContents(Drawn drawn) {
        return infoWindowAdapter.getInfoContents(drawn.marker);
    }

    public void tapInfoWindow(Drawn drawn) {
        infoWindowClick.onInfoWindowClick(drawn.marker);
    }

    /** Tells the screen's my-location listener, if it set one, of a new position. */
    public void moveTo(double latitude, double longitude) {
        if (myLocationChange == null) {
            return;
        }
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        myLocationChange.onMyLocationChange(location);
    }

    @Override
    public void close() {
        iconFactory.close();
        cameraFactory.close();
    }
}
