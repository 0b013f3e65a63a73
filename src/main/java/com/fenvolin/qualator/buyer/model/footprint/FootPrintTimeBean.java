package com.fenvolin.qualator.buyer.model.footprint;

/**
 * The header row of the footprint lists: a date (type 3) or the count line over the goods whose
 * price dropped (type 5).
 */
public class FootPrintTimeBean extends BaseFootprintBean {
    private String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
