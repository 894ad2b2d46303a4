/*
 * Stand-in for the cloud-game host SDK (com.baidu.operationsdk): the actions the host pushes.
 */
package com.baidu.operationsdk.commonlib;

public enum OperationAction {
    CLOUD_LOGIN
}
