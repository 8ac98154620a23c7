/*
 * Part of the payment stand-in (see PaymentServer): the wallet file manager that
 * pl.tallatia.api.http.wallet.HttpEngine talks to, served by the same server instance under
 * /filesManager/ so that it shares the SOAP sessions and the users' photos with the SOAP wallet
 * operations (documentAdd and receiptAdd take the ids it hands out, the lists return them).
 * Every request is a POST with HTTP Basic credentials API_USER:API_PASSWORD (else 401); the
 * session token in the URL is the one the SOAP login gave (unknown or idle: status 5, 401 for view).
 *   POST addReceiptPhoto/<token>            part img_0               {"status":"1","photos":{"0":{"id","name"}}}
 *   POST addDocumentPhoto/<token>           parts img_0 [, img_1]    {"status":"1","photos":{"0":{..},"1":{..}}}
 *   POST addCardPhoto/<token>/<cardId>      parts img_0 [, img_1]    {"status":"1"}; 4 card locked, 6 not the
 *                                                                    user's card; the ids become the card's
 *                                                                    front_img / back_img
 *   POST view/<token>/<photoId>             the stored image (404 when the user has no such photo)
 * Other statuses: 2 no img_0 part, 3 a part that is not an image. status, id and name are JSON
 * strings. The project's own code, JDK only; callers hold no lock, this class takes the server's.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.LocalServer.Part;
import standin.PaymentData.Card;
import standin.PaymentData.Session;
import standin.PaymentData.User;

import static standin.LocalServer.parts;
import static standin.LocalServer.quote;
import static standin.LocalServer.readBody;
import static standin.LocalServer.send;

final class WalletFiles {

	/** The host (system property key) HttpEngine reads its base URL from in this build (BETA). */
	static final String HOST = "beta.wallet.example";
	static final String PATH = "/filesManager/";

	private static final String CREDENTIALS = "Basic "
			+ Base64.getEncoder().encodeToString("API_USER:API_PASSWORD".getBytes(StandardCharsets.UTF_8));

	/** A stored image: its bytes and the file name it was uploaded under. */
	static final class Photo {
		final byte[] data;
		final String name;

		Photo(byte[] data, String name) {
			this.data = data;
			this.name = name;
		}
	}

	private final PaymentOperations ops;
	private final Object lock;
	private long nextPhotoId = 1;

	WalletFiles(PaymentOperations ops, Object lock) {
		this.ops = ops;
		this.lock = lock;
	}

	/** path: what follows /filesManager/. */
	void handle(HttpExchange ex, String path) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			send(ex, 405, "text/plain; charset=utf-8", "POST only");
			return;
		}
		if (!CREDENTIALS.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
			ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"filesManager\"");
			send(ex, 401, "text/plain; charset=utf-8", new byte[0]);
			return;
		}
		String[] p = path.split("/", -1);
		Map<String, Part> parts = parts(ex, readBody(ex));
		String json;
		synchronized (lock) {
			User u = p.length > 1 ? user(p[1]) : null;
			if (p[0].equals("view") && p.length == 3) {
				Photo photo = u == null ? null : u.photos.get(p[2]);
				byte[] data = photo == null ? null : photo.data;
				if (u == null) {
					send(ex, 401, "text/plain; charset=utf-8", new byte[0]);
				} else if (data == null) {
					send(ex, 404, "text/plain; charset=utf-8", new byte[0]);
				} else {
					send(ex, 200, "image/jpeg", data);
				}
				return;
			}
			if (p[0].equals("addReceiptPhoto") && p.length == 2) {
				json = store(u, parts, false);
			} else if (p[0].equals("addDocumentPhoto") && p.length == 2) {
				json = store(u, parts, true);
			} else if (p[0].equals("addCardPhoto") && p.length == 3) {
				json = cardPhoto(u, p[2], parts);
			} else {
				send(ex, 404, "text/plain; charset=utf-8", new byte[0]);
				return;
			}
		}
		send(ex, 200, "application/json; charset=utf-8", json);
	}

	private String store(User u, Map<String, Part> parts, boolean two) {
		String bad = check(u, parts);
		if (bad != null) {
			return bad;
		}
		StringBuilder photos = new StringBuilder();
		for (int i = 0; i < (two ? 2 : 1); i++) {
			Part part = parts.get("img_" + i);
			if (part != null) {
				String id = keep(u, part);
				photos.append(photos.length() == 0 ? "" : ",").append(quote(Integer.toString(i))).append(":{\"id\":")
						.append(quote(id)).append(",\"name\":").append(quote(part.fileName)).append('}');
			}
		}
		return "{\"status\":\"1\",\"photos\":{" + photos + "}}";
	}

	private String cardPhoto(User u, String cardId, Map<String, Part> parts) {
		Card c = u == null ? null : u.card(cardId);
		if (u != null && c == null) {
			return status(6);
		}
		if (c != null && c.locked) {
			return status(4);
		}
		String bad = check(u, parts);
		if (bad != null) {
			return bad;
		}
		c.frontImg = keep(u, parts.get("img_0"));
		if (parts.get("img_1") != null) {
			c.backImg = keep(u, parts.get("img_1"));
		}
		return status(1);
	}

	/** The failure status reply, or null when the user and the images are fine. */
	private static String check(User u, Map<String, Part> parts) {
		if (u == null) {
			return status(5);
		}
		if (parts.get("img_0") == null) {
			return status(2);
		}
		for (Part part : parts.values()) {
			if (part.name.startsWith("img_") && !isImage(part.data)) {
				return status(3);
			}
		}
		return null;
	}

	private String keep(User u, Part part) {
		String id = Long.toString(nextPhotoId++);
		u.photos.put(id, new Photo(part.data, part.fileName));
		return id;
	}

	/** The session's user, as the SOAP operations find it (an idle session ends). */
	private User user(String token) {
		Session s = ops.sessions.get(token);
		long now = System.currentTimeMillis();
		if (s == null) {
			return null;
		}
		if (now - s.lastUse > PaymentOperations.SESSION_IDLE_MS || !ops.users.containsValue(s.user)) {
			ops.sessions.remove(token);
			return null;
		}
		s.lastUse = now;
		return s.user;
	}

	private static boolean isImage(byte[] data) {
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
			return img != null && img.getWidth() > 0 && img.getHeight() > 0;
		} catch (IOException e) {
			return false;
		}
	}

	private static String status(int status) {
		return "{\"status\":\"" + status + "\"}";
	}
}
