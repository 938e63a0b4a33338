package com.brivadex.view;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A link movement method that hands the URL of a tapped link to a callback instead of opening it
 * itself. When the callback returns false, the link opens the usual way.
 */
public class LinkMovementHelper extends LinkMovementMethod {

    /** Receives the URL of a tapped link; returns true when it handled it. */
    public interface OnLinkClickListener {
        boolean onLinkClicked(String url);
    }

    private final OnLinkClickListener listener;

    public LinkMovementHelper(OnLinkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            URLSpan span = findLink(widget, buffer, event);
            if (span != null && listener != null && listener.onLinkClicked(span.getURL())) {
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    /** The link under the touch, or null. */
    static URLSpan findLink(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        URLSpan[] spans = buffer.getSpans(offset, offset, URLSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
