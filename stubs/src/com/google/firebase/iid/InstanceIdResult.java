package com.google.firebase.iid;

/**
 * Stand-in for Firebase's instance id result; nothing in the app reads it.
 */
public class InstanceIdResult {
}
