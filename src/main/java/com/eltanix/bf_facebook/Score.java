package com.eltanix.bf_facebook;

/**
 * One user's score for the game, as the engine receives it.
 */
public class Score
{
	private final String m_id;
	private final String m_name;
	private final int m_score;

	public Score(String id, String name, int score)
	{
		m_id = id;
		m_name = name;
		m_score = score;
	}

	@Override
	public String toString()
	{
		return "Score(" + m_id + ", " + m_name + ", " + m_score + ")";
	}
}
