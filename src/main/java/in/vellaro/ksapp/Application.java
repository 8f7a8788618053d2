/*
 * Registers a NotificationHandler with OneSignal once per process, before any activity starts, so
 * every tapped notification reaches it.
 */
package in.vellaro.ksapp;

import com.onesignal.OneSignal;

/**
 * Starts OneSignal with the handler that opens a tapped notification's post.
 */
public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();

        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new NotificationHandler(this))
                .init();
    }
}
