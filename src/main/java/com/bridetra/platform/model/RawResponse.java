package com.bridetra.platform.model;

/**
 * 原样返回 (tag 105)，内容放在 errorString
 */
public class RawResponse extends BaseResponse {
}
