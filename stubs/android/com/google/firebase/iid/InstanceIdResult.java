/*
 * STAND-IN for com.google.firebase.iid.InstanceIdResult (firebase-iid).
 * Why: FirebaseInstanceId cannot run here (see FirebaseInstanceId.java). Member the app calls: getToken().
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
