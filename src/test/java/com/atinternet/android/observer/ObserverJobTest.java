/*
 * Exercises the observer screen: the default monitor, switching monitors, refresh, a refresh after
 * a failed load, and an account with no monitors. Native graphics mode decodes the value images,
 * so bitmap comparisons test real pixels. The image helper assumes every value view holds a
 * BitmapDrawable.
 */
package com.atinternet.android.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.atinternet.android.AppHost;
import com.atinternet.android.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import soapstub.StubServer;

/** The observer screen from Home, against the stand-in server (real PNG decoding for the value images). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ObserverJobTest extends AppHost {

	private static Bitmap image(Activity p_screen, int p_id) {
		return ((BitmapDrawable) ((ImageView) p_screen.findViewById(p_id)).getDrawable()).getBitmap();
	}

	@Test
	public void defaultMonitorThenSpiderMonitorThenRefresh() throws Exception {
		Activity observer = open("demo@example.com", "demo1234", 3);
		Spinner monitors = (Spinner) observer.findViewById(R.id.monitorspinner);
		String screen = AppHost.screen(observer);
		assertEquals("Home page", monitors.getSelectedItem().toString());
		assertTrue(screen, screen.contains("Main site | http://www.example.com/") && screen.contains("Monitoring | "));
		// The first extra row is hidden for the default monitor.
		assertEquals(View.GONE, observer.findViewById(R.id.obsrow1).getVisibility());
		Bitmap homeValue = image(observer, R.id.leftvalue);

		monitors.setSelection(1);
		AppHost.settle();
		screen = AppHost.screen(observer);
		assertTrue(screen, screen.contains("Online shop | http://shop.example.com/checkout") && screen.contains("Last refresh: "));
		// The second monitor draws a value image whose pixels differ from the first's.
		assertFalse(homeValue.sameAs(image(observer, R.id.leftvalue)));
		for (int id : new int[] { R.id.loadingtimevalue, R.id.pageweightvalue, R.id.objectnbvalue, R.id.errornbvalue })
			assertTrue(image(observer, id).getWidth() > 0);

		Bitmap spiderValue = image(observer, R.id.leftvalue);
		observer.findViewById(R.id.refresh).performClick();
		AppHost.settle();
		// A refresh builds a new bitmap object with the same pixels, so the image is reloaded and
		// not reused.
		assertNotSame(spiderValue, image(observer, R.id.leftvalue));
		assertTrue(spiderValue.sameAs(image(observer, R.id.leftvalue)));
	}

	@Test
	public void refreshAgainAfterAFailedLoad() throws Exception {
		Activity observer = open("demo@example.com", "demo1234", 3);
		// The port is saved so the restarted server answers at the URL the screen already uses.
		int port = new java.net.URL(server.url()).getPort();
		server.stop();
		observer.findViewById(R.id.refresh).performClick();
		AppHost.settle();
		assertEquals(observer.getString(R.string.connection), ShadowToast.getTextOfLatestToast());
		server = StubServer.start(port);
		Bitmap before = image(observer, R.id.leftvalue);
		observer.findViewById(R.id.refresh).performClick();
		AppHost.settle();
		// Once the server is back, refresh replaces the image, so a failed load does not stop
		// later refreshes.
		assertNotSame(before, image(observer, R.id.leftvalue));
	}

	@Test
	public void accountWithoutMonitors() throws Exception {
		Activity observer = open("nomonitor", "nomonitor1234", 3);
		// Here productcheck shows as a toast, where Home shows it as a dialog.
		assertEquals(observer.getString(R.string.productcheck), ShadowToast.getTextOfLatestToast());
	}
}
