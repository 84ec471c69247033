/*
 * Static helpers shared by the screens: empty-string checks, language, fragment navigation over
 * R.id.content_container, SweetAlert dialogs, prices with the currency, the device cart id, text
 * colouring, dates, keyboard, scrolling and small view animations, and the toolbar and loading of
 * the signed-in user's list screens.
 */
package net.brivaria.kash5astore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppHelper {

    // preferences key of the device's cart id; CheckoutStepTwo clears it after an order
    private static final String TEMP_UNIQUE_ID = "TEMP_UNQIUEID";
    private static final String CURRENCY = "KD";
    private static final String DISPLAY_DATE_FORMAT = "dd MMM yyyy";

    // ********************************************************************
    // Strings and numbers
    // ********************************************************************

    /**
     * True for null, blank text and the text "null" (what JSONObject.getString gives for a JSON
     * null, e.g. the next_page_url of the last page).
     */
    public static boolean isEmptyString(String text) {
        return text == null || text.trim().isEmpty() || text.trim().equalsIgnoreCase("null");
    }

    public static boolean isEmpty(EditText editText) {
        return editText.getText().toString().trim().isEmpty();
    }

    // inclusive at both ends
    public static boolean isBetween(int x, int lower, int upper) {
        return x >= lower && x <= upper;
    }

    public static float round(float value, int places) {
        BigDecimal bd = new BigDecimal(Float.toString(value));
        return bd.setScale(places, RoundingMode.HALF_UP).floatValue();
    }

    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static String capitalize(String text) {
        if (text == null || text.isEmpty())
            return text;
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Returns the device's cart id, creating and storing one when none is saved.
     */
    public static String obtainTempUniqueId(SharedPreferences sharedPrefs) {
        String id = sharedPrefs.getString(TEMP_UNIQUE_ID, "");
        if (isEmptyString(id)) {
            id = UUID.randomUUID().toString();
            sharedPrefs.edit().putString(TEMP_UNIQUE_ID, id).commit();
        }
        return id;
    }

    // ********************************************************************
    // Language
    // ********************************************************************

    // same test as the screens use: the locale's display name, in English or in Arabic
    public static boolean isAr(Context ctx) {
        String name = ctx.getResources().getConfiguration().locale.getDisplayName();
        return name.contains("Arabic") || name.contains("العربية");
    }

    public static void setAppLang(Context ctx, String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources res = ctx.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    // ********************************************************************
    // Navigation
    // ********************************************************************

    // adds the fragment over the current content, on the back stack
    public static void openScreen(Context ctx, Fragment fragment, Bundle args) {
        FragmentTransaction ft = beginTransaction(ctx, fragment, args);
        ft.add(R.id.content_container, fragment).addToBackStack(null).commit();
    }

    // adds the fragment over the current content, sliding in from the bottom, on the back stack
    public static void openScreenUp(Context ctx, Fragment fragment, Bundle args) {
        FragmentTransaction ft = beginTransaction(ctx, fragment, args);
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up);
        ft.add(R.id.content_container, fragment).addToBackStack(null).commit();
    }

    // replaces the current content with the fragment, on the back stack; responses call it too,
    // which may arrive after the app has gone to the background
    public static void goToScreen(Context ctx, Fragment fragment, Bundle args) {
        FragmentTransaction ft = beginTransaction(ctx, fragment, args);
        ft.replace(R.id.content_container, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    private static FragmentTransaction beginTransaction(Context ctx, Fragment fragment, Bundle args) {
        if (args != null)
            fragment.setArguments(args);
        return ((FragmentActivity) ctx).getSupportFragmentManager().beginTransaction();
    }

    public static void openWebPage(Context ctx, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(ctx.getPackageManager()) != null)
            ctx.startActivity(intent);
    }

    // ********************************************************************
    // Dialogs and messages
    // ********************************************************************

    public static SweetAlertDialog showLoadingProgress(Context ctx) {
        SweetAlertDialog dialog = new SweetAlertDialog(ctx, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("");
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void showBasicMessageAlertDialog(Context ctx, String message) {
        showAlertDialog(ctx, SweetAlertDialog.NORMAL_TYPE, message);
    }

    public static void showSuccessAlertDialog(Context ctx, String message) {
        showAlertDialog(ctx, SweetAlertDialog.SUCCESS_TYPE, message);
    }

    public static void showWarningAlertDialog(Context ctx, String message) {
        showAlertDialog(ctx, SweetAlertDialog.WARNING_TYPE, message);
    }

    // the message may hold "<br>" line breaks: SweetAlertDialog renders it as HTML
    public static void showErrorAlertDialog(Context ctx, String message) {
        showAlertDialog(ctx, SweetAlertDialog.ERROR_TYPE, message);
    }

    private static void showAlertDialog(Context ctx, int type, String message) {
        new SweetAlertDialog(ctx, type)
                .setTitleText("")
                .setContentText(message)
                .show();
    }

    // ********************************************************************
    // List screens of the signed-in user (notifications, payments, wish list)
    // ********************************************************************

    /** Takes the rows of a list screen's answer. */
    public interface ListRows {
        void onRows(JSONArray rows) throws JSONException;
    }

    // shows only the back control and the menu row of the activity's toolbar, with the title
    public static void showBackOnlyToolbar(Activity activity, String title) {
        for (int id : new int[]{R.id.fl_drawer, R.id.fl_shoppingcart, R.id.fl_share, R.id.fl_filter, R.id.fl_search, R.id.fl_add}) {
            activity.findViewById(id).setVisibility(View.GONE);
        }
        activity.findViewById(R.id.fl_back).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.ll_menu_root).setVisibility(View.VISIBLE);
        ((TextView) activity.findViewById(R.id.toolbar_title)).setText(title);
    }

    /**
     * GETs url with the bearer token behind the loading dialog and hands the answer's "data" array
     * to rows; an empty array also tells that no records were found. An error answer's "data"
     * text is shown in an error dialog.
     */
    public static void loadList(final Context ctx, final String url, final String api_token, final ListRows rows) {
        final SweetAlertDialog dialog = showLoadingProgress(ctx);
        StringRequest sr = new StringRequest(Request.Method.GET, url, response -> {
            dialog.dismiss();
            Log.d("DEBUGAPI", url + " >>> " + response);
            try {
                JSONArray data = new JSONObject(response).getJSONArray("data");
                rows.onRows(data);
                if (data.length() == 0) {
                    showWarningAlertDialog(ctx, ctx.getString(R.string.no_records_found));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            Log.e("VOLLEY", error.toString());
            dialog.dismiss();
            if (error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    Object data = new JSONObject(new String(error.networkResponse.data, "UTF-8")).get("data");
                    if (data instanceof String) {
                        showErrorAlertDialog(ctx, (String) data);
                    }
                } catch (UnsupportedEncodingException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + api_token);
                headers.put("X-Localization", isAr(ctx) ? "ar" : "en");
                return headers;
            }
        };
        sr.setShouldCache(false);
        MySingleton.getInstance(ctx).addToRequestque(sr);
    }

    public static void showSnackBar(Activity activity, String message) {
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null)
            view = new View(activity);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // ********************************************************************
    // Text
    // ********************************************************************

    public static void setTextWithCurrency(Context ctx, TextView textView, String amount) {
        textView.setText((amount == null ? "- -" : amount) + " " + CURRENCY);
    }

    // CAPTURED (a paid KNET result) in green, any other result in red
    public static void colorize_state(Context ctx, TextView textView, String state) {
        if (state != null && state.equalsIgnoreCase("CAPTURED"))
            textView.setTextColor(ctx.getResources().getColor(R.color.green));
        else
            textView.setTextColor(ctx.getResources().getColor(R.color.red));
    }

    // colours the first occurrence of part in the view's text, keeping the colours set before
    public static void colorize_text(TextView textView, String part, int color) {
        SpannableString spannable = new SpannableString(textView.getText());
        colorPart(spannable, part, color);
        textView.setText(spannable);
    }

    // the text with its first occurrence of part coloured
    public static CharSequence colorized(String text, String part, int color) {
        SpannableString spannable = new SpannableString(text);
        colorPart(spannable, part, color);
        return spannable;
    }

    private static void colorPart(SpannableString spannable, String part, int color) {
        if (part == null || part.isEmpty())
            return;
        int start = spannable.toString().toLowerCase().indexOf(part.toLowerCase());
        if (start >= 0)
            spannable.setSpan(new ForegroundColorSpan(color), start, start + part.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // ********************************************************************
    // Dates
    // ********************************************************************

    // "2026-12-01" becomes "01 Dec 2026"; text in another form is returned as it is
    public static String parseDateToAnotherFormat(String date) {
        try {
            Date parsed = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date);
            return new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.ENGLISH).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    public static String getTodayDate() {
        return new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.ENGLISH).format(new Date());
    }

    // ********************************************************************
    // Views
    // ********************************************************************

    public static void expand(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void collapse(View view) {
        view.setVisibility(View.GONE);
    }

    public static void yoyo(Techniques technique, int duration, int repeat, View view) {
        YoYo.with(technique).duration(duration).repeat(repeat).playOn(view);
    }

    // scrolls the ScrollView so that the view's top is at its top
    public static void focusOnView(final ScrollView scrollView, final View view) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getDrawingRect(rect);
                scrollView.offsetDescendantRectToMyCoords(view, rect);
                scrollView.smoothScrollTo(0, rect.top);
            }
        });
    }

    // ********************************************************************
    // Images
    // ********************************************************************

    public static byte[] getFileDataFromBitmap(Context ctx, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
        return out.toByteArray();
    }

    // saves the bitmap to the gallery for sharing; null when there is no bitmap or it can't be saved
    public static Uri getImageUri(Context ctx, Bitmap bitmap) {
        if (bitmap == null)
            return null;
        String path = MediaStore.Images.Media.insertImage(ctx.getContentResolver(), bitmap, "product", null);
        return path == null ? null : Uri.parse(path);
    }
}
