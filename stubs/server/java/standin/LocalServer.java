/*
 * Base of the stand-in servers (the project's own test code, not the shop's or the operator's):
 * one JDK HttpServer on 127.0.0.1 (free port) on daemon threads, every path handed to handle
 * (a RuntimeException answers 500 with its text), plus the helpers the stand-ins share: replies,
 * JSON strings, request bodies, multipart/form-data parts and solid-colour PNGs. JDK only.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

abstract class LocalServer {

	/** Started by the subclasses' start(). */
	final HttpServer server;
	private final ExecutorService executor;

	LocalServer(String threadName) {
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, threadName);
			t.setDaemon(true);
			return t;
		});
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (RuntimeException e) {
				send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
			} finally {
				ex.close();
			}
		});
		server.setExecutor(executor);
	}

	/** Answers one request (the caller closes the exchange). */
	abstract void handle(HttpExchange ex) throws IOException;

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Points the given hosts of the app at this server (see README.md, Outside hosts). */
	protected void pointAt(String... hosts) {
		for (String host : hosts) {
			System.setProperty(host, baseUrl());
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}
	}

	static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
	}

	static byte[] readBody(HttpExchange ex) throws IOException {
		return ex.getRequestBody().readAllBytes();
	}

	/** JSON string literal (null reads as ""). */
	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : (s == null ? "" : s).toCharArray()) {
			if (ch == '"' || ch == '\\') {
				sb.append('\\').append(ch);
			} else if (ch < 0x20) {
				sb.append(String.format("\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.append('"').toString();
	}

	/** A PNG of w x h in one colour (rgb). */
	static byte[] png(int w, int h, int rgb) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", bos);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return bos.toByteArray();
	}

	// ------------------------------------------------------------------ multipart/form-data

	static final class Part {
		String name = "";
		String fileName = "";
		String charset = "UTF-8";
		byte[] data;

		/** The part as text in its charset (UTF-8 when it names none). */
		String text() {
			return new String(data, Charset.forName(charset));
		}
	}

	/** The parts of the request's multipart/form-data body by name; empty when it is not multipart. */
	static Map<String, Part> parts(HttpExchange ex, byte[] body) {
		Map<String, Part> parts = new LinkedHashMap<>();
		String contentType = ex.getRequestHeaders().getFirst("Content-Type");
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0) {
			return parts;
		}
		String boundary = contentType.substring(b + "boundary=".length()).split(";")[0].trim().replace("\"", "");
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
			if (headersEnd < 0 || next < 0 || headersEnd > next) {
				break;
			}
			Part part = new Part();
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			for (String line : headers.split("\r\n")) {
				if (line.toLowerCase().startsWith("content-disposition:")) {
					part.name = param(line, "name");
					part.fileName = param(line, "filename");
				} else if (line.toLowerCase().startsWith("content-type:") && !param(line, "charset").isEmpty()) {
					part.charset = param(line, "charset");
				}
			}
			part.data = Arrays.copyOfRange(body, headersEnd + 4, next);
			parts.put(part.name, part);
			pos = next + 2;
		}
		return parts;
	}

	private static String param(String header, String name) {
		for (String piece : header.split(";")) {
			String t = piece.trim();
			if (t.startsWith(name + "=")) {
				return t.substring(name.length() + 1).replace("\"", "");
			}
		}
		return "";
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
