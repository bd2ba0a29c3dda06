/*
 * Stand-in for the Mono runtime's registration entry (the Mono host is not rebuilt here). It
 * keeps each registered class with its managed type and method table so that a run can read
 * them back; it binds no native method: handing callbacks to the managed side is the host's part.
 */
package mono.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Runtime {
	/** What one peer class handed to {@link #register}. */
	public static final class Registration {
		public final String managedType;
		public final Class<?> javaClass;
		public final String methods;

		Registration (String managedType, Class<?> javaClass, String methods)
		{
			this.managedType = managedType;
			this.javaClass = javaClass;
			this.methods = methods;
		}
	}

	private static final Map<Class<?>, Registration> registrations = new ConcurrentHashMap<> ();

	private Runtime ()
	{
	}

	public static void register (String managedType, Class<?> javaClass, String methods)
	{
		registrations.put (javaClass, new Registration (managedType, javaClass, methods));
	}

	public static Registration getRegistration (Class<?> javaClass)
	{
		return registrations.get (javaClass);
	}
}
