/*
 * Stand-in for the Baidu platform server (not reachable here): points the SDK at a PlatformServer
 * through its settings only (SdkConfig URLs, the operations URL, the RSA modulus in ModulusStorage).
 */
package standin.server;

import android.content.Context;

import com.baidu.platformsdk.protocol.SdkConfig;
import com.baidu.platformsdk.utils.ModulusStorage;
import com.bridetra.platform.util.UrlConstants;

public class SdkSettings {

    /** Call before ProtocolContext.init (which reloads the RSA key). */
    public static void pointAt(Context context, PlatformServer server) {
        SdkConfig.baseUrl = server.getUrl();
        SdkConfig.payUrl = server.getUrl();
        SdkConfig.BASE_URL = server.getUrl();
        SdkConfig.statisticsUrl = server.getUrl();
        UrlConstants.serverUrl = server.getBaseUrl() + OperationsHandler.PATH;
        ModulusStorage.saveModulus(context, server.getModulusHex());
    }
}
