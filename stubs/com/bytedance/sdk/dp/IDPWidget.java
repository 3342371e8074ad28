// Stand-in for the content SDK's widget handle: the fragment that shows it, and its controls.
package com.bytedance.sdk.dp;

import androidx.fragment.app.Fragment;

public interface IDPWidget {
    Fragment getFragment();

    /** Moves to the given 1-based episode. */
    void setCurrentDramaIndex(int index);

    void destroy();
}
