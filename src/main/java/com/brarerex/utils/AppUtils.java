package com.brarerex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brarerex.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Response;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    /**
     * Told whether the device is online; see checkConnection.
     */
    public interface ActionCallback {

        void onConnected();

        void onNotConnected();
    }

    private static final Pattern YOUTUBE_ID =
            Pattern.compile("(?:[?&]v=|^(?!.*[?&]v=).*?(?:youtu\\.be/|/embed/|/live/|/v/|/shorts/))([A-Za-z0-9_-]+)");

    /**
     * Online: onConnected() at once. Offline: an alert offering retry, which checks again, and
     * cancel, which calls onNotConnected().
     */
    public static void checkConnection(final Context context, final ActionCallback callback) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            callback.onConnected();
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.no_connection_title)
                .setMessage(R.string.no_connection_message)
                .setCancelable(false)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkConnection(context, callback);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onNotConnected();
                    }
                })
                .show();
    }

    public static void showSnackbar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * One-button alert; the listener hears the button.
     */
    public static void showAlertDialog(Context context, String title, String message, String okText,
                                       final AlertConfirmListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm();
                    }
                })
                .show();
    }

    /**
     * Two-button alert; the listener hears 1 for the positive button and 2 for the negative one.
     */
    public static void showAlertDialog(Context context, String title, String message, String positiveText,
                                       String negativeText, boolean cancelable, final ChoiceListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onChoice(1);
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onChoice(2);
                    }
                })
                .show();
    }

    /**
     * Rewrites a date from one pattern to another, e.g. "03/15/2020" from "MM/dd/yyyy" to
     * "MMM dd, yyyy" gives "Mar 15, 2020". Empty when the value does not parse.
     */
    public static String convertDateFormat(String fromPattern, String toPattern, String value) {
        try {
            return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern).parse(value));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The member service's dates start with yyyy-MM-dd (a time may follow); "2015-06-12T00:00:00"
     * gives "12-Jun-2015".
     */
    public static String formatDate(String date) {
        return convertDateFormat("yyyy-MM-dd", "dd-MMM-yyyy", date);
    }

    /**
     * The body of the answer as that class; null for an error status, or for a body that is empty
     * or not such JSON (an error page), which callers take as a failed request.
     */
    public static <T> T parseAnswer(Gson gson, Response response, String body, Class<T> type) {
        try {
            return response.isSuccessful() ? gson.fromJson(body, type) : null;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * "03" gives "March".
     */
    public static String getMonthName(String monthNumber) {
        return new DateFormatSymbols().getMonths()[Integer.parseInt(monthNumber) - 1];
    }

    /**
     * The id in watch?v=, youtu.be/, embed/, live/, v/ and shorts/ URLs (a v= parameter wins over
     * the path forms); null for any other text.
     */
    public static String getYouTubeVideoId(String url) {
        Matcher matcher = YOUTUBE_ID.matcher(url);
        return matcher.find() ? matcher.group(1) : null;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

    /**
     * Opens the app's store page: the store app when there is one, else the web page.
     */
    public static void openPlayStore(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_via)));
    }

    /**
     * True where shared-element transitions do not exist (before Lollipop), so back closes the
     * screen the plain way.
     */
    public static boolean isBackAllowed() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
