/*
 * Supplies the page count and tab titles from one title list and leaves each page's fragment to
 * the subclass's getItem, which must cover every title position.
 */
package com.evrovan.game.sdk.adpater;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 带标题的分页适配器，页面由 getItem 给出。
 * 页面不按 tag 复用，重新打开的界面总会经过 getItem 建出自己的页面。
 */
public abstract class SogouGamePagerAdapter extends FragmentStatePagerAdapter {

    private List<String> mTitles;

    public SogouGamePagerAdapter(FragmentManager fm, List<String> titles) {
        super(fm);
        mTitles = titles;
    }

    @Override
    public int getCount() {
        // The title count is the page count, so one title is needed per page.
        return mTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
