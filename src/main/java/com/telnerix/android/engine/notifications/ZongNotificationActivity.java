/*
 * Shows a purchase confirmation built from the launching intent's data URI, taking the game name
 * from the first path segment and credits, price and confirmation id from query parameters.
 */
package com.telnerix.android.engine.notifications;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.alvador.ninjump.R;

public class ZongNotificationActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        
        TextView mainText = findViewById(R.id.txtLoginTitle);
        
        // A missing data URI or empty path throws here and is swallowed, leaving the title as the
        // layout set it.
        try {
            Uri uri = getIntent().getData();
            String gameName = uri.getPathSegments().get(0);
            // An absent parameter returns null and prints as "null" in the message.
            String creditsAmount = uri.getQueryParameter("creditsAmount");
            String amountInUSD = uri.getQueryParameter("price");
            String confirmationId = uri.getQueryParameter("confirmationId");
           
            
            mainText.setText("You have received "+creditsAmount+" credits for the "+gameName+" game for a total price of $"+amountInUSD+". Your confirmation id is "+confirmationId);

        } catch (Exception e) {
            
        }
    }
}
