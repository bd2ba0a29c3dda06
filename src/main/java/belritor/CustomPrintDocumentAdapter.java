/*
 * Connects Android's print framework to a managed .NET implementation. Each layout and write
 * callback the print system makes on this adapter goes unchanged to a native method that the Mono
 * runtime binds to managed code. The static block registers the class and its method table with
 * the runtime before any instance exists. Each constructor then creates the matching managed peer,
 * and the reference list keeps Java objects alive on that peer's behalf.
 */
package belritor;

public class CustomPrintDocumentAdapter
	extends android.print.PrintDocumentAdapter
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Each entry has the form name:JNI signature:handler lookup name, one per line, and the
		// runtime binds the native methods below from it; an override left out of this table would
		// have no managed implementation behind it.
		__md_methods = 
			"n_onLayout:(Landroid/print/PrintAttributes;Landroid/print/PrintAttributes;Landroid/os/CancellationSignal;Landroid/print/PrintDocumentAdapter$LayoutResultCallback;Landroid/os/Bundle;)V:GetOnLayout_Landroid_print_PrintAttributes_Landroid_print_PrintAttributes_Landroid_os_CancellationSignal_Landroid_print_PrintDocumentAdapter_LayoutResultCallback_Landroid_os_Bundle_Handler\n" +
			"n_onWrite:([Landroid/print/PageRange;Landroid/os/ParcelFileDescriptor;Landroid/os/CancellationSignal;Landroid/print/PrintDocumentAdapter$WriteResultCallback;)V:GetOnWrite_arrayLandroid_print_PageRange_Landroid_os_ParcelFileDescriptor_Landroid_os_CancellationSignal_Landroid_print_PrintDocumentAdapter_WriteResultCallback_Handler\n" +
			"";
		mono.android.Runtime.register ("XPO.Drayage.SmoothCom.Mobile.Droid.DependencyServices.CustomPrintDocumentAdapter, XPO.Drayage.SmoothCom.Mobile.Droid", CustomPrintDocumentAdapter.class, __md_methods);
	}


	public CustomPrintDocumentAdapter ()
	{
		super ();
		// The managed peer is activated only when this exact class is instantiated; a Java
		// subclass skips this step so that its own constructor can activate its own managed type.
		if (getClass () == CustomPrintDocumentAdapter.class)
			mono.android.TypeManager.Activate ("XPO.Drayage.SmoothCom.Mobile.Droid.DependencyServices.CustomPrintDocumentAdapter, XPO.Drayage.SmoothCom.Mobile.Droid", "", this, new java.lang.Object[] {  });
	}


	public CustomPrintDocumentAdapter (java.lang.String text)
	{
		super ();
		// The second argument lists the managed parameter types, here a single string, and must
		// match the count and order of the object array passed after it.
		if (getClass () == CustomPrintDocumentAdapter.class)
			mono.android.TypeManager.Activate ("XPO.Drayage.SmoothCom.Mobile.Droid.DependencyServices.CustomPrintDocumentAdapter, XPO.Drayage.SmoothCom.Mobile.Droid", "System.String, mscorlib", this, new java.lang.Object[] { text });
	}


	@Override
	public void onLayout (android.print.PrintAttributes oldAttributes, android.print.PrintAttributes newAttributes, android.os.CancellationSignal cancellationSignal, android.print.PrintDocumentAdapter.LayoutResultCallback callback, android.os.Bundle extras)
	{
		n_onLayout (oldAttributes, newAttributes, cancellationSignal, callback, extras);
	}

	private native void n_onLayout (android.print.PrintAttributes oldAttributes, android.print.PrintAttributes newAttributes, android.os.CancellationSignal cancellationSignal, android.print.PrintDocumentAdapter.LayoutResultCallback callback, android.os.Bundle extras);


	@Override
	public void onWrite (android.print.PageRange[] pages, android.os.ParcelFileDescriptor destination, android.os.CancellationSignal cancellationSignal, android.print.PrintDocumentAdapter.WriteResultCallback callback)
	{
		// Page ranges, destination descriptor and callback pass through untouched, so reporting
		// the result through the callback is left to the managed side.
		n_onWrite (pages, destination, cancellationSignal, callback);
	}

	private native void n_onWrite (android.print.PageRange[] pages, android.os.ParcelFileDescriptor destination, android.os.CancellationSignal cancellationSignal, android.print.PrintDocumentAdapter.WriteResultCallback callback);


	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created lazily, so a peer that never receives a reference allocates nothing.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}


	@Override
	public void monodroidClearReferences ()
	{
		// Clearing keeps the list object, so later additions reuse it.
		if (refList != null)
			refList.clear ();
	}

	private java.util.ArrayList refList;
}
