/*
 * Turns SDK and app models into strings, drawables, colours and bitmaps for the screens; every
 * method is static and no state is kept between calls. Most texts pass through text, which looks
 * up a string resource by name at runtime and falls back to an English default. The rest pass
 * through label, which forms that name from a prefix and a constant, so a new enum constant is
 * shown readably before its translation exists. A null context mostly yields the fallback or null,
 * but methods that call getString directly need one. Picture loads go through
 * shouldIgnoreImageLoad before Glide, and the user texts read the current user from the Api
 * singleton.
 */
package de.torralix.fleetbutler.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.WindowCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.libraries.places.api.model.Place;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.activities.DriverLicenseVerificationInfoActivity;
import de.torralix.fleetbutler.models.EnumBookingStartStepType;
import de.torralix.fleetbutler.models.EnumFilterSettingsCategory;
import de.torralix.fleetbutler.models.EnumGraphitiCurrentDriverLicenseVerificationStatus;
import de.torralix.fleetbutler.models.EnumGraphitiLatestDriverLicenseVerificationStatus;
import de.torralix.fleetbutler.models.EnumVerificationStepStatus;
import de.torralix.fleetbutler.models.EnumVerificationStepType;
import de.torralix.fleetbutler.models.FilterSettingsItem;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.Area;
import de.torralix.fleetbutler_sdk.models.Currency;
import de.torralix.fleetbutler_sdk.models.EnumCarpoolTripState;
import de.torralix.fleetbutler_sdk.models.EnumCarpoolUserRole;
import de.torralix.fleetbutler_sdk.models.EnumDamageKind;
import de.torralix.fleetbutler_sdk.models.EnumDamageLocation;
import de.torralix.fleetbutler_sdk.models.EnumForceReturnReason;
import de.torralix.fleetbutler_sdk.models.EnumFuelType;
import de.torralix.fleetbutler_sdk.models.EnumInsuranceKind;
import de.torralix.fleetbutler_sdk.models.EnumRecurrenceValues;
import de.torralix.fleetbutler_sdk.models.EnumRfidSlotKind;
import de.torralix.fleetbutler_sdk.models.Insurance;
import de.torralix.fleetbutler_sdk.models.Location;
import de.torralix.fleetbutler_sdk.models.PayinSource;
import de.torralix.fleetbutler_sdk.models.Pricing;
import de.torralix.fleetbutler_sdk.models.PublicTeam;
import de.torralix.fleetbutler_sdk.models.RfidSlot;
import de.torralix.fleetbutler_sdk.models.User;

/**
 * Formatting of values for display: dates and times in the device locale, prices, distances,
 * addresses, enum labels, pictures and sizes.
 * Enum labels come from the string resource named prefix + the enum name in lower case
 * (e.g. fuel_type_electric); without one, the name itself is shown ("Electric").
 */
public class PrintHelper {

    // region texts

    private static String text(@Nullable Context context, String resourceName, String fallback) {
        // The lookup by name happens at runtime, so a missing string gives id 0 and the fallback
        // instead of a build error; a null context always gives the fallback.
        if (context != null) {
            int id = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
            if (id != 0) return context.getString(id);
        }
        return fallback;
    }

    /**
     * Builds the resource name from the prefix plus the lower-cased constant name, and falls back
     * to that name in words. E.g. FUEL_CARD under "rfid_slot_kind_" looks up
     * rfid_slot_kind_fuel_card, else shows "Fuel card". A null value gives null.
     */
    private static String label(@Nullable Context context, String prefix, @Nullable Object value) {
        if (value == null) return null;
        String key = (value instanceof Enum ? ((Enum<?>) value).name() : value.toString()).toLowerCase(Locale.ROOT);
        String words = key.replace('_', ' ').trim();
        // Only the first letter is raised and the rest stays lower case; a blank name yields an
        // empty fallback.
        return text(context, prefix + key, words.isEmpty() ? words : Character.toUpperCase(words.charAt(0)) + words.substring(1));
    }

    private static boolean isEmpty(@Nullable String s) {
        // Whitespace-only strings count as empty.
        return s == null || s.trim().isEmpty();
    }

    public static String replaceSpaceWithNonBreakableSpace(String text) {
        // Every space becomes a no-break space, so a text such as "12 km" never wraps between its
        // parts.
        return text == null ? null : text.replace(' ', '\u00A0');
    }

    public static void setColorOnPartOfTextView(TextView textView, String text, String part, int color, int typefaceStyle) {
        if (textView == null || text == null) return;
        SpannableString spannable = new SpannableString(text);
        // Only the first occurrence of part is styled; a null or absent part still sets the whole
        // text, just unstyled.
        int start = part == null ? -1 : text.indexOf(part);
        if (start >= 0) {
            // Colour and style cover the same range; e.g. text "Pay 5 €" with part "5 €" spans 4
            // to 7.
            spannable.setSpan(new ForegroundColorSpan(color), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(typefaceStyle), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }

    public static void setStyleOnPartOfTextView(TextView textView, String text, String part, int typefaceStyle) {
        if (textView == null || text == null) return;
        SpannableString spannable = new SpannableString(text);
        // Same matching as setColorOnPartOfTextView, without a colour change.
        int start = part == null ? -1 : text.indexOf(part);
        if (start >= 0) {
            spannable.setSpan(new StyleSpan(typefaceStyle), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
    }

    // endregion

    // region dates

    private static String format(@Nullable Calendar calendar, DateFormat format) {
        // Shared by the date getters below; a null calendar gives null.
        if (calendar == null) return null;
        // The calendar's own time zone is applied, so the wall time shown is that of the calendar
        // and not of the device zone.
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    public static String getTimeString(Calendar calendar) {
        // Times follow the device locale, e.g. 14:05 in German or 2:05 PM in US English.
        return format(calendar, DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()));
    }

    public static String getDateString(Calendar calendar) {
        return format(calendar, DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()));
    }

    public static String getShortDateString(Calendar calendar) {
        return format(calendar, DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()));
    }

    /** Day and month only, e.g. "24.12." or "12/24". */
    public static String getVeryShortDateString(Calendar calendar) {
        // The best pattern for the skeleton ddMM orders day and month and picks the separators for
        // the locale.
        String pattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "ddMM");
        return format(calendar, new java.text.SimpleDateFormat(pattern, Locale.getDefault()));
    }

    public static String getDateTimeString(Calendar calendar) {
        return format(calendar, DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault()));
    }

    public static String getShortDateTimeString(Calendar calendar) {
        return format(calendar, DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()));
    }

    public static String formatDate(Calendar calendar) {
        return getDateString(calendar);
    }

    public static String formatDate(Date date) {
        // Without a calendar the device default zone is used.
        return date == null ? null : DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date);
    }

    public static String getLastReloadTimeString(Context context, Calendar date) {
        if (context == null || date == null) return null;
        // Time only, formatted by DateUtils following the user's 12 or 24 hour setting.
        return DateUtils.formatDateTime(context, date.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME);
    }

    /** The length of a time range in days, hours and minutes, e.g. "2 days 3 hours". */
    public static String getTimeDifferenceString(Context context, Calendar from, Calendar until) {
        if (context == null || from == null || until == null) return null;
        // A reversed range is clamped to zero and seconds are dropped; e.g. 3065 minutes give 2
        // days, 3 hours and 5 minutes.
        long minutes = Math.max(0, (until.getTimeInMillis() - from.getTimeInMillis()) / 60000L);
        long days = minutes / (24 * 60);
        // Hours within the day only: 3065 / 60 = 51, and 51 % 24 = 3.
        long hours = (minutes / 60) % 24;
        minutes = minutes % 60;
        StringBuilder sb = new StringBuilder();
        // Units are joined with single spaces and zero units are skipped; the singular texts take
        // no number.
        if (days > 0) sb.append(days == 1 ? context.getString(R.string.date_day_singular) : context.getString(R.string.date_day_plural, String.valueOf(days)));
        if (hours > 0) sb.append(sb.length() > 0 ? " " : "").append(hours == 1 ? context.getString(R.string.date_hour_singular) : context.getString(R.string.date_hour_plural, String.valueOf(hours)));
        // Minutes also show when nothing else was added, so a zero range still gives the plural
        // minute text with 0 and the result is never empty.
        if (minutes > 0 || sb.length() == 0) sb.append(sb.length() > 0 ? " " : "").append(minutes == 1 ? context.getString(R.string.date_one_minute) : context.getString(R.string.date_minute_plural, String.valueOf(minutes)));
        return sb.toString();
    }

    // endregion

    // region sizes and screen

    public static int dpToPx(int dp) {
        // Uses the system display density, not a window's; at density 2.75, 16 dp give 44 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(int px) {
        // The inverse, rounded: 44 px give 16 dp at density 2.75.
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getDisplayWidth(Context context, boolean inDp) {
        // Without a context the system metrics are used.
        DisplayMetrics metrics = (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics();
        // inDp converts with the system density, even when a context was given.
        return inDp ? pxToDp(metrics.widthPixels) : metrics.widthPixels;
    }

    public static int getDisplayHeight(Context context, boolean inDp) {
        DisplayMetrics metrics = (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics();
        return inDp ? pxToDp(metrics.heightPixels) : metrics.heightPixels;
    }

    /** Lets the content draw behind a transparent status bar. */
    public static void setTransparentStatusBar(Window window) {
        if (window == null) return;
        // Content is then laid out under the system bars, so layouts must leave room for them
        // themselves.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void setStatusBarIconsToBlack(Activity activity) {
        if (activity == null) return;
        // A light status bar appearance means dark icons, for screens with a light background.
        WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView()).setAppearanceLightStatusBars(true);
    }

    // endregion

    // region pictures and map markers

    /** No image is loaded for a missing context or an activity that is finishing or gone. */
    public static boolean shouldIgnoreImageLoad(Context context) {
        // Glide.with rejects a destroyed activity, so loads are skipped for it; application and
        // other non-activity contexts always load.
        if (context == null) return true;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }

    public static void picture(Context context, String url, ImageView imageView, int placeholderResource, boolean circleCrop) {
        // Nothing loads without an image view or when shouldIgnoreImageLoad says so.
        if (imageView == null || shouldIgnoreImageLoad(context)) return;
        RequestBuilder<Drawable> request = Glide.with(context).load(url);
        // A placeholder of 0 means none; otherwise the same image shows while loading and on
        // error.
        if (placeholderResource != 0) request = request.placeholder(placeholderResource).error(placeholderResource);
        if (circleCrop) request = request.circleCrop();
        request.into(imageView);
    }

    public static void localPicture(Context context, int drawableResource, ImageView imageView) {
        if (imageView == null || shouldIgnoreImageLoad(context)) return;
        Glide.with(context).load(drawableResource).into(imageView);
    }

    public static void squarePicture(Context context, File file, ImageView imageView, int width) {
        // A null file also skips the load, unlike the url variant.
        if (file == null || imageView == null || shouldIgnoreImageLoad(context)) return;
        // The file is decoded at width × width and cropped to fill the square.
        Glide.with(context).load(file).override(width, width).centerCrop().into(imageView);
    }

    /** Loads a picture into a square of the given width; the progress view shows until it is loaded. */
    public static void squarePicture(Context context, String url, ImageView imageView, int width, ProgressBar progressView, boolean centerCrop) {
        if (imageView == null || shouldIgnoreImageLoad(context)) return;
        // The progress view is shown before the request starts and hidden on success or failure.
        if (progressView != null) progressView.setVisibility(View.VISIBLE);
        RequestBuilder<Drawable> request = Glide.with(context).load(url).override(width, width);
        if (centerCrop) request = request.centerCrop();
        request.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (progressView != null) progressView.setVisibility(View.GONE);
                // Returning false lets Glide still put the error drawable or the result into the
                // image view.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (progressView != null) progressView.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView);
    }

    public static BitmapDescriptor getBitmapDescriptorFromVector(Context context, int vectorResource) {
        Drawable drawable = ContextCompat.getDrawable(context, vectorResource);
        if (drawable == null) return null;
        // Drawables without an intrinsic size report -1, and a bitmap needs at least 1 × 1, hence
        // the floor of 1.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        // Bounds must be set before draw, or the drawable paints nothing.
        drawable.setBounds(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        // The marker icon has the drawable's intrinsic pixel size.
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /** Draws a view that is not attached to a window into a bitmap, e.g. a custom map marker. */
    public static Bitmap getMarkerBitmapFromView(View view) {
        // UNSPECIFIED lets the view take its own wanted size, since a detached view has no parent
        // to limit it.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        // layout gives the view and its children their positions; without it draw would paint at
        // size 0.
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    // endregion

    // region places and addresses

    public static String locationStringFromPlace(Place place) {
        if (place == null) return null;
        // The formatted address is preferred; a blank one falls back to the place name.
        return !isEmpty(place.getAddress()) ? place.getAddress() : place.getName();
    }

    public static String getAddressString(Location location) {
        // Returns an empty string rather than null for a missing location.
        if (location == null) return "";
        if (!isEmpty(location.address)) return location.address;
        if (location.lat != null && location.lng != null) {
            // Coordinates use five decimals in the device locale, e.g. "52.52000, 13.40500", or
            // decimal commas in German.
            return String.format(Locale.getDefault(), "%.5f, %.5f", location.lat, location.lng);
        }
        return "";
    }

    /** "Street 12", or null without a street. */
    public static String getAddressLine1(String street, String streetNumber) {
        if (isEmpty(street)) return null;
        // Parts are trimmed so stray spaces do not double; e.g. " Main St " and "12" give "Main St
        // 12".
        return isEmpty(streetNumber) ? street.trim() : street.trim() + " " + streetNumber.trim();
    }

    /** "12345 Town", or null when both are missing. */
    public static String getAddressLine2(String zipcode, String town) {
        // Joining with a space and then trimming drops the space when one part is missing; only
        // "12345" gives "12345".
        String line = ((zipcode != null ? zipcode.trim() : "") + " " + (town != null ? town.trim() : "")).trim();
        return line.isEmpty() ? null : line;
    }

    public static String getTwoLinesAddress(String street, String streetNumber, String zipcode, String town) {
        String line1 = getAddressLine1(street, streetNumber);
        String line2 = getAddressLine2(zipcode, town);
        // Without a street only the second line is returned, which is itself null when every part
        // is missing.
        if (line1 == null) return line2;
        return line2 == null ? line1 : line1 + "\n" + line2;
    }

    public static List<String> getAllReturnLocations(Context context, List<Area> areas) {
        List<String> names = new ArrayList<>();
        if (areas == null) return names;
        for (Area area : areas) {
            // An area without a centre gets an empty address.
            String address = area.center != null ? getAddressString(area.center) : "";
            // There is one entry per area in list order, so a chosen index maps back to its area;
            // an area with neither name nor address yields an empty entry.
            if (isEmpty(area.name)) names.add(address);
            else names.add(isEmpty(address) ? area.name : area.name + "\n" + address);
        }
        return names;
    }

    /** The kind of region the country has (state, province, canton …) as the region field's title; null for a country without one. */
    public static String regionField(Context context, String countryCode) {
        if (isEmpty(countryCode)) return null;
        // Codes match case-insensitively; the context must be non-null for the listed countries.
        switch (countryCode.toUpperCase(Locale.ROOT)) {
            case "AT": case "DE": return context.getString(R.string.account_region_kind_federal_state);
            case "CH": return context.getString(R.string.account_region_kind_canton);
            case "BE": case "CA": case "ES": case "IT": case "NL": return context.getString(R.string.account_region_kind_province);
            case "GB": case "IE": return context.getString(R.string.account_region_kind_county);
            case "AU": case "US": return context.getString(R.string.account_region_kind_state);
            default: return null;
        }
    }

    // endregion

    // region prices and distances

    public static String getBookableExtraTariff(Currency tariff) {
        return tariff == null ? null : tariff.formatted;
    }

    /** The kilometres included in the price: the planned ones minus those charged. */
    public static int getIncludedKm(Pricing pricing) {
        // Without planned kilometres nothing is included.
        if (pricing == null || pricing.km == null) return 0;
        int charged = pricing.kmToCharge != null ? pricing.kmToCharge : 0;
        // E.g. 150 planned and 50 charged give 100 included; more charged than planned gives 0.
        return Math.max(0, pricing.km - charged);
    }

    private static boolean chargesPerKm(Pricing pricing) {
        // A zero or missing per-km price means kilometres are not charged.
        return pricing.toPayPerKm != null && pricing.toPayPerKm.cents != null && pricing.toPayPerKm.cents > 0;
    }

    /** e.g. "100 km incl., 0,30 € per km", "Unlimited km", or null without pricing. */
    public static String getPricingKmInfoString(Context context, Pricing pricing) {
        if (context == null || pricing == null) return null;
        // Free kilometres show as unlimited no matter how many are planned.
        if (!chargesPerKm(pricing)) return context.getString(R.string.pricing_unlimited_km);
        // formatted is used as given, so the currency and decimal style come from the pricing
        // data.
        String perKm = pricing.toPayPerKm.formatted + " " + context.getString(R.string.pricing_per_km_label);
        int includedKm = getIncludedKm(pricing);
        // With no included kilometres only the per-km price is shown.
        return includedKm > 0 ? context.getString(R.string.pricing_km_included_short_label, String.valueOf(includedKm)) + ", " + perKm : perKm;
    }

    /** e.g. "100 km incl." or "Unlimited km", or null when nothing is included. */
    public static String getPricingKmInfoStringShort(Context context, Pricing pricing) {
        if (context == null || pricing == null) return null;
        if (!chargesPerKm(pricing)) return context.getString(R.string.pricing_unlimited_km);
        int includedKm = getIncludedKm(pricing);
        // Unlike the long form, per-km pricing without included kilometres yields null rather than
        // the price.
        return includedKm > 0 ? context.getString(R.string.pricing_km_included_short_label, String.valueOf(includedKm)) : null;
    }

    public static String getSignupFeesString(Context context, Currency signupFee, Currency subscriptionCosts, EnumRecurrenceValues recurrence) {
        StringBuilder sb = new StringBuilder();
        // Fees of zero cents or less are left out.
        if (signupFee != null && signupFee.cents != null && signupFee.cents > 0) {
            sb.append(text(context, "public_team_signup_fee_label", "Sign-up fee")).append(" ").append(signupFee.formatted);
        }
        // A subscription counts only when its recurrence does not mark subscriptions as
        // unnecessary. E.g. a fee of 1000 cents plus a subscription of 500 cents gives the fee
        // label, the formatted fee, " + ", the formatted subscription and the recurrence label.
        if (subscriptionCosts != null && subscriptionCosts.cents != null && subscriptionCosts.cents > 0
                && recurrence != EnumRecurrenceValues.SUBSCRIPTIONS_UNNECESSARY) {
            if (sb.length() > 0) sb.append(" + ");
            sb.append(subscriptionCosts.formatted);
            // A null recurrence leaves the amount without a period label.
            if (recurrence != null) sb.append(" ").append(label(context, "recurrence_", recurrence));
        }
        // When nothing is charged, the no-fees text is shown.
        return sb.length() == 0 ? text(context, "public_team_no_fees_label", "No fees") : sb.toString();
    }

    public static String mileage(Context context, Float mileage) {
        if (mileage == null) return "-";
        // Rounded to whole units with grouping, e.g. 12345.6 becomes "12,346 km" in English;
        // without a context the unit is "km".
        return String.format(Locale.getDefault(), "%,.0f %s", mileage, context != null ? context.getString(R.string.pricing_kilometer_short_label) : "km");
    }

    public static String tariffSlot(Context context, String name) {
        if (context == null || isEmpty(name)) return null;
        // Unlike label, a missing resource gives null, not a fallback text.
        int id = context.getResources().getIdentifier("tariff_slot_" + name.toLowerCase(Locale.ROOT), "string", context.getPackageName());
        return id != 0 ? context.getString(id) : null;
    }

    // endregion

    // region fuel

    private static boolean isElectric(EnumFuelType fuelType) {
        // A null fuel type counts as not electric.
        return fuelType == EnumFuelType.ELECTRIC;
    }

    public static String fuelType(Context context, EnumFuelType fuelType) {
        return label(context, "fuel_type_", fuelType);
    }

    /** The fuel or charge level in percent, e.g. "80 %"; null without a level. */
    public static String fuelLevel(Context context, Integer fuelLevel, EnumFuelType fuelType, boolean isCharging) {
        if (fuelLevel == null) return null;
        // The percent sign comes from %%; a marker character is added only for an electric vehicle
        // that is charging.
        String level = String.format(Locale.getDefault(), "%d %%", fuelLevel);
        return isCharging && isElectric(fuelType) ? level + " \u26A1" : level;
    }

    public static Drawable getFuelTypeDrawable(Context context, EnumFuelType fuelType, boolean darkVersion, boolean isCharging) {
        if (context == null) return null;
        // Electric and charging, electric and idle, and everything else including null each have
        // their own icon.
        int resource = isElectric(fuelType) ? (isCharging ? R.drawable.ic_charge_level_full : R.drawable.ic_baseline_power_24) : R.drawable.ic_fuel_combustion;
        Drawable drawable = ContextCompat.getDrawable(context, resource);
        if (drawable == null) return null;
        // mutate keeps the tint from changing the drawable state shared with other uses of the
        // same resource.
        drawable = DrawableCompat.wrap(drawable.mutate());
        // The dark version uses the dark text colour; otherwise the icon is tinted white.
        DrawableCompat.setTint(drawable, darkVersion ? ContextCompat.getColor(context, R.color.colorTextDark) : Color.WHITE);
        return drawable;
    }

    public static String getFuelStatusTitle(Context context, EnumFuelType fuelType) {
        // getString needs a non-null context for electric vehicles; the fuel title falls back to
        // an English default when its resource is missing.
        return isElectric(fuelType) ? context.getString(R.string.vehicle_bottom_sheet_battery_title)
                : text(context, "fuel_status_title_fuel", "Fuel level");
    }

    public static String getFuelStatusInfoButtonTitle(Context context, EnumFuelType fuelType) {
        // Needs a non-null context; electric vehicles get the charging title, all others the
        // refuelling one.
        return context.getString(isElectric(fuelType) ? R.string.booking_condition_charging_info_title : R.string.booking_condition_refuelling_info_title);
    }

    public static String getRefuelTitle(Context context, EnumFuelType fuelType) {
        return isElectric(fuelType) ? text(context, "refuel_title_electric", "Charge") : text(context, "refuel_title_fuel", "Refuel");
    }

    public static String getFuelReturnRequirementText(Context context, EnumFuelType fuelType, Integer requiredFuelLevel) {
        // A missing requirement reads as 0. The pattern, whether resource or fallback, must take
        // exactly one %d; e.g. 25 gives "Return with at least 25 % fuel".
        int level = requiredFuelLevel != null ? requiredFuelLevel : 0;
        String pattern = isElectric(fuelType) ? text(context, "fuel_return_requirement_electric_text", "Return with at least %d %% charge")
                : text(context, "fuel_return_requirement_fuel_text", "Return with at least %d %% fuel");
        return String.format(Locale.getDefault(), pattern, level);
    }

    public static Drawable getIncludedFuelCardIcon(Context context, EnumFuelType fuelType) {
        if (context == null) return null;
        return ContextCompat.getDrawable(context, isElectric(fuelType) ? R.drawable.electrical_services : R.drawable.local_gas_station_filled);
    }

    public static void setIncludedFuelCardIcon(Context context, EnumFuelType fuelType, ImageView imageView, boolean isIncluded) {
        if (imageView == null) return;
        imageView.setImageDrawable(getIncludedFuelCardIcon(context, fuelType));
        // The icon is always set; isIncluded only decides visibility.
        imageView.setVisibility(isIncluded ? View.VISIBLE : View.GONE);
    }

    public static String cardName(Context context, RfidSlot rfidSlot) {
        // A slot without a kind gives an empty name.
        if (rfidSlot == null || rfidSlot.kind == null) return "";
        // Fuel cards use their own text; every other kind goes through label.
        if (rfidSlot.kind == EnumRfidSlotKind.FUEL_CARD && context != null) return context.getString(R.string.rfid_slot_kind_fuel_card);
        return label(context, "rfid_slot_kind_", rfidSlot.kind);
    }

    // endregion

    // region insurances

    /** The summary title of a car's insurances: full coverage, a custom package or basic coverage. */
    public static Integer insuranceAbstractTitleResource(List<Insurance> insurances) {
        // A null or empty list gives null, so no summary title is chosen.
        if (insurances == null || insurances.isEmpty()) return null;
        boolean custom = false;
        for (Insurance insurance : insurances) {
            // Full coverage wins at once regardless of position: [custom, fully comprehensive]
            // gives full coverage, [basic, custom] gives custom package, and anything else gives
            // basic coverage.
            if (insurance.kind == EnumInsuranceKind.FULLY_COMPREHENSIVE) return R.string.insurance_summary_full_coverage;
            if (insurance.kind == EnumInsuranceKind.CUSTOM_PACKAGE) custom = true;
        }
        return custom ? R.string.insurance_summary_custom_package : R.string.insurance_summary_basic_coverage;
    }

    public static String insuranceKind(Context context, EnumInsuranceKind kind) {
        return label(context, "insurance_kind_", kind);
    }

    public static Drawable getInsuranceKindDrawable(Context context, EnumInsuranceKind kind) {
        // Every non-null kind gets the same icon.
        if (context == null || kind == null) return null;
        return ContextCompat.getDrawable(context, R.drawable.ic_insurance_teilkasko_white);
    }

    public static String insuranceDescription(Context context, Insurance insurance) {
        // The deductible has its own line in the insurance list.
        return insurance != null ? insurance.description : null;
    }

    // endregion

    // region enum labels

    public static ArrayList<String> getAllDamageKindNames(Context context) {
        ArrayList<String> names = new ArrayList<>();
        // Names follow declaration order, so a list index equals the constant's ordinal, which
        // getDamageKindEnum maps back.
        for (EnumDamageKind kind : EnumDamageKind.values()) names.add(damageKind(context, kind));
        return names;
    }

    public static String damageKind(Context context, EnumDamageKind kind) {
        return label(context, "damage_kind_", kind);
    }

    public static EnumDamageKind getDamageKindEnum(int index) {
        EnumDamageKind[] values = EnumDamageKind.values();
        // An index outside the enum gives null.
        return index >= 0 && index < values.length ? values[index] : null;
    }

    public static ArrayList<String> getAllDamageLocationNames(Context context) {
        ArrayList<String> names = new ArrayList<>();
        // Here too the index equals the ordinal, which getDamageLocationEnum relies on.
        for (EnumDamageLocation location : EnumDamageLocation.values()) names.add(label(context, "damage_location_", location));
        return names;
    }

    public static EnumDamageLocation getDamageLocationEnum(int index) {
        EnumDamageLocation[] values = EnumDamageLocation.values();
        return index >= 0 && index < values.length ? values[index] : null;
    }

    public static ArrayList<String> getAllForceReturnReasonNames(Context context) {
        ArrayList<String> names = new ArrayList<>();
        for (EnumForceReturnReason reason : EnumForceReturnReason.values()) names.add(label(context, "force_return_reason_", reason));
        return names;
    }

    public static int getIndexForForceReturnReasonEnum(Context context, EnumForceReturnReason reason) {
        // The ordinal is the position in getAllForceReturnReasonNames; null gives -1.
        return reason == null ? -1 : reason.ordinal();
    }

    public static String carpoolTripState(Context context, EnumCarpoolTripState state) {
        // Cancelled trips use the participation text; with a null context they fall back to label.
        if (state == EnumCarpoolTripState.CANCELLED && context != null) return context.getString(R.string.carpool_trip_participation_cancelled);
        return label(context, "carpool_trip_state_", state);
    }

    public static String carpoolUserRole(Context context, EnumCarpoolUserRole role) {
        return label(context, "carpool_user_role_", role);
    }

    public static String filterSettingsCategory(Context context, EnumFilterSettingsCategory category) {
        // The booking state category uses its filter settings title; other categories go through
        // label.
        if (category == EnumFilterSettingsCategory.BOOKING_STATE && context != null) return context.getString(R.string.booking_state_filter_settings_title);
        return label(context, "filter_settings_category_", category);
    }

    /** Booking states and scopes use their booking_state_* and booking_scope_* texts. */
    public static String filterName(Context context, FilterSettingsItem item) {
        if (item == null) return null;
        String prefix = item.getFilterCategory() == EnumFilterSettingsCategory.BOOKING_STATE ? "booking_state_"
                : item.getFilterCategory() == EnumFilterSettingsCategory.BOOKING_PURPOSE ? "booking_scope_" : "filter_name_";
        // The name may be an enum or a plain value, and label uses toString for the latter; e.g.
        // "Open" under filter_name_ looks up filter_name_open.
        return label(context, prefix, item.getFilterName());
    }

    public static String bookingStartStepType(Context context, EnumBookingStartStepType type) {
        return label(context, "booking_start_step_type_", type);
    }

    public static String verificationStepStatus(Context context, EnumVerificationStepStatus status) {
        return label(context, "verification_step_status_", status);
    }

    public static String verificationStepType(Context context, EnumVerificationStepType type) {
        return label(context, "verification_step_type_", type);
    }

    public static String loginMethod(Context context, LoginMethodsHelper.EnumLoginMethod loginMethod) {
        return label(context, "login_method_", loginMethod);
    }

    public static String latestAttemptInfoType(Context context, DriverLicenseVerificationInfoActivity.EnumLatestAttemptInfoType type) {
        return label(context, "latest_attempt_info_type_", type);
    }

    public static String currentDriverLicenseVerificationStatus(Context context, EnumGraphitiCurrentDriverLicenseVerificationStatus status) {
        return label(context, "current_driver_license_verification_status_", status);
    }

    public static Integer currentDriverLicenseVerificationStatusColor(Context context, EnumGraphitiCurrentDriverLicenseVerificationStatus status) {
        if (context == null || status == null) return null;
        switch (status) {
            // Only valid licences are green and only those about to expire warn; every other
            // status is red.
            case VALID: return ContextCompat.getColor(context, R.color.colorGreen);
            case ABOUT_TO_EXPIRE: return ContextCompat.getColor(context, R.color.warningBackground);
            default: return ContextCompat.getColor(context, R.color.colorRed);
        }
    }

    public static String latestDriverLicenseVerificationStatus(Context context, EnumGraphitiLatestDriverLicenseVerificationStatus status) {
        return label(context, "latest_driver_license_verification_status_", status);
    }

    public static Integer latestDriverLicenseVerificationStatusColor(Context context, EnumGraphitiLatestDriverLicenseVerificationStatus status) {
        if (context == null || status == null) return null;
        switch (status) {
            // Here the default is the warning colour, so every status other than approved or
            // declined is neither green nor red.
            case APPROVED: return ContextCompat.getColor(context, R.color.colorGreen);
            case DECLINED: return ContextCompat.getColor(context, R.color.colorRed);
            default: return ContextCompat.getColor(context, R.color.warningBackground);
        }
    }

    /** The icon of a booking notification: error, warning or info. */
    public static Drawable getBookingNotificationDrawable(Context context, String severity) {
        if (context == null) return null;
        // Matching is exact and case-sensitive; any other severity, null included, shows the info
        // icon.
        int resource = "error".equals(severity) ? R.drawable.ic_error_outline_red_24dp
                : "warning".equals(severity) ? R.drawable.ic_warning_24dp : R.drawable.ic_info_outline_black_24dp;
        return ContextCompat.getDrawable(context, resource);
    }

    // endregion

    // region user, teams and payment

    public static String getSafeUserEmailAddressText() {
        User user = Api.getInstance().getCurrentUser();
        // An empty string is returned for a missing user or address, so callers can set it
        // directly.
        return user != null && user.email != null ? user.email : "";
    }

    public static String getUserFullName() {
        User user = Api.getInstance().getCurrentUser();
        if (user == null) return "";
        // Trimming drops the joining space when a name part is missing; no user gives an empty
        // string.
        return ((user.firstName != null ? user.firstName : "") + " " + (user.lastName != null ? user.lastName : "")).trim();
    }

    public static List<String> getAllPublicTeamNames(Context context, List<PublicTeam> publicTeams) {
        List<String> names = new ArrayList<>();
        if (publicTeams != null) {
            // Entries follow the order of the teams; a team without a name gives an empty entry.
            for (PublicTeam team : publicTeams) names.add(team.name != null ? team.name : "");
        }
        return names;
    }

    public static String getRemainingIncorrectPinAttemptsString(Context context, Integer remainingAttempts) {
        int attempts = remainingAttempts != null ? remainingAttempts : 0;
        // Exactly 1 takes the singular text; a null count is shown as 0 with the plural.
        String pattern = attempts == 1 ? text(context, "remaining_incorrect_pin_attempt_singular_text", "%d attempt left")
                : text(context, "remaining_incorrect_pin_attempts_plural_text", "%d attempts left");
        // Pattern and count must agree: each text takes exactly one %d.
        return String.format(Locale.getDefault(), pattern, attempts);
    }

    /** The payment method's own name (its kind and number); its callers show why one cannot be used apart. */
    public static String getPayinSourceTitle(Context context, PayinSource payinSource) {
        return payinSource == null ? null : payinSource.label;
    }

    public static String getPayinSourceOwner(Context context, PayinSource payinSource) {
        return payinSource == null ? null : payinSource.ownerName;
    }

    public static int getPayinSourceTypeIcon(PayinSource payinSource) {
        return R.drawable.round_business_24;
    }

    // endregion
}
