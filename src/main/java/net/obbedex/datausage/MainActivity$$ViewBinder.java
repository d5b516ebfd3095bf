/*
 * Connects the tab layout, drawer, navigation view and pager of the main screen to the matching
 * MainActivity fields, and clears them again. bind finds each view by its required id, failing
 * with the quoted field description if it is absent, and casts it to the field's type. unbind
 * nulls the same four fields, so the activity no longer points to views it has let go.
 */
package net.obbedex.datausage;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import butterknife.ButterKnife;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // view is reused for every lookup, and each lookup is followed by its cast into the target
    // field.
    View view;
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tab_layout, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerLayout = finder.castView(view, R.id.drawer_layout, "field 'mDrawerLayout'");
    view = finder.findRequiredView(source, R.id.navigation_view, "field 'mNavView'");
    target.mNavView = finder.castView(view, R.id.navigation_view, "field 'mNavView'");
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
  }

  @Override
  public void unbind(T target) {
    target.mTabLayout = null;
    target.mDrawerLayout = null;
    target.mNavView = null;
    target.mViewPager = null;
  }
}
