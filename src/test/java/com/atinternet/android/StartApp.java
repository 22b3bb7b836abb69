/*
 * A manual entry point run as a JUnit test: it reads system properties to decide how far to drive
 * the app, and it prints each screen reached as text through AppHost.screen.
 */
package com.atinternet.android;

import android.app.Activity;
import android.widget.GridView;

import org.junit.Test;

/**
 * Starts the app in its host, from its launcher, and prints what the screen shows.
 * With -Dlogin=… -Dpassword=… it logs in as a user would and prints the next screen;
 * with -Dopen=N too, it then taps Home's item N (from 0) and prints the screen that opens.
 * Not part of the test run: see the README.
 */
public class StartApp extends AppHost {

	@Test
	public void start() throws Exception {
		System.out.println("stand-in service at " + server.url());
		String login = System.getProperty("login");
		if (login == null)
			System.out.println(screen(launch()));
		else {
			Activity screen = login(login, System.getProperty("password", ""));
			System.out.println(screen(screen));
			// Integer.getInteger gives null when the property is missing or not a number, and that
			// skips the tap.
			Integer item = Integer.getInteger("open");
			if (item != null) {
				Activity next = tap((GridView) screen.findViewById(R.id.gridview), item);
				System.out.println(screen(next == null ? screen : next));
			}
		}
	}
}
