/*
 * Shows a map centred on the device location with a grey circle for the search radius, a pin for
 * the user, and one marker per item cached in `MapDataManager`. Tapping a marker opens a detail
 * panel above the bottom bar, and tapping the map closes it. The map is set up once, in the first
 * `onResume`. That step waits for a location, moves the camera there and then jumps to any store
 * or member named in the launch intent. The category, radius and reset actions refetch data, and
 * on success call `reloadMarker`, which wipes and redraws the whole map. `mInfoView` and
 * `mPendingView` track the panel on screen and a replacement waiting for the old panel to finish
 * closing.
 */
package kr.co.telrira.redss.app.scene;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.constant.C;
import kr.co.telrira.redss.app.controller.MapDataController;
import kr.co.telrira.redss.app.core.KBOFragmentActivity;
import kr.co.telrira.redss.app.custom.MapDetailView;
import kr.co.telrira.redss.app.data.KBOMapData;
import kr.co.telrira.redss.app.data.MapDataManager;
import kr.co.telrira.redss.app.data.ShopCategory;
import kr.co.telrira.redss.app.helper.MyLocationHelper;
import kr.co.telrira.redss.app.network.old.KBOHttpResponseHandler_old;
import kr.co.telrira.redss.app.util.JKIndicator;
import kr.co.telrira.redss.app.util.JKLocationManager;
import kr.co.telrira.redss.app.util.Utils;

public class MapActivity extends KBOFragmentActivity
		implements GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, View.OnClickListener,
		MapDetailView.OnMapDetailViewDataChanged {

	final String TAG = "MapActivity";
	
	Button category_bt;
	Button radius_bt;
	ImageButton list_ib;
	
	LinearLayout bottom_ll;
	
	FrameLayout infoview_fl;

    /**
     * Stays null until the first `onResume`. Every method that draws or moves the camera assumes
     * it is already set.
     */
    private GoogleMap mGoogleMap;
	/**
	 * The detail panel currently attached to `infoview_fl`. It is null while nothing is shown or
	 * while a close is in progress.
	 */
	private MapDetailView mInfoView;
	/**
	 * A panel queued by `changeInfoView` that appears once the old panel reports removal. Clearing
	 * it cancels that pending swap.
	 */
	private MapDetailView mPendingView;
	
	/**
	 * When non-null, it replaces the device location as the search centre and the circle centre in
	 * `reloadMarker`, `reloadData` and `changeDataType`.
	 */
	private Location mOtherLocation;
	
	//default zoom
	public final float zoomDefault = 16.8f;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_map);
		((TextView) findViewById(R.id.popup_title_tv)).setText(R.string.top_map);
		findViewById(R.id.popup_close_ib).setOnClickListener(this);
		
		list_ib = (ImageButton) findViewById(R.id.list_ib);
		category_bt = (Button) findViewById(R.id.category_bt);
		radius_bt = (Button) findViewById(R.id.radius_bt);
		
		bottom_ll = (LinearLayout) findViewById(R.id.bottom_ll);
		
		infoview_fl = (FrameLayout) findViewById(R.id.infoview_fl);
		
		list_ib.setOnClickListener(this);
		category_bt.setOnClickListener(this);
		radius_bt.setOnClickListener(this);
		findViewById(R.id.reset_bt).setOnClickListener(this);
		
		// Shows the stored range in kilometres, e.g. a range of 5 is shown as "5km".
		radius_bt.setText(MyLocationHelper.getInstance().getSearchRange() + "km");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Setup runs only once. Later resumes skip to `updateUI` and only refresh the category
		// label.
		if (mGoogleMap == null) {
			mGoogleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			mGoogleMap.setOnMapClickListener(this);
			mGoogleMap.setOnMarkerClickListener(this);
			mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
			
			// Draws whatever data is already cached, before the location request below completes.
			reloadMarker();
			
			JKIndicator.showDialog(this);
			// The indicator stays up until the callback. The camera first jumps without animation
			// to the new location, then `moveToTargetIfExist` may animate on to an intent target.
			// Running them in this order lets the target move override the initial position.
			MyLocationHelper.getInstance().getLatestLocation(this, new JKLocationManager.onLocationUpdate() {
				@Override
				public void updatedLocation(JKLocationManager manager, Location newLoc, Location oldLoc,
						Throwable error) {
					JKIndicator.hideDialog();
					
					// move to current location
					moveToLocation(newLoc, zoomDefault, false, null);
					
					// check if there are any intent
					moveToTargetIfExist();
				}
			});
		}
		
		updateUI();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {	
		MapDataManager mgr = MapDataManager.getCurrentMapDatas();
		KBOMapData data = mgr.findWithMarkerID(marker.getId());
		if (data != null) {
			showInfoView(data);
		}
		// Returning false keeps the map's default marker handling, so the map also centres the
		// marker and opens its info window.
		return false;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		hideInfoView();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_ib:
		case R.id.popup_close_ib:
			finish();
			break;
		case R.id.category_bt:
			// 업종선택
			MapDataManager.selectCategoryList(this, null, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// `which` is the index of the tapped row, used to pick the same entry from the
					// category list.
					ShopCategory category = (ShopCategory) MapDataManager.getCategoryList().get(which);
					requestChangeCategory(category);
				}
			});
			break;
		case R.id.radius_bt:
			// 검색범위
			{
				Intent intent = new Intent(this, SearchRangeActivity.class);
				startActivityForResult(intent, C.RequestCode.MAP_SEARCH_RANGE);
			}
			break;
		case R.id.reset_bt:
			// 현재위치기반 재검색
			hideInfoView();
			
			// clear to use my location
			mOtherLocation = null;
			
			JKIndicator.showDialog(this);
			// On success it redraws and animates back to the current location at the default zoom.
			// On failure it shows the error message and leaves the map unchanged.
			MapDataManager.getCurrentMapDatas().reloadData(MapActivity.this, new KBOHttpResponseHandler_old(true) {
				@Override
				public void onResult(int statusCode, Throwable throwable, boolean fail) {
					if (fail) {
						Utils.noticeDialog(MapActivity.this, throwable.getMessage());
					}
					else {
						reloadMarker();
						moveToLocation(MyLocationHelper.getInstance().getCurrentLocation(), zoomDefault, true, null);
						Toast.makeText(MapActivity.this, "현재 내위치 기준으로 검색하였습니다.", 2000).show();
					}
				}
			});
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == C.RequestCode.MAP_SEARCH_RANGE) {
			
			if (resultCode == RESULT_OK) {
				// Falls back to 5 when the result carries no `search_range` extra.
				int selRange = data.getIntExtra("search_range", 5);
				
				int currentRange = MyLocationHelper.getInstance().getSearchRange();
				// Picking the same range again does nothing, which avoids a network reload.
				if (selRange  != currentRange) {
					radius_bt.setText(selRange + "km");
					MyLocationHelper.getInstance().setSearchRange(this, selRange);
					
					hideInfoView();
					// Passing null means no toast is shown after the reload.
					reloadData(null);
				}
			}
			
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void updateUI() {
		MapDataManager dataMgr = MapDataManager.getCurrentMapDatas();
		
		ShopCategory category = dataMgr.getCurrentCategory();
		// A null category means no filter, so the label reads as "select all".
		if (category == null) {
			category_bt.setText("전체선택");
		} else {
			category_bt.setText(category.toString());
		}
	}
	
	// moves to the target given in the intent; returns whether it was found
	public boolean moveToTargetIfExist() 
	{
		// `store_id` wins over `member_id`. When both extras are present, only the store is looked
		// up.
		final String shopId = getIntent().getStringExtra("store_id");
		final String memberID = getIntent().getStringExtra("member_id");

		KBOMapData data = null;
		if (shopId != null) {
			data = MapDataManager.getCurrentMapDatas().findWithStoreID(shopId);
			
		}
		
		else if (memberID != null) {
			data = MapDataManager.getCurrentMapDatas().findWithMemberID(memberID);
		}
	
		boolean found = false;
		if (data != null) {
			found = true;
			
			final KBOMapData finalData = data;
			// This overload always animates. The panel opens on both finish and cancel, so it
			// still appears if a user gesture interrupts the animation.
			moveToLocation(finalData.getLocation(), zoomDefault, new GoogleMap.CancelableCallback() {
 				
 				@Override
				public void onFinish() {
					showInfoView(finalData);
				}
				
				@Override
				public void onCancel() {
					showInfoView(finalData);
				}
			});
		}
		return found;
	}
	
	/**
	 * `clear` removes every marker and circle, so the panel tied to an old marker is closed first.
	 * The map is then rebuilt in this order: radius circle, user pin, regular markers, and special
	 * markers last.
	 */
	public void reloadMarker() {
		hideInfoView();
		
		mGoogleMap.clear();
		
		if (mOtherLocation != null) {
			// The range is in kilometres and the circle takes metres, e.g. 3 km gives a 3000 m
			// radius.
			addCircle(mOtherLocation, MyLocationHelper.getInstance().getSearchRange() * 1000);
		} else {
			addCircle(MyLocationHelper.getInstance().getCurrentLocation(), MyLocationHelper.getInstance().getSearchRange() * 1000);
		}
		
		addMyMarker();
		
		MapDataManager dataMgr = MapDataManager.getCurrentMapDatas();
		if (dataMgr != null) {
			
			ArrayList<KBOMapData> mapDatas = dataMgr.getMapDatas();
			ArrayList<KBOMapData> specialDatas = dataMgr.getSpecialDatas();
			
			// regular markers first, skipping the special ones
			for (KBOMapData data : mapDatas) {
				// Special items are skipped here and drawn in the second loop, so each item gets
				// only one marker.
				if (specialDatas.contains(data))
					continue;
				
				data.createMarker(this, mGoogleMap);
			}
			
			// special markers last
			for (KBOMapData data : specialDatas) {
				data.createMarker(this, mGoogleMap);
			}
		}
		
	}
	
	private void addCircle(Location loc, double radiusInMeters) {
		// ARGB colours using the same grey: the stroke is opaque and the fill has alpha 0x33,
		// roughly 20 % opacity.
		int strokeColor = 0xff9c9c9c;
		int shadeColor = 0x339c9c9c;
		
		LatLng lat = new LatLng(loc.getLatitude(), loc.getLongitude());
		
		CircleOptions circleOptions = new CircleOptions().center(lat)
				.radius(radiusInMeters).fillColor(shadeColor)
				.strokeColor(strokeColor).strokeWidth(2);

		mGoogleMap.addCircle(circleOptions);
	}

	public void addMyMarker() {
	    Location myLoc = MyLocationHelper.getInstance().getCurrentLocation();
	     
	    MarkerOptions markerOption = new MarkerOptions();
	    markerOption.position(new LatLng(myLoc.getLatitude(), myLoc.getLongitude()));
	    // Centres the icon on the position instead of pinning it by its bottom edge.
	    markerOption.anchor(0.5f, 0.5f);
	    markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_user_pin));
	    mGoogleMap.addMarker(markerOption);
	}
	
	@Override
	public void onMapDataChanged(KBOMapData data) {
		// Called by the detail panel when an item's data changes, so only that item's marker is
		// rebuilt.
		data.reloadMarker(this, mGoogleMap);
	}
	
	/**
	 * Opens the marker's info window if it is not already open, then asks the data manager for a
	 * controller that builds the right panel type. With no panel it creates one. If the current
	 * panel can display this data it is reused. Otherwise a new panel is filled and swapped in
	 * through `changeInfoView`.
	 */
	public void showInfoView(KBOMapData data) {
		if (data.getMarker() != null && data.getMarker().isInfoWindowShown() ==  false) {
			data.getMarker().showInfoWindow();
		}
		
		MapDataController controller = MapDataManager.getCurrentMapDatas().createDataController(data);
		if (controller == null) {
			// With no controller, the panel is left as it is and the problem is only logged.
			Log.e(TAG, "MapDataController is null : "+ data);
		}
		else {
			if (mInfoView == null) {
				// Create Detail View
				MapDetailView view = controller.createDetailView(this, infoview_fl);
				view.show(infoview_fl, bottom_ll);
				mInfoView = view;
				
				// Update Data
				view.updateData(data, this);
				
			}
			else {
				if (mInfoView.enableUsingData(data) == true) {
					// Update Data
					mInfoView.updateData(data, this);
				}
				else {
					// Create Detail View
					MapDetailView view = controller.createDetailView(this, infoview_fl);
					
					// Update Data
					view.updateData(data, this);
					changeInfoView(view);
				}
				
			}
		}
	}
	public void hideInfoView() {
		// Clearing the pending view makes a swap that is still in flight abort in its `onRemoved`
		// callback.
		mPendingView = null;
		if (mInfoView != null) {
			mInfoView.close(infoview_fl, bottom_ll, null);
			mInfoView = null;
		}
	}
	
	/**
	 * Sets `mInfoView` to null right away and shows `changeView` only after the old panel is
	 * removed. Example: if the user taps marker A, then taps another marker while A's panel is
	 * closing, `showInfoView` sees `mInfoView` null and shows the new panel directly. A's late
	 * callback then finds `mInfoView` non-null and returns without showing anything.
	 */
	public void changeInfoView(final MapDetailView changeView) {
		if (mInfoView != null) {
			mPendingView = changeView;
			mInfoView.close(infoview_fl, bottom_ll, new MapDetailView.OnRemovedView() {
				@Override
				public void onRemoved() {
					if (mPendingView != changeView || mInfoView != null) {
						return;
					}
					mPendingView = null;
					changeView.show(infoview_fl, bottom_ll);
					mInfoView = changeView;
				}
			});
			mInfoView = null;
		}
	}

	/**
	 * Fetches a different data type around the current centre. On success it redraws, refreshes
	 * the label and animates there, keeping the current zoom.
	 */
	public void changeDataType(int dataType) {
		hideInfoView();
		
		KBOHttpResponseHandler_old handler = new KBOHttpResponseHandler_old(true) {
			@Override
			public void onResult(int statusCode, Throwable throwable, boolean fail) {
				if (fail) {
					Utils.noticeDialog(MapActivity.this, throwable.getMessage());
				}
				else {
					reloadMarker();
					
					updateUI();
					
					if(mOtherLocation != null ) {
						moveToLocation(mOtherLocation, null, true, null);
						// With a custom centre, item distances are recomputed from that point
						// rather than from the device.
						MapDataManager.getCurrentMapDatas().calcDistance(
								new LatLng(mOtherLocation.getLatitude(), mOtherLocation.getLongitude()));
					} else {
						moveToLocation(MyLocationHelper.getInstance().getCurrentLocation(), null, true, null);
					}
					
				}
			}
		};
		
		JKIndicator.showDialog(this);
		
		if (mOtherLocation != null) {
			MapDataManager.getCurrentMapDatas().updateData(mOtherLocation, dataType, null, handler);	
		} else {
			MapDataManager.getCurrentMapDatas().updateData(this, dataType, null, handler);
		}
		
	}
	
	/**
	 * Refetches with the current settings and animates to the centre, keeping the current zoom.
	 * The optional `toast` text is shown only on success.
	 */
	public void reloadData(final String toast)
	{
		KBOHttpResponseHandler_old handler = new KBOHttpResponseHandler_old(true) {
			@Override
			public void onResult(int statusCode, Throwable throwable, boolean fail) {
				if (fail) {
					Utils.noticeDialog(MapActivity.this, throwable.getMessage());
				}
				else {
					reloadMarker();
					
					if(mOtherLocation != null ) {
						moveToLocation(mOtherLocation, null, true, null);
					} else {
						moveToLocation(MyLocationHelper.getInstance().getCurrentLocation(), null, true, null);
					}
					
					if (toast != null) {
						Toast.makeText(MapActivity.this, toast, 2000).show();
					}
				}
			}
		};
		
		JKIndicator.showDialog(this);
		
		if (mOtherLocation != null) {
			MapDataManager.getCurrentMapDatas().reloadData(mOtherLocation, handler);
		} else {
			MapDataManager.getCurrentMapDatas().reloadData(this, handler);
		}
	}
	
	public void moveToLocation(Location location, Float zoom, boolean bAnimation, GoogleMap.CancelableCallback callback) {
		
		// A null zoom keeps the current zoom level.
		if (zoom == null) {
			zoom = mGoogleMap.getCameraPosition().zoom;
		}
		CameraPosition cp = CameraPosition.builder().target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(zoom).build();
		if (bAnimation) {
			mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp), callback);
		} else {
			mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
			// Without animation the callback gets `onFinish` synchronously, so callers see the
			// same completion path either way.
			if (callback != null) {
				callback.onFinish();
			}
		}
	}
	
	/**
	 * This `LatLng` overload always animates. The callback runs when the animation finishes or is
	 * cancelled.
	 */
	public void moveToLocation(LatLng location, Float zoom, GoogleMap.CancelableCallback callback) {
		if (zoom == null) {
			zoom = mGoogleMap.getCameraPosition().zoom;
		}
		
		CameraPosition cp = CameraPosition.builder().target(location).zoom(zoom).build();
		mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp), callback);
	}
	
	private void requestChangeCategory(final ShopCategory category) {
		
		// 같은 카테고리일경우
		ShopCategory currentCategory = MapDataManager.getCurrentMapDatas().getCurrentCategory();
		// Re-selecting the active category code returns without a request. With no current
		// category, any selection triggers a fetch.
		if (currentCategory != null) {
			if (currentCategory.mCategoryCode.equals(category.mCategoryCode)) { 
				return; 
			}
		}
		// The current data type is kept, so only the category filter changes.
		int datatype = MapDataManager.getCurrentMapDatas().getCurrentDataType();
		JKIndicator.showDialog(this);
		MapDataManager.getCurrentMapDatas().updateData(
				MapActivity.this, datatype, category, 
				new KBOHttpResponseHandler_old(true) {
					@Override
					public void onResult(int statusCode, Throwable throwable, boolean fail) {
						if (fail) {
							Utils.noticeDialog(MapActivity.this, throwable.getMessage());
						}
						else {
							reloadMarker();
							updateUI();
						}
					}
				}
		);
	}
}
