// Stand-in for the maker's modified Tinker (com.jalnelix.tinker), a fork of Tencent's Tinker that no registry serves: how applying a patch ended, with the reason.
package com.jalnelix.tinker.result;

public final class ApplyResult {
    private final boolean success;
    private final String reason;

    public ApplyResult(boolean success, String reason) {
        this.success = success;
        this.reason = reason;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "ApplyResult{success=" + success + ", reason=" + reason + "}";
    }
}
