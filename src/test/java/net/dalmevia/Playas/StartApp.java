/*
 * Starts every local server, runs the StartScreen test through JUnit, prints each failure's stack
 * trace and exits with status 0 on success or 1 otherwise.
 */
package net.dalmevia.Playas;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import stubservers.StubServers;

/** The program's start: the stand-in servers, then the launcher activity under Robolectric. */
public class StartApp {

	public static void main(String[] args) throws Exception {
		StubServers.startAll();
		Result result = JUnitCore.runClasses(StartScreen.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
