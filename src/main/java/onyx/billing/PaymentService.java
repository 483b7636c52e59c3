/*
 * Adds to PaymentProvider the activity lifecycle and result hooks that AppPayment forwards from
 * the host activity.
 */
package onyx.billing;

import android.app.Activity;
import android.content.Intent;

import shared.onyx.payment.PaymentProvider;

interface PaymentService extends PaymentProvider {
	
	public void init(Activity activity);
	public void uninit(Activity activity);
	public void onActivityResult(int requestCode, final int resultCode, final Intent data);
}
