/*
 * Covers login and Home: the login form and its remember toggle, the "profile" SharedPreferences,
 * the product grid and the screen each item starts, disconnect, and loading the profile off the
 * main thread. The tap helper clicks a grid item, settles, and takes the next started activity's
 * intent from the application shadow. It returns null when the item shows a dialog instead.
 * AppHost.launch, login, open, follow and back move between screens, and settle runs pending
 * background work before anything is checked.
 */
package com.atinternet.android.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ToggleButton;

import com.atinternet.android.AppHost;
import com.atinternet.android.R;
import com.atinternet.android.analyzer.Analyzer;
import com.atinternet.android.buzzwatcher.BuzzWatcher;
import com.atinternet.android.contact.Contact;
import com.atinternet.android.favourites.Favourites;
import com.atinternet.android.observer.Observer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeJobsTest extends AppHost {

	/** Taps a grid item as the user does; gives the screen the app asked for, if any. */
	private static Intent tap(GridView p_grid, int p_pos) throws Exception {
		// The item's own view is passed so the click handler gets the view it would get on a real
		// tap.
		p_grid.performItemClick(p_grid.getAdapter().getView(p_pos, null, p_grid), p_pos, p_pos);
		AppHost.settle();
		// getNextStartedActivity consumes the intent, so each tap sees only the screen it started
		// itself.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Log in from the launcher's layout: client number kept, Home opened, remembered fields on the next start, the clear item. */
	@Test
	public void logIn() throws Exception {
		Activity login = AppHost.launch();
		EditText name = (EditText) login.findViewById(R.id.login);
		name.setText("demo@example.com");
		((EditText) login.findViewById(R.id.password)).setText("demo1234");
		((ToggleButton) login.findViewById(R.id.oboffbutton)).performClick();
		((Button) login.findViewById(R.id.login_button)).performClick();
		AppHost.settle();
		Activity home = AppHost.follow();
		assertEquals("demo@example.com", ((Home) home).getIntent().getStringExtra("login"));
		// The client number returned at login is stored in the profile as numClient.
		assertEquals("41001", home.getSharedPreferences("profile", Context.MODE_PRIVATE).getString("numClient", null));

		// the remember toggle was on: the next start fills the fields; the context menu's clear item empties one
		login = AppHost.launch();
		name = (EditText) login.findViewById(R.id.login);
		assertEquals("demo@example.com", name.getText().toString());
		assertEquals("demo1234", ((EditText) login.findViewById(R.id.password)).getText().toString());
		name.requestFocus();
		// The field's context menu shows as an AlertDialog, and its item 0 is the clear entry.
		login.openContextMenu(name);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals("", name.getText().toString());
	}

	/** A wrong password stays on the login screen with the wrongpwd toast; a SOAP fault shows its faultstring. */
	@Test
	public void logInErrors() throws Exception {
		// AppHost.login returns whichever activity is current after the attempt.
		Activity login = AppHost.login("demo@example.com", "wrong");
		assertFalse(login.isFinishing());
		assertEquals(login.getString(R.string.wrongpwd), ShadowToast.getTextOfLatestToast());
		login = AppHost.login("nobody", "wrong");
		// An unknown login comes back as a SOAP fault: the login screen finishes and the toast
		// shows the faultstring as the server sent it.
		assertTrue(login instanceof ATLogin && login.isFinishing());
		assertEquals("Unknown login", ShadowToast.getTextOfLatestToast());
	}

	/** Home: profile, grid, unread notification, each product's screen; the profile kept on leaving; disconnect. */
	@Test
	public void home() throws Exception {
		Activity home = AppHost.login("demo@example.com", "demo1234");
		NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// The unread count reaches the notification text as soon as Home opens.
		assertTrue(shadowOf(notifications).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains(" 4 "));
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		assertEquals(6, grid.getAdapter().getCount());
		// Grid positions 0 and 1 both start Analyzer; the order of this array must match the grid.
		Class<?>[] screens = { Analyzer.class, Analyzer.class, BuzzWatcher.class, Observer.class, Contact.class, Favourites.class };
		for (int i = 0; i < screens.length; i++)
			assertEquals(screens[i].getName(), tap(grid, i).getComponent().getClassName());
		// After these taps, the analyzer preferences hold the site id.
		assertEquals("300", home.getSharedPreferences("analyzer", Context.MODE_PRIVATE).getString("site", null));

		// leaving Home keeps the profile: the next Home reads it (here without mobile), the server (which allows mobile) is not asked
		AppHost.back();
		// The profile is still there after back, so the next Home can build its grid from it.
		assertEquals(2, home.getSharedPreferences("profile", Context.MODE_PRIVATE).getInt("size", 0));
		home.getSharedPreferences("profile", Context.MODE_PRIVATE).edit().putBoolean("isMobile", false).commit();
		home = AppHost.login("demo@example.com", "demo1234");
		grid = (GridView) home.findViewById(R.id.gridview);
		// Without mobile, one item is dropped and the others shift, so position 1 now starts
		// Observer.
		assertEquals(5, grid.getAdapter().getCount());
		assertEquals(Observer.class.getName(), tap(grid, 1).getComponent().getClassName());

		GridView disconnect = (GridView) home.findViewById(R.id.menu_disconnect);
		// Disconnect returns to login, empties the profile and cancels the unread notification.
		disconnect.performItemClick(disconnect.getAdapter().getView(0, null, disconnect), 0, 0);
		assertTrue(AppHost.follow() instanceof ATLogin);
		assertTrue(home.getSharedPreferences("profile", Context.MODE_PRIVATE).getAll().isEmpty());
		assertNull(shadowOf(notifications).getNotification(0));
	}

	/** An account without buzz and observer gets the no-product dialog for those two. */
	@Test
	public void homeWithoutProducts() throws Exception {
		GridView grid = (GridView) AppHost.login("basic", "basic1234").findViewById(R.id.gridview);
		// Positions 2 and 3 are the buzz and observer items. For this account, tapping them starts
		// nothing and shows the productcheck dialog.
		for (int pos : new int[] { 2, 3 }) {
			assertNull(tap(grid, pos));
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(grid.getContext().getString(R.string.productcheck), shadowOf((AlertDialog) dialog).getTitle());
			assertTrue(dialog.isShowing());
			// Dismissing each dialog keeps the next one as the latest, so the second iteration
			// checks the second dialog.
			dialog.dismiss();
		}
	}

	/** Home asks the profile on its own thread: it comes up while the server is still busy, the grid follows the answer. */
	@Test
	public void homeDoesNotWaitForTheProfile() throws Exception {
		Activity login = AppHost.launch();
		((EditText) login.findViewById(R.id.login)).setText("demo@example.com");
		((EditText) login.findViewById(R.id.password)).setText("demo1234");
		login.findViewById(R.id.login_button).performClick();
		AppHost.settle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The latch makes sure the busy thread holds AppHost.server's monitor, for three seconds,
		// before Home is created.
		java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
		Thread busy = new Thread(() -> {
			synchronized (AppHost.server) {
				held.countDown();
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
			}
		});
		busy.start();
		held.await();
		Activity home = Robolectric.buildActivity(Home.class, next).create().get();
		// The thread is still holding the monitor, so Home's create returned without waiting for
		// the profile.
		assertTrue(busy.isAlive());
		AppHost.settle();
		// After settle, the profile has arrived and the grid shows all six products.
		assertEquals(6, ((GridView) home.findViewById(R.id.gridview)).getAdapter().getCount());
	}

	/** The product screens pass the credentials on in the profile alone (the report's own file keeps no password), keep the user's remember choice, and forget them on closing. */
	@Test
	public void productScreensKeepCredentialsInTheProfileOnly() throws Exception {
		SharedPreferences profile = RuntimeEnvironment.getApplication().getSharedPreferences("profile", Context.MODE_PRIVATE);
		SharedPreferences analyzer = RuntimeEnvironment.getApplication().getSharedPreferences("analyzer", Context.MODE_PRIVATE);
		// Tapping Analyzer's row 1 must not write a password into the analyzer preferences.
		AppHost.tap(((Analyzer) AppHost.open("demo@example.com", "demo1234", 0)).getListView(), 1);
		assertFalse(analyzer.contains("pwd"));
		Activity observer = AppHost.open("demo@example.com", "demo1234", 3);
		assertFalse(analyzer.contains("pwd"));
		// Observer's menu item 0 and Contact's menu item 3 open their sub-screens, which receive
		// the credentials too.
		shadowOf(observer).clickMenuItem(0);
		AppHost.follow();
		Activity contact = AppHost.open("demo@example.com", "demo1234", 4);
		shadowOf(contact).clickMenuItem(3);
		AppHost.follow();
		assertTrue(observer.getPreferences(Context.MODE_PRIVATE).getAll().isEmpty());
		assertTrue(contact.getPreferences(Context.MODE_PRIVATE).getAll().isEmpty());
		// A default of true is used, so false means the profile really stores remember as off,
		// kept from the account's own choice.
		assertFalse(profile.getBoolean("remember", true));
		AppHost.back();
		// After back, the password in the profile is an empty string, not a missing key.
		assertEquals("", profile.getString("pwd", null));
	}
}
