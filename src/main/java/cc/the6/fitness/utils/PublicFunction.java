/*
 * Static helpers shared by the screens. getIntent turns a navigation JSON into an Intent for a
 * web, detail, list or search screen. The colour helpers wrap a text range in spans. The time
 * helpers convert between epoch milliseconds, date strings in the default locale and time zone,
 * and an age in whole years. Nothing is stored between calls, and only setTextViewMultiColor calls
 * another helper: it passes through to getMultiColor with size 0.
 */
package cc.the6.fitness.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import cc.the6.fitness.ui.CourseDetailActivity;
import cc.the6.fitness.ui.MovementDetailActivity;
import cc.the6.fitness.ui.MovementListActivity;
import cc.the6.fitness.ui.SearchResultActivity;
import cc.the6.fitness.ui.TraineeDetailActivity;
import cc.the6.fitness.ui.UrlActivity;

import cn.yohoutils.StringUtil;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.Years;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PublicFunction {

    private PublicFunction() {
    }

    /**
     * Builds the intent that a navigation JSON (the splash ad, a push payload, a common/qr
     * answer) points at, or returns null when it names no target. It never throws.
     * <p>
     * The key "type" picks the screen, and one more key carries the value that screen reads,
     * passed on as the extra of the same name:
     * <ul>
     * <li>"url": UrlActivity, extra "url" from the key "url". Without a "type", a present
     * "url" takes this case, so a plain {"url": ...} opens the page.</li>
     * <li>"article": UrlActivity, extra "id" from the key "id".</li>
     * <li>"movement": MovementDetailActivity, extra "id" from the key "id".</li>
     * <li>"course": CourseDetailActivity, extra "id" from the key "id".</li>
     * <li>"trainee": TraineeDetailActivity, extra "id" from the key "id".</li>
     * <li>"category": MovementListActivity, extra "info" from the key "info" (the category JSON
     * object, passed on as its string).</li>
     * <li>"search": SearchResultActivity, extra "keyword" from the key "keyword".</li>
     * </ul>
     * Any other type, or a missing type or value, gives null.
     */
    public static Intent getIntent(Context ctx, JSONObject jo) {
        if (ctx == null || jo == null) {
            return null;
        }
        // optString gives an empty string, not null, for a missing key, so the empty test below
        // covers both cases.
        String type = jo.optString("type");
        if (StringUtil.isEmpty(type) && !StringUtil.isEmpty(jo.optString("url"))) {
            type = "url";
        }
        Class<?> cls = null;
        // Most types read their value from "id"; only url, category and search change the key.
        String key = "id";
        if ("url".equals(type)) {
            cls = UrlActivity.class;
            key = "url";
        } else if ("article".equals(type)) {
            cls = UrlActivity.class;
        } else if ("movement".equals(type)) {
            cls = MovementDetailActivity.class;
        } else if ("course".equals(type)) {
            cls = CourseDetailActivity.class;
        } else if ("trainee".equals(type)) {
            cls = TraineeDetailActivity.class;
        } else if ("category".equals(type)) {
            cls = MovementListActivity.class;
            key = "info";
        } else if ("search".equals(type)) {
            cls = SearchResultActivity.class;
            key = "keyword";
        }
        // opt returns the raw value, so for "category" it is the nested JSONObject and toString
        // gives its JSON text; a numeric id becomes its decimal string. JSON null arrives as
        // JSONObject.NULL, whose toString is "null", hence the explicit check.
        Object value = jo.opt(key);
        if (cls == null || value == null || value == JSONObject.NULL
                || StringUtil.isEmpty(value.toString())) {
            return null;
        }
        // e.g. {"type":"course","id":12} gives CourseDetailActivity with the extra "id" = "12" and
        // the action "course:12".
        Intent intent = new Intent(ctx, cls);
        intent.putExtra(key, value.toString());
        // A distinct action per target keeps push PendingIntents for different targets apart,
        // since intents that differ only in extras share one PendingIntent.
        intent.setAction(type + ":" + value);
        // Services and the application context start activities outside any task.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Sets text on tv with the characters [start, end) in color, an ARGB value.
     */
    public static void setTextViewMultiColor(TextView tv, String text, int start, int end, int color) {
        tv.setText(getMultiColor(text, start, end, color, 0));
    }

    /**
     * The text with the characters [start, end) in color. A size above 0 also sets those
     * characters to that many pixels; 0 keeps the view's size.
     */
    public static SpannableStringBuilder getMultiColor(String text, int start, int end, int color, int size) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // setSpan throws IndexOutOfBoundsException unless 0 <= start <= end <= the text's length;
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
        ssb.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (size > 0) {
            ssb.setSpan(new AbsoluteSizeSpan(size), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /**
     * Parses time with pattern in the local time zone, e.g. ("yyyy-MM-dd", "2024-7-5") gives
     * local midnight of that day. Unparseable text gives 0.
     */
    public static long getMillisByStringTime(String pattern, String time) {
        try {
            // A new SimpleDateFormat per call, since that class keeps parse state and cannot be
            // shared across threads. It parses leniently by default, so an out-of-range field such
            // as month 13 rolls into the next year instead of failing.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Epoch milliseconds as local "yyyy-MM-dd HH:mm".
     */
    public static String getTimeByMillis(long millis) {
        // The result follows the device's time zone; e.g. 0 gives "1970-01-01 00:00" only where
        // the zone is UTC.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Whole years from birthday up to today.
     */
    public static int getAge(DateTime birthday) {
        // yearsBetween counts completed years only: someone born on 5 July of year Y is 23 on 4
        // July of Y+24 and 24 the next day. The birthday's own zone decides its date; today comes
        // from the default zone.
        return Years.yearsBetween(birthday.toLocalDate(), new LocalDate()).getYears();
    }
}
