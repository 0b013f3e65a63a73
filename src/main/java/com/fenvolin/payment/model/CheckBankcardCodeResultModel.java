/*
 * Holds the result of a verification code check: whether it passed, and a ticket. toString, equals
 * and hashCode all use both fields, with ticket compared null-safely.
 */
package com.fenvolin.payment.model;

public class CheckBankcardCodeResultModel {

    // 是否通过
    public boolean isPass;
    // 验证码请求 ticket
    public String ticket;

    @Override
    public String toString() {
        return "CheckBankcardCodeResultModel{" +
                "isPass=" + isPass +
                ", ticket='" + ticket + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CheckBankcardCodeResultModel)) return false;

        CheckBankcardCodeResultModel that = (CheckBankcardCodeResultModel) o;

        // Two results with null tickets are equal when their isPass values agree.
        return isPass == that.isPass
                && (ticket == null ? that.ticket == null : ticket.equals(that.ticket));
    }

    @Override
    public int hashCode() {
        // Example: isPass true and a null ticket give 31 * 1 + 0 = 31.
        int result = (isPass ? 1 : 0);
        result = 31 * result + (ticket != null ? ticket.hashCode() : 0);
        return result;
    }
}
