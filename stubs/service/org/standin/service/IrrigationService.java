/*
 * Stand-in for the irrigation web service (IMMobileWebService), which can't be had here: a small
 * HTTP server on 127.0.0.1 that answers the SOAP methods WebService calls and draws the chart
 * images the app downloads, all from the data file stubs/service/irrigation-data.xml.
 *
 * Start it on its own with: java stubs/service/org/standin/service/IrrigationService.java [port] [data file]
 */
package org.standin.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

public class IrrigationService {

    public static final String NAMESPACE = "http://irrigation.example/";
    public static final String DATA = "stubs/service/irrigation-data.xml";

    /** SOAP method: the record element it answers with, and the attribute matched to which argument. */
    private static final Map<String, String[]> LISTS = new HashMap<String, String[]>();
    static {
        LISTS.put("mobileGetCustomersForUser", new String[] {"customer", "users", "userID"});
        LISTS.put("getChartViewsForUser", new String[] {"view", "user", "userID"});
        LISTS.put("mobileGetIrrigationSetsForCustomer", new String[] {"set", "customer", "customerID"});
        LISTS.put("mobileGetFMSForCustomer", new String[] {"station", "customer", "customerID"});
        LISTS.put("mobileGetAlertsForCustomer", new String[] {"alert", "customer", "customerID"});
    }

    private final Document data;
    private final HttpServer server;

    private IrrigationService(int port, File dataFile) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        data = factory.newDocumentBuilder().parse(dataFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/IMMobileWebService/", this::handle);
        server.start();
    }

    /** Starts the service on 127.0.0.1; port 0 takes a free one. */
    public static IrrigationService start(int port, File dataFile) throws Exception {
        return new IrrigationService(port, dataFile);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address to give WebService.URL. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        IrrigationService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : DATA));
        System.out.println("Irrigation service stand-in at " + service.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String page = exchange.getRequestURI().getPath().replaceFirst(".*/", "");
            if (page.equals("Service1.asmx") && exchange.getRequestMethod().equals("POST")) {
                soap(exchange);
            } else if (page.endsWith(".aspx") && exchange.getRequestMethod().equals("GET")) {
                chart(exchange, page, query(exchange.getRequestURI().getRawQuery()));
            } else {
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            reply(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                    + escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>"));
        } finally {
            exchange.close();
        }
    }

    private void soap(HttpExchange exchange) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
        Element call = children(children(envelope, null).get(0), null).get(0);
        String method = call.getLocalName();
        // Like an ASMX service, the arguments are read in the service's namespace only.
        Map<String, String> args = new HashMap<String, String>();
        for (Element arg : children(call, null)) {
            if (NAMESPACE.equals(arg.getNamespaceURI())) {
                args.put(arg.getLocalName(), arg.getTextContent());
            }
        }
        StringBuilder result = new StringBuilder();
        if (method.equals("mobileLogin")) {
            String id = "0";
            for (Element user : records("user")) {
                if (user.getAttribute("name").equals(args.get("userName"))
                        && user.getAttribute("password").equals(args.get("password"))) {
                    id = user.getAttribute("id");
                }
            }
            result.append(id);
        } else if (LISTS.containsKey(method)) {
            String[] list = LISTS.get(method);
            String wanted = required(args, list[2]);
            for (Element record : records(list[0])) {
                if ((" " + record.getAttribute(list[1]) + " ").contains(" " + wanted + " ")) {
                    result.append('<').append(list[0]).append('>');
                    for (Element field : children(record, null)) {
                        result.append('<').append(field.getTagName()).append('>').append(escape(field.getTextContent()))
                                .append("</").append(field.getTagName()).append('>');
                    }
                    result.append("</").append(list[0]).append('>');
                }
            }
        } else {
            throw new IllegalArgumentException("Unknown method " + method);
        }
        reply(exchange, 200, "text/xml; charset=utf-8", envelope("<" + method + "Response xmlns=\"" + NAMESPACE + "\"><"
                + method + "Result>" + result + "</" + method + "Result></" + method + "Response>"));
    }

    private void chart(HttpExchange exchange, String page, Map<String, String> query) throws IOException {
        String station;
        String title;
        int days;
        if (page.equals("WebChartImage.aspx")) {
            station = query.get("siteID");
            days = Integer.parseInt(query.get("dateRange"));
            title = "Readings";
        } else if (page.equals("WaterBalanceChart.aspx")) {
            station = query.get("commDeviceID");
            days = Integer.parseInt(query.get("dateRange"));
            title = "Water balance";
        } else if (page.equals("ChartViewImage.aspx")) {
            station = query.get("siteID");
            days = Integer.parseInt(query.get("timeSpan"));
            title = field(find("view", "ViewID", query.get("chartViewID")), "ViewName");
        } else if (page.equals("AlertReadingsChart.aspx")) {
            Element alert = find("alert", "AlertID", query.get("alertID"));
            station = field(alert, "MonitoringStationID");
            days = 7;
            title = field(alert, "AlertText");
        } else {
            reply(exchange, 404, "text/plain", "no such chart".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Element site = find("station", "StationID", station);
        if (site == null || title == null) {
            reply(exchange, 404, "text/plain", "no such station or view".getBytes(StandardCharsets.UTF_8));
            return;
        }
        List<Double> readings = new ArrayList<Double>();
        for (Element series : records("readings")) {
            if (series.getAttribute("station").equals(station)) {
                for (String value : series.getTextContent().trim().split("\\s+")) {
                    readings.add(Double.valueOf(value));
                }
            }
        }
        readings = readings.subList(Math.max(0, readings.size() - days), readings.size());
        String caption = title + ", " + field(site, "StationName") + ", last " + days + (days == 1 ? " day" : " days");
        // Images go out as application/octet-stream: the app reads them through URL.getContent.
        reply(exchange, 200, "application/octet-stream", draw(caption, readings));
    }

    /** A line chart of the readings under the caption; no readings give a small blank image. */
    static byte[] draw(String caption, List<Double> readings) throws IOException {
        boolean empty = readings.isEmpty();
        int width = empty ? 16 : 480;
        int height = empty ? 16 : 320;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        if (!empty) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            int left = 50, top = 40, right = width - 20, bottom = height - 30;
            double min = readings.stream().mapToDouble(Double::doubleValue).min().getAsDouble();
            double max = readings.stream().mapToDouble(Double::doubleValue).max().getAsDouble();
            double span = max > min ? max - min : 1;
            g.setPaint(new GradientPaint(0, top, new Color(0xE3, 0xF2, 0xFD), 0, bottom, Color.WHITE));
            g.fillRect(left, top, right - left, bottom - top);
            g.setColor(Color.BLACK);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
            g.drawString(caption, left, 24);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
            g.drawString(String.format("%.1f", max), 6, top + 4);
            g.drawString(String.format("%.1f", min), 6, bottom);
            g.drawLine(left, top, left, bottom);
            g.drawLine(left, bottom, right, bottom);
            Path2D.Double line = new Path2D.Double();
            for (int i = 0; i < readings.size(); i++) {
                double x = left + (readings.size() == 1 ? 0 : (right - left) * i / (double) (readings.size() - 1));
                double y = bottom - (bottom - top) * (readings.get(i) - min) / span;
                if (i == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
            }
            Path2D.Double area = new Path2D.Double(line);
            area.lineTo(line.getCurrentPoint().getX(), bottom);
            area.lineTo(left, bottom);
            area.closePath();
            g.setPaint(new GradientPaint(0, top, new Color(0x81, 0xC7, 0x84), 0, bottom, new Color(0xE8, 0xF5, 0xE9)));
            g.fill(area);
            g.setColor(new Color(0x1B, 0x5E, 0x20));
            g.setStroke(new BasicStroke(2f));
            g.draw(line);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private List<Element> records(String tag) {
        return children(data.getDocumentElement(), tag);
    }

    private Element find(String tag, String field, String value) {
        for (Element record : records(tag)) {
            if (field(record, field).equals(value)) {
                return record;
            }
        }
        return null;
    }

    private static String field(Element record, String name) {
        if (record == null) {
            return null;
        }
        List<Element> fields = children(record, name);
        return fields.isEmpty() ? "" : fields.get(0).getTextContent();
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> found = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && (tag == null || tag.equals(((Element) node).getTagName()))) {
                found.add((Element) node);
            }
        }
        return found;
    }

    private static String required(Map<String, String> args, String name) {
        if (!args.containsKey(name)) {
            throw new IllegalArgumentException("Missing argument " + name);
        }
        return args.get(name);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static byte[] envelope(String body) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
