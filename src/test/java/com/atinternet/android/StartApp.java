package com.atinternet.android;

import android.app.Activity;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, from its launcher, and prints what the screen shows.
 * With -Dlogin=… -Dpassword=… it logs in as a user would and prints the next screen;
 * with -Dopen=N too, it then taps Home's item N (from 0) and prints the screen that opens.
 * Not part of the test run: see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost.boot();
		System.out.println("stand-in service at " + AppHost.server.url());
		String login = System.getProperty("login");
		if (login == null)
			System.out.println(AppHost.screen(AppHost.launch()));
		else {
			Activity screen = AppHost.login(login, System.getProperty("password", ""));
			System.out.println(AppHost.screen(screen));
			Integer item = Integer.getInteger("open");
			if (item != null) {
				GridView grid = (GridView) screen.findViewById(R.id.gridview);
				grid.performItemClick(grid.getChildAt(item), item, item);
				AppHost.settle();
				Activity next = AppHost.follow();
				System.out.println(AppHost.screen(next == null ? screen : next));
			}
		}
		AppHost.shutdown();
	}
}
