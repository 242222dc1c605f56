/*
 * Stand-in for ksoap2-android's AndroidHttpTransport: POSTs the envelope as text/xml with the
 * SOAPAction header and reads the reply into it. An HTTP error or a SOAP fault throws.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AndroidHttpTransport {

    private final String url;

    public AndroidHttpTransport(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(envelope.write().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // A SOAP fault comes with status 500: reading it throws with the fault string.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null && (status < 400 || status == 500)) {
                try (InputStream reply = in) {
                    envelope.read(reply);
                }
            }
            if (status >= 400) {
                throw new IOException("HTTP " + status + " from " + url);
            }
        } finally {
            connection.disconnect();
        }
    }
}
