/*
 * Dispatches a raw server reply to the ResponseParser method chosen by the integer tag, using the
 * single parser held by RequestHolder.
 */
package com.bridetra.platform.response;

import com.bridetra.platform.model.BaseResponse;

public final class RequestFactory {
    /**
     * The tag picks the parser: for example, tag 43 sends the reply to parseSplashResponse and 600
     * to parseSessionResponse.
     */
    public static BaseResponse create(int tag, String response) {
        switch (tag) {
            case 43:
                return RequestHolder.getFactory().parseSplashResponse(response);
            case 44:
                return RequestHolder.getFactory().parseAdResponse(response);
            case 104:
                return RequestHolder.getFactory().parseBaseResponse(response);
            case 105:
                return RequestHolder.getFactory().parseRawResponse(response);
            case 110:
                return RequestHolder.getFactory().parseNoticeResponse(response);
            case 112:
                return RequestHolder.getFactory().parseUpdateResponse(response);
            case 600:
                return RequestHolder.getFactory().parseSessionResponse(response);
            case 601:
                return RequestHolder.getFactory().parseHotGameResponse(response);
            case 604:
                return RequestHolder.getFactory().parseUploadConfig(response);
            case 605:
                return RequestHolder.getFactory().parseErrorOnly(response);
            // Any tag not listed returns null without parsing, so callers must handle a null
            // response.
            default:
                return null;
        }
    }
}
