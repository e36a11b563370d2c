/*
 * A fragment base that starts an activity by class and plays the slide animations. Subclasses
 * inherit it without overriding.
 */
package cc.the6.fitness.ui;

import android.app.Fragment;
import android.content.Intent;

import cc.the6.fitness.R;

/**
 * Base for the tab pages and the pager pages. Subclasses build their own views in onCreateView;
 * this class only adds the class-based start that BaseActivity offers, with the same slide-in
 * animation.
 */
public class BaseFragment extends Fragment {

    /**
     * 动态启动新的Activity
     */
    public void startActivity(Class<?> cls) {
        // Needs the fragment to be attached, since getActivity() supplies both the intent's
        // context and the transition.
        Intent intent = new Intent(getActivity(), cls);
        startActivity(intent);
        // Must come right after startActivity to apply to this start.
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
