/*
 * Runs a task at once when the device holds an account; otherwise shows Android's account chooser
 * first and runs the task when the chooser returns. The account check treats any failure as no
 * account.
 */
package onyx.android;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.a_2;

public class AccountHelper {

	// lets the user choose an account first when none is set up, then runs the task
	public static void runWhenAccountReady(final Runnable runnable) {
		if(hasGoogleAccount()) {	
			runnable.run();	
		} else {
			Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"} , true, null, null, null, null);
			// Registered under request code 1, the same code used for startActivityForResult
			// below; the task runs whatever the chooser returns, cancel included.
			MIDlet.setResultListener(1, new a_2() {
				@Override
				public void a(int requestCode, int resultCode, Intent data) {
					runnable.run();
				}
			});

			((Activity) MIDlet.a()).startActivityForResult(intent, 1);
		}
	}
	
	private static boolean hasGoogleAccount() {
		try {
			Object o = MIDlet.a().getSystemService(Context.ACCOUNT_SERVICE);
			if(o instanceof AccountManager) {
				AccountManager manager = (AccountManager) o;
				
				// A null type makes getAccountsByType return accounts of every type, so any
				// account counts.
				return (null != manager && manager.getAccountsByType(null).length > 0);
			} else {
				return false;
			}
		} catch(Exception e) {
			return false;
		}
	}
}
