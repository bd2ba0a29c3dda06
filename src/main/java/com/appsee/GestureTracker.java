/*
 * Turns raw touch input into gesture events (touch, tap, swipe, zoom, rotate), each with a time
 * span, and keeps them in one shared list. handleTouch feeds each MotionEvent to a two-finger
 * detector, the platform GestureDetector and a TouchTracker. These call back into onGesture,
 * onFling, onSingleTapUp and dispatchTouch, which all funnel into recordEvent. recordEvent takes
 * the span from TouchRecorder's touch records for the event's pointers, resolves the target view
 * for taps, and appends to the list under its lock. takeEvents hands the list off, and endTap
 * deactivates the latest tap.
 */
package com.appsee;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TabWidget;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class GestureTracker
  implements TwoFingerGestureListener, GestureDetector.OnGestureListener, TouchListener
{
  /**
   * Created lazily by getInstance, which is synchronized, so only one instance exists.
   */
  private static GestureTracker instance;
  /**
   * Shared across threads; each add, clear, read of the last item and copy here synchronizes on
   * this list.
   */
  private List<ScreenEventData> events = new ArrayList<>();
  private GestureDetector gestureDetector;
  /**
   * The view from the latest handleTouch call, held weakly; onSingleTapUp reads it and then drops
   * it.
   */
  private WeakReference<View> lastTouchedView;
  private TwoFingerGestureDetector twoFingerDetector = new TwoFingerGestureDetector(this);
  private TouchTracker touchTracker = new TouchTracker(this);
  
  /**
   * Does nothing unless the session clock has started. With no pointer ids given, it uses the ones
   * TouchRecorder stored under the event's hash code. If there are still none, nothing is
   * recorded.
   */
  void recordEvent(EventType type, MotionEvent event, short[] pointerIds, View view)
  {
    if (SessionClock.getInstance().isStarted())
    {
      if ((pointerIds == null) || (pointerIds.length == 0)) {
        pointerIds = TouchRecorder.getInstance().getPointerIds(event.hashCode());
      }
      if ((pointerIds != null) && (pointerIds.length != 0))
      {
        // Start and end use -1 to mean unset. The index is the event's hash code, or 0 with no
        // event; endTap later matches against it.
        ScreenEventData eventData = new ScreenEventData(type, true, pointerIds, -1L, -1L, null, event != null ? event.hashCode() : 0);
        // Holding the touches list's own lock keeps it from changing while it is scanned.
        synchronized (TouchRecorder.getInstance().getTouches())
        {
          List<EventRecord> touches = TouchRecorder.getInstance().getTouches();
          List<Short> values = eventData.getValues();
          if (values != null)
          {
            int size = touches.size();
            // The event spans the earliest to the latest touch of its pointers
            for (int i = 0; i < size; i++)
            {
              EventRecord record = touches.get(i);
              // Only records whose slot is among the event's values count. For example, matching
              // touches at times 120, 100 and 140 give a start of 100 and an end of 140.
              if (values.contains(record.getSlot()))
              {
                if ((eventData.getStartTime() == -1L) || (record.getTime() < eventData.getStartTime())) {
                  eventData.setStartTime(record.getTime());
                }
                if ((eventData.getEndTime() == -1L) || (record.getTime() > eventData.getEndTime())) {
                  eventData.setEndTime(record.getTime());
                }
              }
            }
          }
        }
        // If no touch record matched, the event is dropped.
        if ((eventData.getStartTime() != -1L) && (eventData.getEndTime() != -1L))
        {
          if (!ConfigManager.getInstance().isTrackErrors()) {
            // With error tracking off, the values are cleared before the event is stored.
            eventData.clearValues();
          }
          if (type == EventType.TAP) {
            try
            {
              Set<?> captureModes = ConfigManager.getInstance().getCaptureModes();
              View interactiveView = ViewUtils.findInteractiveAncestor(view);
              View clickableView = ViewUtils.findClickableAncestor(view);
              resolveTarget(eventData, view, interactiveView, clickableView);
              if ((captureModes.contains(CaptureMode.VIEW_TREE)) || (captureModes.contains(CaptureMode.VIEW_LOG)))
              {
                Logger.logFormatted(Logger.LEVEL_INFO, LogTag.decodeString(""), new Object[] { ViewUtils.describeView(view) });
                Logger.logFormatted(Logger.LEVEL_INFO, TwoFingerGestureDetector.xorDecode(""), new Object[] { ViewUtils.describeView(interactiveView) });
                ViewUtils.logViewTree(view.getRootView(), captureModes.contains(CaptureMode.VIEW_TREE), captureModes.contains(CaptureMode.VIEW_LOG));
              }
              SessionController.getInstance().recordTouch(interactiveView, view, eventData, event);
              // With animations off, a tap that has no clickable ancestor is stored as inactive.
              if ((!ConfigManager.getInstance().isAnimations()) && (clickableView == null)) {
                eventData.setActive(false);
              }
            }
            catch (Exception exception)
            {
              // A failure while handling the tap is logged, and the event is still stored below.
              ErrorLogger.logException(exception, LogTag.decodeString(""));
            }
          }
          synchronized (events)
          {
            ScreenEventData lastEvent;
            if (events.isEmpty()) {
              lastEvent = null;
            } else {
              lastEvent = events.get(events.size() - 1);
            }
            // Skip an event that repeats the last one's time span
            if ((lastEvent == null) || (!lastEvent.isMaskType()) || (!eventData.isCaptureType()) || (lastEvent.getStartTime() != eventData.getStartTime()) || (lastEvent.getEndTime() != eventData.getEndTime()))
            {
              // Reached unless the last event is a mask type, the new one is a capture type, and
              // both spans match. For example, a mask from 100 to 140 followed by a capture from
              // 100 to 140 is dropped, but a capture from 100 to 150 is kept.
              events.add(eventData);
              Logger.logFormatted(Logger.LEVEL_INFO, TwoFingerGestureDetector.xorDecode(""), new Object[] { type.toString(), Long.valueOf(eventData.getStartTime()), Long.valueOf(eventData.getEndTime()) });
            }
          }
        }
      }
    }
  }
  
  public static synchronized GestureTracker getInstance()
  {
    if (instance == null) {
      instance = new GestureTracker();
    }
    return instance;
  }
  
  private void recordEventNoView(EventType type, MotionEvent event, short[] pointerIds)
  {
    recordEvent(type, event, pointerIds, null);
  }
  
  void handleTouch(MotionEvent event, View view)
    throws Exception
  {
    // Touches are handled only while the config reports background mode.
    if (ConfigManager.getInstance().isBackground())
    {
      // Set before the detectors run, because GestureDetector calls onSingleTapUp from inside
      // onTouchEvent on release, and that callback reads this view.
      this.lastTouchedView = new WeakReference<>(view);
      if (this.gestureDetector == null) {
        this.gestureDetector = new GestureDetector(ApplicationHolder.getApplication(), this);
      }
      this.twoFingerDetector.onTouchEvent(event);
      this.gestureDetector.onTouchEvent(event);
      this.touchTracker.handleMotion(event);
      if (event.getActionMasked() == MotionEvent.ACTION_UP) {
        // On release, the interactive ancestor of the view under the finger goes to recordSeekBar.
        SessionController.getInstance().recordSeekBar(ViewUtils.findInteractiveAncestor(ViewUtils.findViewAtEvent(event, view)));
      }
    }
  }
  
  void endTap(MotionEvent event)
  {
    synchronized (events)
    {
      ScreenEventData lastEvent;
      if (events.isEmpty()) {
        lastEvent = null;
      } else {
        lastEvent = events.get(events.size() - 1);
      }
      // Only the newest event is affected, and only if it is a tap created from this same
      // MotionEvent, matched by its hash code.
      if ((lastEvent != null) && (lastEvent.getType() == EventType.TAP) && (lastEvent.getIndex() == event.hashCode())) {
        lastEvent.setActive(false);
      }
    }
  }
  
  List<ScreenEventData> takeEvents(boolean reset)
  {
    // Without reset, the caller gets the live shared list, which later events can still change.
    // With reset, it gets a copy, and the shared list is emptied under its lock.
    List<ScreenEventData> taken = events;
    if (reset) {
      synchronized (events)
      {
        taken = new ArrayList<>(events);
        events.clear();
      }
    }
    return taken;
  }
  
  private void recordEventNoKeys(EventType type, MotionEvent event)
  {
    recordEventNoView(type, event, null);
  }
  
  private GestureTracker() {}
  
  public void clearEvents()
  {
    synchronized (events)
    {
      events.clear();
    }
  }
  
  @Override
  public void dispatchTouch(MotionEvent event)
  {
    recordEventNoKeys(EventType.TOUCH, event);
  }
  
  /**
   * Picks the view whose screen rectangle becomes the event region, and the clickable view that
   * gets logged. This happens only when error tracking is on.
   */
  private void resolveTarget(ScreenEventData eventData, View touchedView, View targetView, View clickableView)
  {
    boolean trackErrors = ConfigManager.getInstance().isTrackErrors();
    try
    {
      if (trackErrors)
      {
        boolean listScrolling = isAbsListScrolling(touchedView);
        if ((!ViewUtils.isInKnownList(targetView)) && (!listScrolling))
        {
          // Outside known lists and when no list is scrolling, a tab bar narrows to the tab
          // containing the touched view, and a default group is used as is. Anything else falls
          // back to the nearest scrollable ancestor, then the clickable ancestor, then the touched
          // view itself.
          if ((targetView instanceof TabWidget))
          {
            targetView = ViewUtils.findChildContaining((ViewGroup)targetView, touchedView);
            clickableView = targetView;
          }
          else if (ViewUtils.matchesGroup(ViewGroupKind.DEFAULT, targetView))
          {
            clickableView = targetView;
          }
          else
          {
            targetView = ViewUtils.findScrollableAncestor(touchedView);
            if (targetView != null)
            {
              clickableView = targetView;
            }
            else
            {
              if (clickableView == null) {
                clickableView = touchedView;
              }
              targetView = clickableView;
            }
          }
        }
        else if ((listScrolling) && ((targetView instanceof AbsListView)))
        {
          // While a list is scrolling, the region narrows to the list child that contains the
          // touched view.
          targetView = ViewUtils.findChildContaining((ViewGroup)targetView, touchedView);
          clickableView = targetView;
        }
        else
        {
          clickableView = targetView;
        }
        // The region is the target's screen rectangle, rotated for the current orientation.
        eventData.setRegion(ViewUtils.rotateRectForOrientation(ViewUtils.getScreenRect(targetView)));
        Logger.logFormatted(Logger.LEVEL_INFO, TwoFingerGestureDetector.xorDecode(""), new Object[] { ViewUtils.describeView(clickableView) });
      }
    }
    catch (Exception exception)
    {
      // Any failure leaves the tap with no region rather than a partial one.
      eventData.setRegion(null);
    }
  }
  
  @Override
  public boolean onDown(MotionEvent event)
  {
    return false;
  }
  
  @Override
  public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY)
  {
    // The larger movement axis picks the direction, and ties go to vertical. For example, dx -80
    // and dy 30 gives SWIPE_LEFT, while dx 0 and dy 0 gives SWIPE_UP.
    float deltaY = endEvent.getY() - startEvent.getY();
    float deltaX = endEvent.getX() - startEvent.getX();
    if (Math.abs(deltaX) > Math.abs(deltaY))
    {
      if (deltaX > 0.0F) {
        recordEventNoKeys(EventType.SWIPE_RIGHT, endEvent);
      } else {
        recordEventNoKeys(EventType.SWIPE_LEFT, endEvent);
      }
      return false;
    }
    if (deltaY > 0.0F)
    {
      recordEventNoKeys(EventType.SWIPE_DOWN, endEvent);
      return false;
    }
    recordEventNoKeys(EventType.SWIPE_UP, endEvent);
    return false;
  }
  
  @Override
  public boolean onSingleTapUp(MotionEvent event)
  {
    // Relies on handleTouch having set lastTouchedView. It is cleared so a later tap cannot reuse
    // a stale view.
    View tappedView = ViewUtils.findViewAtEvent(event, this.lastTouchedView.get());
    this.lastTouchedView = null;
    recordEvent(EventType.TAP, event, null, tappedView);
    return false;
  }
  
  @Override
  public void onLongPress(MotionEvent event) {}
  
  /**
   * True only when the root view's window is known and hooked, and the first visible AbsListView
   * in the tree reports that it is not scrollable.
   */
  private boolean isAbsListScrolling(View view)
    throws Exception
  {
    View rootView = view.getRootView();
    WindowContext window = WindowTracker.getInstance().getWindowForView(rootView);
    boolean scrolling;
    if ((window != null) && (window.isWindowHooked()))
    {
      AbsListView listView = ViewUtils.findFirstVisible(ViewUtils.findViewsOfClass(rootView, AbsListView.class));
      scrolling = (listView != null) && (!ViewUtils.isListScrollable(listView));
    }
    else
    {
      scrolling = false;
    }
    return scrolling;
  }
  
  @Override
  public boolean onScroll(MotionEvent startEvent, MotionEvent endEvent, float distanceX, float distanceY)
  {
    return false;
  }
  
  @Override
  public void onShowPress(MotionEvent event) {}
  
  @Override
  public void onGesture(int distanceChange, short[] pointerIds, MotionEvent event)
  {
    EventType eventType = EventType.ZOOM_IN;
    // A negative distance change records a zoom out; zero or positive records a zoom in.
    if (distanceChange < 0) {
      eventType = EventType.ZOOM_OUT;
    }
    recordEventNoView(eventType, event, pointerIds);
  }
  
  @Override
  public void onGesture(float angle, short[] pointerIds, MotionEvent event)
  {
    // The angle is not used; only the pointer ids and the event are recorded.
    recordEventNoView(EventType.ROTATE, event, pointerIds);
  }
}
