package com.bridetra.platform.model;

/**
 * 只带错误码的返回 (tag 104)
 */
public class ErrorResponse extends BaseResponse {
}
