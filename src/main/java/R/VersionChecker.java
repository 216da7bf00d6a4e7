/*
 * Checks in the background whether the app's Play Store listing shows a newer version than the one
 * passed in, and if so asks the user to update. doInBackground fetches the listing page for
 * packageName, and scrapeVersion pulls the version text out of the HTML with two regular
 * expressions, also storing it in storeVersion. onPostExecute then compares that text with
 * currentVersion. The comparison is numeric when the store text is a plain decimal and
 * case-insensitive text otherwise. On a newer or differing version it shows a toast and a
 * non-cancelable dialog. The dialog message reads storeVersion, so it relies on scrapeVersion
 * having run first.
 */
package R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class VersionChecker extends AsyncTask<String, String, String> {

    /**
     * Set by scrapeVersion and appended to the dialog message. It keeps its previous value, null
     * at first, when the page cannot be read or the first pattern finds nothing.
     */
    public String storeVersion;
    /**
     * After onPostExecute this holds the scraped version, null if none was found, or the update
     * message when the non-numeric branch fires.
     */
    public String status = "";
    private final String packageName;
    private Context context;
    private String currentVersion;

    public VersionChecker(String packageName, String verName, Context context) {
        this.packageName = packageName;
        this.context = context;
        this.currentVersion = verName;
    }

    /**
     * Returns capture group 1 of the first match of regex in text, or null when nothing matches or
     * the pattern does not compile.
     */
    private static String findMatch(String regex, String text) {
        try {
            Pattern pattern = Pattern.compile(regex);
            if (pattern == null) {
                return null;
            }
            Matcher matcher = pattern.matcher(text);
            if (matcher.find()) {
                // Only the first capture group is returned; later groups in the pattern must match
                // but are dropped.
                return matcher.group(1);
            }
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads the whole page at urlString into one string and runs the two patterns on it. Returns
     * the inner text found, or null if the first pattern finds nothing. On an IOException it
     * returns whatever storeVersion already held.
     */
    private String scrapeVersion(String urlString) {
        try {
            StringBuilder buf = new StringBuilder();
            URL url = new URL(urlString);
            URLConnection connection = url.openConnection();
            connection.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6");
            // The reader, and with it the connection's stream, is closed once read or on failure.
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()))) {
                String line;
                while ((line = in.readLine()) != null) {
                    // Lines are joined without separators, so a pattern can match text that was
                    // split across lines in the HTML, since . does not match a line break.
                    buf.append(line);
                }
            }
            // Anchors on a div whose text is "Current Version" followed by a span, and captures
            // what follows that span's opening tag up to the next "><div".
            String latestVersion = findMatch(
                    "<div[^>]*?>Current\\sVersion</div><span[^>]*?>(.*?)><div[^>]*?>(.*?)><span[^>]*?>(.*?)</span>",
                    buf.toString());
            if (latestVersion == null) {
                return null;
            }
            // Takes the text between the htlgb"> marker and the next "</s" inside that capture,
            // and stores it as the store version.
            storeVersion = findMatch(
                    "htlgb\">([^<]*)</s", latestVersion);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return storeVersion;
    }

    private void showUpdateDialog(String message) {
        // The ContextThemeWrapper applies Theme_New to the dialog without changing the theme of
        // context itself.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(context, R.style.Theme_New));
        alertDialogBuilder.setTitle(context.getString(R.string.dialogue_tittle));
        // The message is the given text, a space, storeVersion, then the recommended string, for
        // example "... Please update to version 1.10" followed by that string.
        alertDialogBuilder
                .setMessage(
                        message + " " + storeVersion
                                + context.getString(R.string.recommended_string));
        // Back presses and outside touches do not dismiss the dialog; only the two buttons close
        // it.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.update_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens the listing of the running app's own package, taken from
                        // context.getPackageName() rather than the packageName field used for the
                        // check.
                        context.startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id="
                                        + context.getPackageName() + "&hl=en")));
                        dialog.cancel();
                    }
                });

        alertDialogBuilder.setNegativeButton(R.string.button_later,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        alertDialogBuilder.show();

    }

    /**
     * Compares dotted versions part by part as whole numbers, so "1.10" is newer than "1.9" and
     * "1.0.1" older than "2.0". A missing or empty part counts as 0.
     */
    private static int compareVersions(String first, String second) {
        String[] firstParts = first.split("\\."), secondParts = second.split("\\.");
        for (int i = 0; i < Math.max(firstParts.length, secondParts.length); i++) {
            long firstPart = i < firstParts.length && !firstParts[i].isEmpty() ? Long.parseLong(firstParts[i]) : 0;
            long secondPart = i < secondParts.length && !secondParts[i].isEmpty() ? Long.parseLong(secondParts[i]) : 0;
            if (firstPart != secondPart) {
                return Long.compare(firstPart, secondPart);
            }
        }
        return 0;
    }

    /**
     * Runs on the worker thread. The execute arguments are ignored, and the URL is built from
     * packageName alone.
     */
    protected String doInBackground(String... params) {
        return scrapeVersion(String.format("https://play.google.com/store/apps/details?id=%s",
                packageName));
    }

    /**
     * Runs on the UI thread after doInBackground, which is why the toast and dialog are created
     * here. A null result from a failed fetch or no match shows nothing.
     */
    protected void onPostExecute(String result) {
        status = result;
        if (status != null) {
            // matches() requires the whole string to be a plain decimal, so comparison is numeric,
            // part by part. For example, store "1.10" against current "1.9" gives 10 > 9 and the
            // dialog is shown.
            if (status.matches("^\\d*\\.\\d+|\\d*$")) {
                // Only a store version newer than currentVersion triggers the toast and dialog; an
                // equal or older one does nothing.
                if (compareVersions(status, currentVersion) > 0) {
                    Toast.makeText(context, "Update is available.", Toast.LENGTH_LONG).show();
                    showUpdateDialog("A new version of "
                            + context.getResources().getString(R.string.app_name)
                            + " is available. Please update to version");
                }
            } else {
                // A store text that is not a plain decimal, such as "1.2.3", counts as an update
                // whenever it differs from currentVersion ignoring case. The dialog then gets
                // status as its message, with storeVersion appended after it.
                if (!currentVersion.equalsIgnoreCase(status)) {
                    status = "A new version of "
                            + context.getResources().getString(R.string.app_name)
                            + " is available. Please update to Latest version";
                    Toast.makeText(context, "Update to Latest Version.", Toast.LENGTH_LONG)
                            .show();
                    showUpdateDialog(status);
                }
            }
        }
    }
}
