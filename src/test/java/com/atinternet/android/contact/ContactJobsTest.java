/*
 * Drives the Contact screen through what a user does with it: listing tickets, opening one in a
 * dialog, replying, writing a new one, and sending while offline. Each test reaches Contact from
 * Home's grid item 4 through AppHost.open. AppHost.settle lets background calls finish before
 * views are read. AppHost.follow gives the screen a click started, and AppHost.back returns to
 * Contact, whose list then shows the server's new state. The last two tests drive TicketAdapter
 * and dialogAdapter directly with hand-built data, with no server involved.
 */
package com.atinternet.android.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.atinternet.android.AppHost;
import com.atinternet.android.R;
import com.atinternet.android.data.Message;
import com.atinternet.android.data.Ticket;
import com.atinternet.android.webservice.WebServiceCaller;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** The message box from Home's Contact item, against the stand-in server. */
public class ContactJobsTest extends AppHost {

	/**
	 * Position 4 in Home's grid is the Contact item, so the cast holds as long as AppHost.open
	 * returns the screen that item starts.
	 */
	private static Contact contact(String p_login, String p_password) throws Exception {
		return (Contact) AppHost.open(p_login, p_password, 4);
	}

	/** Each row as shown: number, date, state, and "new" when drawn in bold. */
	private static String rows(Contact p_contact) {
		ListView list = p_contact.getListView();
		StringBuilder out = new StringBuilder();
		// Each row is built fresh with a null convertView, so the text reflects how the adapter
		// binds that position and not what the ListView happens to have laid out.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView id = (TextView) row.findViewById(R.id.ticketid);
			// The "new" mark relies on reference equality with Typeface.DEFAULT_BOLD, so only an
			// id view given exactly that typeface counts as unread.
			out.append(id.getText()).append(' ').append(((TextView) row.findViewById(R.id.ticketdate)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.ticketstate)).getText()).append(id.getTypeface() == Typeface.DEFAULT_BOLD ? " new\n" : "\n");
		}
		return out.toString();
	}

	/** Opens the ticket dialog's Reply screen, as the user does from its menu. */
	private static Activity reply(Contact p_contact, int p_position) throws Exception {
		// The clicked view is null; position and id are passed as the same number, which is all
		// the item listener needs to pick the ticket.
		p_contact.getListView().performItemClick(null, p_position, p_position);
		AppHost.settle();
		// After settle, the dialog showing the ticket is the latest one, because the click opens
		// it once the messages have loaded.
		Dialog dialog = ShadowDialog.getLatestDialog();
		RoboMenu menu = new RoboMenu(p_contact);
		// The options menu is built into a RoboMenu so its items exist, and the item with id 4 is
		// the Reply entry; AppHost.follow then returns the activity it started.
		dialog.onCreateOptionsMenu(menu);
		dialog.onMenuItemSelected(0, menu.findItem(4));
		return AppHost.follow();
	}

	private static String lastMessage(Dialog p_dialog) {
		ListView messages = (ListView) p_dialog.findViewById(android.R.id.list);
		return ((Message) messages.getAdapter().getItem(messages.getAdapter().getCount() - 1)).getText();
	}

	@Test
	public void ticketListNewestFirst() throws Exception {
		// All three rows are bold at first because each ticket starts with unread messages, and
		// they are listed newest first.
		assertEquals("9021 May 20, 2025 Answered new\n9011 Apr 10, 2025 In progress new\n9001 Mar 4, 2025 Answered new\n",
				rows(contact("demo@example.com", "demo1234")));
	}

	@Test
	public void noTicketGivesToast() throws Exception {
		contact("basic", "basic1234");
		// An account with no tickets gets the noticket toast in place of a list.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.noticket), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void readingTicketsMarksThemReadAndLowersTheNotification() throws Exception {
		Contact contact = contact("demo@example.com", "demo1234");
		ShadowNotificationManager notifications = shadowOf((NotificationManager) contact.getSystemService(Context.NOTIFICATION_SERVICE));
		// Notification 0 carries the unread count. It starts at 4 and reads 2 after the first
		// ticket is opened, so that ticket held two unread messages.
		assertTrue(shadowOf(notifications.getNotification(0)).getContentText().toString().contains(" 4 "));
		contact.getListView().performItemClick(null, 0, 0);
		AppHost.settle();
		assertEquals("You are welcome. We close the ticket.", lastMessage(ShadowDialog.getLatestDialog()));
		assertTrue(shadowOf(notifications.getNotification(0)).getContentText().toString().contains(" 2 "));
		// The opened row loses its " new" suffix, and its state text is unchanged.
		assertTrue(rows(contact).startsWith("9021 May 20, 2025 Answered\n"));
		contact.getListView().performItemClick(null, 1, 1);
		contact.getListView().performItemClick(null, 2, 2);
		AppHost.settle();
		// Once every ticket has been opened, the notification is cancelled rather than left
		// showing zero.
		assertNull(notifications.getNotification(0));
		// Asking the server directly, with a null context, shows the reads were recorded on the
		// server and not only in the list.
		WebServiceCaller server = new WebServiceCaller(null);
		server.setLogin("demo@example.com");
		server.setPassword("demo1234");
		server.requestNewTicketsNumber();
		// Parsed data is keyed by result element name, and the element's text sits under "char".
		assertEquals("0", server.getResponseHandler().getParsedData().get("AT_get_NewMessageNumberResult").get("char"));
	}

	@Test
	public void replyFromTheTicketDialog() throws Exception {
		Contact contact = contact("demo@example.com", "demo1234");
		contact.getListView().performItemClick(null, 2, 2);
		AppHost.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		RoboMenu menu = new RoboMenu(contact);
		dialog.onCreateOptionsMenu(menu);
		dialog.onMenuItemSelected(0, menu.findItem(4));
		// The Reply screen comes from the dialog's menu, just as in the reply helper.
		Activity reply = AppHost.follow();
		((EditText) reply.findViewById(R.id.message)).setText("It is fine now.");
		reply.findViewById(R.id.send).performClick();
		// Sending runs in the background, so settle must come before isFinishing is checked.
		AppHost.settle();
		assertTrue(reply.isFinishing());
		AppHost.back();
		// Replying moves the last ticket's state from Answered to In progress once Contact has
		// reloaded its list after back.
		assertTrue(rows(contact).endsWith("9001 Mar 4, 2025 In progress\n"));
		contact.getListView().performItemClick(null, 2, 2);
		AppHost.settle();
		assertEquals("It is fine now.", lastMessage(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void writeNewTicket() throws Exception {
		Contact contact = contact("demo@example.com", "demo1234");
		// Contact's menu item 3 opens the screen for writing a new ticket.
		shadowOf(contact).clickMenuItem(3);
		Activity write = AppHost.follow();
		Spinner sites = (Spinner) write.findViewById(R.id.spinner);
		// The site spinner is filled from the account's sites, and the login field is prefilled
		// with the current login.
		assertEquals("Main site Online shop Mobile site", sites.getAdapter().getItem(0) + " " + sites.getAdapter().getItem(1) + " " + sites.getAdapter().getItem(2));
		assertEquals("demo@example.com", ((TextView) write.findViewById(R.id.login)).getText().toString());
		// An empty message is refused at once with the emptymessage toast, and the screen stays
		// open; this check needs no settle.
		write.findViewById(R.id.send).performClick();
		assertEquals(write.getString(R.string.emptymessage), ShadowToast.getTextOfLatestToast());
		assertFalse(write.isFinishing());
		((EditText) write.findViewById(R.id.message)).setText("Can I export the Pages analysis?");
		write.findViewById(R.id.send).performClick();
		AppHost.settle();
		AppHost.back();
		// The new ticket comes back from the server and sorts to the top, so the list grows from
		// three rows to four.
		assertTrue(rows(contact).startsWith("9026 "));
		assertEquals(4, contact.getListView().getAdapter().getCount());
	}

	@Test
	public void replyToATicketOpenedAgain() throws Exception {
		Contact contact = contact("demo@example.com", "demo1234");
		// Opening positions 0 and 2 first marks them read before the reply goes to position 0.
		contact.getListView().performItemClick(null, 0, 0);
		contact.getListView().performItemClick(null, 2, 2);
		Activity reply = reply(contact, 0);
		((EditText) reply.findViewById(R.id.message)).setText("Green here too.");
		reply.findViewById(R.id.send).performClick();
		AppHost.settle();
		AppHost.back();
		contact.getListView().performItemClick(null, 0, 0);
		assertEquals("Green here too.", lastMessage(ShadowDialog.getLatestDialog()));
		contact.getListView().performItemClick(null, 2, 2);
		// The reply lands on the ticket picked in reply, not on the last one whose dialog was
		// opened, which keeps the server's last message.
		assertEquals("Could you confirm that it is fine on your side?", lastMessage(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void replyWhileOfflineIsNotTakenAsSent() throws Exception {
		Activity reply = reply(contact("demo@example.com", "demo1234"), 2);
		// server is inherited from AppHost; stopping it makes the next send fail to connect.
		server.stop();
		((EditText) reply.findViewById(R.id.message)).setText("It is fine now.");
		reply.findViewById(R.id.send).performClick();
		AppHost.settle();
		assertEquals(reply.getString(R.string.connection), ShadowToast.getTextOfLatestToast());
		assertFalse(reply.isFinishing());
		// No result intent is set, so Contact cannot take the failed message as sent.
		assertNull(shadowOf(reply).getResultIntent());
	}

	/** Offline, no site loads and the message cannot go: the screen stays and says so. */
	@Test
	public void writeWhileOffline() throws Exception {
		Contact contact = contact("demo@example.com", "demo1234");
		// The server is stopped before the write screen opens, so its site list load fails too.
		server.stop();
		shadowOf(contact).clickMenuItem(3);
		Activity write = AppHost.follow();
		((EditText) write.findViewById(R.id.message)).setText("Can I export the Pages analysis?");
		write.findViewById(R.id.send).performClick();
		AppHost.settle();
		assertEquals(write.getString(R.string.connection), ShadowToast.getTextOfLatestToast());
		assertFalse(write.isFinishing());
	}

	/** Tickets whose date is missing or not year-month-day first sort first, and their rows show today's date. */
	@Test
	public void ticketsWithoutAReadableDate() throws Exception {
		Vector<Ticket> tickets = new Vector<Ticket>();
		// There are two readable dates, one null, and one written day-first.
		for (String date : new String[] { "2025-03-04T09:12:00", null, "2025-05-20T10:00:00", "20/05/2025" }) {
			Ticket t = new Ticket();
			t.setDate(date);
			t.setState("Read");
			tickets.add(t);
		}
		// After sorting, the two unreadable dates take positions 0 and 1, and the readable ones
		// follow, newer before older.
		Collections.sort(tickets);
		assertEquals("2025-05-20T10:00:00 2025-03-04T09:12:00", tickets.get(2).getDate() + " " + tickets.get(3).getDate());
		TicketAdapter rows = new TicketAdapter(RuntimeEnvironment.getApplication(), tickets);
		// Rows 0 and 1 are the unreadable ones, so both show today's date in the default locale's
		// MEDIUM format.
		for (int i = 0; i < 2; i++)
			assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date()),
					((TextView) rows.getView(i, null, null).findViewById(R.id.ticketdate)).getText().toString());
	}

	/** A message without text or date, bound to a recycled row, does not keep the previous message's text. */
	@Test
	public void messageWithoutTextOnARecycledRow() throws Exception {
		Vector<Message> messages = new Vector<Message>();
		for (String text : new String[] { "We are looking into it.", null }) {
			Message m = new Message();
			m.setText(text);
			m.setState("Response");
			// The second message has both a null text and a null sent date.
			m.setSentDate(text == null ? null : "2025-05-20T10:45:00");
			messages.add(m);
		}
		dialogAdapter adapter = new dialogAdapter(RuntimeEnvironment.getApplication(), messages);
		// Position 1 is bound onto the view already built for position 0, as a ListView does when
		// it recycles a row, so a stale text would show here.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals("", ((TextView) row.findViewById(R.id.message)).getText().toString());
	}
}
