/*
 * Parses SOAP replies with ResponseHandler and SpecialReponseHandler, then reads the flat result
 * through DataAccessor. The first occurrence of a repeated element keeps its plain name. The plain
 * handler numbers later ones from 1 in document order, whatever their depth. The special handler
 * numbers them from 0 and keeps child fields under the first occurrence's path, with the number
 * added to the field name. getNodesSizes gives each element's count minus one. The ticket and
 * keyword tests follow the loops Contact and BuzzKeywords use to read these keys.
 */
package com.atinternet.android.webservice;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class ResponseHandlerTest {

	/**
	 * Wraps a body in a SOAP 1.1 envelope.
	 */
	private static String soap(String p_body){
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ p_body + "</soap:Body></soap:Envelope>";
	}
	
	private static Vector<String> path(String... p_nodes){
		return new Vector<String>(Arrays.asList(p_nodes));
	}
	
	/**
	 * DataAccessor reads only what handle has just parsed, so a handler can be reused for another
	 * reply.
	 */
	private static DataAccessor parse(ResponseHandler p_handler, String p_xml) throws SoapFaultException{
		p_handler.handle(p_xml);
		DataAccessor dataAccessor = new DataAccessor();
		dataAccessor.setRawdata(p_handler.getParsedData());
		return dataAccessor;
	}
	
	@Test
	public void repeatsAreNumberedInDocumentOrderAndSizedLessOne() throws Exception{
		ResponseHandler handler = new ResponseHandler();
		DataAccessor data = parse(handler, soap("<R xmlns=\"http://ns/\"><RResult><AT_Site id=\"1\" label=\"A\"/>"
				+ "<G><AT_Site id=\"2\"/></G><AT_Site id=\"3\"> x &amp; y </AT_Site></RResult></R>"));
		assertEquals("1", data.getAttribute("AT_Site", "id"));
		// The second AT_Site sits inside G but is still numbered 1: numbering follows document
		// order and ignores nesting.
		assertEquals("2", data.getAttribute("AT_Site1", "id"));
		assertEquals("3", data.getAttribute("AT_Site2", "id"));
		// Text is entity-decoded and trimmed: " x &amp; y " becomes "x & y".
		assertEquals("x & y", data.getChar("AT_Site2"));
		// Three AT_Site elements give a size of 2, and one G gives 0.
		assertEquals(Integer.valueOf(2), handler.getNodesSizes().get("AT_Site"));
		assertEquals(Integer.valueOf(0), handler.getNodesSizes().get("G"));
		assertFalse(data.containsKey("AT_Site3"));
		// Missing attributes and keys read as null, not as an error.
		assertNull(data.getAttribute("AT_Site", "none"));
		assertNull(data.getChar("Missing"));
		assertFalse(handler.isXmlContainsError());
	}
	
	@Test
	public void faultIsFlaggedWithFaultstringReadableAndNonXmlThrows() throws Exception{
		ResponseHandler handler = new ResponseHandler();
		DataAccessor data = parse(handler, soap("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>Bad login</faultstring></soap:Fault>"));
		assertTrue(handler.isXmlContainsError());
		assertEquals("Bad login", data.getChar("faultstring"));
		try{
			handler.handle("<html>");
			fail();
		}catch(SoapFaultException e){
		}
		// A null reply throws nothing, leaves no data, and clears the error flag left by the fault
		// above.
		handler.handle(null);
		assertTrue(handler.getParsedData().isEmpty());
		assertFalse(handler.isXmlContainsError());
	}
	
	@Test
	public void escapedResultTextIsParsedAgain() throws Exception{
		DataAccessor data = parse(new ResponseHandler(), soap("<M xmlns=\"http://ns/\"><MResult>&lt;Data&gt;&lt;Row ID1=\"12\" Dim1=\"Home\" Metric1=\"1 234\"/&gt;"
				+ "&lt;Row ID1=\"13\" Dim1=\"News\"/&gt;&lt;Total Metric1=\"9\"/&gt;&lt;Metric1&gt;Visits&lt;/Metric1&gt;&lt;/Data&gt;</MResult></M>"));
		ResponseHandler inner = new ResponseHandler();
		// MResult's text is escaped XML; once decoded, it is parsed again by a second handler.
		data = parse(inner, data.getChar("MResult"));
		assertEquals("1 234", data.getAttribute("Row", "Metric1"));
		assertEquals("News", data.getAttribute("Row1", "Dim1"));
		// Two Row elements are keyed Row and Row1, so their size is 1.
		assertEquals(Integer.valueOf(1), inner.getNodesSizes().get("Row"));
		assertEquals("9", data.getAttribute("Total", "Metric1"));
		// The Metric1 element's text and the Metric1 attributes are stored apart.
		assertEquals("Visits", data.getChar("Metric1"));
	}
	
	/**
	 * Each message's id is "m" plus its text, so id and content can be told apart in the result.
	 */
	private static String ticket(String p_id, String... p_texts){
		String ticket = "<AT_user_ticket><Id>" + p_id + "</Id><Has_new_message>true</Has_new_message><Messages>";
		for(String text : p_texts)
			ticket += "<AT_user_message><Id>m" + text + "</Id><Contenu>" + text + "</Contenu><Etat>Read</Etat></AT_user_message>";
		return ticket + "</Messages></AT_user_ticket>";
	}
	
	@Test
	public void specialHandlerTicketsReadAsContactDoes() throws Exception{
		DataAccessor data = parse(new SpecialReponseHandler(), soap("<R xmlns=\"http://ns/\"><AT_get_AllTicketsResult>"
				+ ticket("1", "a", "b", "c") + ticket("2", "d", "e") + ticket("3", "f") + "</AT_get_AllTicketsResult></R>"));
		//as Contact.prepareTicket : "AT_user_ticket", "AT_user_ticket0"... and in each "AT_user_message", then fields + j
		Vector<String> tickets = new Vector<String>();
		// i starts at -1 to read the plain key first, then AT_user_ticket0, AT_user_ticket1 and so
		// on.
		for(int i = -1; data.containsKey(path(), "AT_user_ticket" + (i < 0 ? "" : i)); i++){
			String t = "AT_user_ticket" + (i < 0 ? "" : i);
			Vector<String> message = path(t, "Messages", "AT_user_message");
			// The first message is read with plain field names under the plain AT_user_message
			// path.
			String read = data.getChar(path(t), "Id") + data.getChar(path(t), "Has_new_message") + ":" + data.getChar(message, "Contenu");
			// Later messages keep that path and add j to the field name. For ticket "1" with a, b
			// and c, b is read at j=0 and c at j=1, giving "1true:a,mbbRead,mccRead". The count
			// starts again at 0 in each ticket.
			for(int j = 0; data.containsKey(path(t, "Messages"), "AT_user_message" + j); j++)
				read += "," + data.getChar(message, "Id" + j) + data.getChar(message, "Contenu" + j) + data.getChar(message, "Etat" + j);
			tickets.add(read);
		}
		assertEquals(Arrays.asList("1true:a,mbbRead,mccRead", "2true:d,meeRead", "3true:f"), tickets);
	}
	
	@Test
	public void specialHandlerKeywordsReadAsBuzzKeywordsDoes() throws Exception{
		String keywords = "";
		for(String[] k : new String[][]{{"11", "kw1", "1", "Brand"}, {"12", "kw2", "2", "Product"}, {"13", "kw3", "1", "Brand"}})
			keywords += "<XBuzzMotCle><IdMot>" + k[0] + "</IdMot><Libelle>" + k[1] + "</Libelle><Categorie><IdCatMc>" + k[2]
					+ "</IdCatMc><Libelle>" + k[3] + "</Libelle></Categorie></XBuzzMotCle>";
		SpecialReponseHandler handler = new SpecialReponseHandler();
		DataAccessor data = parse(handler, soap("<R xmlns=\"http://ns/\"><AT_get_Keywords_BuzzResult>" + keywords + "</AT_get_Keywords_BuzzResult></R>"));
		//as BuzzKeywords.getKeywords : keys unsuffixed, then suffixed with i-1
		assertTrue(data.containsKey(path(), "XBuzzMotCle"));
		// Three keywords give a size of 2, so the loop runs i from 0 to 2 inclusive.
		int size = handler.getNodesSizes().get("XBuzzMotCle");
		Vector<String> read = new Vector<String>();
		for(int i = 0; i <= size; i++){
			// i=0 reads the plain fields, then i=1 uses suffix 0 and i=2 suffix 1.
			String s = (i == 0 ? "" : "" + (i - 1));
			// Libelle is read under Categorie and directly under XBuzzMotCle; the path keeps the
			// category label apart from the keyword label.
			read.add(data.getChar(path("XBuzzMotCle", "Categorie"), "IdCatMc" + s) + data.getChar(path("XBuzzMotCle", "Categorie"), "Libelle" + s)
					+ ":" + data.getChar(path("XBuzzMotCle"), "IdMot" + s) + data.getChar(path("XBuzzMotCle"), "Libelle" + s));
		}
		assertEquals(Arrays.asList("1Brand:11kw1", "2Product:12kw2", "1Brand:13kw3"), read);
	}
}
