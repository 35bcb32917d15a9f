// Stand-in for the Huawei HMSAgent helper (not served by any registry), shrunk name
// com.huawei.android.hms.agent.a.a.e: the result handler MainActivity gives to
// HMSAgent.tokenApi.getToken; a(int) receives the result code.
package com.huawei.android.hms.agent.a.a;

public interface e {
    void a(int rst);
}
