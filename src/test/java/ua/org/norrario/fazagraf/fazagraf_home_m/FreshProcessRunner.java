package ua.org.norrario.fazagraf.fazagraf_home_m;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The app keeps its state in statics and kills its process on destroy, so each test gets a sandbox
 * of its own, as a new process would.
 */
public class FreshProcessRunner extends RobolectricTestRunner {
	public FreshProcessRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Naming the test method makes each method's configuration distinct, so tests do not share
		// a sandbox or its statics. No real class has this name.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass(method.getDeclaringClass().getName() + "." + method.getName())
				.build();
	}
}
