/*
 * Tracks the first two pointers of a touch sequence and records their start positions when the
 * second finger lands. When either of them lifts, it records their end positions. When the last
 * finger lifts, it computes the rotation between the two finger lines and the change in their
 * separation, and reports each one to the listener if it passes its threshold. Fields hold this
 * state across events: ACTION_DOWN resets it and the pointer handlers fill it in. The static
 * xorDecode is a helper that other classes call.
 */
package com.appsee;

import android.view.MotionEvent;

class TwoFingerGestureDetector {
    /**
     * Marks that no pointer is being tracked; Android pointer ids are never negative.
     */
    private static final int NO_POINTER_ID = -1;
    private TwoFingerGestureListener listener;
    private int primaryPointerId;
    private int secondaryPointerId;
    private float startX1;
    private float startY1;
    private float startX2;
    private float startY2;
    private float endX1;
    private float endY1;
    private float endX2;
    private float endY2;
    private boolean rotationReady;
    /**
     * TouchRecorder slots for the primary and secondary pointer, taken at pointer-up and passed to
     * the listener.
     */
    private short[] pointerIds;

    TwoFingerGestureDetector(TwoFingerGestureListener listener) {
        this.listener = listener;
        this.primaryPointerId = NO_POINTER_ID;
        this.secondaryPointerId = NO_POINTER_ID;
    }

    /**
     * Euclidean distance truncated to whole pixels; for example, (0,0) to (3,4) gives 5.
     */
    private int distance(float x1, float y1, float x2, float y2) {
        return (int) Math.sqrt(((x1 - x2) * (x1 - x2)) + ((y1 - y2) * (y1 - y2)));
    }

    void onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch sequence clears any finished gesture and the second pointer, and
                // tracks the first finger as the primary pointer.
                this.rotationReady = false;
                this.secondaryPointerId = NO_POINTER_ID;
                this.primaryPointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
                return;
            case MotionEvent.ACTION_UP:
                if (this.rotationReady) {
                    // The secondary coordinates come first, so the result is the direction of the
                    // vector from primary to secondary at the start minus that direction at the
                    // end.
                    float rotation = computeRotation(this.startX2, this.startY2, this.startX1, this.startY1, this.endX2, this.endY2, this.endX1, this.endY1);
                    // The separation change is the end distance minus the start distance in
                    // pixels, which is positive when the fingers moved apart, then passed through
                    // DeviceInfo.toDp.
                    int distanceChange = (int) DeviceInfo.toDp(distance(this.endX1, this.endY1, this.endX2, this.endY2) - distance(this.startX1, this.startY1, this.startX2, this.startY2));
                    if (this.listener != null) {
                        // Rotation and separation are tested separately, so one release can make
                        // two onGesture calls: one for a rotation over 30 degrees and one for a
                        // change over 40.
                        if (Math.abs(rotation) > 30.0f) {
                            this.listener.onGesture(rotation, this.pointerIds, motionEvent);
                        }
                        if (Math.abs(distanceChange) > 40) {
                            this.listener.onGesture(distanceChange, this.pointerIds, motionEvent);
                        }
                    }
                }
                // Only the primary id is cleared here; rotationReady stays set until the next
                // ACTION_DOWN.
                this.primaryPointerId = NO_POINTER_ID;
                return;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the first extra finger after the primary one is tracked. Start positions
                // are taken at the moment it lands, and third or later fingers are ignored while a
                // secondary pointer exists.
                if (this.secondaryPointerId == NO_POINTER_ID && this.primaryPointerId != NO_POINTER_ID) {
                    this.secondaryPointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
                    this.startX1 = motionEvent.getX(motionEvent.findPointerIndex(this.primaryPointerId));
                    this.startY1 = motionEvent.getY(motionEvent.findPointerIndex(this.primaryPointerId));
                    this.startX2 = motionEvent.getX(motionEvent.findPointerIndex(this.secondaryPointerId));
                    this.startY2 = motionEvent.getY(motionEvent.findPointerIndex(this.secondaryPointerId));
                    return;
                }
                return;
            case MotionEvent.ACTION_POINTER_UP:
                int pointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
                // Lifting either tracked finger fixes the end positions. Both ids can still be
                // found in this event, because the pointer that is lifting is included in its own
                // ACTION_POINTER_UP.
                if (pointerId == this.primaryPointerId || pointerId == this.secondaryPointerId) {
                    this.pointerIds = new short[]{TouchRecorder.getInstance().getSlot(this.primaryPointerId), TouchRecorder.getInstance().getSlot(this.secondaryPointerId)};
                    this.rotationReady = true;
                    this.endX1 = motionEvent.getX(motionEvent.findPointerIndex(this.primaryPointerId));
                    this.endY1 = motionEvent.getY(motionEvent.findPointerIndex(this.primaryPointerId));
                    this.endX2 = motionEvent.getX(motionEvent.findPointerIndex(this.secondaryPointerId));
                    this.endY2 = motionEvent.getY(motionEvent.findPointerIndex(this.secondaryPointerId));
                    // Clearing both ids means later pointer-up events in the same sequence match
                    // neither id, so they do not overwrite the end positions.
                    this.secondaryPointerId = NO_POINTER_ID;
                    this.primaryPointerId = NO_POINTER_ID;
                    return;
                }
                return;
            default:
                return;
        }
    }

    // Angle in degrees between the two lines, normalized to [-180, 180]
    private float computeRotation(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        // The difference of the two atan2 angles lies between -360 and 360 before the adjustment
        // below. For example, 170 minus -170 is 340, which becomes -20.
        float angle = (float) Math.toDegrees((float) Math.atan2(y1 - y2, x1 - x2) - (float) Math.atan2(y3 - y4, x3 - x4)) % 360.0f;
        if (angle < -180.0f) {
            angle += 360.0f;
        }
        return angle > 180.0f ? angle - 360.0f : angle;
    }

    // Decodes from the end, XOR-ing characters alternately with 0x40 and 0x64
    public static String xorDecode(String str) {
        // The last character is XOR-ed with 64, the one before it with 100, and so on backward, so
        // a character's key depends on its distance from the end. For a three-character input,
        // positions 2 and 0 use 64 and position 1 uses 100. The output has the same length as the
        // input, and applying the method twice returns the input.
        int length = str.length();
        char[] chars = new char[length];
        int i = length - 1;
        while (i >= 0) {
            char c = str.charAt(i);
            i--;
            chars[i + 1] = (char) (c ^ 64);
            // For an odd-length input the loop ends here after a 64 step, so the first character
            // then gets 64.
            if (i < 0) {
                break;
            }
            c = str.charAt(i);
            i--;
            chars[i + 1] = (char) (c ^ 100);
        }
        return new String(chars);
    }
}
