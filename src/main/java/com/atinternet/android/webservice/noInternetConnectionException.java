package com.atinternet.android.webservice;

/**
 * No response was received from the webservice.
**/
public class noInternetConnectionException extends Exception {
}
