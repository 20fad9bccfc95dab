package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.text.NumberFormat;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;


/**
 * Small shared helpers: dialogs, text built from resources and strings, and the float arithmetic
 * that the renderer and input code share.
 */
public abstract class DialogHelper {

    // ---- dialogs ----

    public static void showDialog(Context context, String title, String body, CharSequence buttonTitle, DialogInterface.OnClickListener okClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(body);
        builder.setNeutralButton(buttonTitle, okClick);
        builder.create().show();
    }

    public static void show(Context context, String title, String body, CharSequence buttonTitle) {
        showDialog(context, title, body, buttonTitle, null);
    }

    public static void showMessage(Context context, String title, String body, CharSequence buttonTitle) {
        showDialog(context, title, body, buttonTitle, null);
    }

    public static void showAlert(Context context, String title, String body, CharSequence buttonTitle) {
        showDialog(context, title, body, buttonTitle, null);
    }

    public static void showError(Context context, String title, String body, CharSequence buttonTitle) {
        showDialog(context, title, body, buttonTitle, null);
    }

    public static void showDialog(Context context, String title, String body, CharSequence buttonTitle) {
        showDialog(context, title, body, buttonTitle, null);
    }

    public static void showMessageWithAction(Context context, String title, String body, CharSequence buttonTitle, DialogInterface.OnClickListener okClick) {
        showDialog(context, title, body, buttonTitle, okClick);
    }

    /** An error dialog with a second button that copies the details to the clipboard. */
    public static void showErrorDetails(Context context, String title, String body, CharSequence buttonTitle,
            String details, CharSequence copyTitle, String copiedText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(body);
        builder.setNeutralButton(buttonTitle, null);
        builder.setPositiveButton(copyTitle, (dialog, which) -> {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(title, details));
            Toast.makeText(context, copiedText, Toast.LENGTH_SHORT).show();
        });
        builder.create().show();
    }

    /** Shows the dialog; with an input field, opens the keyboard on it. */
    public static void showDialogWithInput(AlertDialog.Builder builder, EditText editTextToFocus) {
        Dialog d = builder.create();
        if (editTextToFocus != null) {
            Window window = d.getWindow();
            if (window == null)
                return;
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            d.show();
            editTextToFocus.requestFocus();
        } else
            d.show();
    }

    /** Adds a negative button with the given text and shows the dialog. */
    public static void showWithNegativeButton(Context context, int textResId, AlertDialog.Builder builder, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(context.getString(textResId), listener);
        builder.create().show();
    }

    public static void u(Context context, int textResId, AlertDialog.Builder builder, DialogInterface.OnClickListener listener) {
        showWithNegativeButton(context, textResId, builder, listener);
    }

    /** Decodes the picked image; on failure shows the error and gives null. */
    public static Bitmap decodeContentUri(Uri uri, Context activity, String errorTitle) {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            showDialog(activity, errorTitle, e.getMessage(), activity.getString(android.R.string.ok), null);
            return null;
        }
    }

    // ---- text ----

    public static String append(String text, String suffix) {
        return text + suffix;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static String concat(String first, int second, String third, int fourth) {
        return first + second + third + fourth;
    }

    public static String joinThree(String first, String second, String third) {
        return first + second + third;
    }

    public static String appendSuffix(String text, String suffix) {
        return text + suffix;
    }

    /** A builder holding text then suffix, for the caller to append to. */
    public static StringBuilder newBuilder(String text, String suffix) {
        StringBuilder builder = new StringBuilder();
        builder.append(text);
        builder.append(suffix);
        return builder;
    }

    public static StringBuilder startBuilder(String text, String suffix) {
        return newBuilder(text, suffix);
    }

    public static StringBuilder builderOf(String text, String suffix) {
        return newBuilder(text, suffix);
    }

    public static StringBuilder joinToBuilder(String text, String suffix) {
        return newBuilder(text, suffix);
    }

    public static StringBuilder appendLine(String text, String suffix) {
        return newBuilder(text, suffix);
    }

    public static StringBuilder appendSeparator(String text, String suffix) {
        return newBuilder(text, suffix);
    }

    public static String appendTail(StringBuilder builder, int value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static String appendWithSuffix(StringBuilder builder, int value, String suffix) {
        return appendTail(builder, value, suffix);
    }

    public static String buildString(StringBuilder builder, int value, String suffix) {
        return appendTail(builder, value, suffix);
    }

    /** Appends the string resource to the builder and gives the whole text. */
    public static String appendResource(Context context, int resId, StringBuilder builder) {
        builder.append(context.getString(resId));
        return builder.toString();
    }

    public static String resourceString(Context context, int resId, StringBuilder builder) {
        return appendResource(context, resId, builder);
    }

    public static String formatResource(Context context, int resId, StringBuilder builder) {
        return appendResource(context, resId, builder);
    }

    public static String appendResString(Context context, int resId, StringBuilder builder) {
        return appendResource(context, resId, builder);
    }

    public static String appendStringResource(Context context, int resId, StringBuilder builder) {
        return appendResource(context, resId, builder);
    }

    public static String appendString(Context context, int resId, StringBuilder builder) {
        return appendResource(context, resId, builder);
    }

    public static String formatWithSeconds(Context context, int resId, StringBuilder builder) {
        return appendResource(context, resId, builder);
    }

    public static String withResource(Context context, int resId, String text) {
        return text + context.getString(resId);
    }

    /** first resource, separator, second resource. */
    public static String appendResources(Context context, int firstResId, StringBuilder builder, String separator, int secondResId) {
        builder.append(context.getString(firstResId));
        builder.append(separator);
        builder.append(context.getString(secondResId));
        return builder.toString();
    }

    public static String joinStrings(Context context, int firstResId, StringBuilder builder, String separator, int secondResId) {
        return appendResources(context, firstResId, builder, separator, secondResId);
    }

    public static String joinResourceStrings(Context context, int firstResId, StringBuilder builder, String separator, int secondResId) {
        return appendResources(context, firstResId, builder, separator, secondResId);
    }

    /** Shows the formatted number after the builder's text. */
    public static void formatToView(NumberFormat format, long value, StringBuilder builder, TextView view) {
        builder.append(format.format(value));
        view.setText(builder.toString());
    }

    public static void setFormattedNumber(NumberFormat format, long value, StringBuilder builder, TextView view) {
        formatToView(format, value, builder, view);
    }

    /** The navigation buttons' side as stored: 1 LEFT, 2 RIGHT. */
    public static int parseNavButtonMode(String name) {
        return "RIGHT".equals(name) ? 2 : 1;
    }

    public static String navButtonModeName(int mode) {
        return mode == 2 ? "RIGHT" : "LEFT";
    }

    public static <T> Set<T> newSet() {
        return new LinkedHashSet<>();
    }

    // ---- numbers ----

    /** (target - current) * factor + base: a step of current toward target. */
    public static float approach(float target, float current, float factor, float base) {
        return (target - current) * factor + base;
    }

    public static float smooth(float target, float current, float factor, float base) {
        return approach(target, current, factor, base);
    }

    public static float mulAdd(float a, float b, float factor, float base) {
        return approach(a, b, factor, base);
    }

    /** value / unit * scale + offset, e.g. dp at a density into pixels past an offset. */
    public static float scaledOffset(float value, float unit, float scale, float offset) {
        return value / unit * scale + offset;
    }

    public static float scaleOffset(float value, float unit, float scale, float offset) {
        return scaledOffset(value, unit, scale, offset);
    }

    /** sqrt(a * b + c), the length of a vector given as y, y, x*x. */
    public static float magnitude(float a, float b, float c) {
        return (float) Math.sqrt(a * b + c);
    }

    public static float lengthOf(float a, float b, float c) {
        return magnitude(a, b, c);
    }

    /** cos(angle) * radius + origin. */
    public static float polarX(float angle, float radius, float origin) {
        return (float) Math.cos(angle) * radius + origin;
    }

    public static float circleX(float angle, float radius, float origin) {
        return polarX(angle, radius, origin);
    }

    /** random * range * scale, e.g. a random angle from PI and 2. */
    public static float randomScaled(Random random, float range, float scale) {
        return random.nextFloat() * range * scale;
    }

    public static float randomFloat(Random random, float range, float scale) {
        return randomScaled(random, range, scale);
    }

    public static float randomRange(Random random, float range, float scale) {
        return randomScaled(random, range, scale);
    }

    public static float nextNormal(Random random, float range, float scale) {
        return randomScaled(random, range, scale);
    }
}
