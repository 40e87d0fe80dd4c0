/*
 * Parses one product-details JSON object into fields and exposes them through getters.
 * SetProductDetails returns false only when the JSON itself cannot be parsed. Missing keys leave
 * empty strings, because optString returns "" for absent keys.
 */
package com.eltanix.bf_iap.google;

import com.eltanix.bf_core.debug.BFSDebug;

import org.json.JSONException;
import org.json.JSONObject;

class Product
{
	private String m_itemType;
	private String m_productId;
	private String m_localized_price;
	private String m_title;
	private String m_description;
	
	private String m_currency_code;
	private float m_price;
	
	public boolean SetProductDetails(String item_type_, String json)
	{
		try
		{
			m_itemType = item_type_;
			JSONObject product = new JSONObject(json);
			
			m_productId = product.optString("productId");
			m_itemType = product.optString("type");
			
			m_localized_price = product.optString("price");
			m_title = product.optString("title");
			m_description = product.optString("description");
			
			m_currency_code = product.optString("price_currency_code");
			
			// The price in micros is turned into a float in currency units, so "1990000" becomes
			// 1.99. If the key is absent, m_price keeps its earlier value, which starts at 0.
			String amountString = product.optString("price_amount_micros");
			
			if (amountString.isEmpty() != true)
			{
				try
				{
					m_price = (float) (Long.parseLong(amountString) / 1000000.0);
				}
				catch (NumberFormatException e)
				{
					m_price = 0.0f;
				}
			}
		}
		catch (JSONException e)
		{
			// Could not parse the json
			BFSDebug.e("Could not parse product information json.");
			return false;
		}
		
		return true;
	}

	public String getCurrencyCode()
	{
		return m_currency_code;
	}

	public String getDescription()
	{
		return m_description;
	}

	public String getItemType()
	{
		return m_itemType;
	}

	public String getLocalizedPrice()
	{
		return m_localized_price;
	}

	public float getPrice()
	{
		return m_price;
	}

	public String getProductId()
	{
		return m_productId;
	}

	public String getTitle()
	{
		return m_title;
	}
}
