/*
 * Routes lifecycle events to AppOpenManager. Only a specific ON_START event, not an onAny
 * dispatch, calls receiver.onStart(). When a logger is passed, the call happens only if
 * logger.approveCall accepts it.
 */
package com.dorrabex.stepbysteppolicesuit;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {

    final AppOpenManager receiver;

    AppOpenManager_LifecycleAdapter(AppOpenManager receiver) {
        this.receiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                receiver.onStart();
            }
        }
    }
}
