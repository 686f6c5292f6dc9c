/*
 * Static helpers for EditText fields: fixEditTextBug turns off long-click on a few device models,
 * resizes the hint and installs the character filter from setInputFilter; two methods show or hide
 * the soft keyboard; and showInputLenthMethop adds a watcher that cleans the text and trims it to
 * a maximum length with a toast. None keep state between calls.
 */
package com.albevia.budiu.framework.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.albevia.budiubutton.R;

public class EditUtil {
	public static void fixEditTextBug(EditText edt) {
		if (edt != null) {
			// Because && binds tighter than ||, the empty-name guard covers only the first three
			// models and the last is tested on its own; equalsIgnoreCase returns false for a null
			// argument, so a null device name does not throw.
			if (!TextUtils.isEmpty(Build.DEVICE)
					&& ("M9".equalsIgnoreCase(Build.DEVICE)
							|| "MX".equalsIgnoreCase(Build.DEVICE) || "mx2"
								.equalsIgnoreCase(Build.DEVICE))
					|| "mx4pro".equalsIgnoreCase(Build.DEVICE)) {
				edt.setLongClickable(false);
			}
			if (edt.getHint() != null) {
				SpannableString ss = new SpannableString(edt.getHint());
				// The hint is copied into a spannable and covered end to end by a 14 size span;
				// the true argument makes that size device-independent pixels.
				AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
				ss.setSpan(ass, 0, ss.length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				edt.setHint(new SpannableString(ss));
			}
			edt.setCursorVisible(true);
			edt.setHintTextColor(Color.GRAY);
			setInputFilter(edt);
		}
	}

	/**
	 * Same as the method above, with the hint size taken from size instead of 14.
	 */
	public static void fixEditTextBug(EditText edt, int size) {
		if (edt != null) {
			if (!TextUtils.isEmpty(Build.DEVICE)
					&& ("M9".equalsIgnoreCase(Build.DEVICE)
							|| "MX".equalsIgnoreCase(Build.DEVICE) || "mx2"
								.equalsIgnoreCase(Build.DEVICE))
					|| "mx4pro".equalsIgnoreCase(Build.DEVICE)) {
				edt.setLongClickable(false);
			}
			if (edt.getHint() != null) {
				SpannableString ss = new SpannableString(edt.getHint());
				AbsoluteSizeSpan ass = new AbsoluteSizeSpan(size, true);
				ss.setSpan(ass, 0, ss.length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				edt.setHint(new SpannableString(ss));
			}
			edt.setCursorVisible(true);
			edt.setHintTextColor(Color.GRAY);
			setInputFilter(edt);
		}
	}

	public static void hideInputMethod(Context cnt, EditText edt) {
		if (edt != null) {
			try {
				// Any failure, such as a null context, is caught and printed, so the call does not
				// throw.
				InputMethodManager imm = (InputMethodManager) cnt
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void showInputMethod(Context cnt,EditText edt){
		if (edt != null) {
			try{
				InputMethodManager inputManager = (InputMethodManager)
				edt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edt, 0);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void setInputFilter(EditText edt) {
		if (edt != null) {
			// setFilters replaces the whole filter array, so any filter set before, such as a
			// length limit from the layout, stops applying.
			edt.setFilters(new InputFilter[] { new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					StringBuffer buffer = new StringBuffer();
					for (int i = start; i < end; i++) {
						char codePoint = source.charAt(i);
						if (codePoint == 55356 || codePoint == 55357||// 去除emoji表情
								codePoint == 10060||codePoint == 9749||codePoint == 9917 ||codePoint == 10067 || 
								codePoint == 10024 || codePoint == 11088 || 
								codePoint == 9889 ||codePoint == 9729 || codePoint == 11093||codePoint == 9924) {
								// A matching surrogate lead also skips the char after it, so two-char
								// sequences are dropped as a pair. A match at the last position
								// drops only itself.
								if (codePoint == 55356 || codePoint == 55357) {
									i++;
								}
						} else {
							buffer.append(codePoint);
						}
					}
					CharSequence sequence;
					// Spans are copied only when nothing was removed; for example, "a" followed by
					// a two-char sequence with a matching lead gives source length 3 but buffer
					// length 1, so plain "a" is returned without spans.
					if (source instanceof Spanned && buffer.length() == end - start) {
						SpannableString str = new SpannableString(buffer);
						TextUtils.copySpansFrom((Spanned) source, start, end,
								null, str, 0);
						sequence = str;
					} else {
						sequence = buffer;
					}
					return sequence;
				}
			} });
		}
	}
	/**
	 * edt and mdialog must not be null. Each change runs StringFilteUtil.stringFilter over the
	 * whole text and rewrites it if anything changed; the setText calls here re-enter this same
	 * watcher, which settles once the text is unchanged and within the limit.
	 */
	public static void showInputLenthMethop(final EditText edt, final DialogUtils mdialog, final int mMaxLenth) {
		edt.addTextChangedListener(new TextWatcher() {
			int mCount;
			int mEnd;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mCount = before+count;
				String editable = edt.getText().toString();
				String str = StringFilteUtil.stringFilter(editable);
				if (!editable.equals(str)) {
					edt.setText(str);
				}
				// The cursor is forced to the end and mCount ends as the current length, which
				// afterTextChanged compares with the limit.
				edt.setSelection(edt.length());
				mCount = edt.length();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (mCount>mMaxLenth) {
					mEnd = edt.getSelectionEnd();
					mdialog.showToast(R.string.input_lenth);
					// With the cursor at the end, mEnd equals the length, so for mMaxLenth 10 and
					// 12 chars delete(10, 12) keeps the first 10.
					s.delete(mMaxLenth, mEnd);
					edt.setText(s.toString());
				}
			}
		});
	}
}
