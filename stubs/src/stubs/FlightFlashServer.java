// Stand-in for the FlightFlash server, which can't be had here. It serves the paths under
// /flightflash that the app calls, worked out from the small timetables in stubs/flightflash/
// (one file a city) and from the clock. It listens on port 80 of the address that the host name
// flightflash.example has in stubs/hosts. Run it alone from the project root with
//   java -Djdk.net.hosts.file=stubs/hosts stubs/src/stubs/FlightFlashServer.java
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.zip.GZIPOutputStream;

public class FlightFlashServer {

    /** The newest version of the app; getversion answers "false" below it. */
    public static final String NEWEST_VERSION = "flightflash.newestVersion";

    static final File DATA = new File("stubs/flightflash");
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    static final String[] ROUTES = {"all", "domestic", "international"};

    public static void main(String[] args) throws IOException {
        start();
    }

    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("flightflash.example"), 80), 0);
        server.createContext("/flightflash/", FlightFlashServer::handle);
        server.start();
        return server;
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        int status = 200;
        String body;
        if (path.equals("/flightflash/getsupportedcities")) {
            StringBuilder xml = new StringBuilder("<cities>");
            for (String city : cities()) xml.append("<city>").append(city).append("</city>");
            body = xml.append("</cities>").toString();
        } else if (path.equals("/flightflash/airlinestatus")) {
            String city = param(query, "city");
            if (city != null && cities().contains(city)) {
                body = board(city);
            } else {
                status = 404;
                body = "unknown city " + city;
            }
        } else if (path.equals("/flightflash/getversion")) {
            int newest = Integer.parseInt(System.getProperty(NEWEST_VERSION, "1"));
            String version = param(query, "version");
            if (version != null && version.matches("\\d+")) {
                body = Integer.parseInt(version) < newest ? "false" : "true";
            } else {
                status = 400;
                body = "version expected";
            }
        } else {
            status = 404;
            body = "not found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            java.io.ByteArrayOutputStream zipped = new java.io.ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(bytes);
            }
            bytes = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static TreeSet<String> cities() {
        TreeSet<String> cities = new TreeSet<>();
        for (String name : DATA.list()) {
            if (name.endsWith(".txt")) cities.add(name.substring(0, name.length() - 4));
        }
        return cities;
    }

    static String param(String query, String name) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name) && kv.length == 2) return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
        }
        return null;
    }

    /**
     * The city's board for today at its current time. A timetable line is
     * bound|route|HH:mm|flight number|source|terminal|delay in minutes; the first line names the
     * city's time zone. A flight whose time (with its delay) has passed has arrived or departed;
     * a delayed one still to come is estimated, the rest scheduled.
     */
    static String board(String city) throws IOException {
        List<String> lines = Files.readAllLines(new File(DATA, city + ".txt").toPath());
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of(lines.get(0).trim()));
        StringBuilder xml = new StringBuilder("<data>");
        xml.append("<timezone>").append(now.getZone()).append("</timezone>");
        xml.append("<citytime>").append(now.format(DATE_TIME)).append("</citytime>");
        xml.append("<lastupdated>").append(now.format(TIME)).append("</lastupdated>");
        for (String bound : new String[] {"arrival", "departure"}) {
            xml.append('<').append(bound).append('>');
            for (String route : ROUTES) {
                List<String> flights = new ArrayList<>();
                for (String line : lines.subList(1, lines.size())) {
                    String[] f = line.split("\\|");
                    if (f.length < 7 || !f[0].equals(bound) || !f[1].equals(route)) continue;
                    ZonedDateTime scheduled = now.with(LocalTime.parse(f[2]));
                    ZonedDateTime actual = scheduled.plusMinutes(Integer.parseInt(f[6]));
                    String status, estimated = "";
                    if (!actual.isAfter(now)) {
                        status = bound.equals("arrival") ? "Arrived" : "Departed";
                        estimated = actual.format(TIME);
                    } else if (actual.isAfter(scheduled)) {
                        status = "Estimated";
                        estimated = actual.format(TIME);
                    } else {
                        status = "Scheduled";
                    }
                    flights.add("<flight><scheduleTime>" + scheduled.format(DATE_TIME) + "</scheduleTime>"
                            + "<flightNo>" + f[3] + "</flightNo><source>" + f[4] + "</source>"
                            + "<status>" + status + "</status><estimated>" + estimated + "</estimated>"
                            + "<terminal>" + f[5] + "</terminal></flight>");
                }
                if (!flights.isEmpty()) {
                    xml.append('<').append(route).append('>').append(String.join("", flights))
                            .append("</").append(route).append('>');
                }
            }
            xml.append("</").append(bound).append('>');
        }
        return xml.append("</data>").toString();
    }
}
