/*
 * Response wrapping a list of LabelBean entries under labels.
 */
package com.jalnelix.expcommunity.vap.community.model.response;

import java.io.Serializable;
import java.util.List;

public class ResponseLabel implements Serializable {
    public List<LabelBean> labels;
}
