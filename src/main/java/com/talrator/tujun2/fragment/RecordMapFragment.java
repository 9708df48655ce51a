/*
 * Shows the chosen car on a map and keeps its position fresh by polling the server through a
 * Handler loop: every 30 seconds normally, every 5 seconds in trace mode. Each answer updates the
 * shared car object and moves the camera. It then either redraws a single marker or, when tracing,
 * extends a line of past fixes that has start and end markers. The loop runs only while the
 * fragment is shown and not paused, but trace mode keeps it going through onPause. Showing,
 * resuming, toggling trace and returning from the car list each restart it.
 */
package com.talrator.tujun2.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.MainActivity;
import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.action.ATParams;
import com.talrator.tujun2.action.Request;
import com.talrator.tujun2.activity.CarDetailsActivity;
import com.talrator.tujun2.activity.CarListActivity;
import com.talrator.tujun2.activity.TrackHistoryActivity;
import com.talrator.tujun2.base.BaseFragment;
import com.talrator.tujun2.protocol.ObjectHttpResponseHandler;
import com.talrator.tujun2.view.DragLayout;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.MyPolylineOptions;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.tracksolid.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class RecordMapFragment extends BaseFragment implements View.OnClickListener, OnMapReadyCallback, OnGetAddressCallback
{
	public View mMapView;
	MainActivity mainActivity;

	View mWindow;

	private Map mMap;
	private MyMarker mMarkerStart;
	private MyMarker mMarkerEnd;
	int mMarkerHeight;
	MyBitmapDescriptor record_online;
	MyBitmapDescriptor record_offline;
	MyBitmapDescriptor start;
	MyBitmapDescriptor end;

	/**
	 * The last position drawn, after conversion. Null means no fix yet, so the next answer shows
	 * the progress dialog and zooms in close.
	 */
	private MyLatLng	currentPt;
	DragLayout			dl;
	boolean				isFirst;
	/**
	 * When this is true the Handler loop stops rescheduling itself. It mirrors hidden and is also
	 * set by onPause outside trace mode and by onDestroy.
	 */
	boolean				isPause;
	boolean isTrace;

	@ViewInject(R.id.hint)
	TextView mHintTv;
	TextView mTraceBtn;
	/**
	 * Positions drawn as the trace line. Outside trace mode it holds only the latest fix, so a
	 * trace starts from there.
	 */
	List<MyLatLng>		points = new ArrayList<MyLatLng>();
	int trackColor;
	ATParams.Car mCar = GlobalParams.instance.car;
	/**
	 * IMEI of the car last polled; each show compares it with the current car to tell whether
	 * another car was chosen.
	 */
	String imei;

	/**
	 * Poll interval in milliseconds: 30000 normally and 5000 while tracing.
	 */
	int delayed = 30*1000;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.record_map_activity, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		if (activity instanceof MainActivity)
		{
			mainActivity = (MainActivity) activity;
			dl = mainActivity.dl;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		mMap = new Map();
		mMapView = mMap.getMap(mainActivity, findViewById(R.id.map), savedInstanceState);
		mMap.setOnMapReadyCallback(this);
		if (dl != null && mMapView != null)
		{
			dl.addIgnoredView(mMapView);
		}
		initView();
	}
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// Hiding sets isPause, so the Handler loop ends at its next message without that message
		// being removed.
		isPause = hidden;

		if (!hidden)
		{
			mMapView.setVisibility(View.VISIBLE);
			setRightText();

			if (mMap.isNull()) return;
			// With no default car the map is emptied and no poll starts.
			if (GlobalParams.instance.getDefCarIMEI().length() == 0)
			{
				mMap.clear();
				currentPt = null;
				return;
			}
			mCar = GlobalParams.instance.car;
			// If another car is now chosen, clearing the map and currentPt makes the first answer
			// for it zoom in and draw afresh.
			if (imei != null && imei.length() > 0 && !imei.equals(GlobalParams.instance.car.imei))
			{
				mMap.clear();
				currentPt = null;
			}
			if (GlobalParams.instance.getDefCarIMEI().length() > 0)
			{
				// Removing pending messages first keeps a single poll chain. The new message polls
				// at once instead of waiting out the interval.
				mHandler.removeMessages(0);
				sendMessage(mHandler, 0);
			}
		}
		else
		{
			mMapView.setVisibility(View.INVISIBLE);
		}

	}

	private void setRightText()
	{
		mainActivity.mTitleBar.setTitleText(getResources().getString(R.string.indexpage));
		mainActivity.mTitleBar.setRightText(R.string.truck_car_list_title);
		mainActivity.mTitleBar.setRightTextClickListener(this);
	}

	private void initView()
	{
		trackColor = activity.getResources().getColor(R.color.track);
		mTraceBtn = (TextView) findViewById(R.id.trace_btn);
		mTraceBtn.setOnClickListener(this);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.record_location);
		mMarkerHeight = bitmap.getHeight();

		setRightText();
	}

	private void getLocation()
	{
		if (currentPt == null)
			showProgressDialog(getString(R.string.obtaining_location));
		imei = GlobalParams.instance.car.imei;
		// An answer that comes after another car was chosen is not that car's.
		final ATParams.Car vCar = mCar;
		Request.getLocation(activity, GlobalParams.instance.user.id, imei, new ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.Car>>()
		{

			@Override
			public void onSuccess(ATParams.BaseBean<ATParams.Car> bean)
			{
				// Answers that arrive after the fragment was detached are also dropped.
				if (isDetached() || vCar != mCar) return;
				closeProgressDialog();
				if (bean.code != 0)
				{
					toast(bean.msg);
					return;
				}
				mCar.acc = bean.data.acc;
				mCar.time = bean.data.time;
				// An empty address in the answer keeps the previous address.
				if (bean.data.addres != null && bean.data.addres.length() > 0)
				{
					mCar.addres = bean.data.addres;
				}
				mCar.status = bean.data.status;
				mCar.gpsSpeed = bean.data.gpsSpeed;
				mCar.direction = bean.data.direction;
				MyLatLng latLng = new MyLatLng(bean.data.lat, bean.data.lng);
				// The raw coordinates go through gpsConversion before they are stored and drawn,
				// so mCar and the map both hold the converted values.
				latLng = latLng.gpsConversion(latLng);
				mCar.lat = latLng.latitude;
				mCar.lng = latLng.longitude;

				// Nothing is redrawn if the car has not moved, so trace mode gains no repeated
				// points.
				if (currentPt == null || currentPt.latitude != latLng.latitude || currentPt.longitude != latLng.longitude)
				{
					isFirst = currentPt == null;
					currentPt = latLng;
					MyCameraUpdate zoom = new MyCameraUpdate().zoomTo(4.0f);
					if (isFirst)
					{
						// The first fix zooms in close; for example, a maximum zoom of 20 gives
						// level 18. Later fixes only pan the camera.
						zoom = zoom.newLatLngZoom(currentPt, mMap.getMaxZoomLevel() - 2);
					}
					else
					{
						zoom = zoom.newLatLng(currentPt);
					}
					mMap.moveCamera(zoom);
					// initOverlay redraws the marker and updateTrack extends the line; in trace
					// mode only updateTrack changes the map.
					initOverlay(currentPt);
					updateTrack(currentPt);

					if (bean.data.addres != null && bean.data.addres.length() != 0)
					{
						mCar.addres = bean.data.addres;
					}
				}
			}

			@Override
			public void onFailure(int statusCode, String rsp, Throwable throwable)
			{
				// A failure only closes the dialog. The loop has already queued the next poll and
				// keeps going.
				closeProgressDialog();
			}
		});
	}

	Handler	mHandler	= new Handler()
						{
							@Override
							public void handleMessage(Message msg)
							{
								super.handleMessage(msg);
								// Returning here without rescheduling is what ends the loop.
								// Otherwise each message polls and queues the next one after the
								// current delayed, so a new interval takes effect from the
								// following message.
								if (isPause || isDetached()) return;
								getLocation();
								sendEmptyMessageDelayed(0, delayed);
							}

						};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// returned from the car list
		if (requestCode == 111 && resultCode == 100)
		{
			onHiddenChanged(false);
		}
	}

	@OnClick({ R.id.tv_right, R.id.trace_btn })
	@Override
	public void onClick(View v)
	{
		// The title bar's right text, the trace button and the views bound by @OnClick all arrive
		// here.
		switch (v.getId())
		{
		case R.id.window_ll:
		case R.id.imgbtn_right:
			Bundle bundle = putTitle(getString(R.string.truck_car_detail));
			bundle.putSerializable("car", mCar);
			startActivity(CarDetailsActivity.class, bundle);
			break;
		case R.id.track_btn:
			if (!mMap.isNull())
			{
				bundle = putTitle(getString(R.string.truck_car_record_list));
				bundle.putSerializable("car", mCar);
				startActivity(TrackHistoryActivity.class, bundle);
			}
			break;
		case R.id.tv_right:
			startActivity(CarListActivity.class, putTitle(getString(R.string.truck_car_list_title)), 111);
			break;
		case R.id.tv_left:
			doFinish();
			break;
		case R.id.trace_btn:
			// Trace needs a known position to start from.
			if(currentPt==null){
				toast(R.string.none_car_position);
				return;
			}
			if (!isTrace){
				isTrace = true;
				// Starting a trace marks the current spot with the start icon. That marker stays
				// put because initOverlay does not redraw while tracing.
				mMarkerStart.setIcon(start);
				mTraceBtn.setText(R.string.cancel_trace);
				delayed = 5*1000;
				mHintTv.setVisibility(View.VISIBLE);
			}
			else{
				if (mCar.status == 0)
				{
					mMarkerStart.setIcon(record_offline);
				}
				else
				{
					mMarkerStart.setIcon(record_online);
				}
				mTraceBtn.setText(R.string.trace);
				// isTrace is cleared before initOverlay, so that call clears the map, removing the
				// line and end marker, and draws the single marker again.
				isTrace = false;
				initOverlay(currentPt);
				delayed = 30*1000;
				points.clear();
				mHintTv.setVisibility(View.GONE);
			}
			// The poll restarts at once so the new interval applies without waiting out the old
			// one.
			mHandler.removeMessages(0);
			sendMessage(mHandler, 0);
			break;
		default:
			break;
		}
	}

	public void initOverlay(MyLatLng latLng)
	{

		// While tracing the map is not cleared, so the start marker and the line stay and only
		// updateTrack draws.
		if(!isTrace){
			mMap.clear();
			MyBitmapDescriptor icon = null;
			// Status 0 picks the offline icon; any other status picks the online one.
			if (mCar.status == 0)
			{
				icon = record_offline;
			}
			else
			{
				icon = record_online;
			}
			MyMarkerOptions markerOptions = new MyMarkerOptions().position(latLng).icon(icon);
			if (mMarkerStart != null) mMarkerStart.remove();
			mMarkerStart = mMap.addMarker(markerOptions);
		}

	}

	@Override
	public void onPause()
	{
		// Outside trace mode, polling stops while paused. In trace mode it keeps running so the
		// line keeps growing.
		if (!isTrace){
			isPause = true;
			mHandler.removeMessages(0);
		}
		mMap.onPause();
		super.onPause();
	}

	@Override
	public void onResume()
	{
		isPause = false;
		mMap.onResume();
		super.onResume();
		// The poll that onPause dropped starts again while shown, as on showing; before the map is
		// ready, that waits for the first show.
		if (!isHidden())
		{
			onHiddenChanged(false);
		}
	}

	@Override
	public void onDestroy()
	{
		// 退出时停止定位
		isPause = true;
		// Pending polls are removed and isPause is set, so any message still delivered does
		// nothing.
		mHandler.removeMessages(0);
		mMap.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onLowMemory()
	{
		mMap.onLowMemory();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		mMap.onSaveInstanceState(outState);
	}

	public void updateTrack(MyLatLng pLatLng)
	{
		// Outside trace mode the list is reset to just the newest fix.
		if(!isTrace){
			points.clear();
		}
		points.add(pLatLng);
		mHintTv.setText(getString(R.string.track_hint, mCar.time, mCar.direction, pLatLng.longitude, pLatLng.latitude, mCar.gpsSpeed));
		// A line needs two points. For example, when trace is turned on with one fix in the list,
		// the next changed fix makes two and the first segment is drawn. Each time, the whole list
		// is added as a new polyline, the end marker moves to the newest fix and the camera
		// follows.
		if (points.size() >= 2&&isTrace)
		{
			MyPolylineOptions polylineOptions = new MyPolylineOptions().width(8).color(trackColor).addAll(points);
			mMap.addPolyline(polylineOptions); // 地图上画线

			if (mMarkerEnd != null) mMarkerEnd.remove();
			MyMarkerOptions markerOptions = new MyMarkerOptions().position(pLatLng).icon(end);
			mMarkerEnd = mMap.addMarker(markerOptions);
			MyCameraUpdate zoom = new MyCameraUpdate();
			zoom = zoom.newLatLng(pLatLng);
			mMap.animateCamera(zoom);
		}
	}

	@Override
	public void onMapReady()
	{
		// Marker icons are created only once the map reports ready; until then the icon fields are
		// null.
		record_online = new MyBitmapDescriptor(R.drawable.record_location);
		record_offline = new MyBitmapDescriptor(R.drawable.track_offline);
		start = new MyBitmapDescriptor(R.drawable.start_bubble);
		end = new MyBitmapDescriptor(R.drawable.car_trace);
		mMap.location(TujunApp.latLng);
	}

	@Override
	public void onGetAddress(String address)
	{
	}

}
