/* Stand-in for Google Play services (a device service these machines lack). */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception
{
	public GooglePlayServicesRepairableException(String message)
	{
		super(message);
	}
}
