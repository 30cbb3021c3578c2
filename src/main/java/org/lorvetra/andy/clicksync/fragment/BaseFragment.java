/*
 * Base for fragments that report to a FragmentListener set by their newInstance.
 */
package org.lorvetra.andy.clicksync.fragment;

import android.app.Fragment;

import org.lorvetra.andy.clicksync.FragmentListener;

public abstract class BaseFragment extends Fragment {
    protected FragmentListener mFragmentListener;
}
