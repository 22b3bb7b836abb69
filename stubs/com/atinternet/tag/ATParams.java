// Stand-in for the tagging SDK's hit parameters: it builds the query of a tag and hands it to the
// last initialised ATTag, which logs it.
package com.atinternet.tag;

import java.util.LinkedHashMap;
import java.util.Map;

public class ATParams {

	private final Map<String, String> _params = new LinkedHashMap<String, String>();

	public void setPage(String p_page) {
		_params.put("p", p_page);
	}

	public void put(String p_key, String p_value) {
		_params.put(p_key, p_value);
	}

	public void setLocation(double p_latitude, double p_longitude) {
		_params.put("gy", p_latitude + "," + p_longitude);
	}

	public void xt_sendTag() {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> param : _params.entrySet())
			query.append(query.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(param.getValue());
		if (ATTag._current != null)
			ATTag._current.send(query.toString());
	}
}
