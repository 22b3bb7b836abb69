/*
 * Checks the Analyzer screens end to end. Each test logs in through AppHost and opens a Home item
 * or an Analyzer menu entry. It then asserts on the texts, adapter rows and context fields of the
 * screens reached, on favourites stored in the database, and on choices saved to the "analyzer"
 * preferences. All answers come from the StubServer started for each test.
 */
package com.atinternet.android.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.atinternet.android.AppHost;
import com.atinternet.android.R;
import com.atinternet.android.analyzer.analysis.Analysis;
import com.atinternet.android.analyzer.wuw.Wuw;
import com.atinternet.android.data.AnalyzerItem;
import com.atinternet.android.favourites.Favourites;
import com.atinternet.android.favourites.FavouritesDataBase;
import com.atinternet.android.home.Home;

import java.time.LocalDate;
import java.time.YearMonth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Analyzer family from Home, against the stand-in server. */
public class AnalyzerJobsTest extends AppHost {

	private static Activity home(int p_item) throws Exception {
		// Every test here logs in with the same account, the one that stored() queries favourites
		// for.
		return open("demo@example.com", "demo1234", p_item);
	}

	private static Activity menu(Activity p_screen, int p_item) throws Exception {
		// clickMenuItem takes the item id; the handler may start a screen, which follow() then
		// opens, and follow() gives null when none starts.
		Shadows.shadowOf(p_screen).clickMenuItem(p_item);
		AppHost.settle();
		return AppHost.follow();
	}

	private static String text(Activity p_screen, int p_id) {
		return ((TextView) p_screen.findViewById(p_id)).getText().toString();
	}

	private static AnalyzerItem row(AnalyzerActivity p_screen, int p_position) {
		return p_screen._analyserAdapter.getItems().get(p_position);
	}

	@Test
	public void reportOfTheProfileDefaultsWithTotalAndGraph() throws Exception {
		Analyzer report = (Analyzer) home(0);
		assertEquals("Traffic : Traffic sources Main site", text(report, R.id.contextparent));
		assertTrue(text(report, R.id.contextdates).endsWith("| Metric : Visits"));
		// Metrics show spaces between thousands, so the spaces are stripped before parsing. The
		// expected total regroups the sum the same way: 12345 becomes "12,345", then "12 345".
		long sum = 0;
		for (AnalyzerItem item : report._analyserAdapter.getItems())
			sum += Long.parseLong(item.getMetric().replace(" ", ""));
		assertEquals("Total : 5 elements | " + String.format("%,d", sum).replace(',', ' ') + " Visits", text(report, R.id.totalelements));
		assertEquals("Search engines", row(report, 0).getName());
		assertFalse(text(report, R.id.totalvar).isEmpty());

		String start = report._analyzerContext.getStartGraph();
		Object graph = report._bitmapGraph;
		assertNotNull(graph);
		// The t2 button moves the graph's start to 60 days before the start read above and must
		// redraw the bitmap.
		report.findViewById(R.id.t2).performClick();
		AppHost.settle();
		// Only the first ten characters, the date part, are compared.
		assertEquals(LocalDate.parse(start.substring(0, 10)).minusDays(60).toString(), report._analyzerContext.getStartGraph());
		assertNotSame(graph, report._bitmapGraph);
	}

	@Test
	public void detailOfATappedRowWithAllMetrics() throws Exception {
		Analyzer report = (Analyzer) home(0);
		AnalyzerDetail detail = (AnalyzerDetail) tap(report.getListView(), 1);
		assertTrue(text(detail, R.id.contextdates).endsWith("| element : Direct access"));
		assertEquals(4, detail._analyserAdapter.getCount());
		assertEquals("Visits", row(detail, 0).getName());
		// The detail's first metric repeats the value the report showed for the tapped row.
		assertEquals(row(report, 1).getMetric(), row(detail, 0).getMetric());
		assertEquals("Page errors", row(detail, 3).getName());
		assertNotNull(detail._bitmapGraph);

		// The returned screen is ignored here; only the detail's context is checked.
		tap(detail.getListView(), 1);
		assertEquals("2", detail._analyzerContext.getMetric());
	}

	@Test
	public void analysisMenuReopensTheReportOnThePickedAnalysisPageByPage() throws Exception {
		Activity menu = menu(home(0), 1);
		tap(((Analysis) menu).getListView(), 1);
		// The category tap opens a dialog whose keywordlist holds that category's analyses.
		ListView analyses = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.keywordlist);
		assertEquals("Chapters", analyses.getAdapter().getItem(1).toString());
		Analyzer report = (Analyzer) tap(analyses, 0);
		assertEquals("Content : Pages Main site", text(report, R.id.contextparent));
		assertEquals("/article-1.html", row(report, 0).getName());
		// the server sends 50 rows a page: scrolling down brings the second
		report.getListView().setSelection(10);
		AppHost.settle();
		// That makes 60 rows: the first page of 50 plus 10 from the second.
		assertEquals(60, report.getListView().getCount());
	}

	@Test
	public void wuwPreviousMonthReopensTheReportForThatMonth() throws Exception {
		Analyzer report = (Analyzer) home(0);
		String dayValue = row(report, 0).getMetric();
		// Menu item 2 opens the period chooser. Type 2 is the month type, and row 1 of its quarter
		// list is the month before yesterday's, as the dates asserted below show.
		Activity wuw = menu(report, 2);
		((Spinner) wuw.findViewById(R.id.typespinner)).setSelection(2);
		AppHost.settle();
		wuw.findViewById(R.id.periodspinner).performClick();
		AppHost.settle();
		tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.quarterlist), 1);
		wuw.findViewById(R.id.submit).performClick();
		AppHost.settle();
		// Submit starts a new report, which is taken with follow().
		report = (Analyzer) AppHost.follow();

		// The month is based on yesterday: on the first day of a month, the expected month is two
		// before the current one.
		YearMonth month = YearMonth.from(LocalDate.now().minusDays(1)).minusMonths(1);
		assertEquals(month.atDay(1).toString(), report._analyzerContext.getStartDate());
		assertEquals(month.atEndOfMonth().toString(), report._analyzerContext.getEndDate());
		assertEquals("Month", report._analyzerContext.getPeriod());
		assertTrue(text(report, R.id.contextdates).endsWith("| Metric : Visits"));
		// A value different from the daily report's shows that the data was asked for again, for
		// the month.
		assertFalse(dayValue.equals(row(report, 0).getMetric()));
	}

	@Test
	public void mobileReportOpensTheDetailOfItsFirstRow() throws Exception {
		Analyzer report = (Analyzer) home(1);
		assertEquals("Traffic : Mobile overview Mobile site", text(report, R.id.contextparent));
		// The mobile report starts its first row's detail by itself, so that start is already
		// queued after the Home tap.
		AnalyzerDetail detail = (AnalyzerDetail) AppHost.follow();
		assertTrue(text(detail, R.id.contextdates).endsWith("| element : Smartphones"));
		assertEquals(3, detail._analyserAdapter.getCount());
	}

	@Test
	public void favouritesOpenTheReportOrTheDetailAndDelete() throws Exception {
		Analyzer report = (Analyzer) home(0);
		// One favourite is for the report and one for the detail of its row 1, and the list shows
		// them in that order.
		confirmFavourite(report);
		confirmFavourite(tap(report.getListView(), 1));
		Favourites favourites = (Favourites) menu(report, 3);
		ListView list = (ListView) favourites.findViewById(R.id.analyzerfavlist);
		assertEquals(2, list.getCount());
		report = (Analyzer) tap(list, 0);
		favourites = (Favourites) menu(report, 3);
		list = (ListView) favourites.findViewById(R.id.analyzerfavlist);
		AnalyzerDetail detail = (AnalyzerDetail) tap(list, 1);
		assertTrue(text(detail, R.id.contextdates).endsWith("| element : Direct access"));

		// getMenuInfo is overridden to aim the delete at position 0, as a long press on that row
		// would.
		favourites.onContextItemSelected(new RoboMenuItem(Favourites.CONTEXTMENU_DELETEITEM) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		assertEquals(1, list.getAdapter().getCount());
		// Both the adapter and the database must lose the row.
		assertEquals(1, stored());
		favourites.onContextItemSelected(new RoboMenuItem(Favourites.CONTEXTMENU_DELETEALL));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, stored());
	}

	@Test
	public void mobileReportAsksForItsFirstRowOffTheMainThread() throws Exception {
		Intent mobile = home(1).getIntent();
		// home(1) leaves the detail's start queued, and clearing it makes the null check below
		// concern only the new activity.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// create() alone runs onCreate without the settle that AppHost.start adds.
		Robolectric.buildActivity(Analyzer.class, mobile).create();
		// onCreate returns before the first row is known; its worker then asks for the detail
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		AppHost.settle();
		assertTrue(AppHost.follow() instanceof AnalyzerDetail);
	}

	@Test
	public void reportWithoutTheServiceSaysSoAndGoesHome() throws Exception {
		Activity home = login("demo@example.com", "demo1234");
		// no connection: the analysis list cannot be had
		server.stop();
		tap((AdapterView<?>) home.findViewById(R.id.gridview), 0);
		assertEquals(home.getString(R.string.connection), ShadowToast.getTextOfLatestToast());
		// The failure also sends the app back to Home, which follow() starts.
		assertTrue(AppHost.follow() instanceof Home);
	}

	@Test
	public void analysisMenuReopenedCategoryOpensItsOwnAnalysis() throws Exception {
		Analysis menu = (Analysis) menu(home(0), 1);
		// The taps go to category 1, then 0, then 1 again, so the dialog on top must list category
		// 1's analyses, whose row 1 is Chapters.
		tap(menu.getListView(), 1);
		tap(menu.getListView(), 0);
		tap(menu.getListView(), 1);
		Analyzer report = (Analyzer) tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.keywordlist), 1);
		assertEquals("Content : Chapters Main site", text(report, R.id.contextparent));
	}

	@Test
	public void wuwOtherSiteAndNewTypeAreWhatIsSaved() throws Exception {
		Activity wuw = menu(home(0), 2);
		((Spinner) wuw.findViewById(R.id.sitespinner)).setSelection(1);
		((Spinner) wuw.findViewById(R.id.typespinner)).setSelection(2);
		AppHost.settle();
		wuw.findViewById(R.id.periodspinner).performClick();
		AppHost.settle();
		// the same month a year back, then the year type, which shows the current year
		tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.quarterlist), 12);
		((Spinner) wuw.findViewById(R.id.typespinner)).setSelection(4);
		AppHost.settle();
		// The year type replaces the period on the button with the current year, whatever month
		// was picked before.
		assertEquals("" + LocalDate.now().getYear(), ((Button) wuw.findViewById(R.id.periodspinner)).getText().toString());
		wuw.findViewById(R.id.submit).performClick();
		// The choice is read back from the preferences the screen writes on submit: the other site
		// and the first day of the current year.
		SharedPreferences saved = wuw.getSharedPreferences("analyzer", Activity.MODE_PRIVATE);
		assertTrue(saved.getBoolean("newSite", false));
		assertEquals(LocalDate.now().getYear() + "-01-01", saved.getString("startdate", null));
	}

	@Test
	public void wuwLastYearAfterTodayThenRealtimeIsToday() throws Exception {
		// the year type on today's date, as the report hands it on 1 January
		Activity wuw = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), Wuw.class).putExtra("currentperiodtype", "Year")
				.putExtra("currentperiod", LocalDate.now().toString()));
		wuw.findViewById(R.id.periodspinner).performClick();
		AppHost.settle();
		tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.quarterlist), 1);
		((ToggleButton) wuw.findViewById(R.id.realtimebutton)).setChecked(true);
		AppHost.settle();
		// Realtime, switched on after the year choice, wins, so the saved start is today.
		wuw.findViewById(R.id.submit).performClick();
		SharedPreferences saved = wuw.getSharedPreferences("analyzer", Activity.MODE_PRIVATE);
		assertEquals(LocalDate.now().toString(), saved.getString("startdate", null));
		assertTrue(saved.getBoolean("realtime", false));
	}

	/**
	 * Opens its own helper and counts the rows FavouritesDataBase returns for the test login;
	 * try-with-resources closes both the cursor and the helper.
	 */
	private static int stored() {
		try (FavouritesDataBase base = new FavouritesDataBase(RuntimeEnvironment.getApplication());
				Cursor stored = FavouritesDataBase.getAnalyzerFavourites(base.getReadableDatabase(), "demo@example.com", 2)) {
			return stored.getCount();
		}
	}

	private static void confirmFavourite(Activity p_screen) throws Exception {
		// Item 0 of the addfavourite view asks for confirmation, and the dialog's positive button
		// stores the favourite.
		tap((AdapterView<?>) p_screen.findViewById(R.id.addfavourite), 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();
	}
}
