package com.fenvolin.qualator.buyer.model.productsearch;

/**
 * The shaded keyword of the home search box, which also carries the script text the box shows.
 */
public class ShadeWordBean extends com.fenvolin.qualator.buyer.model.ShadeWordBean {
    private String script;

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }
}
