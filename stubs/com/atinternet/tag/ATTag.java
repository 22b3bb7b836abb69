// Stand-in for the tagging SDK, which is not served by any registry here: it keeps the settings
// that the app hands it and logs each tag that it would send, and sends nothing.
package com.atinternet.tag;

import android.content.Context;
import android.util.Log;

public class ATTag {

	public enum OfflineMode { OfflineModeRequired }

	static ATTag _current;
	private final String _subdomain, _siteId, _subsite;
	private OfflineMode _offlineMode;
	private boolean _debug;

	private ATTag(String p_subdomain, String p_siteId, String p_subsite) {
		_subdomain = p_subdomain;
		_siteId = p_siteId;
		_subsite = p_subsite;
	}

	public static ATTag init(Context p_context, String p_subdomain, String p_siteId, String p_subsite) {
		_current = new ATTag(p_subdomain, p_siteId, p_subsite);
		return _current;
	}

	public static ATTag init(Context p_context, String p_subdomain, String p_siteId, String p_subsite, OfflineMode p_offlineMode) {
		init(p_context, p_subdomain, p_siteId, p_subsite).setOfflineMode(p_offlineMode);
		return _current;
	}

	public void setOfflineMode(OfflineMode p_offlineMode) {
		_offlineMode = p_offlineMode;
	}

	public void setModeDebug(boolean p_debug) {
		_debug = p_debug;
	}

	void send(String p_query) {
		Log.i("ATTag", "tag for " + _subdomain + "/" + _siteId + "/" + _subsite + " (" + _offlineMode + (_debug ? ", debug" : "") + "): " + p_query);
	}
}
