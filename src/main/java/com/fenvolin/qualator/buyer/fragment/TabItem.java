package com.fenvolin.qualator.buyer.fragment;

import android.os.Bundle;

/**
 * One tab of a {@link PagerTabFragment} or a {@code PagerTabActivity}: its title, the fragment class
 * that the tab's page shows and the arguments that the page gets.
 */
public class TabItem {
    public String title;
    public Class<?> fragmentClass;
    public Bundle args;
}
