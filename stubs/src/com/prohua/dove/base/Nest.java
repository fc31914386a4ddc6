// Stand-in for the Dove HTTP client library (com.prohua.dove.base): the configuration a Dove is
// born with, built by chained setters and readable through its fields.
package com.prohua.dove.base;

import java.util.HashMap;

public class Nest {

    public String baseUrl;
    public final HashMap<String, String> globalParams = new HashMap<>();
    public final HashMap<String, String> headers = new HashMap<>();
    public int connectTime;
    public int disconnectTime;
    public Class<?> interfaceClass;

    public static Nest build() {
        return new Nest();
    }

    public Nest setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    /**
     * Adds to the parameters sent with every request.
     */
    public Nest addGlobalParams(HashMap<String, String> globalParams) {
        this.globalParams.putAll(globalParams);
        return this;
    }

    /**
     * Adds to the headers sent with every request.
     */
    public Nest addHeaders(HashMap<String, String> headers) {
        this.headers.putAll(headers);
        return this;
    }

    public Nest setConnectTime(int connectTime) {
        this.connectTime = connectTime;
        return this;
    }

    public Nest setDisconnectTime(int disconnectTime) {
        this.disconnectTime = disconnectTime;
        return this;
    }

    /**
     * The interface that describes the requests.
     */
    public Nest setInterfaceClass(Class<?> interfaceClass) {
        this.interfaceClass = interfaceClass;
        return this;
    }
}
