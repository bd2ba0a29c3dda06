/*
 * Stand-in for the obfuscation probe that the host app's build ships (outside code, not served):
 * tells whether this class still has its own name, that is whether the build renamed its classes.
 */
package ob.appsee;

public class ObTester {
    public static boolean test() {
        return ObTester.class.getName().equals("ob.appsee.ObTester");
    }
}
