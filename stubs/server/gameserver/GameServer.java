/*
 * Stand-in for the game's server (not rebuilt here), with the JDK alone: the XML over HTTP that
 * XMLHandler speaks, on 127.0.0.1:8089. Accounts and results live in memory; the rounds come from
 * rounds.xml beside this file, each with the asking player's state from the results received; the
 * wall of a round is built from the completed results of the period asked, best first.
 * Run alone: java stubs/server/gameserver/GameServer.java [rounds.xml]
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GameServer {

	public static final int PORT = 8089;
	static final int STATE_COMPLETED = 9;

	static class Account {
		int id;
		String email, password, socialId, nickname = "", lang = "";
		int birthYear;
	}

	static class Result {
		long started, completed;
		int errors, state;
	}

	private final Document rounds;
	private final List<Account> accounts = new ArrayList<>();
	/** results by user id and round id, as "user/round" */
	private final Map<String, Result> results = new HashMap<>();

	GameServer(File roundsFile) throws Exception {
		rounds = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(roundsFile);
	}

	public static void main(String[] args) throws Exception {
		start(new File(args.length > 0 ? args[0] : "stubs/server/rounds.xml"));
		System.out.println("Game server stand-in on 127.0.0.1:" + PORT);
	}

	/** Starts the server unless one already listens on the port (an earlier test's). */
	public static void start(File roundsFile) throws Exception {
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		} catch (BindException alreadyRunning) {
			return;
		}
		server.createContext("/", new GameServer(roundsFile)::handle);
		server.start();
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; )
			read.write(buffer, 0, n);
		byte[] body = read.toByteArray();
		int code = 200;
		String reply;
		try {
			reply = answer(exchange.getRequestURI().getPath(), p, body.length > 0 ? parse(body) : null);
		} catch (Refusal refusal) {
			code = refusal.code;
			reply = refusal.getMessage();
		} catch (Exception e) {
			code = 400;
			reply = "Bad request: " + e;
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static class Refusal extends Exception {
		final int code;

		Refusal(int code, String reason) {
			super(reason);
			this.code = code;
		}
	}

	private String answer(String path, Map<String, String> p, Element body) throws Exception {
		switch (path) {
			case "/login": {
				Account a = byEmail(p.get("email"));
				if (a == null || a.password == null || !a.password.equals(p.get("password")))
					throw new Refusal(403, "Wrong email or password");
				return account(a);
			}
			case "/account/create": {
				String socialId = body == null ? null : text(body, "social_id");
				Account a = socialId == null ? null : bySocialId(socialId);
				if (a == null) {
					if (socialId == null && byEmail(p.get("email")) != null)
						throw new Refusal(409, "This email already has an account");
					a = new Account();
					a.id = accounts.size() + 1;
					a.email = p.get("email");
					a.password = p.get("password");
					a.socialId = socialId;
					accounts.add(a);
				}
				return account(a);
			}
			case "/account/update": {
				Account a = byId(p.get("user_id"));
				a.nickname = p.get("nickname");
				a.birthYear = Integer.parseInt(p.get("birth_year"));
				return account(a);
			}
			case "/rounds":
				byId(p.get("user_id")).lang = p.get("lang");
				return rounds(p.get("user_id"));
			case "/result": {
				byId(p.get("user_id"));
				Result r = new Result();
				r.started = Long.parseLong(text(body, "date_started"));
				r.completed = Long.parseLong(text(body, "date_completed"));
				r.errors = Integer.parseInt(text(body, "t_errors_count"));
				r.state = Integer.parseInt(text(body, "state"));
				results.putIfAbsent(p.get("user_id") + "/" + p.get("round_id"), r);
				return "";
			}
			case "/wall":
				return wall(p.get("filter"), p.get("round_id"));
			default:
				throw new Refusal(404, "Unknown request " + path);
		}
	}

	private String account(Account a) {
		return "<account>" + tag("user_id", a.id) + tag("email", a.email) + tag("nickname", a.nickname)
				+ tag("birth_year", a.birthYear) + "</account>";
	}

	/** The rounds of the data file, each with the user's result in it where there is one. */
	private String rounds(String userId) throws Exception {
		Document reply = (Document) rounds.cloneNode(true);
		for (Node n = reply.getElementsByTagName("rounds").item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Result r = results.get(userId + "/" + text((Element) n, "round_id"));
			if (r != null) {
				append(n, "user_state", r.state);
				append(n, "user_date_started", r.started);
				append(n, "user_date_completed", r.completed);
				append(n, "user_t_errors_count", r.errors);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(reply), new StreamResult(out));
		return out.toString("UTF-8");
	}

	/** @param filter month (this calendar month), year (this calendar year) or all */
	private String wall(String filter, String roundId) {
		Calendar from = Calendar.getInstance();
		from.set(Calendar.DAY_OF_MONTH, 1);
		if ("year".equals(filter))
			from.set(Calendar.MONTH, Calendar.JANUARY);
		from.set(Calendar.HOUR_OF_DAY, 0);
		from.set(Calendar.MINUTE, 0);
		from.set(Calendar.SECOND, 0);
		long since = "all".equals(filter) ? 0 : from.getTimeInMillis();
		List<Map.Entry<String, Result>> best = new ArrayList<>();
		for (Map.Entry<String, Result> e : results.entrySet()) {
			Result r = e.getValue();
			if (e.getKey().endsWith("/" + roundId) && r.state == STATE_COMPLETED && r.completed >= since)
				best.add(e);
		}
		best.sort(Comparator.comparingInt((Map.Entry<String, Result> e) -> e.getValue().errors)
				.thenComparingLong(e -> e.getValue().completed - e.getValue().started));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		StringBuilder xml = new StringBuilder("<wall><champions>");
		for (Map.Entry<String, Result> e : best) {
			Account a = accounts.get(Integer.parseInt(e.getKey().split("/")[0]) - 1);
			Result r = e.getValue();
			xml.append("<champion>").append(tag("nickname", a.nickname)).append(tag("location", a.lang))
					.append(tag("errors_count", r.errors)).append(tag("duration", r.completed - r.started))
					.append(tag("date_completed", format.format(new Date(r.completed)))).append("</champion>");
		}
		return xml.append("</champions></wall>").toString();
	}

	private Account byEmail(String email) {
		for (Account a : accounts)
			if (a.email != null && a.email.equalsIgnoreCase(email))
				return a;
		return null;
	}

	private Account bySocialId(String socialId) {
		for (Account a : accounts)
			if (socialId.equals(a.socialId))
				return a;
		return null;
	}

	private Account byId(String userId) throws Refusal {
		int id = userId == null ? 0 : Integer.parseInt(userId);
		if (id < 1 || id > accounts.size())
			throw new Refusal(404, "Unknown user " + userId);
		return accounts.get(id - 1);
	}

	private static Map<String, String> params(String query) throws IOException {
		Map<String, String> p = new HashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}

	private static Element parse(byte[] xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new java.io.ByteArrayInputStream(xml)).getDocumentElement();
	}

	private static String text(Element parent, String name) {
		Node n = parent.getElementsByTagName(name).item(0);
		return n == null ? null : n.getTextContent();
	}

	private static void append(Node parent, String name, Object value) {
		Element e = parent.getOwnerDocument().createElement(name);
		e.setTextContent(String.valueOf(value));
		parent.appendChild(e);
	}

	private static String tag(String name, Object value) {
		String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + text + "</" + name + ">";
	}
}
