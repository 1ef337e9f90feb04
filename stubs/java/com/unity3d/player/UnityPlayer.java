package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (stubs/) for Unity's UnityPlayer: the Unity engine is not a served package, so no C#
 * side receives the messages. UnitySendMessage prints each message as
 * {@code UnitySendMessage <object>.<method>(<arg>)} and keeps it, in order, for a run or a test to
 * read through {@link #getSentMessages()}.
 */
public class UnityPlayer {

    /** The running player activity, set by {@link UnityPlayerActivity#onCreate}. */
    public static Activity currentActivity;

    private static final List<SentMessage> sentMessages = new ArrayList<SentMessage>();

    public static void UnitySendMessage(String gameObject, String methodName, String arg) {
        SentMessage message = new SentMessage(gameObject, methodName, arg);
        System.out.println(message);
        synchronized (sentMessages) {
            sentMessages.add(message);
        }
    }

    /** The messages sent so far, oldest first. */
    public static List<SentMessage> getSentMessages() {
        synchronized (sentMessages) {
            return new ArrayList<SentMessage>(sentMessages);
        }
    }

    public static final class SentMessage {
        public final String gameObject;
        public final String methodName;
        public final String arg;

        SentMessage(String gameObject, String methodName, String arg) {
            this.gameObject = gameObject;
            this.methodName = methodName;
            this.arg = arg;
        }

        @Override
        public String toString() {
            return "UnitySendMessage " + gameObject + "." + methodName + "(" + arg + ")";
        }
    }
}
