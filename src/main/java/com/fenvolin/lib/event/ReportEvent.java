package com.fenvolin.lib.event;

/**
 * One page event of the buyer app's statistics: what was done (action), of which kind (type), on
 * which page and with which arguments. StatReporter sends it.
 */
public class ReportEvent {

    private String action;
    private String type;
    private String page;
    private String args;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getArgs() {
        return args;
    }

    public void setArgs(String args) {
        this.args = args;
    }
}
