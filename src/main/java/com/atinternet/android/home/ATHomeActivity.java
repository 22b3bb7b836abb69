/*
 * Base activity that keeps the current user's login, password and remember flag in the activity's
 * own preferences, restoring them through loadUser in onCreate and writing them back through
 * saveUser on pause and destroy. Subclasses share one static WebServiceCaller, whose credentials
 * loadUser and initCaller copy from the user. Subclasses wrap their requests in the progress
 * dialog helpers, and showError closes the dialog, toasts _error and finishes the activity.
 * clearData wipes four named preference files when a different login is detected.
 */
package com.atinternet.android.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.widget.Toast;

import com.atinternet.android.R;
import com.atinternet.android.data.User;
import com.atinternet.android.webservice.DataAccessor;
import com.atinternet.android.webservice.WebServiceCaller;
import com.atinternet.android.webservice.WebServiceRequest;

/**
 * Super activity.<br>
 * Each launcher activity should derive from this when dealing with webservice.
 */
public abstract class ATHomeActivity extends Activity {

    /** Current user. */
    protected User _user;
    /** {@link ProgressDialog} instance. */
    protected ProgressDialog _progressDialog;
    /** String for displaying errors in a {@link Toast}. */
    protected CharSequence _error;
    /** {@link DataAccessor} object. */
    protected DataAccessor _dataAccessor;
    /** {@link WebServiceRequest} object. */
    protected static WebServiceRequest request;
    /** {@link WebServiceCaller} object. */
    protected static WebServiceCaller caller;
    /** Id of the report menu item. */
    public static final int REPORT_MENU_ID = Menu.FIRST + 3;
    /** Disconnect state. */
    protected static boolean _isDisconnect = false;

    /** Clears all preferences files. */
    protected void clearData() {
	// Each commit writes synchronously, so all four files are empty before the caller goes on to
	// store data for the new login.
	getSharedPreferences("observer", Activity.MODE_PRIVATE).edit().clear().commit();
	getSharedPreferences("analyzer", Activity.MODE_PRIVATE).edit().clear().commit();
	getSharedPreferences("profile", Activity.MODE_PRIVATE).edit().clear().commit();
	getSharedPreferences("buzzanalysis", Activity.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * SOAP_ACTION is concatenated once when the class initializes, so later changes to NAMESPACE
     * or METHOD_NAME do not alter it.
     */
    public static String METHOD_NAME = "AT_test_Authentication";
    public static String NAMESPACE = "http://www.atinternet.com/";
    public static String SOAP_ACTION = NAMESPACE + METHOD_NAME;

    static {
	// Runs once per class load, so every subclass instance shares this caller and the credentials
	// set on it; it receives whatever request holds at that moment.
	caller = new WebServiceCaller(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Remove title bar
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	_progressDialog = new ProgressDialog(ATHomeActivity.this);
	_dataAccessor = new DataAccessor();

	loadUser();
    }

    /** Display a loading message while requesting data. */
    protected void loadingDialog() {
	_progressDialog.setMessage(getString(R.string.waiting));
	_progressDialog.setIndeterminate(true);
	_progressDialog.setCancelable(true);
	_progressDialog.show();
    }

    /** Display errors. */
    protected void showError() {
	closeDialog();
	Toast.makeText(ATHomeActivity.this, _error, Toast.LENGTH_LONG).show();
	finish();
    }

    /** Closes the progressdialog. */
    protected void closeDialog() {
	_progressDialog.dismiss();
    }

    protected void onReStart() {
	super.onStart();
	loadUser();
    }

    @Override
    protected void onPause() {
	super.onPause();
	saveUser();
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	saveUser();
    }

    /** Load user data. */
    protected void loadUser() {
	_user = new User();
	// getPreferences reads the activity's own file, which is separate from the four files
	// clearData empties.
	SharedPreferences pref = getPreferences(Activity.MODE_PRIVATE);
	// If login is not empty and login in preferences file is different
	if (_user.getLogin() != null && !_user.getLogin().equals(pref.getString("login", null))) {
	    this.clearData();
	} else {
	    // Otherwise the saved values replace the user's fields and are copied to the shared
	    // caller, so later requests use the stored credentials; with nothing saved, the login and
	    // password become null and remember becomes false.
	    _user.setLogin(pref.getString("login", null));
	    _user.setPassword(pref.getString("pwd", null));
	    _user.setRemember(pref.getBoolean("remember", false));
	    caller.setLogin(_user.getLogin());
	    caller.setPassword(_user.getPassword());
	}
    }

    /** Save user data. */
    protected void saveUser() {
	SharedPreferences pref = getPreferences(Activity.MODE_PRIVATE);
	SharedPreferences.Editor editor = pref.edit();
	// When remember is off, the login and password are overwritten with null, so the next loadUser
	// restores no credentials.
	if (_user.getRemember()) {
	    editor.putString("login", _user.getLogin()).putString("pwd", _user.getPassword()).putBoolean("remember", true);
	} else {
	    editor.putString("login", null).putString("pwd", null).putBoolean("remember", false);
	}
	editor.commit();
    }

    /** Get personal data from the given extras. */
    protected void getUserProfile(Bundle extras) {
	// If extras are not empty
	if (!extras.isEmpty()) {
	    // Clear preferences files for user if it is not the same in protected Bundle extras
	    if (!getSharedPreferences("profile", Activity.MODE_PRIVATE).getString("login", "").equals(extras.getString("login"))) {
		// Comparing against the login kept in the profile file wipes data cached for another
		// account before the new credentials are taken from the extras.
		this.clearData();
	    }
	    // extras must be non-null; an empty bundle leaves the user unchanged.
	    _user.setLogin(extras.getString("login"));
	    _user.setPassword(extras.getString("pwd"));
	}
    }

    /**
     * Initializes WebServiceCaller.
     */
    public void initCaller() {
	// Initializes WebServiceCaller instance
	caller.setLogin(_user.getLogin());
	// Call this after the user's fields change, because the static caller keeps whatever
	// credentials were last set on it.
	caller.setPassword(_user.getPassword());
    }

    /** Get an intent for passing user informations. */
    protected Intent getUserInfoIntent(Context p_context, Class<?> p_cible) {
	// The extras use the same login and pwd keys that getUserProfile reads, so the target activity
	// can pass them straight to it.
	return new Intent(p_context, p_cible).putExtra("login", _user.getLogin()).putExtra("pwd", _user.getPassword());
    }
}
