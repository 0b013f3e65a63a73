/*
 * Sign-in result with read-only getters for the streak, the point totals for today and tomorrow,
 * and the user id.
 */
package com.fenvolin.qualator.buyer.model;

public class SignInResponse {
    //连续签到日期数
    public int continuousSignDay;
    //是否已经签到
    public int isAlreadySignIn;
    //剩余健豆总数
    public int jfbTotal;
    //今天签到获得健豆
    public int todayScore;
    //明天签到获得健豆
    public int tomorrowScore;

    /**
     * Package-private with no setter, so code outside the package can only read it through
     * getUserId.
     */
    String userId;

    public int getContinuousSignDay() {
        return continuousSignDay;
    }

    public int getIsAlreadySignIn() {
        return isAlreadySignIn;
    }

    public int getJfbTotal() {
        return jfbTotal;
    }

    public int getTodayScore() {
        return todayScore;
    }

    public int getTomorrowScore() {
        return tomorrowScore;
    }

    public String getUserId() {
        return userId;
    }
}
