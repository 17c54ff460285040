/*
 * Shows one place on an embedded map and offers directions through an external maps app. The
 * coordinates, title and address come from intent extras when the activity is created. The map
 * marker is placed once the map is ready. Because a MapView isn't a fragment, each lifecycle event
 * is forwarded to it by hand.
 */
package com.elvirel.Activity.Common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.elvirel.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A full-screen map of one place (extras "lat", "lng", "name", "address") with a button that hands
 * the place to a maps app for directions.
 */
public class MapDirectionActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener {

    private MapView mapView;
    private double latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_direction);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // A missing coordinate defaults to 0, which puts the marker at 0,0 rather than failing.
        latitude = intent.getDoubleExtra("lat", 0);
        longitude = intent.getDoubleExtra("lng", 0);
        setTitle(intent.getStringExtra("name"));
        ((TextView) findViewById(R.id.txt_mapdirection_address)).setText(intent.getStringExtra("address"));
        findViewById(R.id.btn_mapdirection_directions).setOnClickListener(this);

        mapView = (MapView) findViewById(R.id.map_mapdirection);
        // MapView needs its onCreate call, and its later resume, pause, destroy and low-memory
        // calls forwarded, or the map won't draw.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng place = new LatLng(latitude, longitude);
        googleMap.addMarker(new MarkerOptions().position(place));
        // Zoom 15 frames the street around the marker.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 15));
    }

    /**
     * Directions are left to whichever maps app handles a geo: link; without one nothing opens.
     */
    @Override
    public void onClick(View v) {
        try {
            // The geo link repeats the coordinates as a query so maps apps drop a pin there rather
            // than only centring on it.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // Pausing the map first and destroying it before super keeps the map's teardown ahead of
        // the activity's own.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
