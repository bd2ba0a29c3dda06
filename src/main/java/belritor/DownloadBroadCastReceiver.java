/*
 * Receives Android broadcasts and hands each one, with its context and intent, to a managed
 * receiver through the native n_onReceive method. The static block binds that method, the
 * constructor creates the managed peer, and the reference list keeps Java objects alive for it.
 */
package belritor;

public class DownloadBroadCastReceiver
	extends android.content.BroadcastReceiver
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onReceive:(Landroid/content/Context;Landroid/content/Intent;)V:GetOnReceive_Landroid_content_Context_Landroid_content_Intent_Handler\n" +
			"";
		mono.android.Runtime.register ("XPO.Drayage.SmoothCom.Mobile.Droid.DependencyServices.DownloadBroadCastReceiver, XPO.Drayage.SmoothCom.Mobile.Droid", DownloadBroadCastReceiver.class, __md_methods);
	}


	public DownloadBroadCastReceiver ()
	{
		super ();
		if (getClass () == DownloadBroadCastReceiver.class)
			mono.android.TypeManager.Activate ("XPO.Drayage.SmoothCom.Mobile.Droid.DependencyServices.DownloadBroadCastReceiver, XPO.Drayage.SmoothCom.Mobile.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onReceive (android.content.Context context, android.content.Intent intent)
	{
		// The call is synchronous, so onReceive returns only after the managed handler finishes.
		n_onReceive (context, intent);
	}

	private native void n_onReceive (android.content.Context context, android.content.Intent intent);


	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Every added object stays strongly reachable from this receiver until
		// monodroidClearReferences empties the list.
		refList.add (obj);
	}


	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}

	private java.util.ArrayList refList;
}
