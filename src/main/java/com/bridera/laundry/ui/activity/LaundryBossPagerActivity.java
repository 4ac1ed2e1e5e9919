/*
 * Runs a four-page tab screen in which a TabLayout and a ViewPager stay in step. Picking a tab
 * moves the pager. Each page change selects the matching tab and then sets the toolbar up arrow,
 * the custom back icon, the basket badge and the basket label colour for the page now shown. Scan
 * and account pages can show nested sub-screens, and the back icon and the system back key pop
 * those first. With nothing to pop, back asks to log out, which clears stored session data and
 * restarts at the login screen.
 */
package com.bridera.laundry.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bridera.laundry.BaseApplication;
import com.bridera.laundry.R;
import com.bridera.laundry.ui.adapter.LaundryBossPageAdapter;
import com.bridera.laundry.ui.fragment.AccountFragment;
import com.bridera.laundry.ui.fragment.BasketFragment;
import com.bridera.laundry.ui.fragment.FragmentChangeAddress;
import com.bridera.laundry.ui.fragment.FragmentChangeEmail;
import com.bridera.laundry.ui.fragment.FragmentChangeName;
import com.bridera.laundry.ui.fragment.FragmentChangePassword;
import com.bridera.laundry.ui.fragment.FragmentChangePhoneNumber;
import com.bridera.laundry.ui.fragment.FragmentDryerCycleSetup;
import com.bridera.laundry.ui.fragment.FragmentWasherCycleSetup;
import com.bridera.laundry.ui.fragment.ScanFragment;
import com.google.android.material.tabs.TabLayout;

/**
 * Reads and clears basket and session data through the setters and getters inherited from
 * BaseActivity, so those values outlive this screen.
 */
public class LaundryBossPagerActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    private static final int REQUEST_CAMERA_PERMISSIONS = 2;
    private TabLayout tabLayout;
    LaundryBossPageAdapter mLaundryBossPageAdapter;
    public ViewPager mViewPager;
    /**
     * Custom tab view holding the basket count badge and the basket label; it is inflated once and
     * installed on the basket tab only after the basket first holds items.
     */
    private ConstraintLayout tabOne;
    private TextView basketCount, basket;
    Animation animationEnlarge, animationShrink;
    private ActionBar mActionBar;
    private ImageView mIvBackIcon;

    /**
     * Matches the order in which initView adds tabs: 0 scan, 1 basket, 2 account, 3 about.
     */
    public static final int BASKET_TAB = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and the translucent flag cleared for
        // setStatusBarColor to take effect; the API only exists from Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.new_blue_text_color));
        }
        // The layout must be set before initView, which looks up the toolbar, tabs and pager from
        // it.
        setContentView(R.layout.easypay_viewpager);
        initView();
    }

    private void initView() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // Not null here because a toolbar was installed just above; title and home icon are hidden
        // so only the layout's own content and the optional up arrow show.
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);

        mIvBackIcon = findViewById(R.id.ivBack);

        // Inflated with no parent, so these text views are detached until setCustomView places
        // tabOne on the basket tab.
        tabOne = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        basketCount = tabOne.findViewById(R.id.txtvwBasketCount);
        basket = tabOne.findViewById(R.id.txtvwBasket);

        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_scan));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_basket));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_account));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_about));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        mLaundryBossPageAdapter = new LaundryBossPageAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.pager_easypay);
        mViewPager.setAdapter(mLaundryBossPageAdapter);
        // With four pages, a limit of 4 keeps every other page alive while one is shown, so later
        // instantiateItem lookups reach pages that are still attached.
        mViewPager.setOffscreenPageLimit(4);

        animationEnlarge = AnimationUtils.loadAnimation(this, R.anim.enlarge);
        animationShrink = AnimationUtils.loadAnimation(this, R.anim.shrink);

        animationEnlarge.setAnimationListener(animationEnlargeListener);
        animationShrink.setAnimationListener(animationShrinkListener);

        // Any basket left over from an earlier session is emptied on entry, so the badge starts
        // hidden.
        if (getBasketItem().size() > 0) {
            clearBasketItem();
        }

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            private int currentPosition = 0;

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip in step after a swipe; the resulting onTabSelected calls
                // setCurrentItem with the page already current, so the two listeners do not keep
                // re-triggering each other.
                tabLayout.getTabAt(position).select();

                Log.e("Tabs", "Backstack size: " + getSupportFragmentManager().getBackStackEntryCount());

                // The back icon is shown only on the scan page while a washer or dryer cycle setup
                // fragment fills the fragment_scan_home container of the activity's fragment
                // manager.
                if (position == 0) {
                    Fragment pageFragment = (Fragment) mViewPager.getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem());

                    if (pageFragment instanceof ScanFragment) {
                        Fragment subFragment = pageFragment.getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_scan_home);
                        if (subFragment instanceof FragmentWasherCycleSetup || subFragment instanceof FragmentDryerCycleSetup) {
                            setBackIconVisibility(true);
                        } else {
                            setBackIconVisibility(false);
                        }
                    } else {
                        setBackIconVisibility(false);
                    }
                } else {
                    setBackIconVisibility(false);
                }

                // Entering the scan page resets its scan button, hides the up arrow, stops the
                // badge animation and greys the basket label.
                if (position == 0) { // reset button on enter

                    Fragment pageFragment = (Fragment) mViewPager.getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem());

                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_scan_home);
                    if (fragment instanceof ScanFragment) {
                        ((ScanFragment) pageFragment).setBtnScan();
                    }
                    if (fragment == null) {
                        ((ScanFragment) pageFragment).setBtnScan();
                    }
                    showHomeAsUp(false);

                    basketCount.clearAnimation();
                    basket.setTextColor(ContextCompat.getColor(LaundryBossPagerActivity.this, R.color.grey_start));
                }

                if (position == BASKET_TAB) {
                    // Asks the adapter for the basket page, refreshes its card, then recounts the
                    // badge; onUnselected is called on the adapter's own fragmentBasket field
                    // before the label turns blue.
                    BasketFragment basketFragment = (BasketFragment) mLaundryBossPageAdapter.getItem(position);
                    basketFragment.updateCard();
                    showHomeAsUp(false);
                    updateBasketSize();

                    mLaundryBossPageAdapter.fragmentBasket.onUnselected();

                    basket.setTextColor(ContextCompat.getColor(LaundryBossPagerActivity.this, R.color.new_blue_text_color));
                }

                // On the account page the up arrow follows its child container: shown for any
                // change-detail screen, hidden when the container is empty, and shown when the
                // page is not an AccountFragment at all.
                if (position == 2) {
                    Fragment pageFragment = (Fragment) mViewPager.getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem());
                    boolean isAccountFragment = pageFragment instanceof AccountFragment;

                    if (isAccountFragment) {
                        basketCount.clearAnimation();
                        basket.setTextColor(ContextCompat.getColor(LaundryBossPagerActivity.this, R.color.grey_start));
                    }

                    if (isAccountFragment) {
                        AccountFragment accountFragment = (AccountFragment) mViewPager.getAdapter().instantiateItem(mViewPager, 2);
                        Fragment fragment = accountFragment.getChildFragmentManager().findFragmentById(R.id.fragment_account);

                        //Checks to update the menu on enter
                        if (fragment instanceof FragmentChangeEmail ||
                                fragment instanceof FragmentChangePassword ||
                                fragment instanceof FragmentChangeName ||
                                fragment instanceof FragmentChangePhoneNumber ||
                                fragment instanceof FragmentChangeAddress) {
                            showHomeAsUp(true);
                        }
                        if (fragment == null) {
                            showHomeAsUp(false);
                        }
                    } else {
                        showHomeAsUp(true);
                    }
                }

                // The about page never shows the up arrow and greys the basket label.
                if (position == 3) {
                    showHomeAsUp(false);

                    basketCount.clearAnimation();
                    basket.setTextColor(ContextCompat.getColor(LaundryBossPagerActivity.this, R.color.grey_start));
                }

                currentPosition = position;
            }
        });


        tabLayout.addOnTabSelectedListener(this);

        mIvBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always checks page 0, since the back icon is only made visible on the scan page.
                updateBackIcon(true, 0);
            }
        });
    }

    /**
     * Leaves the scan page as it was before cycle setup and does nothing unless the fragment at
     * page holds a washer or dryer setup screen. Callers that have already popped the setup screen
     * themselves pass isPopBack false to reset only the icons and colours.
     */
    public void updateBackIcon(boolean isPopBack, int page) {

        Fragment pagerFrag = (Fragment) mViewPager.getAdapter().instantiateItem(mViewPager, page);

        boolean isScanFragment = pagerFrag instanceof ScanFragment;
        if (isScanFragment) {

            Fragment subFragment = pagerFrag.getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_scan_home);

            if (subFragment instanceof FragmentWasherCycleSetup || subFragment instanceof FragmentDryerCycleSetup) {

                // The immediate pop runs synchronously, so the previous fragment is back in the
                // container before the button and toolbar are reset.
                if (isPopBack)
                    pagerFrag.getActivity().getSupportFragmentManager().popBackStackImmediate();

                setBackIconVisibility(false);

                if (isScanFragment) {
                    ((ScanFragment) pagerFrag).setBtnScan();
                }
                if (pagerFrag == null) {
                    ((ScanFragment) pagerFrag).setBtnScan();
                }
                showHomeAsUp(false);

                basketCount.clearAnimation();
                basket.setTextColor(ContextCompat.getColor(LaundryBossPagerActivity.this, R.color.grey_start));
            }
        }
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Every tab change, whether tapped or set through selectPage, ends here and moves the
        // pager, which then runs the page-change listener.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        //Not implemented
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        //Not implemented
    }

    public void setBackIconVisibility(boolean showBack) {
        // INVISIBLE rather than GONE keeps the icon's space, so the toolbar layout does not shift
        // when it toggles.
        mIvBackIcon.setVisibility(showBack ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Going through the tab rather than the pager means onTabSelected and the page listener both
     * run; an index outside 0 to 3 gives a null tab.
     */
    public void selectPage(int pageIndex) {
        tabLayout.getTabAt(pageIndex).select();
    }

    public void showHomeAsUp(boolean show) {
        // The indicator is set on every call so the up arrow always uses the app's ic_back
        // drawable.
        mActionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        mActionBar.setDisplayHomeAsUpEnabled(show);
        Log.e("Actionbar", "home as up? " + show);
    }

    /**
     * Back is handled in a fixed order: first a cycle setup screen on the scan page, then a
     * change-detail screen on the account page, and only then the logout prompt.
     * super.onBackPressed is never called, so back alone never closes this activity.
     */
    @Override
    public void onBackPressed() {
        Fragment pagerFrag = (Fragment) mViewPager.getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem());

        boolean isScanFragment = pagerFrag instanceof ScanFragment;

        if (isScanFragment) {
            Fragment subFragment = pagerFrag.getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_scan_home);

            if (subFragment instanceof FragmentWasherCycleSetup || subFragment instanceof FragmentDryerCycleSetup) {

                // Same steps as updateBackIcon with a pop; the return keeps the account check and
                // logout prompt from running.
                pagerFrag.getActivity().getSupportFragmentManager().popBackStackImmediate();

                setBackIconVisibility(false);

                if (isScanFragment) {
                    ((ScanFragment) pagerFrag).setBtnScan();
                }
                if (pagerFrag == null) {
                    ((ScanFragment) pagerFrag).setBtnScan();
                }
                showHomeAsUp(false);

                basketCount.clearAnimation();
                basket.setTextColor(ContextCompat.getColor(LaundryBossPagerActivity.this, R.color.grey_start));
                return;
            }
        }

        // Page 2 is looked up whatever page is current, so an open change-detail screen on the
        // account page is popped even while another tab is showing.
        AccountFragment accountFragment = (AccountFragment) mViewPager.getAdapter().instantiateItem(mViewPager, 2);
        Fragment subFragment = accountFragment.getChildFragmentManager().findFragmentById(R.id.fragment_account);

        if (subFragment instanceof FragmentChangeEmail ||
                subFragment instanceof FragmentChangePassword ||
                subFragment instanceof FragmentChangeName ||
                subFragment instanceof FragmentChangePhoneNumber ||
                subFragment instanceof FragmentChangeAddress) {
            // Unlike the scan path, this pop is asynchronous and is queued on the account
            // fragment's child manager.
            accountFragment.getChildFragmentManager().popBackStack();
            showHomeAsUp(false);
        } else {
            // Nothing left to pop, so back asks for confirmation; OK logs out and Cancel only
            // closes the dialog.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setPositiveButton(getString(R.string.account_dialog_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    logout();
                    dialog.dismiss();
                }
            });
            alert.setNegativeButton(getString(R.string.account_dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.setTitle(getString(R.string.app_name));
            alert.setMessage(getString(R.string.logout_dialog_content));
            alert.show();
        }
    }

    public void updateBasketSize() {
        // Posting to the UI thread lets callers outside the main thread refresh the badge; on the
        // main thread the runnable runs at once.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getBasketItem().isEmpty()) {
                    // Once installed, the custom basket tab stays in place when the basket
                    // empties; only the count view is hidden.
                    basketCount.setVisibility(View.GONE);
                    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                } else {
                    basketCount.setVisibility(View.VISIBLE);
                    tabLayout.getTabAt(BASKET_TAB).setCustomView(tabOne);
                    // Example: with three basket items the badge reads "3" and plays the enlarge
                    // animation on each refresh.
                    basketCount.setText(String.valueOf(getBasketItem().size()));
                    basketCount.startAnimation(animationEnlarge);
                }
            }
        });
    }

    Animation.AnimationListener animationEnlargeListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    Animation.AnimationListener animationShrinkListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Clears the session token, card, profile, loyalty, wallets, basket and the application's card
     * fee percentage before leaving, so the next login starts with no stored data.
     */
    public void logout() {
        setUserSessionToken(null);
        setCreditCard(null);
        setProfile(null);
        setLoyalty(null);
        setUserWallets(null);
        clearBasketItem();
        ((BaseApplication) getApplicationContext()).clearCardFeePercentage();
        finish();

        Intent i = new Intent(this, LoginActivity.class);
        // CLEAR_TASK with NEW_TASK starts login on a fresh task, removing every activity behind it
        // so back cannot return to this screen.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
}
