/*
 * Pairs an ID string with a Musteriid string, both set in the constructor.
 */
package com.Ralrovel.ennTaksiTaksici;

public class Marker {

    public Marker(String id,String musteriid) {
        this.Musteriid = musteriid;
        this.ID = id;
    }

    String ID;
    String Musteriid;

}
