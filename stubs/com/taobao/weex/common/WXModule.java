// Stand-in for the host's older module base (the host is not served): the same base as UniModule
// under that name.
package com.taobao.weex.common;

import io.dcloud.feature.uniapp.common.UniModule;

public class WXModule extends UniModule {
}
