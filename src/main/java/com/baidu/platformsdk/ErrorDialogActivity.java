package com.baidu.platformsdk;

/**
 * 服务器下发对话框的界面，与 AssistActivity 相同
 */
public class ErrorDialogActivity extends AssistActivity {
}
