/*
 * Forwards a network broadcast to the activity this receiver was built with, calling that
 * activity's own network handler. The handler depends on whether the host is the splash, main or
 * exit screen.
 */
package velmetix.fingerprintscreenlock.parser;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import velmetix.fingerprintscreenlock.activity.ExitActivity;
import velmetix.fingerprintscreenlock.activity.MainActivity;
import velmetix.fingerprintscreenlock.activity.SplashActivity;

public class NetworkChangeReceiver extends WakefulBroadcastReceiver {
    Context host;

    /**
     * With this constructor host stays null, so every instanceof test fails and onReceive does
     * nothing.
     */
    public  NetworkChangeReceiver() {}
    public  NetworkChangeReceiver(Context host) {
        this.host=host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

            if(host instanceof SplashActivity){

                ((SplashActivity) host).onNetworkChanged();


            }
            else if(host instanceof MainActivity){
                ((MainActivity) host).loadNativeAdIfOnline();


            }
            else if(host instanceof ExitActivity){
                ((ExitActivity) host).onNetworkChanged();


            }
    }
}
