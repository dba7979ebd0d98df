/*
 * Map screen that works in one of two modes, chosen by whether a target point was passed in. With
 * no point, it centres on the device's own position and a Send action returns that position
 * through a callback. With a point, it marks that point and offers a drop-down menu tied to a
 * stored message. Position fixes come from the shared Loca holder: the cached Loca.myPos is drawn
 * at once, then a one-shot listener waits for a fresh fix and redraws.
 */
package com.belnetia.teamin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.df.global.Func1;
import com.df.global.Sys;
import com.df.global.SysActivity;
import com.belnetia.model.DB;
import com.belnetia.model.Loca;
import com.belnetia.model.MsgList;
import com.belnetia.teamin.R;
import com.belnetia.teamin.vm.PopListMenu;

public class MapBaiduActivity extends SysActivity {
    @Bind(R.id.bmapView)
    MapView bmapView;
    @Bind(R.id.icon_back)
    ImageButton iconBack;
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.ib_listl)
    ImageButton ibListl;
    @Bind(R.id.imageViewMy)
    ImageView imageViewMy;
    @Bind(R.id.textRight)
    TextView textRight;


    /**
     * Marker icon drawn at the shown point, whether that is the target point or the device's own
     * position.
     */
    BitmapDescriptor mark1 = BitmapDescriptorFactory.fromResource(R.drawable.team_star);

    /**
     * Receives Loca.myPos when Send is tapped; may be null, in which case Send only closes the
     * screen.
     */
    Func1<BDLocation> mOnSend = null;

    MsgList.MsgResult mMsg = null;
    /**
     * Target point to display. initView reads it to pick the mode, so it must be set before
     * initView runs.
     */
    LatLng mPoint = null;
    PopListMenu popMenu;
    /**
     * Kept so onDestroy can tell whether the shared Loca.onRecvLocation slot still holds this
     * screen's listener.
     */
    BDLocationListener mLocListener = null;
    @Override
    protected void initView() {
        iconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText("位置");

        // The list button starts hidden and is shown again only in the point-display branch, so
        // the send mode never shows it.
        ibListl.setVisibility(View.GONE);
        if (mPoint == null) {
            textRight.setVisibility(View.VISIBLE);
            textRight.setText("发送");
        } else {
            ibListl.setVisibility(View.VISIBLE);
            popMenu = new PopListMenu(this);
            popMenu.showDot = false;
            ibListl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popMenu.showAsDropDown(ibListl);
                }
            });
        }

        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(17.0f);
        bmapView.getMap().animateMapStatus(u);

        Sys.setOnClick(textRight, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendClick();
            }
        });


        bmapView.getMap().setMyLocationEnabled(true);

        imageViewMy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myLocation();
            }
        });


        bmapView.getMap().setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {

            }
        });

        myLocation();
    }

    private void onSendClick() {
        if (Loca.myPos == null) {
            Sys.msg("正在定位中...");
        } else {
            // Runs only once a position is cached; until then a message is shown and the screen
            // stays open.
            if (mOnSend != null) mOnSend.run(Loca.myPos);
            finish();
        }
    }

    /**
     * Registers a listener that detaches itself after the first fix, so later location updates
     * stop redrawing this map. The listener is set before Loca.start() so the first result is not
     * missed.
     */
    void RePos() {
        mLocListener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                InitMyPos(location);
                Loca.onRecvLocation = null;
            }
        };
        Loca.onRecvLocation = mLocListener;
        Loca.start();
    }

    /**
     * A null location is ignored, so the map stays unchanged until a fix arrives. clear() removes
     * earlier overlays, so repeated calls leave a single marker. When mPoint is set, the map still
     * gets the device's position as location data but centres on and marks mPoint instead.
     */
    void InitMyPos(BDLocation location) {
        if (location != null) {
            double x = location.getLongitude();
            double y = location.getLatitude();

            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction
                    (
                            location.getDirection()).latitude(y).longitude(x).build();
            bmapView.getMap().setMyLocationData(locData);

            bmapView.getMap().clear();
            if (mPoint != null) {
                moveMap(mPoint.longitude, mPoint.latitude);
                addIcon(mPoint, mark1);
            } else {
                moveMap(x, y);
                addIcon(x, y, mark1);
            }
        }
    }

    void moveMap(double x, double y) {
        // LatLng takes latitude first, so y (latitude) comes before x (longitude).
        LatLng ll = new LatLng(y, x);
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        bmapView.getMap().animateMapStatus(u);
    }

    Marker addIcon(LatLng point, BitmapDescriptor icon) {
        OverlayOptions option = new MarkerOptions().position(point).icon(icon);
        return (Marker) bmapView.getMap().addOverlay(option);
    }

    Marker addIcon(double x, double y, BitmapDescriptor icon) {
        LatLng point = new LatLng(y, x);
        return addIcon(point, icon);
    }

    /**
     * Draws the cached position right away, which does nothing when none is cached yet, then asks
     * for a fresh fix.
     */
    private void myLocation() {
        InitMyPos(Loca.myPos);
        RePos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared slot only if it still points to this screen's listener, so a listener
        // set by another screen is left in place.
        if (Loca.onRecvLocation == mLocListener) Loca.onRecvLocation = null;
        try {
            bmapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时必须调用mMapView. onResume ()
        bmapView.onResume();

        if (mMsg != null) {
            // Reloads the message by id so the menu reflects its stored state. If no row is found,
            // the previous object is kept.
            MsgList.MsgResult newMsg = DB.msg().f_msgID().eq(mMsg.msgId).getFirst();
            if (newMsg != null) mMsg = newMsg;
            UrlActivity.addTaskAndMemo(mMsg, popMenu, this, ibListl, false);
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时必须调用mMapView. onPause ()
        bmapView.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before any layout or binding when Sys.isKilled reports true, so none of the view
        // fields are set in that case.
        if (Sys.isKilled(this)) return;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_map_baidu);

        // Binding must come before init(), since initView dereferences the bound fields.
        ButterKnife.bind(this);

        init();
    }

    /**
     * The returned intent carries a callback that copies the send handler, target point and
     * message into the activity it reaches. Passing a null point opens the screen in send mode.
     */
    public static Intent getIntent(Context cont, final Func1<BDLocation> onSend, final LatLng point, final MsgList.MsgResult msg) {
        Intent inte = new Intent(cont, MapBaiduActivity.class);
        Sys.addIntentPara(inte, new Func1<MapBaiduActivity>() {
            @Override
            public void run(MapBaiduActivity act) {
                act.mOnSend = onSend;
                act.mPoint = point;
                act.mMsg = msg;
            }
        });
        return inte;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_map_baidu, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }
}
