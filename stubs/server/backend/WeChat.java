// Stand-in for WeChat's sign-in server (api.weixin.qq.com): the JVM's HTTPS proxy, which answers CONNECT, speaks TLS
// with a self-signed certificate for api.weixin.qq.com and the app's hosts made at start (and trusted through
// javax.net.ssl.trustStore), and serves the two calls that RegisterActivity makes: /sns/oauth2/access_token and
// /sns/userinfo. The app's own calls to its hosts go on, decrypted, to the stand-in server.
package backend;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ProcessBuilder.Redirect;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

class WeChat {
	private static final String HOST = "api.weixin.qq.com";
	private static final String PASSWORD = "standin";
	private static final String APP_HOSTS = ",dns:api.example,dns:app.example,dns:courses.example,dns:hyy.example,dns:server.example,dns:service.example";

	private final ServerSocket listener;
	private final SSLSocketFactory tls;
	private final int server;
	private final Set<String> usedCodes = new HashSet<String>();
	/** access token -> openid */
	private final Map<String, String> tokens = new HashMap<String, String>();

	private WeChat(ServerSocket listener, SSLSocketFactory tls, int server) {
		this.listener = listener;
		this.tls = tls;
		this.server = server;
	}

	/** Makes the certificate, trusts it, listens; answers the port to use as https.proxyPort. */
	static int start(int server) throws Exception {
		Path store = Files.createTempDirectory("wechat").resolve(HOST + ".p12");
		Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", HOST, "-keyalg", "EC", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST + APP_HOSTS,
				"-validity", "3650", "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", PASSWORD)
				.redirectErrorStream(true).redirectOutput(Redirect.DISCARD).start();
		if (keytool.waitFor() != 0)
			throw new IOException("keytool failed");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store.toFile())) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		System.setProperty("javax.net.ssl.trustStore", store.toString());
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

		final WeChat weChat = new WeChat(new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")), context.getSocketFactory(),
				server);
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						final Socket s = weChat.listener.accept();
						Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
								weChat.serve(s);
							}
						}, "WeChat");
						t.setDaemon(true);
						t.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "WeChat");
		accept.setDaemon(true);
		accept.start();
		return weChat.listener.getLocalPort();
	}

	/** One proxied connection: CONNECT, then TLS, then one GET, or the app's calls relayed to the stand-in server. */
	private void serve(Socket raw) {
		try (Socket s = raw) {
			String target = head(s.getInputStream()).split(" ")[1];
			s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.UTF_8));
			SSLSocket ssl = (SSLSocket) tls.createSocket(s, HOST, 443, true);
			ssl.setUseClientMode(false);
			if (!target.startsWith(HOST + ":")) {
				relay(ssl);
				return;
			}
			URI uri = URI.create(head(ssl.getInputStream()).split(" ")[1]);
			JsonObject q = StandInServer.parse(String.valueOf(uri.getRawQuery()));
			JsonObject r;
			synchronized (this) {
				// The appid, secret and grant_type parameters are ignored here, whereas WeChat
				// checks them before issuing a token.
				r = "/sns/oauth2/access_token".equals(uri.getPath()) ? token(StandInServer.str(q, "code"))
						: userInfo(StandInServer.str(q, "access_token"), StandInServer.str(q, "openid"));
			}
			byte[] body = r.toString().getBytes(StandardCharsets.UTF_8);
			OutputStream out = ssl.getOutputStream();
			out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + body.length
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(body);
			out.flush();
			ssl.close();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		}
	}

	/** Copies the app's requests to the stand-in server and its answers back, until either end closes. */
	private void relay(final SSLSocket ssl) throws IOException {
		try (final Socket plain = new Socket(InetAddress.getByName("127.0.0.1"), server)) {
			Thread up = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						copy(ssl.getInputStream(), plain.getOutputStream());
						plain.shutdownOutput();
					} catch (IOException e) {
						// either end closed
					}
				}
			}, "WeChat");
			up.setDaemon(true);
			up.start();
			copy(plain.getInputStream(), ssl.getOutputStream());
			ssl.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; out.flush())
			out.write(buffer, 0, n);
	}

	/** A code is good once; a new code is a new WeChat user. */
	private JsonObject token(String code) {
		// Any non-empty code not seen before is accepted, unlike WeChat, which accepts only codes
		// it issued for that app.
		if (code.isEmpty() || !usedCodes.add(code))
			return error(40163, "code been used or invalid");
		String token = UUID.randomUUID().toString().replace("-", "");
		String openid = "o" + code;
		// Tokens stay valid for as long as the process runs, even though the answer reports
		// expires_in of 7200 seconds, unlike WeChat, where they lapse.
		tokens.put(token, openid);
		JsonObject r = new JsonObject();
		r.addProperty("access_token", token);
		r.addProperty("expires_in", 7200);
		r.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
		r.addProperty("openid", openid);
		r.addProperty("scope", "snsapi_userinfo");
		return r;
	}

	private JsonObject userInfo(String token, String openid) {
		if (!openid.equals(tokens.get(token)))
			return error(40014, "invalid access_token");
		// Only openid, nickname and headimgurl are returned, while WeChat's user info also carries
		// fields such as sex, province, city, country and privilege.
		JsonObject r = new JsonObject();
		r.addProperty("openid", openid);
		r.addProperty("nickname", "微信用户" + openid.substring(openid.length() - 4));
		r.addProperty("headimgurl", StandInServer.FILES + "avatar.png");
		return r;
	}

	private static JsonObject error(int code, String message) {
		JsonObject r = new JsonObject();
		r.addProperty("errcode", code);
		r.addProperty("errmsg", message);
		return r;
	}

	/** Reads a request's head up to its blank line; answers its first line. */
	private static String head(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		for (int c; !head.toString("UTF-8").endsWith("\r\n\r\n") && (c = in.read()) != -1;)
			head.write(c);
		return head.toString("UTF-8").split("\r\n")[0];
	}
}
