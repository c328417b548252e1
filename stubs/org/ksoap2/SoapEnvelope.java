/* SOAP client stand-in: what every envelope shares, the SOAP 1.1 namespace and version number. */
package org.ksoap2;

public class SoapEnvelope {
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final int VER11 = 110;
}
