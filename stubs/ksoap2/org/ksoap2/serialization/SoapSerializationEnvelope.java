/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope (no registry here serves the library):
 * holds the outgoing request and, after the call, the parsed <...Response> element in bodyIn.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;
    public Object bodyIn;
    public Object bodyOut;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The first value of the response element: the web method's result. */
    public Object getResponse() {
        return ((SoapObject) bodyIn).getProperty(0);
    }
}
