// Stand-in for androidx.viewbinding (not on Maven Central): the binding's one method.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
