package com.dornera.weatherstationsetting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.dornera.weatherstationsetting.fragment.MyFragmentPagerAdapter;
import com.dornera.weatherstationsetting.net.UdpHelper;

/**
 * The three device pages in a ViewPager. Starts the receive thread for the device's replies and
 * hands scan results on to the page that is showing.
 */
public class MainActivity extends FragmentActivity {
    private ViewPager viewPager;
    private MyFragmentPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UdpHelper.getInstance().startListen();
        setContentView(R.layout.activity_main);
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pagerAdapter.onActivityResult(viewPager.getCurrentItem(), requestCode, resultCode, data);
    }
}
