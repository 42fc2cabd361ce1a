/*
 * Empty common base type for the app's support-library fragments.
 */
package com.norverio.hanyoyo.fragment;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
