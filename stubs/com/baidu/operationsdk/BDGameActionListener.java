/*
 * Stand-in for the cloud-game host SDK (com.baidu.operationsdk, not served here): the listener
 * through which the host hands actions (a cloud login) to the game's SDK.
 */
package com.baidu.operationsdk;

import com.baidu.operationsdk.commonlib.OperationAction;

import java.util.Map;

public interface BDGameActionListener {
    void processAction(OperationAction action, Map<String, String> map);
}
