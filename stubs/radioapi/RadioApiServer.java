/*
 * Stand-in for the station's servers, cdn.radioapi.example and apps.radioapi.example, which can't
 * be had here: one small HTTP server on 127.0.0.1 that serves the app config and the stream data
 * (data files in stubs/data), takes the launch report and the mail form, answers the artist
 * service from a catalogue, draws the artwork, and plays the ICY stream through a playlist. Every
 * answer is computed from the request; "STUB" in a data file becomes this server's own address, so
 * the URLs it hands out point back at it. The app's code keeps its URLs: the start and the tests
 * point Webservice's clientBuilder here with an interceptor.
 */
package radioapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class RadioApiServer {

    private static final Path DATA = Paths.get("stubs", "data");
    /** Audio bytes between two metadata blocks of the stream, and how long each song lasts. */
    static final int METAINT = 8192;
    static final int SONG_SECONDS = 10;
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    /** What the launch reports and the mail form received, in order. */
    public static final List<Map<String, String>> launches = new CopyOnWriteArrayList<>();
    public static final List<Map<String, String>> mails = new CopyOnWriteArrayList<>();

    private static HttpServer server;

    /** Starts the server once, on a free port of 127.0.0.1, and returns that port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", RadioApiServer::handle);
            // A stream listener holds its thread for as long as it listens.
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        return server.getAddress().getPort();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String self = "http://" + exchange.getRequestHeaders().getFirst("Host");
        try {
            if (path.endsWith("/stream.dat")) {
                reply(exchange, "application/json", data("stream.dat").replace("STUB", self));
            } else if (path.endsWith("/config.php")) {
                reply(exchange, "application/json", data("config.json").replace("STUB", self));
            } else if (path.endsWith("/app_launch.php")) {
                launches.add(query);
                System.out.println("stub: launch report " + query);
                reply(exchange, "application/json", "{\"status\":\"1\"}");
            } else if (path.endsWith("/email.php")) {
                reply(exchange, "application/json", mail(exchange));
            } else if (path.equals("/api")) {
                reply(exchange, "application/json", artist(query.getOrDefault("artist", "").trim(), self));
            } else if (path.startsWith("/art/")) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                send(exchange, 200, artwork(path));
            } else if (path.startsWith("/page/")) {
                reply(exchange, "text/html", "<html><body><h1>" + path.substring(6) + "</h1></body></html>");
            } else if (path.equals("/stream")) {
                stream(exchange);
            } else {
                send(exchange, 404, new byte[0]);
            }
        } finally {
            exchange.close();
        }
    }

    /** The mail form: "name" and "body" are required, "email" is optional. */
    private static String mail(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = new HashMap<>();
        for (String part : body.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part);
            if (head >= 0 && name.find() && name.start() < head) {
                fields.put(name.group(1), part.substring(head + 4, part.length() - 2));
            }
        }
        if (fields.getOrDefault("name", "").isBlank() || fields.getOrDefault("body", "").isBlank()) {
            return "{\"status\":\"0\",\"message\":\"name and body are required\"}";
        }
        mails.add(fields);
        System.out.println("stub: mail " + fields);
        return "{\"status\":\"1\",\"message\":" + quote("Thank you, " + fields.get("name")
                + ". We received your message of " + fields.get("body").length() + " characters.") + "}";
    }

    /** An artist of the catalogue gets four image sizes on this server; any other, an error. */
    private static String artist(String name, String self) throws IOException {
        for (String known : Files.readAllLines(DATA.resolve("artists.txt"))) {
            if (!known.isBlank() && known.trim().equalsIgnoreCase(name)) {
                List<String> images = new ArrayList<>();
                for (String size : new String[] {"small", "medium", "large", "extralarge"}) {
                    String url = self + "/art/" + URLEncoder.encode(known.trim(), StandardCharsets.UTF_8) + "-" + size + ".png";
                    images.add("{\"#text\":" + quote(url) + ",\"size\":\"" + size + "\"}");
                }
                return "{\"artist\":{\"name\":" + quote(known.trim()) + ",\"image\":[" + String.join(",", images) + "]}}";
            }
        }
        return "{\"error\":6,\"message\":\"The artist you supplied could not be found\"}";
    }

    /** A square PNG in a colour taken from the image's name. */
    private static byte[] artwork(String path) throws IOException {
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(path.hashCode() & 0xFFFFFF));
        graphics.fillRect(0, 0, 300, 300);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /**
     * Silent audio at 128 kbit/s for as long as the listener stays. Asked with "Icy-MetaData: 1",
     * a metadata block with the playlist's current title follows every METAINT audio bytes.
     */
    private static void stream(HttpExchange exchange) throws IOException {
        boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        List<String> playlist = new ArrayList<>(Files.readAllLines(DATA.resolve("playlist.txt")));
        playlist.removeIf(String::isBlank);
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        if (icy) {
            exchange.getResponseHeaders().set("icy-metaint", String.valueOf(METAINT));
        }
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        byte[] audio = new byte[METAINT];
        try {
            while (true) {
                out.write(audio);
                if (icy) {
                    String title = playlist.get((int) (System.currentTimeMillis() / 1000 / SONG_SECONDS % playlist.size()));
                    byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
                    int blocks = (text.length + 15) / 16;
                    out.write(blocks);
                    out.write(Arrays.copyOf(text, blocks * 16));
                }
                out.flush();
                Thread.sleep(500);
            }
        } catch (IOException | InterruptedException e) {
            // The listener has gone.
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2) {
                fields.put(field[0], URLDecoder.decode(field[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String data(String name) throws IOException {
        return Files.readString(DATA.resolve(name));
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + "\"";
    }

    private static void reply(HttpExchange exchange, String type, String body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }
}
