/*
 * Embeds a map view inside the top content web view at given pixel bounds, follows the user's
 * position through a location overlay and the shared LocationTracker, and pins image or count
 * markers at integer microdegree coordinates. showMap builds the map once; later calls strip it
 * back to the location overlay and detach it before adding it again. addOverlay and removeOverlay
 * use mapView without a null check, so showMap must run first. stopLocation either pauses tracking
 * or, with remove set, also clears overlays, detaches the view and unregisters from the tracker.
 */
package com.jalvedex.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.widget.AbsoluteLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.jalvedex.core.AppConfig;
import com.jalvedex.core.ContentWebView;
import com.jalvedex.core.CoreServices;
import com.jalvedex.core.LocationTracker;
import com.jalvedex.core.Logger;
import com.jalvedex.core.MapLocationOverlay;
import com.jalvedex.core.Papaya;
import com.jalvedex.core.ResourceUtils;
import com.jalvedex.core.SessionListener;
import com.jalvedex.core.ThreadHelper;
import com.jalvedex.core.UrlConnection;
import com.jalvedex.core.UrlRequest;
import com.jalvedex.core.UrlUtils;
import com.jalvedex.core.WebUtils;

import java.net.URL;
import java.util.List;

public class WebViewMapController extends WebViewController
{
  /**
   * Created together with mapView in showMap, so it is non-null whenever mapView is;
   * resumeMylocation and stopLocation rely on that.
   */
  MapLocationOverlay myLocationOverlay;
  MapView mapView = null;

  @Override
  public LocationMarkerOverlay addOverlay(int latitude, int longitude, String imageUrl, int count)
  {
    // GeoPoint takes microdegrees, so 37.5 degrees arrives as 37500000.
    GeoPoint point = new GeoPoint(latitude, longitude);
    LocationMarkerOverlay overlay = new LocationMarkerOverlay(point, imageUrl, count);
    this.mapView.getOverlays().add(overlay);
    this.mapView.invalidate();
    return overlay;
  }

  @Override
  public void animateTo(int latitude, int longitude)
  {
    if (this.mapView == null)
      return;
    GeoPoint point = new GeoPoint(latitude, longitude);
    this.mapView.getController().animateTo(point);
    // Zoom is forced back to 17 on each call, overriding any zoom the user chose.
    this.mapView.getController().setZoom(17);
  }

  @Override
  public boolean canStartGPS()
  {
    // Only the network provider is checked, so this returns false when GPS alone is enabled.
    return ((LocationManager)Papaya.getApplicationContext().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.NETWORK_PROVIDER);
  }

  @Override
  public void hideMap()
  {
    ThreadHelper.removeFromSuperView(this.mapView);
  }

  public boolean removeOverlay(int index)
  {
    List overlays = this.mapView.getOverlays();
    // An out-of-range index leaves the map untouched. After showMap, index 0 is the user-location
    // overlay and markers follow in the order they were added.
    if ((index < 0) || (index >= overlays.size()))
      return false;
    overlays.remove(index);
    this.mapView.invalidate();
    return true;
  }

  public void resumeMylocation()
  {
    if (this.mapView != null)
      this.myLocationOverlay.enableMyLocation();
  }

  @Override
  public void showMap(int x, int y, int width, int height)
  {
    LocationTracker.getInstance().register(this);
    if (this.mapView == null)
    {
      this.mapView = new MapView(getOwnerActivity(), AppConfig.getInstance().mapsApiKey);
      this.mapView.setEnabled(true);
      this.mapView.setClickable(true);
      this.mapView.setBuiltInZoomControls(true);
      this.myLocationOverlay = new MapLocationOverlay(getOwnerActivity(), this.mapView);
      this.mapView.getOverlays().add(this.myLocationOverlay);
      // Center the map on the user once the first location fix arrives
      this.myLocationOverlay.runOnFirstFix(new Runnable()
      {
        public final void run()
        {
          // The first-fix callback is re-posted to the handler thread before the map controller is
          // used.
          ThreadHelper.runInHandlerThread(new Runnable()
          {
            public final void run()
            {
              WebViewMapController.this.mapView.getController().animateTo(WebViewMapController.this.myLocationOverlay.getMyLocation());
            }
          });
        }
      });
    }
    else
    {
      // On reuse, markers from an earlier showing are dropped and the view is detached, because
      // Android's addView rejects a child that already has a parent.
      List overlays = this.mapView.getOverlays();
      overlays.clear();
      overlays.add(this.myLocationOverlay);
      ThreadHelper.removeFromSuperView(this.mapView);
    }
    this.mapView.invalidate();
    resumeMylocation();
    AbsoluteLayout.LayoutParams layoutParams = ThreadHelper.rawAbsoluteLayoutParams(getOwnerActivity(), width, height, x, y);
    this.mapView.setLayoutParams(layoutParams);
    ContentWebView topWebView = getTopWebView();
    if (topWebView != null)
      topWebView.addView(this.mapView);
    // If a position is already known the map centres now; otherwise only the first-fix callback
    // set up on creation will centre it.
    Location position = LocationTracker.getInstance().getPosition();
    if (position != null)
    {
      // Degrees are scaled to microdegrees and truncated, so 51.50745 becomes 51507450.
      GeoPoint point = new GeoPoint((int)(1000000.0D * position.getLatitude()), (int)(1000000.0D * position.getLongitude()));
      this.mapView.getController().animateTo(point);
    }
    this.mapView.getController().setZoom(17);
  }

  @Override
  public void stopLocation(boolean remove)
  {
    if (this.mapView != null)
    {
      this.myLocationOverlay.disableMyLocation();
      this.myLocationOverlay.disableCompass();
      if (remove)
      {
        this.mapView.getOverlays().clear();
        ThreadHelper.removeFromSuperView(this.mapView);
      }
    }
    // With remove set the tracker drops this controller; without it tracking is only paused.
    if (remove)
    {
      LocationTracker.getInstance().unregister(this);
      return;
    }
    LocationTracker.getInstance().pause(this);
  }

  final class LocationMarkerOverlay extends Overlay
    implements UrlConnection.Delegate, SessionListener
  {
    /**
     * Decoded lazily on first draw and then reused for every later frame.
     */
    private Bitmap headerBitmap;
    private Bitmap locationBitmap;
    private Bitmap contentBitmap = null;
    private GeoPoint geoPoint;
    private int count;
    private UrlRequest request;

    public LocationMarkerOverlay(GeoPoint geoPoint, String imageUrl, int count)
    {
      this.geoPoint = geoPoint;
      this.count = count;
      // Content URLs are read synchronously, other URLs come from the bitmap cache or an
      // asynchronous request. If the URL cannot be parsed, contentBitmap stays null and the marker
      // falls back to the count label or location icon.
      if (WebUtils.isContentUrl(imageUrl))
      {
        this.contentBitmap = ThreadHelper.bitmapFromFD(CoreServices.getWebCache().fdFromContentUrl(imageUrl));
      }
      else
      {
        Bitmap cachedBitmap = UrlConnection.getCachedBitmap(imageUrl);
        if (cachedBitmap == null)
        {
          URL url = UrlUtils.createURL(imageUrl);
          if (url != null)
          {
            this.request = new UrlRequest(url, true);
            this.request.setRequireSid(false);
            this.request.setDelegate(this);
            this.request.start(false);
          }
        }
        else
        {
          this.contentBitmap = cachedBitmap;
        }
      }
    }

    /**
     * A failure leaves contentBitmap null, so the fallback drawing remains.
     */
    @Override
    public final void connectionFailed(UrlConnection connection, int errorCode)
    {
    }

    @Override
    public final void connectionFinished(UrlConnection connection)
    {
      // The identity check ignores completions for any request other than the current one.
      if (connection.getRequest() == this.request)
      {
        try
        {
          this.request = null;
          this.contentBitmap = connection.getBitmap();
          WebViewMapController.this.mapView.invalidate();
        }
        catch (Exception e)
        {
          Logger.w("Failed to execute bitmap callback: %s", e);
        }
      }
    }

    public final boolean draw(Canvas canvas, MapView view, boolean shadow, long when)
    {
      super.draw(canvas, view, shadow);
      Paint paint = new Paint();
      paint.setColor(Color.BLACK);
      paint.setTextSize(22.0F);
      Point point = new Point();
      view.getProjection().toPixels(this.geoPoint, point);
      // Projected pixels pass through rp before the fixed offsets below are applied.
      int x = ThreadHelper.rp(point.x);
      int y = ThreadHelper.rp(point.y);
      if (this.headerBitmap == null)
        this.headerBitmap = BitmapFactory.decodeResource(Papaya.getApplicationContext().getResources(), ResourceUtils.drawableID("lbs_header"));
      if (this.contentBitmap != null)
      {
        drawHeader(canvas, x, y);
        // The image sits inset within the header frame. With rp as identity and the point at (100,
        // 200), the frame is (77,144)-(123,200) and the image (81,149)-(118,185).
        Rect contentRect = new Rect(x - ThreadHelper.rp(23) + ThreadHelper.rp(4), y - ThreadHelper.rp(56) + ThreadHelper.rp(5), x + ThreadHelper.rp(23) - ThreadHelper.rp(5), y - ThreadHelper.rp(10) - ThreadHelper.rp(5));
        canvas.drawBitmap(this.contentBitmap, null, contentRect, null);
      }
      else if (this.count > 1)
      {
        Rect headerRect = new Rect(x - ThreadHelper.rp(23), y - ThreadHelper.rp(56), x + ThreadHelper.rp(23), y);
        canvas.drawBitmap(this.headerBitmap, null, headerRect, null);
        // A count of 12 draws "12+" with its baseline 33 above the point and starting 13 left of
        // it.
        String label = this.count + "+";
        int textX = x - ThreadHelper.rp(23) + ThreadHelper.rp(10);
        int textY = y - ThreadHelper.rp(33);
        canvas.drawText(label, textX, textY, paint);
      }
      else
      {
        if (this.locationBitmap == null)
          this.locationBitmap = BitmapFactory.decodeResource(Papaya.getApplicationContext().getResources(), ResourceUtils.drawableID("mylocation"));
        // The icon is centred on the point by subtracting half its scaled width and height.
        canvas.drawBitmap(this.locationBitmap, x - ThreadHelper.rp(this.locationBitmap.getWidth()) / 2, y - ThreadHelper.rp(this.locationBitmap.getHeight()) / 2, null);
      }
      return true;
    }

    private void drawHeader(Canvas canvas, int x, int y)
    {
      canvas.drawBitmap(this.headerBitmap, null, new Rect(x - ThreadHelper.rp(23), y - ThreadHelper.rp(56), x + ThreadHelper.rp(23), y), null);
    }
  }
}
