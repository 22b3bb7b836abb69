/*
 * Lets the user type a reply to an existing ticket and sends it to the web service on a background
 * thread. onCreate records a page tag, prepares the Handler runnables and wires the send button to
 * sendMessage. sendMessage reads the ticket id and language from the launching intent and calls
 * the web service off the UI thread. It then posts _rUpdate, which closes the dialog and finishes,
 * or _rShowError back through _handler. onPause interrupts the worker thread.
 */
package com.atinternet.android.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.atinternet.android.R;
import com.atinternet.android.home.ATLogin;
import com.atinternet.android.webservice.SoapFaultException;
import com.atinternet.android.webservice.noInternetConnectionException;
import com.atinternet.tag.ATParams;
import com.atinternet.tag.ATTag;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * 
 *Provides a solution to answer for a ticket
 */
public class ReplyTicket extends ContactActivity {

	private Handler _handler;
	private Runnable _rUpdate;
	private Runnable _rShowError;
	private Thread _thread;
	public static ATTag attag = null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer);

	    // The page tag names this screen "Messages::Answer" and sends the client number stored in
	    // the "profile" preferences under "an", or "0" when none is stored.
	    attag = ATTag.init(
				this,
				ATLogin.SUBDOMAIN,
				ATLogin.SITEID,
				ATLogin.SUBSITE, 
				ATTag.OfflineMode.OfflineModeRequired);
		ATParams atp = new ATParams();
		atp.setPage("Messages::Answer");
		atp.put("an", this.getSharedPreferences("profile", MODE_PRIVATE).getString("numClient","0"));
	    atp.xt_sendTag();
	    
		_handler = new Handler();
		initHandler();

		Button submit = (Button) findViewById(R.id.send);
		submit.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		          sendMessage();
		      }
		});

    }

	protected void updateUI() {
		closeDialog();
		this.finish();
	}
	
	/**
	 * Runs from onCreate on the UI thread, so the Handler made here is bound to the main looper
	 * and the runnables posted from the worker thread run updateUI and showError there.
	 */
	private void initHandler() {
		_handler = new Handler();
		_rUpdate = new Runnable() {

			@Override
			public void run() {
				updateUI();
			}
		};
		_rShowError = new Runnable() {

			@Override
			public void run() {
				showError();
			}
		};
	}

	@Override
	public boolean onCreateOptionsMenu(Menu p_menu) {
		super.onCreateOptionsMenu(p_menu);
				// Item id 1 is the only entry this screen adds, after whatever the parent menu
				// holds.
				p_menu.add(0, 1, 0, getString(R.string.answer)).setIcon(R.drawable.replyon);
		return true;
	}
	
	protected void sendMessage() {
		// The launching intent must carry both extras, as ShowMessageDialog's reply item supplies
		// them along with request code 1.
		final String ticketid = getIntent().getExtras().getString("ticketid");
		final String language = getIntent().getExtras().getString("language");
	    final EditText mes = (EditText) findViewById(R.id.message);
	    
	    // Each failure branch stores the text to show in _error before posting _rShowError, so
	    // showError reads it on the main thread after the worker has written it.
	    _thread = new Thread() {@Override public void run() { 
	    	try {
	    		_webServiceCaller.answerMessage(ticketid,mes.getText().toString(),language);
	    		// Only a sent reply gives the result code 1 and the typed text under "msg", and closes
	    		// the activity, which delivers that result.
	    		setResult(1, new Intent().putExtra("msg", mes.getText().toString()));
	    		_handler.post(_rUpdate);
			} 
			catch (SoapFaultException e) {
				// For a SOAP fault the shown text is the "faultstring" entry of the parsed
				// response, while the three connection-type failures all show the same connection
				// string.
				_dataAccessor.setRawdata(_webServiceCaller.getResponseHandler().getParsedData());
				_error = _dataAccessor.getChar("faultstring");
				_handler.post(_rShowError);
			}
			catch (noInternetConnectionException e) {
				_error = getString(R.string.connection);
				_handler.post(_rShowError);
			}
			catch (ClientProtocolException e) {
				_error = getString(R.string.connection);
				_handler.post(_rShowError);
			}
			catch (IOException e) {
				_error = getString(R.string.connection);
				_handler.post(_rShowError);
			}
    	}};
    	_thread.start();
    }
	
	@Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen, including through finish() in updateUI, interrupts a send still in
        // progress.
        if (_thread != null)
        	_thread.interrupt();
    }
	
	
}
