package com.jalnelix.android.wdb.business.ui.loadingarch.paging;

/** What a paged screen shows: loading, its data, nothing, or an error (with its cause). */
public class PagingPageState {
    public enum Status {
        LOADING, NORMAL, EMPTY, ERROR
    }

    public final Status status;
    public final Throwable error;

    private PagingPageState(Status status, Throwable error) {
        this.status = status;
        this.error = error;
    }

    public static PagingPageState loading() {
        return new PagingPageState(Status.LOADING, null);
    }

    public static PagingPageState normal() {
        return new PagingPageState(Status.NORMAL, null);
    }

    public static PagingPageState empty() {
        return new PagingPageState(Status.EMPTY, null);
    }

    public static PagingPageState error(Throwable error) {
        return new PagingPageState(Status.ERROR, error);
    }
}
