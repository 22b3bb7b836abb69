/*
 * Stand-in for the analytics SOAP service: the PNG pictures its answers link to (analyzer graph,
 * observer gauges and values), drawn from the values with shapes only, so no font or display is needed.
 */
package soapstub;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.w3c.dom.Element;

class Pictures {

	static {
		if (System.getProperty("java.awt.headless") == null)
			System.setProperty("java.awt.headless", "true");
	}

	/** Segments a to g of the seven-segment digits 0 to 9, one bit each. */
	private static final int[] SEGMENTS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };
	private static final Color[] LINES = { new Color(0x1f77b4), new Color(0xff7f0e), new Color(0x2ca02c), new Color(0xd62728) };

	static byte[] draw(StubServer p_server, String p_path, String p_query) {
		Map<String, String> q = new HashMap<String, String>();
		if (p_query != null)
			for (String pair : p_query.split("&"))
				q.put(URLDecoder.decode(pair.split("=", 2)[0], StandardCharsets.UTF_8),
						pair.contains("=") ? URLDecoder.decode(pair.split("=", 2)[1], StandardCharsets.UTF_8) : "");
		BufferedImage image;
		if (p_path.endsWith("/graph.png"))
			image = graph(p_server, q);
		else if (p_path.endsWith("/gauge.png"))
			image = gauge(Double.parseDouble(q.get("value")), Double.parseDouble(q.get("max")), colour(q.get("back"), 0x606060), colour(q.get("text"), 0xffffff));
		else if (p_path.endsWith("/value.png"))
			image = value(q.get("value"), colour(q.get("back"), 0x606060), colour(q.get("text"), 0xffffff));
		else
			throw new IllegalArgumentException("no such picture: " + p_path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	private static Color colour(String p_hex, int p_default) {
		try {
			return new Color(Integer.parseInt(p_hex, 16));
		} catch (RuntimeException e) {
			return new Color(p_default);
		}
	}

	private static Graphics2D canvas(BufferedImage p_image, Color p_back) {
		Graphics2D g = p_image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(p_back);
		g.fillRect(0, 0, p_image.getWidth(), p_image.getHeight());
		return g;
	}

	/** Daily values of the listed elements (or of all elements summed) of one metric, one line each. */
	private static BufferedImage graph(StubServer p_server, Map<String, String> p_q) {
		Element site, analysis;
		try {
			site = p_server.site(p_q.get("site"), false);
			analysis = p_server.analysis(p_q.get("analysis"), false);
		} catch (StubServer.Fault f) {
			throw new IllegalArgumentException(f.getMessage());
		}
		Element metric = p_server.byId("metric", p_q.get("metric"));
		LocalDate from = StubServer.date(p_q.get("from")), to = StubServer.date(p_q.get("to"));
		if (to.isBefore(from) || ChronoUnit.DAYS.between(from, to) > 400)
			to = from.plusDays(Math.min(400, Math.max(0, ChronoUnit.DAYS.between(from, to))));
		List<String[]> all = StubServer.elements(analysis, false);
		List<List<String[]>> series = new ArrayList<List<String[]>>();
		for (String id : p_q.getOrDefault("elements", "").split(","))
			for (String[] e : all)
				if (e[0].equals(id))
					series.add(List.<String[]>of(e));
		if (series.isEmpty())
			series.add(all);
		int days = (int) ChronoUnit.DAYS.between(from, to) + 1;
		long[][] values = new long[series.size()][days];
		long max = 1;
		for (int s = 0; s < series.size(); s++)
			for (int d = 0; d < days; d++) {
				for (String[] e : series.get(s))
					values[s][d] += p_server.value(site, analysis, e, metric, from.plusDays(d), from.plusDays(d));
				max = Math.max(max, values[s][d]);
			}
		BufferedImage image = new BufferedImage(480, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = canvas(image, Color.WHITE);
		g.setColor(new Color(0xdddddd));
		for (int y = 20; y <= 220; y += 50)
			g.drawLine(30, y, 470, y);
		g.setColor(Color.GRAY);
		g.drawLine(30, 220, 470, 220);
		g.drawLine(30, 20, 30, 220);
		g.setStroke(new BasicStroke(2));
		for (int s = 0; s < series.size(); s++) {
			g.setColor(LINES[s % LINES.length]);
			for (int d = 0; d < days; d++) {
				int x = 30 + (days == 1 ? 220 : d * 440 / (days - 1)), y = (int) (220 - values[s][d] * 200 / max);
				if (d > 0)
					g.drawLine(30 + (days == 1 ? 220 : (d - 1) * 440 / (days - 1)), (int) (220 - values[s][d - 1] * 200 / max), x, y);
				if (days <= 62)
					g.fillOval(x - 2, y - 2, 5, 5);
			}
		}
		g.dispose();
		return image;
	}

	/** A half-ring filled to value / max, with a needle in the text colour. */
	private static BufferedImage gauge(double p_value, double p_max, Color p_back, Color p_text) {
		double ratio = Math.max(0, Math.min(1, p_value / p_max));
		BufferedImage image = new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = canvas(image, p_back);
		g.setColor(p_back.darker());
		g.fillArc(10, 10, 180, 180, 0, 180);
		g.setColor(new Color(0x3399cc));
		g.fillArc(10, 10, 180, 180, 180, (int) Math.round(-180 * ratio));
		g.setColor(p_back);
		g.fillArc(50, 50, 100, 100, 0, 180);
		g.setColor(p_text);
		g.setStroke(new BasicStroke(4));
		double angle = Math.PI * (1 - ratio);
		g.drawLine(100, 100, 100 + (int) (85 * Math.cos(angle)), 100 - (int) (85 * Math.sin(angle)));
		g.dispose();
		return image;
	}

	/** The value written in seven-segment digits (digits, '.' and '-'). */
	private static BufferedImage value(String p_value, Color p_back, Color p_text) {
		int w = 14, h = 26, t = 3;
		BufferedImage image = new BufferedImage(10 + p_value.length() * (w + 5), h + 10, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = canvas(image, p_back);
		g.setColor(p_text);
		int x = 5, y = 5;
		for (char c : p_value.toCharArray()) {
			if (c == '.' || c == ',') {
				g.fillRect(x, y + h - t, t, t);
				x += t + 4;
				continue;
			}
			int bits = Character.isDigit(c) ? SEGMENTS[c - '0'] : c == '-' ? 0x40 : 0;
			int[][] rects = { { x, y, w, t }, { x + w - t, y, t, h / 2 }, { x + w - t, y + h / 2, t, h / 2 }, { x, y + h - t, w, t },
					{ x, y + h / 2, t, h / 2 }, { x, y, t, h / 2 }, { x, y + h / 2 - t / 2, w, t } };
			for (int s = 0; s < 7; s++)
				if ((bits & (1 << s)) != 0)
					g.fillRect(rects[s][0], rects[s][1], rects[s][2], rects[s][3]);
			x += w + 5;
		}
		g.dispose();
		return image;
	}
}
