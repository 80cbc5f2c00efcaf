/*
 * Plain holder for a customer waiting for a taxi. It keeps the IDs, coordinates, phone and option
 * as strings.
 */
package com.Ralrovel.ennTaksiTaksici;

public class TaksiBekleyenMusteri {
    public String ID;
    public String MusteriID;
    public String latitude;
    public String longitude;
    public String TaksiID;
    public String Tel;
    public String Secenek;

    /**
     * Takes six values in the field order; Tel is not a parameter.
     */
    public TaksiBekleyenMusteri(String id,String musteriID,String latitude,String longitude,String taksiID, String secenek) {
        this.ID = id;
        this.MusteriID = musteriID;
        this.latitude = latitude;
        this.longitude = longitude;
        this.TaksiID = taksiID;

        this.Secenek = secenek;

    }
}
