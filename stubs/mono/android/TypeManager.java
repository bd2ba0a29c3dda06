/*
 * Stand-in for the Mono runtime's TypeManager (the Mono host is not rebuilt here). It keeps each
 * activation request (managed type, constructor type list, peer and arguments) so that a run can
 * read it back; creating the managed object is the host's part.
 */
package mono.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TypeManager {
	/** One call of {@link #Activate}. */
	public static final class Activation {
		public final String typeName;
		public final String signature;
		public final Object instance;
		public final Object[] parameters;

		Activation (String typeName, String signature, Object instance, Object[] parameters)
		{
			this.typeName = typeName;
			this.signature = signature;
			this.instance = instance;
			this.parameters = parameters;
		}
	}

	private static final List<Activation> activations = new CopyOnWriteArrayList<> ();

	private TypeManager ()
	{
	}

	public static void Activate (String typeName, String signature, Object instance, Object[] parameters)
	{
		activations.add (new Activation (typeName, signature, instance, parameters));
	}

	/** The activation made for this peer object, or null when none was made. */
	public static Activation getActivation (Object instance)
	{
		for (Activation activation : activations)
			if (activation.instance == instance)
				return activation;
		return null;
	}
}
