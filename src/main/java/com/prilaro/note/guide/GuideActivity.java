package com.prilaro.note.guide;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.prilaro.note.R;

/**
 * The help guide: a few pictures the user swipes through; the finish button on the last page
 * closes the guide.
 */
public class GuideActivity extends Activity {

	/**
	 * The page count comes from this array, and its last entry gets the finish button.
	 */
	private static final int[] GUIDE_IMAGES = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3, R.drawable.guide4 };

	private ViewPager guidePager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_guide);

		guidePager = (ViewPager) this.findViewById(R.id.guide_pager);
		guidePager.setAdapter(new GuidePagerAdapter());
	}

	/**
	 * One guide_fragment page per picture; only the last page shows the finish button.
	 */
	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return GUIDE_IMAGES.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page is inflated unattached because addView below attaches it; attaching it
			// twice would throw.
			View page = LayoutInflater.from(GuideActivity.this).inflate(R.layout.guide_fragment, container, false);
			ImageView imageView = (ImageView) page.findViewById(R.id.guide_image_view);
			imageView.setImageResource(GUIDE_IMAGES[position]);
			Button finishButton = (Button) page.findViewById(R.id.guide_finish);
			// With four pictures only position 3 shows the button; the earlier pages can only be
			// swiped.
			finishButton.setVisibility(position == GUIDE_IMAGES.length - 1 ? View.VISIBLE : View.GONE);
			finishButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the page view that instantiateItem added.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// This works because instantiateItem returns the page view itself as its key.
			return view == object;
		}
	}
}
