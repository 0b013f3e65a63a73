// Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn): no service to reach here; it keeps the state the app sets.
package com.qiyukf.unicorn.api;

public class YSFUserInfo {
    public String userId;
}
