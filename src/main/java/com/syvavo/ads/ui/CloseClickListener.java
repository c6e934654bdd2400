/*
 * Click handler that closes the given PromoActivity.
 */
package com.syvavo.ads.ui;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final PromoActivity activity;
	CloseClickListener(PromoActivity activity) {
		this.activity = activity;
		
	}
	@Override
	public void onClick(View view) {
		activity.finish();

	}

}
