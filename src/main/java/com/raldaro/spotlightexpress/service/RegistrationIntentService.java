/*
 * Registers a user's FCM token with the notification hub in two steps. fetchTokenAndRegister asks
 * FirebaseInstanceId for the token asynchronously. On success it starts this IntentService with
 * the token and email as extras. onHandleIntent then runs on the service's worker thread and
 * passes both to FirebaseService.registerWithHub. A failed token request is logged and starts
 * nothing.
 */
package com.raldaro.spotlightexpress.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        // The name is given to the IntentService's worker thread.
        super("RegIntentService");
    }

    public static void fetchTokenAndRegister(final String email, final Context context)
    {
        FirebaseInstanceId.getInstance()
                .getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {

                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // On failure the exception is logged, and no retry is made here.
                        if (!task.isSuccessful()) {
                            Log.w("RegIntentService", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        Log.d("RegIntentService", "FCM Token: " + token);

                        // The context and email captured by the listener are used once the token
                        // arrives, which may be after fetchTokenAndRegister has returned.
                        Intent intent = new Intent(context, RegistrationIntentService.class);
                        intent.putExtra("token", token);
                        intent.putExtra("email", email);
                        context.startService(intent);
                    }
                });
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        String token = intent.getStringExtra("token");
        String email = intent.getStringExtra("email");

        // A missing or empty token or email ends the intent without registering anything.
        if (TextUtils.isEmpty(token))
            return;

        if (TextUtils.isEmpty(email))
            return;

        FirebaseService.registerWithHub(token, email, this);
    }
}
