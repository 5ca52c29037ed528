package com.evrovan.game.user.ui.normal;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Groups a mobile number as it is typed: "138 0013 8000". Readers remove the spaces.
 */
public class PhoneTextWatcher implements TextWatcher {
	private final EditText mEditText;

	public PhoneTextWatcher(EditText editText) {
		mEditText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Replacing the text runs the watchers once more; that pass finds the text grouped already.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String digits = s.toString().replace(" ", "");
		StringBuilder grouped = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			if (i == 3 || i == 7) {
				grouped.append(' ');
			}
			grouped.append(digits.charAt(i));
		}
		if (!grouped.toString().equals(s.toString())) {
			s.replace(0, s.length(), grouped);
			mEditText.setSelection(s.length());
		}
	}
}
