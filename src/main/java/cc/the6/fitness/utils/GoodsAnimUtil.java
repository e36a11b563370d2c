/*
 * setAnim puts a square ImageView on the activity's decor view. The image is copied from the start
 * view, or is a red dot. A ValueAnimator then moves it along a quadratic Bézier curve from the
 * start view's centre to the end view's centre while it shrinks. When the animator ends, the view
 * is taken off the decor view and the static listener is called. Every flight shares that one
 * listener field, so each end reaches whichever listener was set last. Positions and sizes are
 * read at the call, so both views should already be laid out.
 */
package cc.the6.fitness.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The fly-to-cart animation: a copy of the tapped button arcs from where it sits into the cart
 * layout, shrinking as it goes, and onEndAnim fires when it lands.
 */
public class GoodsAnimUtil {

    /**
     * Length of one flight in milliseconds; the animated fraction t runs from 0 to 1 over this
     * time.
     */
    private static final long DURATION = 600;

    /**
     * Read when an animation ends, not when it starts, so a listener set right after setAnim
     * still hears that animation's end.
     */
    private static OnEndAnimListener mListener;

    private GoodsAnimUtil() {
    }

    public static void setOnEndAnimListener(OnEndAnimListener listener) {
        mListener = listener;
    }

    public static void setAnim(Activity activity, View startView, View endView) {
        // The flying view goes on the decor view so it can cross any part of the window instead of
        // being held inside the start view's parent.
        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        final ImageView vFly = new ImageView(activity);
        // Only an ImageView's drawable is copied; a start view of any other kind flies as the dot.
        Drawable drawable = startView instanceof ImageView ? ((ImageView) startView).getDrawable() : null;
        if (drawable != null && drawable.getConstantState() != null) {
            // A copy, so the button changing its own image does not change the flying one.
            vFly.setImageDrawable(drawable.getConstantState().newDrawable().mutate());
        } else {
            ShapeDrawable dot = new ShapeDrawable(new OvalShape());
            dot.getPaint().setColor(0xFFE64340);
            vFly.setImageDrawable(dot);
        }
        // The square's side is the start view's larger side, e.g. 40x30 px gives 40; a view not
        // yet laid out measures 0, so 24 dp is used instead.
        int size = Math.max(startView.getWidth(), startView.getHeight());
        if (size <= 0) {
            size = (int) (24 * activity.getResources().getDisplayMetrics().density);
        }
        root.addView(vFly, new ViewGroup.LayoutParams(size, size));

        int[] rootLoc = new int[2];
        int[] startLoc = new int[2];
        int[] endLoc = new int[2];
        root.getLocationInWindow(rootLoc);
        startView.getLocationInWindow(startLoc);
        endView.getLocationInWindow(endLoc);
        // Window positions become offsets from the decor view, then shift by half the size
        // difference so the square's centre meets each view's centre; e.g. a 60 px wide end view
        // with a 40 px square shifts by 10.
        final float startX = startLoc[0] - rootLoc[0] + (startView.getWidth() - size) / 2f;
        final float startY = startLoc[1] - rootLoc[1] + (startView.getHeight() - size) / 2f;
        final float endX = endLoc[0] - rootLoc[0] + (endView.getWidth() - size) / 2f;
        final float endY = endLoc[1] - rootLoc[1] + (endView.getHeight() - size) / 2f;
        // The arc's control point lies between the two ends and above the higher one.
        final float ctrlX = (startX + endX) / 2;
        // Two square sizes above the higher end (the smaller y), so the path bows upward even when
        // both ends are level.
        final float ctrlY = Math.min(startY, endY) - size * 2;
        // Placed at the start before the first frame so it is not drawn at the decor view's corner
        // until the first update.
        vFly.setX(startX);
        vFly.setY(startY);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                float u = 1 - t;
                // B(t) = u²·start + 2ut·ctrl + t²·end; at t = 0.5 the x is a quarter of startX,
                // half of ctrlX and a quarter of endX.
                vFly.setX(u * u * startX + 2 * u * t * ctrlX + t * t * endX);
                vFly.setY(u * u * startY + 2 * u * t * ctrlY + t * t * endY);
                // Scale falls linearly from 1 at the start to 0.5 on landing.
                vFly.setScaleX(1 - t / 2);
                vFly.setScaleY(1 - t / 2);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Each flying view lives for one animation only; removing it here keeps copies
                // from piling up on the decor view.
                root.removeView(vFly);
                if (mListener != null) {
                    mListener.onEndAnim();
                }
            }
        });
        animator.start();
    }

    public interface OnEndAnimListener {
        void onEndAnim();
    }
}
