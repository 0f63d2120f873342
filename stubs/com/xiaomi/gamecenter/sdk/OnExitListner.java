// Stand-in for the game center SDK, which no registry serves: the answer of the exit dialog.
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
