// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk): constants.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    /** Where in the app a reward video is shown. */
    public enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
