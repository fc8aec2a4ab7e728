/*
 * Fragment that adds nothing to BaseFragment; it only inherits behaviour.
 */
package com.renrador.android.fragment;

public class CompanyListFragment extends BaseFragment {
}
