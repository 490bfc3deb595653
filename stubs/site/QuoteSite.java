/*
 * Stand-in for the quote sites named in res/raw/source.xml and for the file host of
 * BogrPref.URL_CHANGELOG, which cannot be reached from here. It is a small server on the JDK's
 * own HTTP server that answers any host by path, so the app reaches it through the
 * http.proxyHost/http.proxyPort settings. Its quotes come from quotes.txt beside it, read anew on
 * every request; the changelog from bogrchangelog.txt.
 *
 * Paths, per section (the first path element):
 *   /SEC/            the newest quotes (page 1), with a link to the next page
 *   /SEC/page/N      page N, newest first, PAGE_SIZE quotes a page
 *   /SEC/quote/N     the quote numbered N
 *   /SEC/search?text=Q  the quotes whose text holds Q (Q URL-encoded in CP1251)
 * Anything it cannot find gives an error page. Each section answers in its own charset and is
 * gzipped when the request accepts it.
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class QuoteSite {

	public static final int PAGE_SIZE = 5;

	private final File mDir;
	private final HttpServer mServer;

	public QuoteSite(File dir, int port) throws IOException {
		mDir = dir;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	/** Points the standard proxy settings at this site. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String[] parts = path.replaceAll("^/+", "").split("/");
		if (path.endsWith("bogrchangelog.txt")) {
			send(ex, "text/plain", "UTF-8", Files.readAllBytes(new File(mDir, "bogrchangelog.txt").toPath()));
			return;
		}
		String charset = null;
		List<String[]> quotes = new ArrayList<>();
		for (String line : Files.readAllLines(new File(mDir, "quotes.txt").toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("@")) {
				String[] head = line.substring(1).split(" ");
				if (head[0].equals(parts[0])) {
					charset = head[1];
				}
			} else if (line.startsWith(parts[0] + "|")) {
				quotes.add(0, line.split("\\|", 4));
			}
		}
		if (charset == null) {
			send(ex, "text/html", "UTF-8", error("No such section").getBytes(StandardCharsets.UTF_8));
			return;
		}
		String body;
		String action = parts.length > 1 ? parts[1] : "page";
		String value = parts.length > 2 ? parts[2] : "1";
		if (action.equals("page") && value.matches("\\d+")) {
			int page = Integer.parseInt(value);
			int from = (page - 1) * PAGE_SIZE;
			if (page < 1 || from >= quotes.size()) {
				body = error("No such page");
			} else {
				body = list(quotes.subList(from, Math.min(from + PAGE_SIZE, quotes.size())));
				if (from + PAGE_SIZE < quotes.size()) {
					body += "<a class=\"next\" href=\"/" + parts[0] + "/page/" + (page + 1) + "\">next</a>";
				}
			}
		} else if (action.equals("quote")) {
			List<String[]> found = new ArrayList<>();
			for (String[] q : quotes) {
				if (q[1].equals(value)) {
					found.add(q);
				}
			}
			body = found.isEmpty() ? error("No such quote") : list(found);
		} else if (action.equals("search") && ex.getRequestURI().getRawQuery() != null) {
			String text = "";
			for (String param : ex.getRequestURI().getRawQuery().split("&")) {
				if (param.startsWith("text=")) {
					text = URLDecoder.decode(param.substring(5), "windows-1251");
				}
			}
			List<String[]> found = new ArrayList<>();
			for (String[] q : quotes) {
				if (q[3].toLowerCase().contains(text.toLowerCase())) {
					found.add(q);
				}
			}
			body = found.isEmpty() ? error("Nothing found") : list(found);
		} else {
			body = error("No such page");
		}
		send(ex, "text/html", charset, ("<html><head><meta charset=\"" + charset + "\"></head><body>\n"
				+ body + "\n</body></html>").getBytes(charset));
	}

	private static String list(List<String[]> quotes) {
		StringBuilder sb = new StringBuilder();
		for (String[] q : quotes) {
			sb.append("<div class=\"quote\"><a class=\"id\" href=\"/").append(q[0]).append("/quote/").append(q[1])
					.append("\">#").append(q[1]).append("</a> <span class=\"date\">").append(q[2])
					.append("</span>\n<div class=\"text\">").append(q[3]).append("</div></div>\n");
		}
		return sb.toString();
	}

	private static String error(String text) {
		return "<div class=\"error\">" + text + "</div>";
	}

	private static void send(HttpExchange ex, String type, String charset, byte[] data) throws IOException {
		String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
		if (accept != null && accept.contains("gzip")) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
				gz.write(data);
			}
			data = bytes.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.getResponseHeaders().set("Content-Type", type + "; charset=" + charset);
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	public static void main(String[] args) throws IOException {
		QuoteSite site = new QuoteSite(new File(args.length > 0 ? args[0] : "stubs"),
				args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("Quote site on 127.0.0.1:" + site.getPort());
	}
}
