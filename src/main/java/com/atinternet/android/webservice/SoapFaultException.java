package com.atinternet.android.webservice;

/**
 * The response of the webservice is a SOAP Fault, or can not be read.
**/
public class SoapFaultException extends Exception {
}
