/*
 * One map point: its location, its distance in km and its marker look, plus the Marker it last
 * placed on a GoogleMap. createMarker builds the marker, records its ID and keeps it. If an image
 * name is set, it loads the bitmap asynchronously and swaps the icon in later. releaseMarker and
 * reloadMarker remove or rebuild that marker. Title, snippet, keyword matching and the special
 * flag are hooks that return null or false here, for subclasses to fill in.
 */
package kr.co.telrira.redss.app.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.location.Location;
import android.net.Uri;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.helper.AUILHelper;

public class KBOMapData {
	private LatLng			mLocation		;
	private int				mMarkerResource	;
	private double			mDistance;
	
	private String	mMarkerID;
	private String	mMarkerImageName;
	private Marker	mMarker;
	/**
	 * The anchor defaults to the icon's center, (0.5, 0.5).
	 */
	private PointF	mMarkerAnchor;
	
	public KBOMapData() {
		mMarkerID = "";
		mMarkerImageName = "";
		mMarkerAnchor = new PointF(0.5f, 0.5f);
	}
	
	public void setLocation(double lat, double lng) {
		mLocation = new LatLng(lat, lng);
	}
	public LatLng getLocation() {
		return mLocation;
	}
	public void setDistance( double value ) {
		mDistance = value; 
	}
	/**
	 * distanceBetween writes meters into result[0], which is divided by 1000 to store kilometers;
	 * for example, 2500 m becomes 2.5. mLocation must be set first.
	 */
	public void setDistanceFrom(LatLng start) {
		float[] result = new float[3];
		Location.distanceBetween(mLocation.latitude, mLocation.longitude, start.latitude, start.longitude, result);
		if( result.length > 0 ) {
			mDistance = result[0] / 1000.0f;
		}
	}
	public double getDistacne() {
		return mDistance;
	}
	
	public void setMarkerID(String markerID) {
		mMarkerID = markerID;
	}
	public String getMarkerID() {
		return mMarkerID;
	}
	
	public void setMarkerResource( int resourceID ) {
		mMarkerResource = resourceID;
	}
	
	public void setMarkerImageName(String imagePath) {
		mMarkerImageName = imagePath;
	}
	public void setMarkerAnchor(float u, float v) {
		mMarkerAnchor = new PointF(u, v);
	}
	
	/**
	 * Always false here, and setSpecial does nothing; subclasses give these meaning.
	 */
	public boolean isSpecial() {
		return false;
	}
	public void setSpecial(boolean flag) {
		
	}
	
	protected String getMarkerTitle() {
		return null;
	}
	protected String getMarkerSnippet() {
		return null;
	}
	
	public boolean isContainKeyword( String keywords ) {
		return false;
	}
	
	public BitmapDescriptor createMarkerIcon() {
		return BitmapDescriptorFactory.fromResource( mMarkerResource );
	}
	
	public Marker getMarker() {
		return mMarker;
	}
	
	public void releaseMarker() {
		if( mMarker != null ) {
			mMarker.remove();
			mMarker = null;
		}
	}
	
	/**
	 * Needs an existing marker, since mMarker is read before release. If the old marker's info
	 * window was open, it is reopened on the new marker.
	 */
	public Marker reloadMarker(Context context, GoogleMap map) {
		boolean isShow = mMarker.isInfoWindowShown();
		releaseMarker();
		Marker marker = createMarker(context, map);
		if( isShow == true ) {
			marker.showInfoWindow();
		}
		
		return marker;
	}
	
	/**
	 * setLocation must have been called, since the position comes from mLocation.
	 */
	public Marker createMarker(Context context, GoogleMap map) {
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(mLocation);
		markerOption.icon(createMarkerIcon());
		markerOption.anchor(mMarkerAnchor.x, mMarkerAnchor.y);
		
		String value = getMarkerTitle(); 
		if( value != null ) {
			markerOption.title(value);
		}
		value = getMarkerSnippet();
		if( value != null ) {
			markerOption.snippet(value);
		}
		
		Marker marker = map.addMarker(markerOption);
		mMarkerID = marker.getId();
		mMarker = marker;
		
		// The callback reads the mMarker field when it fires. So it updates whichever marker is
		// current, and does nothing after releaseMarker has cleared it.
		if( mMarkerImageName.length() > 0 ) {
			AUILHelper.bitmapFromNetwork(mMarkerImageName, C.Directory.MarkerPath, new AUILHelper.OnReceivedBitmap() {
				
				@Override
				public void onReceivedBitmap(Bitmap bitmap, boolean isFromFile, Uri uri) {
					if( bitmap != null && mMarker != null ) {
						mMarker.setIcon( BitmapDescriptorFactory.fromBitmap( bitmap ));
					}
				}
			});
		}
		
		
		return marker;
	}
}
