// Starts the stand-ins of the app's backend (HTTP/HTTPS API and MQTT broker) once per test JVM, in the system
// class loader, before the first test (registered as surefire's JUnit listener).
package com.lorsatix.stub;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StubServerListener extends RunListener {

	private static boolean started;

	@Override
	public void testRunStarted(Description description) throws Exception {
		synchronized (StubServerListener.class) {
			if (started) return;
			started = true;
			StubServer.start();
			StubBroker.start();
		}
	}
}
