/*
 * Empty fragment that adds nothing to BaseFragment.
 */
package com.renrador.android.fragment;

public class LogoFragment extends BaseFragment {
}
