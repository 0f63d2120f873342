// Stand-in for the game center SDK, which no registry serves: the kind of app.
package com.xiaomi.gamecenter.sdk.entry;

public enum MiAppType {
    offline
}
