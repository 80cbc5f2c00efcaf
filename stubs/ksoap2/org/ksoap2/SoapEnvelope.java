/*
 * Stand-in for the ksoap2-android client library, which no package registry here serves:
 * a small working replacement with only the members this app calls.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public SoapEnvelope(int version) {
    }
}
