/*
 * Base for Robolectric tests that drive the app the way a user would. boot() starts a StubServer
 * for each test and points WebServiceCaller at it. The static helpers then launch screens, tap and
 * go back while keeping their own stack of activity controllers, and every step ends in settle()
 * so the app's worker threads finish and the work they posted runs. screen() renders the visible
 * views as text for asserting and printing.
 */
package com.atinternet.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.atinternet.android.webservice.WebServiceCaller;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import soapstub.StubServer;

/** The host's part, as a phone does it: the stand-in server, permissions, the launcher, the app's threads. Tests extend it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

	/**
	 * This is static so subclasses can stop it during a test, which the app then meets as no
	 * connection.
	 */
	public static StubServer server;
	/** The started screens, the one in front first: a new one pauses the one in front, as on a phone. */
	private static java.util.ArrayDeque<ActivityController<? extends Activity>> shown = new java.util.ArrayDeque<>();

	/** Starts the stand-in server, points the app at it and grants what the manifest asks. */
	@Before
	public void boot() throws Exception {
		// The stack is static, so it must be emptied before each test.
		shown.clear();
		server = StubServer.start(0);
		// This is set before any screen starts, so the first request already goes to this server.
		WebServiceCaller.URL = server.url();
		Application app = RuntimeEnvironment.getApplication();
		// Grants exactly the permissions the manifest requests, so checks against them succeed.
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
	}

	@After
	public void shutdown() {
		server.stop();
	}

	/** Resolves the launcher intent and starts that activity. */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Types the login and password on the launcher's screen and presses its button, as a user does; gives the screen shown then. */
	public static Activity login(String p_login, String p_password) throws Exception {
		Activity screen = launch();
		((EditText) screen.findViewById(R.id.login)).setText(p_login);
		((EditText) screen.findViewById(R.id.password)).setText(p_password);
		screen.findViewById(R.id.login_button).performClick();
		settle();
		Activity next = follow();
		// When the app starts no screen, the login screen itself is returned.
		return next == null ? screen : next;
	}

	/** Taps an item of a grid or list as the user does; starts the screen that the app asks for then, if any. */
	public static Activity tap(AdapterView<?> p_view, int p_position) throws Exception {
		// A row that is laid out is used as it is; otherwise the adapter builds one, so positions
		// off screen can be tapped too. The position also serves as the id.
		View item = p_view.getChildAt(p_position) != null ? p_view.getChildAt(p_position) : p_view.getAdapter().getView(p_position, null, p_view);
		p_view.performItemClick(item, p_position, p_position);
		settle();
		return follow();
	}

	/** Logs in and taps Home's item p_item (Analyzer, Mobile when allowed, Buzz, Observer, Contact, Favourites). */
	public static Activity open(String p_login, String p_password, int p_item) throws Exception {
		return tap((AdapterView<?>) login(p_login, p_password).findViewById(R.id.gridview), p_item);
	}

	/** Starts the activity that the intent names and lets its work finish. */
	public static Activity start(Intent p_intent) throws Exception {
		// The intent must name an explicit component, whose class is loaded by name.
		Class<? extends Activity> target = Class.forName(p_intent.getComponent().getClassName()).asSubclass(Activity.class);
		if (!shown.isEmpty())
			shown.peek().pause();
		// setup() takes the new activity through create, start and resume, so it becomes the one
		// in front.
		shown.push(Robolectric.buildActivity(target, p_intent).setup());
		settle();
		return shown.peek().get();
	}

	/** Closes the top screen as a phone does when it finishes: the screen below gets its result and comes back. */
	public static Activity back() throws Exception {
		// A screen must be below this one: the popped one is paused, stopped and destroyed before
		// the one below is resumed.
		Activity closed = shown.pop().pause().stop().destroy().get();
		if (shadowOf(closed).getResultIntent() != null)
			shadowOf(shown.peek().get()).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
		shown.peek().resume();
		settle();
		return shown.peek().get();
	}

	/** Starts the activity that the app asked for last, if any. */
	public static Activity follow() throws Exception {
		// Each call consumes one recorded start, so a second call gives the start after it, or
		// null.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return next == null ? null : start(next);
	}

	/** Runs the main looper until the app's own threads have ended and nothing is left to run. */
	public static void settle() throws InterruptedException {
		// The 20-second limit bounds a worker that never ends; settle then returns with it still
		// alive.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!appThreadAlive())
				break;
			Thread.sleep(20);
		}
		// A last idle runs what the threads posted just before they ended.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean appThreadAlive() {
		// The calling thread is skipped because the test code lives in the same package.
		for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			if (thread.getKey() != Thread.currentThread()) {
				// the app's threads are its own Thread subclasses: seen so even before their first frame
				if (thread.getKey().getClass().getName().startsWith("com.atinternet.android."))
					return true;
				for (StackTraceElement frame : thread.getValue())
					if (frame.getClassName().startsWith("com.atinternet.android."))
						return true;
			}
		return false;
	}

	/** What the screen shows: its texts and controls, and the dialog on top of it. */
	public static String screen(Activity p_activity) {
		StringBuilder out = new StringBuilder("== " + p_activity.getClass().getSimpleName() + "\n");
		dump(p_activity.getWindow().getDecorView(), "", out);
		if (ShadowToast.getLatestToast() != null)
			out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
			out.append("== dialog\n");
			dump(dialog.getWindow().getDecorView(), "", out);
		}
		return out.toString();
	}

	private static void dump(View p_view, String p_indent, StringBuilder p_out) {
		// Returning here also leaves out the whole subtree of a hidden view.
		if (p_view.getVisibility() != View.VISIBLE)
			return;
		// Only ids in the app's own resource space (top byte 0x7f) get a name, so framework ids
		// such as android.R.id.list print with an empty one.
		String name = p_view.getId() > 0 && (p_view.getId() >>> 24) == 0x7f
				? p_view.getResources().getResourceEntryName(p_view.getId()) : "";
		// Empty, unnamed texts are left out, but checkable buttons always print, with " [on]" when
		// checked.
		if (p_view instanceof TextView && (((TextView) p_view).getText().length() > 0 || p_view instanceof CompoundButton || !name.isEmpty()))
			p_out.append(p_indent).append(p_view.getClass().getSimpleName()).append(' ').append(name).append(": ")
					.append(((TextView) p_view).getText()).append(p_view instanceof CompoundButton && ((CompoundButton) p_view).isChecked() ? " [on]" : "").append('\n');
		else if (p_view instanceof ImageView && !name.isEmpty())
			p_out.append(p_indent).append("ImageView ").append(name).append(((ImageView) p_view).getDrawable() == null ? " (empty)" : "").append('\n');
		else if (p_view instanceof AdapterView && !name.isEmpty())
			p_out.append(p_indent).append(p_view.getClass().getSimpleName()).append(' ').append(name).append('\n');
		// Children are visited even when the group itself printed nothing, two spaces deeper.
		if (p_view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) p_view).getChildCount(); i++)
				dump(((ViewGroup) p_view).getChildAt(i), p_indent + "  ", p_out);
	}
}
