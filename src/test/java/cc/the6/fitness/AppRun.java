/*
 * Walks the app through its launch screens on the JVM. It starts StubServer, builds StartActivity,
 * and lets the main looper run. It then follows each started activity's intent for up to four
 * hops, building each screen from that intent and printing the texts it shows. On the guide screen
 * it pages to the end and clicks to_main to go on. The printing walks the view tree and puts label
 * rows and lists on one line each.
 */
package cc.the6.fitness;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cc.the6.fitness.ui.GuideShowActivity;
import cc.the6.fitness.ui.StartActivity;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command of the README (not part of the test suite): starts the replacement server,
 * launches StartActivity under Robolectric, lets the splash run and prints what each screen it
 * lands on shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        // The server must be up before StartActivity is built, so the first requests it makes have
        // somewhere to go.
        StubServer.start();
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        TestEnv.settle(500);
        print(activity);
        // This polls for up to 40 rounds of 100 ms after the first 500 ms. peek leaves the intent
        // queued, so getNextStartedActivity below still returns it.
        for (int i = 0; i < 40 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            TestEnv.settle(100);
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The hop limit ends the run even if the screens keep starting one another.
        for (int hop = 0; next != null && hop < 4; hop++) {
            Class<?> cls = Class.forName(next.getComponent().getClassName());
            // The new screen is built with the intent it was started with, so its extras reach it.
            activity = (Activity) Robolectric.buildActivity(cls.asSubclass(Activity.class), next).setup().get();
            TestEnv.settle(1500);
            print(activity);
            if (activity instanceof GuideShowActivity) {
                android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.guide_viewpager);
                // Page 0 is already shown, so paging starts at 1 and steps through each later page
                // in turn.
                for (int i = 1; i < pager.getAdapter().getCount(); i++) {
                    pager.setCurrentItem(i, false);
                    TestEnv.settle(50);
                }
                System.out.println("  (guide: paged to the last page, tapping \"" + text(activity.findViewById(R.id.to_main)) + "\")");
                // The click is expected to start the next screen, which the next line picks up.
                activity.findViewById(R.id.to_main).performClick();
            }
            next = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        // Robolectric's TabHost leaves every tab's content shown, so only the current tab is printed.
        View tab = activity.findViewById(R.id.tab_index);
        if (tab != null) {
            System.out.println("  (home tab)");
            dump(tab, "  ");
            // The tab menu sits outside the tab content, so it is printed separately.
            dump(activity.findViewById(R.id.tabMain_menu), "  ");
        } else {
            dump(activity.getWindow().getDecorView(), "  ");
        }
    }

    private static String text(View v) {
        return v instanceof TextView ? String.valueOf(((TextView) v).getText()) : "";
    }

    private static void dump(View v, String indent) {
        // Hidden views are skipped together with all their children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + text(v).replace("\n", " / "));
        } else if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            System.out.println(indent + "[list: " + ((AdapterView<?>) v).getAdapter().getCount() + " rows]");
        } else if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
            System.out.println(indent + "[list: " + ((RecyclerView) v).getAdapter().getItemCount() + " rows]");
        }
        // A group of plain labels prints as one line instead of line by line. AdapterViews are
        // excluded so their rows are still walked.
        if (v instanceof ViewGroup && !(v instanceof AdapterView) && row((ViewGroup) v) != null) {
            System.out.println(indent + row((ViewGroup) v));
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + (v instanceof AdapterView ? "  " : ""));
            }
        }
    }

    /** The texts of a row of plain labels (a week of the calendar, the tab buttons) on one line. */
    private static String row(ViewGroup g) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            // Any child that is not a TextView, or fewer than three children, means this is not a
            // label row.
            if (!(c instanceof TextView) || g.getChildCount() < 3) {
                return null;
            }
            sb.append(i == 0 ? "" : "  ").append(text(c));
        }
        // An empty group, or one whose labels are all blank, gives null, so dump walks it
        // normally.
        return sb.toString().trim().isEmpty() ? null : sb.toString();
    }
}
