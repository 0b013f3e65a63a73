/*
 * Carries one like record, a BackUserFavourInfo, in its favour field.
 */
package com.fenvolin.qualator.buyer.backuser.bean;

import java.io.Serializable;

public class BackUserPraiseResponse implements Serializable {
        public BackUserFavourInfo favour;
}
