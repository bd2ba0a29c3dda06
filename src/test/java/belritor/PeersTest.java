/*
 * Checks generated peer classes under Robolectric. For each peer, assertRegistered matches the
 * registration table stored for the class against the natives the class declares, using jni and
 * descriptor to build each method's signature. The activation recorded by TypeManager is then
 * checked for its signature, arguments or type name. Finally assertKeepsReferences fills and
 * empties the peer's private reference list.
 */
package belritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import brasaza.ViewGesturesRenderer_GestureListener;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import mono.android.IGCUserPeer;
import mono.android.Runtime;
import mono.android.TypeManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's peers: each registers its method table, activates its managed peer and keeps references. */
@RunWith(RobolectricTestRunner.class)
public class PeersTest {

    /** Each line of the registered table names one native method of the class by name and JNI signature. */
    static void assertRegistered(Class<?> peer, int expectedMethods) {
        // A null registration means the class never registered a table, so the assertion fails
        // before any line is read.
        Runtime.Registration registration = Runtime.getRegistration(peer);
        assertNotNull(registration);
        // Each declared native becomes a "name:signature" key in the same form as a table line, so
        // the two can be compared as strings.
        List<String> natives = new ArrayList<>();
        for (Method m : peer.getDeclaredMethods())
            if (Modifier.isNative(m.getModifiers()))
                natives.add(m.getName() + ":" + jni(m));
        // Each table line must carry at least two colon-separated fields. Only the first two, name
        // and signature, are compared; anything after them is ignored.
        String[] lines = registration.methods.split("\n");
        assertEquals(expectedMethods, lines.length);
        for (String line : lines) {
            String[] parts = line.split(":");
            // Removing instead of testing containment makes a duplicated table line fail on its
            // second occurrence. Whatever is left afterwards is a native that the table never
            // named.
            assertTrue(line, natives.remove(parts[0] + ":" + parts[1]));
        }
        assertTrue("unregistered: " + natives, natives.isEmpty());
    }

    /**
     * Builds "(params)return"; for example, a method taking an int and a boolean[] and returning
     * void gives "(I[Z)V".
     */
    private static String jni(Method m) {
        StringBuilder sb = new StringBuilder("(");
        for (Class<?> p : m.getParameterTypes()) sb.append(descriptor(p));
        return sb.append(')').append(descriptor(m.getReturnType())).toString();
    }

    /**
     * Arrays recurse on their component type, and boolean, void, float and int map to single
     * letters. Every other class becomes L plus its dotted name with slashes, so String gives
     * "Ljava/lang/String;".
     */
    private static String descriptor(Class<?> c) {
        if (c.isArray()) return "[" + descriptor(c.getComponentType());
        if (c == boolean.class) return "Z";
        if (c == void.class) return "V";
        if (c == float.class) return "F";
        if (c == int.class) return "I";
        return "L" + c.getName().replace('.', '/') + ";";
    }

    /**
     * Clearing first makes the list start empty, so the later isEmpty check proves that clearing
     * worked rather than that nothing was added.
     */
    static void assertKeepsReferences(IGCUserPeer peer) throws Exception {
        peer.monodroidClearReferences();
        Object held = new Object();
        peer.monodroidAddReference(held);
        // getDeclaredField searches only the peer's own class, so refList must be declared on the
        // tested class itself.
        java.lang.reflect.Field f = peer.getClass().getDeclaredField("refList");
        f.setAccessible(true);
        assertTrue(((List<?>) f.get(peer)).contains(held));
        peer.monodroidClearReferences();
        assertTrue(((List<?>) f.get(peer)).isEmpty());
    }

    @Test
    public void webViewClientRegistersBothOverloadsAndActivatesWithItsArguments() throws Exception {
        // The WebView is built on the Robolectric application so that the same instance can be
        // checked against the activation's arguments by identity.
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        MyWebviewClient client = new MyWebviewClient(RuntimeEnvironment.getApplication(), webView, "a", "b");
        assertRegistered(MyWebviewClient.class, 2);
        TypeManager.Activation activation = TypeManager.getActivation(client);
        // The signature lists the managed type of each constructor argument in order, separated by
        // colons. The parameters array follows that order, so index 1 is the WebView and index 3
        // the second string.
        assertEquals("Android.Content.Context, Mono.Android:Android.Webkit.WebView, Mono.Android:System.String, mscorlib:System.String, mscorlib",
                activation.signature);
        assertSame(webView, activation.parameters[1]);
        assertEquals("b", activation.parameters[3]);
        assertKeepsReferences(client);
    }

    @Test
    public void subclassDoesNotActivateTheManagedPeer() {
        // An instance of an anonymous subclass records no activation, as this assertion requires.
        MyWebviewClient sub = new MyWebviewClient() { };
        assertNull(TypeManager.getActivation(sub));
    }

    @Test
    public void downloadReceiverRegistersAndActivates() throws Exception {
        DownloadBroadCastReceiver receiver = new DownloadBroadCastReceiver();
        assertRegistered(DownloadBroadCastReceiver.class, 1);
        // The no-argument constructor records an empty signature.
        assertEquals("", TypeManager.getActivation(receiver).signature);
        assertKeepsReferences(receiver);
    }

    @Test
    public void printAdapterActivatesWithItsText() throws Exception {
        CustomPrintDocumentAdapter adapter = new CustomPrintDocumentAdapter("page text");
        assertRegistered(CustomPrintDocumentAdapter.class, 2);
        TypeManager.Activation activation = TypeManager.getActivation(adapter);
        assertEquals("System.String, mscorlib", activation.signature);
        assertEquals("page text", activation.parameters[0]);
        assertKeepsReferences(adapter);
    }

    @Test
    public void gestureListenerRegistersNineCallbacks() throws Exception {
        ViewGesturesRenderer_GestureListener listener = new ViewGesturesRenderer_GestureListener();
        assertRegistered(ViewGesturesRenderer_GestureListener.class, 9);
        // Here the type name, not the signature, identifies the managed class that the peer stands
        // for.
        assertEquals("ScnViewGestures.Plugin.Forms.Droid.Renderers.ViewGesturesRenderer+GestureListener, ScnViewGestures.Droid",
                TypeManager.getActivation(listener).typeName);
        assertKeepsReferences(listener);
    }

    @Test
    public void cameraDetectorListenerRegistersFourCallbacks() throws Exception {
        mono.net.doo.snap.lib.detector.CameraDetectorListenerImplementor listener = new mono.net.doo.snap.lib.detector.CameraDetectorListenerImplementor();
        assertRegistered(mono.net.doo.snap.lib.detector.CameraDetectorListenerImplementor.class, 4);
        TypeManager.Activation activation = TypeManager.getActivation(listener);
        assertEquals("Net.Doo.Snap.Lib.Detector.ICameraDetectorListenerImplementor, GalleroSDK.Android.Core", activation.typeName);
        // A no-argument activation carries an empty, non-null parameters array.
        assertEquals(0, activation.parameters.length);
        assertKeepsReferences(listener);
    }
}
