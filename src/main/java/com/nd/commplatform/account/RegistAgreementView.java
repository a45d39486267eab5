/*
 * Shows the registration agreement in a page whose text comes from a zip archive stored as a raw
 * resource. prepare sets the inherited page flags and title, createView inflates the layout, and
 * onViewCreated fills the text view from readAgreementText. readAgreementText scans the archive
 * entries for one named file and returns its lines joined with newlines.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.widget.BasePage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class RegistAgreementView extends BasePage {
	protected TextView agreementText;

	public RegistAgreementView(Context context) {
		super(context);
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(Res.LayoutIds.registAgreement, null);
	}

	@Override
	protected void prepare() {
		// Sets inherited page state: the page can be cancelled and reloaded, is not marked dirty,
		// has no subtitle or click listener, is not animated, and scrolls.
		cancelable = true;
		reloadable = true;

		label = getContext().getString(Res.StringIds.registAgreementTitle);
		dirty = false;
		subtitle = null;

		clickListener = null;

		animated = false;
		scrollable = true;
	}

	@Override
	protected void onViewCreated(View view) {

		agreementText = (TextView) ((TextView) view
				.findViewById(Res.ViewIds.agreementText));
		try {
			// If reading fails with IOException, the trace is printed and the text view keeps its
			// layout default.
			agreementText.setText(readAgreementText());
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDataLoaded(boolean success, int status) {
	}

	/**
	 * Returns an empty string when no entry has the expected name. The reader decodes with the
	 * platform default charset.
	 */
	protected String readAgreementText() throws IOException {
		InputStream is = getContext().getResources().openRawResource(
				Res.RawIds.registAgreement);
		ZipInputStream zis = new ZipInputStream(is);
		BufferedReader bfr = new BufferedReader(new InputStreamReader(zis));

		StringBuffer sb = new StringBuffer();
		ZipEntry ze = null;
		// Entries with other names are skipped. Reads from zis return only the current entry's
		// bytes, so the reader sees just the matching file.
		while ((ze = zis.getNextEntry()) != null) {
			if (!ze.getName().equals("nd_regist_agreement.txt")) {
				continue;
			}

			String line = null;
			while ((line = bfr.readLine()) != null) {
				sb.append(line);
				// Every line ends with '\n', even the last. For example, the lines "a" and "b"
				// give "a\nb\n".
				sb.append('\n');
			}

			// Stop at the first matching entry
			bfr.close();
			zis.close();
			is.close();

			return sb.toString();
		}

		// This is reached only when no entry matched, so sb is still empty here.
		bfr.close();
		zis.close();
		is.close();

		return sb.toString();
	}
}
