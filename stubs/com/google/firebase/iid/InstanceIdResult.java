// Stand-in for Firebase's deprecated InstanceId API (see FirebaseInstanceId).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
