// Stand-in for androidx.viewbinding (not served by the registries this build reaches): the interface a generated view binding implements.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {

    View getRoot();
}
