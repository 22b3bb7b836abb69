/*
 * Checks WebServiceCaller two ways: the SOAP envelope it builds is compared text for text, and a
 * message is posted to a local StubServer and read back through the ticket list.
 * WebServiceCaller.URL is static and shared by every caller, so the second test stops the server
 * in a finally block even when the assertion fails.
 */
package com.atinternet.android.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import soapstub.StubServer;

public class WebServiceCallerTest {

	@Test
	public void requestXmlHasHeaderAndNestedParameters(){
		WebServiceRequest request = new WebServiceRequest("M", "http://ns/", "http://localhost/");
		request.addHeaderParameter("LOGIN", "l");
		Vector<Parameter> metrics = new Vector<Parameter>();
		metrics.add(new Parameter("int", "0", 0, null));
		Vector<Parameter> context = new Vector<Parameter>();
		context.add(new Parameter("Site", "7", 0, null));
		// With 1 as the third argument a Parameter is written as its children only; the expected
		// XML shows its own value, "ignored", is left out.
		context.add(new Parameter("MetricList", "ignored", 1, metrics));
		request.addParameter(new Parameter("ctx", "", 1, context));
		request.addParameter(new Parameter("langue", "Anglais", 0, null));
		WebServiceCaller caller = new WebServiceCaller(request);
		caller.createXMLRequest();
		assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<soap:Header><MobileHeader MyAttribute=\"\" xmlns=\"http://ns/\"><LOGIN>l</LOGIN></MobileHeader></soap:Header>"
				+ "<soap:Body><M xmlns=\"http://ns/\"><ctx><Site>7</Site><MetricList><int>0</int></MetricList></ctx><langue>Anglais</langue></M></soap:Body></soap:Envelope>",
				caller.getStrRequest());
		// A rebuild after swapping the request must replace the earlier text, not append to it;
		// with no parameters the method element closes itself.
		caller.setWebServiceRequest(new WebServiceRequest("N", "http://ns/", "http://localhost/"));
		caller.createXMLRequest();
		assertEquals("<soap:Body><N xmlns=\"http://ns/\"/></soap:Body></soap:Envelope>", caller.getStrRequest().substring(caller.getStrRequest().indexOf("<soap:Body>")));
	}

	@Test
	public void messageReachesTheServiceAsTyped() throws Exception {
		// Port 0 takes any free port, which url() then reports.
		StubServer server = StubServer.start(0);
		WebServiceCaller.URL = server.url();
		try {
			WebServiceCaller caller = new WebServiceCaller(null);
			caller.setLogin("demo@example.com");
			caller.setPassword("demo1234");
			caller.answerMessage("5001", "The title shows &amp; and not \u20ac", "Anglais");
			caller.requestAllTicket();
			// The server unescapes the text once on reading and escapes it once on listing, so
			// "&amp;amp;" here means the text was stored as typed; the euro sign checks the UTF-8
			// round trip.
			assertTrue(caller.getStrResponse().contains("<Contenu>The title shows &amp;amp; and not \u20ac</Contenu>"));
		} finally {
			server.stop();
		}
	}
}
