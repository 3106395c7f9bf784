package com.dorbeza.specialsection;

/**
 * The ad callbacks of the special section's ad views: the same callbacks as the older version's.
 */
public interface AdResponseCallbacks extends com.ixrovex.universalnews.contentdisplay.AdResponseCallbacks {
}
