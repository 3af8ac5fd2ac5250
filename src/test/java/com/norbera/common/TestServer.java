package com.norbera.common;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the event server stand-in (stubs/EventServer.java) on a free port of 127.0.0.1 and points
 * the app's server defines at it; Await runs the main looper while background work calls back.
 */
class TestServer {

	static HttpServer Start(String folder) throws Exception {
		HttpServer server = (HttpServer) Class.forName("EventServer").getMethod("start", int.class, String.class).invoke(null, 0, folder);
		String root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		Properties defines = ApplicationData.Get(RuntimeEnvironment.getApplication()).defines;
		for (String key : defines.stringPropertyNames())
			defines.setProperty(key, defines.getProperty(key).replace("http://127.0.0.1:8888/", root));
		return server;
	}

	/** Runs the main looper until the condition holds; fails after 10 seconds. */
	static void Await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
