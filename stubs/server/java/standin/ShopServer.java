/*
 * Stand-in (not the shop's code): a small working replacement of the shop's web servers, for tests
 * and the start command. One JDK HttpServer on 127.0.0.1 answers every shop host the app names
 * (orders.example, www.shop.example, shop.example, banners.example; see pointAppAtMe) and matches
 * on the URL path only:
 *   /do/ef/itemsExport                      catalog JSON read by ProductJson
 *   /download/mobilna/baner.json            banner list read by BannerJson
 *   /do/image/**, /download/mobilna/**      generated solid-colour PNG placeholders
 *   /regulamin.php                          regulations page (FragmentRegulations)
 *   /android/{version}/rest/...             RestEngine calls (delivery cost, discounts, orders,
 *                                           order statuses), "blind:1" variants included.
 * Orders and code usage are kept in memory for the life of the server. JDK only.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer extends LocalServer {

	/** Host names (system property keys) the app reads its shop base URLs from. */
	public static final String[] HOSTS = { "orders.example", "www.shop.example", "shop.example", "banners.example" };
	/** The order id FragmentMyOrders asks about in blind (test data) mode. */
	public static final String BLIND_ORDER_ID = "1392714062";

	private static final Pattern REST = Pattern.compile("^/android/[^/]+/rest/(.*)$");
	private static final Pattern POSTCODE = Pattern.compile("^\\d{2}-\\d{3}$");
	private static final String BLIND = "blind:1";
	/** The colours of the placeholder images (picked by the image's path). */
	private static final int[] PALETTE = { 0xe57373, 0xf06292, 0xba68c8, 0x9575cd, 0x7986cb, 0x4fc3f7, 0x4db6ac, 0x81c784, 0xdce775, 0xffb74d };

	private final Map<String, Code> codes = new LinkedHashMap<>();
	private final Map<String, StoredOrder> orders = Collections.synchronizedMap(new LinkedHashMap<>());
	private final AtomicLong nextOrderId = new AtomicLong(System.currentTimeMillis() / 1000);
	private final Map<String, Integer> deliveryCosts = new ConcurrentHashMap<>();

	private ShopServer() {
		super("shop-standin");
		long now = System.currentTimeMillis() / 1000;
		long day = 24 * 3600;
		// name, type (1 cash zl, 2 percent), appliesTo, amount, amountDelivery, includesDelivery,
		// productSymbol, masterCardOnly, start, end (seconds), minimum order (zl), uses left (-1 = no limit)
		addCode(new Code("RABAT20", 1, 3, 20, 0, true, "", false, now - 30 * day, now + 365 * day, 0, -1));
		addCode(new Code("PROCENT10", 2, 2, 10, 0, false, "", false, now - 30 * day, now + 365 * day, 0, -1));
		addCode(new Code("MASTERCARD15", 2, 6, 15, 0, true, "", true, now - 30 * day, now + 365 * day, 0, -1));
		addCode(new Code("DARMOWADOSTAWA", 2, 4, 0, 100, true, "", false, now - 30 * day, now + 365 * day, 0, -1));
		addCode(new Code("ROZE10", 1, 2, 10, 0, false, "R101", false, now - 30 * day, now + 365 * day, 0, -1));
		addCode(new Code("MIN150", 1, 3, 30, 0, false, "", false, now - 30 * day, now + 365 * day, 150, -1));
		addCode(new Code("ZIMA2013", 2, 2, 20, 0, false, "", false, seconds(2013, 12, 1), seconds(2014, 3, 1), 0, -1));
		addCode(new Code("WIOSNA2099", 2, 2, 20, 0, false, "", false, seconds(2099, 3, 21), seconds(2099, 6, 21), 0, -1));
		addCode(new Code("WYKORZYSTANY", 1, 3, 15, 0, false, "", false, now - 30 * day, now + 365 * day, 0, 0));
	}

	public static ShopServer start() {
		ShopServer shop = new ShopServer();
		shop.server.start();
		return shop;
	}

	/** Points every shop host of the app at this server (see README.md, Outside hosts). */
	public void pointAppAtMe() {
		pointAt(HOSTS);
	}

	/** Stored orders: id -> the posted "content" JSON, oldest first. */
	public Map<String, String> orders() {
		synchronized (orders) {
			Map<String, String> copy = new LinkedHashMap<>();
			orders.forEach((id, o) -> copy.put(id, o.content));
			return copy;
		}
	}

	/** Moves a stored order on (status codes as RestResponseOrderStatus.OrderStatus). */
	public void setOrderStatus(String orderId, int status, boolean paymentReceived) {
		StoredOrder o = orders.get(orderId);
		if (o == null) {
			throw new IllegalArgumentException("no order " + orderId);
		}
		o.status = status;
		o.paymentReceived = paymentReceived;
	}

	/** From now on answers this delivery cost (gr) for that postcode, in place of the rule below. */
	public void setDeliveryCost(String postcode, int gr) {
		deliveryCosts.put(postcode, gr);
	}

	// ---------------------------------------------------------------- dispatch

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = readBody(ex);
		Matcher rest = REST.matcher(path);
		if (path.equals("/do/ef/itemsExport")) {
			send(ex, 200, "application/json; charset=utf-8", catalog());
		} else if (path.equals("/download/mobilna/baner.json")) {
			send(ex, 200, "application/json; charset=utf-8", banners());
		} else if (path.startsWith("/do/image/") || path.startsWith("/download/mobilna/")) {
			boolean banner = path.startsWith("/download/");
			int rgb = PALETTE[Math.floorMod(path.hashCode(), PALETTE.length)];
			send(ex, 200, "image/png", png(banner ? 640 : 240, banner ? 200 : 240, rgb));
		} else if (path.equals("/regulamin.php")) {
			send(ex, 200, "text/html; charset=utf-8", REGULATIONS);
		} else if (rest.matches()) {
			rest(ex, rest.group(1), body);
		} else {
			send(ex, 404, "text/plain; charset=utf-8", "Not found: " + path);
		}
	}

	private void rest(HttpExchange ex, String call, byte[] body) throws IOException {
		List<String> segs = new ArrayList<>(List.of(call.split("/")));
		segs.removeIf(String::isEmpty);
		boolean blind = segs.remove(BLIND);
		String query = ex.getRequestURI().getRawQuery();
		if (segs.size() == 2 && segs.get(0).equals("shops") && segs.get(1).equals("deliveryCost")) {
			deliveryCost(ex, query(query));
		} else if (!segs.isEmpty() && segs.get(0).equals("computeDiscount")) {
			computeDiscount(ex, code(segs.subList(1, segs.size())), text(parts(ex, body).get("products")));
		} else if (segs.size() >= 3 && segs.get(0).equals("shops") && segs.get(1).equals("customers") && segs.get(2).equals("discounts")) {
			discountDefinition(ex, code(segs.subList(3, segs.size())));
		} else if (segs.size() == 1 && segs.get(0).equals("orders")) {
			order(ex, text(parts(ex, body).get("content")));
		} else if (!segs.isEmpty() && segs.get(0).equals("orderStatuses")) {
			orderStatuses(ex, segs.subList(1, segs.size()), blind);
		} else {
			send(ex, 404, "text/plain; charset=utf-8", "Unknown call: " + call);
		}
	}

	// ---------------------------------------------------------------- delivery cost

	/** 14.90 zl plus 1 zl per the postcode's first digit, e.g. 00-950 -> 14.90, 80-180 -> 22.90. */
	private void deliveryCost(HttpExchange ex, Map<String, String> q) throws IOException {
		String postcode = q.getOrDefault("postal_code", "").trim();
		String country = q.getOrDefault("country", "PL").trim();
		if (!country.equalsIgnoreCase("PL")) {
			send(ex, 400, "text/plain; charset=utf-8", "Unsupported country: " + country);
		} else if (!POSTCODE.matcher(postcode).matches()) {
			send(ex, 400, "text/plain; charset=utf-8", "Invalid postal code: " + postcode);
		} else {
			int gr = deliveryCosts.getOrDefault(postcode, 1490 + 100 * (postcode.charAt(0) - '0'));
			send(ex, 200, "text/plain; charset=utf-8", zl(gr));
		}
	}

	// ---------------------------------------------------------------- discounts

	private static final class Code {
		final String name, productSymbol;
		final int type, appliesTo, amount, amountDelivery, minimumOrder;
		final boolean includesDelivery, masterCardOnly;
		final long start, end;
		int usesLeft;

		Code(String name, int type, int appliesTo, int amount, int amountDelivery, boolean includesDelivery, String productSymbol,
				boolean masterCardOnly, long start, long end, int minimumOrder, int usesLeft) {
			this.name = name;
			this.type = type;
			this.appliesTo = appliesTo;
			this.amount = amount;
			this.amountDelivery = amountDelivery;
			this.includesDelivery = includesDelivery;
			this.productSymbol = productSymbol;
			this.masterCardOnly = masterCardOnly;
			this.start = start;
			this.end = end;
			this.minimumOrder = minimumOrder;
			this.usesLeft = usesLeft;
		}
	}

	private void addCode(Code c) {
		codes.put(c.name, c);
	}

	private Code findCode(String name) {
		synchronized (codes) {
			return codes.get(name.trim().toUpperCase());
		}
	}

	private static boolean noCode(String name) {
		String n = name.trim();
		return n.isEmpty() || n.equals("-");
	}

	/** The old check: answers the code's definition, the app checks and applies it itself. */
	private void discountDefinition(HttpExchange ex, String name) throws IOException {
		Code c = findCode(name);
		if (c == null) {
			send(ex, 404, "application/json; charset=utf-8", "{\"message\":" + quote("Unknown code: " + name) + "}");
			return;
		}
		StringBuilder sb = new StringBuilder("{");
		sb.append("\"code\":").append(quote(c.name)).append(",\"type\":").append(c.type).append(",\"appliesTo\":").append(c.appliesTo);
		sb.append(",\"discountAmount\":").append(c.amount).append(".0,\"discountAmountDelivery\":").append(c.amountDelivery).append(".0");
		sb.append(",\"productSymbol\":").append(quote(c.productSymbol)).append(",\"includesDeliveryCost\":").append(c.includesDelivery);
		sb.append(",\"fullRefundOnly\":false,\"masterCardOnly\":").append(c.masterCardOnly).append(",\"username\":\"\"");
		sb.append(",\"startDate\":").append(c.start).append(",\"endDate\":").append(c.end);
		if (c.minimumOrder > 0) {
			sb.append(",\"minimumOrderPrice\":").append(c.minimumOrder).append(".0");
		}
		if (c.usesLeft >= 0) {
			sb.append(",\"usageCountLeft\":").append(c.usesLeft);
		}
		send(ex, 200, "application/json; charset=utf-8", sb.append('}').toString());
	}

	/** Checks the code against the posted basket and answers every item with its new priceEnd. */
	@SuppressWarnings("unchecked")
	private void computeDiscount(HttpExchange ex, String name, String products) throws IOException {
		List<Map<String, Object>> items;
		try {
			Object root = new Json(products).parse();
			items = (List<Map<String, Object>>) ((Map<String, Object>) root).get("products");
			if (items == null) {
				throw new IllegalArgumentException("no products");
			}
		} catch (RuntimeException e) {
			send(ex, 400, "application/json; charset=utf-8", "{\"status\":17,\"message\":" + quote("Bad products part: " + e.getMessage()) + "}");
			return;
		}
		int[] start = new int[items.size()];
		int[] end = new int[items.size()];
		int basket = 0;
		for (int i = 0; i < items.size(); i++) {
			start[i] = num(items.get(i).get("priceStart")).intValue();
			end[i] = start[i];
			if (!bool(items.get(i).get("delivery"))) {
				basket += start[i];
			}
		}
		boolean masterCard = false;
		if (!noCode(name)) {
			Code c = findCode(name);
			long now = System.currentTimeMillis() / 1000;
			if (c == null) {
				send(ex, 404, "application/json; charset=utf-8", "{\"status\":17,\"message\":" + quote("Unknown code: " + name) + "}");
				return;
			}
			String error = null;
			if (c.start > now) {
				error = "{\"status\":11,\"message\":0}";
			} else if (c.end < now) {
				error = "{\"status\":10,\"message\":0}";
			} else if (c.usesLeft == 0) {
				error = "{\"status\":14,\"message\":\"\"}";
			} else if (!c.productSymbol.isEmpty() && items.stream().noneMatch(it -> c.productSymbol.equals(str(it.get("id"))))) {
				error = "{\"status\":15,\"message\":" + quote(c.productSymbol) + "}";
			} else if (c.minimumOrder * 100 > basket) {
				error = "{\"status\":13,\"message\":" + c.minimumOrder + "}";
			}
			if (error != null) {
				send(ex, 200, "application/json; charset=utf-8", error);
				return;
			}
			apply(c, items, start, end);
			masterCard = c.masterCardOnly;
		}
		StringBuilder sb = new StringBuilder("{\"status\":1,\"message\":\"\",\"masterCardOnly\":").append(masterCard).append(",\"products\":[");
		for (int i = 0; i < items.size(); i++) {
			Map<String, Object> it = items.get(i);
			sb.append(i > 0 ? "," : "").append("{\"id\":").append(quote(str(it.get("id")))).append(",\"identifier\":").append(quote(str(it.get("identifier"))));
			sb.append(",\"priceStart\":").append(start[i]).append(",\"priceEnd\":").append(end[i]);
			sb.append(",\"flower\":").append(bool(it.get("flower"))).append(",\"delivery\":").append(bool(it.get("delivery"))).append('}');
		}
		send(ex, 200, "application/json; charset=utf-8", sb.append("]}").toString());
	}

	/**
	 * Same rules as the app's own ProductDiscount: a product code hits that product only; appliesTo 4
	 * hits delivery only; otherwise items by appliesTo (1 gifts, 2/3 flowers, 6 all), a cash amount
	 * going to the dearest first with any rest going to delivery when the code includes it, a
	 * percentage cutting each item (and delivery when included), truncated to whole grosz.
	 */
	private static void apply(Code c, List<Map<String, Object>> items, int[] start, int[] end) {
		List<Integer> eligible = new ArrayList<>();
		int delivery = -1;
		for (int i = 0; i < items.size(); i++) {
			Map<String, Object> it = items.get(i);
			boolean flower = bool(it.get("flower"));
			if (bool(it.get("delivery"))) {
				delivery = delivery < 0 ? i : delivery;
			} else if (!c.productSymbol.isEmpty() ? c.productSymbol.equals(str(it.get("id")))
					: c.appliesTo == 1 ? !flower : c.appliesTo == 2 || c.appliesTo == 3 ? flower : c.appliesTo == 6) {
				eligible.add(i);
			}
		}
		if (!c.productSymbol.isEmpty()) {
			for (int i : eligible) {
				end[i] = cut(c.type, start[i], c.amount);
			}
		} else if (c.appliesTo == 4) {
			if (delivery >= 0) {
				end[delivery] = cut(c.type, start[delivery], c.amountDelivery);
			}
		} else if (c.type == 1) {
			int left = c.amount * 100;
			eligible.sort(Comparator.comparingInt((Integer i) -> start[i]).reversed());
			for (int i : eligible) {
				int off = Math.min(left, start[i]);
				end[i] = start[i] - off;
				left -= off;
			}
			if (c.includesDelivery && delivery >= 0) {
				end[delivery] = Math.max(0, start[delivery] - left);
			}
		} else {
			for (int i : eligible) {
				end[i] = cut(2, start[i], c.amount);
			}
			if (c.includesDelivery && delivery >= 0) {
				end[delivery] = cut(2, start[delivery], c.amount);
			}
		}
	}

	private static int cut(int type, int price, int amount) {
		return type == 1 ? Math.max(0, price - amount * 100) : (int) (price * ((100 - amount) / 100.0));
	}

	// ---------------------------------------------------------------- orders

	private static final class StoredOrder {
		final String content;
		volatile int status = 2; // awaiting payment
		volatile boolean paymentReceived;

		StoredOrder(String content) {
			this.content = content;
		}
	}

	@SuppressWarnings("unchecked")
	private void order(HttpExchange ex, String content) throws IOException {
		List<Object> discounts;
		try {
			Map<String, Object> o = (Map<String, Object>) new Json(content).parse();
			List<Object> items = (List<Object>) o.get("orderedItems");
			if (items == null || items.isEmpty() || !(o.get("orderer") instanceof Map) || !(o.get("deliveryData") instanceof Map)) {
				throw new IllegalArgumentException("orderedItems, orderer and deliveryData are required");
			}
			discounts = o.get("discounts") instanceof List ? (List<Object>) o.get("discounts") : List.of();
		} catch (RuntimeException e) {
			send(ex, 400, "text/plain; charset=utf-8", "Bad order: " + e.getMessage());
			return;
		}
		for (Object d : discounts) {
			Code c = d == null ? null : findCode(d.toString());
			if (c != null) {
				synchronized (codes) {
					if (c.usesLeft > 0) {
						c.usesLeft--;
					}
				}
			}
		}
		String id = String.valueOf(nextOrderId.getAndIncrement());
		orders.put(id, new StoredOrder(content));
		send(ex, 200, "text/plain; charset=utf-8", id);
	}

	private void orderStatuses(HttpExchange ex, List<String> ids, boolean blind) throws IOException {
		if (ids.isEmpty()) {
			send(ex, 400, "text/plain; charset=utf-8", "No order ids");
			return;
		}
		StringBuilder sb = new StringBuilder("{");
		for (String id : new java.util.LinkedHashSet<>(ids)) {
			StoredOrder o = orders.get(id);
			if (o != null) {
				sb.append(sb.length() > 1 ? "," : "").append(quote(id)).append(":{\"status\":").append(o.status)
						.append(",\"paymentReceived\":").append(o.paymentReceived).append('}');
			} else if (blind && id.equals(BLIND_ORDER_ID)) {
				// the sample record of blind mode: delivered and paid
				sb.append(sb.length() > 1 ? "," : "").append(quote(id)).append(":{\"status\":7,\"paymentReceived\":true}");
			}
		}
		send(ex, 200, "application/json; charset=utf-8", sb.append('}').toString());
	}

	// ---------------------------------------------------------------- catalog and banners

	private static final String[][] CATEGORIES = { // key, name, product ids
			{ "roze", "Róże", "R101,R102,R103" },
			{ "bukiety", "Bukiety", "B201,B202,B203" },
			{ "doniczkowe", "Kwiaty doniczkowe", "P301,P302" } };
	private static final String[][] OCCASIONS = {
			{ "urodziny", "Urodziny", "B201,R102,P301" },
			{ "imieniny", "Imieniny", "B202,R101,B203" },
			{ "rocznica", "Rocznica", "R103,R101" },
			{ "podziekowania", "Podziękowania", "P302,B202" } };
	private static final String[] MAIN_PRODUCTS = { "R101", "B201", "B202", "P301", "R103", "B203" };
	private static final String[][] PRODUCTS = { // id, name, name_en, price gr, description, variants "name:gr|..."
			{ "R101", "Czerwone róże", "Red roses", "8990", "Klasyczny bukiet czerwonych róż z zielenią.", "11 róż:8990|21 róż:14990|31 róż:19990" },
			{ "R102", "Białe róże", "White roses", "7990", "Białe róże przewiązane wstążką.", "7 róż:7990|15 róż:12990" },
			{ "R103", "Róże w pudełku", "Roses in a box", "12990", "Kolorowe róże w eleganckim pudełku.", "" },
			{ "B201", "Bukiet wiosenny", "Spring bouquet", "9990", "Tulipany, frezje i gerbery.", "Standard:9990|Duży:13990|Premium:17990" },
			{ "B202", "Słoneczniki", "Sunflowers", "10990", "Pięć słoneczników z dodatkami.", "" },
			{ "B203", "Bukiet z lilii", "Lily bouquet", "11990", "Białe lilie i eustoma.", "Standard:11990|Duży:15990" },
			{ "P301", "Storczyk w doniczce", "Potted orchid", "6990", "Biały storczyk w ceramicznej osłonce.", "" },
			{ "P302", "Skrzydłokwiat", "Peace lily", "5490", "Łatwa w pielęgnacji roślina doniczkowa.", "" } };

	private String catalog() {
		String base = baseUrl();
		StringBuilder sb = new StringBuilder("{\"categories\":");
		groups(sb, CATEGORIES);
		sb.append(",\"occasions\":");
		groups(sb, OCCASIONS);
		sb.append(",\"main_products\":[");
		for (int i = 0; i < MAIN_PRODUCTS.length; i++) {
			sb.append(i > 0 ? "," : "").append(quote(MAIN_PRODUCTS[i]));
		}
		sb.append("],\"products\":{");
		for (int i = 0; i < PRODUCTS.length; i++) {
			String[] p = PRODUCTS[i];
			sb.append(i > 0 ? "," : "").append(quote(p[0])).append(":{");
			sb.append("\"name\":").append(quote(p[1])).append(",\"name_en\":").append(quote(p[2]));
			sb.append(",\"price_brutto\":").append(p[3]).append(",\"vat\":8,\"short_description\":").append(quote(p[4]));
			sb.append(",\"photo_url\":").append(quote(base + "/do/image/_maxi/" + p[0] + ".jpg"));
			sb.append(",\"photo_small_url\":").append(quote(base + "/do/image/_mini/" + p[0] + ".jpg"));
			if (!p[5].isEmpty()) {
				sb.append(",\"price_details\":[");
				String[] variants = p[5].split("\\|");
				for (int v = 0; v < variants.length; v++) {
					String[] nv = variants[v].split(":");
					sb.append(v > 0 ? "," : "").append("{\"order\":").append(v + 1).append(",\"name\":").append(quote(nv[0]))
							.append(",\"value\":").append(nv[1]).append('}');
				}
				sb.append(']');
			}
			sb.append('}');
		}
		return sb.append("}}").toString();
	}

	private static void groups(StringBuilder sb, String[][] groups) {
		sb.append('{');
		for (int i = 0; i < groups.length; i++) {
			sb.append(i > 0 ? "," : "").append(quote(groups[i][0])).append(":{\"name\":").append(quote(groups[i][1])).append(",\"order\":").append(i + 1)
					.append(",\"products\":[");
			String[] ids = groups[i][2].split(",");
			for (int j = 0; j < ids.length; j++) {
				sb.append(j > 0 ? "," : "").append(quote(ids[j]));
			}
			sb.append("]}");
		}
		sb.append('}');
	}

	private String banners() {
		String img = baseUrl() + "/download/mobilna/banery/";
		return "[{\"img\":" + quote(img + "bukiety.png") + ",\"type\":\"category\",\"id\":\"bukiety\"}"
				+ ",{\"img\":" + quote(img + "urodziny.png") + ",\"type\":\"occasion\",\"id\":\"urodziny\"}"
				+ ",{\"img\":" + quote(img + "R101.png") + ",\"type\":\"product\",\"id\":\"R101\"}]";
	}

	private static final String REGULATIONS = "<!DOCTYPE html><html lang=\"pl\"><head><meta charset=\"utf-8\"><title>Regulamin</title></head><body>"
			+ "<h1>Regulamin sklepu (wersja testowa)</h1><ol>"
			+ "<li>Sklep przyjmuje zamówienia na kwiaty z dostawą na terenie Polski.</li>"
			+ "<li>Koszt dostawy zależy od kodu pocztowego odbiorcy i jest podawany przed złożeniem zamówienia.</li>"
			+ "<li>Zamówienie jest realizowane po zaksięgowaniu płatności.</li>"
			+ "<li>Kod rabatowy można wykorzystać zgodnie z jego warunkami; kodów nie można łączyć.</li>"
			+ "<li>Reklamacje przyjmujemy w ciągu 14 dni od dostawy.</li></ol></body></html>";

	// ---------------------------------------------------------------- helpers

	private static String zl(int gr) {
		return gr / 100 + "." + (gr % 100 < 10 ? "0" : "") + gr % 100;
	}

	private static long seconds(int y, int m, int d) {
		return LocalDate.of(y, m, d).atStartOfDay().toEpochSecond(ZoneOffset.UTC);
	}

	/** The code from the path segments after the call name (getPath has undone the app's URL encoding). */
	private static String code(List<String> segs) {
		return String.join("/", segs);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	/** The text of a posted form part, or null when it was not posted. */
	private static String text(Part part) {
		return part == null ? null : part.text();
	}

	private static BigDecimal num(Object o) {
		if (o instanceof BigDecimal) {
			return (BigDecimal) o;
		}
		if (o instanceof String) {
			return new BigDecimal(((String) o).trim());
		}
		throw new IllegalArgumentException("not a number: " + o);
	}

	private static boolean bool(Object o) {
		return Boolean.TRUE.equals(o) || "true".equals(o);
	}

	private static String str(Object o) {
		return o == null ? "" : o instanceof BigDecimal ? ((BigDecimal) o).toPlainString() : o.toString();
	}

	/** Tiny JSON reader: objects -> LinkedHashMap, arrays -> ArrayList, numbers -> BigDecimal. */
	private static final class Json {
		private final String s;
		private int i;

		Json(String s) {
			if (s == null) {
				throw new IllegalArgumentException("missing part");
			}
			this.s = s;
		}

		Object parse() {
			Object v = value();
			ws();
			if (i != s.length()) {
				throw error();
			}
			return v;
		}

		private Object value() {
			ws();
			if (i >= s.length()) {
				throw error();
			}
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				ws();
				if (peek('}')) {
					return m;
				}
				do {
					ws();
					String k = string();
					ws();
					expect(':');
					m.put(k, value());
					ws();
				} while (peek(','));
				expect('}');
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				ws();
				if (peek(']')) {
					return l;
				}
				do {
					l.add(value());
					ws();
				} while (peek(','));
				expect(']');
				return l;
			}
			if (c == '"') {
				return string();
			}
			for (String w : new String[] { "true", "false", "null" }) {
				if (s.startsWith(w, i)) {
					i += w.length();
					return w.equals("null") ? null : Boolean.valueOf(w);
				}
			}
			int from = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
				i++;
			}
			try {
				return new BigDecimal(s.substring(from, i));
			} catch (NumberFormatException e) {
				throw error();
			}
		}

		private String string() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			while (i < s.length() && s.charAt(i) != '"') {
				char c = s.charAt(i++);
				if (c == '\\') {
					char e = s.charAt(i++);
					switch (e) {
					case 'n': sb.append('\n'); break;
					case 't': sb.append('\t'); break;
					case 'r': sb.append('\r'); break;
					case 'b': sb.append('\b'); break;
					case 'f': sb.append('\f'); break;
					case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
					default: sb.append(e);
					}
				} else {
					sb.append(c);
				}
			}
			expect('"');
			return sb.toString();
		}

		private void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		private boolean peek(char c) {
			if (i < s.length() && s.charAt(i) == c) {
				i++;
				return true;
			}
			return false;
		}

		private void expect(char c) {
			if (!peek(c)) {
				throw error();
			}
		}

		private IllegalArgumentException error() {
			return new IllegalArgumentException("bad JSON at " + i);
		}
	}
}
