/*
 * Receives login-result broadcasts and hands each one to the listener given at construction: a
 * result extra equal to Activity.RESULT_OK calls Login, and any other value calls Cancel.
 */
package com.evtavio.ljsc.broadcasts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LoginBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_LOGIN = "com.evtavio.ljsc.login";
    public static final String INTENT_LOGIN_TOKEN = "token";
    public static final String INTENT_LOGIN_RESULT = "result";

    private OnLoginListener onLoginListener;

    public interface OnLoginListener {
        void Login();
        void Cancel();
    }

    public LoginBroadcastReceiver(OnLoginListener listener){
        onLoginListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing result extra reads as 0, which is not RESULT_OK, so a broadcast without it is
        // treated as a cancel.
        if(intent.getIntExtra(INTENT_LOGIN_RESULT, 0) == Activity.RESULT_OK){
            onLoginListener.Login();
        }else{
            onLoginListener.Cancel();
        }
    }
}
