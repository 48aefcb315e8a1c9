package com.prilaro.note;

import backend.Backend;

import java.io.IOException;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that starts the stand-in server once per JVM and points the app at it
 * through the system property weitian.server before any app class loads.
 */
public class BackendTestRunner extends RobolectricTestRunner {

	/**
	 * Static, so the server starts once per JVM when this runner class loads, before any test
	 * runs.
	 */
	private static final Backend BACKEND = new Backend();

	static {
		try {
			BACKEND.start();
		} catch (IOException e) {
			// A failed start becomes a class initialisation error, and every later use of the
			// runner then fails too.
			throw new ExceptionInInitializerError(e);
		}
		// Set only after start(), and before Robolectric loads any app class.
		System.setProperty("weitian.server", BACKEND.getBaseUrl());
	}

	public BackendTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	/** The running server, shared by every test of this JVM. */
	public static Backend backend() {
		return BACKEND;
	}

	/**
	 * Leaves the server and this runner to the outer class loader, so test code and runner
	 * share one server instance.
	 */
	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Otherwise the sandbox loader would load its own copies of these classes, with a second
		// BACKEND and a second server.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("backend.")
				.doNotAcquireClass(BackendTestRunner.class.getName())
				.build();
	}
}
