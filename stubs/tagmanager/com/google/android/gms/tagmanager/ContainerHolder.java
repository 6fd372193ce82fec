// Stand-in for Google Tag Manager v4's ContainerHolder (play-services-tagmanager is not served); written from the app's
// calls.
package com.google.android.gms.tagmanager;

public interface ContainerHolder {
    Container getContainer();

    interface ContainerAvailableListener {
        void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
    }
}
