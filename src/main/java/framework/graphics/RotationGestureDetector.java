/*
 * Turns a two-finger touch stream into rotation deltas in degrees, one per move. onTouchEvent
 * records the pointer indexes at the first and second down. On each move it compares the angle of
 * the line between the two fingers with its angle at the previous move, stores the delta in
 * rotation and calls the listener, which reads it through getRotation. The first move after either
 * down only records positions and reports zero.
 */
package framework.graphics;

import android.view.MotionEvent;

public class RotationGestureDetector {
	private static final int INVALID_POINTER_ID = -1;
	private float prevX1;
	private float prevY1;
	private float prevX2;
	private float prevY2;
	private boolean justStarted;
	private float rotation;
	private int firstPointerIndex;
	private int secondPointerIndex;
	private final OnRotationListener listener;

	public RotationGestureDetector(OnRotationListener listener) {
		this.listener = listener;
		this.firstPointerIndex = INVALID_POINTER_ID;
		this.secondPointerIndex = INVALID_POINTER_ID;
	}

	public float getRotation() {
		return rotation;
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				prevX2 = event.getX();
				prevY2 = event.getY();
				firstPointerIndex = event.findPointerIndex(event.getPointerId(0));
				rotation = 0.0F;
				justStarted = true;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// These previous coordinates come from pointer index 0, but they are overwritten
				// before use because justStarted makes the next move skip the delta.
				prevX1 = event.getX();
				prevY1 = event.getY();
				secondPointerIndex = event.findPointerIndex(event.getPointerId(event.getActionIndex()));
				rotation = 0.0F;
				justStarted = true;
				break;
			case MotionEvent.ACTION_MOVE:
				// Both pointers must be tracked and the event must still hold the second index;
				// otherwise the move is ignored.
				if (firstPointerIndex != INVALID_POINTER_ID && secondPointerIndex != INVALID_POINTER_ID && event.getPointerCount() > secondPointerIndex) {
					float x2 = event.getX(firstPointerIndex);
					float y2 = event.getY(firstPointerIndex);
					float x1 = event.getX(secondPointerIndex);
					float y1 = event.getY(secondPointerIndex);
					if (justStarted) {
						rotation = 0;
						justStarted = false;
					} else {
						rotation = computeDeltaAngle(prevX1, prevY1, prevX2, prevY2, x1, y1, x2, y2);
					}
					// The listener is called on every tracked move, including the zero first one,
					// and its return value is ignored.
					if (listener != null) {
						listener.onRotate(this);
					}
					prevX1 = x1;
					prevY1 = y1;
					prevX2 = x2;
					prevY2 = y2;
				}
				break;
			case MotionEvent.ACTION_UP:
				firstPointerIndex = INVALID_POINTER_ID;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Any secondary pointer lifting stops tracking until another pointer goes down.
				secondPointerIndex = INVALID_POINTER_ID;
				break;
		}
		return true;
	}

	private float computeDeltaAngle(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
		// atan2 gives each line's angle in (-180°, 180°], measured from the second point toward
		// the first.
		float angleLine1 = (float) Math.atan2(y1 - y2, x1 - x2);
		float angleLine2 = (float) Math.atan2(y3 - y4, x3 - x4);
		float degreesAngle = (float) Math.toDegrees(angleLine1);
		float degreesNext = (float) Math.toDegrees(angleLine2);
		return normalizeAngle(degreesAngle, degreesNext);
	}

	/**
	 * This also writes the rotation field. The raw difference lies in (-360, 360) and is wrapped
	 * into [-180, 180]: going from 170° to -170° gives -340, which is returned as +20.
	 */
	private float normalizeAngle(float angleFrom, float angleTo) {
		rotation = angleTo % 360 - angleFrom % 360;
		if (rotation < -180) {
			rotation += 360;
			return rotation;
		} else if (rotation > 180) {
			rotation -= 360;
			return rotation;
		}
		return rotation;
	}

	public interface OnRotationListener {
		boolean onRotate(RotationGestureDetector rotationDetector);
	}

	public static class NoOpRotationListener implements OnRotationListener {
		@Override
		public boolean onRotate(RotationGestureDetector rotationDetector) {
			return false;
		}
	}
}
