// Stand-in for the aggregator host's server addresses (see README). The host's server is played by
// the server stand-in on this machine; the system property obnetia.host can point elsewhere.
package com.obnetia.framework.funHttp.httputil;

public class HttpContract {
    public static final String HOST = System.getProperty("obnetia.host", "http://127.0.0.1:18080");
    public static final String SDK_AUTHLOGIN = HOST + "/obnetia/sdk/authlogin";
    public static final String SDK_ORDER_ID = HOST + "/obnetia/sdk/orderid";
}
