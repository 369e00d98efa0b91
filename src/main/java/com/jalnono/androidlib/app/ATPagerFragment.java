/*
 * Hosts a ViewPager whose pages are supplied by the subclass through getCountFragment and
 * getItemFragment. The layout is inflated in onCreateView, and in onActivityCreated a nested
 * FragmentPagerAdapter is built on the child fragment manager and attached to the pager found by
 * its id.
 */
package com.jalnono.androidlib.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ATPagerFragment extends  ATFragment{
	private int pagerLayout;
	private int pagerId;
	private ViewPager pager;
	private PagerAdapter pagerAdapter;
	
	public ATPagerFragment(int pagerLayout, int pagerId){
		this.pagerLayout = pagerLayout;
		this.pagerId = pagerId;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(pagerLayout, container, false);
		return v;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    	// The child fragment manager keeps the page fragments nested inside this fragment.
    	pagerAdapter = new PagerAdapter(getChildFragmentManager(), this);
        // The pager is looked up in the activity's view hierarchy rather than this fragment's
        // view, so pagerId must resolve there or setAdapter fails on null.
        pager = (ViewPager) getActivity().findViewById(pagerId);
        pager.setAdapter(pagerAdapter);
    }
	
	public abstract int getCountFragment();
	
	public abstract Fragment getItemFragment(int i);
	
	/**
	 * Both getters return null until onActivityCreated has run.
	 */
	public PagerAdapter getPagerAdapter(){
		return pagerAdapter;
	}
	
	public ViewPager getViewPager(){
		return pager;
	}
	
	/**
	 * Static, holding an explicit reference to the pager fragment and forwarding the count and
	 * item calls to it.
	 */
	public static class PagerAdapter extends FragmentPagerAdapter {
		
		ATPagerFragment pagerFragment;
		
		public PagerAdapter(FragmentManager fm, ATPagerFragment pagerFragment) {
			super(fm);
			this.pagerFragment = pagerFragment;
		}

		@Override
		public int getCount() {
			return pagerFragment.getCountFragment();
		}

		@Override
		public Fragment getItem(int position) {
			return pagerFragment.getItemFragment(position);
		}
	}

}
