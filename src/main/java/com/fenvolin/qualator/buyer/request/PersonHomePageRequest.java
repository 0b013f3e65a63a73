package com.fenvolin.qualator.buyer.request;

/**
 * Asks for a user's home page (name, logo, relation to the viewer, which tabs have content);
 * isSeller is sent only when the opener gave it.
 */
public class PersonHomePageRequest extends BaseVapRequest {
    public String userId;
    public String isSeller;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setIsSeller(String isSeller) {
        this.isSeller = isSeller;
    }
}
