/*
 * Creates one shared payment provider lazily on the first request; reset drops it, so the next
 * getService call builds a new one.
 */
package fendelor.k.service;

import onyx.billing.AppPayment;

import shared.onyx.payment.PaymentProvider;

public class ServiceHolder
{
	private static PaymentProvider service;
	
	public static PaymentProvider getService()
	{
		if (service == null)
	    {
	        service = new AppPayment();
	    }
		
		return service;
	}
	
	public static void reset()
	{
		service = null;
	}
}
