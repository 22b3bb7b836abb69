// Stand-in for the Play services availability check (the real library is not served here): it
// reports the services present, so the login screen shows no error dialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context p_context) {
		// The context is ignored; the library's check inspects the device instead.
		return ConnectionResult.SUCCESS;
	}

	public static Dialog getErrorDialog(int p_errorCode, Activity p_activity, int p_requestCode) {
		return new AlertDialog.Builder(p_activity).setMessage("Play services unavailable (" + p_errorCode + ")").create();
	}
}
