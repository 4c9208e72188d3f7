// Stand-in for Firebase Instance ID's InstanceIdResult: the result carrying the push token.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
