/*
 * Starts the test server on port 0 so the system picks a free port, and points beldetra.server at
 * it so NetTransfer rewrites every request. Used as a class rule, it wraps a whole test class and
 * stops the server afterwards.
 */
package com.beldetra.sdk;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

import org.junit.rules.ExternalResource;

import server.EmotionServer;

/** The stand-in server on a free port of 127.0.0.1, the SDK pointed at it; also a class rule. */
public class TestServer extends ExternalResource {

	private HttpServer server;

	public static HttpServer start() throws IOException {
		HttpServer server = EmotionServer.start(0);
		System.setProperty("beldetra.server", "http://127.0.0.1:" + server.getAddress().getPort());
		return server;
	}

	@Override
	protected void before() throws IOException {
		server = start();
	}

	@Override
	protected void after() {
		server.stop(0);
	}
}
