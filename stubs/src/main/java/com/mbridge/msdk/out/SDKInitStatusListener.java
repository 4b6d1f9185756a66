// Stand-in for Mintegral (com.mbridge.msdk.out.SDKInitStatusListener): the result of MBridgeSDK.init.
package com.mbridge.msdk.out;

public interface SDKInitStatusListener {
    void onInitSuccess();

    void onInitFail(String msg);
}
