/*
 * Stand-in for Google's Directions service, which can't be reached here. Served by WebServiceStandIn's
 * server at /maps/api/directions/json; it answers with the straight line from origin to destination:
 * its great-circle distance, a duration at 30 km/h, and the line as an encoded polyline.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class DirectionsStandIn {
    static final double KM_PER_HOUR = 30;

    private DirectionsStandIn() {
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, double[]> points = new HashMap<>();
        for (String pair : exchange.getRequestURI().getQuery().split("&")) {
            String[] kv = pair.split("=");
            // Only values with a comma are read as lat,lng, so an origin or destination given as
            // an address is skipped here; from or to is then null and kilometres throws, whereas
            // the Directions API geocodes addresses.
            if (kv[1].contains(",")) {
                String[] latLng = kv[1].split(",");
                points.put(kv[0], new double[]{Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])});
            }
        }
        double[] from = points.get("origin"), to = points.get("destination");
        double km = kilometres(from, to);
        long minutes = Math.max(1, Math.round(km / KM_PER_HOUR * 60));
        String distance = km < 1 ? Math.round(km * 1000) + " m" : String.format(Locale.US, "%.1f km", km);
        String polyline = encode(from, to);
        String json = String.format(Locale.US, "{\"status\":\"OK\",\"routes\":[{\"overview_polyline\":{\"points\":\"%s\"},"
                        + "\"legs\":[{\"distance\":{\"text\":\"%s\",\"value\":%d},\"duration\":{\"text\":\"%d min%s\",\"value\":%d},"
                        + "\"steps\":[{\"polyline\":{\"points\":\"%s\"}}]}]}]}",
                escape(polyline), distance, Math.round(km * 1000), minutes, minutes == 1 ? "" : "s", minutes * 60, escape(polyline));
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static double kilometres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** The public polyline encoding: deltas of 1e-5 degrees as zig-zag varints in 5-bit chunks plus 63. */
    static String encode(double[]... points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long v = delta < 0 ? ~(delta << 1) : delta << 1;
                while (v >= 0x20) {
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                sb.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\");
    }
}
