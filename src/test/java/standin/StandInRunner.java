package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric against one stand-in server per test JVM, started before the app's classes read the
 * settings that point them at it; the sandbox shares this package, so tests reach the same server.
 */
public class StandInRunner extends RobolectricTestRunner {
	public static StandInServer server;
	public static File settings;

	public StandInRunner(Class<?> testClass) throws InitializationError, IOException {
		super(testClass);
		// JUnit builds a runner per test class; the static field keeps it to one server per JVM.
		if (server == null) {
			settings = Files.createTempDirectory("standin").toFile();
			// Port 0 lets the system choose a free port.
			server = StandInServer.start(0, new File("stubs/standin/data"), settings);
			// Set before any app class reads them, or the app would use its own base URLs.
			System.setProperty("canadanews.backend", "http://127.0.0.1:" + server.port());
			System.setProperty("canadanews.weather", "http://127.0.0.1:" + server.port() + "/data/2.5/");
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Classes of this package load outside the sandbox, so tests see this static server rather
		// than a fresh copy.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("standin").build();
	}
}
