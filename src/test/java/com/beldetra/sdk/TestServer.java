package com.beldetra.sdk;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

import server.EmotionServer;

/** Starts the stand-in server on a free port of 127.0.0.1 and points the SDK at it. */
public class TestServer {

	public static HttpServer start() throws IOException {
		HttpServer server = EmotionServer.start(0);
		System.setProperty("beldetra.server", "http://127.0.0.1:" + server.getAddress().getPort());
		return server;
	}
}
