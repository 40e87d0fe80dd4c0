/* Stand-in for the old Facebook SDK's FacebookError (com.facebook.android): an error that the
 * service answers. */
package com.facebook.android;

public class FacebookError extends RuntimeException
{
	public FacebookError(String message)
	{
		super(message);
	}
}
