/*
 * Stand-in for the cloud-game host's common library (com.baidu.operationsdk, not served by any
 * registry): only the 2-byte envelope header constant that app.crypto.EnvelopeCodec reads.
 */
package com.baidu.operationsdk.commonlib;

public class a_2 {
    public static final byte[] a = {(byte) 0xBD, (byte) 0x01};
}
