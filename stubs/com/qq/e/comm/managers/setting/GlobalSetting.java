// Stand-in for Tencent's GDT ad SDK, whose ad service can't be reached here: only what Adnet calls.
package com.qq.e.comm.managers.setting;

public class GlobalSetting {
    private static int s_channel;

    public static void setChannel(int channel) {
        s_channel = channel;
    }
}
