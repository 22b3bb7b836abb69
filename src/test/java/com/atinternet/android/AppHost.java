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
import android.widget.ImageView;
import android.widget.TextView;

import com.atinternet.android.webservice.WebServiceCaller;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import soapstub.StubServer;

/** The host's part, as a phone does it: the stand-in server, permissions, the launcher, the app's threads. */
public class AppHost {

	public static StubServer server;

	/** Starts the stand-in server, points the app at it and grants what the manifest asks. */
	public static void boot() throws Exception {
		server = StubServer.start(0);
		WebServiceCaller.URL = server.url();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
	}

	public static void shutdown() {
		server.stop();
	}

	/** Resolves the launcher intent and starts that activity. */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Starts the activity that the intent names and lets its work finish. */
	public static Activity start(Intent p_intent) throws Exception {
		Class<? extends Activity> target = Class.forName(p_intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(target, p_intent).setup().get();
		settle();
		return activity;
	}

	/** Starts the activity that the app asked for last, if any. */
	public static Activity follow() throws Exception {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return next == null ? null : start(next);
	}

	/** Runs the main looper until the app's own threads have ended and nothing is left to run. */
	public static void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!appThreadAlive())
				break;
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean appThreadAlive() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			if (thread.getKey() != Thread.currentThread())
				for (StackTraceElement frame : thread.getValue())
					if (frame.getClassName().startsWith("com.atinternet.android."))
						return true;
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
		if (p_view.getVisibility() != View.VISIBLE)
			return;
		String name = p_view.getId() > 0 && (p_view.getId() >>> 24) == 0x7f
				? p_view.getResources().getResourceEntryName(p_view.getId()) : "";
		if (p_view instanceof TextView && (((TextView) p_view).getText().length() > 0 || p_view instanceof CompoundButton || !name.isEmpty()))
			p_out.append(p_indent).append(p_view.getClass().getSimpleName()).append(' ').append(name).append(": ")
					.append(((TextView) p_view).getText()).append(p_view instanceof CompoundButton && ((CompoundButton) p_view).isChecked() ? " [on]" : "").append('\n');
		else if (p_view instanceof ImageView && !name.isEmpty())
			p_out.append(p_indent).append("ImageView ").append(name).append(((ImageView) p_view).getDrawable() == null ? " (empty)" : "").append('\n');
		else if (p_view instanceof AdapterView && !name.isEmpty())
			p_out.append(p_indent).append(p_view.getClass().getSimpleName()).append(' ').append(name).append('\n');
		if (p_view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) p_view).getChildCount(); i++)
				dump(((ViewGroup) p_view).getChildAt(i), p_indent + "  ", p_out);
	}
}
