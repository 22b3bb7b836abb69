/*
 * Collects what one webservice call needs: the method, namespace and URL fixed at construction,
 * then header pairs and body parameters added in order.
 */
package com.atinternet.android.webservice;

import java.util.Vector;

/**
 * Describes a call to the webservice : method, namespace, url, header parameters and parameters.
**/
public class WebServiceRequest {

	private String _method;
	private String _namespace;
	private String _url;
	/**
	 * Each entry is a two-element array {name, value}, and duplicates are kept in insertion order.
	 */
	private Vector<String[]> _headerParameters = new Vector<String[]>();
	private Vector<Parameter> _listParameters = new Vector<Parameter>();
	
	/*
	 * Constructeur
	 */
	public WebServiceRequest(String p_method, String p_namespace, String p_url){
		_method = p_method;
		_namespace = p_namespace;
		_url = p_url;
	}
	
	public String getMethod(){
		return _method;
	}
	
	public String getNamespace(){
		return _namespace;
	}
	
	public String getUrl(){
		return _url;
	}
	
	/*
	 * Header parameters as {name, value}
	 */
	public Vector<String[]> getHeaderParameters(){
		return _headerParameters;
	}
	
	/**
	 * Returns the live vector, so changes made through it show in the request.
	 */
	public Vector<Parameter> getListParameters(){
		return _listParameters;
	}
	
	public void addHeaderParameter(String p_name, String p_value){
		_headerParameters.add(new String[]{p_name, p_value});
	}
	
	public void addParameter(Parameter p_parameter){
		_listParameters.add(p_parameter);
	}
}
