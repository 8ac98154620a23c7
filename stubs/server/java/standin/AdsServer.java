/*
 * Stand-in (the project's own code, not the operator's): the ad server that
 * pl.tallatia.api.ads.AdsManager reads (host wallet.example, see pointAppAtMe) and the product
 * directory that pl.tallatia.productdirectory.ProductDirectoryEngine downloads. One JDK HttpServer
 * on 127.0.0.1 (free port):
 *   GET /files/banners.json                   {"banners":[{"img":"<base>/files/banners/<name>","url":"<link>"}, ...]}
 *   GET /files/banners/<name>/<width>/<height> the banner as a PNG of that size in its colour
 *   GET /files/products.json                  {"results":[{name, price, typeOfPayment ("a-b" range or
 *                                             "a;b;c" list), description, type (normal|grupon|bill|ticket),
 *                                             itemId, img, sold?, ends? (unix seconds), userId?}, ...]}
 *   GET /files/products/<itemId>.png          the product's icon (small PNG)
 * Banners and products live in the instance (addBanner, clearBanners). JDK only.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdsServer extends LocalServer {

	/** The host (system property key) AdsManager reads its base URL from. */
	public static final String HOST = "wallet.example";

	private static final int MAX_SIDE = 4096;

	/** Banner name -> link it opens, in order. */
	private final Map<String, String> banners = new LinkedHashMap<>();
	/** Banner name -> its colour. */
	private final Map<String, Color> colours = new LinkedHashMap<>();
	private final List<String[]> products = new ArrayList<>();

	private AdsServer() {
		super("ads-standin");
		addBanner("wiosna", "http://shop.example/promocje/wiosna", new Color(0x2E7D32));
		addBanner("dzien-matki", "http://shop.example/okazje/dzien-matki", new Color(0xC2185B));
		long inAWeek = System.currentTimeMillis() / 1000 + 7 * 24 * 3600;
		// name, price, typeOfPayment, description, type, itemId, sold, ends, userId (null = left out)
		products.add(new String[] { "Doładowanie Orange", "0", "5;10;20;50", "Doładowanie konta telefonu na kartę",
				"normal", "orange", null, null, null });
		products.add(new String[] { "Kolacja dla dwojga -50%", "9900", "99", "Kolacja w restauracji na Starym Mieście",
				"grupon", "kolacja-50", "12", Long.toString(inAWeek), "partner-17" });
		products.add(new String[] { "Rachunek za prąd", "0", "1-5000", "Opłata rachunku za energię elektryczną", "bill",
				"prad", null, null, null });
		products.add(new String[] { "Bilet 20-minutowy", "280", "280", "Bilet komunikacji miejskiej", "ticket",
				"bilet-20", "0", null, null });
	}

	public static AdsServer start() {
		AdsServer s = new AdsServer();
		s.server.start();
		return s;
	}

	/** The address of the product directory JSON (the caller gives it to ProductDirectoryEngine). */
	public String productDirectoryUrl() {
		return baseUrl() + "/files/products.json";
	}

	/** Points AdsManager's host at this server (see README.md, Outside hosts). */
	public void pointAppAtMe() {
		pointAt(HOST);
	}

	public synchronized void addBanner(String name, String link, Color colour) {
		banners.put(name, link);
		colours.put(name, colour);
	}

	public synchronized void clearBanners() {
		banners.clear();
	}

	/** The links of the banners served, in order. */
	public synchronized List<String> bannerLinks() {
		return new ArrayList<>(banners.values());
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (!"GET".equals(ex.getRequestMethod())) {
			send(ex, 405, "text/plain; charset=utf-8", new byte[0]);
		} else if (path.equals("/files/banners.json")) {
			send(ex, 200, "application/json; charset=utf-8", bannersJson());
		} else if (path.startsWith("/files/banners/")) {
			String[] p = path.substring("/files/banners/".length()).split("/");
			Color colour;
			synchronized (this) {
				colour = p.length == 3 ? colours.get(p[0]) : null;
			}
			int w = p.length == 3 ? size(p[1]) : 0;
			int h = p.length == 3 ? size(p[2]) : 0;
			if (colour == null || w == 0 || h == 0) {
				send(ex, 404, "text/plain; charset=utf-8", new byte[0]);
			} else {
				send(ex, 200, "image/png", png(w, h, colour.getRGB()));
			}
		} else if (path.equals("/files/products.json")) {
			send(ex, 200, "application/json; charset=utf-8", productsJson());
		} else if (path.startsWith("/files/products/") && path.endsWith(".png")) {
			send(ex, 200, "image/png", png(64, 64, 0x1565C0));
		} else {
			send(ex, 404, "text/plain; charset=utf-8", new byte[0]);
		}
	}

	private synchronized String bannersJson() {
		StringBuilder sb = new StringBuilder("{\"banners\":[");
		for (Map.Entry<String, String> e : banners.entrySet()) {
			sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",");
			sb.append("{\"img\":").append(quote(baseUrl() + "/files/banners/" + e.getKey())).append(",\"url\":")
					.append(quote(e.getValue())).append('}');
		}
		return sb.append("]}").toString();
	}

	private synchronized String productsJson() {
		StringBuilder sb = new StringBuilder("{\"results\":[");
		for (String[] p : products) {
			sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",");
			sb.append("{\"name\":").append(quote(p[0])).append(",\"price\":").append(p[1]);
			sb.append(",\"typeOfPayment\":").append(quote(p[2])).append(",\"description\":").append(quote(p[3]));
			sb.append(",\"type\":").append(quote(p[4])).append(",\"itemId\":").append(quote(p[5]));
			sb.append(",\"img\":").append(quote(baseUrl() + "/files/products/" + p[5] + ".png"));
			if (p[6] != null) {
				sb.append(",\"sold\":").append(p[6]);
			}
			if (p[7] != null) {
				sb.append(",\"ends\":").append(p[7]);
			}
			if (p[8] != null) {
				sb.append(",\"userId\":").append(quote(p[8]));
			}
			sb.append('}');
		}
		return sb.append("]}").toString();
	}

	/** A side length in pixels, or 0 when not a number from 1 to MAX_SIDE. */
	private static int size(String s) {
		try {
			int n = Integer.parseInt(s);
			return n >= 1 && n <= MAX_SIDE ? n : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
