// Stand-in for the store SDK's anti-addiction notice: type 1 and 2 a dialog, 3 a web page; modal 1
// forces a logout.
package com.tencent.ysdk.module.AntiAddiction.model;

public class AntiAddictRet {
    public int type;
    public String title = "";
    public String content = "";
    public String url = "";
    public int modal;
    public String ruleFamily = "";
}
