// Stand-in for the store SDK's login platforms.
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    None, QQ, WX
}
