/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope: writes the request SoapObject as a SOAP
 * 1.1 envelope and turns the method's result element of the reply into a SoapPrimitive (text) or
 * a SoapObject (children in order, nested).
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** True: the parameters are written in the method's namespace, as an ASMX service reads them. */
    public boolean dotNet;

    private SoapObject request;
    private Object response;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject request) {
        this.request = request;
    }

    public Object getResponse() {
        return response;
    }

    @Override
    public String write() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>")
                .append('<').append(request.name).append(" xmlns=\"").append(escape(request.namespace)).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String name = request.getPropertyName(i);
            xml.append('<').append(name).append(dotNet ? "" : " xmlns=\"\"").append('>')
                    .append(escape(String.valueOf(request.getProperty(i))))
                    .append("</").append(name).append('>');
        }
        return xml.append("</").append(request.name).append("></soap:Body></soap:Envelope>").toString();
    }

    @Override
    public void read(InputStream in) throws IOException {
        Element body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(in).getDocumentElement();
            body = firstChild(envelope);
        } catch (Exception e) {
            throw new IOException("unreadable SOAP reply", e);
        }
        Element method = body == null ? null : firstChild(body);
        if (method == null) {
            throw new IOException("empty SOAP reply");
        }
        // A fault throws an IOException carrying its faultstring here, whereas ksoap2 parses a
        // fault into a SoapFault that getResponse throws.
        if ("Fault".equals(method.getLocalName())) {
            Node fault = method.getElementsByTagName("faultstring").item(0);
            throw new IOException(fault == null ? "SOAP fault" : fault.getTextContent());
        }
        Element result = firstChild(method);
        response = result == null ? null : convert(result);
    }

    private static Object convert(Element element) {
        Element child = firstChild(element);
        if (child == null) {
            return new SoapPrimitive(element.getTextContent());
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (; child != null; child = next(child)) {
            object.addProperty(child.getLocalName(), convert(child));
        }
        return object;
    }

    private static Element firstChild(Element parent) {
        Node node = parent.getFirstChild();
        return node == null || node instanceof Element ? (Element) node : next(node);
    }

    private static Element next(Node node) {
        for (Node n = node.getNextSibling(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
