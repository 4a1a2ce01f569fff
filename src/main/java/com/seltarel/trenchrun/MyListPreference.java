/*
 * Shows a preference dialog whose rows a subclass puts on the builder, and stores a row's entry
 * value as soon as the row is tapped. When the dialog opens, onPrepareDialogBuilder records the
 * stored value as the current selection and removes the positive button. onClick then maps the
 * tapped index to an entry value, offers it to the change listener, stores it if that listener
 * accepts it, and passes it to the row listener. Subclasses register that row listener through
 * setListItemClickListenerInternal, which replaces any earlier one.
 */
package com.seltarel.trenchrun;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A {@link ListPreference} whose subclasses supply the dialog's rows. Tapping a row stores its
 * value at once and tells the listener.
 */
public class MyListPreference extends ListPreference
{

	//********************************************************************************************************************
	// Interfaces
	//********************************************************************************************************************
	public interface OnListItemClickListener
	{
		/**
		 * This class always passes false for longTap. The call comes after the value has been
		 * offered to the change listener, whether or not that listener accepted it.
		 */
		void onListItemClick(String value, boolean longTap);
	}

	//********************************************************************************************************************
	// Instance Variables
	//********************************************************************************************************************
	private OnListItemClickListener mListItemClickListener;
	/**
	 * Null until a dialog has been prepared. It is set again when a row is tapped, even if the
	 * change listener rejects the value.
	 */
	private String mSelectedValue;

	//********************************************************************************************************************
	// Constructor
	//********************************************************************************************************************
	public MyListPreference(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	//********************************************************************************************************************
	// Instance Methods
	//********************************************************************************************************************
	/**
	 * @return The value chosen in the open dialog, or the stored one until a row is tapped.
	 */
	public String getSelectedValue()
	{
		return (mSelectedValue);
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		super.onClick(dialog, which);

		// a row was tapped rather than a button
		if (which >= 0)
		{
			// Row indexes line up with the entry values, so tapping row 1 of the values {"a", "b"}
			// selects "b".
			mSelectedValue = getEntryValues()[which].toString();
			if (callChangeListener(mSelectedValue))
			{
				setValue(mSelectedValue);
			}
			if (mListItemClickListener != null)
			{
				mListItemClickListener.onListItemClick(mSelectedValue, false);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * ListPreference's own version sets single choice items with its own click listener, which would replace the
	 * rows a subclass has set, so it is not called.
	 * </p>
	 */
	@Override
	protected void onPrepareDialogBuilder(final AlertDialog.Builder builder)
	{
		mSelectedValue = getValue();
		// a row click already stores the value, so there is nothing to confirm
		builder.setPositiveButton(null, null);
	}

	protected void setListItemClickListenerInternal(final OnListItemClickListener listener)
	{
		mListItemClickListener = listener;
	}

}
