/*
 * Turns a SOAP response string into a flat map from node key to that node's attributes and direct
 * text, plus a count for each name and a fault flag. handle() resets all three, parses with a
 * namespace-aware DOM parser, then feeds every element in document order to addNode, which
 * subclasses extend. The results are read afterwards through the getters.
 */
package com.atinternet.android.webservice;

import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parses a response of the webservice. Each node is stored under its name with its attributes, and its text under "char".
 * Nodes of the same name are numbered in the order of the document : "Row", "Row1", "Row2"...
**/
public class ResponseHandler {

	protected HashMap<String, HashMap<String, String>> _parsedData = new HashMap<String, HashMap<String, String>>();
	protected HashMap<String, Integer> _nodesSizes = new HashMap<String, Integer>();
	protected boolean _xmlContainsError;
	
	/*
	 * Parse the XML string. A SOAP Fault is kept and reported by isXmlContainsError()
	 */
	public void handle(String p_xml) throws SoapFaultException{
		// New maps are made rather than cleared, so a map got from getParsedData before this call
		// keeps the earlier response.
		_parsedData = new HashMap<String, HashMap<String, String>>();
		_nodesSizes = new HashMap<String, Integer>();
		_xmlContainsError = false;
		// Null or empty input leaves empty maps and no fault, with no parsing.
		if(p_xml == null || p_xml.length() == 0)
			return;
		
		NodeList nodes;
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Namespace awareness makes getLocalName give "Fault" for a prefixed soap:Fault;
			// without it, local names are null.
			factory.setNamespaceAware(true);
			nodes = factory.newDocumentBuilder().parse(new InputSource(new StringReader(p_xml))).getElementsByTagName("*");
		}
		//the response is not XML
		catch(Exception e){
			throw new SoapFaultException();
		}
		//all the nodes, in the order of the document
		for(int i = 0; i < nodes.getLength(); i++)
			addNode((Element)nodes.item(i));
	}
	
	/*
	 * Store a node : its attributes and its text
	 */
	protected void addNode(Element p_element){
		String name = p_element.getLocalName();
		// The first "Row" gets 0 and is stored as "Row", and the second gets 1 and is stored as
		// "Row1". A literal "Row1" element and a second "Row" share a key, and the later one
		// overwrites it.
		Integer size = (_nodesSizes.containsKey(name) ? _nodesSizes.get(name) + 1 : 0);
		_nodesSizes.put(name, size);
		
		HashMap<String, String> node = new HashMap<String, String>();
		NamedNodeMap attributes = p_element.getAttributes();
		for(int i = 0; i < attributes.getLength(); i++)
			node.put(attributes.item(i).getLocalName(), attributes.item(i).getNodeValue());
		// This is put after the attributes, so an attribute named "char" is replaced by the text.
		node.put("char", getText(p_element));
		_parsedData.put(size == 0 ? name : name + size, node);
		
		if(name.equals("Fault"))
			_xmlContainsError = true;
	}
	
	/*
	 * The text of the node itself, without the text of its sub-nodes
	 */
	protected String getText(Element p_element){
		// For example, " a <b>x</b> c " gives "a  c": only direct text and CDATA children count,
		// and then the ends are trimmed.
		String text = "";
		for(Node node = p_element.getFirstChild(); node != null; node = node.getNextSibling())
			if(node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
				text += node.getNodeValue();
		return text.trim();
	}
	
	public HashMap<String, HashMap<String, String>> getParsedData(){
		return _parsedData;
	}
	
	/*
	 * For each node name, the number of nodes less one : "Row" to "Row"+size
	 */
	public HashMap<String, Integer> getNodesSizes(){
		return _nodesSizes;
	}
	
	public boolean isXmlContainsError(){
		return _xmlContainsError;
	}
}
