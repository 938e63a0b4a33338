/*
 * Draws three grey dots and darkens one per 300 ms step of the uptime clock, then schedules
 * another frame after every draw.
 */
package plobalapps.android.baselib.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * An indeterminate progress indicator: a row of three dots, one of them highlighted in turn while
 * the view is drawn.
 */
public class DotProgressBar extends View {
    private static final int DOTS = 3;
    private static final long STEP_MS = 300;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DotProgressBar(Context context) {
        this(context, null);
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 12dp units, 6 across and 2 down, so 72dp by 24dp before the parent's spec
        // limits it.
        int size = (int) (12 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size * DOTS * 2, widthMeasureSpec), resolveSize(size * 2, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At 72dp by 24dp the radius is 6dp and the gap 18dp, so the dots sit at the centre and
        // 18dp to either side of it.
        float radius = Math.min(getHeight() / 4f, getWidth() / (DOTS * 4f));
        float gap = radius * 3;
        float startX = getWidth() / 2f - gap;
        // At an uptime of 1000 ms, 1000 / 300 = 3 and 3 % 3 = 0, so the first dot is dark.
        int active = (int) ((SystemClock.uptimeMillis() / STEP_MS) % DOTS);
        for (int i = 0; i < DOTS; i++) {
            paint.setColor(i == active ? 0xFF444444 : 0xFFBBBBBB);
            canvas.drawCircle(startX + i * gap, getHeight() / 2f, radius, paint);
        }
        // Asks for a redraw on the next frame, which is what keeps the dots moving.
        postInvalidateOnAnimation();
    }
}
