/*
 * Turns callbacks from an Android GestureDetector into calls on a managed listener. Each
 * SimpleOnGestureListener callback overridden here goes to a matching native method, and its
 * boolean result, where there is one, returns to the detector unchanged. The static block
 * registers all nine methods with the runtime before any instance exists, and the no-argument
 * constructor then creates the managed peer. The reference list holds Java objects alive for that
 * peer until it is cleared.
 */
package brasaza;

public class ViewGesturesRenderer_GestureListener
	extends android.view.GestureDetector.SimpleOnGestureListener
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// In the JNI signatures Z marks a boolean return, V a void return and F a float parameter,
		// so onFling and onScroll take two events followed by two floats.
		__md_methods = 
			"n_onDown:(Landroid/view/MotionEvent;)Z:GetOnDown_Landroid_view_MotionEvent_Handler\n" +
			"n_onShowPress:(Landroid/view/MotionEvent;)V:GetOnShowPress_Landroid_view_MotionEvent_Handler\n" +
			"n_onLongPress:(Landroid/view/MotionEvent;)V:GetOnLongPress_Landroid_view_MotionEvent_Handler\n" +
			"n_onDoubleTap:(Landroid/view/MotionEvent;)Z:GetOnDoubleTap_Landroid_view_MotionEvent_Handler\n" +
			"n_onDoubleTapEvent:(Landroid/view/MotionEvent;)Z:GetOnDoubleTapEvent_Landroid_view_MotionEvent_Handler\n" +
			"n_onSingleTapUp:(Landroid/view/MotionEvent;)Z:GetOnSingleTapUp_Landroid_view_MotionEvent_Handler\n" +
			"n_onSingleTapConfirmed:(Landroid/view/MotionEvent;)Z:GetOnSingleTapConfirmed_Landroid_view_MotionEvent_Handler\n" +
			"n_onFling:(Landroid/view/MotionEvent;Landroid/view/MotionEvent;FF)Z:GetOnFling_Landroid_view_MotionEvent_Landroid_view_MotionEvent_FFHandler\n" +
			"n_onScroll:(Landroid/view/MotionEvent;Landroid/view/MotionEvent;FF)Z:GetOnScroll_Landroid_view_MotionEvent_Landroid_view_MotionEvent_FFHandler\n" +
			"";
		mono.android.Runtime.register ("ScnViewGestures.Plugin.Forms.Droid.Renderers.ViewGesturesRenderer+GestureListener, ScnViewGestures.Droid", ViewGesturesRenderer_GestureListener.class, __md_methods);
	}


	public ViewGesturesRenderer_GestureListener ()
	{
		super ();
		// Activation is skipped for Java subclasses so that they can bind their own managed type
		// instead of this one.
		if (getClass () == ViewGesturesRenderer_GestureListener.class)
			mono.android.TypeManager.Activate ("ScnViewGestures.Plugin.Forms.Droid.Renderers.ViewGesturesRenderer+GestureListener, ScnViewGestures.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public boolean onDown (android.view.MotionEvent event)
	{
		// The boolean tells the detector whether the down event was consumed.
		return n_onDown (event);
	}

	private native boolean n_onDown (android.view.MotionEvent event);


	@Override
	public void onShowPress (android.view.MotionEvent event)
	{
		n_onShowPress (event);
	}

	private native void n_onShowPress (android.view.MotionEvent event);


	@Override
	public void onLongPress (android.view.MotionEvent event)
	{
		n_onLongPress (event);
	}

	private native void n_onLongPress (android.view.MotionEvent event);


	@Override
	public boolean onDoubleTap (android.view.MotionEvent event)
	{
		return n_onDoubleTap (event);
	}

	private native boolean n_onDoubleTap (android.view.MotionEvent event);


	@Override
	public boolean onDoubleTapEvent (android.view.MotionEvent event)
	{
		return n_onDoubleTapEvent (event);
	}

	private native boolean n_onDoubleTapEvent (android.view.MotionEvent event);


	@Override
	public boolean onSingleTapUp (android.view.MotionEvent event)
	{
		return n_onSingleTapUp (event);
	}

	private native boolean n_onSingleTapUp (android.view.MotionEvent event);


	@Override
	public boolean onSingleTapConfirmed (android.view.MotionEvent event)
	{
		// This fires only after the detector has ruled out a second tap, unlike onSingleTapUp,
		// which fires on every tap release.
		return n_onSingleTapConfirmed (event);
	}

	private native boolean n_onSingleTapConfirmed (android.view.MotionEvent event);


	@Override
	public boolean onFling (android.view.MotionEvent downEvent, android.view.MotionEvent moveEvent, float velocityX, float velocityY)
	{
		// downEvent is the first down of the gesture and moveEvent the current one; the velocities
		// are in pixels per second.
		return n_onFling (downEvent, moveEvent, velocityX, velocityY);
	}

	private native boolean n_onFling (android.view.MotionEvent downEvent, android.view.MotionEvent moveEvent, float velocityX, float velocityY);


	@Override
	public boolean onScroll (android.view.MotionEvent downEvent, android.view.MotionEvent moveEvent, float distanceX, float distanceY)
	{
		// distanceX and distanceY measure the change since the previous onScroll call, not since
		// downEvent.
		return n_onScroll (downEvent, moveEvent, distanceX, distanceY);
	}

	private native boolean n_onScroll (android.view.MotionEvent downEvent, android.view.MotionEvent moveEvent, float distanceX, float distanceY);


	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on first use; monodroidClearReferences empties it but keeps it.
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
