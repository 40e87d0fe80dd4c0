/*
 * Flattens a few fields of a JSON user object into a String array of alternating keys and values,
 * in a fixed order: token_for_business, birthdate_month, birthdate_day, birthdate_year, gender.
 * Every branch adds a key and a value for each of these, so the array has ten entries. A missing
 * field yields an empty value, and getString can throw JSONException to the caller.
 */
package com.eltanix.bf_facebook;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonExtended
{
	String[] m_data = null;

	public PersonExtended(JSONObject jsonObject) throws JSONException
	{
		ArrayList<String> tempList = new ArrayList<String>();

		tempList.add("token_for_business");
        if(jsonObject.has("token_for_business"))
        {
            tempList.add(jsonObject.getString("token_for_business"));
        }
        else
        {
            tempList.add("");
        }

        if(jsonObject.has("birthday"))
        {
            // A birthday of "07/14/1990" gives month 07, day 14 and year 1990. "1990" alone is
            // taken as a year, and "07/14" as month and day.
            String[] date = jsonObject.getString("birthday").split("/");

            if(1 == date.length)	// Only birth year
            {
                tempList.add("birthdate_month");
                tempList.add("");

                tempList.add("birthdate_day");
                tempList.add("");

                tempList.add("birthdate_year");
                tempList.add(date[0]);
            }
            else if(2 == date.length)	// Only birth Month and day, no year
            {
                tempList.add("birthdate_month");
                tempList.add(date[0]);

                tempList.add("birthdate_day");
                tempList.add(date[1]);

                tempList.add("birthdate_year");
                tempList.add("");
            }
            else
            {
                tempList.add("birthdate_month");
                tempList.add(date[0]);

                tempList.add("birthdate_day");
                tempList.add(date[1]);

                tempList.add("birthdate_year");
                tempList.add(date[2]);
            }
        }
        else
        {
            tempList.add("birthdate_month");
            tempList.add("");

            tempList.add("birthdate_day");
            tempList.add("");

            tempList.add("birthdate_year");
            tempList.add("");
        }

        tempList.add("gender");
        if(jsonObject.has("gender"))
        {
            tempList.add(jsonObject.getString("gender"));
        }
        else
        {
            tempList.add("");
        }

        m_data = tempList.toArray(new String[tempList.size()]);
	}
	
	/**
	 * Returns the array held by this object, not a copy, so changes made by the caller are seen by
	 * later readers.
	 */
	String[] getData()
	{
		return m_data;
	}
	
}
