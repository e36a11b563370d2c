// Stand-in for the PhotoView library (not served by any registry): an ImageView that reports
// single taps, zooms 2x around a double tap and pans while zoomed.
package cn.yewai.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private static final float ZOOM = 2f;

    private PhotoViewAttacher.OnViewTapListener mTapListener;
    private GestureDetector mDetector;
    private ScaleType mFitType = null;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mTapListener != null) {
                    mTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                toggleZoom(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!isZoomed()) {
                    return false;
                }
                Matrix m = new Matrix(getImageMatrix());
                m.postTranslate(-dx, -dy);
                setImageMatrix(m);
                return true;
            }
        });
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        mTapListener = listener;
    }

    private boolean isZoomed() {
        return mFitType != null;
    }

    /**
     * Zooms in from the fitted image around (x, y), or back to the fitted scale type.
     */
    private void toggleZoom(float x, float y) {
        if (isZoomed()) {
            setScaleType(mFitType);
            mFitType = null;
        } else if (getDrawable() != null) {
            Matrix m = new Matrix(getImageMatrix());
            mFitType = getScaleType();
            m.postScale(ZOOM, ZOOM, x, y);
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(m);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isZoomed() && getParent() != null) {
            // while zoomed, drags pan the picture instead of paging
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
