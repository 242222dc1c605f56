/*
 * Stand-in for ksoap2-android's SoapEnvelope, which no registry here serves. It holds only what
 * WebService and the stand-in transport use: the version constant, and the writing and reading
 * of a SOAP 1.1 envelope, which SoapSerializationEnvelope carries out.
 */
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

public abstract class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    protected final int version;

    protected SoapEnvelope(int version) {
        this.version = version;
    }

    /** The request as a whole SOAP 1.1 document. */
    public abstract String write();

    /** Reads a reply document; a SOAP fault throws with its fault string. */
    public abstract void read(InputStream in) throws IOException;
}
