/*
 * Robolectric tests of the version screen's buttons, the policy WebviewActivity and
 * MyFirebaseMessagingService. The web checks cover the page load, the back key and the SSL-error
 * dialog. message builds a RemoteMessage from a Bundle, with an optional notification part and
 * data pairs. pushed reads the notice posted under id 0, so each push check sees the latest one.
 */
package galtetia.smartPowermanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import galtetia.smartPowermanagement.common.MyFirebaseMessagingService;

@RunWith(RobolectricTestRunner.class)
public class AppVersionAndPushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void versionScreenShowsTheVersionAndOpensDetailsBlogAndPrivacy() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click handlers ignore their View, so null is passed.
        main.onVersionClicked(null);
        AppVersionActivity version = Robolectric.buildActivity(AppVersionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // "1.0" must match the app's version name in the test build.
        assertEquals("1.0", ((TextView) version.findViewById(R.id.textView25)).getText().toString());

        // The details intent must carry the "package:" URI of this app.
        version.btnAppDtlSetting(null);
        Intent details = shadowOf(version).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), details.getData());

        version.btnLetGoBlog(null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(version).getNextStartedActivity().getAction());

        version.callPrivacyPolicy(null);
        Intent privacy = shadowOf(version).getNextStartedActivity();
        // The privacy button opens the in-app web page with ACTION "PRIVACY".
        assertEquals(WebviewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("PRIVACY", privacy.getStringExtra("ACTION"));
    }

    @Test
    public void webPageLoadsItsAddressGoesBackInHistoryAndStopsOnSslErrors() {
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class,
                new Intent(app, WebviewActivity.class).putExtra("ACTION", "PRIVACY")).setup().get();
        WebView web = page.findViewById(R.id.webView);
        assertEquals("Privacy Policy", ((TextView) page.findViewById(R.id.textView13)).getText().toString());
        // The PRIVACY action must both set the title and load the policy address.
        assertEquals("https://blog.example/169", shadowOf(web).getLastLoadedUrl());

        // With two history entries the view can go back, so the back key goes back and is consumed
        // instead of closing the screen.
        shadowOf(web).pushEntryToHistory("https://blog.example/169");
        shadowOf(web).pushEntryToHistory("https://blog.example/170");
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        List<String> answers = new ArrayList<>();
        // Records which answer the page gives to the SSL error.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void proceed() { answers.add("proceed"); }
            @Override public void cancel() { answers.add("cancel"); }
        };
        // An expired-certificate error with no certificate, sent to the page's own WebViewClient.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, new SslError(SslError.SSL_EXPIRED, (SslCertificate) null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("The certificate has expired."));
        // After the positive button is pressed, idling the looper runs the click handling.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The handler must get exactly one cancel and never proceed.
        assertEquals(List.of("cancel"), answers);
    }

    private static RemoteMessage message(String title, String... data) {
        Bundle bundle = new Bundle();
        if (title != null) {
            // These keys give the RemoteMessage a notification part; without them it is data-only.
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.notification.title", title);
            bundle.putString("gcm.notification.body", "Body");
        }
        // Data comes as key-value pairs, so an odd count throws at data[i + 1].
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    private Notification pushed() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow returns null when nothing was posted under id 0.
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void pushNoticeOpensTheStoreTheLinkOrTheApp() {
        MyFirebaseMessagingService push = Robolectric.buildService(MyFirebaseMessagingService.class).get();

        // A data-only message posts no notice.
        push.onMessageReceived(message(null, "message", "data only"));
        assertEquals(null, pushed());

        // Notification keys with no title: the title falls back to app_name and a tap opens
        // MainActivity.
        push.onMessageReceived(message(null, "message", "x", "gcm.n.e", "1", "gcm.notification.body", "Hi"));
        Notification plain = pushed();
        assertEquals(app.getString(R.string.app_name), plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), shadowOf(plain.contentIntent).getSavedIntent().getComponent().getClassName());

        // FCM_UPDATE points the tap at this app's store page.
        push.onMessageReceived(message("Update", "action", "FCM_UPDATE"));
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(pushed().contentIntent).getSavedIntent().getDataString());

        // FCM_CUSTOM_LINK_AD points the tap at the link given in the data.
        push.onMessageReceived(message("Ad", "action", "FCM_CUSTOM_LINK_AD", "link", "https://blog.example/1"));
        assertEquals("https://blog.example/1", shadowOf(pushed().contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void updateNoticeIsPostedOnlyForAnotherVersion() {
        MyFirebaseMessagingService push = Robolectric.buildService(MyFirebaseMessagingService.class).get();
        // An inputTxt equal to the installed version "1.0" posts nothing.
        push.onMessageReceived(message("New", "action", "FCM_NOT_UPDATE", "inputTxt", "1.0"));
        assertEquals(null, pushed());

        // A different version posts a notice whose tap carries a non-empty data URI.
        push.onMessageReceived(message("New", "action", "FCM_NOT_UPDATE", "inputTxt", "2.0"));
        assertFalse(shadowOf(pushed().contentIntent).getSavedIntent().getDataString().isEmpty());
    }
}
