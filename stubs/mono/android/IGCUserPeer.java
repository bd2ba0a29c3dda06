/*
 * Stand-in for the Mono runtime's IGCUserPeer (the Mono host is not rebuilt here): the interface
 * by which the runtime keeps a Java peer's references reachable.
 */
package mono.android;

public interface IGCUserPeer {
	void monodroidAddReference (Object obj);

	void monodroidClearReferences ();
}
