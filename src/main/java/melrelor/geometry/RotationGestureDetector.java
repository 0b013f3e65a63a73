/*
 * Tracks two pointers across a stream of MotionEvents and reports, on each move, the signed change
 * in degrees of the line joining them. ACTION_DOWN records the first pointer and
 * ACTION_POINTER_DOWN the second; each later ACTION_MOVE with both recorded compares the previous
 * and current pointer positions, stores the delta in angle, then calls the listener, which reads
 * it through getAngle. The started flag makes the first move after either down report 0 and only
 * record positions. The reported angle is a per-move delta, not a running total.
 */
package melrelor.geometry;

import android.view.MotionEvent;

/**
 * desc : RotationGestureDetector
 * <p>
 * Detector for two finger rotation gesture events.
 */
public class RotationGestureDetector {

  public interface RotationListener {
    boolean onRotation(RotationGestureDetector detector);
  }

  private static final int INVALID_POINTER_ID = -1;

  /**
   * Change since the previous move, in degrees, kept within -180 to 180; 0 right after a pointer
   * goes down.
   */
  private float angle;

  private float startX;
  private float startY;
  private float lastX;
  private float lastY;

  /**
   * Pointer indexes captured at down time, or INVALID_POINTER_ID when that finger is not tracked.
   */
  private int firstIndex;
  private int secondIndex;

  private final RotationListener listener;

  private boolean started = false;

  public RotationGestureDetector(RotationListener listener) {
    this.listener = listener;
    firstIndex = INVALID_POINTER_ID;
    secondIndex = INVALID_POINTER_ID;
  }

  public float getAngle() {
    return angle;
  }

  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        startX = event.getX();
        startY = event.getY();
        firstIndex = event.findPointerIndex(event.getPointerId(0));
        angle = 0;
        started = true;
        break;
      case MotionEvent.ACTION_MOVE:
        if (firstIndex != INVALID_POINTER_ID
                && secondIndex != INVALID_POINTER_ID
                && event.getPointerCount() > secondIndex) {
          float nfx = event.getX(firstIndex);
          float nfy = event.getY(firstIndex);
          float nsx = event.getX(secondIndex);
          float nsy = event.getY(secondIndex);
          // No earlier pair of positions exists for this pair of fingers, so this move reports 0
          // and only seeds the stored positions.
          if(started){
            angle = 0.0f;
            started = false;
          }else{
            // Vector from the finger who fired the event to the one that already been down
            // will be used as a reference to calculate the delta angle
              angle = angleBetween(lastX, lastY, startX, startY, nsx, nsy, nfx, nfy);
          }
          if (listener != null) {
            listener.onRotation(this);
          }
          // Current positions become the reference for the next move: last holds the second
          // finger, start holds the first.
          lastX = nsx;
          lastY = nsy;
          startX = nfx;
          startY = nfy;
        }
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        lastX = event.getX();
        lastY = event.getY();
        secondIndex = event.findPointerIndex(event.getPointerId(event.getActionIndex()));
        angle = 0;
        started = true;
        break;
      case MotionEvent.ACTION_POINTER_UP:
        secondIndex = INVALID_POINTER_ID;
        break;
      case MotionEvent.ACTION_UP:
        firstIndex = INVALID_POINTER_ID;
        break;
    }

    // Returns true for every action, so the caller treats every event as consumed.
    return true;
  }

  private float angleBetween(float sX, float sY, float fX, float fY, float nsX, float nsY,
                             float nfX, float nfY) {
    // Direction of the vector from the first finger to the second, before and after the move;
    // their difference is the rotation.
    float angle1 = (float) Math.atan2((sY - fY), (sX - fX));
    float angle2 = (float) Math.atan2((nsY - nfY), (nsX - nfX));

    return normalizeAngleDelta((float) Math.toDegrees(angle1), (float) Math.toDegrees(angle2));
  }

  /**
   * Also writes the result into the angle field. Example: old 170 and new -170 give -340, which is
   * wrapped to +20.
   */
  private float normalizeAngleDelta(float oldAngle, float newAngle) {
      oldAngle %= 360.0f;
      newAngle %= 360.0f;
      angle = newAngle - oldAngle;
      if (angle < -180) {
          angle += 360f;
      } else if (angle > 180) {
          angle -= 360f;
      }
      return angle;
  }

  /**
   * Its return value is ignored, since onTouchEvent discards what onRotation returns.
   */
  public static class EmptyRotationListener implements RotationListener {
    @Override
    public boolean onRotation(RotationGestureDetector detector) {
      return false;
    }
  }
}
