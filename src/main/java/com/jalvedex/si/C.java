package com.jalvedex.si;

/**
 * A chatroom's card. ba: its members may chat in private with the user; aZ: the user may kick
 * members out; bb: its members (E), as the server gave them when the user joined. The user joins
 * when the chatroom's chat comes on screen.
 */
public class C extends A {
	public boolean ba;
	public boolean aZ;
	public final B bb = new B(null);

	@Override
	public void setChatActive(boolean active) {
		if (active && !chatActive) {
			M.getInstance().send(604, bc);
		}
		super.setChatActive(active);
	}
}
