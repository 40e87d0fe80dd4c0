/* Stand-in for the Facebook SDK's sharer: the result of a share, the id of the post it made. */
package com.facebook.share;

public interface Sharer
{
	final class Result
	{
		private final String m_postId;

		Result(String postId)
		{
			m_postId = postId;
		}

		public String getPostId()
		{
			return m_postId;
		}
	}
}
