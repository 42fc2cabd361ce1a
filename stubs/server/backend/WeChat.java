// Stand-in for WeChat's sign-in server (api.weixin.qq.com): the JVM's HTTPS proxy, which answers CONNECT, speaks TLS
// with a self-signed certificate for api.weixin.qq.com made at start (and trusted through javax.net.ssl.trustStore),
// and serves the two calls that RegisterActivity makes: /sns/oauth2/access_token and /sns/userinfo.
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

	private final ServerSocket listener;
	private final SSLSocketFactory tls;
	private final Set<String> usedCodes = new HashSet<String>();
	/** access token -> openid */
	private final Map<String, String> tokens = new HashMap<String, String>();

	private WeChat(ServerSocket listener, SSLSocketFactory tls) {
		this.listener = listener;
		this.tls = tls;
	}

	/** Makes the certificate, trusts it, listens; answers the port to use as https.proxyPort. */
	static int start() throws Exception {
		Path store = Files.createTempDirectory("wechat").resolve(HOST + ".p12");
		Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", HOST, "-keyalg", "EC", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST,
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

		final WeChat weChat = new WeChat(new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")), context.getSocketFactory());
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

	/** One proxied connection: CONNECT, then TLS, then one GET. */
	private void serve(Socket raw) {
		try (Socket s = raw) {
			head(s.getInputStream());
			s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.UTF_8));
			SSLSocket ssl = (SSLSocket) tls.createSocket(s, HOST, 443, true);
			ssl.setUseClientMode(false);
			URI uri = URI.create(head(ssl.getInputStream()).split(" ")[1]);
			JsonObject q = StandInServer.parse(String.valueOf(uri.getRawQuery()));
			JsonObject r;
			synchronized (this) {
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

	/** A code is good once; a new code is a new WeChat user. */
	private JsonObject token(String code) {
		if (code.isEmpty() || !usedCodes.add(code))
			return error(40163, "code been used or invalid");
		String token = UUID.randomUUID().toString().replace("-", "");
		String openid = "o" + code;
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
