/*
 * Lets managed code decide which URLs a WebView loads itself. Both shouldOverrideUrlLoading
 * overloads forward to native methods, and their boolean result goes straight back to the WebView.
 * The older string form and the newer request form are each registered in the method table, so
 * managed code is reached whichever form the WebView invokes. The four-argument constructor passes
 * its context, view and two strings to the managed constructor with the same parameter list.
 */
package belritor;

public class MyWebviewClient
	extends android.webkit.WebViewClient
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_shouldOverrideUrlLoading:(Landroid/webkit/WebView;Ljava/lang/String;)Z:GetShouldOverrideUrlLoading_Landroid_webkit_WebView_Ljava_lang_String_Handler\n" +
			"n_shouldOverrideUrlLoading:(Landroid/webkit/WebView;Landroid/webkit/WebResourceRequest;)Z:GetShouldOverrideUrlLoading_Landroid_webkit_WebView_Landroid_webkit_WebResourceRequest_Handler\n" +
			"";
		mono.android.Runtime.register ("XPO.Drayage.SmoothCom.Mobile.Droid.DependencyServices.MyWebviewClient, XPO.Drayage.SmoothCom.Mobile.Droid", MyWebviewClient.class, __md_methods);
	}


	public MyWebviewClient ()
	{
		super ();
		if (getClass () == MyWebviewClient.class)
			mono.android.TypeManager.Activate ("XPO.Drayage.SmoothCom.Mobile.Droid.DependencyServices.MyWebviewClient, XPO.Drayage.SmoothCom.Mobile.Droid", "", this, new java.lang.Object[] {  });
	}


	public MyWebviewClient (android.content.Context context, android.webkit.WebView webView, java.lang.String firstText, java.lang.String secondText)
	{
		super ();
		// The managed parameter types are separated by colons and line up one to one with the four
		// objects in the array.
		if (getClass () == MyWebviewClient.class)
			mono.android.TypeManager.Activate ("XPO.Drayage.SmoothCom.Mobile.Droid.DependencyServices.MyWebviewClient, XPO.Drayage.SmoothCom.Mobile.Droid", "Android.Content.Context, Mono.Android:Android.Webkit.WebView, Mono.Android:System.String, mscorlib:System.String, mscorlib", this, new java.lang.Object[] { context, webView, firstText, secondText });
	}


	@Override
	public boolean shouldOverrideUrlLoading (android.webkit.WebView view, java.lang.String url)
	{
		// Returning true tells the WebView the app handled the URL and it should not load it;
		// false lets it load normally.
		return n_shouldOverrideUrlLoading (view, url);
	}

	private native boolean n_shouldOverrideUrlLoading (android.webkit.WebView view, java.lang.String url);


	@Override
	public boolean shouldOverrideUrlLoading (android.webkit.WebView view, android.webkit.WebResourceRequest request)
	{
		// The request form carries the URL along with details such as the method and headers, and
		// its result has the same meaning as the string form.
		return n_shouldOverrideUrlLoading (view, request);
	}

	private native boolean n_shouldOverrideUrlLoading (android.webkit.WebView view, android.webkit.WebResourceRequest request);


	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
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
