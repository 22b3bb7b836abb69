package com.atinternet.android;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, from its launcher, and prints what the screen shows.
 * With -Dlogin=… -Dpassword=… it logs in as a user would and prints the next screen.
 * Not part of the test run: see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost.boot();
		System.out.println("stand-in service at " + AppHost.server.url());
		Activity screen = AppHost.launch();
		System.out.println(AppHost.screen(screen));
		String login = System.getProperty("login");
		if (login != null) {
			((EditText) screen.findViewById(R.id.login)).setText(login);
			((EditText) screen.findViewById(R.id.password)).setText(System.getProperty("password", ""));
			screen.findViewById(R.id.login_button).performClick();
			AppHost.settle();
			Activity next = AppHost.follow();
			System.out.println(AppHost.screen(next == null ? screen : next));
		}
		AppHost.shutdown();
	}
}
