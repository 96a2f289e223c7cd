// Stand-in for androidx.viewbinding.ViewBinding (not served here), written from the binding classes' calls.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
