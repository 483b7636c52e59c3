package app.map3;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * A stand-in for the map tile server: on 127.0.0.1 only, GET .../z/x/y.png (any path prefix, any
 * image extension) answers a 256x256 PNG it renders itself, a plain tile coloured after x, y and z
 * with "z/x/y" written on it. Given a folder (serving), it also answers GET of any other path with
 * the file at that path in the folder (e.g. /net/locationdb/index2.mf, the index of the location
 * databases, and the databases it lists). Other requests get 404. The app reaches it through the
 * server.url setting (ServerConfig), which a map's tile address is built from.
 */
public class TileServerStandIn implements HttpHandler {
	private static final Pattern TILE = Pattern.compile(".*/(\\d+)/(\\d+)/(\\d+)\\.\\w+$");

	private final HttpServer server;
	private final AtomicInteger tiles = new AtomicInteger();
	private File folder;

	private TileServerStandIn() throws IOException {
		System.setProperty("java.awt.headless", "true");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 10);
		server.createContext("/", this);
		server.start();
	}

	/** Starts a server on a free loopback port. */
	public static TileServerStandIn start() throws IOException {
		return new TileServerStandIn();
	}

	/** Serves the files of the folder too, each under its path in it. */
	public TileServerStandIn serving(File folder) {
		this.folder = folder;
		return this;
	}

	/** The base URL to give the server.url setting, e.g. http://127.0.0.1:40123 */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** How many tiles were sent. */
	public int getTileCount() {
		return tiles.get();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Matcher m = TILE.matcher(exchange.getRequestURI().getPath());
		File file = folder != null ? new File(folder, exchange.getRequestURI().getPath()) : null;
		byte[] body;
		int status;
		if (exchange.getRequestMethod().equals("GET") && m.matches()) {
			body = render(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			status = 200;
			tiles.incrementAndGet();
		} else if (file != null && file.isFile() && !exchange.getRequestURI().getPath().contains("..")) {
			body = Files.readAllBytes(file.toPath());
			status = 200;
		} else {
			body = "no such tile".getBytes("UTF-8");
			status = 404;
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] render(int z, int x, int y) throws IOException {
		BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color((x * 40) & 0xff, (y * 40) & 0xff, (z * 20) & 0xff));
		g.fillRect(0, 0, 256, 256);
		g.setColor(Color.WHITE);
		g.drawString(z + "/" + x + "/" + y, 20, 128);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
