/*
 * Base for the app's screens: on creation it loads saved credentials from the "profile"
 * preferences into a User and hands them to a web-service caller built from the static method,
 * namespace and URL strings. Subclasses use the shared progress dialog, showError to toast _error
 * and go back to Home, and getUserInfoIntent to pass login and password on. Each pause closes the
 * dialog and rewrites the credentials, and destruction blanks them unless remember is set.
 */
package com.atinternet.android;

import android.app.Activity;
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

public class ATActivity extends Activity {
	/**
	 * Some ids share values (SITE and ANALYSIS are 1, WUW and FILTER 2, FAV and KEYWORD 3). Within
	 * each dialog menu the ids used all differ, and none equals 0, the home item's id.
	 */
	public static final int TICKETLIST_ID = 2;
	public static final int REPLY_ID = 4;
	public final static int WRITE_TICKET_ID = 3;
	public static final int SITE_MENU_ID = 1;
	public static final int WUW_MENU_ID = 2;
	public final static int ANALYSIS_MENU_ID = 1;
	public final static int FILTER_MENU_ID = 2;
	public final static int FAV_MENU_ID = 3;
	public final static int KEYWORD_MENU_ID = 3;
	public final static int REPORT_MENU_ID = 4;

	/**
	 * These are not final, so each new instance's request uses whatever they hold when its fields
	 * are initialized.
	 */
	public static String METHOD_NAME = "AT_test_Authentication";
	public static String NAMESPACE = "http://www.analytics.example/";
	public static String URL = "https://api.analytics.example/toolbox/mobile/v2/ServiceMobile.asmx";

	protected User _user;
	protected CharSequence _error;
	protected DataAccessor _dataAccessor;
	protected WebServiceRequest _webServiceRequest = new WebServiceRequest(
			METHOD_NAME, NAMESPACE, URL);
	protected WebServiceCaller _webServiceCaller = new WebServiceCaller(
			_webServiceRequest);
	protected ResponseHandler _responseHandler = new ResponseHandler();

	private ProgressDialog _progressDialog;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		_progressDialog = new ProgressDialog(this);
		_dataAccessor = new DataAccessor();
		// initWebServiceCaller reads _user, so loadUser must run first.
		loadUser();
		initWebServiceCaller();
	}

	/**
	 * _error must be set beforehand. CLEAR_TOP finishes the activities above an existing Home
	 * rather than stacking another.
	 */
	protected void showError() {
		closeDialog();
		Toast.makeText(ATActivity.this, _error, Toast.LENGTH_LONG).show();
		startActivity(getUserInfoIntent(ATActivity.this, Home.class).setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * Each call replaces the reference, so closeDialog only reaches the latest dialog.
	 */
	protected void showLoadingDialog() {
		_progressDialog = new ProgressDialog(this);
		_progressDialog.setMessage(this.getString(R.string.waitplease));
		_progressDialog.setIndeterminate(true);
		_progressDialog.setCancelable(true);
		_progressDialog.show();
	}

	protected void closeDialog() {
		// The isShowing check lets onPause call this when nothing is shown.
		if (_progressDialog.isShowing()) {
			_progressDialog.dismiss();
		}
	}

	/**
	 * Returns a horizontal scale that fits the text into rapport of the screen width, and the text
	 * must be a String for the cast. Example: on a 480 px screen with rapport 0.5, text 300 px
	 * wide gives 300 > 240, so 480 / 300 × 0.5 = 0.8. Text that already fits returns its current
	 * scale.
	 */
	public float resize(TextView textview, float rapport) {
		Display display = getWindowManager().getDefaultDisplay();
		float size;
		if (textview.getPaint().measureText((String) textview.getText()) > display
				.getWidth() * rapport) {
			size = (display.getWidth() / textview.getPaint().measureText(
					(String) textview.getText()))
					* rapport;
			return size;
		} else {
			return textview.getTextScaleX();
		}
	}

	/**
	 * Valid only after loadUser, and the extras are null when nothing was stored.
	 */
	public Intent getUserInfoIntent(Context context, Class<?> cible) {
		return new Intent(context, cible).putExtra("login", _user.getLogin())
				.putExtra("pwd", _user.getPassword());
	}

	public void initWebServiceCaller() {
		_webServiceCaller.setLogin(_user.getLogin());
		_webServiceCaller.setPassword(_user.getPassword());
	}

	protected void loadUser() {
		_user = new User();
		SharedPreferences pref = getSharedPreferences("profile",
				Context.MODE_PRIVATE);
		// Absent keys give null, null and false. After a destroy without remember, the strings
		// read back empty.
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
		// Id 0 is the home item, and every selection returns true.
		if (item.getItemId() == 0) {
			startActivity(
					getUserInfoIntent(getApplicationContext(), Home.class)
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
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
	 * Writes to the "profile" file that loadUser reads. With pause true, the credentials are
	 * written with the user's remember choice, for the next screen. With pause false, they are
	 * kept only if remember is set, else blanked. onPause runs before onDestroy, so unremembered
	 * credentials last until destruction.
	 */
	protected void saveUser(boolean pause) {
		SharedPreferences prefs = getSharedPreferences("profile", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		if (_user.getRemember() || pause) {
			editor.putString("login", _user.getLogin())
					.putString("pwd", _user.getPassword())
					.putBoolean("remember", _user.getRemember());
		} else {
			editor.putString("login", "").putString("pwd", "")
					.putBoolean("remember", false);
		}
		editor.commit();
	}

	public final String getPhoneLanguage() {
		String language;
		String system_language = this.getResources().getConfiguration().locale
				.toString();
		// Matches the language prefix of strings such as "fr_FR". English and any unmatched
		// language both give "Anglais".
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
	protected void onDestroy() {
		super.onDestroy();
		saveUser(false);
	}
}
