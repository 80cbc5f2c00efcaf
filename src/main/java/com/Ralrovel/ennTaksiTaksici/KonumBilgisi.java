/*
 * Holds one position as latitude and longitude strings, which MService parses with
 * Double.parseDouble.
 */
package com.Ralrovel.ennTaksiTaksici;

public class KonumBilgisi {

    String latitude;
    String longitude;

    public KonumBilgisi(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
