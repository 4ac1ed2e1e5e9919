/*
 * Keeps the pager's four fragments in a fixed array and in step with the fragments the pager
 * really shows. The superclass's instantiateItem finds a fragment already in the FragmentManager,
 * such as a restored one, or else adds the one getItem returns. The override then writes that
 * fragment back into the array and into fragmentBasket, so getItem and fragmentBasket readers
 * reach the live instance.
 */
package com.bridera.laundry.ui.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bridera.laundry.ui.fragment.AboutFragment;
import com.bridera.laundry.ui.fragment.AccountFragment;
import com.bridera.laundry.ui.fragment.BasketFragment;
import com.bridera.laundry.ui.fragment.ScanFragment;

/**
 * The pager's four pages in tab order: Scan, Basket, Account, About. getItem and fragmentBasket
 * return the fragments the pager shows, also after the FragmentManager restores them.
 */
public class LaundryBossPageAdapter extends FragmentPagerAdapter {

    public BasketFragment fragmentBasket = new BasketFragment();
    /**
     * fragmentBasket is declared first, so it is already set when this array is built and sits at
     * index 1.
     */
    private final Fragment[] fragments = {new ScanFragment(), fragmentBasket, new AccountFragment(), new AboutFragment()};

    public LaundryBossPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Without this write-back, after a restore the array and fragmentBasket would still hold
        // the instances made at construction, which the pager never attached.
        fragments[position] = fragment;
        if (fragment instanceof BasketFragment) {
            fragmentBasket = (BasketFragment) fragment;
        }
        return fragment;
    }
}
