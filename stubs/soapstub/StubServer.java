/*
 * Stand-in for the analytics SOAP service (ServiceMobile.asmx) that WebServiceCaller calls: a small
 * local server for runs and tests, not the real service. Every answer is computed from the request
 * and data.xml; tickets and read marks live in memory for the life of one instance.
 */
package soapstub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	static final String NS = "http://www.analytics-service.example/";
	static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	private final HttpServer _http;
	private final Document _data;

	/** A SOAP fault to answer with. */
	static class Fault extends Exception {
		Fault(String p_message) {
			super(p_message);
		}
	}

	private StubServer(int p_port) throws IOException {
		try (InputStream in = StubServer.class.getResourceAsStream("data.xml")) {
			_data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new IOException("cannot read data.xml", e);
		}
		_http = HttpServer.create(new InetSocketAddress("127.0.0.1", p_port), 0);
		_http.createContext("/", this::handle);
	}

	public static StubServer start(int p_port) throws IOException {
		StubServer server = new StubServer(p_port);
		server._http.start();
		return server;
	}

	public String url() {
		return base() + "/ServiceMobile.asmx";
	}

	String base() {
		return "http://127.0.0.1:" + _http.getAddress().getPort();
	}

	public void stop() {
		_http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
	}

	private synchronized void handle(HttpExchange p_exchange) throws IOException {
		byte[] out;
		int status = 200;
		String type = "text/xml; charset=utf-8";
		try {
			if (p_exchange.getRequestMethod().equals("GET")) {
				out = Pictures.draw(this, p_exchange.getRequestURI().getPath(), p_exchange.getRequestURI().getRawQuery());
				type = "image/png";
			} else {
				String request = new String(p_exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				String reply;
				try {
					reply = answer(request);
				} catch (Fault f) {
					status = 500;
					reply = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(f.getMessage())
							+ "</faultstring></soap:Fault>";
				}
				out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
						+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
						+ reply + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			status = 500;
			type = "text/plain";
			out = e.toString().getBytes(StandardCharsets.UTF_8);
		}
		p_exchange.getResponseHeaders().set("Content-Type", type);
		p_exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = p_exchange.getResponseBody()) {
			os.write(out);
		}
	}

	/* REQUEST READING: elements are found by plain string scanning, their values unescaped */

	static String param(String p_xml, String p_name) {
		int start = p_xml.indexOf("<" + p_name + ">");
		if (start < 0)
			return null;
		start += p_name.length() + 2;
		int end = p_xml.indexOf("</" + p_name + ">", start);
		String value = end < 0 ? "" : p_xml.substring(start, end).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
		return value.equals("null") ? null : value;
	}

	static List<String> params(String p_xml, String p_name) {
		List<String> values = new ArrayList<String>();
		for (int i = p_xml.indexOf("<" + p_name + ">"); i >= 0; i = p_xml.indexOf("<" + p_name + ">", i + 1))
			values.add(param(p_xml.substring(i), p_name));
		return values;
	}

	/** The protocol's encoding of logins and passwords, as WebServiceCaller applies it. */
	static String encode(String p_text) {
		StringBuilder sb = new StringBuilder();
		for (int x = 0; x < p_text.length(); x++)
			sb.append(String.format("%03d", x % 2 != 0 ? p_text.charAt(x) * 3 + 215 : p_text.charAt(x) * 2 + 394));
		return sb.toString();
	}

	/** A stored login or password against one that arrived raw or encoded. */
	static boolean same(String p_stored, String p_given) {
		return p_stored.equals(p_given) || encode(p_stored).equals(p_given);
	}

	private Element account(String p_login, String p_password) {
		for (Element a : all(_data.getDocumentElement(), "account"))
			if (same(a.getAttribute("login"), p_login) && same(a.getAttribute("password"), p_password))
				return a;
		return null;
	}

	/* ANSWERS */

	private String answer(String p_request) throws Fault {
		int bodyAt = p_request.indexOf("<soap:Body>");
		String header = bodyAt < 0 ? "" : p_request.substring(0, bodyAt);
		String body = bodyAt < 0 ? "" : p_request.substring(bodyAt + 11);
		String method = body.length() < 2 ? "" : body.substring(1).split("[ />]")[0];
		String lang = param(body, "langue") != null ? param(body, "langue") : param(body, "p_langue");
		boolean fr = "Francais".equals(lang);
		if (method.equals("AT_test_Authentication") || method.equals("AT_get_NumClient")) {
			Element account = account(param(body, "LOGIN"), param(body, "PWD"));
			if (method.equals("AT_test_Authentication"))
				return wrap(method, "", account != null ? "true" : "false");
			// the client number belongs to the login, whatever the password; only an unknown login faults
			for (Element a : all(_data.getDocumentElement(), "account"))
				if (same(a.getAttribute("login"), param(body, "LOGIN")))
					return wrap(method, "", a.getAttribute("numClient"));
			throw new Fault(fr ? "Identifiant inconnu" : "Unknown login");
		}
		Element account = account(param(header, "LOGIN"), param(header, "PASSWORD"));
		if (account == null)
			throw new Fault(fr ? "Identifiant ou mot de passe incorrect" : "Wrong login or password");
		// each product's methods need the account's right to it
		String right = method.contains("Buzz") ? "isBuzz" : method.contains("Monitor") || method.contains("Observer") ? "isObserver"
				: method.contains("Mobile") ? "isMobile" : method.contains("A2") || method.equals("AT_get_Metrics") ? "isAII" : null;
		if (right != null && !account.getAttribute(right).equals("true"))
			throw new Fault(fr ? "Produit non souscrit" : "Product not subscribed");
		switch (method) {
		case "AT_get_UserProfile":
			StringBuilder attrs = new StringBuilder();
			for (String a : new String[] { "defaultSite", "defaultAnalyse", "isAII", "isBuzz", "isObserver", "defaultMonitorObs",
					"defaultSiteBuzz", "isMobile", "defaultSiteMobile", "defaultAnalyseMobile" })
				attrs.append(attr(a, account.getAttribute(a)));
			return wrap(method, attrs.toString(), "");
		case "AT_get_SiteMenu_A2":
			return wrap(method, "", sites("site", fr));
		case "AT_get_SiteMenu_Mobile":
			return wrap(method, "", sites("mobilesite", fr));
		case "AT_get_SiteMenu_Buzz":
			return wrap(method, "", sites("buzzsite", fr));
		case "AT_get_AnalyseMenu_A2":
			// the same menu for every site
			StringBuilder menu = new StringBuilder();
			for (Element c : all(_data.getDocumentElement(), "category"))
				for (Element a : all(c, "analyse"))
					menu.append("<AT_Analyse" + attr("id", a.getAttribute("id")) + attr("label", label(a, fr)) + attr("parent", label(c, fr))
							+ attr("labelTag", a.getAttribute("labelTag")) + "/>");
			return wrap(method, "", menu.toString());
		case "AT_get_Metrics":
			StringBuilder metrics = new StringBuilder();
			for (String m : analysis(param(body, "idanalyse"), fr).getAttribute("metrics").split(" "))
				metrics.append("<AT_Metric" + attr("id", m) + attr("label", label(byId("metric", m), fr)) + "/>");
			return wrap(method, "", metrics.toString());
		case "AT_get_AnalyseData_A2":
			return wrap(method, "", esc(analyseData(body, fr)));
		case "AT_get_AnalyseGraph_A2":
			return wrap(method, "", esc(graphUrl(body, fr)));
		case "AT_get_TypeSource_Buzz":
			StringBuilder sources = new StringBuilder();
			for (Element t : all(_data.getDocumentElement(), "typesource"))
				sources.append("<XBuzzTypeSource><TypeSource>" + t.getAttribute("id") + "</TypeSource><Libelle>" + esc(label(t, fr))
						+ "</Libelle></XBuzzTypeSource>");
			return wrap(method, "", sources.toString());
		case "AT_get_Keywords_Buzz":
			StringBuilder keywords = new StringBuilder();
			for (Element c : all(_data.getDocumentElement(), "keywords"))
				for (Element k : all(c, "keyword"))
					keywords.append("<XBuzzMotCle><IdMot>" + k.getAttribute("id") + "</IdMot><Libelle>" + esc(k.getTextContent())
							+ "</Libelle><Categorie><IdCatMc>" + c.getAttribute("id") + "</IdCatMc><Libelle>" + esc(label(c, fr))
							+ "</Libelle></Categorie></XBuzzMotCle>");
			return wrap(method, "", keywords.toString());
		case "AT_get_AnalyseData_Buzz":
			return wrap(method, "", esc(buzzData(body, fr)));
		case "AT_get_Monitors":
			StringBuilder monitors = new StringBuilder();
			// an account marked monitors="none" has none
			for (Element m : account.getAttribute("monitors").equals("none") ? new ArrayList<Element>() : all(_data.getDocumentElement(), "monitor"))
				monitors.append("<ObserverMonitor" + attr("MonitorId", m.getAttribute("id")) + attr("MonitorLibelle", m.getAttribute("label"))
						+ attr("MonitorType", m.getAttribute("type")) + attr("MonitorSiteName", label(byId("site", m.getAttribute("site")), fr))
						+ attr("MonitorSiteId", m.getAttribute("site")) + "/>");
			return wrap(method, "", monitors.toString());
		case "AT_get_DataObserver":
			return wrap(method, observerData(body, fr), "");
		case "AT_get_AllTickets":
			return wrap(method, "", tickets(account));
		case "AT_get_NewMessageNumber":
			int unread = 0;
			for (Element t : tickets(account.getAttribute("login")))
				for (Element m : all(t, "message"))
					unread += unread(m) ? 1 : 0;
			return wrap(method, "", "" + unread);
		case "AT_post_MarkMessageAsRead":
			for (Element m : all(ticket(account, param(body, "idTicket"), fr), "message"))
				if (m.getAttribute("id").equals(param(body, "idMessage"))) {
					m.setAttribute("read", "true");
					return wrap(method, "", "true");
				}
			throw new Fault(fr ? "Message inconnu" : "Unknown message");
		case "AT_post_NewTicket":
			Element ticket = _data.createElement("ticket");
			ticket.setAttribute("id", "" + (maxId("ticket") + 1));
			ticket.setAttribute("login", account.getAttribute("login"));
			ticket.setAttribute("site", "" + param(body, "Numsite"));
			_data.getDocumentElement().appendChild(ticket);
			addMessage(ticket, param(body, "Message"));
			return wrap(method, "", ticket.getAttribute("id"));
		case "AT_post_AnswerTicket":
			return wrap(method, "", addMessage(ticket(account, param(body, "idTicket"), fr), param(body, "Message")));
		default:
			throw new Fault("Unknown method " + method);
		}
	}

	private static String wrap(String p_method, String p_attributes, String p_inner) {
		return "<" + p_method + "Response xmlns=\"" + NS + "\"><" + p_method + "Result" + p_attributes + ">" + p_inner + "</" + p_method
				+ "Result></" + p_method + "Response>";
	}

	private String sites(String p_tag, boolean p_fr) {
		StringBuilder sb = new StringBuilder();
		for (Element s : all(_data.getDocumentElement(), p_tag))
			sb.append("<AT_Site" + attr("id", s.getAttribute("id")) + attr("label", label(s, p_fr)) + "/>");
		return sb.toString();
	}

	/* ANALYZER */

	Element analysis(String p_id, boolean p_fr) throws Fault {
		for (Element a : all(_data.getDocumentElement(), "analyse"))
			if (a.getAttribute("id").equals(p_id))
				return a;
		throw new Fault(p_fr ? "Analyse inconnue" : "Unknown analysis");
	}

	/** A site of the analyzer, desktop or mobile. */
	Element site(String p_id, boolean p_fr) throws Fault {
		Element site = byId("site", p_id) != null ? byId("site", p_id) : byId("mobilesite", p_id);
		if (site == null)
			throw new Fault(p_fr ? "Site inconnu" : "Unknown site");
		return site;
	}

	/** The rows of an analysis, as {id, label, weight}; a gen element makes count numbered rows. */
	static List<String[]> elements(Element p_analysis, boolean p_fr) {
		List<String[]> rows = new ArrayList<String[]>();
		for (Element e : all(p_analysis, "el"))
			rows.add(new String[] { e.getAttribute("id"), label(e, p_fr), e.getAttribute("w") });
		for (Element g : all(p_analysis, "gen"))
			for (int i = 1; i <= Integer.parseInt(g.getAttribute("count")); i++)
				rows.add(new String[] { "" + i, g.getAttribute("label").replace("%d", "" + i), "" + Double.parseDouble(g.getAttribute("w")) / i });
		return rows;
	}

	/** The value of one element for one metric, summed over the days from p_from to p_to. */
	long value(Element p_site, Element p_analysis, String[] p_element, Element p_metric, LocalDate p_from, LocalDate p_to) {
		double base = Double.parseDouble(p_metric.getAttribute("base")) * Double.parseDouble(p_site.getAttribute("w"))
				* Double.parseDouble(p_element[2]);
		int seed = (p_site.getAttribute("id") + "/" + p_analysis.getAttribute("id") + "/" + p_element[0] + "/" + p_metric.getAttribute("id")).hashCode();
		long sum = 0;
		for (LocalDate d = p_from; !d.isAfter(p_to); d = d.plusDays(1))
			sum += Math.round(base * wave(d.toEpochDay(), seed));
		return sum;
	}

	/** A deterministic daily factor between about 0.6 and 1.4: a weekly and a seasonal swing plus noise. */
	static double wave(long p_day, int p_seed) {
		long h = (p_day * 2654435761L + p_seed * 40503L) * 6364136223846793005L;
		double noise = ((h >>> 40) & 0xFFFF) / 65536.0 - 0.5;
		return 1 + 0.2 * Math.sin(2 * Math.PI * (p_day + (p_seed & 7)) / 7) + 0.1 * Math.sin(p_day / 29.0 + p_seed) + 0.15 * noise;
	}

	static LocalDate date(String p_value) {
		try {
			return LocalDate.parse(p_value.substring(0, 10));
		} catch (RuntimeException e) {
			return LocalDate.now().minusDays(1);
		}
	}

	static int number(String p_value, int p_default) {
		try {
			return Integer.parseInt(p_value.trim());
		} catch (RuntimeException e) {
			return p_default;
		}
	}

	private String analyseData(String p_body, boolean p_fr) throws Fault {
		Element site = site(param(p_body, "Site"), p_fr), analysis = analysis(param(p_body, "IdAnalyse"), p_fr);
		LocalDate from = date(param(p_body, "StartDate")), to = date(param(p_body, "EndDate"));
		if (to.isBefore(from))
			to = from;
		// a day is compared with the same day a week before, as the report's label says; longer spans with the span before
		long days = ChronoUnit.DAYS.between(from, to) + 1, back = days == 1 ? 7 : days;
		List<String> ids = params(p_body, "int");
		if (ids.isEmpty() || ids.contains("0"))
			ids = Arrays.asList(analysis.getAttribute("metrics").split(" "));
		List<Element> metrics = new ArrayList<Element>();
		for (String id : ids)
			if (byId("metric", id) != null)
				metrics.add(byId("metric", id));
		List<String[]> rows = elements(analysis, p_fr);
		Map<String, long[]> current = new HashMap<String, long[]>(), previous = new HashMap<String, long[]>();
		long[] total = new long[metrics.size()], totalBefore = new long[metrics.size()];
		for (String[] row : rows) {
			long[] c = new long[metrics.size()], p = new long[metrics.size()];
			for (int m = 0; m < metrics.size(); m++) {
				total[m] += c[m] = value(site, analysis, row, metrics.get(m), from, to);
				totalBefore[m] += p[m] = value(site, analysis, row, metrics.get(m), from.minusDays(back), to.minusDays(back));
			}
			current.put(row[0], c);
			previous.put(row[0], p);
		}
		if (!metrics.isEmpty())
			rows.sort(Comparator.comparingLong((String[] r) -> -current.get(r[0])[0]));
		String filter = param(p_body, "strFiltreElement");
		if (filter != null && !filter.isEmpty())
			rows.removeIf(r -> !r[0].equals(filter));
		StringBuilder sb = new StringBuilder("<Data>");
		for (String[] row : page(rows, p_body, 50)) {
			sb.append("<Row" + attr("ID1", row[0]) + attr("Dim1", row[1]));
			for (int m = 0; m < metrics.size(); m++) {
				String id = metrics.get(m).getAttribute("id");
				long c = current.get(row[0])[m];
				sb.append(attr("Metric" + id, figure(c)) + attr("Var" + id, variation(c, previous.get(row[0])[m]))
						+ attr("VarInv" + id, metrics.get(m).getAttribute("inv").equals("True") ? "True" : "False")
						+ attr("Rat" + id, percent(total[m] == 0 ? 0 : c * 100.0 / total[m])));
			}
			sb.append("/>");
		}
		sb.append("<Total");
		for (int m = 0; m < metrics.size(); m++)
			sb.append(attr("Metric" + metrics.get(m).getAttribute("id"), figure(total[m]))
					+ attr("Var" + metrics.get(m).getAttribute("id"), variation(total[m], totalBefore[m])));
		sb.append("/>");
		for (Element m : metrics)
			sb.append("<Metric" + m.getAttribute("id") + ">" + esc(label(m, p_fr)) + "</Metric" + m.getAttribute("id") + ">");
		return sb.append("</Data>").toString();
	}

	/** The page of the request (Page, from 1, of NbLines items) out of all the items. */
	static <T> List<T> page(List<T> p_items, String p_body, int p_lines) {
		int lines = Math.max(1, number(param(p_body, "NbLines"), p_lines)), page = Math.max(1, number(param(p_body, "Page"), 1));
		return p_items.subList(Math.min(p_items.size(), (page - 1) * lines), Math.min(p_items.size(), page * lines));
	}

	/** The graph is a PNG of this server, drawn from the request's context when fetched. */
	private String graphUrl(String p_body, boolean p_fr) throws Fault {
		String site = site(param(p_body, "Site"), p_fr).getAttribute("id");
		Element analysis = analysis(param(p_body, "IdAnalyse"), p_fr);
		List<String> metrics = params(p_body, "int");
		String metric = metrics.isEmpty() || byId("metric", metrics.get(0)) == null ? analysis.getAttribute("metrics").split(" ")[0] : metrics.get(0);
		StringBuilder elements = new StringBuilder();
		for (String id : params(p_body, "string"))
			if (id != null && !id.isEmpty())
				elements.append(elements.length() == 0 ? "" : ",").append(id);
		String filter = param(p_body, "strFiltreElement");
		if (elements.length() == 0 && filter != null)
			elements.append(filter);
		return base() + "/graph.png?site=" + site + "&analysis=" + analysis.getAttribute("id") + "&metric=" + metric + "&from=" + date(param(p_body, "StartDate"))
				+ "&to=" + date(param(p_body, "EndDate")) + "&elements=" + java.net.URLEncoder.encode(elements.toString(), StandardCharsets.UTF_8);
	}

	static String figure(long p_value) {
		return String.format(Locale.US, "%,d", p_value).replace(',', ' ');
	}

	static String percent(double p_value) {
		String s = String.format(Locale.US, "%.1f", p_value);
		return Math.abs(p_value) < 1 ? "<1%" : (s.endsWith(".0") ? s.substring(0, s.length() - 2) : s.replace('.', ',')) + "%";
	}

	static String variation(long p_current, long p_previous) {
		double v = p_previous == 0 ? (p_current == 0 ? 0 : 100) : (p_current - p_previous) * 100.0 / p_previous;
		return (Math.abs(v) >= 1 && v > 0 ? "+" : "") + percent(v);
	}

	/* BUZZ */

	private String buzzData(String p_body, boolean p_fr) throws Fault {
		Element site = byId("buzzsite", param(p_body, "Site"));
		if (site == null)
			throw new Fault(p_fr ? "Site inconnu" : "Unknown site");
		LocalDate day = date(param(p_body, "StartDate"));
		String sources = param(p_body, "typesource"), category = param(p_body, "keyword_category"), keyword = param(p_body, "keyword");
		Set<String> types = new HashSet<String>(Arrays.asList(sources == null ? new String[0] : sources.split("-")));
		types.remove("");
		Set<String> words = null;
		if (!"True".equalsIgnoreCase(param(p_body, "all_keyword")) && keyword != null && !keyword.equals("0"))
			words = new HashSet<String>(Arrays.asList(keyword));
		else if (category != null && !category.equals("0") && byId("keywords", category) != null) {
			words = new HashSet<String>();
			for (Element k : all(byId("keywords", category), "keyword"))
				words.add(k.getAttribute("id"));
		}
		List<Element> articles = new ArrayList<Element>();
		for (Element a : all(site, "article"))
			if ((types.isEmpty() || types.contains(a.getAttribute("ts")))
					&& (words == null || !java.util.Collections.disjoint(words, Arrays.asList(a.getAttribute("kw").split(" ")))))
				articles.add(0, a);
		StringBuilder sb = new StringBuilder("<Data>");
		for (Element a : page(articles, p_body, 15))
			sb.append("<Row" + attr("Dim1", a.getAttribute("title")) + attr("Dim2", a.getAttribute("author")) + attr("Dim3", a.getAttribute("support"))
					+ attr("Dim4", a.getTextContent()) + attr("Dim6", day + " " + a.getAttribute("time")) + attr("Dim7", a.getAttribute("url"))
					+ attr("Metric446", a.getAttribute("occ"))
					+ attr("Metric456", "" + Math.round(Integer.parseInt(a.getAttribute("views")) * wave(day.toEpochDay(), a.getAttribute("url").hashCode())))
					+ "/>");
		return sb.append("</Data>").toString();
	}

	/* OBSERVER */

	private String observerData(String p_body, boolean p_fr) throws Fault {
		Element m = byId("monitor", param(p_body, "p_idMonitor"));
		if (m == null)
			throw new Fault(p_fr ? "Moniteur inconnu" : "Unknown monitor");
		String colours = "&back=" + colour(param(p_body, "p_gaugeBackHtmlColor")) + "&text=" + colour(param(p_body, "p_gaugeTextHtmlColor"));
		String gauge = base() + "/gauge.png?max=", value = base() + "/value.png?value=";
		LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
		StringBuilder sb = new StringBuilder(attr("PerfGaugeUrl", gauge + m.getAttribute("perfMax") + "&value=" + m.getAttribute("perf") + colours)
				+ attr("PerfValueUrl", value + m.getAttribute("perf") + colours) + attr("DispGaugeUrl", gauge + "100&value=" + m.getAttribute("disp") + colours)
				+ attr("DispValueUrl", value + m.getAttribute("disp") + colours) + attr("MonitorSiteUrl", m.getAttribute("url"))
				+ attr("DateStartPeriod", STAMP.format(now.truncatedTo(ChronoUnit.HOURS).minusHours(1))) + attr("DateEndPeriod", STAMP.format(now)));
		if (m.getAttribute("type").equals("IESpiderMonitor"))
			sb.append(attr("LoadingTimeUrl", value + m.getAttribute("loadingTime") + colours) + attr("PageWeightUrl", value + m.getAttribute("pageWeight") + colours)
					+ attr("ObjectCountUrl", value + m.getAttribute("objects") + colours) + attr("ObjectErrorCountUrl", value + m.getAttribute("errors") + colours)
					+ attr("DateLastRefresh", STAMP.format(now.minusMinutes(5))));
		return sb.toString();
	}

	private static String colour(String p_html) {
		return p_html == null ? "" : p_html.replace("#", "");
	}

	/* CONTACT */

	private List<Element> tickets(String p_login) {
		List<Element> tickets = new ArrayList<Element>();
		for (Element t : all(_data.getDocumentElement(), "ticket"))
			if (t.getAttribute("login").equals(p_login))
				tickets.add(t);
		return tickets;
	}

	private Element ticket(Element p_account, String p_id, boolean p_fr) throws Fault {
		for (Element t : tickets(p_account.getAttribute("login")))
			if (t.getAttribute("id").equals(p_id))
				return t;
		throw new Fault(p_fr ? "Ticket inconnu" : "Unknown ticket");
	}

	/** Unread: sent by support and not yet read by the client. */
	private static boolean unread(Element p_message) {
		return p_message.getAttribute("from").equals("support") && !p_message.getAttribute("read").equals("true");
	}

	private String tickets(Element p_account) {
		StringBuilder sb = new StringBuilder();
		for (Element t : tickets(p_account.getAttribute("login"))) {
			List<Element> messages = all(t, "message");
			boolean news = false;
			StringBuilder ms = new StringBuilder();
			for (int i = 0; i < messages.size(); i++) {
				Element m = messages.get(i);
				news |= unread(m);
				boolean answered = false;
				for (Element later : messages.subList(i + 1, messages.size()))
					answered |= later.getAttribute("from").equals("support");
				ms.append("<AT_user_message><Id>" + m.getAttribute("id") + "</Id><Contenu>" + esc(m.getTextContent()) + "</Contenu><Ordre>" + (i + 1)
						+ "</Ordre><DateEnvoi>" + m.getAttribute("date") + "</DateEnvoi><ReadByClient>" + !unread(m) + "</ReadByClient><Etat>"
						+ (m.getAttribute("from").equals("support") ? "Response" : answered ? "Answered" : "Read") + "</Etat></AT_user_message>");
			}
			sb.append("<AT_user_ticket><Id>" + t.getAttribute("id") + "</Id><Has_new_message>" + news + "</Has_new_message><Messages>" + ms
					+ "</Messages></AT_user_ticket>");
		}
		return sb.toString();
	}

	/** Adds a client message to the ticket and returns its id. */
	private String addMessage(Element p_ticket, String p_text) {
		Element m = _data.createElement("message");
		m.setAttribute("id", "" + (maxId("message") + 1));
		m.setAttribute("from", "client");
		m.setAttribute("date", STAMP.format(LocalDateTime.now()));
		m.setTextContent(p_text == null ? "" : p_text);
		p_ticket.appendChild(m);
		return m.getAttribute("id");
	}

	private int maxId(String p_tag) {
		int max = 0;
		for (Element e : all(_data.getDocumentElement(), p_tag))
			max = Math.max(max, number(e.getAttribute("id"), 0));
		return max;
	}

	/* DATA AND XML HELPERS */

	static List<Element> all(Element p_parent, String p_tag) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = p_parent.getElementsByTagName(p_tag);
		for (int i = 0; i < nodes.getLength(); i++)
			list.add((Element) nodes.item(i));
		return list;
	}

	Element byId(String p_tag, String p_id) {
		for (Element e : all(_data.getDocumentElement(), p_tag))
			if (e.getAttribute("id").equals(p_id))
				return e;
		return null;
	}

	/** The French label where the data has one and French is asked, else the label. */
	static String label(Element p_element, boolean p_fr) {
		if (p_element == null)
			return "";
		return p_fr && p_element.hasAttribute("fr") ? p_element.getAttribute("fr") : p_element.getAttribute("label");
	}

	static String attr(String p_name, String p_value) {
		return " " + p_name + "=\"" + esc(p_value) + "\"";
	}

	/** XML escape; also turns any newline into a space, since the client joins lines without one. */
	static String esc(String p_text) {
		return p_text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\r", "")
				.replace("\n", " ");
	}
}
