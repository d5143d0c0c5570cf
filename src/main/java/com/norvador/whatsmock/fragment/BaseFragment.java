package com.norvador.whatsmock.fragment;

import android.support.v4.app.Fragment;

/**
 * Common base of the app's page fragments (home tabs and status pages).
 */
public class BaseFragment extends Fragment {
}
