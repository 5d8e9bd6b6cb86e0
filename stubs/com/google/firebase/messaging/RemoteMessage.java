package com.google.firebase.messaging;

/**
 * Stand-in for Firebase Cloud Messaging's message, which is not served from Maven Central.
 */
public class RemoteMessage {
}
