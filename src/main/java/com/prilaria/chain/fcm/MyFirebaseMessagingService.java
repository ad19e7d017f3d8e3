/*
 * Receives Firebase Cloud Messaging pushes and turns each data payload into a system notification.
 * Tapping the notification opens PushDialogActivity, with the push fields passed as extras. When
 * the push-message setting read from SharedData is on, the same dialog activity is also started at
 * once. A notification payload with no data is only logged.
 */
package com.prilaria.chain.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.prilaria.chain.notification.PushDialogActivity;
import com.prilaria.chain.util.SharedData;
import com.prilaria.chain.util.StringUtil;
import com.prilaria.chain.vid50058.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * プッシュ用サービス
 *
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService{

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // Only data payloads reach sendNotification, which reads the keys title,
            // contents_type, push_id, push_key and link.
            sendNotification(remoteMessage.getData());
        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * 通知を表示する
     * @param data push 情報
     */
    private void sendNotification(Map<String, String> data) {
    	String title = data.get("title");
    	// createIntent calls equals on contentsType, so this value goes through
    	// StringUtil.null2string first; the other fields go through unchanged.
    	String contentsType = StringUtil.null2string(data.get("contents_type"));
    	final String pushId = data.get("push_id");
        final String pushKey = data.get("push_key");
        String link = data.get("link");

        Date date = new Date();
        // Formats day, hour (kk runs 1–24), minute and second. The 5th at 13:07:09 gives
        // "05130709", which becomes 5130709. The largest value, 31245959, fits in an int. Two
        // pushes in the same second get the same id, and the later notification replaces the
        // earlier.
        SimpleDateFormat sdf = new SimpleDateFormat("ddkkmmss");
        int id = Integer.valueOf(sdf.format(date)); //通知するID
        String channelId = "push";

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O. Creating the channel again on each push
        // keeps the existing channel with this id, so its lights and vibration settings are fixed
        // after the first push.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // All pushes share one channel.
            NotificationChannel mChannel= new NotificationChannel(channelId, getString(R.string.setting_push), NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableLights(true);    //通知灯有効
            mChannel.enableVibration(true);    //通知時に振動

            mNotificationManager.createNotificationChannel(mChannel);
        }

        Intent intent = new Intent(this, PushDialogActivity.class);
        // createIntent sets flags and extras on the same Intent instance and returns it.
        intent = createIntent(intent, title, contentsType, pushId, pushKey, link);

        boolean isCheckd = SharedData.getMessage(this); //PUSHメッセージの設定値を取得
        if(isCheckd) {
            // A Service can start an activity only because createIntent sets
            // FLAG_ACTIVITY_NEW_TASK, so this call must come after createIntent. The notification
            // below is posted whether or not the setting is on.
            startActivity(intent);
        }

        // The notification id is the request code, so each notification keeps its own push's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                id /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(title)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(id, notificationBuilder.build());
    }


    /**
     * NEW_TASK together with MULTIPLE_TASK opens the dialog in a new task each time instead of
     * reusing one. Every push carries push_id, push_key and contents_type; only pushes whose type
     * is exactly "SNS" also carry title and link.
     */
    private Intent createIntent(Intent intent, String title, String contentsType, String pushId, String pushKey, String link){
        //特殊フラグセット
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        //パラメータ受け渡し
        intent.putExtra("push_id", pushId);
        intent.putExtra("push_key", pushKey);
        intent.putExtra("contents_type", contentsType);

        if(contentsType.equals("SNS")){
            intent.putExtra("title", title);
            intent.putExtra("link",link);
            intent.putExtra("contents_type",contentsType);
        }
        return intent;
    }
}
