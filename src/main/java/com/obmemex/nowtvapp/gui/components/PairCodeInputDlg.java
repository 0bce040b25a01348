/*
 * Shows a modal dialog for typing a pair code, pre-filled with an earlier code when one is given.
 * OK closes it only when the trimmed input is non-empty and otherwise shows a toast. Cancel
 * empties the field and closes it. getInputPairCode() returns an empty string until either button
 * is pressed, so the result is empty after Cancel or before any press.
 */
package com.obmemex.nowtvapp.gui.components;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelix.util.Strings;
import com.obmemex.nowtvapp.R;

public class PairCodeInputDlg extends Dialog {
	private boolean hasPressedOKCancel = false;

	private String previousPairCode;

	public PairCodeInputDlg(Activity act, String previousPairCode) {
		super(act);
		setOwnerActivity(act);

		this.previousPairCode = previousPairCode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDialog(R.layout.paircodeinputdlg, R.string.stbc_pair_code_input_title, android.R.drawable.ic_menu_edit);

		if (!Strings.isNullOrEmpty(previousPairCode)) {
			TextView pairCodeInput = (TextView) findViewById(R.id.pairCodeInput);
			pairCodeInput.setText(previousPairCode);
		}

		Button okBtn = (Button) findViewById(R.id.button_ok);
		okBtn.setOnClickListener(dlgButtonClickListener);
		Button cancelBtn = (Button) findViewById(R.id.button_cancel);
		cancelBtn.setOnClickListener(dlgButtonClickListener);

		// Back presses and outside touches cannot close the dialog, so it ends only through OK or
		// Cancel.
		setCancelable(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true; // disable SEARCH key
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initDialog(int layoutID, int titleID, int iconID) {
		// The window feature has to be requested before setContentView, which Android enforces;
		// the left icon is set once the feature is enabled.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(layoutID);
		setTitle(titleID);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				iconID);
	}

	private View.OnClickListener dlgButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_ok:
				// Set before reading the input, because getInputPairCode() returns an empty string
				// until this flag is true.
				hasPressedOKCancel = true;
				if (Strings.isNullOrEmpty(getInputPairCode())) {
					Toast warnToast = Toast.makeText(getContext(), R.string.stbc_pair_code_input_title, Toast.LENGTH_SHORT);
					warnToast.setGravity(Gravity.CENTER, 0, 0);
					warnToast.show();
				}
				else {
					PairCodeInputDlg.this.dismiss();
				}
				break;

			case R.id.button_cancel:
				hasPressedOKCancel = true;

				TextView pairCodeInput = (TextView) findViewById(R.id.pairCodeInput);
				// Clearing the field makes getInputPairCode() return an empty string after Cancel.
				pairCodeInput.setText("");

				PairCodeInputDlg.this.dismiss();
				break;
			}
		}
	};

	public String getInputPairCode() {
		if (!hasPressedOKCancel)
			return "";
		else {
			TextView pairCodeInput = (TextView) findViewById(R.id.pairCodeInput);
			return pairCodeInput.getText().toString().trim();
		}
	}
}
