/*
 * Drives the buzz screens from Home through AppHost: the article list with its paging and article
 * dialog, the source filter, keyword categories and their dialogs, the site choice, and failures
 * once the StubServer is stopped. A few tests build an adapter directly, or change the locale or
 * screen size, to reach rows and formats that the server's answers alone do not.
 */
package com.atinternet.android.buzzwatcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.atinternet.android.ATActivity;
import com.atinternet.android.AppHost;
import com.atinternet.android.R;
import com.atinternet.android.data.BuzzArticle;
import com.atinternet.android.buzzwatcher.filter.BuzzFilter;
import com.atinternet.android.buzzwatcher.keywords.BuzzKeywords;

import java.util.Locale;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The buzz screens, from Home's Buzz item, against the stand-in server (site 900: 18 articles, 6 of them news feeds). */
public class BuzzJobsTest extends AppHost {

	/** Logs in and taps Home's Buzz item: the articles screen. */
	private static Activity buzz() throws Exception {
		return open("demo@example.com", "demo1234", 2);
	}

	private static ListView list(Activity p_screen) {
		// Each buzz screen keeps its list under the platform id android.R.id.list.
		return (ListView) p_screen.findViewById(android.R.id.list);
	}

	private static String text(View p_view, int p_id) {
		return ((TextView) p_view.findViewById(p_id)).getText().toString();
	}

	/** Taps an article of the articles screen and picks an item of its dialog's menu. */
	private static Activity articleMenu(Activity p_buzz, int p_item) throws Exception {
		tap(list(p_buzz), 0);
		// The article dialog has an options menu, and selecting an item by id through the options
		// panel acts as the user's choice.
		ShadowDialog.getLatestDialog().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(p_item));
		AppHost.settle();
		return AppHost.follow();
	}

	@Test
	public void articles() throws Exception {
		Activity buzz = buzz();
		assertEquals("Brand watch", text(buzz.getWindow().getDecorView(), R.id.buzzctx1));
		ListView list = list(buzz);
		// There are 15 rows at first. Scrolling to row 14 brings the remaining 3, and reaching row
		// 17 adds no more.
		assertEquals(15, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Interview with the Acme CEO", text(row, R.id.articlename));
		assertEquals("3 occurrences", text(row, R.id.buzzview));
		assertTrue(text(row, R.id.buzzmetric2).endsWith(" views"));
		// The article type icon is checked by the resource it was made from.
		assertEquals(R.drawable.rss, shadowOf(((ImageView) row.findViewById(R.id.articletype)).getDrawable()).getCreatedFromResId());
		list.setSelection(14);
		AppHost.settle();
		assertEquals(18, list.getAdapter().getCount());
		list.setSelection(17);
		AppHost.settle();
		assertEquals(18, list.getAdapter().getCount());
		tap(list, 1);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("Interview with the Acme CEO", text(dialog, R.id.articletitle));
		assertEquals("Newsroom", text(dialog, R.id.articleauthor));
		assertEquals("http://news.example/eco/acme-ceo", text(dialog, R.id.articlelink));
		assertTrue(text(dialog, R.id.articledate).endsWith(" 17:50"));
	}

	@Test
	public void filter() throws Exception {
		Activity filter = articleMenu(buzz(), ATActivity.FILTER_MENU_ID);
		assertTrue(filter instanceof BuzzFilter);
		ListView sources = list(filter);
		assertEquals("Blogs and social networks", text(sources.getChildAt(1), R.id.checktext));
		// Toggling the second source, blogs and social networks, leaves 6 of the 18 articles.
		sources.getChildAt(1).findViewById(R.id.checked).performClick();
		filter.findViewById(R.id.filter_button).performClick();
		AppHost.settle();
		assertEquals(6, list(AppHost.follow()).getAdapter().getCount());
	}

	/** On the keywords screen, taps a category, then a row of its keywords' dialog: the articles screen. */
	private static Activity pick(Activity p_keywords, int p_category, int p_keyword) throws Exception {
		tap(list(p_keywords), p_category);
		return tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.keywordlist), p_keyword);
	}

	@Test
	public void keywords() throws Exception {
		Activity keywords = articleMenu(buzz(), ATActivity.KEYWORD_MENU_ID);
		assertTrue(keywords instanceof BuzzKeywords);
		// Row 2 of the categories is Products: its keyword 0 lists 10 articles and its keyword 2
		// lists 5.
		assertEquals("Products", text(list(keywords).getChildAt(2), R.id.perimetertext));
		Activity products = pick(keywords, 2, 0);
		assertEquals(10, list(products).getAdapter().getCount());
		shadowOf(products).clickMenuItem(ATActivity.KEYWORD_MENU_ID);
		AppHost.settle();
		Activity anvil = pick(AppHost.follow(), 2, 2);
		assertEquals(5, list(anvil).getAdapter().getCount());
		// The lists are kept for the same site: they show without the server.
		AppHost.server.stop();
		shadowOf(anvil).clickMenuItem(ATActivity.KEYWORD_MENU_ID);
		AppHost.settle();
		assertEquals("Products", text(list(AppHost.follow()).getChildAt(2), R.id.perimetertext));
	}

	@Test
	public void perimeter() throws Exception {
		shadowOf(buzz()).clickMenuItem(ATActivity.SITE_MENU_ID);
		AppHost.settle();
		ListView sites = list(AppHost.follow());
		// The test accepts Competitors watch at either of the first two positions.
		int pos = sites.getAdapter().getItem(0).equals("Competitors watch") ? 0 : 1;
		Activity competitors = tap(sites, pos);
		assertEquals("Competitors watch", text(competitors.getWindow().getDecorView(), R.id.buzzctx1));
		assertEquals(3, list(competitors).getAdapter().getCount());
	}

	/**
	 * Builds an article with a fixed URL and support and the given counts, as strings.
	 */
	private static BuzzArticle article(String p_occ, String p_views) {
		BuzzArticle article = new BuzzArticle();
		article.setURL("http://blog.example/a");
		article.setSupport("Blog");
		article.setNbocc(p_occ);
		article.setNbview(p_views);
		return article;
	}

	/** A recycled row showing an article without occurrences or views shows no count. */
	@Test
	public void recycledRowCounts() throws Exception {
		Vector<BuzzArticle> articles = new Vector<BuzzArticle>();
		articles.add(article("3", "40"));
		articles.add(article("0", "0"));
		BuzzListAdapter adapter = new BuzzListAdapter(RuntimeEnvironment.getApplication(), articles);
		// Row 0's view, with counts 3 and 40, is passed back as the recycled view of row 1, whose
		// counts are 0. Both count fields must then be cleared, not left over from row 0.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals("", text(row, R.id.buzzview));
		assertEquals("", text(row, R.id.buzzmetric2));
	}

	/** The header's date shows with a device locale whose pattern letters differ; a date that can't be read leaves it empty. */
	@Test
	public void headerDate() throws Exception {
		Locale locale = Locale.getDefault();
		Activity buzz;
		try {
			// The locale is changed only while the screen is built and is restored in finally, so
			// other tests keep the default.
			Locale.setDefault(new Locale("sr", "CS"));
			buzz = buzz();
		} finally {
			Locale.setDefault(locale);
		}
		assertFalse(text(buzz.getWindow().getDecorView(), R.id.buzzctx2).isEmpty());
		((BuzzWatcher) buzz)._buzzAnalysis.setDate("today");
		((BuzzWatcher) buzz).updateContext();
		assertEquals("", text(buzz.getWindow().getDecorView(), R.id.buzzctx2));
	}

	/** Without the server, the type sources fail: the error shows and the screen is not left locked in portrait. */
	@Test
	public void typeSourcesFail() throws Exception {
		Activity home = login("demo@example.com", "demo1234");
		AppHost.server.stop();
		Activity buzz = tap((AdapterView<?>) home.findViewById(R.id.gridview), 2);
		// SENSOR shows that the portrait lock was released after the error.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, buzz.getRequestedOrientation());
	}

	/** A checked source whose row is never drawn stays in the selection. */
	@Test
	public void filterRowNotDrawn() throws Exception {
		Activity filter = articleMenu(buzz(), ATActivity.FILTER_MENU_ID);
		list(filter).getChildAt(1).findViewById(R.id.checked).performClick();
		filter.findViewById(R.id.filter_button).performClick();
		AppHost.settle();
		Activity news = AppHost.follow();
		// This makes the screen short enough that the third source row is never laid out, which
		// getChildAt(2) returning null confirms.
		RuntimeEnvironment.setQualifiers("w320dp-h100dp");
		filter = articleMenu(news, ATActivity.FILTER_MENU_ID);
		assertNull(list(filter).getChildAt(2));
		filter.findViewById(R.id.filter_button).performClick();
		AppHost.settle();
		// The count is still 6, so the checked state of the undrawn row was kept in the selection.
		assertEquals(6, list(AppHost.follow()).getAdapter().getCount());
	}

	/** In a category's dialog, a keyword picked after "all keywords" is stored, as is one picked in a dialog reopened after another's. */
	@Test
	public void keywordDialogs() throws Exception {
		Activity keywords = articleMenu(buzz(), ATActivity.KEYWORD_MENU_ID);
		tap(list(keywords), 1);
		// brand is the keyword list of category 1's first dialog, and this same reference is
		// tapped again after later dialogs.
		ListView brand = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.keywordlist);
		// Row 0, all keywords, gives 11 articles; the keyword rows give 5 and 8.
		assertEquals(11, list(tap(brand, 0)).getAdapter().getCount());
		AppHost.back();
		assertEquals(5, list(tap(brand, 2)).getAdapter().getCount());
		AppHost.back();
		tap(list(keywords), 2);
		// Category 2's dialog is dismissed without a pick before category 1 is opened again.
		ShadowDialog.getLatestDialog().dismiss();
		tap(list(keywords), 1);
		assertEquals(8, list(tap(brand, 1)).getAdapter().getCount());
	}

	/** The page fetched ahead before leaving the screen shows when the list reaches its end after coming back. */
	@Test
	public void pageAfterReturn() throws Exception {
		Activity buzz = buzz();
		// The filter screen is opened and then left with back, without filtering.
		articleMenu(buzz, ATActivity.FILTER_MENU_ID);
		AppHost.back();
		list(buzz).setSelection(14);
		AppHost.settle();
		assertEquals(18, list(buzz).getAdapter().getCount());
	}

	/** A next page that fails to come appends nothing when the list reaches its end again. */
	@Test
	public void nextPageFails() throws Exception {
		Activity buzz = buzz();
		// The server stops after the first page has shown.
		AppHost.server.stop();
		list(buzz).setSelection(14);
		AppHost.settle();
		list(buzz).setSelection(17);
		AppHost.settle();
		// The count is still 18 after the second scroll, so nothing was appended past the rows
		// already there.
		assertEquals(18, list(buzz).getAdapter().getCount());
	}
}
