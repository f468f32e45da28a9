/*
 * Stand-in for the platform and hybrid servers (not the real service): a small in-memory
 * HTTP server for tests and the demo launcher. It speaks the SDK's wire format (request body
 * = GZIP(Base64(JSON)), answer = Base64(JSON)) and keeps real state: accounts, SMS codes,
 * devices, login signs, platform coins and orders. Nothing is ever really paid through it.
 * The pay server's paths answer over https alone, through a CONNECT tunnel, with a certificate
 * that is made for each run and that only this JVM trusts.
 */
package com.privalor.sdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class PlatformServer {

	/** Operator settings. */
	public volatile int rebateType = 1;
	public volatile String rebate = "0";
	public volatile String discount = "1";
	public volatile String notice = "";
	public volatile String[] qq = {"800001", "800002"};
	public volatile String hotline = "400-000-0000";
	/** pay_type_35 of the login answer: the platforms for 微信 and 支付宝; "" leaves the SDK's own */
	public volatile String payTypeWx = "", payTypeZfb = "";

	private class Account {
		final String username, pwdMd5, mobileregister;
		final String memberid = String.valueOf(nextMemberid++), playerid = String.valueOf(nextPlayerid++);
		String isbinding, phonenumber;
		int coins;

		Account(String username, String pwdMd5, boolean byPhone) {
			this.username = username;
			this.pwdMd5 = pwdMd5;
			isbinding = mobileregister = byPhone ? "1" : "0";
			phonenumber = byPhone ? username : "";
		}
	}

	private record Order(String gameid, String playerid, String paygameorder, boolean paid) {
	}

	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, String[]> smsByMsgid = new HashMap<>(); // msgid -> {phone, code}
	private final Map<String, String> lastCodeByPhone = new HashMap<>();
	private final Map<String, String> devices = new HashMap<>();
	private final Map<String, String> signs = new HashMap<>();
	private final Map<String, Order> orders = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int nextMemberid = 10001, nextPlayerid = 50001;

	private static SSLContext ssl;
	private final HttpServer server;
	private final HttpsServer tls;
	private final ServerSocket tunnels = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public PlatformServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		tls.setHttpsConfigurator(new HttpsConfigurator(ssl()));
		for (HttpServer s : new HttpServer[] {server, tls}) {
			s.createContext("/", this::handle);
			s.setExecutor(executor);
			s.start();
		}
		executor.execute(this::acceptTunnels);
	}

	/** A key and certificate for the https hosts, made once a run with the JDK's keytool. */
	private static synchronized SSLContext ssl() throws Exception {
		if (ssl == null) {
			char[] pass = "stand-in".toCharArray();
			File store = File.createTempFile("stand-in", ".p12");
			store.delete();
			store.deleteOnExit();
			Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
					"-genkeypair", "-keystore", store.getPath(), "-storepass", "stand-in", "-keyalg", "EC",
					"-dname", "CN=stand-in server", "-ext", "SAN=dns:v5.pay.example,dns:api.sdk.example").inheritIO().start();
			if (keytool.waitFor() != 0) throw new IOException("keytool failed");
			KeyStore keys = KeyStore.getInstance(store, pass);
			KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			km.init(keys, pass);
			TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tm.init(keys);
			ssl = SSLContext.getInstance("TLS");
			ssl.init(km.getKeyManagers(), tm.getTrustManagers(), null);
		}
		return ssl;
	}

	private void acceptTunnels() {
		try {
			while (true) {
				Socket client = tunnels.accept();
				executor.execute(() -> tunnel(client));
			}
		} catch (IOException e) {
			// stopped
		}
	}

	/** Answers a CONNECT, then carries the bytes both ways between the caller and the https server. */
	private void tunnel(Socket client) {
		try (client; Socket target = new Socket(InetAddress.getLoopbackAddress(), tls.getAddress().getPort())) {
			InputStream in = client.getInputStream();
			for (int c, ends = 0; ends < 2 && (c = in.read()) != -1;) // up to the empty line
				ends = c == '\n' ? ends + 1 : c == '\r' ? ends : 0;
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			executor.execute(() -> {
				try {
					in.transferTo(target.getOutputStream());
				} catch (IOException e) {
					// closed
				}
			});
			target.getInputStream().transferTo(client.getOutputStream());
		} catch (IOException e) {
			// closed
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() throws IOException {
		server.stop(0);
		tls.stop(0);
		tunnels.close();
		executor.shutdownNow();
	}

	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		System.clearProperty("http.nonProxyHosts");
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tunnels.getLocalPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
	}

	public synchronized void addCoins(String account, int coins) {
		Account acc = accounts.get(account);
		if (acc == null) throw new IllegalArgumentException("no such account: " + account);
		acc.coins += coins;
	}

	public synchronized int coins(String account) {
		Account acc = accounts.get(account);
		return acc == null ? 0 : acc.coins;
	}

	public synchronized String lastCode(String phone) {
		return lastCodeByPhone.get(phone);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			JSONObject q = parse(ex.getRequestBody().readAllBytes()), answer;
			synchronized (this) {
				answer = answer(ex.getRequestURI().getPath(), q, ex instanceof HttpsExchange);
			}
			if (answer == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] out = Base64.getEncoder().encode(answer.toString().getBytes(StandardCharsets.UTF_8));
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** GZIP(Base64(JSON)) to JSON; anything else (e.g. an empty form body) gives {}. */
	private static JSONObject parse(byte[] body) {
		try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
			String b64 = new String(in.readAllBytes(), StandardCharsets.US_ASCII).replace('-', '+').replace('_', '/');
			return new JSONObject(new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8));
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	private JSONObject answer(String path, JSONObject q, boolean https) throws Exception {
		if (path.startsWith("/api/") && !https) return null; // the pay server
		switch (path) {
		case "/checkdevice": return checkDevice(q);
		case "/sendmsg": return sendMsg(q);
		case "/register": return register(q);
		case "/registernts": return registerNts(q);
		case "/login": return login(q);
		case "/bindphone": return bindPhone(q);
		case "/qqserver": return qqServer();
		case "/api/Payinfo/Paynew": return payNew(q);
		case "/api/payinfo/checkpay": return havePay(orders.get(s(q, "a")));
		case "/api/payinfo/checkGamePay": return checkGamePay(q);
		case "/index.php/channel/Test/login": return hybridLogin(q);
		case "/index.php/channel/Test/pay": return hybridPay(q);
		default: return null;
		}
	}

	private JSONObject checkDevice(JSONObject q) throws Exception {
		String device = s(q, "a");
		Account acc = device.isEmpty() ? null : accounts.get(devices.get(device));
		if (acc == null) return fail("新设备");
		return ok("", new JSONObject().put("account", acc.username).put("pwd", acc.pwdMd5));
	}

	private JSONObject sendMsg(JSONObject q) throws Exception {
		String phone = s(q, "a");
		if (phone.isEmpty()) return fail("手机号不能为空");
		if (s(q, "b").equals("1") && phoneTaken(phone)) return fail("该手机号已注册");
		String code = String.format("%04d", random.nextInt(10000));
		String msgid = hex(8);
		smsByMsgid.put(msgid, new String[] {phone, code});
		lastCodeByPhone.put(phone, code);
		System.out.println("[stand-in server] SMS code for " + phone + ": " + code);
		return ok("", new JSONObject().put("msgid", msgid));
	}

	private JSONObject register(JSONObject q) throws Exception {
		String phone = s(q, "b");
		if (!codeMatches(s(q, "e"), phone, s(q, "c"))) return fail("验证码错误");
		if (phoneTaken(phone)) return fail("账号已存在");
		accounts.put(phone, new Account(phone, s(q, "d"), true));
		return ok("", new JSONObject().put("username", phone));
	}

	private JSONObject registerNts(JSONObject q) throws Exception {
		String userid = s(q, "b");
		if (userid.isEmpty()) return fail("账号不能为空");
		if (accounts.containsKey(userid)) return fail("账号已存在");
		accounts.put(userid, new Account(userid, s(q, "c"), false));
		return ok("", new JSONObject().put("username", userid));
	}

	private JSONObject login(JSONObject q) throws Exception {
		String username = s(q, "b");
		Account acc = accounts.get(username);
		Account owner = acc == null ? byPhone(username) : null;
		// a bound phone number as name: the SDK logs in again with the account's own name
		if (owner != null) return ok("", new JSONObject().put("account", owner.username)).put("error", "2");
		if (acc == null || !acc.pwdMd5.equals(s(q, "c"))) return fail("账号或密码错误");
		String device = s(q, "e");
		if (!device.isEmpty()) devices.put(device, acc.username);
		String sign = hex(16);
		signs.put(sign, acc.username);
		JSONObject data = new JSONObject()
				.put("rebate_type", rebateType).put("rebate", rebate).put("discount", discount)
				.put("memberid", acc.memberid).put("playerid", acc.playerid)
				.put("isbinding", acc.isbinding).put("username", acc.username)
				.put("mobileregister", acc.mobileregister).put("gamenotice", notice)
				.put("sign", sign).put("logintime", now()).put("phonenumber", acc.phonenumber)
				.put("usercoin", String.valueOf(acc.coins));
		if (!payTypeWx.isEmpty() || !payTypeZfb.isEmpty())
			data.put("pay_type_35", new JSONObject().put("wx", payTypeWx).put("zfb", payTypeZfb));
		return ok("", data);
	}

	private JSONObject bindPhone(JSONObject q) throws Exception {
		String phone = s(q, "b");
		if (!codeMatches(s(q, "d"), phone, s(q, "c"))) return fail("验证码错误");
		Account acc = find(a -> a.memberid.equals(s(q, "a")));
		if (acc == null) return fail("用户不存在");
		acc.isbinding = "1";
		acc.phonenumber = phone;
		return ok("绑定成功", new JSONObject());
	}

	private JSONObject qqServer() throws Exception {
		JSONArray list = new JSONArray();
		for (String n : qq) list.put(new JSONObject().put("qq", n));
		return ok("", new JSONObject().put("qq", list).put("hotline", hotline));
	}

	private JSONObject payNew(JSONObject q) throws Exception {
		Account acc = find(a -> a.memberid.equals(q.optString("member_id", "")));
		if (acc == null) return fail("用户不存在");
		double amt = q.optDouble("mhtOrderAmt", Double.NaN); // fen, e.g. "1000.0"
		if (!(amt > 0)) return fail("支付金额异常");
		long fen = Math.round(amt);
		String platform = q.optString("pay_platform", "");
		if (platform.equals("0")) {
			if ((long) acc.coins * 100 < fen) return fail("平台币不足");
			acc.coins -= (int) ((fen + 99) / 100);
			return ok("", new JSONObject().put("pay_style", "2"));
		}
		String num = newOrder(q.optString("game_id", ""), q.optString("player_id", ""), q.optString("paygameorder", ""));
		Object x = switch (platform) {
		case "12" -> "http://pay.sdk.example/web?mhtOrderNo=" + num + "&amt=" + fen;
		case "31" -> new JSONObject().put("mweb_url", "http://pay.sdk.example/wx?order=" + num);
		case "41" -> new JSONObject().put("web_url", "http://pay.sdk.example/zfb?order=" + num);
		default -> "mhtOrderNo=" + num + "&mhtOrderAmt=" + fen + "&payChannelType=" + platform; // payment plugin
		};
		return ok("", new JSONObject().put("pay_style", "1").put("order_num", num).put("data", x));
	}

	private JSONObject checkGamePay(JSONObject q) throws Exception {
		return havePay(orders.values().stream().filter(o -> o.paid() && o.paygameorder().equals(s(q, "a"))
				&& o.gameid().equals(s(q, "b")) && o.playerid().equals(s(q, "c"))).findFirst().orElse(null));
	}

	private JSONObject havePay(Order o) throws Exception {
		return ok("", new JSONObject().put("have_pay", o != null && o.paid() ? 1 : 0));
	}

	private JSONObject hybridLogin(JSONObject q) throws Exception {
		String sign = s(q, "b");
		Account acc = accounts.get(signs.get(sign));
		if (acc == null) return fail("登录验证失败");
		return ok("", new JSONObject().put("closed", "0").put("userid", acc.playerid)
				.put("sign", sign).put("logintime", now()).put("username", acc.username));
	}

	private JSONObject hybridPay(JSONObject q) throws Exception {
		String userid = s(q, "b");
		String num = newOrder(s(q, "a"), userid, s(q, "e"));
		return ok("", new JSONObject().put("userid", userid).put("payorer", num));
	}

	private String newOrder(String gameid, String playerid, String paygameorder) {
		String num = hex(8); // 16 chars, the length the SDK cuts out of a web pay URL
		while (orders.containsKey(num)) num = hex(8);
		orders.put(num, new Order(gameid, playerid, paygameorder, false)); // nothing is paid through this stand-in
		return num;
	}

	private boolean codeMatches(String msgid, String phone, String code) {
		String[] sms = smsByMsgid.get(msgid);
		return sms != null && !code.isEmpty() && sms[0].equals(phone) && sms[1].equals(code);
	}

	private boolean phoneTaken(String phone) {
		return accounts.containsKey(phone) || byPhone(phone) != null;
	}

	private Account byPhone(String phone) {
		return phone.isEmpty() ? null : find(a -> phone.equals(a.phonenumber));
	}

	private Account find(Predicate<Account> p) {
		return accounts.values().stream().filter(p).findFirst().orElse(null);
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return HexFormat.of().formatHex(b);
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private static String s(JSONObject q, String key) {
		return q.optString(key, "");
	}

	private static JSONObject ok(String msg, JSONObject data) throws Exception {
		return new JSONObject().put("error", "0").put("msg", msg).put("data", data);
	}

	private static JSONObject fail(String msg) throws Exception {
		return new JSONObject().put("error", "1").put("msg", msg).put("data", new JSONObject());
	}
}
