/*
 * Relays four camera detection callbacks, covering barcode success, detection success, failure,
 * and a result that comes with an error, into a managed peer through the Mono runtime. The static
 * block binds the native methods, and the constructor creates the managed object. Each callback
 * forwards its arguments as they arrive.
 */
package mono.net.doo.snap.lib.detector;

public class CameraDetectorListenerImplementor
	implements
		mono.android.IGCUserPeer,
		net.syvodor.snap.lib.detector.CameraDetectorListener
{
/** @hide */
	public static final String __md_methods;
	// Registers the native callback bindings with the Mono runtime
	static {
		// The entries use the same layout as other bindings: method name, JNI signature, handler
		// getter and invoker type, one per line.
		__md_methods = 
			"n_onBarcodeDetectionOK:(Ljava/lang/String;)V:GetOnBarcodeDetectionOK_Ljava_lang_String_Handler:Net.Doo.Snap.Lib.Detector.ICameraDetectorListenerInvoker, GalleroSDK.Android.Core\n" +
			"n_onDetectionFailed:(Lnet/syvodor/snap/lib/detector/DetectionResult;)V:GetOnDetectionFailed_Lnet_syvodor_snap_lib_detector_DetectionResult_Handler:Net.Doo.Snap.Lib.Detector.ICameraDetectorListenerInvoker, GalleroSDK.Android.Core\n" +
			"n_onDetectionOK:(Ljava/util/List;)V:GetOnDetectionOK_Ljava_util_List_Handler:Net.Doo.Snap.Lib.Detector.ICameraDetectorListenerInvoker, GalleroSDK.Android.Core\n" +
			"n_onDetectionWithError:(Lnet/syvodor/snap/lib/detector/DetectionResult;Ljava/util/List;)V:GetOnDetectionWithError_Lnet_syvodor_snap_lib_detector_DetectionResult_Ljava_util_List_Handler:Net.Doo.Snap.Lib.Detector.ICameraDetectorListenerInvoker, GalleroSDK.Android.Core\n" +
			"";
		mono.android.Runtime.register ("Net.Doo.Snap.Lib.Detector.ICameraDetectorListenerImplementor, GalleroSDK.Android.Core", CameraDetectorListenerImplementor.class, __md_methods);
	}


	public CameraDetectorListenerImplementor ()
	{
		super ();
		// The type-name check skips activation for subclasses, which have their own managed types
		// to activate.
		if (getClass () == CameraDetectorListenerImplementor.class)
			mono.android.TypeManager.Activate ("Net.Doo.Snap.Lib.Detector.ICameraDetectorListenerImplementor, GalleroSDK.Android.Core", "", this, new java.lang.Object[] {  });
	}


	public void onBarcodeDetectionOK (java.lang.String barcode)
	{
		n_onBarcodeDetectionOK (barcode);
	}

	private native void n_onBarcodeDetectionOK (java.lang.String barcode);


	public void onDetectionFailed (net.syvodor.snap.lib.detector.DetectionResult result)
	{
		n_onDetectionFailed (result);
	}

	private native void n_onDetectionFailed (net.syvodor.snap.lib.detector.DetectionResult result);


	public void onDetectionOK (java.util.List list)
	{
		// The raw List is passed without copying or element checks, so the managed handler sees
		// the caller's list as is.
		n_onDetectionOK (list);
	}

	private native void n_onDetectionOK (java.util.List list);


	public void onDetectionWithError (net.syvodor.snap.lib.detector.DetectionResult result, java.util.List list)
	{
		// Both arguments are forwarded in their original order, matching the two-argument
		// signature registered above.
		n_onDetectionWithError (result, list);
	}

	private native void n_onDetectionWithError (net.syvodor.snap.lib.detector.DetectionResult result, java.util.List list);

	/**
	 * The list keeps added objects alive while this wrapper exists, and it is allocated only when
	 * needed.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// When nothing was ever added, the list is still null and this call returns without
		// effect.
		if (refList != null)
			refList.clear ();
	}
}
