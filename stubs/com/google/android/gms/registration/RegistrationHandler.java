// Stand-in for Google Play services' FCM token registration: answers FirebaseMessaging's REGISTER requests.
package com.google.android.gms.registration;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.util.UUID;

public class RegistrationHandler implements Handler.Callback {

    @Override
    public boolean handleMessage(Message request) {
        Bundle body = request.getData();
        Bundle data = body.getBundle("data");
        Bundle reply = new Bundle();
        if (body.getBoolean("oneWay")) {
            reply.putBoolean("ack", true);
        } else if (request.what == 5) {
            reply.putBundle("data", new Bundle());
        } else if (request.what == 1 && data != null) {
            Bundle result = new Bundle();
            if (data.containsKey("delete")) {
                result.putString("unregistered", body.getString("pkg"));
            } else {
                // Made locally from app id and random UUID, unlike Play services, which gets its
                // tokens from FCM servers.
                result.putString("registration_id", data.getString("appid") + ":" + UUID.randomUUID());
            }
            reply.putBundle("data", result);
        } else {
            reply.putBoolean("unsupported", true);
        }
        Message answer = Message.obtain();
        answer.arg1 = request.arg1;
        answer.setData(reply);
        try {
            request.replyTo.send(answer);
        } catch (RemoteException e) {
            Log.w("RegistrationHandler", "reply failed", e);
        }
        return true;
    }
}
