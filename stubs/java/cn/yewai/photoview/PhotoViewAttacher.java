// Stand-in for the PhotoView library's attacher (not served by any registry): holds the tap
// listener interface that PhotoView reports to.
package cn.yewai.photoview;

import android.view.View;

public class PhotoViewAttacher {

    /**
     * Told of a single tap on the view, with the tap position in view coordinates.
     */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
