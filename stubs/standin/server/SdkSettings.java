/*
 * Stand-in for the Baidu platform server (not reachable here): points the SDK at a PlatformServer
 * through its settings only (SdkConfig URLs, the RSA modulus in ModulusStorage).
 */
package standin.server;

import android.content.Context;

import com.baidu.platformsdk.protocol.SdkConfig;
import com.baidu.platformsdk.utils.ModulusStorage;

public class SdkSettings {

    /** Call before ProtocolContext.init (which reloads the RSA key). */
    public static void pointAt(Context context, PlatformServer server) {
        SdkConfig.baseUrl = server.getUrl();
        SdkConfig.sessionCookie = server.getUrl();
        SdkConfig.BASE_URL = server.getUrl();
        SdkConfig.statisticsUrl = server.getUrl();
        ModulusStorage.saveModulus(context, server.getModulusHex());
    }
}
