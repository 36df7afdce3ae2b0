/*
 * Stand-in for the app's content download server. It serves one zip of plain placeholder files:
 * 20 category thumbnails, each with the same coloring picture and outline overlay.
 *
 * Run from the repo root: java stubs/server/ContentServer.java [port]   (default port 8765)
 * GET /<key>/<name>.zip answers with the zip; any other path gives 404.
 */
package server;

import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {

    private static final int LEVELS = 20;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("Content server listening on port " + port);
    }

    /**
     * Builds the zip and starts serving it on the loopback address. Stop it with stop(0).
     */
    public static HttpServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        byte[] zip = buildZip();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            // "/key/name.zip" splits into "", key and the file name.
            String[] parts = exchange.getRequestURI().getPath().split("/");
            if ("GET".equals(exchange.getRequestMethod()) && parts.length == 3
                    && !parts[1].isEmpty() && parts[2].endsWith(".zip")) {
                exchange.getResponseHeaders().set("Content-Type", "application/zip");
                exchange.sendResponseHeaders(200, zip.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(zip);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    /**
     * Two-digit names (01..20), so path order is level order.
     */
    static byte[] buildZip() throws IOException {
        byte[] picture = Files.readAllBytes(Paths.get("stubs", "server", "picture.webp"));
        byte[] overlay = Files.readAllBytes(Paths.get("stubs", "server", "overlay.webp"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 1; i <= LEVELS; i++) {
                String name = String.format("%02d", i);
                put(zip, "Category/" + name + ".png", thumbnail(i));
                put(zip, "Coloring/Army/" + name + ".webp", picture);
                put(zip, "Coloring/Army/overlay/" + name + ".webp", overlay);
            }
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /**
     * A 200x200 PNG: white background and one disc whose hue differs per level.
     */
    private static byte[] thumbnail(int level) throws IOException {
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 200, 200);
        g.setColor(Color.getHSBColor(level / (float) LEVELS, 0.8f, 0.9f));
        g.fillOval(40, 40, 120, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
