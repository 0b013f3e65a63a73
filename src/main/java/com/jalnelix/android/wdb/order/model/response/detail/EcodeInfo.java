package com.jalnelix.android.wdb.order.model.response.detail;

import java.io.Serializable;
import java.util.List;

/**
 * The voucher codes of a virtual order, grouped by QR code.
 */
public class EcodeInfo implements Serializable {
    public List<QrCodeDetail> qrCodeDetails;

    /**
     * One QR code: where it points, how long it is valid, its state and the codes it holds.
     */
    public static class QrCodeDetail implements Serializable {
        public String qrUrl;
        public String validTime;
        public int status;
        public List<Encode> ecodes;
        /**
         * Whether the "hide codes" link shows under the expanded list; kept here so a rebound row
         * keeps its state.
         */
        public boolean showHideAllCodesBottom;
    }
}
