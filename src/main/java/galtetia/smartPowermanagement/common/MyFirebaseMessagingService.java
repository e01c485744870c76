/*
 * Turns incoming Firebase Cloud Messaging messages into a notification that opens a target chosen
 * by the data key "action". onMessageReceived logs the message and hands it to
 * handleRemoteMessage, which reads the title and body from the notification part and builds an
 * intent. "FCM_UPDATE" leads to the store page, and "FCM_CUSTOM_LINK_AD" leads to a view intent
 * for the data key "link". "FCM_NOT_UPDATE" leads to the store page only when "inputTxt" differs
 * from the installed version name, and any other value opens MainActivity. showNotification wraps
 * that intent and posts it on the "smt-ch-push" channel.
 */
package galtetia.smartPowermanagement.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import galtetia.smartPowermanagement.MainActivity;
import galtetia.smartPowermanagement.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Notification id 0 is fixed, so each new message replaces the previous notification.
     * FLAG_ONE_SHOT lets the pending intent be used only once; FLAG_IMMUTABLE is required from 31.
     */
    private void showNotification(Intent intent, String title, String message){
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "smt-ch-push")
                        .setSmallIcon(getNotificationIcon())
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification is shown only on an existing channel, so the channel is
        // created before each notify. Creating a channel that already exists does not add a second
        // one.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel("smt-ch-push", getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        notificationManager.notify(0, notificationBuilder.build());
    }

    private int getNotificationIcon() {
        // From Lollipop (API 21) on, the push_icon drawable is used; older versions get the mipmap
        // icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.push_icon : R.mipmap.my_192;
    }

    private void handleRemoteMessage(RemoteMessage remoteMessage) {

        try {
            Log.d("FirebaseMsgService", "messageBody :" + remoteMessage.getData().get("message"));

            String title;
            // getNotification() is null for a message that has only a data payload. The resulting
            // NullPointerException is caught below, and nothing is shown.
            if (remoteMessage.getNotification().getTitle() == null) {
                title = getResources().getString(R.string.app_name);
            } else {
                title = remoteMessage.getNotification().getTitle();
            }

            String message = remoteMessage.getNotification().getBody();

            Log.d("FirebaseMsgService", "title : " + title);
            Log.d("FirebaseMsgService", "message : " + message);

            String action = remoteMessage.getData().get("action");
            Log.d("FirebaseMsgService", "onMessageReceived Method :: action : " + action);

            Intent intent = null;
            // A missing action matches none of the named cases and falls through to MainActivity.
            if ((action != null) && (action.equals("FCM_UPDATE"))) {
                intent = MarketIntents.createMarketIntent(this.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else if ((action != null) && (action.equals("FCM_CUSTOM_LINK_AD"))) {
                String link = remoteMessage.getData().get("link");

                intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setData(Uri.parse(link));

                // Posts the notification and returns early, skipping the shared call at the end.
                showNotification(intent, title, message);
                return;
            } else if ((action != null) && (action.equals("FCM_NOT_UPDATE"))) {
                try {
                    String inputTxt = remoteMessage.getData().get("inputTxt");
                    PackageInfo packageInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);

                    Log.d("FirebaseMsgService", "onMessageReceived Method :: inputTxt : " + inputTxt);
                    Log.d("FirebaseMsgService", "onMessageReceived Method :: packageInfo.versionName : " + packageInfo.versionName);

                    // Only notify when the announced version differs from the installed one
                    if ((inputTxt != null) && (!inputTxt.equals(packageInfo.versionName))) {
                        intent = MarketIntents.createMarketIntent(this.getPackageName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // Without the package info no comparison is possible, so nothing is posted.
                    e.printStackTrace();
                    return;
                }
                if (intent != null) {
                    showNotification(intent, title, message);
                }
                return;
            } else {
                intent = new Intent(this, MainActivity.class);
            }
            showNotification(intent, title, message);
        } catch (NullPointerException e) {
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null)
            return;

        Log.d("FirebaseMsgService", "From: " + remoteMessage.getFrom());
        Log.d("FirebaseMsgService", "remoteMessage.getData().size() :" + remoteMessage.getData().size());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("FirebaseMsgService", "Message data payload: " + remoteMessage.getData());
        }

        // Runs whether or not the data payload is empty; in that case getData() yields null for
        // each key.
        handleRemoteMessage(remoteMessage);
    }
}
