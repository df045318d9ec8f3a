package jalmevik.gardenphotoframe.MyTouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * One finger moves the view; two fingers also scale and rotate it.
 */
public class MultiTouchListener implements View.OnTouchListener {
    private float lastX, lastY, lastSpan, lastAngle;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // The first two fingers still down, in the parent's coordinates, so that the view's own
        // move, scale and turn don't skew them.
        int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float[] p = new float[4];
        int n = 0;
        for (int i = 0; i < event.getPointerCount() && n < 2; i++) {
            if (i != lifted) {
                p[2 * n] = event.getX(i);
                p[2 * n + 1] = event.getY(i);
                n++;
            }
        }
        v.getMatrix().mapPoints(p);
        float x = n == 2 ? (p[0] + p[2]) / 2 : p[0];
        float y = n == 2 ? (p[1] + p[3]) / 2 : p[1];
        float span = n == 2 ? (float) Math.hypot(p[2] - p[0], p[3] - p[1]) : 0;
        float angle = n == 2 ? (float) Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0])) : 0;

        if (action == MotionEvent.ACTION_MOVE) {
            v.setTranslationX(v.getTranslationX() + x - lastX);
            v.setTranslationY(v.getTranslationY() + y - lastY);
            if (n == 2 && lastSpan > 0) {
                v.setScaleX(v.getScaleX() * span / lastSpan);
                v.setScaleY(v.getScaleY() * span / lastSpan);
                v.setRotation(v.getRotation() + angle - lastAngle);
            }
        }
        lastX = x;
        lastY = y;
        lastSpan = span;
        lastAngle = angle;
        return true;
    }
}
