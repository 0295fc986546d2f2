/*
 * Serves an array of fragments to a ViewPager and shortens their tab titles; the page count comes
 * from titles, so fragments must hold at least that many entries.
 */
package com.obsanex.shinecloudapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {
    Fragment[] fragments;
    private List<String> titles;
    public FragmentAdapter(FragmentManager fm, Fragment[] fragments, List<String> titles){
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null title becomes empty, and one longer than 15 characters keeps its first 15 plus
        // "...", so a 20-character title becomes 18.
        String title = titles.get(position);
        if(title == null) {
            title = "";
        } else {
            if(title.length() > 15) {
                title = title.substring(0, 15) + "...";
            }
        }
        return title;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }
}
