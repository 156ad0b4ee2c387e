/*
 * Shows a four-page guide: the inner pager adapter pairs an image and a caption by position on
 * each page, the icon indicator follows the pager, and the button closes the screen. It opens from
 * the guideline row on the settings screen.
 */
package pelrafen.tool.instasave;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.viewpagerindicator.IconPageIndicator;

public class ShowcaseActivity extends Activity {

    @BindView(R.id.showcase_viewpager)
    ViewPager mPager;
    @BindView(R.id.showcase_indicator)
    IconPageIndicator mIndicator;
    @BindView(R.id.gotit_button)
    TextView gotitButton;

    ShowcasePagerAdapter adapter;

    class ShowcasePagerAdapter extends PagerAdapter implements com.viewpagerindicator.IconPagerAdapter {

        /**
         * images and titles are read at the same position, while getCount uses only images.length,
         * so both arrays must keep the same length.
         */
        int images[] = {R.drawable.android_showcase1, R.drawable.android_showcase2, R.drawable.android_showcase3, R.drawable.android_showcase4};
        int titles[] = {R.string.showcase_guide_1, R.string.showcase_guide_2, R.string.showcase_guide_3, R.string.showcase_guide_4};
        LayoutInflater inflater;
        Context context;

        public ShowcasePagerAdapter(Context c) {
            context = c;
            inflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own inflated view, returned from instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inflated without a parent and then added to the container, and
            // destroyItem removes the same view.
            View view = LayoutInflater.from(context).inflate(R.layout.showcase_item_layout, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.showcase_item_imageView);
            TextView textView = (TextView) view.findViewById(R.id.showcase_item_textview);
            imageView.setImageResource(images[position]);
            textView.setText(titles[position]);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getIconResId(int position) {
            // Every page shows the same indicator icon.
            return R.drawable.indicator_showcase;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showcase);
        ButterKnife.bind(this);
        // The adapter gets the application context, which it uses only to inflate pages and set
        // resources.
        adapter = new ShowcasePagerAdapter(getApplicationContext());
        mPager.setAdapter(adapter);
        mIndicator.setViewPager(mPager);

        gotitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
