/*
 * Shows the app's version name and offers actions for app settings, a web page, a feedback email
 * and the privacy policy. onCreate reads the version name from the package manager into the static
 * appVersion and displays it. The other public methods take a View, matching the signature of
 * layout click handlers. External links use implicit intents with fallbacks: openUrl starts an
 * activity only if one resolves, and the privacy policy falls back to WebviewActivity.
 */
package galtetia.smartPowermanagement;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppVersionActivity extends Activity {
    TextView versionTextView;
    /**
     * Static, so the last version read stays visible to other classes after this activity closes;
     * it is written in onCreate under the class lock.
     */
    public static String appVersion = "";
    private void openPrivacyWebview() {
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra("ACTION", "PRIVACY");
        this.startActivity(intent);
    }

    private String getLocale() {
        try {
            // Locale.toString joins language and country with an underscore, for example en_US; a
            // null default or any exception yields en.
            return (Locale.getDefault() == null ? "en" : Locale.getDefault().toString());
        } catch (Exception e) {
            return "en";
        }
    }

    public static void openUrl(Context context, String url) {
        try {
            final Intent launchInternet = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            // resolveActivity returns null when nothing can handle the URL, so the start is
            // skipped instead of throwing ActivityNotFoundException; other failures are only
            // logged.
            if(launchInternet.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(launchInternet);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getVersionName(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing entry for the app's own package becomes an unchecked exception, which
            // would end onCreate.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public void btnAppDtlSetting(View view) {
        try {
            // Opens this app's detail page in system settings; if no activity handles that action,
            // the general application list opens instead.
            startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.parse("package:" + getPackageName())));
        } catch (ActivityNotFoundException anf) {
            startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
        }
    }

    public void btnLetGoBlog(View view) {
        String url = "http://blog.example";
        Uri webaddress = Uri.parse(url);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(webaddress);
            startActivity(intent);
        } catch (Exception e) {
            // Fallback through openUrl, which starts a viewer only if one resolves and otherwise
            // does nothing.
            openUrl(this, url);
        }
    }

    public void btnTranClicked(View view) {
        try {
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.setType("text/plain");

            final PackageManager pm = getPackageManager();
            // Lists every activity that accepts plain-text ACTION_SEND; an empty list means no
            // client, and the method returns without any message.
            final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
            if (matches.isEmpty()) {
                return;
            }

            final List<Intent> specialIntents = new ArrayList<Intent>();
            for (final ResolveInfo info : matches) {
                String packageName = info.activityInfo.packageName;
                Intent specialIntent = new Intent(Intent.ACTION_SEND);
                specialIntent.setType("text/plain");
                // Only matches whose package name contains this id are kept; each gets the
                // recipient, a subject prefixed with the bracketed locale (for example [en_US])
                // and an explicit component.
                if (packageName.contains("com.google.android.gm")) {
                    final ComponentName component = new ComponentName(packageName, info.activityInfo.name);
                    specialIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
                    specialIntent.putExtra(Intent.EXTRA_SUBJECT, "[" + getLocale() + "]" + getResources().getString(R.string.content_txt_82));
                    specialIntent.setComponent(component);
                    specialIntent.setPackage(packageName);
                    specialIntents.add(specialIntent);
                }
            }

            // Every match belonged to another package, so nothing is shown.
            if (specialIntents.isEmpty()) {
                return;
            }

            // Create a chooser with the first Gmail intent as the primary intent
            // and the remaining ones as initial intents
            final Intent combinedIntent = Intent.createChooser(specialIntents.remove(0),  getResources().getString(R.string.content_txt_96));
            // The chooser already targets the first intent, and remove(0) keeps it from appearing
            // again among the initial intents.
            combinedIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, specialIntents.toArray(new Parcelable[specialIntents.size()]));
            startActivity(combinedIntent);

        } catch (Exception ex) {
            // Any failure while querying or starting the chooser ends here.
            Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public void callPrivacyPolicy(View view) {
        // Below API 26 a browser view is tried first, and a missing browser falls through to the
        // in-app web view. From API 26 on, the in-app view is the only path.
        if(Build.VERSION.SDK_INT < 26) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://blog.example/169")));

                return;
            } catch (ActivityNotFoundException anf) {
            }
        }

        openPrivacyWebview();
    }

    public void onBtnBackClicked(View view) {
        finish();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_version);
        versionTextView = (TextView) findViewById(R.id.textView25);
        getSharedPreferences("rendaVel", MODE_PRIVATE);

        synchronized (AppVersionActivity.class) {
            appVersion = getVersionName(getApplicationContext());
        }

        versionTextView.setText(appVersion);
    }
}
