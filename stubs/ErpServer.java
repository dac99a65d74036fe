// Stand-in for the company ERP's time-card pages that AllInOne and FillSheet drive: sign-in (no accounts,
// any non-empty pass key), Recent Timecards, and the timecard form that fills a weekly period from a
// template, then Save, Continue and Submit. State in memory. Start: java stubs/ErpServer.java PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Each request is handled by one synchronized method that merges query and form fields and
 * switches on the path after "/OA_HTML/"; any other path yields an empty page and status 404.
 * Apply stores a card under the user, a newline and the period, replacing an existing card only
 * when overwrite is sent. Save, Continue and Submit find that card through the k parameter that
 * the page's links carry. Submit also prints the card's summary to standard output.
 */
public class ErpServer {
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);
	// a template's hours, Monday to Sunday
	static final Map<String, int[]> TEMPLATES = Map.of("WEEKDAYS", new int[] {8, 8, 8, 8, 8, 0, 0},
			"- US_WEEK DAYS", new int[] {8, 8, 8, 8, 8, 0, 0});
	// user and period -> {user, period, template, status}
	static final Map<String, String[]> cards = new LinkedHashMap<>();

	public static void main(String[] args) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		http.createContext("/OA_HTML/", ErpServer::handle);
		http.start();
		System.out.println("ERP stand-in listening on port " + http.getAddress().getPort());
	}

	static synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = form(ex.getRequestURI().getRawQuery());
		q.putAll(form(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
		String u = q.getOrDefault("u", q.get("username")), k = q.get("k"), html = "";
		String[] card = k == null ? null : cards.get(k);
		switch (ex.getRequestURI().getPath().substring(9)) {
		case "AppsLocalLogin.jsp":
			if (!q.getOrDefault("pass", "").isEmpty()) html = link("TimeCards?u=" + enc(u), "", "NUAN India TimeCards");
			else html = (q.containsKey("pass") ? "<p>Enter your pass key.</p>" : "")
					+ "<form method=\"post\">User <input name=\"username\" value=\"" + u + "\"> Pass key"
					+ " <input type=\"password\" id=\"M__Ida\" name=\"pass\"> " + image("alt=\"Login\" onclick=\"forms[0].submit()\"") + "</form>";
			break;
		case "TimeCards":
			html = link("Recent?u=" + enc(u), "N73", "Recent Timecards");
			break;
		case "Recent":
			html = "<table>";
			for (String[] c : cards.values())
				if (c[0].equals(u)) html += "<tr><td>" + c[1] + "</td><td>" + c[2] + "</td><td>" + hours(c) + "</td><td>" + c[3] + "</td></tr>";
			html += "</table>" + create(u);
			break;
		case "Timecard":
			html = "<form id=\"DefaultFormName\" action=\"Apply\"><input type=\"hidden\" name=\"u\" value=\"" + u + "\">Period " + select("N32", "p", periods())
					+ " Template " + select("TemplateList", "t", TEMPLATES.keySet()) + " <input type=\"checkbox\" name=\"overwrite\"> Overwrite "
					+ cell(1, 1, "<table></table>" + cell(5, 1, cell(3, 2, cell(1, 1, cell(3, 2, cell(1, 7,
							"<a href=\"#\" onclick=\"DefaultFormName.submit()\">" + image("alt=\"Apply Template\"") + "</a>")))))) + "</form>";
			break;
		case "Apply":
			k = u + "\n" + q.get("p");
			card = cards.get(k);
			if (card == null || q.containsKey("overwrite")) cards.put(k, card = new String[] {u, q.get("p"), q.get("t"), "Working"});
			html = view(k, card, "Save", "Continue");
			break;
		case "Save":
			card[3] = "Saved";
			html = view(k, card, "Save", "Continue");
			break;
		case "Continue":
			html = "<p>Review</p>" + view(k, card, "Submit");
			break;
		case "Submit":
			card[3] = "Submitted";
			System.out.println("Submitted timecard: user=" + card[0] + " period=" + card[1] + " template=" + card[2] + " hours=" + hours(card));
			html = "<p>Your timecard for " + card[1] + " has been submitted.</p>" + create(card[0]);
		}
		byte[] b = html.getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(html.isEmpty() ? 404 : 200, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	// the current week's period, Monday to Sunday, and the ten before it
	static List<String> periods() {
		List<String> periods = new ArrayList<>();
		for (LocalDate i = LocalDate.now().with(DayOfWeek.MONDAY); periods.size() < 11; i = i.minusWeeks(1))
			periods.add(i.format(DAY) + " - " + i.plusDays(6).format(DAY));
		return periods;
	}

	static String view(String k, String[] card, String... buttons) {
		String html = "<p>" + card[0] + ", " + card[1] + ", " + card[2] + ": " + card[3] + "</p><table>";
		LocalDate day = LocalDate.parse(card[1].substring(0, 11), DAY);
		for (int i = 0; i < 7; i++)
			html += "<tr><td>" + day.plusDays(i).format(DAY) + "</td><td>" + TEMPLATES.get(card[2])[i] + "</td></tr>";
		for (String b : buttons)
			html += link(b + "?k=" + enc(k), "", image("title=\"" + b + "\""));
		return html + "</table>";
	}

	static int hours(String[] card) {
		return Arrays.stream(TEMPLATES.get(card[2])).sum();
	}

	static String create(String u) {
		return link("Timecard?u=" + enc(u), "HXC_TIMECARD_DIRECT", "Create Timecard");
	}

	// a table whose cell at this row and column holds the html
	static String cell(int row, int column, String html) {
		return "<table>" + "<tr></tr>".repeat(row - 1) + "<tr>" + "<td></td>".repeat(column - 1) + "<td>" + html + "</td></tr></table>";
	}

	static String select(String id, String name, Collection<String> options) {
		String html = "<select id=\"" + id + "\" name=\"" + name + "\">";
		for (String o : options)
			html += "<option>" + o + "</option>";
		return html + "</select>";
	}

	static String image(String attributes) {
		return "<img " + attributes + " width=\"60\" height=\"20\">";
	}

	static String link(String href, String id, String text) {
		return "<a href=\"" + href + "\" id=\"" + id + "\">" + text + "</a> ";
	}

	static String enc(String s) {
		return URLEncoder.encode(s, UTF_8);
	}

	static Map<String, String> form(String s) {
		Map<String, String> map = new HashMap<>();
		for (String pair : s == null ? new String[0] : s.split("&"))
			if (pair.contains("=")) map.put(URLDecoder.decode(pair.split("=")[0], UTF_8), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), UTF_8));
		return map;
	}
}
