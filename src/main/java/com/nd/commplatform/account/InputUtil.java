/*
 * Adds email-domain suggestions to account fields that are AutoCompleteTextViews: a watcher
 * rebuilds the drop-down list from the text before '@' joined with each fixed suffix.
 * attachSuggestions installs the watcher and keeps it in the view's tag, where detachSuggestions
 * finds it to remove it. In landscape, attach detaches instead, and plain EditTexts are left
 * unchanged.
 */
package com.nd.commplatform.account;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

public class InputUtil {

	static final String[] emailSuffixes = { 
			"@sina.cn","@sina.com", "@vip.sina.com", "@163.com", "@qq.com",
			"@126.com","@hotmail.com","@gmail.com","@sohu.com","@139.com" };
	
	
	public static void attachSuggestions(EditText view) {
		if (view == null) {
			return;
		}
		if (view instanceof AutoCompleteTextView) {
			if (!MessageBus.isPortrait()) {
				detachSuggestions((EditText)view);
				return;
			}
			AutoCompleteTextView actv = (AutoCompleteTextView) view;
			actv.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			EmailSuggestWatcher suggestor = new EmailSuggestWatcher(actv);
			actv.addTextChangedListener(suggestor);
			actv.setTag(suggestor);
			suggestor.updateSuggestions(actv.getText().toString());
		}
	}

	public static void detachSuggestions(EditText view) {
		if (view == null) {
			return;
		}
		if (view instanceof AutoCompleteTextView) {
			AutoCompleteTextView actv = (AutoCompleteTextView) view;
			EmailSuggestWatcher suggestor = (EmailSuggestWatcher) actv.getTag();
			if (suggestor != null) {
				actv.removeTextChangedListener(suggestor);
			}
			actv.dismissDropDown();
			actv.setAdapter(null);
			actv.dismissDropDown();
		}
	}
	
	static class EmailSuggestWatcher implements TextWatcher {
		private AutoCompleteTextView view;

		private String[] suggestions = null;

		public EmailSuggestWatcher(AutoCompleteTextView textView) {
			view = textView;
			suggestions = new String[emailSuffixes.length];
		}

		public void updateSuggestions(String email) {
			if (email == null) {
				return;
			}
			int idx = email.length();
			if (idx == 0) {
				return;
			}
			idx = email.indexOf('@');
			if (idx > 0) {
				email = email.substring(0, idx);
			}
			for (int i = 0; i < suggestions.length; i++) {
				suggestions[i] = email + emailSuffixes[i];
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(view
					.getContext(), ResourceIds.LayoutRes.emailSuggestItem,
					suggestions);
			view.setAdapter(adapter);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		/**
		 * Empty text clears the list. In portrait, suggestions stop updating once '@' is typed; in
		 * landscape, a trailing '@' also dismisses the drop-down. Any other text rebuilds the
		 * list.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String old = s.toString();
			int idx = old.indexOf('@');
			if (old.length() == 0) {
				view.setAdapter((ArrayAdapter<String>) null);
				view.dismissDropDown();
			} else if (MessageBus.isPortrait()) {
				if (idx >= 0) {
					return;
				}
			} else {
				if (idx == old.length() - 1) {
					view.dismissDropDown();
					view.dismissDropDown();
					view.dismissDropDown();
					return;
				} else if (idx >= 0) {
					return;
				}
			}
			updateSuggestions(s.toString());
		}

	}
}
