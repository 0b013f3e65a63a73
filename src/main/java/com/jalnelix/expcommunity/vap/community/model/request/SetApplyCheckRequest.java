package com.jalnelix.expcommunity.vap.community.model.request;

import java.io.Serializable;

/**
 * Sets a group's join mode: verify 0 lets anyone in, other modes ask verifyQuestion.
 */
public class SetApplyCheckRequest implements Serializable {
    private int id;
    private int verify;
    private String verifyQuestion;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVerify() {
        return verify;
    }

    public void setVerify(int verify) {
        this.verify = verify;
    }

    public String getVerifyQuestion() {
        return verifyQuestion;
    }

    public void setVerifyQuestion(String verifyQuestion) {
        this.verifyQuestion = verifyQuestion;
    }
}
