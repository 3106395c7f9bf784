package com.selrator.yournews;

import androidx.fragment.app.Fragment;

/**
 * The Your News screen shown instead of the topics when the user must log in first.
 */
public class BlockForLoginFragment extends Fragment {
}
