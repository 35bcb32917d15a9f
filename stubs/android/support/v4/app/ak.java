// Stand-in: support library 28.0.0 FragmentStatePagerAdapter under its shrunk name android.support.v4.app.ak.
// Each shrunk member maps onto the real one both ways: the pager calls the real method, which
// runs the shrunk override; a shrunk call runs the real behaviour.
// a(int) getItem, b() getCount,
// a(ViewGroup,int) instantiateItem, a(ViewGroup,int,Object) destroyItem, a(Object) getItemPosition,
// c(int) getPageTitle, a() saveState, a(Parcelable,ClassLoader) restoreState, a(ViewGroup) startUpdate,
// b(ViewGroup) finishUpdate, c() notifyDataSetChanged.
package android.support.v4.app;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.app.FragmentStatePagerAdapter;

public abstract class ak extends FragmentStatePagerAdapter {
    public ak(FragmentManager fm) {
        super(fm);
    }

    /** getItem(position) */
    public Fragment a(int position) {
        throw new AbstractMethodError("getItem");
    }

    @Override
    public Fragment getItem(int position) {
        return a(position);
    }

    /** getCount(); one of the two names is overridden. */
    public int b() {
        return getCount();
    }

    @Override
    public int getCount() {
        return b();
    }

    /** instantiateItem(container, position) */
    public Object a(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return a(container, position);
    }

    /** destroyItem(container, position, object) */
    public void a(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        a(container, position, object);
    }

    /** getItemPosition(object) */
    public int a(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public int getItemPosition(Object object) {
        return a(object);
    }

    /** getPageTitle(position) */
    public CharSequence c(int position) {
        return super.getPageTitle(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return c(position);
    }

    /** saveState() */
    public Parcelable a() {
        return super.saveState();
    }

    @Override
    public Parcelable saveState() {
        return a();
    }

    /** restoreState(state, loader) */
    public void a(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        a(state, loader);
    }

    /** startUpdate(container) */
    public void a(ViewGroup container) {
        super.startUpdate(container);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        a(container);
    }

    /** finishUpdate(container) */
    public void b(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        b(container);
    }

    /** notifyDataSetChanged() */
    public void c() {
        notifyDataSetChanged();
    }
}
