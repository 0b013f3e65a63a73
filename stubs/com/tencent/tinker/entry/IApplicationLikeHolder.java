// Stand-in for Tinker's IApplicationLikeHolder (com.tencent.tinker.entry), absent from the served tinker 1.9.14: an application that holds its ApplicationLike.
package com.tencent.tinker.entry;

public interface IApplicationLikeHolder {
    Object getApplicationLike();

    void setApplicationLike(Object applicationLike);
}
