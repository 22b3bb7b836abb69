/*
 * Builds SOAP envelopes for an analytics web service, posts them to URL with the Apache HTTP
 * client, and keeps the response body as text for a ResponseHandler to parse. Each public request
 * method does the same steps in order. It encodes the stored credentials if they still contain
 * '@', replaces the current WebServiceRequest with a new one for its operation, adds header and
 * body parameters, and runs call(). call() chains createXMLRequest, sendXMLRequest and
 * readResponse. The handler then parses _strResponse, and a reported fault becomes a
 * SoapFaultException. METHOD_NAME, the current request and the last request and response strings
 * are overwritten on every call, so one instance serves one request at a time.
 */
package com.atinternet.android.webservice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

/**
 * Main class of the framework ATHelper. This class manage the connection to the webservice and allows to call it.
**/
public class WebServiceCaller {

	/**
	 * Endpoint handed to every WebServiceRequest built here; being public and static, a change
	 * applies to all instances at once.
	 */
	public static String URL = "https://api.analytics-service.example/toolbox/mobile/v2/ServiceMobile.asmx";
	/**
	 * Namespace written as the xmlns of the MobileHeader element and of the body operation
	 * element.
	 */
	public static String NAMESPACE = "http://www.analytics-service.example/";
	/**
	 * Not final: every request method reassigns it to its operation name before building the
	 * request. requestAuthentication and requestNumClient also read it back to find their result
	 * entry, so overlapping calls on any instances can see each other's value.
	 */
	public static String METHOD_NAME = "AT_test_Authentication";
	/**
	 * _strRequest holds the last envelope built by createXMLRequest and _strResponse the last body
	 * read by readResponse; both are overwritten on each call().
	 */
	private String _strRequest,_strResponse;
	private HttpResponse _httpResponse;
	/**
	 * Request description that createXMLRequest and sendXMLRequest read; each request method
	 * replaces it with a fresh one, so parameters never accumulate across calls.
	 */
	private WebServiceRequest _webServiceRequest;
	/**
	 * Parser fed with the response text after every request; a replacement set through
	 * setResponseHandler is used by all later requests.
	 */
	private ResponseHandler _responseHandler;
	/**
	 * Shared buffer that createXMLRequest recreates and addParameter appends to, so addParameter
	 * only produces usable output while an envelope is being built.
	 */
	private StringBuilder _stringBuilder;
	
	/**
	 * Credentials sent as LOGIN and PASSWORD header entries. The first request method that finds
	 * an '@' in _login encodes both in place, and they stay encoded afterwards. Methods other than
	 * requestAuthentication and requestNumClient call _login.contains, so a login must be set
	 * before them.
	 */
	private String _login;
	private String _password;
	
	/*
	 * Constructeur
	 */
	public WebServiceCaller(WebServiceRequest p_webServiceRequest){		
		// The handler is created here so handle() can run after any request without further setup.
		_webServiceRequest = p_webServiceRequest;
		_responseHandler = new ResponseHandler();
	}
	
	/*
	 * Set webservicerequest
	 */
	public void setWebServiceRequest(WebServiceRequest p_webServiceRequest){
		_webServiceRequest = p_webServiceRequest;
	}
	
	public String getStrRequest(){
		return _strRequest;
	}

	public HttpResponse getHttpResponse(){
		return _httpResponse;
	}
	
	public String getStrResponse(){
		return _strResponse;
	}
	
	public WebServiceRequest getWebServiceRequest(){
		return _webServiceRequest;
	}
	
	public ResponseHandler getResponseHandler(){
		return _responseHandler;
	}
	
	public void setResponseHandler(ResponseHandler p_responseHandler){
		 _responseHandler = p_responseHandler;
	}
	
	/*
	 * Set login
	 */
	public void setLogin(String p_login){
		_login = p_login;
	}
	
	/*
	 * Set password
	 */
	public void setPassword(String p_password){
		_password = p_password;
	}
	
	/*
	 * Create and send the XML Request, then read the response
	 */
	public void call() throws ClientProtocolException, IOException, noInternetConnectionException{
		// Order matters: sendXMLRequest posts _strRequest, which only createXMLRequest fills, and
		// readResponse consumes the stream that sendXMLRequest returns. If sending fails, the
		// exception leaves _strResponse holding the previous response.
		createXMLRequest();
		InputStream inputStream = sendXMLRequest();
		readResponse(inputStream);
	}
	
	/**
	 * Reads the whole response stream into _strResponse through an 8192-character buffer, using
	 * the platform default charset of InputStreamReader.
	 */
	private void readResponse(InputStream p_inputStream) throws IOException, noInternetConnectionException {
		String out;
		
		//Datas are collected in string format
		BufferedReader reader = new BufferedReader(
			new InputStreamReader(p_inputStream), 8192);
		StringBuilder stringBuilder = new StringBuilder();
		// readLine drops line terminators, so a multi-line body is stored as its lines joined with
		// nothing between them; an empty body gives an empty string.
		while ((out = reader.readLine()) != null) {
		    stringBuilder.append(out);
		}
		
		_strResponse = stringBuilder.toString();

		if(_strResponse == null)
			throw new noInternetConnectionException();
		
		// Closing the BufferedReader also closes the wrapped response stream.
		reader.close();

	}
	
	/*
	 * Send the "XML" Request and return the content of the response.
	 */
	public InputStream sendXMLRequest() throws ClientProtocolException, IOException, noInternetConnectionException{

		//setting up HTTPPost
		DefaultHttpClient httpClient = new DefaultHttpClient();
        // A new DefaultHttpClient is built per request, so no connection or cookie state carries
        // over between calls. Turning off Expect: 100-continue makes the body go out with the
        // headers instead of waiting for a server go-ahead.
        HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), false);
        // The target comes from the current request, which every request method here builds with
        // URL.
        HttpPost httpPost = new HttpPost(_webServiceRequest.getUrl());
        // The envelope is encoded as UTF-8 to match the charset named in the Content-Type header;
        // createXMLRequest must have run first so _strRequest is filled.
        StringEntity stringEntity = new StringEntity(_strRequest, "UTF-8");
        httpPost.setEntity(stringEntity);
        httpPost.setHeader("Content-Type", "text/xml; charset=utf-8");
		// SOAPAction is the quoted namespace followed by the operation name, e.g. the namespace
		// plus AT_get_Monitors inside double quotes. It is built from its own literal, not from
		// NAMESPACE.
		httpPost.setHeader("SOAPAction", "\"http://www.analytics-service.example/"+_webServiceRequest.getMethod()+"\"");
		// The Host header is fixed to the service host, independent of the host in the request
		// URL.
		httpPost.setHeader("Host", "api.analytics-service.example");

		//send and execute the request
		HttpResponse httpResponse = httpClient.execute(httpPost);
		httpClient.clearRequestInterceptors();
		httpClient.clearResponseInterceptors();
		// The status code is not checked, so an error or fault body is returned and read like any
		// other response.
		return httpResponse.getEntity().getContent();
	}
	
	/*
	 * Create the "XML" Request string.
	 */
	public void createXMLRequest(){
		//writes the request as string
		_stringBuilder = new StringBuilder(1500);
		// Builds the whole envelope in _stringBuilder and stores it in _strRequest: the XML prolog
		// and Envelope start, an optional Header, then the Body with the operation element.
		// strRequest only supplies that opening text.
		String strRequest = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">";
		
		//creation of the header with Log and Pwd
		Iterator<String[]> iteratorHeaderParams = _webServiceRequest.getHeaderParameters().iterator();
		_stringBuilder.append(strRequest);
		//If there are header parameters
		if(iteratorHeaderParams.hasNext()){
			// The Header is written only when at least one header parameter exists, so
			// AT_test_Authentication and AT_get_NumClient carry no Header. Tag names are written
			// as given; only values pass through escape().
			_stringBuilder.append("<soap:Header><MobileHeader MyAttribute=\"\" xmlns=\""+_webServiceRequest.getNamespace()+"\">");
			while(iteratorHeaderParams.hasNext()){
				String[] headerParam = iteratorHeaderParams.next();
				// Each header entry is a name/value pair, e.g. {"LOGIN", encoded login} becomes
				// <LOGIN> followed by the digits and </LOGIN>.
				_stringBuilder.append("<"+headerParam[0]+">"+escape(headerParam[1])+"</"+headerParam[0]+">");
			}
			_stringBuilder.append("</MobileHeader></soap:Header>");
		}
		
		//Creation of the Body
		_stringBuilder.append("<soap:Body><"+_webServiceRequest.getMethod()+" xmlns=\""+_webServiceRequest.getNamespace()+"\"");
		// The operation start tag is left open, so the branch below can either close it with '>'
		// and write children, or self-close it.
		Iterator<Parameter> iteratorParameters = _webServiceRequest.getListParameters().iterator();		
		//If there are parameters
		if(iteratorParameters.hasNext()){
			_stringBuilder.append(">");
			while(iteratorParameters.hasNext()){
				Parameter parameter = iteratorParameters.next();
				// Parameters are written in the order they were added. The order of addParameter
				// calls in each request method is therefore the element order the service
				// receives.
				strRequest = addParameter(strRequest, parameter);
			}
			_stringBuilder.append("</"+_webServiceRequest.getMethod()+"></soap:Body></soap:Envelope>");
		}
		//else - no parameter
		else{
			// No body parameters: AT_get_Monitors, for instance, becomes a self-closed
			// <AT_get_Monitors xmlns="..."/> element.
			_stringBuilder.append("/></soap:Body></soap:Envelope>");
		}
		_strRequest = _stringBuilder.toString();
	}	
		
	//adds a parameter. Recursive function
	private String addParameter(String p_strRequest, Parameter p_parameter){
		//If the parameter has sub-parameters, we don't take his value
		if(p_parameter.hasChild())
			p_parameter.setValue("");
		
		// Writes one element depth-first: the open tag, then every sub-parameter by recursion,
		// then the escaped value and the close tag. A parameter with children has its value
		// cleared first, which changes the Parameter object itself. For example, MetricList
		// holding one int child 5 becomes <MetricList><int>5</int></MetricList>.
		_stringBuilder.append("<"+p_parameter.getName()+">");
		//If the parameter has sub-parameters
		Iterator<Parameter> iteratorParameters = p_parameter.getSubParameters().iterator();
		while(iteratorParameters.hasNext()){
			Parameter parameterTmp = iteratorParameters.next();
			p_strRequest = addParameter(p_strRequest, parameterTmp);
		}
		_stringBuilder.append(escape(p_parameter.getValue())+"</"+p_parameter.getName()+">");
		return p_strRequest;
	}

	//values are text of the envelope: the markup characters are written as entities
	private static String escape(String p_value){
		// Replaces & first so the & of the entities added next is not escaped a second time; e.g.
		// a<b&c becomes a&lt;b&amp;c. String.valueOf turns a null value into the text null. Quotes
		// stay as they are, which is enough for element text.
		return String.valueOf(p_value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/*
	 * Request the Authentication of the account in the MOBILE WS 
	 * Returns true if authentication has succeeded, false if not
	 */
	public boolean requestAuthentication(String p_login, String p_password) throws ClientProtocolException, IOException, noInternetConnectionException, SoapFaultException{
		// The raw credentials are encoded and then stored encoded through the setters. Later
		// request methods then find no '@' and send them unchanged, without encoding them twice.
		p_login = encrypt(p_login);
		p_password = encrypt(p_password);
		setLogin(p_login);
		setPassword(p_password);
		
		// Authentication sends the credentials as LOGIN and PWD body parameters, not as header
		// entries.
		METHOD_NAME = "AT_test_Authentication";
		_webServiceRequest = new WebServiceRequest(METHOD_NAME, NAMESPACE, URL);
		_webServiceRequest.addParameter(new Parameter("LOGIN", p_login, 0, null));
		_webServiceRequest.addParameter(new Parameter("PWD", p_password, 0, null)); 
		// If call() throws, the handler is not run and no result is returned.
		call();
		_responseHandler.handle(_strResponse);
		
		//If there is an error in the soap request
		if(_responseHandler.isXmlContainsError())
			throw new SoapFaultException();

		// Expects the parsed data to hold a map under AT_test_AuthenticationResult with a char
		// entry. Only the exact text true counts as success; any other text returns false.
		HashMap<String,String> data = _responseHandler.getParsedData().get(METHOD_NAME+"Result");
		return (data.get("char").equals("true") ? true : false);
	}
	
	/*
	 * Provide elements to request BuzzData : list of sites activated for the customer's account
	 */
	public int requestBuzzSites() throws ClientProtocolException,
			IOException, noInternetConnectionException, SoapFaultException {

		// Encrypts login and pwd
		if (_login.contains("@")) {
			// Encoded output contains only digits, so this check encodes plain credentials once
			// and leaves already encoded ones alone. A login without '@' is sent exactly as
			// stored. The password is encoded only together with the login. Every request method
			// below repeats this rule.
			_login = encrypt(_login);
			_password = encrypt(_password);
		}
		METHOD_NAME = "AT_get_SiteMenu_Buzz";
		_webServiceRequest = new WebServiceRequest(METHOD_NAME, NAMESPACE,
				URL);

		// Add Header params
		_webServiceRequest.addHeaderParameter("LOGIN", _login);
		_webServiceRequest.addHeaderParameter("PASSWORD", _password);

		// From here on the same sequence as in every request method applies: send, parse into the
		// handler, then check for a fault.
		setWebServiceRequest(_webServiceRequest);

		call();
		_responseHandler.handle(getStrResponse());

		// A fault reported in the SOAP response becomes SoapFaultException before any result is
		// read from the handler.
		if(_responseHandler.isXmlContainsError())
			throw new SoapFaultException();
		
		// Returns the count the handler recorded for AT_Site nodes in this response; an entry for
		// AT_Site must exist for the value to be returned as int.
		return _responseHandler.getNodesSizes().get("AT_Site");
	}
	
	/*
	 * Provide the user profile associated to the customer account's credentials
	 */
	public void requestUserProfile() throws ClientProtocolException,
			IOException, noInternetConnectionException, SoapFaultException {

		// Encrypts login and pwd
		if (_login.contains("@")) {
			_login = encrypt(_login);
			_password = encrypt(_password);
		}
		// Nothing is returned here; the parsed profile is left in the response handler, reachable
		// through getResponseHandler().
		METHOD_NAME = "AT_get_UserProfile";
		_webServiceRequest = new WebServiceRequest(METHOD_NAME, NAMESPACE,
				URL);

		// Add Header params
		_webServiceRequest.addHeaderParameter("LOGIN", _login);
		_webServiceRequest.addHeaderParameter("PASSWORD", _password);

		setWebServiceRequest(_webServiceRequest);

		call();
		_responseHandler.handle(getStrResponse());

		if(_responseHandler.isXmlContainsError())
			throw new SoapFaultException();
	}

	/*
	 * Provides the BuzzData, called by default AT_get_AnalyseData_Buzz
	 */
	public void requestBuzzData(String p_metric, 
								String p_language, 
								String p_siteId, 
								String p_startDate, 
								String p_endDate, 
								String p_linesCount, 
								String p_page,
								String p_typePeriod,
								String p_allKeywords,
								String p_typeSource,
								String p_keywordCategory,
								String p_keyWord) throws ClientProtocolException, 
														IOException, 
														noInternetConnectionException, 
														SoapFaultException {
		
		// Encrypts login and pwd
		if(_login.contains("@"))
		{
			_login = encrypt(_login);
			_password = encrypt(_password);
		}
		METHOD_NAME = "AT_get_AnalyseData_Buzz";
		_webServiceRequest = new WebServiceRequest(METHOD_NAME, NAMESPACE, URL);
		
		//Metrics object
		Parameter metric = new Parameter("int",p_metric,0,null);
		Vector<Parameter> listMetrics = new Vector<Parameter>();
		listMetrics.add(metric);
		Vector<Parameter> listParameters = new Vector<Parameter>();
		listParameters.add(new Parameter("Site",p_siteId,0,null));
		// IdAnalyse is a fixed value here, whereas requestAnalyzerData takes it from the caller.
		listParameters.add(new Parameter("IdAnalyse","2142",0,null));
		listParameters.add(new Parameter("StartDate",p_startDate,0,null));
		listParameters.add(new Parameter("EndDate",p_endDate,0,null));
		listParameters.add(new Parameter("NbLines",p_linesCount,0,null));
		// Containers are built with 1 and a child list, leaves with 0 and null; addParameter
		// clears the value of a parameter that has children.
		listParameters.add(new Parameter("MetricList","",1,listMetrics));
		// strFiltreElement is always sent empty for Buzz data.
		listParameters.add(new Parameter("strFiltreElement","",0,null));
		listParameters.add(new Parameter("Page",p_page,0,null));
		listParameters.add(new Parameter("TypePeriode",p_typePeriod,0,null));

		//Add parameters
		_webServiceRequest.addParameter(new Parameter("ctx","",1,listParameters));	
		_webServiceRequest.addParameter(new Parameter("langue",p_language,0,null));
		_webServiceRequest.addParameter(new Parameter("all_keyword",p_allKeywords,0,null));
		_webServiceRequest.addParameter(new Parameter("keyword_category",p_keywordCategory,0,null));
		_webServiceRequest.addParameter(new Parameter("keyword",p_keyWord,0,null));
		_webServiceRequest.addParameter(new Parameter("typesource",p_typeSource,0,null));
		
		//Add Header params
		_webServiceRequest.addHeaderParameter("LOGIN",_login);
		_webServiceRequest.addHeaderParameter("PASSWORD",_password);
		
		setWebServiceRequest(_webServiceRequest);

		call();
		_responseHandler.handle(_strResponse);
		
		if(_responseHandler.isXmlContainsError())
			throw new SoapFaultException();
	}
	
	/*
	 * Provides the type of sources available for the account/site/language in Buzz 
	 */
	public void requestTypeSource(String p_siteId,String p_language) throws ClientProtocolException,
																				IOException,
																				noInternetConnectionException,
																				SoapFaultException{
		// Encrypts login and pwd
		if (_login.contains("@")) {
			_login = encrypt(_login);
			_password = encrypt(_password);
		}
		METHOD_NAME = "AT_get_TypeSource_Buzz";
		_webServiceRequest = new WebServiceRequest(METHOD_NAME, NAMESPACE,
				URL);

		// Add Header params
		_webServiceRequest.addHeaderParameter("LOGIN", _login);
		_webServiceRequest.addHeaderParameter("PASSWORD", _password);
		
		// Add parameters
		_webServiceRequest.addParameter(new Parameter("numsite",p_siteId,0,null));
		_webServiceRequest.addParameter(new Parameter("langue",p_language,0,null));

		setWebServiceRequest(_webServiceRequest);

		call();
		_responseHandler.handle(getStrResponse());

		if(_responseHandler.isXmlContainsError())
			throw new SoapFaultException();
	}
	
	
	/*
	 * Provides the keywords available for the account/site/language in Buzz 
	 */
	public void requestBuzzKeyword(String p_siteId,String p_language) throws ClientProtocolException,
																				IOException,
																				noInternetConnectionException,
																				SoapFaultException{
		
		// Encrypts login and pwd
		if (_login.contains("@")) {
			_login = encrypt(_login);
			_password = encrypt(_password);
		}
		METHOD_NAME = "AT_get_Keywords_Buzz";
		_webServiceRequest = new WebServiceRequest(METHOD_NAME, NAMESPACE,
				URL);

		// Add Header params
		_webServiceRequest.addHeaderParameter("LOGIN", _login);
		_webServiceRequest.addHeaderParameter("PASSWORD", _password);
		
		// Add parameters
		_webServiceRequest.addParameter(new Parameter("numsite",p_siteId,0,null));
		_webServiceRequest.addParameter(new Parameter("langue",p_language,0,null));

		setWebServiceRequest(_webServiceRequest);

		call();
		_responseHandler.handle(getStrResponse());

		if(_responseHandler.isXmlContainsError())
			throw new SoapFaultException();
	}

	
	/*
	 * Provides AnalyzerData, called by default AT_get_AnalyseData_A2
	 */	
	public void requestAnalyzerData(String p_siteId, String p_analysisId, String p_startDate, String p_endDate, String p_linesCount, String[] p_metrics, int p_page, String p_typePeriod, String p_language, String p_element) throws SoapFaultException, ClientProtocolException, IOException, noInternetConnectionException{
		
		// Encrypts login and pwd
		if(_login.contains("@"))
		{
			_login = encrypt(_login);
			_password = encrypt(_password);
		}
		METHOD_NAME = "AT_get_AnalyseData_A2";
		_webServiceRequest = new WebServiceRequest(METHOD_NAME, NAMESPACE, URL);
		
		//Metrics object
		Vector<Parameter> listMetrics = new Vector<Parameter>();
		// Each metric id becomes its own int child. An empty array yields a MetricList with no
		// children, and a null array throws NullPointerException in the for-each loop.
		for(String metric : p_metrics)
			listMetrics.add(new Parameter("int",metric,0,null));
		
		Vector<Parameter> listParameters = new Vector<Parameter>();
		listParameters.add(new Parameter("Site",p_siteId,0,null));
		listParameters.add(new Parameter("IdAnalyse",p_analysisId,0,null));
		listParameters.add(new Parameter("StartDate",p_startDate,0,null));
		listParameters.add(new Parameter("EndDate",p_endDate,0,null));
		listParameters.add(new Parameter("NbLines",p_linesCount,0,null));
		listParameters.add(new Parameter("MetricList","",1,listMetrics));
		listParameters.add(new Parameter("strFiltreElement",p_element,0,null));
		// The page number is turned into text by concatenation, e.g. 3 becomes "3".
		listParameters.add(new Parameter("Page",""+p_page,0,null));
		listParameters.add(new Parameter("TypePeriode",p_typePeriod,0,null));
	
		//Add parameters
		_webServiceRequest.addParameter(new Parameter("ctx","",1,listParameters));	
		_webServiceRequest.addParameter(new Parameter("langue",p_language,0,null));
		
		//Add Header params
		_webServiceRequest.addHeaderParameter("LOGIN",_login);
		_webServiceRequest.addHeaderParameter("PASSWORD",_password);
		
		setWebServiceRequest(_webServiceRequest);

		call();
		_responseHandler.handle(_strResponse);
	
		if(_responseHandler.isXmlContainsError())
			throw new SoapFaultException();

	}
	
	
	/*
	 * Provides AnalyzerData for All Metrics, called by default AT_get_AnalyseData_A2
	 */	
	public void requestAnalyzerDataAllMetrics(String p_siteId, String p_analysisId, String p_startDate, String p_endDate, String p_linesCount, int p_page, String p_typePeriod, String p_language, String p_element) throws SoapFaultException, ClientProtocolException, IOException, noInternetConnectionException{
		
		// Encrypts login and pwd
		if(_login.contains("@"))
		{
			_login = encrypt(_login);
			_password = encrypt(_password);
		}
		METHOD_NAME = "AT_get_AnalyseData_A2";
		_webServiceRequest = new WebServiceRequest(METHOD_NAME, NAMESPACE, URL);
		
		//Metrics object
		Vector<Parameter> listMetrics = new Vector<Parameter>();
	    // Instead of a caller list, MetricList carries a single int child whose value is "0".
	    Parameter metric = new Parameter("int","0",0,null);
		listMetrics.add(metric);
	
		Vector<Parameter> listParameters = new Vector<Parameter>();
		listParameters.add(new Parameter("Site",p_siteId,0,null));
		listParameters.add(new Parameter("IdAnalyse",p_analysisId,0,null));
		listParameters.add(new Parameter("StartDate",p_startDate,0,null));
		listParameters.add(new Parameter("EndDate",p_endDate,0,null));
		listParameters.add(new Parameter("NbLines",p_linesCount,0,null));
		listParameters.add(new Parameter("MetricList","",1,listMetrics));
		listParameters.add(new Parameter("strFiltreElement",p_element,0,null));
		listParameters.add(new Parameter("Page",""+p_page,0,null));
		listParameters.add(new Parameter("TypePeriode",p_typePeriod,0,null));
	
		//Add parameters
		_webServiceRequest.addParameter(new Parameter("ctx","",1,listParameters));	
		_webServiceRequest.addParameter(new Parameter("langue",p_language,0,null));
		
		//Add Header params
		_webServiceRequest.addHeaderParameter("LOGIN",_login);
		_webServiceRequest.addHeaderParameter("PASSWORD",_password);
		
		setWebServiceRequest(_webServiceRequest);

		call();
		_responseHandler.handle(_strResponse);
	
		if(_responseHandler.isXmlContainsError())
			throw new SoapFaultException();

	}
	
	
	/*
	 * Provide Analyzer Graph Data, called by default AT_get_AnalyseGraph_A2
	 */	
	public void requestAnalyzerGraph(String p_siteId, String p_analysisId, String p_startDate, String p_endDate, String p_linesCount, String[] p_metrics, int p_page, String p_typePeriod, String p_language, String p_element, String[] p_listElementsId) throws SoapFaultException, ClientProtocolException, IOException, noInternetConnectionException{
		
		// Encrypts login and pwd
		if(_login.contains("@"))
		{
			_login = encrypt(_login);
			_password = encrypt(_password);
		}
		
		METHOD_NAME = "AT_get_AnalyseGraph_A2";
		_webServiceRequest = new WebServiceRequest(METHOD_NAME, NAMESPACE, URL);
		
		//Metrics object
		Vector<Parameter> listMetrics = new Vector<Parameter>();
		for(String metric : p_metrics)
			listMetrics.add(new Parameter("int",metric,0,null));
		
		//Elements Id object
		Vector<Parameter> listElements = new Vector<Parameter>();
		// A null id array is accepted and treated like an empty one.
		if(p_listElementsId != null)
			for(String elements : p_listElementsId)
				listElements.add(new Parameter("string",elements,0,null));
		
		// Guarantees idElmtList has at least one child; with no ids it is sent as
		// <idElmtList><string></string></idElmtList>.
		if(listElements.isEmpty())
			listElements.add(new Parameter("string", "",0,null));
		
		// Both dates must be non-null. A value lacking the text T00:00:00 gets it appended, and a
		// value already containing it is sent unchanged. Only that exact text is checked, so a
		// value carrying another time part also gets the suffix.
		String startDate = p_startDate;
		String endDate = p_endDate;
		
		//Append the time part to the dates if missing
		if (!p_startDate.contains("T00:00:00"))
			startDate += "T00:00:00";
		
		if (!p_endDate.contains("T00:00:00"))
			endDate += "T00:00:00";
		
		Vector<Parameter> listParameters = new Vector<Parameter>();
		listParameters.add(new Parameter("Site",p_siteId,0,null));
		listParameters.add(new Parameter("IdAnalyse",p_analysisId,0,null));
		listParameters.add(new Parameter("StartDate",startDate,0,null));
		listParameters.add(new Parameter("EndDate",endDate,0,null));
		listParameters.add(new Parameter("NbLines",p_linesCount,0,null));
		listParameters.add(new Parameter("MetricList","",1,listMetrics));
		listParameters.add(new Parameter("strFiltreElement",p_element,0,null));
		listParameters.add(new Parameter("Page",""+p_page,0,null));
		listParameters.add(new Parameter("TypePeriode",p_typePeriod,0,null));

		//Add parameters
		_webServiceRequest.addParameter(new Parameter("idElmtList","",1,listElements));	
		_webServiceRequest.addParameter(new Parameter("ctx","",1,listParameters));	
		_webServiceRequest.addParameter(new Parameter("langue",p_language,0,null));
		
		//Add Header params
		_webServiceRequest.addHeaderParameter("LOGIN",_login);
		_webServiceRequest.addHeaderParameter("PASSWORD",_password);
		
		setWebServiceRequest(_webServiceRequest);

		call();
		_responseHandler.handle(_strResponse);
	
		if(_responseHandler.isXmlContainsError())
			throw new SoapFaultException();
	}
	
	
	
	/*
	 * Provides Metrics Analyzer, called by default AT_get_Metrics
	 */	
	public void requestAnalyzerMetric(String p_siteId, String p_analysisId, String p_language) throws ClientProtocolException, IOException, noInternetConnectionException, SoapFaultException{
		
		// Encrypts login and pwd
		if(_login.contains("@"))
		{
			_login = encrypt(_login);
			_password = encrypt(_password);
		}
		
		METHOD_NAME = "AT_get_Metrics";
		_webServiceRequest = new WebServiceRequest(METHOD_NAME, NAMESPACE, URL);
		
		
		//Add Header params
		_webServiceRequest.addHeaderParameter("LOGIN",_login);
		_webServiceRequest.addHeaderParameter("PASSWORD",_password);
		
		//Add parameters
		_webServiceRequest.addParameter(new Parameter("numsite",p_siteId,0,null));
		_webServiceRequest.addParameter(new Parameter("idanalyse",p_analysisId,0,null));
		_webServiceRequest.addParameter(new Parameter("langue",p_language,0,null));

		setWebServiceRequest(_webServiceRequest);

		call();
		_responseHandler.handle(getStrResponse());
	
		if(_responseHandler.isXmlContainsError())
			throw new SoapFaultException();
	}
	
	/*
	 * Provide list of sites available for the account/site/language in Analyzer 
	 */
	public void requestAnalyzerSite() throws SoapFaultException, ClientProtocolException, IOException, noInternetConnectionException{
		
		// Encrypts login and pwd
		if(_login.contains("@"))
		{
			_login = encrypt(_login);
			_password = encrypt(_password);
		}
		// Only the credentials are sent, so createXMLRequest self-closes the operation element.
		METHOD_NAME = "AT_get_SiteMenu_A2";
		_webServiceRequest = new WebServiceRequest(METHOD_NAME, NAMESPACE, URL);
		
		//Add Header params
		_webServiceRequest.addHeaderParameter("LOGIN",_login);
		_webServiceRequest.addHeaderParameter("PASSWORD",_password);
		
		setWebServiceRequest(_webServiceRequest);

		call();
		_responseHandler.handle(getStrResponse());
	
		if(_responseHandler.isXmlContainsError())
			throw new SoapFaultException();
	}

	
	/*
	 * Provide list of sites available for the customer's account
	 */
	public void requestMobileSite() throws SoapFaultException, ClientProtocolException, IOException, noInternetConnectionException{
		
		// Encrypts login and pwd
		if(_login.contains("@"))
		{
			_login = encrypt(_login);
			_password = encrypt(_password);
		}
		// Same credential-only form as requestAnalyzerSite; results stay in the response handler.
		METHOD_NAME = "AT_get_SiteMenu_Mobile";
		_webServiceRequest = new WebServiceRequest(METHOD_NAME, NAMESPACE, URL);
		
		//Add Header params
		_webServiceRequest.addHeaderParameter("LOGIN",_login);
		_webServiceRequest.addHeaderParameter("PASSWORD",_password);
		
		setWebServiceRequest(_webServiceRequest);

		call();
		_responseHandler.handle(getStrResponse());
	
		if(_responseHandler.isXmlContainsError())
			throw new SoapFaultException();
	}
	
	
	
	/*
	 * Provides list of analysis available for the account/site/language in Analyzer 
	 */
	public void requestAnalyzerAnalysis(String p_siteId, String p_language) throws SoapFaultException, ClientProtocolException, IOException, noInternetConnectionException{
		
		// Encrypts login and pwd
		if(_login.contains("@"))
		{
			_login = encrypt(_login);
			_password = encrypt(_password);
		}
		METHOD_NAME = "AT_get_AnalyseMenu_A2";
		_webServiceRequest = new WebServiceRequest(METHOD_NAME, NAMESPACE, URL);
		
		//Add Header params
		_webServiceRequest.addHeaderParameter("LOGIN",_login);
		_webServiceRequest.addHeaderParameter("PASSWORD",_password);
		
		//Add parameters
		_webServiceRequest.addParameter(new Parameter("numsite",p_siteId,0,null));
		_webServiceRequest.addParameter(new Parameter("langue",p_language,0,null));

		setWebServiceRequest(_webServiceRequest);

		call();
		_responseHandler.handle(getStrResponse());
	
		if(_responseHandler.isXmlContainsError())
			throw new SoapFaultException();
	}
	

	/*
	 * Retreive Tickets, called by default "AT_get_AllTickets"
	 */
	public void requestAllTicket() throws ClientProtocolException, 
											IOException, 
											noInternetConnectionException, 
											SoapFaultException{
		
		//Encrypt Login & Password
		if(_login.contains("@"))
		{
			_login = encrypt(_login);
			_password = encrypt(_password);
		}
		
		// Call the server
		METHOD_NAME = "AT_get_AllTickets";
		// Only the credentials are sent; the tickets are left in the response handler after the
		// call.
		_webServiceRequest = new WebServiceRequest(METHOD_NAME, NAMESPACE, 
				URL);
		
		//Add Header params
		_webServiceRequest.addHeaderParameter("LOGIN",_login);
		_webServiceRequest.addHeaderParameter("PASSWORD",_password);
		
		setWebServiceRequest(_webServiceRequest);

		call();
		_responseHandler.handle(getStrResponse());
	
		if(_responseHandler.isXmlContainsError())
			throw new SoapFaultException();
	}
	
	
	/*
	 * Set message as read, called by default "AT_post_MarkMessageAsRead"
	 */
	public void markMessageRead(String p_messageId, String p_ticketId) throws ClientProtocolException, 
																				IOException, 
																				noInternetConnectionException, 
																				SoapFaultException {
		//Encrypt Login & Password
		if(_login.contains("@"))
		{
			_login = encrypt(_login);
			_password = encrypt(_password);
		}
		
		// Call the server
		METHOD_NAME = "AT_post_MarkMessageAsRead";
		_webServiceRequest = new WebServiceRequest(METHOD_NAME, NAMESPACE, 
				URL);
	
		//Add Header params
		_webServiceRequest.addHeaderParameter("LOGIN",_login);
		_webServiceRequest.addHeaderParameter("PASSWORD",_password);
		
		//Add parameters
		_webServiceRequest.addParameter(new Parameter("idMessage",p_messageId,0,null));
		_webServiceRequest.addParameter(new Parameter("idTicket",p_ticketId,0,null));
	
		setWebServiceRequest(_webServiceRequest);
	
		call();
		_responseHandler.handle(getStrResponse());
	
		if(_responseHandler.isXmlContainsError())
			throw new SoapFaultException();
	}
	
	/*
	 * Send a new message, called by default "AT_post_NewTicket"
	 */
	public void sendMessage(String p_siteId, 
								String p_message, 
								String p_language) throws ClientProtocolException, 
															IOException, 
															noInternetConnectionException, 
															SoapFaultException {
		//Encrypt Login & Password
		if(_login.contains("@"))
		{
			_login = encrypt(_login);
			_password = encrypt(_password);
		}
			
		METHOD_NAME = "AT_post_NewTicket";
		_webServiceRequest = new WebServiceRequest(METHOD_NAME, NAMESPACE, 
							URL);
		
		//Add Header params
		_webServiceRequest.addHeaderParameter("LOGIN",_login);
		_webServiceRequest.addHeaderParameter("PASSWORD",_password);
		
		//Add parameters
		_webServiceRequest.addParameter(new Parameter("Numsite",p_siteId,0,null));
		// The message text is escaped, so characters such as < or & typed by a user do not break
		// the envelope.
		_webServiceRequest.addParameter(new Parameter("Message",p_message,0,null));
		_webServiceRequest.addParameter(new Parameter("langue",p_language,0,null));
		
		setWebServiceRequest(_webServiceRequest);
	
		call();
		_responseHandler.handle(getStrResponse());
	
		if(_responseHandler.isXmlContainsError())
			throw new SoapFaultException();
	}
	
	/*
	 * Answer to a ticket, called by default "AT_post_AnswerTicket"
	 */
	public void answerMessage(	String p_ticketId, 
						String p_message, 
						String p_language) throws ClientProtocolException, 
													  IOException, 
													  noInternetConnectionException, 
													  SoapFaultException {

		//Encrypt Login & Password
	if(_login.contains("@"))
	{
		_login = encrypt(_login);
		_password = encrypt(_password);
	}
		// Call the server
		METHOD_NAME = "AT_post_AnswerTicket";
		_webServiceRequest = new WebServiceRequest(METHOD_NAME, NAMESPACE, 
			URL);
	
		//Add Header params
		_webServiceRequest.addHeaderParameter("LOGIN",_login);
		_webServiceRequest.addHeaderParameter("PASSWORD",_password);
		
		//Add parameters
		_webServiceRequest.addParameter(new Parameter("Numsite","1",0,null));
		_webServiceRequest.addParameter(new Parameter("idTicket",p_ticketId,0,null));
		_webServiceRequest.addParameter(new Parameter("Message",p_message,0,null));
		_webServiceRequest.addParameter(new Parameter("langue",p_language,0,null));
		
		setWebServiceRequest(_webServiceRequest);
	
		call();
		_responseHandler.handle(getStrResponse());
	
		if(_responseHandler.isXmlContainsError())
			throw new SoapFaultException();
	}
	
	/*
	 * Provides how much new messages are available, called by default "AT_get_NewMessageNumber"
	 */
	public void requestNewTicketsNumber() 	throws ClientProtocolException, 
											IOException, 
											noInternetConnectionException, 
											SoapFaultException {

		//Encrypt Login & Password
	if(_login.contains("@"))
	{
		_login = encrypt(_login);
		_password = encrypt(_password);
	}
		// Call the server
		METHOD_NAME = "AT_get_NewMessageNumber";
		// The method returns nothing; the message count is only available from the response
		// handler after this call.
		_webServiceRequest = new WebServiceRequest(METHOD_NAME, NAMESPACE, 
			URL);
	
		//Add Header params
		_webServiceRequest.addHeaderParameter("LOGIN",_login);
		_webServiceRequest.addHeaderParameter("PASSWORD",_password);
		
		setWebServiceRequest(_webServiceRequest);
	
		call();
		_responseHandler.handle(getStrResponse());
	
		if(_responseHandler.isXmlContainsError())
			throw new SoapFaultException();
	}
	
	/*
	 * Retreive the list of alerts, called by default "AT_get_Monitors"
	 */
	public void requestObserverMonitors() 	throws ClientProtocolException, 
											IOException, 
											noInternetConnectionException, 
											SoapFaultException {

	//Encrypt Login & Password
	if(_login.contains("@"))
	{
		_login = encrypt(_login);
		_password = encrypt(_password);
	}
		// Call the server
		METHOD_NAME = "AT_get_Monitors";
		_webServiceRequest = new WebServiceRequest(METHOD_NAME, NAMESPACE, 
			URL);
	
		//Add Header params
		_webServiceRequest.addHeaderParameter("LOGIN",_login);
		_webServiceRequest.addHeaderParameter("PASSWORD",_password);
		
		setWebServiceRequest(_webServiceRequest);
	
		call();
		_responseHandler.handle(getStrResponse());
	
		if(_responseHandler.isXmlContainsError())
			throw new SoapFaultException();
	}
	
	/*
	 * Load data for a specific account, "AT_get_DataObserver"
	 */
	public void requestObserverData(String p_siteId, 
									String p_monitorId, 
									String p_monitorType,
									String p_language) throws ClientProtocolException, 
													  IOException, 
													  noInternetConnectionException, 
													  SoapFaultException{
		
		//Encrypt Login & Password
	if(_login.contains("@"))
	{
		_login = encrypt(_login);
		_password = encrypt(_password);
	}
		// Call the server
		METHOD_NAME = "AT_get_DataObserver";
		_webServiceRequest = new WebServiceRequest(METHOD_NAME, NAMESPACE, 
			URL);
	
		//Add Header params
		_webServiceRequest.addHeaderParameter("LOGIN",_login);
		_webServiceRequest.addHeaderParameter("PASSWORD",_password);
		
		//Add parameters
		_webServiceRequest.addParameter(new Parameter("p_numSite",p_siteId,0,null));
		_webServiceRequest.addParameter(new Parameter("p_idMonitor",p_monitorId,0,null));
		_webServiceRequest.addParameter(new Parameter("p_typeMonitor",p_monitorType,0,null));
		_webServiceRequest.addParameter(new Parameter("p_langue",p_language,0,null));
		// The two gauge colours are fixed values, sent as text in their own body elements.
		_webServiceRequest.addParameter(new Parameter("p_gaugeBackHtmlColor","#606060",0,null));
		_webServiceRequest.addParameter(new Parameter("p_gaugeTextHtmlColor","#ffffff",0,null));
		
		setWebServiceRequest(_webServiceRequest);
	
		call();
		_responseHandler.handle(getStrResponse());
	
		if(_responseHandler.isXmlContainsError())
			throw new SoapFaultException();

	}

	/*
	 * Retreive the client's id associated to the account. It does not require
	 * a previous authentication.
	 */
	public String requestNumClient(String p_login, String p_password) throws ClientProtocolException, IOException, noInternetConnectionException, SoapFaultException{
		//Encryption
		p_login = encrypt(p_login);
		// The encoded credentials are used only for this call and are not stored, so _login and
		// _password keep whatever they held before.
		p_password = encrypt(p_password);
		
		METHOD_NAME = "AT_get_NumClient";
		_webServiceRequest = new WebServiceRequest(METHOD_NAME, NAMESPACE, URL);
		// As in authentication, the credentials travel as body parameters and no Header is
		// written.
		_webServiceRequest.addParameter(new Parameter("LOGIN", p_login, 0, null));
		_webServiceRequest.addParameter(new Parameter("PWD", p_password, 0, null)); 
		call();
		_responseHandler.handle(_strResponse);
		
		//If there is an error in the soap request
		if(_responseHandler.isXmlContainsError())
			throw new SoapFaultException();
		
		HashMap<String,String> data = _responseHandler.getParsedData().get(METHOD_NAME+"Result");
		// Returns the char entry of AT_get_NumClientResult as text, or null when that map has no
		// char key.
		return data.get("char");
	}
	
	//Encodes each character as a three-digit number, alternating two formulas
	private String encrypt(String p_strToEncrypt){
		// Characters at even positions map to code*2+394 and those at odd positions to code*3+215,
		// and the numbers are joined as text. For example, "ab" gives 97*2+394=588 and
		// 98*3+215=509, so "588509". An empty string gives an empty result, a null argument
		// throws, and the output holds only digits.
		String result = "";
		int x;
		for (x = 0; x < p_strToEncrypt.length(); x++) {
			char c = p_strToEncrypt.charAt(x);
			int asc = (int) c;
			String ascString;
			int ascLenght;
			if (x % 2 != 0) {
				asc = ((asc * 3) + 215);
			} else {
				asc = ((asc * 2) + 394);
			}
			ascString = String.valueOf(asc);
			ascLenght = ascString.length();
			// Char codes are never negative, so even at code 0 the results are 394 and 215, each
			// already three digits wide. Odd-position codes from 262 and even-position codes from
			// 303 produce four digits, so the groups are not a fixed width for such characters.
			if (ascLenght == 1) {
				result += "00" + ascString;
			} else if (ascLenght == 2) {
				result += "0" + ascString;
			} else {
				result += ascString;
			}
		}
		return result;
	}
}
