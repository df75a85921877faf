/*
 * Runs tests with Robolectric after StubServers.startAll has been called in the runner's
 * constructor. The stubservers package is kept out of Robolectric's instrumenting class loader, so
 * the server classes and their static state are shared with the app under test.
 */
package net.dalmevia.Playas;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubservers.StubServers;

/**
 * Robolectric with the stand-in servers of stubs/servers running once per JVM, outside the
 * sandbox, so that every test class sees the same servers and their state.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		try {
			StubServers.startAll();
		} catch (Exception e) {
			// A start failure becomes an InitializationError, which fails the test class before
			// any test runs.
			throw new InitializationError(e);
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubservers").build();
	}
}
