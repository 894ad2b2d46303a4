/*
 * Offers email-address completion on an AutoCompleteTextView. attachCompletion installs a Watcher
 * both as the text listener and as the view's tag, and detachCompletion later reads that tag back
 * to remove it. The Watcher compares the text before and after each edit. When an edit adds the
 * first '@', it fills the view's adapter with the part before the '@' joined to each fixed domain
 * suffix and shows the drop-down; text without any '@' hides it.
 */
package com.baidu.platformsdk.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.baidu.platformsdk.resource.ResourceUtils;

/**
 * 自动补全工具类
 *
 */
public class AutoCompleteUtils {
	/**
	 * Suggestions appear in this order, and candidates is sized from this array, so adding a
	 * suffix needs no other change.
	 */
	static final String[] emailSuffixes = new String[] { "@qq.com", "@163.com", "@126.com", "@sina.com", "@sohu.com", "@gmail.com" };

	private static class Watcher implements TextWatcher {
		/**
		 * Set by beforeTextChanged so that onTextChanged can tell whether the current edit
		 * introduced the '@'.
		 */
		boolean hadAtSign = false;
		private AutoCompleteTextView completionView;
		/**
		 * Reused for every adapter rebuild; its length always equals emailSuffixes.length.
		 */
		private String[] candidates = null;

		public Watcher(AutoCompleteTextView completionView) {
			this.completionView = completionView;
			this.completionView.setDropDownHeight(completionView.getContext()
					.getResources()
					.getDimensionPixelSize(ResourceUtils.getDimen(completionView.getContext(), "bdp_account_autocomplete_drop_height")));
			candidates = new String[emailSuffixes.length];
		}

		public void contributeAdapter(String mailPrefix) {
			if(mailPrefix != null && mailPrefix.length() != 0){
				int endPos = mailPrefix.indexOf('@');
				mailPrefix = endPos > 0 ? mailPrefix.substring(0, endPos) : mailPrefix;
				
				for (int i = 0; i < candidates.length; i++) {
					candidates[i] = mailPrefix + emailSuffixes[i];
				}
				// A new adapter is created on each call, but it wraps the same candidates array.
				completionView.setAdapter(new ArrayAdapter<String>(completionView.getContext(), ResourceUtils.getLayoutId(completionView.getContext(),
						"bdp_adapter_account_email_item"), candidates));
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			hadAtSign = s.toString().indexOf("@") != -1;

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			boolean hasAtSign = s.toString().indexOf("@") != -1;
			// Only the change from no '@' to some '@' rebuilds the list, so further typing after
			// the '@' keeps the existing suggestions.
			if (!hadAtSign && hasAtSign) {
				contributeAdapter(s.toString());
				completionView.showDropDown();
				// If the view is not focused, the drop-down that was just shown is closed again.
				if (!completionView.isFocused()) {
					completionView.dismissDropDown();
				}
			} else if (hasAtSign) {
				String text = s.toString();
				int atPosition = text.indexOf('@');
				if (text.length() == 0) {
					completionView.setAdapter((ArrayAdapter<String>) null);
					completionView.dismissDropDown();
				} else if (atPosition < 0) {
					contributeAdapter(s.toString());
				}

			} else {
				// No '@' is left in the text, so the suggestions are hidden.
				completionView.dismissDropDown();
			}
		}

	}

	/**
	 * 绑定自动补全
	 */
	public static void attachCompletion(EditText completionView) {
		if (completionView == null)
			return;
		if (!(completionView instanceof AutoCompleteTextView))
			return;

		AutoCompleteTextView autoCompleteView = (AutoCompleteTextView) completionView;
		autoCompleteView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		Watcher w = new Watcher(autoCompleteView);
		autoCompleteView.addTextChangedListener(w);
		// detachCompletion finds this watcher through the tag and casts it to Watcher.
		autoCompleteView.setTag(w);

		// Seeds suggestions from text already present, because the watcher only reacts to later
		// edits.
		w.contributeAdapter(autoCompleteView.getText().toString());
		return;
	}

	/**
	 * 解绑自动补全
	 */
	public static void detachCompletion(EditText completionView) {
		if (completionView == null)
			return;
		if (!(completionView instanceof AutoCompleteTextView))
			return;

		AutoCompleteTextView autoCompleteView = (AutoCompleteTextView) completionView;
		// Null if no tag was set, in which case only the drop-down and adapter are cleared.
		Watcher w = (Watcher) autoCompleteView.getTag();
		if (w != null)
			autoCompleteView.removeTextChangedListener(w);
		autoCompleteView.dismissDropDown();
		autoCompleteView.setAdapter((ArrayAdapter<String>) null);
		autoCompleteView.dismissDropDown();
		
		return;
	}

}
