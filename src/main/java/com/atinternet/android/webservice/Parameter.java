/*
 * Holds one named entry of a request body, either a text value or, when the flag is 1, a vector of
 * nested Parameter objects, so entries can form a tree.
 */
package com.atinternet.android.webservice;

import java.util.Vector;

/**
 * A parameter of the body of the request. A parameter with the flag 1 holds sub-parameters instead of a value.
**/
public class Parameter {

	private String _name;
	private String _value;
	private int _flag;
	private Vector<Parameter> _subParameters;
	
	/*
	 * Constructeur
	 */
	public Parameter(String p_name, String p_value, int p_flag, Vector<Parameter> p_subParameters){
		_name = p_name;
		_value = p_value;
		_flag = p_flag;
		_subParameters = (p_subParameters == null ? new Vector<Parameter>() : p_subParameters);
	}
	
	public boolean hasChild(){
		// Only the flag decides: a parameter with flag 1 and no sub-parameters still reports a
		// child, and one with sub-parameters but another flag does not.
		return _flag == 1;
	}
	
	public String getName(){
		return _name;
	}
	
	public String getValue(){
		return _value;
	}
	
	public void setValue(String p_value){
		_value = p_value;
	}
	
	/*
	 * Never null : empty if the parameter has no sub-parameter
	 */
	public Vector<Parameter> getSubParameters(){
		return _subParameters;
	}
}
