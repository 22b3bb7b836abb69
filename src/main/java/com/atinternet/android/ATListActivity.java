/*
 * List-screen counterpart of ATActivity with the same steps: onCreate loads the "profile"
 * credentials into a User and the web-service caller, pauses close the progress dialog and save,
 * and destruction blanks the credentials unless remember is set. Members are public, and
 * FullScreenDialog casts its owner to this type to call getUserInfoIntent.
 */
package com.atinternet.android;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.atinternet.android.data.User;
import com.atinternet.android.home.Home;
import com.atinternet.android.webservice.DataAccessor;
import com.atinternet.android.webservice.ResponseHandler;
import com.atinternet.android.webservice.WebServiceCaller;
import com.atinternet.android.webservice.WebServiceRequest;

public class ATListActivity extends ListActivity {
	/**
	 * Values repeat across ids (1, 2 and 3 each appear more than once). Only the ids inside one
	 * menu need to differ, and 0 is used by the home item.
	 */
	public static final int TICKETLIST_ID = 2;
	public final static int WRITE_TICKET_ID = 3;
	public static final int SITE_MENU_ID = 1;
	public static final int WUW_MENU_ID = 2;
	public final static int ANALYSIS_MENU_ID = 1;
	public final static int FILTER_MENU_ID = 2;
	public final static int FAV_MENU_ID = 3;
	public final static int KEYWORD_MENU_ID = 3;
	public final static int REPORT_MENU_ID = 4;

	/**
	 * These are read when each instance's fields are initialized, since they are neither final nor
	 * constant.
	 */
	public static String METHOD_NAME = "AT_test_Authentication";
	public static String NAMESPACE = "http://www.analytics.example/";
	public static String URL = "https://api.analytics.example/toolbox/mobile/v2/ServiceMobile.asmx";

	public User _user;
	public CharSequence _error;
	public DataAccessor _dataAccessor;
	/**
	 * Created with the instance. Login and password are set only after loadUser runs in onCreate.
	 */
	public WebServiceRequest _webServiceRequest = new WebServiceRequest(
			METHOD_NAME, NAMESPACE, URL);
	public WebServiceCaller _webServiceCaller = new WebServiceCaller(
			_webServiceRequest);
	public ResponseHandler _responseHandler = new ResponseHandler();

	private ProgressDialog _progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		_progressDialog = new ProgressDialog(this);
		_dataAccessor = new DataAccessor();
		// loadUser must come before initWebServiceCaller, or _user would still be null.
		loadUser();
		initWebServiceCaller();
	}

	/**
	 * Shows the _error text set by a subclass, then returns to an existing Home with CLEAR_TOP,
	 * carrying the stored credentials.
	 */
	public void showError() {
		closeDialog();
		Toast.makeText(ATListActivity.this, _error, Toast.LENGTH_LONG).show();
		startActivity(getUserInfoIntent(ATListActivity.this, Home.class).setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * Builds a fresh cancelable dialog on each call, and an earlier one is no longer reachable by
	 * closeDialog.
	 */
	public void showLoadingDialog() {
		_progressDialog = new ProgressDialog(this);
		_progressDialog.setMessage(this.getString(R.string.waitplease));
		_progressDialog.setIndeterminate(true);
		_progressDialog.setCancelable(true);
		_progressDialog.show();
	}
	
	/**
	 * Guarded by isShowing, so onPause may call it at any time after onCreate.
	 */
	public void closeDialog() {
		if (_progressDialog.isShowing()) {
			_progressDialog.dismiss();
		}
	}

	/**
	 * Example: on a 720 px screen with rapport 0.9, text 800 px wide gives 800 > 648, so 720 / 800
	 * × 0.9 = 0.81 is returned. At 600 px the text fits and getTextScaleX comes back unchanged.
	 * The text must be a String.
	 */
	public float resize(TextView textview, float rapport) {
		Display display = getWindowManager().getDefaultDisplay();
		float size;
		if (textview.getPaint().measureText((String) textview.getText()) > display.getWidth() * rapport) {
			size = (display.getWidth() / textview.getPaint().measureText(
					(String) textview.getText()))
					* rapport;
			return size;
		} else {
			return textview.getTextScaleX();
		}
	}

	/**
	 * Used by showError, by the home item here and by FullScreenDialog's home item.
	 */
	public Intent getUserInfoIntent(Context context, Class<?> cible){
		return new Intent(context, cible).putExtra("login", _user.getLogin()).putExtra("pwd", _user.getPassword());
	}
	
	public void initWebServiceCaller(){
		_webServiceCaller.setLogin(_user.getLogin());
		_webServiceCaller.setPassword(_user.getPassword());
	}
	
	/**
	 * Defaults are null, null and false when the file was never written.
	 */
	public void loadUser(){
		_user = new User();
		SharedPreferences pref = getSharedPreferences("profile",MODE_PRIVATE);
		_user.setLogin(pref.getString("login", null));
		_user.setPassword(pref.getString("pwd", null));
		_user.setRemember(pref.getBoolean("remember", false));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.add(0, 0, 0, getString(R.string.home));
		menuItem.setIcon(R.drawable.home);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// The home item has id 0, and the method returns true whatever was chosen.
		if (item.getItemId() == 0) {
			startActivity(getUserInfoIntent(getApplicationContext(), Home.class).setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeDialog();
		saveUser(true);
	}
	
	/**
	 * Writes to the "profile" file that loadUser reads. On pause, the credentials are always
	 * stored, with the user's remember choice. On destroy, they survive only when remember is set.
	 * Otherwise they become empty strings. Pause precedes destroy, so they are wiped last.
	 */
	public void saveUser(boolean pause){
		SharedPreferences prefs = getSharedPreferences("profile", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		if(_user.getRemember() || pause){
			editor.putString("login", _user.getLogin())
					.putString("pwd", _user.getPassword())
					.putBoolean("remember", _user.getRemember());
		} else {
			editor.putString("login", "")
					.putString("pwd", "")
					.putBoolean("remember", false);
		}
		editor.commit();
	}
	
	/**
	 * "en_GB" gives "Anglais", "fr_CA" gives "Francais", and a locale such as "de_DE" falls back
	 * to "Anglais".
	 */
	public final String getPhoneLanguage() {
		String language;
		String system_language = this.getResources().getConfiguration().locale
				.toString();
		if (system_language.equals("en") || system_language.startsWith("en_")) {
			language = "Anglais";
		} else if (system_language.equals("fr")
				|| system_language.startsWith("fr_")) {
			language = "Francais";
		} else {
			language = "Anglais";
		}
		return language;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		saveUser(false);
	}
}
