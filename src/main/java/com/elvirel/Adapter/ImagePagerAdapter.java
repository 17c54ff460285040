package com.elvirel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvirel.Activity.Common.GalleryDetailsActivity;
import com.elvirel.Activity.Hotels.HotelGalleryTabActivity;
import com.elvirel.Decorations.LogoLoader;
import com.elvirel.Model.Hotels.ResponseHotelImages;
import com.elvirel.R;

import java.util.ArrayList;
import java.util.List;

// Page adapter to show multiple images in scrollable view pages
public class ImagePagerAdapter extends PagerAdapter {

	// Data variables
	public List<String> images, imageUrls;
	/**
	 * This is read only in the "Hotels" click branch and cast to ResponseHotelImages[] there, so
	 * it must hold that array type. The constructor does not set it.
	 */
	public Object[] hotelImages;
	private Context context;
	private LogoLoader loader;
	private int imageWidth, imageHeight;
	private boolean clickable;
	private String section, title;

	// Constructor
	public ImagePagerAdapter(Context c, List<String> urls, boolean onClick,
			String sect, String titl, int width, int height) {
		super();
		context = c;
		imageUrls = urls;
		imageWidth = width;
		imageHeight = height;
		clickable = onClick;
		section = sect;
		title = titl;
		loader = new LogoLoader(c);
	}

	/**
	 * The inflated LinearLayout is returned as the page key. destroyItem and isViewFromObject cast
	 * it back, so the returned object must stay that layout.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflate the view for image
		LinearLayout itemView = (LinearLayout) View.inflate(context,
				R.layout.list_item_viewpager, null);
		// Get the image view
		ImageView imageView = (ImageView) itemView
				.findViewById(R.id.img_viewpager);

		// Check whether to set custom height
		if (imageHeight > 0) {
			// Only positive heights override the layout height. requestLayout makes the change
			// take effect on a view that already has params.
			imageView.getLayoutParams().height = imageHeight;
			imageView.requestLayout();
		}
		// Load image from URL
		loader.loadUrlLogo(imageView, imageUrls.get(position), imageWidth);

		// Add it to the view pager
		((ViewPager) container).addView(itemView);

		// Check whether to bind click event
		if (clickable) {
			// Scale the image to center and put click for bigger view
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The listener casts context to Activity, so a clickable adapter needs an Activity
			// context.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Check for section
					if (section.equals("Hotels")) {
						// Get images data
						ResponseHotelImages[] details = (ResponseHotelImages[]) hotelImages;
						if (details != null && details.length > 0) {
							// Go to detail activity
							Intent intent = new Intent(
									(Activity) context,
									HotelGalleryTabActivity.class);
							// Each section sends its own data type under the same "Images" key: an
							// array for hotels, an ArrayList for activities.
							intent.putExtra("Images", details);
							intent.putExtra("Title", title);
							((Activity) context).startActivity(intent);
						} else
							return;
					} else if (section.equals("Activities")) {
						// Check for empty images
						if (images != null && images.size() > 0) {
							// Go to detail activity
							Intent intent = new Intent(
									(Activity) context,
									GalleryDetailsActivity.class);
							// The cast uses the Serializable putExtra overload. Passing a List
							// that is not an ArrayList throws ClassCastException.
							intent.putExtra("Images", (ArrayList<String>) images);
							intent.putExtra("Title", title);
							((Activity) context).startActivity(intent);
						} else
							return;
					} else {
						// An unknown section or empty image data returns early. This also skips
						// overridePendingTransition, which only follows a started activity.
						return;
					}

					((Activity) context).overridePendingTransition(
							R.anim.activity_open_translate,
							R.anim.activity_close_scale);
				}
			});
		}

		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Remove the object from the view pager
		((ViewPager) container).removeView((LinearLayout) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Check for compatible data
		return view == ((LinearLayout) object);
	}

	/**
	 * The page count follows imageUrls, not images or hotelImages.
	 */
	@Override
	public int getCount() {
		// Return the current size
		return imageUrls.size();
	}
}
