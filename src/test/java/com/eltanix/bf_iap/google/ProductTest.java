/*
 * Checks that Product fills its fields from a product-details JSON string, and that Purchase takes
 * its token and signature from purchase JSON. SetProductDetails returns true for parseable JSON
 * even when fields are missing or the price is not a number. It returns false for truncated JSON,
 * where the Purchase constructor throws JSONException instead.
 */
package com.eltanix.bf_iap.google;

import static org.junit.Assert.*;

import com.alvador.ninjump.TestHost;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductTest extends TestHost
{
	@Test
	public void productDetailsAreRead()
	{
		Product product = new Product();
		// The price comes from price_amount_micros: 1990000 is expected to read as 1.99, compared
		// within 0.0001 because getPrice returns a float.
		assertTrue(product.SetProductDetails("inapp", "{\"productId\":\"coins\",\"type\":\"subs\",\"price\":\"1,99 €\",\"title\":\"Coins\","
			+ "\"description\":\"A bag\",\"price_currency_code\":\"EUR\",\"price_amount_micros\":\"1990000\"}"));
		assertEquals("coins", product.getProductId());
		assertEquals("subs", product.getItemType());
		assertEquals("1,99 €", product.getLocalizedPrice());
		assertEquals("Coins", product.getTitle());
		assertEquals("A bag", product.getDescription());
		assertEquals("EUR", product.getCurrencyCode());
		assertEquals(1.99f, product.getPrice(), 0.0001f);

		// The same product is reused, so this shows that fields absent from the new JSON become
		// empty strings rather than keeping "subs" or "Coins", and that a micros value that is not
		// a number gives a price of 0.
		assertTrue(product.SetProductDetails("inapp", "{\"productId\":\"gems\",\"price_amount_micros\":\"many\"}"));
		assertEquals("", product.getItemType());
		assertEquals("", product.getTitle());
		assertEquals(0f, product.getPrice(), 0f);
		assertFalse(product.SetProductDetails("inapp", "{\"productId\":"));
	}

	@Test
	public void purchaseTakesItsToken() throws Exception
	{
		Purchase purchase = new Purchase("inapp", "{\"productId\":\"coins\",\"purchaseToken\":\"abc\"}", "sig");
		assertEquals("abc", purchase.getToken());
		assertEquals("sig", purchase.getSignature());
		assertEquals("PurchaseInfo(type:inapp):{\"productId\":\"coins\",\"purchaseToken\":\"abc\"}", purchase.toString());
		// When both "token" and "purchaseToken" are present, "token" is taken, so this subs
		// purchase yields "t" rather than "abc".
		assertEquals("t", new Purchase("subs", "{\"token\":\"t\",\"purchaseToken\":\"abc\"}", "").getToken());
		assertThrows(JSONException.class, () -> new Purchase("inapp", "not json", "sig"));
	}
}
