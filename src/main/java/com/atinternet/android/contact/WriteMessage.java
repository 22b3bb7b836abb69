/*
 * Lets the user write a new ticket for one of their sites. On a first start a background thread
 * fetches analyzer sites, then mobile sites, into two parallel lists and preselects the site whose
 * id matches the "defaultSite" preference. After a rotation, getStateChangeData restores the
 * retained lists, so getSites can skip the requests; it must run before getSites. updateUI fills
 * the spinner and arms the send button, and sendMessage posts the text with the chosen site id and
 * a language derived from the locale. Worker threads post _rUpdate or _rShowError to _handler, and
 * the single _thread field holds whichever thread started last, which onPause interrupts.
 */
package com.atinternet.android.contact;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.atinternet.android.R;
import com.atinternet.android.data.Sites;
import com.atinternet.android.home.ATLogin;
import com.atinternet.android.webservice.SoapFaultException;
import com.atinternet.android.webservice.noInternetConnectionException;
import com.atinternet.tag.ATParams;
import com.atinternet.tag.ATTag;

import java.io.IOException;
import java.util.Vector;

import org.apache.http.client.ClientProtocolException;

/**
 * 
 *Provides a solution to write a ticket to ATInternet
 */
public class WriteMessage extends ContactActivity {
	
	private Handler _handler;
	private Runnable _rUpdate;
	private Runnable _rShowError;
	private Thread _thread;
	/**
	 * Kept parallel with _idsSites: the label and the id of one site share an index, which is also
	 * its spinner position.
	 */
	private Vector<String> _labelsSites; /** list of label sites*/
	private Vector<String> _idsSites;		/** list of ids sites*/
	private Spinner _spinnerSite;
	
	public static ATTag attag=null;

	private Sites _sites;
	/**
	 * True only when lists retained from a configuration change came back in getStateChangeData.
	 */
	private boolean _orientationChanged;
	private boolean _sending=false;
	private String _defaultSite; /** Id of the default site */
	/**
	 * Stays 0 when no loaded id matches _defaultSite, so the first site is preselected.
	 */
	private int _selected; /** Position of the default site */

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.writeticket);
		attag=ATTag.init(
				this, 
				ATLogin.SUBDOMAIN, 
				ATLogin.SITEID, 
				ATLogin.SUBSITE, 
				ATTag.OfflineMode.OfflineModeRequired);
		ATParams atp = new ATParams();
		atp.setPage("Messages::New");
		atp.put("an", this.getSharedPreferences("profile", MODE_PRIVATE).getString("numClient","0"));
		atp.xt_sendTag();
		_handler = new Handler();
		initHandler();
		// This must precede getSites, which reads _orientationChanged and _labelsSites to decide
		// whether to reload.
		getStateChangeData();
		getSites();
		TextView mail = (TextView) findViewById(R.id.login);
		mail.setText(_user.getLogin());
    }

	/**
	 * Runs on the UI thread, either posted after loading or called directly after a rotation, and
	 * rebuilds the spinner from the current _labelsSites each time.
	 */
	protected void updateUI()
	{
		closeDialog();
        _spinnerSite = (Spinner) findViewById(R.id.spinner);
        _spinnerSite.setPrompt(getString(R.string.site));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, _labelsSites);
		_spinnerSite.setAdapter(adapter);
		_spinnerSite.setSelection(_selected);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Button submit =  (Button)findViewById(R.id.send);
		submit.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  // This guards against double taps. _sending is reset only for an empty message,
				  // since otherwise the activity finishes or the error screen is shown.
				  if (!_sending) {
					  _sending=true;
					  sendMessage();
				  }
			  }
		});
	}
	
	/**
	 * The loaded site lists are kept across rotation so getSites() can skip the two web requests.
	 * Lists still being filled by the loading thread are not kept, and the next screen loads its own.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		if (_thread != null && _thread.isAlive())
			return null;
		_sites = new Sites();
		_sites.setLabelsSites(_labelsSites);
		_sites.setIdsSites(_idsSites);
		return _sites;
	}

	
	protected void getStateChangeData() {
		// Returns null on a first start, leaving _orientationChanged false so getSites loads from
		// the web service.
		Sites data = (Sites) getLastNonConfigurationInstance();
		if (data != null) {
			_orientationChanged = true;
			_labelsSites = data.getLabelsSites();
			_idsSites = data.getIdsSites();
		} 
	}
	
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
	
	protected void sendMessage() {
	    final EditText txtMessage = (EditText) findViewById(R.id.message);
	    // _idsSites and _labelsSites are parallel vectors, so the spinner position indexes the id
	    // directly. With no site loaded nothing is selected, and no site id is sent.
	    final String siteId = _spinnerSite.getSelectedItemPosition() < 0 ? null : _idsSites.get(_spinnerSite.getSelectedItemPosition());
		if(txtMessage.getText().toString().equals("")) {
			Toast.makeText( this, R.string.emptymessage, Toast.LENGTH_LONG).show();
			_sending=false;
		} else {
		    _thread = new Thread() {@Override public void run() { 
		    	final String language;
		    	try {
	    			// Locale.toString gives strings such as "en_GB" or "fr_CA": "en_GB" maps to
	    			// "Anglais" and "fr_CA" to "Francais", and any other locale, such as "de_DE",
	    			// falls back to "Anglais".
	    			String loc =WriteMessage.this.getResources().getConfiguration().locale.toString();
	    			if(loc.equals("en") || loc.startsWith("en_"))
	    				language = "Anglais";
	    			else if (loc.equals("fr") || loc.startsWith("fr_"))
						language ="Francais";
	    			else
	    				language ="Anglais";
					// siteId was captured on the UI thread before the thread started, and may be
					// null.
					_webServiceCaller.sendMessage(siteId,txtMessage.getText().toString(),language);
					// The activity closes only once the message is sent, so a failure is shown on it.
					// finish() triggers onPause, which interrupts this thread. An interrupt during
					// this sleep lands in the InterruptedException catch.
					WriteMessage.this.finish();
					Thread.sleep( 5000 );
				} 
				catch (SoapFaultException e) {
					// A SOAP fault shows the "faultstring" of the parsed response, while the
					// connection-type failures share one message.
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
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	    	}};
	    	_thread.start();
    	}
	}
	
	private void getSites() {
		// Retained lists are reused only when non-empty, so a rotation after an empty load
		// requests the sites again.
		if(_orientationChanged ==true && !_labelsSites.isEmpty()) {
			updateUI();
		} else {
			showLoadingDialog();
			// With no stored default the value is null, equals(null) never matches, and _selected
			// stays at its current value.
			_defaultSite = this.getSharedPreferences("profile", MODE_PRIVATE).getString("defaultSite",null);
			_thread = new Thread() { @Override public void run() {
					try {
						// New vectors are created on the worker thread, replacing any retained
						// ones before results are appended.
						_labelsSites= new Vector<String>();
						_idsSites=new Vector<String>();
						// Analyzer sites are appended first and mobile sites after them, into the
						// same lists, so mobile sites follow in the spinner.
						_webServiceCaller.requestAnalyzerSite();
						addSitesContainedInParsedData();
						_webServiceCaller.requestMobileSite();
						addSitesContainedInParsedData();
					}
					catch (SoapFaultException e) {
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
					// Posted after the try as well as after a failure, so the spinner is built
					// from whatever sites were loaded.
					_handler.post(_rUpdate);
			}};
			_thread.start();
		} 
	}

	/**
	 * The first site sits under "AT_Site" and further ones under "AT_Site1", "AT_Site2" and so on,
	 * until a key is missing. The first match sets _selected to size-1 after the add, while the
	 * loop sets it to size before the add; with 3 sites already loaded and the default in
	 * "AT_Site2", the lists grow to 4 and then 5, so _selected becomes 5, the index that id then
	 * takes.
	 */
	protected void addSitesContainedInParsedData() {
		_dataAccessor.setRawdata(_webServiceCaller.getResponseHandler().getParsedData());
		if (_dataAccessor.containsKey("AT_Site"))
		{
			_labelsSites.add(_dataAccessor.getAttribute("AT_Site","label"));
			_idsSites.add(_dataAccessor.getAttribute("AT_Site","id"));
			if(_dataAccessor.getAttribute("AT_Site","id").equals(_defaultSite))
				_selected=_labelsSites.size()-1;
			for (int i=1; _dataAccessor.containsKey("AT_Site"+i); i++)
			{
				if(_dataAccessor.getAttribute("AT_Site"+i,"id").equals(_defaultSite))
					_selected=_labelsSites.size();
				_labelsSites.add(_dataAccessor.getAttribute("AT_Site"+i,"label"));
				_idsSites.add(_dataAccessor.getAttribute("AT_Site"+i,"id"));
			}
		}
	}
	
	protected void addBuzzSitesContainedIdParsedData()
	{
		_dataAccessor.setRawdata(_webServiceCaller.getResponseHandler().getParsedData());
		_labelsSites.add(_dataAccessor.getAttribute("AT_Site","label"));
		_idsSites.add(_dataAccessor.getAttribute("AT_Site","label"));
		for (int i=1; _dataAccessor.containsKey("AT_site"+i); i++)
		{
			_labelsSites.add(_dataAccessor.getAttribute("AT_Site"+i,"label"));
			_idsSites.add(_dataAccessor.getAttribute("AT_Site"+i,"label"));
		}
	}

	@Override
    public void onPause() {
        super.onPause();
        // Interrupts the loading or sending thread, whichever started last, since both are stored
        // in _thread.
        if (_thread != null)
        	_thread.interrupt();
    }

}
