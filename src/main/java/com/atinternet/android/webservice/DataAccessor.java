/*
 * Gives read access to the node map that ResponseHandler or SpecialReponseHandler builds, handed
 * in through setRawdata, which must come before any read. Name reads look a node up directly, and
 * path reads join the path into a key such as "/Item0/" in the same map.
 */
package com.atinternet.android.webservice;

import java.util.HashMap;
import java.util.Vector;

/**
 * Reads the data parsed by a ResponseHandler. A missing node gives null.
**/
public class DataAccessor {

	private HashMap<String, HashMap<String, String>> _rawdata;
	
	public void setRawdata(HashMap<String, HashMap<String, String>> p_rawdata){
		_rawdata = p_rawdata;
	}
	
	/*
	 * Text of a node
	 */
	public String getChar(String p_node){
		return getAttribute(p_node, "char");
	}
	
	public String getAttribute(String p_node, String p_attribute){
		HashMap<String, String> node = _rawdata.get(p_node);
		return (node == null ? null : node.get(p_attribute));
	}
	
	public boolean containsKey(String p_node){
		return _rawdata.containsKey(p_node);
	}
	
	/*
	 * Text of the node p_key under the path p_path (SpecialReponseHandler)
	 */
	public String getChar(Vector<String> p_path, String p_key){
		// An empty path gives "/", the level just under a "...Result" node, and ["Item0"] gives
		// "/Item0/".
		String path = "/";
		for(String node : p_path)
			path += node + "/";
		return getAttribute(path, p_key);
	}
	
	public boolean containsKey(Vector<String> p_path, String p_key){
		// This is also true for a node with sub-nodes, whose stored text is "".
		return getChar(p_path, p_key) != null;
	}
}
