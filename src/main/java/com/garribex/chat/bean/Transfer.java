/*
 * Holds one transfer as parsed from the server's JSON: the two user ids, a remark, a status code
 * and two timestamps, read through plain getters.
 */
package com.garribex.chat.bean;

/** A transfer as the server returns it; times are in seconds. */
public class Transfer {
    public Integer userId;
    public Integer toUserId;
    public String remark;
    // 1 waiting to be received, 2 received, -1 expired and returned
    public int status;
    /**
     * Seconds, while TimeUtils.formatDateTime takes milliseconds, so 1765853600 must become
     * 1765853600000 first.
     */
    public long createTime;
    public long receiptTime;

    public Integer getUserId() {
        return userId;
    }

    public Integer getToUserId() {
        return toUserId;
    }

    public String getRemark() {
        return remark;
    }

    public int getStatus() {
        return status;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getReceiptTime() {
        return receiptTime;
    }
}
