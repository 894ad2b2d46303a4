/*
 * Lazily created singleton holding one RequestBuilder and one ResponseParser, exposed through
 * static getters so that the whole process shares them.
 */
package com.bridetra.platform.response;

public class RequestHolder {
    private static RequestHolder instance = null;
    private RequestBuilder builder = null;
    private ResponseParser factory = null;

    private RequestHolder() {
        this.builder = new RequestBuilder();
        this.factory = new ResponseParser();
    }

    public static RequestBuilder getBuilder() {
        return getInstance().getBuilderInternal();
    }

    public static ResponseParser getFactory() {
        return getInstance().getFactoryInternal();
    }

    /**
     * Synchronized so that concurrent first calls create only one holder, and with it one builder
     * and one parser.
     */
    private static synchronized RequestHolder getInstance() {
        if (instance == null) {
            instance = new RequestHolder();
        }
        return instance;
    }

    private RequestBuilder getBuilderInternal() {
        return this.builder;
    }

    private ResponseParser getFactoryInternal() {
        return this.factory;
    }
}
