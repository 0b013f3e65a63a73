package com.qualator.lib.connect;

public final class R {
    private R() {}

    public final static class string {
        public final static int app_name = 2131886306;

        private string() {}
    }
}
