package com.seltarel.trenchrun;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A specialized {@link MyListPreference} that allows for an image for each selectable list item.
 */
public class MyImageListPreference extends MyListPreference implements MyListPreference.OnListItemClickListener
{

	//********************************************************************************************************************
	// Custom Array Adapter
	//********************************************************************************************************************
	/**
	 * An {@link ArrayAdapter} for items with images and a text label.
	 */
	private final class CustomArrayAdapter extends ArrayAdapter<CharSequence>
	{

		//****************************************************************************************************************
		// Constructor
		//****************************************************************************************************************
		/**
		 * @param context Context used for inflating view layouts.
		 * @param resource Resource ID of the view layout to use.
		 * @param objects Array of items.
		 */
		public CustomArrayAdapter(final Context context, final int resource, final CharSequence[] objects)
		{
			super(context, resource, objects);
		}

		//****************************************************************************************************************
		// Instance Methods
		//****************************************************************************************************************
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent)
		{
			// inflate a view if one isn't already available
			if (convertView == null)
			{
				// Views are recycled, so everything below is set on every call. Otherwise a reused
				// view would keep the previous row's image and highlight.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.image_list_preference_item, parent,
					false);
			}

			// determine if the item is already selected
			final boolean highlight = (position == findIndexOfValue(getSelectedValue()));

			// configure the image
			final ImageView imageView = convertView.findViewById(R.id.list_preference_item_image);
			// Indexed by entry position, so the drawable array needs at least as many entries as
			// the list, in the same order. The image sits in the background, and the highlight is
			// drawn over it as the foreground.
			imageView.setBackgroundDrawable(mImageDrawables[position]);
			// Clearing the foreground on unselected rows removes a highlight left on a recycled
			// view.
			imageView.setImageDrawable(highlight ? mHighlightDrawable : null);

			// configure the text label
			final TextView textView = convertView.findViewById(R.id.list_preference_item_text);
			textView.setText(getItem(position).toString());

			// return the configured view
			return (convertView);
		}

	}

	//********************************************************************************************************************
	// Instance Variables
	//********************************************************************************************************************
	private CustomArrayAdapter mAdapter;
	private Drawable mHighlightDrawable;
	private Drawable[] mImageDrawables;

	//********************************************************************************************************************
	// Constructor
	//********************************************************************************************************************
	/**
	 * @param context Context that this preference is contained in.
	 * @param attrs AttributeSet from the parent for this preference.
	 */
	public MyImageListPreference(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);

		// This preference listens to its own item clicks, so the open list can be redrawn with the
		// highlight on the new selection.
		setListItemClickListenerInternal(this);
	}

	//********************************************************************************************************************
	// Instance Methods
	//********************************************************************************************************************
	@Override
	public void onListItemClick(final String value, final boolean longTap)
	{
		// notify the adapter to refresh itself
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Provides custom logic to prepare the dialog builder.
	 * </p>
	 */
	@Override
	protected void onPrepareDialogBuilder(final AlertDialog.Builder builder)
	{
		// determine if we have everything we need to configure the images
		if (mImageDrawables == null) { throw new IllegalStateException(
			"MyImageListPreference requires an image" + " drawables array."); }

		// configure an adapter to deal with images and labels
		mAdapter = new CustomArrayAdapter(getContext(), R.layout.image_list_preference_item, getEntries());
		// The adapter is rebuilt each time the dialog is prepared, so entries and images changed
		// in between are picked up.
		builder.setAdapter(mAdapter, this);

		// call super to finish up
		super.onPrepareDialogBuilder(builder);
	}

	/**
	 * Sets the selected highlight drawable by resource.
	 *
	 * @param drawable The resource ID of the drawable to use for the selected item highlight.
	 */
	public void setHighlightDrawable(final int drawable)
	{
		setHighlightDrawable(getContext().getResources().getDrawable(drawable));
	}

	/**
	 * Sets the selected highlight drawable.
	 *
	 * @param drawable The drawable to use for the selected item highlight.
	 */
	public void setHighlightDrawable(final Drawable drawable)
	{
		// While this is null, no row shows a highlight.
		mHighlightDrawable = drawable;
	}

	/**
	 * Sets the image drawable array by resource.
	 *
	 * @param resource The array resource containing the image drawable IDs to use.
	 */
	public void setImageDrawables(final int resource)
	{
		// load the drawables
		final TypedArray ids = getContext().getResources().obtainTypedArray(resource);
		// Every array entry must reference a drawable. An entry without a resource ID yields -1,
		// which getDrawable cannot resolve.
		final int count = ids.length();
		final Drawable[] drawables = new Drawable[count];
		for (int i = 0; i < count; i++)
		{
			final int id = ids.getResourceId(i, -1);
			drawables[i] = getContext().getResources().getDrawable(id);
		}
		// Recycled only after every ID has been read, since a TypedArray must not be used once
		// recycled.
		ids.recycle();

		// set the drawables
		setImageDrawables(drawables);
	}

	/**
	 * Sets the image drawable array.
	 *
	 * @param drawables The image drawables to use for each item in the list.
	 */
	public void setImageDrawables(final Drawable[] drawables)
	{
		// Must be set before the dialog is shown, because onPrepareDialogBuilder throws
		// IllegalStateException while this is null.
		mImageDrawables = drawables;
	}

}
