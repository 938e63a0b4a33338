// Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview), which is not served here: a
// horizontal or vertical RecyclerView whose items the transformer scales by their distance from the
// centre.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    /** position: -1 (one item before the centre) to 1 (one item after), 0 at the centre. */
    void transformItem(View item, float position);
}
