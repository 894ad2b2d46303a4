package com.bridetra.platform;

/**
 * 游戏的退出监听：玩家在退出框里点了“退出”
 */
public interface ExitCallback {
    void exitGame();
}
