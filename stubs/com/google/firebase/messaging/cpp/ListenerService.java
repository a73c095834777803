// Stand-in for the messaging service of Firebase's Unity plug-in (Firebase and Unity are not part of
// this build). The plug-in queues each token and message for the game's C# side; this one keeps them
// in the same order so a run or a test can read what the game would receive.
package com.google.firebase.messaging.cpp;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListenerService extends FirebaseMessagingService {
    public static final List<String> receivedTokens = Collections.synchronizedList(new ArrayList<String>());
    public static final List<RemoteMessage> receivedMessages = Collections.synchronizedList(new ArrayList<RemoteMessage>());

    @Override
    public void onNewToken(String token) {
        receivedTokens.add(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        receivedMessages.add(remoteMessage);
    }
}
