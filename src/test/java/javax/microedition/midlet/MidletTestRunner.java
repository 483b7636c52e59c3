package javax.microedition.midlet;

import java.util.ArrayList;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric loads no class of a javax.* package in its sandbox, so the port's classes
 * (javax.microedition.*) would run against the plain Android jar. This runner has the sandbox load
 * them too; tests of the port run with it. It also lets TabHost run as on a device (RealTabHost).
 */
public class MidletTestRunner extends RobolectricTestRunner {
	public MidletTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
		return new PortConfiguration(b);
	}

	@Override
	protected Class<?>[] getExtraShadows(FrameworkMethod method) {
		return new Class<?>[] { RealTabHost.class, RealTabHost.RealTabSpec.class };
	}

	private static class PortConfiguration extends InstrumentationConfiguration {
		PortConfiguration(InstrumentationConfiguration.Builder b) {
			super(b.classNameTranslations, b.interceptedMethods, new ArrayList<>(b.instrumentedPackages),
				new ArrayList<>(b.instrumentedClasses), b.classesToNotAcquire, b.packagesToNotAcquire,
				b.classesToNotInstrument, b.packagesToNotInstrument, b.classesToNotInstrumentRegex);
		}

		@Override
		public boolean shouldAcquire(String name) {
			return (name.startsWith("javax.microedition.") && !name.equals(MidletTestRunner.class.getName())
				&& !name.startsWith(PortConfiguration.class.getName()))
				|| name.startsWith("javax.a.") || name.startsWith("javax.b.") || super.shouldAcquire(name);
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof PortConfiguration && super.equals(o);
		}

		@Override
		public int hashCode() {
			return super.hashCode() * 31 + 1;
		}
	}
}
