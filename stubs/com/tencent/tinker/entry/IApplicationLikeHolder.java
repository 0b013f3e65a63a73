// Stand-in for Tinker's IApplicationLikeHolder (not in the served tinker-android-lib): an application that holds its ApplicationLike.
package com.tencent.tinker.entry;

public interface IApplicationLikeHolder {
    ApplicationLike getApplicationLike();

    void setApplicationLike(Object applicationLike);
}
