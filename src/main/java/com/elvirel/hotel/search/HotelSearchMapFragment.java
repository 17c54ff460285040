/*
 * Shows the filtered hotels on a Google map as clustered price markers, with a horizontal card
 * list that snaps one card at a time. onCreateView builds the card list and requests the map
 * asynchronously. onMapReady then sets up the ClusterManager with HotelClusterRenderer and draws
 * markers through refreshMarkers, which onResult calls again on every update. Each MapClusterItems
 * carries its hotel's index in HotelSearchResultActivity.filteredHotels, and the renderer stores
 * the drawn marker back on that hotel, so markers, cards and hotels can be reached from one
 * another. Marker taps, card snaps, map taps and cluster taps all pass through highlightItem,
 * showList and hideList, which share selectedItem and the canAnimate flag.
 */
package com.elvirel.hotel.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.elvirel.Activity.Hotels.HotelDetailsActivity;
import com.elvirel.Activity.Hotels.HotelSearchResultActivity;
import com.elvirel.Model.Hotels.MapClusterItems;
import com.elvirel.R;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.CommonUtils.ResultStatus;
import com.elvirel.hotel.result.HotelResultAdapter;
import com.elvirel.listeners.ItemClickSupport;
import com.elvirel.listeners.ResultListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;

/**
 * Map view of the same filteredHotels, using clustered price markers and a horizontal card list. The
 * card list snaps one card at a time and stays in step with the highlighted marker.
 */
public class HotelSearchMapFragment extends Fragment implements ResultListener,ItemClickSupport.OnItemClickListener, GoogleMap.OnMapClickListener, OnMapReadyCallback,ClusterManager.OnClusterClickListener<MapClusterItems>,ClusterManager.OnClusterItemClickListener
{
    /**
     * Set in initViews. While it is null, onResult ignores updates.
     */
    public static ResultListener instance;

    private View rootView;
    private MapView mapView;
    /**
     * Set the first time the fragment becomes visible while added. After that, each time it
     * becomes invisible the card list is hidden.
     */
    private boolean mapLoaded;
    private HotelResultAdapter adapter;
    private RecyclerView recyclerView;
    private Animation hideAnimation, showAnimation;
    /**
     * False while a show or hide animation runs, so showList and hideList ignore calls until that
     * animation's onAnimationEnd sets it back.
     */
    private boolean canAnimate = true;
    /**
     * Stays null until onMapReady, so refreshMarkers does nothing before the map exists.
     */
    private GoogleMap googleMap = null;

    private ClusterManager<MapClusterItems> clusterManager;
    /**
     * The hotel whose marker is currently drawn highlighted. highlightItem replaces it, and
     * hideList clears it once its animation ends.
     */
    private MapClusterItems selectedItem;

    /**
     * Rebuilds every marker from filteredHotels. Calls made before onMapReady are skipped, but
     * onMapReady calls this itself, so results that arrived earlier are still drawn.
     */
    private void refreshMarkers()
    {
        if(googleMap != null)
        {

           // Clearing and reclustering at once removes the previous result's markers, even when
           // the new list is empty and no markers follow.
           clusterManager.clearItems();
            clusterManager.cluster();
            adapter.notifyDataSetChanged();
            // An empty filteredHotels leaves the map with no markers and the camera where it was.
            if(HotelSearchResultActivity.filteredHotels.size()>0)
            {
                AsyncTask<String, Void, String> buildMarkers = new AsyncTask<String, Void, String>()
                {
                    @Override
                    protected String doInBackground(String... strings)
                    {
                        // Markers and camera must be changed on the UI thread, while the
                        // fragment is still attached.
                        if (getActivity() == null) {
                            return null;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                boolean hasPoint = false;
                                // i is stored in each MapClusterItems, so a marker maps back to
                                // both its filteredHotels position and its card position.
                                for (int i = 0; i < HotelSearchResultActivity.filteredHotels.size(); i++)
                                {
                                    // Hotels without an address get no marker but keep their
                                    // index. For example, if only hotels 0 and 2 have addresses,
                                    // they get items 0 and 2, which still match their card
                                    // positions.
                                    if (HotelSearchResultActivity.filteredHotels.get(i).getHotelAddress() != null)
                                    {
                                        // The marker label is the user's currency symbol followed
                                        // by the formatted minimum price.
                                        String amount = CommonUtils.formatAmount(String.valueOf(HotelSearchResultActivity.filteredHotels.get(i).getMinPrice()));
                                        double lat = HotelSearchResultActivity.filteredHotels.get(i).getHotelAddress().getLatitude();
                                        double lng = HotelSearchResultActivity.filteredHotels.get(i).getHotelAddress().getLongitude();
                                        LatLng latLng = new LatLng(lat, lng);
                                        builder.include(latLng);
                                        hasPoint = true;

                                        MapClusterItems items = new MapClusterItems(latLng,HotelSearchResultActivity.requestContext.getUserCurrencySymbol() + amount,i);
                                        clusterManager.addItem(items);
                                    }
                                }
                                // LatLngBounds.Builder.build fails when no point was included, so
                                // the camera moves only when at least one hotel had an address.
                                if (hasPoint)
                                {
                                    LatLngBounds bounds = builder.build();
                                    // The camera centres on the middle of all markers and then
                                    // zooms to a fixed level of 10, instead of fitting the bounds.
                                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(bounds.getCenter()));
                                    googleMap.animateCamera( CameraUpdateFactory.zoomTo( 10.0f ) );
                                }
                                // This second cluster call draws the newly added items. The
                                // earlier one only removed the old markers.
                                clusterManager.cluster();
                            }
                        });

                        return null;
                    }
                };

                // The background step only posts to runOnUiThread, so all marker and camera work
                // happens on the UI thread.
                buildMarkers.execute();
            }
        }
    }
    private void initViews(Bundle savedInstanceState)
    {
        try
        {
            instance = this;

            mapView = rootView.findViewById(R.id.google_map_hotelresult);
            recyclerView =  rootView.findViewById(R.id.Recycle_hotelmap_result);
            adapter = new HotelResultAdapter(getActivity(),HotelSearchResultActivity.requestContext,true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            // The orientation is set after the layout manager is attached. The cards scroll
            // sideways, and the snap helper below pages through them.
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            ItemClickSupport.addTo(recyclerView).setOnItemClickListener(this);


            hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_hide);
            showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fab_show);
            // MapView needs the fragment's lifecycle passed on to it. This onCreate pairs with the
            // onResume, onPause, onLowMemory and onDestroy forwards below.
            mapView.onCreate(savedInstanceState);
            // onMapReady is called later on the UI thread. Until then googleMap and clusterManager
            // are null.
            mapView.getMapAsync(this);

            // Initializes the Maps library so that BitmapDescriptorFactory can build marker icons.
            MapsInitializer.initialize(getActivity());

            // Snaps the list one card at a time and highlights the snapped hotel on the map
            SnapHelper snapHelper = new PagerSnapHelper() {
                @Override
                public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                    View centerView = findSnapView(layoutManager);
                    if (centerView == null) {
                        return RecyclerView.NO_POSITION;
                    }

                    int position = layoutManager.getPosition(centerView);
                    int targetPosition = -1;
                    // Example: with card 3 centred, a velocityX of -200 targets card 2, and a zero
                    // or positive velocity targets card 4.
                    if (layoutManager.canScrollHorizontally()) {
                        if (velocityX < 0) {
                            targetPosition = position - 1;
                        } else {
                            targetPosition = position + 1;
                        }
                    }

                    // This check runs after the horizontal one and would override it, but a
                    // horizontal LinearLayoutManager cannot scroll vertically.
                    if (layoutManager.canScrollVertically()) {
                        if (velocityY < 0) {
                            targetPosition = position - 1;
                        } else {
                            targetPosition = position + 1;
                        }
                    }

                    final int firstItem = 0;
                    final int lastItem = layoutManager.getItemCount() - 1;
                    // With five cards, a fling past card 4 clamps back to 4. With an empty list
                    // lastItem is -1, so the clamp gives -1 and the check below skips the
                    // highlight.
                    targetPosition = Math.min(lastItem, Math.max(targetPosition, firstItem));

                    if(targetPosition >=0 && HotelSearchResultActivity.filteredHotels.get(targetPosition).getHotelAddress() != null)
                    {
                        // This is the item stored by HotelClusterRenderer.bindMarker.
                        // highlightItem also accepts null, and then it only clears the old
                        // highlight and moves the camera.
                        MapClusterItems items = HotelSearchResultActivity.filteredHotels.get(targetPosition).getMapClusterItems();
                        double lat = HotelSearchResultActivity.filteredHotels.get(targetPosition).getHotelAddress().getLatitude();
                        double lng = HotelSearchResultActivity.filteredHotels.get(targetPosition).getHotelAddress().getLongitude();
                        LatLng latLng = new LatLng(lat, lng);
                        // false keeps the list where the user snapped it and pans the camera to
                        // this hotel at the current zoom.
                        highlightItem(items,latLng,false);
                    }
                    return targetPosition;
                }

            };

            snapHelper.attachToRecyclerView(recyclerView);

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Moves the highlight to item. sendToTop is true for marker taps: the list scrolls that
     * hotel's card to the start and is shown, and the camera stays put. It is false for card
     * snaps: the camera pans to latLng at the current zoom.
     */
    private void highlightItem(MapClusterItems item,LatLng latLng,boolean sendToTop)
    {
        try
        {
            if(item != null)
            {
                // Comparing indices skips repainting when the same hotel is picked again, though a
                // snap still moves the camera.
                if(selectedItem == null || selectedItem.getIndex() != item.getIndex())
                {
                    if(selectedItem != null)
                    {
                        selectedItem.setIsHighlighted(false);
                        updateMarkerIcon(selectedItem.getMarker(), selectedItem.getPrice(), selectedItem.isHighlighted());
                    }

                    item.setIsHighlighted(true);
                    updateMarkerIcon(item.getMarker(), item.getPrice(), item.isHighlighted());


                    if(sendToTop)
                    {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        // item.getIndex() also works as the card position, because cards and
                        // markers both index into filteredHotels.
                        layoutManager.scrollToPositionWithOffset(item.getIndex(), 0);
                        showList();
                    }

                }
            }
            else if(selectedItem != null)
            {
                selectedItem.setIsHighlighted(false);
                updateMarkerIcon(selectedItem.getMarker(), selectedItem.getPrice(), selectedItem.isHighlighted());
            }

            if(!sendToTop)
            {
                CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(googleMap.getCameraPosition().zoom).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }

            // Assigned even when item is null, which leaves no hotel selected.
            selectedItem = item;
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Repaints one marker as a price bubble. Markers that are null or not visible, such as those
     * currently folded into a cluster, are left untouched.
     */
    private void updateMarkerIcon(Marker marker, String price, boolean isHighlight)
    {
        try
        {
            if (marker != null && marker.isVisible())
            {
                IconGenerator iconFactory = new IconGenerator(getActivity());
                if (isHighlight)
                {
                    iconFactory.setTextAppearance(R.style.iconMapMarkerSelectedText);
                    iconFactory.setColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                    // The higher z-index draws the selected bubble above any markers it overlaps.
                    marker.setZIndex(100);
                }
                else
                {
                    iconFactory.setTextAppearance(R.style.iconMapMarkerText);
                    iconFactory.setColor(Color.WHITE);
                    marker.setZIndex(0);
                }
                // Padding is in pixels around the text. The anchor comes from the generator so
                // that the bubble's pointer sits on the hotel's position.
                iconFactory.setContentPadding(15, 5, 15, 5);
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(price)));
                marker.setAnchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());

            }
        }
        catch(Exception e)
        {

        }
    }


    /**
     * Styles a cluster as a yellow bubble. onBeforeClusterRendered passes text such as "7 Hotels"
     * for a cluster of seven.
     */
    private void styleClusterMarker(MarkerOptions markerOptions,String text)
    {
        if (markerOptions != null)
        {
            try {
                IconGenerator iconFactory = new IconGenerator(getActivity());
                iconFactory.setColor(Color.YELLOW);
                iconFactory.setTextAppearance(R.style.iconMapMarkerText);
                markerOptions.zIndex(0);
                iconFactory.setContentPadding(15, 5, 15, 5);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(text)));
                markerOptions.anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());
            }
            catch(Exception e)
            {

            }

        }
    }

    private void showList()
    {
        // Animates only from GONE, and only when no other show or hide animation is running.
        if (recyclerView.getVisibility() == View.GONE && canAnimate)
        {
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    canAnimate = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // canAnimate is cleared before the animation starts and set again in onAnimationEnd.
            // The visibility changes at once while the animation plays.
            canAnimate = false;
            recyclerView.clearAnimation();
            recyclerView.setAnimation(showAnimation);
            recyclerView.startAnimation(showAnimation);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void hideList()
    {
        if (recyclerView.getVisibility() != View.GONE && canAnimate)
        {
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    canAnimate = true;
                    // Once the list is fully hidden, the selected marker returns to the plain
                    // style and no hotel stays selected.
                    if(selectedItem != null)
                    {
                        selectedItem.setIsHighlighted(false);
                        updateMarkerIcon(selectedItem.getMarker(), selectedItem.getPrice(), selectedItem.isHighlighted());
                        selectedItem = null;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            canAnimate = false;
            recyclerView.clearAnimation();
            recyclerView.setAnimation(hideAnimation);
            recyclerView.startAnimation(hideAnimation);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Draws price markers for single hotels. It also records each rendered marker on its item and
     * on the hotel in filteredHotels, which is where the snap helper finds it.
     */
    public class HotelClusterRenderer extends DefaultClusterRenderer<MapClusterItems>
    {

        public HotelClusterRenderer(Context context, GoogleMap map, ClusterManager<MapClusterItems> clusterManager)
        {
            super(context, map, clusterManager);
        }

        /**
         * Called before a single hotel's marker is added. The options pass through unchanged here,
         * and the price icon is applied after rendering in bindMarker.
         */
        @Override
        protected void onBeforeClusterItemRendered(MapClusterItems item, MarkerOptions markerOptions) {
            configureMarkerOptions(item,markerOptions);
        }

        @Override
        protected void onClusterItemRendered(MapClusterItems item, Marker marker) {
            bindMarker(item,marker);
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<MapClusterItems> cluster, MarkerOptions markerOptions) {
            // Runs before a cluster marker is added and labels it with the number of hotels it
            // holds.
            styleClusterMarker(markerOptions,String.valueOf(cluster.getSize())+" Hotels");
        }

        protected void configureMarkerOptions(MapClusterItems item, MarkerOptions markerOptions)
        {

        }

        protected  void bindMarker(MapClusterItems item, Marker marker)
        {
            item.setMarker(marker);
            // item.getIndex() must be a valid index into the current filteredHotels. refreshMarkers
            // rebuilds all items with fresh indices on every update.
            HotelSearchResultActivity.filteredHotels.get(item.getIndex()).setMapClusterItems(item);
            updateMarkerIcon(marker,item.getPrice(), item.isHighlighted());
            // Hands the marker on to DefaultClusterRenderer after this fragment's own bookkeeping.
            super.onClusterItemRendered(item,marker);
        }
    }

    /**
     * Handles a click on a single hotel marker
     * */

    @Override
    public boolean onClusterItemClick(ClusterItem item)
    {
        // The cast holds because refreshMarkers adds only MapClusterItems to clusterManager.
        return selectItem((MapClusterItems)item);
    }

    /**
     * Zooms the camera to fit all hotels of the clicked cluster
     */

    @Override
    public boolean onClusterClick(Cluster<MapClusterItems> cluster)
    {
        try {
            // Hides the card list, then fits the camera to every hotel in the cluster with 100
            // pixels of padding, so zooming in can split the cluster apart.
            hideList();
            LatLngBounds.Builder builder = LatLngBounds.builder();
            for (ClusterItem item : cluster.getItems()) {
                builder.include(item.getPosition());
            }

            final LatLngBounds bounds = builder.build();
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        // Returning true marks the click as handled, so the map's default marker behaviour does
        // not run.
        return true;
    }

    /**
     * Highlights the hotel marker and scrolls the list to its card
     */

    public boolean selectItem(MapClusterItems item)
    {
        // Uses the item's own position, and passes true so that the list jumps to this hotel's
        // card.
        highlightItem(item,item.getPosition(),true);
        // Returning false leaves the click unconsumed, so the map's default marker handling still
        // runs after the highlight.
        return false;
    }

    /**
     * Handling the result of Hotel Lists and Hotel Maps
     */

    @Override
    public void onResult(ResultStatus resultStatus, int size, String message, Object hotelDetails)
    {
        try
        {
            if(instance != null)
            {
                // Every update hides the card list, which clears the selected marker once the hide
                // animation ends, and then rebuilds the markers.
                hideList();
                refreshMarkers();

            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens the details of the clicked hotel
     */

    @Override
    public void onItemClick(RecyclerView recyclerView, int position, View v)
    {
        // The position indexes filteredHotels directly, as in the list view. The shared hotelRequest is
        // changed before it is sent.
        HotelSearchResultActivity.hotelRequest.setHotelCodes(HotelSearchResultActivity.filteredHotels.get(position).getHotelCode());
        Intent hoteldetalsintent = new Intent(getActivity(),HotelDetailsActivity.class);
        hoteldetalsintent.putExtra("HotelImage",(ArrayList)HotelSearchResultActivity.filteredHotels.get(position).getHotelImages());
        hoteldetalsintent.putExtra("HotelName",HotelSearchResultActivity.filteredHotels.get(position).getFullName());
        hoteldetalsintent.putExtra("HotelAddress",HotelSearchResultActivity.filteredHotels.get(position).getHotelAddress());
        hoteldetalsintent.putExtra("HotelRating",HotelSearchResultActivity.filteredHotels.get(position).getStarCategory());
        hoteldetalsintent.putExtra("HotelRequest",HotelSearchResultActivity.hotelRequest);
        hoteldetalsintent.putExtra("AuthToken",HotelSearchResultActivity.requestContext.getUserAuthToken());
        startActivity(hoteldetalsintent);
        ((Activity)HotelSearchResultActivity.appContext).overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The map and list are built once per fragment instance. The fragment is not retained, so
        // a configuration change builds them again with the new activity.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_hotel_search_map, container, false);
            setRetainInstance(false);
            initViews(savedInstanceState);
        }

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (mapView != null)
        {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null)
        {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
       hideList();
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        // Stored before refreshMarkers below, because its null check depends on this field.
        this.googleMap = googleMap;

        clusterManager = new ClusterManager<MapClusterItems>(getActivity(), googleMap);
        // The custom renderer draws the price bubbles and links each rendered marker back to its
        // hotel.
        clusterManager.setRenderer(new HotelClusterRenderer(getActivity(),googleMap,clusterManager));

        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        // ClusterManager receives marker clicks and camera idle events. It reclusters when the
        // camera stops and routes clicks to onClusterClick or onClusterItemClick.
        googleMap.setOnMarkerClickListener(clusterManager);
        this.googleMap.setOnCameraIdleListener(clusterManager);
        this.googleMap.setOnMapClickListener(HotelSearchMapFragment.this);

        clusterManager.setOnClusterClickListener(HotelSearchMapFragment.this);
        clusterManager.setOnClusterItemClickListener(HotelSearchMapFragment.this);
        refreshMarkers();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null)
        {
            mapView.onResume();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // mapLoaded becomes true only while the fragment is added and visible, so a hide before
        // the first visit does nothing.
        if (isVisibleToUser && isAdded() && !mapLoaded)
        {
            mapLoaded = true;
        }
        else if (!isVisibleToUser && mapLoaded)
        {
            hideList();
        }
    }
}
