/*
 * A waiting dialog that shows a spinner. onCreate starts an endlessly rotating animation on it and
 * makes the dialog non-cancelable. The empty onBackPressed also ignores the back key, so only code
 * can close it.
 */
package com.drabevia.android.sedanmagicpresto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.drabevia.android.sedanmagicpresto.R;

public class ServerThinkingDialog extends AlertDialog {

	public ServerThinkingDialog(Context context) {
		super(context);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.server_thinking_dialog);
		
		setCancelable(false);
		
		ImageView waitSpinner = (ImageView) findViewById(R.id.server_thinking_wait_spinner);
		waitSpinner.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate_forever));
		
		setCancelable(false);
	} 
	
	@Override
	public void onBackPressed() {
		
	}
	
}
