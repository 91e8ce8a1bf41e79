package com.renrelin.voicewikilib;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.File;

import wiki.WikiServer;

/**
 * Runs every test with the app's own org.apache.http (not android-all's), against the stand-in
 * wiki server, which it starts once for the JVM.
 */
public class VoiceWikiTestRunner extends RobolectricTestRunner {
	public VoiceWikiTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		try {
			WikiServer.startOnce(new File("stubs/wiki"));
		} catch (Exception e) {
			throw new InitializationError(e);
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.build();
	}
}
