/*
 * Login screen that sends a page tag on creation, lets the user type credentials and toggle
 * remembering them, and authenticates on a background thread when the button is pressed. The
 * worker first fetches and stores the client number, then asks the shared caller to authenticate.
 * It reports back through a Handler made on the UI thread, to either updateResultsInUi or the
 * inherited showError. On success a location tag may be sent and Home opens with the credentials
 * as extras, while a rejected password only shows a toast.
 */
package com.atinternet.android.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.atinternet.android.R;
import com.atinternet.android.webservice.SoapFaultException;
import com.atinternet.android.webservice.noInternetConnectionException;
import com.atinternet.tag.ATParams;
import com.atinternet.tag.ATTag;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * Login activity.
 */
public class ATLogin extends ATHomeActivity {

    /** Thread instance for handling long operations. */
    private Thread _thread;
    /** View instance selected. */
    private EditText selectedView;
    /** EditText for user's name. */
    private EditText unameEditText;
    /** EditText for user's password. */
    private EditText passwordEditText;
    /**
     * Written by the worker thread with the authentication result and read by updateResultsInUi
     * once the posted runnable runs.
     */
    private boolean nextPage;


    public static String SUBDOMAIN="YOUR_SUBDOMAIN";
    public static String SITEID="YOUR_SITE_ID";
    public static String SUBSITE="";
    public static ATTag attag=null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on the UI thread, so runnables the worker posts to it run where views and
        // dialogs may be touched.
        final Handler mHandler=new Handler();
        attag = ATTag.init(this, SUBDOMAIN, SITEID, SUBSITE, ATTag.OfflineMode.OfflineModeRequired);
        ATParams atp = new ATParams();
        atp.setPage("Login");
        atp.xt_sendTag();
        final Runnable mUpdateResults = new Runnable() {
            @Override
            public void run() {
                updateResultsInUi();
            }
        };
        // Assigned here, before the click listener can start a worker that posts it.
        _rShowError = new Runnable() {
            @Override
            public void run() {
                showError();
            }
        };
    
	// Populates current user
	if (this.getIntent().getExtras() != null) {
	    this.getUserProfile(this.getIntent().getExtras());
	}
	setContentView(R.layout.login);

	Bitmap bkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.back);
	// The bitmap's nine-patch chunk lets the background stretch to the layout, with zero padding.
	NinePatchDrawable bkDrawable = new NinePatchDrawable(bkBitmap, bkBitmap.getNinePatchChunk(), new Rect(0, 0, 0, 0), null);
	findViewById(R.id.layoutlogin).setBackgroundDrawable(bkDrawable);
	// Remember button
	initToggleButton();
	// EditText
	initTextbox();

	Button go = (Button) findViewById(R.id.login_button);
	// Clicked auth button
	go.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// The user's fields are updated from the text boxes before the worker starts, so both
		// service calls use what was typed.
		final Context c = v.getContext();
		// Update current user infos
		_user.setPassword(passwordEditText.getText().toString());
		_user.setLogin(unameEditText.getText().toString());
		// Run a waiting dialog
		loadingDialog();
		_thread = new Thread() {
		    @Override
		    public void run() {
			// getNumClient runs before authenticate, so if it throws, no authentication is
			// attempted and the matching catch posts the error instead.
			try {
			    // get numClient and saves in preferences
			    getSharedPreferences("profile", Context.MODE_PRIVATE).edit()
				    .putString("numClient", getNumClient()).commit();
			    // authenticate the user
			    nextPage =authenticate(c);
			    mHandler.post(mUpdateResults);
			    
			} catch (SoapFaultException e) {
			    // if error authentication
			    _dataAccessor.setRawdata(caller.getResponseHandler().getParsedData());
			    // _error is set before posting, so showError, which runs later on the UI thread,
			    // toasts this text taken from the caller's last parsed response.
			    _error = _dataAccessor.getChar("faultstring");
			    mHandler.post(_rShowError);
			} catch (noInternetConnectionException e) {
			    // if no connection to internet
			    _error = getString(R.string.connection);
			    // Connection, protocol and I/O failures all show the same connection message.
			    mHandler.post(_rShowError);
			} catch (ClientProtocolException e) {
			    // if Http failed
			    _error = getString(R.string.connection);
			    mHandler.post(_rShowError);
			} catch (IOException e) {
			    // if response failed
			    _error = getString(R.string.connection);
			    mHandler.post(_rShowError);
			}
		    }
		};
		// Launch the connection thread
		_thread.start();
	    }
	});
    }
    
 
   protected void updateResultsInUi() {
       if (nextPage) {
           LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
           if(locationManager!=null) {
        		// Only enabled providers are listed; they are scanned from last to first, and the
        		// first one with a known last location supplies the tag, after which the loop
        		// stops; with none, no location tag is sent.
        		List<String> providers = locationManager.getProviders(true);

        		for(int i = providers.size()-1; i >= 0; i--) {
        			Location location = locationManager.getLastKnownLocation(providers.get(i));
        			if(location != null) {
        			    attag = ATTag.init(this, SUBDOMAIN, SITEID, SUBSITE, ATTag.OfflineMode.OfflineModeRequired);
        			    ATParams atp = new ATParams();
        	    		atp.setLocation(location.getLatitude(), location.getLongitude());
        	    		atp.xt_sendTag();
        				break;
        			}
        		}
        	}
    	    closeDialog();
    	    startActivity(getUserInfoIntent(getBaseContext(), Home.class));  
       }  
       else{    
    	   //if false displays the toast   
           Toast.makeText(getBaseContext(), getString(R.string.wrongpwd), Toast.LENGTH_LONG).show();;
       }
    // Runs in both branches, so the waiting dialog is gone whether login succeeded or not.
    closeDialog();
   }


    /** Runnable instance for communicating with the UI Main Thread. */
    private Runnable _rShowError;

    /** Initializes unameEditText & passwordEditText. */
    private void initTextbox() {
	// Login EditText
	unameEditText = (EditText) findViewById(R.id.login);
	// onCreateContextMenu casts the pressed view to EditText, so only EditTexts are registered for
	// it.
	registerForContextMenu(unameEditText);
	// Password EditText
	passwordEditText = (EditText) findViewById(R.id.password);
	registerForContextMenu(passwordEditText);
	// Fields are pre-filled only when the restored user chose to be remembered.
	if (_user.getRemember()) {
	    passwordEditText.setText(_user.getPassword());
	    unameEditText.setText(_user.getLogin());
	}
    }

    /**
     * Create a contextual menu.
     * @param v pressed view
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	super.onCreateContextMenu(menu, v, menuInfo);
	selectedView = (EditText) v;
	// The clear item, id 0, is offered only when the field has text and focus.
	if (!selectedView.getText().toString().equals("") && v.hasFocus())
	    menu.add(0, 0, 0, getString(R.string.clear));
    }

    /**
     * This hook is called whenever an item in a context menu is selected.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
	super.onContextItemSelected(item);
	// Item 0 is the only one added; for any other id nothing happens and true is still returned.
	switch (item.getItemId()) {
	    case 0: {
		selectedView.setText("");
		break;
	    }
	}
	return true;
    }

    /** Initializes the toggle button. */
    private void initToggleButton() {
	ToggleButton b = (ToggleButton) findViewById(R.id.oboffbutton);
	b.setChecked(_user.getRemember());
	b.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	    @Override
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the in-memory flag changes; saveUser writes it on the next pause or destroy.
		_user.setRemember(isChecked);
	    }
	});
    }

    /** Call numCLient web service. */
    private String getNumClient() throws ClientProtocolException, IOException, noInternetConnectionException, SoapFaultException {
	// Runs on the worker thread with the credentials set by the click handler, and may throw any
	// of the exceptions that handler catches.
	return caller.requestNumClient(_user.getLogin(), _user.getPassword());
    }

    /** Call the authentication web service. */
    private boolean authenticate(Context context) throws ClientProtocolException, IOException, SoapFaultException, noInternetConnectionException {
	// True lets updateResultsInUi open Home; false leads to the wrong-password toast.
	return caller.requestAuthentication(_user.getLogin(), _user.getPassword());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	return true;
    }

    @Override
    public void onPause() {
	super.onPause();
	// super.onPause saves the user first, and then a worker that is still running is interrupted.
	if (_thread != null)
	    _thread.interrupt();
    }


    @Override
    protected void onResume() {
        super.onResume();
		// Checked on every resume; any result other than SUCCESS shows the library's error dialog
		// for that code.
		int checkGooglePlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		if (checkGooglePlayServices != ConnectionResult.SUCCESS) {
			GooglePlayServicesUtil.getErrorDialog(checkGooglePlayServices, ATLogin.this, 1122).show();
		}
    }
}
