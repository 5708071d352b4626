/*
 * Supplies a ViewPager with pages from two parallel lists, fragments and titles, filled by the add
 * methods. Titles are matched to fragments by index, so they line up only when every page is added
 * with addFragmentWithTitle.
 */
package com.valnono.health.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabFragmentAdapter extends FragmentPagerAdapter {

  private List<Fragment> fragments = new ArrayList<Fragment>();
  private List<String> titles = new ArrayList<String>();

  public TabFragmentAdapter(FragmentManager fm) {
    super(fm);
  }

  /**
   * add the Fragment
   */
  public void addFragment(Fragment fragment) {
    fragments.add(fragment);
  }

  /**
   * Adds to both lists together, so index i of titles stays the title of fragment i.
   */
  public void addFragmentWithTitle(Fragment fragment, String title) {
    fragments.add(fragment);
    titles.add(title);
  }

  @Override
  public long getItemId(int position) {
    // The id equals the position, so FragmentPagerAdapter finds an already created fragment by its
    // index.
    return position;
  }

  /**
   * get the items
   */
  @Override
  public Fragment getItem(int i) {
    return fragments.get(i);
  }

  /**
   * get the size of the fragments
   */
  @Override
  public int getCount() {
    return fragments.size();
  }

  @Override
  public int getItemPosition(Object object) {
    // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so it
    // rebuilds its pages.
    return POSITION_NONE;
  }


  @Override
  public CharSequence getPageTitle(int position) {
    // Throws IndexOutOfBoundsException for a position with no title; for example, with two
    // fragments but only one title, position 1 fails.
    return titles.get(position);
  }
}
