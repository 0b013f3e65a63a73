/*
 * Response carrying two MedalBean lists, one of group medals and one of default medals.
 */
package com.jalnelix.expcommunity.vap.community.model.response;

import java.io.Serializable;
import java.util.List;

public class MedalList implements Serializable {

    public List<MedalBean> groupMedals;
    public List<MedalBean> defaultMedals;
}
