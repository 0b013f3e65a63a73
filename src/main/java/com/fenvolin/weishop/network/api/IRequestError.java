/*
 * Describes a failed request through HTTP and API error codes, a sub code, two text forms, and the
 * raw result as an object or as one string.
 */
package com.fenvolin.weishop.network.api;

import com.qualator.framework.annotation.Export;

@Export
public interface IRequestError {


    @Deprecated
    int getHttpErrorCode();
    int getApiErrorCode();
    int getSubCode();
    @Deprecated
    boolean isApiError();
    String getErrorMsg();
    String getDescription();
    Object getResult();
    String getALLResult();

    /**
     * Fallback error with no real request behind it: all three codes are -1, isApiError is false,
     * the result is null, and the three text getters return the same fixed message about
     * iHttpService.
     */
    class EmptyRequestError implements IRequestError {

        @Override
        public int getHttpErrorCode() {
            return -1;
        }

        @Override
        public int getApiErrorCode() {
            return -1;
        }

        @Override
        public int getSubCode() {
            return -1;
        }

        @Override
        public boolean isApiError() {
            return false;
        }

        @Override
        public String getErrorMsg() {
            return "iHttpService 为空";
        }

        @Override
        public String getDescription() {
            return "iHttpService 为空";
        }

        @Override
        public Object getResult() {
            return null;
        }

        @Override
        public String getALLResult() {
            return "iHttpService 为空";
        }
    }

}
