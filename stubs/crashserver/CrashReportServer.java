// Replacement for the crash-report server that LogTask posts to, whose host can't be reached here:
// an HTTP server on 127.0.0.1 that takes both kinds of report at LogTask's path (multipart with a
// dump file, or form-encoded), stores each in a numbered folder under the folder it is given, one
// file per field and the upload under <field>/<file name>, and answers 200; a malformed multipart
// body gets 400.
package crashserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CrashReportServer {
	public static final String PATH = "/root/flash/writeWithFile.action";
	private static final Pattern NAME = Pattern.compile(" name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	/** Arguments: the port (0 for any free one) and the folder that keeps the reports. */
	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("crash-report server on 127.0.0.1:" + server.getAddress().getPort() + ", reports in " + args[1]);
	}

	public static HttpServer start(int port, final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				boolean stored = store(exchange, folder);
				byte[] answer = (stored ? "ok" : "malformed multipart body").getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(stored ? 200 : 400, answer.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(answer);
				}
			}
		});
		server.start();
		return server;
	}

	/** Stores nothing and answers false when a multipart body breaks RFC 2046's form. */
	private static synchronized boolean store(HttpExchange exchange, File folder) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		Map<String, byte[]> fields = new LinkedHashMap<String, byte[]>();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			String delimiter = "\r\n--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
			// ISO-8859-1 keeps each byte as one char, so the dump's bytes come back unchanged. The
			// first boundary has no line break before it; one is added so that it splits like the rest.
			String[] parts = ("\r\n" + new String(body, StandardCharsets.ISO_8859_1)).split(Pattern.quote(delimiter), -1);
			// parts[0] is the preamble; the closing delimiter leaves a part starting with "--".
			for (int i = 1; i < parts.length && !parts[i].startsWith("--"); i++) {
				String part = parts[i];
				int headEnd = part.indexOf("\r\n\r\n");
				Matcher name = NAME.matcher(part);
				// A part opens with the line break that ends its boundary line, then headers naming it.
				if (!part.startsWith("\r\n") || headEnd < 0 || !name.find() || name.start() > headEnd) {
					return false;
				}
				Matcher filename = FILENAME.matcher(part.substring(0, headEnd));
				String field = filename.find() ? name.group(1) + "/" + new File(filename.group(1)).getName() : name.group(1);
				fields.put(field, part.substring(headEnd + 4).getBytes(StandardCharsets.ISO_8859_1));
			}
		} else {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8").getBytes(StandardCharsets.UTF_8));
			}
		}
		folder.mkdirs();
		File report = new File(folder, String.valueOf(folder.list().length + 1));
		for (Map.Entry<String, byte[]> field : fields.entrySet()) {
			File target = new File(report, field.getKey());
			target.getParentFile().mkdirs();
			Files.write(target.toPath(), field.getValue());
		}
		return true;
	}
}
