/*
 * Static helpers for views and game screens: string building on a caller's StringBuilder, checked
 * formatting, small float formulas, parcel binder reading and mapping int codes to 0, 1 or 2. Each
 * method stands alone and keeps no state between calls.
 */
package settings;

import android.content.res.Resources;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;
import java.util.Random;

import app.game.GameMode;
import app.game.MathUtil;
import app.model.AccountApi;
import app.util.GameModeInfo;
import app.util.GameUtils;

import software.torrozo.nebulous.application.MainActivity;

public abstract class ViewHelpers {
   /**
    * These append helpers return the builder's whole contents, not just the appended part.
    */
   public static String appendFormatted(final GameMode mode, final Resources resources, final StringBuilder builder) {
      builder.append(GameUtils.getModeName(mode, resources));
      return builder.toString();
   }

   public static String appendResourceString(final Resources resources, final int resId, final StringBuilder builder) {
      builder.append(resources.getString(resId));
      return builder.toString();
   }

   public static String appendStrings(final StringBuilder builder, final String first, final String second) {
      builder.append(first);
      builder.append(second);
      return builder.toString();
   }

   public static String formatChecked(final Object[] args, final int count, final String format, final String expression) {
      // Arrays.copyOf keeps the first count arguments; a count above args.length pads the copy
      // with nulls.
      final String result = String.format(format, Arrays.copyOf(args, count));
      // expression becomes the NullPointerException message if the result is null.
      Objects.requireNonNull(result, expression);
      return result;
   }

   public static HashMap newHashMap(final AccountApi api) {
      // The api argument is ignored.
      return new HashMap();
   }

   public static IObjectWrapper readBinder(final Parcel parcel) {
      // The parcel is recycled after the read, so the caller must not use it again.
      final IObjectWrapper binder = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
      parcel.recycle();
      return binder;
   }

   public static void appendIntToText(final StringBuilder builder, final int value, final TextView view) {
      builder.append(value);
      view.setText(builder.toString());
   }

   /**
    * Returns nothing; the caller reads the result from the builder.
    */
   public static void appendResourceName(final MainActivity activity, final int resId, final StringBuilder builder, final String suffix) {
      builder.append(activity.getString(resId));
      builder.append(suffix);
   }

   public static float normalizedRatio(final float value, final float origin, final float scale, final float divisor) {
      // Example: value 15, origin 5, scale 2 and divisor 4 give 5.
      return (value - origin) * scale / divisor;
   }

   public static void putEntry(final boolean enabled, final HashMap map, final GameMode mode) {
      // An existing entry for the same mode is replaced.
      map.put(mode, new GameModeInfo(enabled));
   }

   /**
    * Zero throws a NullPointerException through throw null; 3 maps to 1, 4 maps to 2 and every
    * other value to 0.
    */
   public static final int classifyFirst(final int value) {
      if (value == 0) {
         throw null;
      } else {
         switch (value - 1) {
            case 2:
               return 1;
            case 3:
               return 2;
            default:
               return 0;
         }
      }
   }

   /**
    * Zero throws as in classifyFirst; 1 maps to 1, 2 maps to 2 and every other value to 0.
    */
   public static final int classifySecond(final int value) {
      if (value == 0) {
         throw null;
      } else {
         switch (value - 1) {
            case 0:
               return 1;
            case 1:
               return 2;
            default:
               return 0;
         }
      }
   }

   public static float mapScaleOffset(final float value, final float scale, final float offset) {
      return MathUtil.sine(value) * scale + offset;
   }

   public static float randomInRange(final Random random, final float range, final float min) {
      // nextFloat lies in [0, 1), so the result lies in [min, min + range).
      return random.nextFloat() * range + min;
   }

   public static float scaledOffset(final float value, final float origin, final float scale, final float factor, final float offset) {
      // Example: value 3, origin 1, scale 2, factor 5 and offset 1 give 21.
      return (value - origin) * scale * factor + offset;
   }

   public static int hashCombine(final String text, final int seed, final int multiplier) {
      // Int arithmetic wraps on overflow, so large hashes or multipliers can give negative
      // results.
      return (text.hashCode() + seed) * multiplier;
   }

   // throws for any non-null view
   public static void assertNoView(final View view) {
      if (view != null) {
         throw new ClassCastException();
      }
   }
}
