/*
 * Turns a Directions JSON answer into one list per route. Each list starts with two single-entry
 * maps holding the distance and duration text of the route's first leg, followed by one lat/lng
 * map for every point decoded from each step's polyline, over all legs in order. Coordinates are
 * stored as Double.toString text. A missing key makes the org.json getters throw JSONException,
 * which parse passes on to its caller.
 */
package com.Ralrovel.ennTaksiTaksici;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Reads a Google Directions JSON answer: per route its distance, its duration, then its points. */
public class DirectionsJSONParser {

    public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jRoutes = jObject.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            List<HashMap<String, String>> path = new ArrayList<>();
            JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
            for (int j = 0; j < jLegs.length(); j++) {
                JSONObject jLeg = jLegs.getJSONObject(j);
                // Only the first leg adds the two leading entries, so in a route with at least one
                // leg, entries 0 and 1 are distance and duration and every later entry is a point.
                if (j == 0) {
                    path.add(deger("distance", jLeg.getJSONObject("distance").getString("text")));
                    path.add(deger("duration", jLeg.getJSONObject("duration").getString("text")));
                }
                JSONArray jSteps = jLeg.getJSONArray("steps");
                for (int k = 0; k < jSteps.length(); k++) {
                    String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    // decodePoly starts its sums from zero on every call, so each step's points
                    // are absolute coordinates, not offsets from the previous step.
                    for (double[] nokta : decodePoly(polyline)) {
                        HashMap<String, String> hm = new HashMap<>();
                        hm.put("lat", Double.toString(nokta[0]));
                        hm.put("lng", Double.toString(nokta[1]));
                        path.add(hm);
                    }
                }
            }
            routes.add(path);
        }
        return routes;
    }

    private static HashMap<String, String> deger(String anahtar, String deger) {
        HashMap<String, String> hm = new HashMap<>();
        hm.put(anahtar, deger);
        return hm;
    }

    /** Decodes an encoded polyline: each value a zig-zag varint in 5-bit chunks, deltas of 1e-5 degrees. */
    private static List<double[]> decodePoly(String encoded) {
        List<double[]> poly = new ArrayList<>();
        // lat and lng are running sums: each encoded pair is the difference from the previous
        // point.
        int index = 0, lat = 0, lng = 0;
        // A string that ends in the middle of a value makes charAt throw
        // StringIndexOutOfBoundsException.
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int d = 0; d < 2; d++) {
                int b, shift = 0, result = 0;
                do {
                    // A character minus 63 gives a 6-bit group; its low 5 bits are data, least
                    // significant group first, and bit 0x20 means another group follows.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // Zig-zag decoding: an even result is a non-negative half and an odd one is
                // negative, e.g. result 4 gives 2 and result 3 gives ~1 = -2.
                delta[d] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            // The sums are in units of 1e-5 degrees, e.g. 3850000 / 1E5 = 38.5.
            poly.add(new double[]{lat / 1E5, lng / 1E5});
        }
        return poly;
    }
}
