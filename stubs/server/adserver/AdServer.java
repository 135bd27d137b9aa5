// Stand-in for the publisher's ad server (ads.publisher.example), run on this machine at 127.0.0.1 port 443 over TLS,
// with the key that the build makes in target/adserver.p12; stubs/hosts points the name here. get_list.php answers
// with the list in stubs/server/ad_list.json, /images/ serves the ad images beside it, and every request is recorded.
// No real ad service is rebuilt.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AdServer {
	private static final File HOME = new File("stubs/server");

	/** What get_list.php answers; it starts as ad_list.json. */
	public String list;
	/** Each request as "path form", e.g. "/installed_log.php senderPackName=...", or "/images/puzzle.png ". */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final HttpsServer server;

	public AdServer() throws Exception {
		list = new String(Files.readAllBytes(new File(HOME, "ad_list.json").toPath()), StandardCharsets.UTF_8);
		char[] password = "adserver".toCharArray();
		KeyStore keys = KeyStore.getInstance(new File("target/adserver.p12"), password);
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/get_list.php", exchange -> answer(exchange, list.getBytes(StandardCharsets.UTF_8)));
		server.createContext("/installed_log.php", exchange -> answer(exchange, "ok".getBytes(StandardCharsets.UTF_8)));
		server.createContext("/images/", exchange -> {
			File image = new File(new File(HOME, "images"), new File(exchange.getRequestURI().getPath()).getName());
			answer(exchange, image.isFile() ? Files.readAllBytes(image.toPath()) : null);
		});
		server.start();
	}

	private void answer(HttpExchange exchange, byte[] body) throws IOException {
		requests.add(exchange.getRequestURI().getPath() + " "
				+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	public void stop() {
		server.stop(0);
	}
}
