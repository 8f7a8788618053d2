/*
 * When a push notification is opened, it starts NotDetails with the notification's launch URL in
 * the "url" extra. It then logs the customkey value from the payload's extra data, and the id of
 * the action button if one was pressed.
 */
package in.vellaro.ksapp;

import android.content.Intent;
import android.util.Log;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

class NotificationHandler implements OneSignal.NotificationOpenedHandler {

    Application application;

    NotificationHandler(Application app){
        application = app;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {

        OSNotificationAction.ActionType actionType = result.action.type;
        JSONObject data = result.notification.payload.additionalData;

        try {
            Intent intent = new Intent(application, NotDetails.class);
            intent.putExtra("url", result.notification.payload.launchURL);
            // NEW_TASK together with CLEAR_TASK makes NotDetails the only activity in its task,
            // which is why NotDetails sends back and up to HomePage.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            application.startActivity(intent);
        } catch (Exception e) {
            // A failed start is only printed, so the logging below still runs.
            e.printStackTrace();
        }

        if (data != null) {
            String customKey = data.optString("customkey", null);
            if (customKey != null)
                Log.i("OneSignalExample", "customkey set with value: " + customKey);
        }
        if (actionType == OSNotificationAction.ActionType.ActionTaken) {
            Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);
        }
    }
}
