/*
 * Bridges five listener callbacks from Java to a managed .NET peer under the Mono runtime. Loading
 * the class registers the native method table, and constructing an instance activates its managed
 * counterpart. Each public callback then passes its argument unchanged to a native method that the
 * registration binds.
 */
package mono.com.appsee;

public class AppseeListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.appsee.AppseeListener
{
/** @hide */
	public static final String __md_methods;
	// Registers the native callback bindings with the Mono runtime
	static {
		// Each newline-terminated entry gives the native method name, its JNI signature, the
		// managed handler getter and the invoker type that supplies it.
		__md_methods = 
			"n_onAppseeScreenDetected:(Lcom/appsee/AppseeScreenDetectedInfo;)V:GetOnAppseeScreenDetected_Lcom_appsee_AppseeScreenDetectedInfo_Handler:AppseeAnalytics.Android.IAppseeListenerInvoker, Appsee.Android\n" +
			"n_onAppseeSessionEnded:(Lcom/appsee/AppseeSessionEndedInfo;)V:GetOnAppseeSessionEnded_Lcom_appsee_AppseeSessionEndedInfo_Handler:AppseeAnalytics.Android.IAppseeListenerInvoker, Appsee.Android\n" +
			"n_onAppseeSessionEnding:(Lcom/appsee/AppseeSessionEndingInfo;)V:GetOnAppseeSessionEnding_Lcom_appsee_AppseeSessionEndingInfo_Handler:AppseeAnalytics.Android.IAppseeListenerInvoker, Appsee.Android\n" +
			"n_onAppseeSessionStarted:(Lcom/appsee/AppseeSessionStartedInfo;)V:GetOnAppseeSessionStarted_Lcom_appsee_AppseeSessionStartedInfo_Handler:AppseeAnalytics.Android.IAppseeListenerInvoker, Appsee.Android\n" +
			"n_onAppseeSessionStarting:(Lcom/appsee/AppseeSessionStartingInfo;)V:GetOnAppseeSessionStarting_Lcom_appsee_AppseeSessionStartingInfo_Handler:AppseeAnalytics.Android.IAppseeListenerInvoker, Appsee.Android\n" +
			"";
		// This must run before any callback fires, because the n_ methods have no Java body and
		// are bound only by this registration.
		mono.android.Runtime.register ("AppseeAnalytics.Android.IAppseeListenerImplementor, Appsee.Android", AppseeListenerImplementor.class, __md_methods);
	}


	public AppseeListenerImplementor ()
	{
		super ();
		// Activation runs only for an exact instance of this class, so a subclass is left to
		// activate its own managed type instead of getting a second peer here.
		if (getClass () == AppseeListenerImplementor.class)
			mono.android.TypeManager.Activate ("AppseeAnalytics.Android.IAppseeListenerImplementor, Appsee.Android", "", this, new java.lang.Object[] {  });
	}


	public void onAppseeScreenDetected (com.appsee.AppseeScreenDetectedInfo info)
	{
		// There is no null check, so a null info reaches the managed side as null.
		n_onAppseeScreenDetected (info);
	}

	private native void n_onAppseeScreenDetected (com.appsee.AppseeScreenDetectedInfo info);


	public void onAppseeSessionEnded (com.appsee.AppseeSessionEndedInfo info)
	{
		n_onAppseeSessionEnded (info);
	}

	private native void n_onAppseeSessionEnded (com.appsee.AppseeSessionEndedInfo info);


	public void onAppseeSessionEnding (com.appsee.AppseeSessionEndingInfo info)
	{
		n_onAppseeSessionEnding (info);
	}

	private native void n_onAppseeSessionEnding (com.appsee.AppseeSessionEndingInfo info);


	public void onAppseeSessionStarted (com.appsee.AppseeSessionStartedInfo info)
	{
		n_onAppseeSessionStarted (info);
	}

	private native void n_onAppseeSessionStarted (com.appsee.AppseeSessionStartedInfo info);


	public void onAppseeSessionStarting (com.appsee.AppseeSessionStartingInfo info)
	{
		n_onAppseeSessionStarting (info);
	}

	private native void n_onAppseeSessionStarting (com.appsee.AppseeSessionStartingInfo info);

	/**
	 * This list is created on the first add and holds strong references, so each listed object
	 * stays reachable from this instance until it is cleared.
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
		// A clear before any add does nothing, because the list is still null.
		if (refList != null)
			refList.clear ();
	}
}
