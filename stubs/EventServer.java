import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import javax.xml.parsers.*;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Stands in for the event's server: a small replacement for local runs and tests, not the real
 * server. Listens on 127.0.0.1 only, serves a folder's files by GET and keeps posted calendars,
 * schedule changes and user-profile items in memory.
 * Run: {@code java stubs/EventServer.java [port=8888] [folder=stubs/files]}
 */
public class EventServer {
	static final String EMPTY_ICS = "BEGIN:VCALENDAR\nVERSION:2.0\nEND:VCALENDAR";
	static final String[] SYNC_ATTRS = {"id", "oper", "ts"};              // key: id
	static final String[] PROFILE_ATTRS = {"table", "type", "tid", "idx", "ts", "oper", "val"}; // key: first 4

	/** One stored item: its attributes and the server time (seconds) at which it was stored. */
	record Stored(Map<String, String> attrs, long at) {}

	private final Path root;
	private final Map<String, String> calendars = new HashMap<>();
	private final Map<String, Map<String, Stored>> syncItems = new HashMap<>();
	private final Map<String, Map<String, Stored>> profileItems = new HashMap<>();

	EventServer(Path root) {
		this.root = root.toAbsolutePath().normalize();
	}

	public static void main(String[] args) throws IOException {
		HttpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8888, args.length > 1 ? args[1] : "stubs/files");
		System.out.println("EventServer on http://127.0.0.1:" + s.getAddress().getPort() + "/");
	}

	/** Starts a server on 127.0.0.1:port (0 = any free port) serving folder; stop it with stop(0). */
	public static HttpServer start(int port, String folder) throws IOException {
		EventServer es = new EventServer(Path.of(folder));
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		s.createContext("/", ex -> {
			try {
				es.handle(ex);
			} catch (Exception e) {
				send(ex, 500, "text/plain", String.valueOf(e));
			} finally {
				ex.close();
			}
		});
		s.start();
		return s;
	}

	synchronized void handle(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
		if (method.equals("GET")) {
			serveFile(ex, path);
			return;
		}
		if (!method.equals("POST")) {
			send(ex, 405, "text/plain", "Method not allowed");
			return;
		}
		Map<String, String> f = parseForm(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
		Map<String, String> q = parseUrlEncoded(ex.getRequestURI().getRawQuery());
		String user = f.getOrDefault("username", "");
		if (path.equals("/web/page.php") && "UserProfile".equals(q.get("page")) && "UserProfile".equals(q.get("action")))
			sync(ex, profileItems, user + "\n" + q.getOrDefault("project", ""), f.get("userprofile"), "UserProfile", PROFILE_ATTRS, 4);
		else if (!path.equals("/ics/download") && !path.equals("/ics/upload"))
			send(ex, 404, "text/plain", "Not found");
		else if (user.isEmpty())
			send(ex, 401, "text/plain", "Unauthorized");
		else if (path.equals("/ics/download"))
			send(ex, 200, "text/calendar", calendars.getOrDefault(user, EMPTY_ICS));
		else if (f.containsKey("schedulesync"))
			sync(ex, syncItems, user, f.get("schedulesync"), "ScheduleSync", SYNC_ATTRS, 1);
		else if (f.containsKey("ics")) {
			calendars.put(user, f.get("ics"));
			send(ex, 200, "text/plain", "OK");
		} else
			send(ex, 400, "text/plain", "Missing ics or schedulesync field");
	}

	private void serveFile(HttpExchange ex, String path) throws IOException {
		Path file;
		try {
			file = root.resolve(path.substring(1)).normalize();
		} catch (InvalidPathException e) {
			file = root;
		}
		if (!file.startsWith(root) || !Files.isRegularFile(file)) {
			send(ex, 404, "text/plain", "Not found");
			return;
		}
		String n = file.getFileName().toString();
		String type = n.endsWith(".xml") ? "text/xml" : n.endsWith(".png") ? "image/png"
				: n.endsWith(".html") ? "text/html" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(file));
	}

	/**
	 * Parses the posted document (400 unless its root is rootName), stores its Items for owner (and
	 * confid, for ScheduleSync), the last posted per key winning, and answers with every Item of
	 * owner stored at or after the client's lastTs ("0" or empty: all).
	 */
	private static void sync(HttpExchange ex, Map<String, Map<String, Stored>> store, String owner, String xml,
			String rootName, String[] attrs, int keyLen) throws Exception {
		Document in = parseXml(xml, rootName);
		if (in == null) {
			send(ex, 400, "text/plain", "Bad " + rootName + " document");
			return;
		}
		long now = System.currentTimeMillis() / 1000, lastTs;
		Element inRoot = in.getDocumentElement();
		Document out = builder().newDocument();
		Element outRoot = (Element) out.appendChild(out.createElement(rootName));
		if (rootName.equals("ScheduleSync")) {
			outRoot.setAttribute("confid", inRoot.getAttribute("confid"));
			owner += "\n" + inRoot.getAttribute("confid");
		}
		outRoot.setAttribute("ts", String.valueOf(now));
		outRoot.setAttribute("lastTs", String.valueOf(now));
		outRoot.setAttribute("err", "false");
		Map<String, Stored> items = store.computeIfAbsent(owner, k -> new LinkedHashMap<>());
		NodeList posted = inRoot.getElementsByTagName("Item");
		for (int i = 0; i < posted.getLength(); i++) {
			Element e = (Element) posted.item(i);
			Map<String, String> a = new LinkedHashMap<>();
			for (String name : attrs)
				a.put(name, e.getAttribute(name));
			String key = String.join("\n", a.values().stream().limit(keyLen).toList());
			items.remove(key);
			items.put(key, new Stored(a, now));
		}
		try {
			lastTs = Long.parseLong(inRoot.getAttribute("lastTs").trim());
		} catch (NumberFormatException e) {
			lastTs = 0;
		}
		for (Stored s : items.values()) {
			if (s.at() >= lastTs)
				s.attrs().forEach(((Element) outRoot.appendChild(out.createElement("Item")))::setAttribute);
		}
		StringWriter w = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(out), new StreamResult(w));
		send(ex, 200, "text/xml", w.toString());
	}

	/** Fields of a multipart/form-data or application/x-www-form-urlencoded body. */
	static Map<String, String> parseForm(String contentType, byte[] body) {
		String ct = contentType == null ? "" : contentType;
		if (!ct.toLowerCase().startsWith("multipart/form-data"))
			return parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
		Map<String, String> fields = new HashMap<>();
		String boundary = ct.replaceFirst("(?i).*boundary=", "").replaceFirst(";.*", "").replace("\"", "").trim();
		// ISO-8859-1 keeps one char per byte, so part values can be turned back into UTF-8 text.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0)
				continue;
			String headers = part.substring(0, split);
			Matcher m = Pattern.compile("(?i)name=\"([^\"]*)\"").matcher(headers);
			if (!m.find())
				continue;
			String value = part.substring(split + 4);
			if (value.endsWith("\r\n"))
				value = value.substring(0, value.length() - 2);
			fields.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return fields;
	}

	static Map<String, String> parseUrlEncoded(String s) {
		Map<String, String> fields = new HashMap<>();
		if (s == null || s.isEmpty())
			return fields;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return fields;
	}

	/** The parsed document when its root is rootName, else null. */
	static Document parseXml(String xml, String rootName) {
		if (xml == null)
			return null;
		try {
			Document d = builder().parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8)));
			return d.getDocumentElement().getTagName().equals(rootName) ? d : null;
		} catch (Exception e) {
			return null;
		}
	}

	static DocumentBuilder builder() throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder b = f.newDocumentBuilder();
		b.setErrorHandler(new org.xml.sax.helpers.DefaultHandler()); // throws on fatal errors, prints nothing
		return b;
	}

	static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=utf-8"));
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
