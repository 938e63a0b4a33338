// Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview), which is not served here: a
// horizontal or vertical RecyclerView whose items the transformer scales by their distance from the
// centre.
package com.yarolegovich.discretescrollview;

public enum DSVOrientation { HORIZONTAL, VERTICAL }
