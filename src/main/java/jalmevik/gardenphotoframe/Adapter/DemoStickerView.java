package jalmevik.gardenphotoframe.Adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jalmevik.gardenphotoframe.R;

/**
 * A sticker in its parent: a main view inside a border, with a delete control at its corner (the
 * control items). Dragging moves it; a touch first tells OnTouchSticker, and a tap then reaches
 * the click listener.
 */
public class DemoStickerView extends FrameLayout {

    public interface OnTouchSticker {
        void onTouchedSticker();
    }

    private OnTouchSticker onTouchSticker;
    private GradientDrawable border;
    private ImageView delete;
    private float downX, downY, lastX, lastY;

    public DemoStickerView(Context context, OnTouchSticker onTouchSticker) {
        super(context);
        this.onTouchSticker = onTouchSticker;
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        border = new GradientDrawable();
        border.setStroke(3, 0xffffc107);
        setForeground(border);

        delete = new ImageView(context);
        delete.setImageResource(R.drawable.delete);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(DemoStickerView.this);
            }
        });
        addView(delete, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /**
     * Puts the main view inside the border, below the delete control.
     */
    protected void setMainView(View main) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int margin = (int) (9 * getResources().getDisplayMetrics().density);
        lp.setMargins(margin, margin, margin, margin);
        addView(main, 0, lp);
    }

    /**
     * Hidden controls are neither drawn nor touched.
     */
    public void setControlItemsHidden(boolean hidden) {
        setForeground(hidden ? null : border);
        delete.setVisibility(hidden ? INVISIBLE : VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (onTouchSticker != null) {
                    onTouchSticker.onTouchedSticker();
                }
                downX = lastX = event.getRawX();
                downY = lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                setX(getX() + event.getRawX() - lastX);
                setY(getY() + event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // a tap, not the end of a drag
                if (Math.hypot(event.getRawX() - downX, event.getRawY() - downY)
                        < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    performClick();
                }
                break;
        }
        return true;
    }
}
