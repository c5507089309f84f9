// Stand-in for the Pangle SDK (not the real SDK): shown open-ad callbacks.
package com.bytedance.sdk.openadsdk.api.open;

public interface PAGAppOpenAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
