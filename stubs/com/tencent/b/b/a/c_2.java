// Stand-in for the fingerprint (Soter) SDK's key-preparation result: a code (0 for success) and its message.
package com.tencent.b.b.a;

public class c_2 {
    public int i_;
    public String j_;

    public c_2(int code, String message) {
        this.i_ = code;
        this.j_ = message;
    }

    public boolean a() {
        return i_ == 0;
    }

    @Override
    public String toString() {
        return "errCode: " + i_ + ", errMsg: " + j_;
    }
}
