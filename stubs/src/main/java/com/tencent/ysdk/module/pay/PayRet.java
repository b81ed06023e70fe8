// Stand-in for the store SDK's recharge result: ret 0 means payState holds the outcome (0 paid,
// 1 cancelled, 2 error, -1 unknown); otherwise flag tells why (3100 login expired, 4001 cancelled,
// 4002 bad parameters).
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret;
    public int payState;
    public int flag;
}
