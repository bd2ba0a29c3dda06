/*
 * Stand-in for the analytics SDK's server (com.appsee talks to it; the real one cannot be had here).
 * A plain JDK HTTP server on loopback that reads the requests as the SDK's API client sends them:
 * - a JSON request: kept as a report of its client; the reply names the client's id, made here for a
 *   client it does not know yet (the config request at start is how a client first comes);
 * - a multipart upload: the file is stored in the store folder with its form fields beside it;
 * - anything it cannot read: an error reply under the error key, as the SDK's parseResponse reads it.
 * The keys and part separators are the SDK's hidden strings, which stay blank here as the SDK runs:
 * so the id key and the error key are both "", and a multipart body is boundary, field text,
 * boundary, the file part's content type, the file's bytes. Start: java analytics.AnalyticsServer.
 */
package analytics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AnalyticsServer {
	/** The SDK's client-id key and error key (its hidden strings, blank as it runs). */
	static final String ID_KEY = "", ERROR_KEY = "";
	/** The content type the SDK's API client gives a file's part. */
	static final String FILE_TYPE = "application/octet-stream";

	private final HttpServer server;
	private final File store;
	private final Set<String> clients = Collections.synchronizedSet (new LinkedHashSet<String> ());
	private int received;

	/** Starts on a free port of 127.0.0.1; uploads and reports go to {@code store}. */
	public AnalyticsServer (File store) throws IOException
	{
		this.store = store;
		store.mkdirs ();
		server = HttpServer.create (new InetSocketAddress (InetAddress.getLoopbackAddress (), 0), 0);
		server.createContext ("/", this::handle);
		server.start ();
	}

	/** The base address to give the SDK (its setting appsee.server). */
	public String address ()
	{
		return "http://127.0.0.1:" + server.getAddress ().getPort () + "/";
	}

	/** The client ids made so far, first made first. */
	public Set<String> clients ()
	{
		return clients;
	}

	/** What the store holds: each upload's file with its .fields, each report's .json. */
	public List<File> stored ()
	{
		File[] files = store.listFiles ();
		Arrays.sort (files);
		return new ArrayList<> (Arrays.asList (files));
	}

	public void stop ()
	{
		server.stop (0);
	}

	private void handle (HttpExchange exchange) throws IOException
	{
		int status = 200;
		JSONObject reply;
		try {
			byte[] body = exchange.getRequestBody ().readAllBytes ();
			String type = String.valueOf (exchange.getRequestHeaders ().getFirst ("Content-Type"));
			if (type.startsWith ("multipart/form-data; boundary="))
				reply = upload (body, type.substring (type.indexOf ('=') + 1));
			else if (type.startsWith ("application/json"))
				reply = report (new JSONObject (new String (body, StandardCharsets.UTF_8)));
			else
				throw new IllegalArgumentException ("unknown content type: " + type);
		} catch (IllegalArgumentException | JSONException e) {
			status = 400;
			reply = new JSONObject ();
			try {
				reply.put (ERROR_KEY, "bad request: " + e.getMessage ());
			} catch (JSONException impossible) {
				throw new IOException (impossible);
			}
		} catch (Exception e) {
			status = 500;
			reply = new JSONObject ();
		}
		byte[] out = reply.toString ().getBytes (StandardCharsets.UTF_8);
		exchange.getResponseHeaders ().set ("Content-Type", "application/json");
		exchange.sendResponseHeaders (status, out.length);
		try (OutputStream os = exchange.getResponseBody ()) {
			os.write (out);
		}
	}

	/** A JSON request: kept under its client's id, which the reply names. */
	private JSONObject report (JSONObject request) throws Exception
	{
		String id = request.optString (ID_KEY);
		if (!clients.contains (id)) {
			id = UUID.randomUUID ().toString ();
			clients.add (id);
		}
		Files.writeString (next (".json").toPath (), request.toString ());
		return new JSONObject ().put (ID_KEY, id);
	}

	/** A multipart upload: its parts are split at the boundary; the last one is the file. */
	private JSONObject upload (byte[] body, String boundary) throws Exception
	{
		List<byte[]> parts = new ArrayList<> ();
		byte[] mark = boundary.getBytes (StandardCharsets.UTF_8);
		int at = indexOf (body, mark, 0);
		if (boundary.isEmpty () || at < 0)
			throw new IllegalArgumentException ("no boundary in the body");
		while (at >= 0) {
			int start = at + mark.length, end = indexOf (body, mark, start);
			parts.add (Arrays.copyOfRange (body, start, end < 0 ? body.length : end));
			at = end;
		}
		byte[] file = parts.remove (parts.size () - 1);
		byte[] type = FILE_TYPE.getBytes (StandardCharsets.US_ASCII);
		if (indexOf (file, type, 0) == 0)
			file = Arrays.copyOfRange (file, type.length, file.length);
		JSONArray fields = new JSONArray ();
		for (byte[] part : parts)
			fields.put (new String (part, StandardCharsets.UTF_8));
		File stored = next (".bin");
		Files.write (stored.toPath (), file);
		Files.writeString (new File (stored.getPath ().replace (".bin", ".fields")).toPath (), fields.toString ());
		return new JSONObject ();
	}

	private synchronized File next (String suffix)
	{
		return new File (store, String.format ("%04d%s", ++received, suffix));
	}

	private static int indexOf (byte[] data, byte[] mark, int from)
	{
		outer:
		for (int i = from; i <= data.length - mark.length; i++) {
			for (int j = 0; j < mark.length; j++)
				if (data[i + j] != mark[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** Runs the server on its own: java -cp ... analytics.AnalyticsServer [store folder]. */
	public static void main (String[] args) throws IOException
	{
		AnalyticsServer server = new AnalyticsServer (new File (args.length > 0 ? args[0] : "analytics-store"));
		System.out.println ("analytics server: -Dappsee.server=" + server.address ());
	}
}
