/*
 * Feeds a ViewPager three pages and keeps one field per page so that scan results can be routed to
 * the fragment at a given index. FragmentPagerAdapter asks getItem for a fragment only when its
 * FragmentManager does not already hold one for that position. That is why instantiateItem, not
 * getItem, finally decides which instance each field refers to.
 */
package com.dornera.weatherstationsetting.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * Three fixed pages: 0 dust, 1 hothouse, 2 weather station. All three fragments are created once
 * here and reused; after the activity is recreated, the ones the FragmentManager restores take
 * their place.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter{
    /**
     * getCount returns this value, which limits positions to 0..2, matching the cases in getItem,
     * instantiateItem and onActivityResult.
     */
    private final int PAGER_COUNT = 3;
    private Fragment_dust fg_dust = null;
    private Fragment_hothouse fg_hothouse = null;
    private Fragment_weatherstation fg_weatherstation = null;

    public MyFragmentPagerAdapter(FragmentManager fm) {
        super(fm);


        fg_dust = new Fragment_dust();
        fg_hothouse = new Fragment_hothouse();
        fg_weatherstation = new Fragment_weatherstation();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns the fragment the FragmentManager already holds for this position, or
        // otherwise the one from getItem; the matching field is updated to that object.
        Object obj = super.instantiateItem(container, position);
        // The fragment shown may be a restored one, so scan results are forwarded to it.
        switch (position) {
            case 0:
                fg_dust = (Fragment_dust) obj;
                break;
            case 1:
                fg_hothouse = (Fragment_hothouse) obj;
                break;
            case 2:
                fg_weatherstation = (Fragment_weatherstation) obj;
                break;
        }
        return obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // FragmentPagerAdapter's destroyItem detaches the fragment instead of removing it, so the
        // field still points at an instance that is reattached when the page comes back. The
        // println only logs the position.
        System.out.println("position Destory" + position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return fg_dust;
            case 1:
                return fg_hothouse;
            case 2:
                return  fg_weatherstation;
        }
        // Not reached for positions below getCount.
        return null;
    }

    /**
     * index is the page position. requestCode, resultCode and data are passed unchanged to that
     * fragment's onActivityResult. An index outside 0..2 matches no case and is ignored.
     */
    public void onActivityResult(int index,int requestCode, int resultCode,Intent data){
        switch (index) {
            case 0:
                fg_dust.onActivityResult(requestCode, resultCode, data);
                break;
            case 1:
                fg_hothouse.onActivityResult(requestCode, resultCode, data);
                break;
            case 2:
                fg_weatherstation.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public int getCount() {
        return PAGER_COUNT;
    }
}
