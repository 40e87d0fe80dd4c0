package vn.calridor.util.coupon;

/**
 * Receives the results of a coupon request and the dialog's other buttons
 */
public interface ICouponEvent {

	public void onCouponSuccess(CouponClient client, int value, int resultCode, String resultString);

	public void onCouponFailure(CouponClient client, int value, int resultCode, String resultString);

	public void onCouponDeny(CouponClient client, int value, int resultCode, String resultString);

	public void onCouponNeural(CouponClient client, int value, int resultCode, String resultString);
}
