package androidx.viewbinding;

import android.view.View;

/**
 * Stand-in for androidx.databinding:viewbinding, which is published only on Google's Maven
 * repository: PermissionX's generated dialog bindings implement it.
 */
public interface ViewBinding {
    View getRoot();
}
