/*
 * Checks the Java peer of a managed listener. Its native methods must match the five registration
 * lines one for one. Its activation must name the managed type, and its reference list must grow
 * and empty through the monodroid calls.
 */
package mono.com.appsee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appsee.AppseeListener;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import mono.android.Runtime;
import mono.android.TypeManager;
import org.junit.Test;

/** The listener peer registers its five callbacks, activates its managed peer and keeps references. */
public class AppseeListenerImplementorTest {
    @Test
    public void registersActivatesAndKeepsReferences() throws Exception {
        AppseeListenerImplementor peer = new AppseeListenerImplementor();
        assertTrue(peer instanceof AppseeListener);
        List<String> natives = new ArrayList<>();
        // Builds each native method's name and JNI signature from its first parameter type with a
        // void return, the form each registration line begins with.
        for (Method m : AppseeListenerImplementor.class.getDeclaredMethods())
            if (Modifier.isNative(m.getModifiers()))
                natives.add(m.getName() + ":(L" + m.getParameterTypes()[0].getName().replace('.', '/') + ";)V");
        String[] lines = Runtime.getRegistration(AppseeListenerImplementor.class).methods.split("\n");
        assertEquals(5, lines.length);
        for (String line : lines)
            assertTrue(line, natives.remove(line.substring(0, line.indexOf(')') + 2)));
        assertEquals("AppseeAnalytics.Android.IAppseeListenerImplementor, Appsee.Android", TypeManager.getActivation(peer).typeName);
        Object held = new Object();
        peer.monodroidAddReference(held);
        java.lang.reflect.Field refs = AppseeListenerImplementor.class.getDeclaredField("refList");
        refs.setAccessible(true);
        // refList is private, so it is read by reflection; it must hold exactly the one added
        // object.
        assertEquals(List.of(held), refs.get(peer));
        peer.monodroidClearReferences();
        assertTrue(((List<?>) refs.get(peer)).isEmpty());
    }
}
