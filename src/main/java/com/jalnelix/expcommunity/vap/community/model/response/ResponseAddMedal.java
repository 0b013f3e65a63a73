/*
 * Response combining a success flag with a returned MedalBean stored under groupMedalDO.
 */
package com.jalnelix.expcommunity.vap.community.model.response;

import java.io.Serializable;

public class ResponseAddMedal implements Serializable {
    public boolean success;
    public MedalBean groupMedalDO;
}
