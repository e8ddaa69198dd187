/*
 * Stateless helpers used across the app. Each call makes its own SimpleDateFormat, which is not
 * thread-safe, so no formatter is shared between calls or threads. Both the UTC and the local
 * conversion go through parse, which accepts seconds or minutes precision and a 'T' separator; the
 * result is then formatted, with seconds, in the other zone.
 */
package www.ZKXT.istartracker.com.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import www.ZKXT.istartracker.com.R;

/**
 * 工具类
 * Shared helpers: loading dialog, screen start, language, time zone and the date conversions
 * between the platform's UTC strings ("yyyy-MM-dd HH:mm:ss") and local time.
 */
public class ToolsClass {

    // The platform's date format.
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * A loading dialog: a spinner with the message under it.
     */
    public Dialog createLoadingDialog(Context context, String msg) {
        // 20dp converted to pixels, e.g. 60 px at density 3; the text gets half of it as space
        // above.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                context.getResources().getDisplayMetrics());

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar);

        TextView textView = new TextView(context);
        textView.setText(msg);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, padding / 2, 0, 0);
        layout.addView(textView);

        Dialog dialog = new Dialog(context);
        // Requested before setContentView, which the platform requires for window features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // Returned without being shown; the caller shows and dismisses it.
        return dialog;
    }

    /**
     * Opens the given Activity class with no extras.
     */
    public static void startNewAcyivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // A non-Activity context such as the Application has no task to start into, so it needs
        // NEW_TASK or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The platform language code from the system locale: "en", "zh-CN", "zh-TW"... Chinese carries
     * its region, other languages only the language.
     */
    public String GetLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // Examples: zh_TW gives "zh-TW", en_US gives "en", and zh with no country gives "zh".
        if ("zh".equals(language) && locale.getCountry().length() > 0) {
            return language + "-" + locale.getCountry();
        }
        return language;
    }

    public String GetPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The local time zone's current offset from UTC in hours, e.g. 8.0 or -3.5.
     */
    public double GetTimeZone() {
        // Uses the offset at the current instant, so daylight saving is included; e.g. UTC+5:30
        // gives 19800000 / 3600000.0 = 5.5.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
    }

    /**
     * Turns a platform UTC time ("yyyy-MM-dd HH:mm:ss") into the local "yyyy-MM-dd HH:mm:ss".
     * Null gives ""; a string that cannot be parsed is returned as it is.
     */
    public String getStringToCal(String utcTime) {
        if (utcTime == null) {
            return "";
        }
        // Parsed as UTC and then formatted in the device zone; e.g. at UTC+8, 01:30:00 UTC becomes
        // 09:30:00 local.
        Date date = parse(utcTime, TimeZone.getTimeZone("UTC"));
        if (date == null) {
            return utcTime;
        }
        // No zone is set, so this formatter uses the device's default zone.
        SimpleDateFormat local = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        return local.format(date);
    }

    /**
     * Turns a local time ("yyyy-MM-dd HH:mm" or "yyyy-MM-dd HH:mm:ss") into the platform's UTC
     * "yyyy-MM-dd HH:mm:ss". A string that cannot be parsed is returned as it is.
     */
    public String getStringToUTC(String localTime) {
        if (localTime == null) {
            return "";
        }
        // Parsed in the device zone, and input with minutes only gains ":00" in the output; e.g.
        // 09:30 at UTC+8 becomes 01:30:00 UTC.
        Date date = parse(localTime, TimeZone.getDefault());
        if (date == null) {
            return localTime;
        }
        SimpleDateFormat utc = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utc.format(date);
    }

    /**
     * The local time now, "yyyy-MM-dd HH:mm:ss".
     */
    public String getCurrentTime() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    /**
     * True when the day of date1 is after the day of date2. Only the "yyyy-MM-dd" part of each
     * string is compared.
     */
    public boolean DateCompare(String date1, String date2) throws ParseException {
        // The parse stops after the day and ignores any trailing time. Equal days give false. A
        // null argument throws from trim, and unparseable text throws ParseException.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date d1 = day.parse(date1.trim());
        Date d2 = day.parse(date2.trim());
        return d1.after(d2);
    }

    /**
     * A heading in degrees (0 = north, clockwise) as one of eight direction names.
     */
    public String returnDirection(Context context, double course) {
        int[] names = {R.string.Direction_North, R.string.Direction_NorthEast,
                R.string.Direction_East, R.string.Direction_SouthEast,
                R.string.Direction_South, R.string.Direction_SouthWest,
                R.string.Direction_West, R.string.Direction_NorthWest};
        // Java's % keeps the sign, so -90 % 360 is -90, which is shifted to 270 (West).
        double degrees = course % 360;
        if (degrees < 0) {
            degrees += 360;
        }
        // Each name covers the 45 degrees centred on its direction. Example: 22.4 rounds to 0
        // (North) and 22.5 to 1 (NorthEast); 350 rounds to 8, which % 8 maps back to North.
        int index = (int) Math.round(degrees / 45) % 8;
        return context.getResources().getString(names[index]);
    }

    /**
     * A random number of the given count of digits (the first one not 0), as text.
     */
    public String generateNum(int length) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // The first digit comes from 1 to 9 so the number keeps its length, e.g. length 4 may
            // give "3071". A length of 0 or less gives an empty string.
            sb.append(i == 0 ? 1 + random.nextInt(9) : random.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * The app's versionName from the manifest, or "" if it cannot be read.
     */
    public String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName is null when the manifest sets none.
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // Parses "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm" (a "T" between date and time is taken
    // as a space) in the given zone; null when neither fits.
    private Date parse(String text, TimeZone zone) {
        // Trimmed first, so surrounding spaces do not break the strict parse.
        String value = text.trim().replace('T', ' ');
        // The seconds pattern is tried first. "yyyy-MM-dd HH:mm" would also accept "HH:mm:ss" text
        // by stopping at the minutes, and the seconds would be lost.
        String[] patterns = {DATE_FORMAT, "yyyy-MM-dd HH:mm"};
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(zone);
            // Non-lenient, so an out-of-range field such as month 13 or minute 75 fails instead of
            // rolling over.
            format.setLenient(false);
            try {
                return format.parse(value);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }
}
