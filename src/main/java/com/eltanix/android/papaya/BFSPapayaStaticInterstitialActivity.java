/*
 * Shows a full-screen static intro image and turns taps on two regions of it into choices. A
 * release inside the yes region opens the social screen through PPYSocial and closes the activity.
 * A release inside the no region only closes it, and releases anywhere else are ignored. The
 * region coordinates are measured on a 480x800 or a 320x480 reference image, chosen by screen
 * density in onCreate. The custom layout rescales them to the laid-out size on every layout pass
 * through scaleHitBoxes.
 */
package com.eltanix.android.papaya;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltanix.android.debug.BFSDebug;
import com.alvador.ninjump.R;
import com.jalvedex.social.PPYSocial;

import java.util.Random;

public class BFSPapayaStaticInterstitialActivity extends Activity
{   

    /**
     * Axis-aligned rectangle in pixels, together with the reference width and height (m_ww, m_wh)
     * its coordinates were measured against.
     */
    private static class _Rect
    {
        public float m_x = 0.0f;
        public float m_y = 0.0f;
        public float m_w = 0.0f;
        public float m_h = 0.0f;
        public float m_ww = 0.0f;
        public float m_wh = 0.0f;
        
        public _Rect(float a_x, float a_y, float a_w, float a_h, float a_ww, float a_wh)
        {
            m_x = a_x;
            m_y = a_y;
            m_w = a_w;
            m_h = a_h;
            m_ww = a_ww;
            m_wh = a_wh;
        }
        
        /**
         * Scales this rectangle from its reference size to a_newx by a_newy and writes the result
         * into to. For YES_RECT_HI and a width of 720 the factor is 720/480 = 1.5, which gives x
         * 195 and w 330. An axis whose factor is exactly 1 leaves to untouched on that axis. In
         * this activity to is the same instance as this, so after one call the reference size
         * equals the new size, and repeating the call with that size changes nothing.
         */
        public void derive(_Rect to, float a_newx, float a_newy)
        {
            float w = a_newx / m_ww;
            if (w != 1.0f)
            {
                to.m_w = m_w * w;
                to.m_x = m_x * w;
                to.m_ww = a_newx;
            }
            float h = a_newy / m_wh;
            if (h != 1.0f)
            {
                to.m_h = m_h * h;
                to.m_y = m_y * h;
                to.m_wh = a_newy;
            }
        }
        
        /**
         * Edges count as inside, so a point exactly on the border is a hit.
         */
        public boolean hitTest(float a_x, float a_y)
        {
            return a_x >= m_x && a_x <= m_x + m_w && a_y >= m_y && a_y <= m_y + m_h;
        }
    }
    
    /**
     * Layout that reports every layout pass back to the activity, so the hit boxes follow the size
     * the image is actually drawn at.
     */
    private class _RelativeLayout extends RelativeLayout
    {
        BFSPapayaStaticInterstitialActivity m_activity = null;
        
        public _RelativeLayout(BFSPapayaStaticInterstitialActivity a_activity)
        {
            super(a_activity);
            m_activity = a_activity;
        }
        
        @Override
        protected void onLayout (boolean a_changed, int a_left, int a_top, int a_right, int a_bottom)
        {
            BFSDebug.i(String.format("onLayout: x=%d y=%d w=%d h=%d", a_left, a_top, a_left + a_right, a_top + a_bottom));
            super.onLayout(a_changed, a_left, a_top, a_right, a_bottom);
            // Runs after super.onLayout, so children are placed before the boxes are rescaled. The
            // image fills this layout, so the layout size and the touch coordinates share one
            // scale.
            m_activity.scaleHitBoxes(a_left + a_right, a_top + a_bottom);
        }
    }
    
    /**
     * Hit boxes measured on the 480x800 artwork used for high and extra-high density screens; the
     * LO pair below is measured on 320x480.
     */
    private final static _Rect YES_RECT_HI = new _Rect(130.0f, 480.0f, 220.0f, 80.0f, 480.0f, 800.0f);
    private final static _Rect NO_RECT_HI = new _Rect(45.0f, 590.0f, 390.0f, 110.0f, 480.0f, 800.0f);
    private final static _Rect YES_RECT_LO = new _Rect(88.0f, 300.0f, 140.0f, 58.0f, 320.0f, 480.0f);
    private final static _Rect NO_RECT_LO = new _Rect(30.0f, 380.0f, 264.0f, 66.0f, 320.0f, 480.0f);
    
    /**
     * These point at one of the static rects above. They are set in onCreate before any touch can
     * arrive, then rescaled in place by scaleHitBoxes.
     */
    private _Rect m_yesButtonRect = null;
    private _Rect m_noButtonRect = null;
    
    
    private RelativeLayout m_layout = null;
     
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Picks the rect pair that matches the artwork density. scaleHitBoxes makes the same
        // choice, so both work on the same pair.
        if (isHighDensity())
        {
            m_yesButtonRect = YES_RECT_HI;
            m_noButtonRect = NO_RECT_HI;
        }
        else
        {
            m_yesButtonRect = YES_RECT_LO;
            m_noButtonRect = NO_RECT_LO;
        }
        
        m_layout = new _RelativeLayout(this);
        
        m_layout.setBackgroundColor(Color.BLACK);
        
        ImageView content = new ImageView(this);
        content.setImageResource(R.drawable.papaya_intro);
        content.setScaleType(ImageView.ScaleType.FIT_XY);
        content.setId(new Random().nextInt());
        content.setOnTouchListener(new View.OnTouchListener()
        {
            
            @Override
            public boolean onTouch(View a_view, MotionEvent a_event)
            {
                // Only the finger release decides anything; down and move events are consumed
                // without action.
                if (a_event.getAction() == MotionEvent.ACTION_UP)
                {
                    float x = a_event.getX();
                    float y = a_event.getY();
                    if (m_yesButtonRect.hitTest(x, y))
                    {
                        PPYSocial.showSocial(BFSPapayaStaticInterstitialActivity.this, 0);
                        finish();
                    }
                    else if (m_noButtonRect.hitTest(x, y))
                    {
                        finish();
                    }
                }
                // Returning true for every event, ACTION_DOWN included, is what lets this view
                // receive the later ACTION_UP.
                return true;
            }
        });
        // FILL_PARENT in both directions plus FIT_XY stretches the image over the whole layout,
        // which is the scaling scaleHitBoxes assumes.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        m_layout.addView(content, params);

        setContentView(m_layout);
    }
    
    /**
     * Called from _RelativeLayout.onLayout with the layout size. Rescales from the matching
     * reference rects into the current fields.
     */
    private void scaleHitBoxes(float a_width, float a_height)
    {
        if (isHighDensity())
        {
            YES_RECT_HI.derive(m_yesButtonRect, a_width, a_height);
            NO_RECT_HI.derive(m_noButtonRect, a_width, a_height);
        }
        else
        {
            YES_RECT_LO.derive(m_yesButtonRect, a_width, a_height);
            NO_RECT_LO.derive(m_noButtonRect, a_width, a_height);
        }
    }

    /**
     * Returns true only for the HIGH and XHIGH densityDpi values. LOW, MEDIUM and any other value,
     * including densities above XHIGH, give false and select the 320x480 boxes.
     */
    private boolean isHighDensity()
    {
        boolean rv = false;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        
        if (dm.densityDpi == DisplayMetrics.DENSITY_LOW || dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM)
        {
            rv = false;
        }
        else if (dm.densityDpi == DisplayMetrics.DENSITY_HIGH)
        {
            rv = true;
        }
        else if (dm.densityDpi == DisplayMetrics.DENSITY_XHIGH)
        {
            rv = true;
        }
        
        return rv;
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
