/*
 * An empty Fragment subclass that adds nothing to the Android Fragment base.
 */
package com.fenvolin.qualator.buyer.fragment.myhomepage;

import androidx.fragment.app.Fragment;

public class BaseMyHomePageFragment extends Fragment{

}
