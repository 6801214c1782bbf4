/*
 * Feeds three onboarding slides to the image slider, where slide i pairs image[i] with the string
 * txt[i]. getCount uses the length of txt, so the two arrays must keep the same length and order
 * for each page to get its matching image and text.
 */
package com.example.shomvob_v3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.shomvob_v3.R;
import com.smarteist.autoimageslider.SliderViewAdapter;

public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SliderAdapterViewHolder>{

            Context context;

            int[] image = {
                    R.drawable.onboarding_image1,
                    R.drawable.onboarding_image2,
                    R.drawable.onboarding_image3
            };

            int[] txt = {
                    R.string.onboarding_text1,
                    R.string.onboarding_text2,
                    R.string.onboarding_text3
            };

            public SliderAdapter(Context context) {

                this.context = context;

            }
    @Override
    public SliderAdapterViewHolder onCreateViewHolder(ViewGroup parent) {

        // With a null parent, the layout_ attributes on the root of slider_layout are not applied.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.slider_layout, null);
        return new  SliderAdapterViewHolder(inflate);

    }

    @Override
    public void onBindViewHolder(SliderAdapterViewHolder viewHolder, final int position) {

        // The position indexes both arrays directly; getCount keeps it below 3.
        viewHolder.slideTitleImage.setImageResource(image[position]);
        viewHolder.slideText.setText(txt[position]);
    }

    @Override
    public int getCount() {
        return txt.length;
    }

    static class SliderAdapterViewHolder extends SliderViewAdapter.ViewHolder{

        View itemView;
        ImageView slideTitleImage;
        TextView slideText;

        public SliderAdapterViewHolder(View itemView) {
            super(itemView);
            slideTitleImage = itemView.findViewById(R.id.title_Image);
            slideText = itemView.findViewById(R.id.text_title);
            this.itemView = itemView;
        }
    }
}
