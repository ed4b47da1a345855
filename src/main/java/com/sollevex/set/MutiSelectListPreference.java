package com.sollevex.set;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

import com.sollevex.main.R;

/**
 * The Class MutiSelectListPreference.
 */
public class MutiSelectListPreference extends ListPreference {

	/**
	 * Joins the selected entry values into the one persisted string, so no entry value may contain
	 * it.
	 */
	private static final String SEPARATOR = "u0fly_@#asdf*&_ylf0u";

	/**
	 * Instantiates a new muti select list preference.
	 * 
	 * @param context
	 *            the context
	 */
	public MutiSelectListPreference(Context context) {
		this(context, null);
	}

	@Override
	protected boolean persistString(String value) {
		return super.persistString(value);
	}

	/** The m clicked dialog entry indices. */
	private boolean[] mClickedDialogEntryIndices;

	/** The checked states as the dialog opened with them, put back when it is cancelled. */
	private boolean[] mCheckedBeforeDialog;

	/**
	 * Instantiates a new muti select list preference.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public MutiSelectListPreference(Context context, AttributeSet attrs) {

		super(context, attrs);

		// Sized from the entries array; one built in code without entries starts with none, and
		// setEntryValues sizes it.
		mClickedDialogEntryIndices = new boolean[getEntries() == null ? 0 : getEntries().length];

	}

	/**
	 * Sets the entry values and resets the checked states.
	 * 
	 * @param entryValues
	 *            the new entry values
	 */
	public void setEntryValues(CharSequence[] entryValues) {

		super.setEntryValues(entryValues);

		// Replacing the values also resets every checked state to false.
		mClickedDialogEntryIndices = new boolean[entryValues.length];

	}

	/**
	 * Sets the checked values.
	 * 
	 * @param sets
	 *            the new checked values
	 */
	public void setCheckedValues(boolean[] sets) {

		// A longer array than the entries throws ArrayIndexOutOfBoundsException. A shorter one
		// leaves the remaining states unchanged.
		int i = 0;

		for (boolean b : sets)

			mClickedDialogEntryIndices[i++] = b;

	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {

		CharSequence[] entryValues = getEntryValues();

		if (!positiveResult && mCheckedBeforeDialog != null) {
			mClickedDialogEntryIndices = mCheckedBeforeDialog;
		}

		if (positiveResult && entryValues != null) {

			StringBuffer value = new StringBuffer();

			for (int i = 0; i < entryValues.length; i++) {

				// The checked states are parallel to entryValues, index for index.
				if (mClickedDialogEntryIndices[i]) {
					value.append(entryValues[i]).append(SEPARATOR);
				}

			}


			setSummary(formatValue());

			// The listener sees the checked states, index for index. The stored value drops the
			// trailing separator: checking "1" and "3" stores "1", SEPARATOR, "3". With nothing
			// checked, the stored value stays as it was.
			if (callChangeListener(mClickedDialogEntryIndices)) {
				String joined=value.toString();
				if(joined.length()>0){
					setValue(joined.substring(0, joined.length() - SEPARATOR.length()));
				}
			}
		}
	}

	@Override
	protected void onBindView(View view) {
		setSummary(formatValue());
		super.onBindView(view);

	}

	/**
	 * Names come from week_day_list by checked index, each followed by a space. That array must be
	 * at least as long as the checked states.
	 */
	protected String formatValue() {
		String[] weeks = getContext().getResources().getStringArray(
				R.array.week_day_list);

		String value = "";
		for (int i = 0; i < mClickedDialogEntryIndices.length; i++) {
			if (mClickedDialogEntryIndices[i]) {
				value += weeks[i];
				value += " ";
			}
		}
		return value;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

		CharSequence[] entries = getEntries();

		CharSequence[] entryValues = getEntryValues();

		if (entries == null || entryValues == null

		|| entries.length != entryValues.length) {

			throw new IllegalStateException(

					"ListPreference requires an entries array and an entryValues array" +

							" which are both the same length");

		}

		// Restoring only sets states to true and never clears one that is already set.
		restoreCheckedEntries();
		mCheckedBeforeDialog = mClickedDialogEntryIndices.clone();

		builder.setMultiChoiceItems(entries, mClickedDialogEntryIndices,

		new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which, boolean val) {

				mClickedDialogEntryIndices[which] = val;

			}

		});

	}

	/**
	 * Returns null for null or empty input. split treats SEPARATOR as a regular expression, and
	 * the cast assumes the value is a String.
	 */
	public static String[] parseStoredValue(CharSequence val) {

		if (val != null&&!"".equals(val)) {

			return ((String) val).split(SEPARATOR);

		}

		else return null;

	}

	private void restoreCheckedEntries() {

		CharSequence[] entryValues = getEntryValues();

		String[] vals = parseStoredValue(getValue());


		if (vals != null) {
			for (int j = 0; j < vals.length; j++) {
				String val = vals[j].trim();
				for (int i = 0; i < entryValues.length; i++) {
					CharSequence entry = entryValues[i];
					if (entry.equals(val)) {
						mClickedDialogEntryIndices[i] = true;
						break;
					}
				}
			}

		}

	}

}
