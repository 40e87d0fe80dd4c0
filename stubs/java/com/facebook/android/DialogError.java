/* Stand-in for the old Facebook SDK's DialogError (com.facebook.android): a dialog that failed to
 * load. The sign-in stand-in shows no dialog, so it raises none. */
package com.facebook.android;

public class DialogError extends Throwable
{
}
