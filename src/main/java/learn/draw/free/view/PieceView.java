/*
 * A draggable puzzle-piece image that moves with the finger and reports where it was let go. DOWN
 * records the raw screen position, and each MOVE shifts the view by the raw change since the last
 * event. UP posts a Point on the default EventBus carrying the piece's on-screen centre and its
 * index, for whichever subscriber judges the drop.
 */
package learn.draw.free.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.greenrobot.eventbus.EventBus;

import learn.draw.free.event.Point;

/**
 * A puzzle piece that follows the finger; when let go it posts a Point with its centre on screen
 * and its index.
 */
public class PieceView extends ImageView {
    private int index;
    private float lastX, lastY;

    public PieceView(Context context) {
        super(context);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used because the view's own coordinates move with it;
                // for example, a finger moving from 100 to 130 shifts X by 30.
                setX(getX() + event.getRawX() - lastX);
                setY(getY() + event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                int[] location = new int[2];
                getLocationOnScreen(location);
                // Sends the centre rather than the touch point; for example, a 64-px piece whose
                // left edge is at screen x 200 reports x = 232.
                EventBus.getDefault().post(new Point(location[0] + getWidth() / 2f, location[1] + getHeight() / 2f, index));
                break;
        }
        return true;
    }
}
