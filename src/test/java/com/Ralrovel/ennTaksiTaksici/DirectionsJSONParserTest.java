/*
 * Parses a Directions answer with one route, one leg and two steps, and checks the order parse
 * produces: distance, duration, then the points of each step in turn.
 */
package com.Ralrovel.ennTaksiTaksici;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DirectionsJSONParserTest {

    @Test
    public void readsDistanceDurationAndTheDecodedPointsOfEveryStep() throws Exception {
        String json = "{\"routes\":[{\"legs\":[{\"distance\":{\"text\":\"5.2 km\"},\"duration\":{\"text\":\"11 mins\"},"
                + "\"steps\":[{\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC\"}},{\"polyline\":{\"points\":\"_mqNvxq`@\"}}]}]}]}";
        // get(0) is the only route in the answer.
        List<HashMap<String, String>> path = new DirectionsJSONParser().parse(new JSONObject(json)).get(0);
        assertEquals("5.2 km", path.get(0).get("distance"));
        assertEquals("11 mins", path.get(1).get("duration"));
        // Two leading entries and three points: entries 2 and 3 come from the first step and entry
        // 4 from the second.
        assertEquals(5, path.size());
        // Compared as parsed doubles with a tolerance, because the entries hold Double.toString
        // text of values divided by 1e5.
        assertEquals(38.5, Double.parseDouble(path.get(2).get("lat")), 1e-9);
        assertEquals(-120.2, Double.parseDouble(path.get(2).get("lng")), 1e-9);
        assertEquals(40.7, Double.parseDouble(path.get(3).get("lat")), 1e-9);
        assertEquals(-120.95, Double.parseDouble(path.get(3).get("lng")), 1e-9);
        // each step's polyline starts from zero again
        assertEquals(2.552, Double.parseDouble(path.get(4).get("lat")), 1e-9);
    }
}
