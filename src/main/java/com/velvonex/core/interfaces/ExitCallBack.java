/*
 * Receives the choice made when an exit prompt closes: leave the game or carry on.
 */
package com.velvonex.core.interfaces;

public interface ExitCallBack {

    void onExitGame();

    void onContinueGame();
}
