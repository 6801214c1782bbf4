/*
 * STAND-IN for com.smarteist.autoimageslider.SliderViewAdapter (smarteist's autoimageslider
 * library, not served by any repository this build can reach).
 * It is an androidx PagerAdapter: each page is a ViewHolder made by onCreateViewHolder(parent)
 * and filled by onBindViewHolder(holder, position); SliderView shows the pages in a ViewPager.
 * Members the app uses: getCount(), onCreateViewHolder(ViewGroup), onBindViewHolder(VH, int),
 * ViewHolder(View) and its itemView.
 */
package com.smarteist.autoimageslider;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class SliderViewAdapter<VH extends SliderViewAdapter.ViewHolder> extends PagerAdapter {

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH viewHolder, int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        VH holder = onCreateViewHolder(container);
        onBindViewHolder(holder, position);
        container.addView(holder.itemView);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(((ViewHolder) object).itemView);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object instanceof ViewHolder && ((ViewHolder) object).itemView == view;
    }
}
