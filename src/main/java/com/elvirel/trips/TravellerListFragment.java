/*
 * Lists the travellers of the selected flight, with paging, pull-to-refresh and a retry button,
 * and opens a profile screen when a row is tapped. Every load goes through requestPage with an
 * action string of "Main", "Refresh" or "More", which sets up the loaders and paging state.
 * fetchPassengers then posts a JSON body to api/FlightPassengers, and its callbacks hop to the UI
 * thread, where handleResponse appends rows or shows an error. The fields loading, startLimit and
 * hasMore are shared by the scroll listener, requestPage and the callbacks. The flight key comes
 * from static fields on TripsDetailsTabActivity.
 */
package com.elvirel.trips;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvirel.Activity.Auth.UserProfileActivity;
import com.elvirel.Activity.Trips.TripsDetailsTabActivity;
import com.elvirel.Adapters.TravellersAdapter;
import com.elvirel.Decorations.SpacingItemDecoration;
import com.elvirel.listeners.ApiCallback;
import com.elvirel.listeners.ItemClickSupport;
import com.elvirel.Model.Trips.ResponseElvirelTravellers;
import com.elvirel.R;
import com.elvirel.Services.Format.FlightTimeFormatter;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TravellerListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener, ItemClickSupport.OnItemClickListener {

    /**
     * Passed to ApiRequest with every request.
     */
    private static final String TAG = "b";

    /**
     * Cache database from the application, handed to ApiRequest with each request.
     */
    private RequestManager appPrefs;
    private AppPreferences session;
    /**
     * Holds only the latest request; cancelRequest and both callbacks' isCanceled checks refer to
     * this field.
     */
    private ApiRequest request;

    private SwipeRefreshLayout refreshLayout;
    /**
     * The same list instance is given to the adapter, so adding or clearing here and then calling
     * notifyDataSetChanged updates the rows on screen.
     */
    private List<ResponseElvirelTravellers.PassengerDetails> passengers;

    private TravellersAdapter adapter;


    private View rootView;
    /**
     * Offset sent as StartLimit; reset to 0 by Main and Refresh and advanced by each page's size.
     */
    private int startLimit=0;
    /**
     * True stops paging: the scroll listener asks for more only while it is false, and
     * handleResponse sets it true once every record is loaded or after any response that appends
     * nothing.
     */
    private boolean hasMore=false;
    /**
     * Set while a request is in flight; requestPage refuses to start another until a callback
     * clears it.
     */
    private boolean loading =false;
    /**
     * Written and read only inside onScrolled.
     */
    private int firstVisible,visibleCount,totalCount;



    /**
     * A page is requested when the last item is on screen. For example, with 10 children attached
     * starting at position 30 of 40 items, 30 + 10 equals 40, so "More" is requested. This happens
     * only if no request is running, paging has not stopped and the list is not empty.
     */
    private void addPaginationScroll(final RecyclerView recyclerView, final LinearLayoutManager layoutManager){

        RecyclerView.OnScrollListener listener=new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleCount=layoutManager.getChildCount();
                totalCount=layoutManager.getItemCount();
                firstVisible=layoutManager.findFirstVisibleItemPosition();

                if ((visibleCount+firstVisible) == totalCount) {
                    if (!loading && hasMore==false && passengers.size()>0) {
                        requestPage("More");
                    }
                }
            }


        };

        recyclerView.addOnScrollListener(listener);
    }



    /**
     * Runs on the UI thread with the action that started the request. Status 1 with a non-empty
     * page appends the rows, advances startLimit and returns early. Every other outcome falls
     * through and sets hasMore, so no further page is requested.
     */
    private void handleResponse(ResponseElvirelTravellers response,String action) {

        try
        {

            if(response.getStatus()==1){
                if(response.getPassengerDetails()!=null && response.getPassengerDetails().size()>0){

                    // Refresh clears only once data has arrived, so the old rows stay on screen
                    // during the request.
                    if(action.equals("Refresh"))
                        clearPassengers();

                    for(int i=0;i<response.getPassengerDetails().size();i++){
                        passengers.add(response.getPassengerDetails().get(i));
                    }

                    // With startLimit 20 and a page of 10, startLimit becomes 30, which the next
                    // "More" sends as StartLimit.
                    startLimit+=response.getPassengerDetails().size();


                    // TotalRecords is the count of all travellers: once all are loaded, paging stops.
                    if(passengers.size()>=response.getTotalRecords()){
                        // With TotalRecords 25, pages of 20 and then 5 bring the size to 25, so
                        // paging stops after the second page.
                        hasMore=true;
                    }

                    if(action.equals("Main")){
                        hideLoading();
                        showList();
                    }
                    else if(action.equals("Refresh")){
                        refreshLayout.setRefreshing(false);
                    }
                    else if(action.equals("More")){
                        hideMoreLoading();
                    }
                    // A single notifyDataSetChanged after all the appends redraws the whole list.
                    adapter.notifyDataSetChanged();
                    return;
                }
                else {
                    // An empty "More" page only hides the footer loader and keeps the current
                    // rows; Main and Refresh clear the rows and show the empty-state view.
                    if(action.equals("More")){
                        hideMoreLoading();
                    }
                    else {
                        if(action.equals("Main")){
                            hideLoading();
                        }
                        else if(action.equals("Refresh")){
                            refreshLayout.setRefreshing(false);
                        }
                        clearPassengers();
                        showError(CommonUtils.ResultStatus.NO_DATA);
                        // The now-empty list container is shown again, so pull-to-refresh can
                        // still be used next to the error view.
                        showList();
                    }
                }
            }
            else {
                // Any status other than 1 is handled like an empty page, but shows the FAILED
                // message.
                if(action.equals("More")){
                    hideMoreLoading();
                }
                else {
                    if(action.equals("Main")){
                        hideLoading();
                    }
                    else if(action.equals("Refresh")){
                        refreshLayout.setRefreshing(false);
                    }
                    clearPassengers();
                    showError(CommonUtils.ResultStatus.FAILED);
                    showList();
                }
            }

            // Reached for every outcome that appended nothing.
            hasMore=true;

        }
        catch (Exception e)
        {
            // loading is still reset by the caller after this returns, because the exception is
            // caught here. Main shows FAILED without clearing the rows.
            e.printStackTrace();
            if(action.equals("Main")){
                hideLoading();
                showError(CommonUtils.ResultStatus.FAILED);
            }
            else if(action.equals("Refresh")){
                refreshLayout.setRefreshing(false);
            }
            else if(action.equals("More")){
                hideMoreLoading();
            }
        }
    }


    /**
     * NO_DATA hides the retry button; CONNECTION, AUTH_ERROR and every other status show it with
     * their own icon and message. The default label sits before AUTH_ERROR, but Java matches a
     * named case first, so AUTH_ERROR still gets its own text.
     */
    private void showError(CommonUtils.ResultStatus actionType) {

        Button btnErrorRetry=(Button)rootView.findViewById(R.id.btn_error_retry);
        TextView txtErrorMessage=(TextView)rootView.findViewById(R.id.txt_error_message);
        ImageView imgErrorIcon=(ImageView)rootView.findViewById(R.id.img_error_icon);

        switch (actionType){
            case NO_DATA: {
                btnErrorRetry.setVisibility(View.GONE);
                imgErrorIcon.setImageResource(R.drawable.ic_error_trips);
                txtErrorMessage.setText(getResources().getString(R.string.error_travelers_empty));
                break;
            }
            case CONNECTION: {
                btnErrorRetry.setVisibility(View.VISIBLE);
                imgErrorIcon.setImageResource(R.drawable.ic_error_internet);
                txtErrorMessage.setText(getResources().getString(R.string.error_connection));
                break;
            }
            default: {
                btnErrorRetry.setVisibility(View.VISIBLE);
                imgErrorIcon.setImageResource(R.drawable.ic_error);
                txtErrorMessage.setText(getResources().getString(R.string.error_null));
                break;
            }
            case AUTH_ERROR: {
                btnErrorRetry.setVisibility(View.VISIBLE);
                imgErrorIcon.setImageResource(R.drawable.ic_error);
                txtErrorMessage.setText(getResources().getString(R.string.error_auth));
                break;
            }

        }


        // The error view is shown last, after its icon, text and button are set.
        View layout=rootView.findViewById(R.id.layout_error);
        layout.setVisibility(View.VISIBLE);

    }


    /**
     * Main resets everything and shows the full-screen loader. Refresh keeps the current rows
     * visible and only resets the paging state. More shows the footer loader and keeps startLimit.
     * While a request is running, a new one is dropped: its loader is hidden and a toast is shown
     * instead.
     */
    private void requestPage(String actionType) {

        if(!loading){

            if(actionType.equals("Main")) {
                hideError();
                clearPassengers();

                hideList();
                hideMoreLoading();
                showLoading();

                // The offset goes back to the first record, and paging is allowed again for the
                // new list.
                startLimit = 0;
                hasMore = false;
            }
            else if(actionType.equals("Refresh")){
                hideError();
                refreshLayout.setRefreshing(true);
                startLimit = 0;
                hasMore = false;
            }
            else if(actionType.equals("More")) {
                showMoreLoading();
            }

            fetchPassengers(actionType);
        }
        else {
            if(actionType.equals("Main")) {
                hideLoading();
            }
            else if(actionType.equals("Refresh")) {
                refreshLayout.setRefreshing(false);
            }
            else if(actionType.equals("More")) {
                hideMoreLoading();
            }
            Toast.makeText(getActivity(),"Traveller List Updating...",Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * When the booking ID is empty, the flight fields are taken from the trip itself; otherwise
     * they come from the item at the shared index. The departure date is converted with
     * formatIsoDate before it goes into the body.
     */
    private void fetchPassengers(final String actionType) {

        String body="";
        try
        {
            // Set before the body is built and cleared only inside the callbacks below.
            loading = true;

            String flightNo,origin,destination,carrierId,departDate;

            FlightTimeFormatter formatter=new FlightTimeFormatter();

            if(TripsDetailsTabActivity.tripDetails.getBookingId().isEmpty()){

                flightNo=TripsDetailsTabActivity.tripDetails.getFlightNumber().trim();
                origin=TripsDetailsTabActivity.tripDetails.getOrigin().trim();
                destination=TripsDetailsTabActivity.tripDetails.getDestination().trim();
                carrierId=TripsDetailsTabActivity.tripDetails.getAirline().trim();
                departDate=TripsDetailsTabActivity.tripDetails.getBookingDate().trim();
            }
            else {
                flightNo=TripsDetailsTabActivity.tripDetails.getItemDetails().get(TripsDetailsTabActivity.index).getFlightNumber().trim();
                origin=TripsDetailsTabActivity.tripDetails.getItemDetails().get(TripsDetailsTabActivity.index).getOrigin().trim();
                destination=TripsDetailsTabActivity.tripDetails.getItemDetails().get(TripsDetailsTabActivity.index).getDestination().trim();
                carrierId=TripsDetailsTabActivity.tripDetails.getItemDetails().get(TripsDetailsTabActivity.index).getCarrierId().trim();
                departDate=TripsDetailsTabActivity.tripDetails.getItemDetails().get(TripsDetailsTabActivity.index).getDepartureDateTime().trim();
            }

            departDate=formatter.formatIsoDate(departDate);

            JSONObject object = new JSONObject();

            object.put("FlightNumber",flightNo);

            object.put("CarrierId",carrierId);
            object.put("Origin",origin);
            object.put("Destination",destination);
            object.put("DepartureDate",departDate);
            // 0 for Main and Refresh; the count loaded so far for More.
            object.put("StartLimit",startLimit);

            body=object.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Both callbacks skip all UI work when request.isCanceled() is true, and otherwise post
        // their view changes with runOnUiThread.
        request=new ApiRequest("api/FlightPassengers",session.getUserAuthToken(),body, appPrefs,TAG, ResponseElvirelTravellers.class,
                new ApiCallback() {
                    @Override
                    public void onError(final CommonUtils.ResultStatus status) {
                        if(!request.isCanceled()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // For Main, every status hides the loader and shows the
                                    // error view.
                                    if(status== CommonUtils.ResultStatus.NO_DATA){
                                        if(actionType.equals("Main")){
                                            hideLoading();
                                            showError(status);
                                        }
                                    }
                                    else if(status== CommonUtils.ResultStatus.CONNECTION){
                                        if(actionType.equals("Main")) {
                                            hideLoading();
                                            showError(status);
                                        }
                                    }
                                    else if(actionType.equals("Main")) {
                                        hideLoading();
                                        showError(status);
                                    }

                                    // A failed Refresh sets the offset back to the number of rows
                                    // still shown, undoing requestPage's reset to 0. If 30 rows
                                    // remain, the next "More" asks from 30.
                                    if(actionType.equals("Refresh")) {
                                        refreshLayout.setRefreshing(false);
                                        startLimit=passengers.size();
                                    }
                                    else if(actionType.equals("More")) {
                                        hideMoreLoading();
                                    }

                                    // Cleared for every error status, so a later request can
                                    // start.
                                    loading = false;
                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccess(final Object response) {

                        if(!request.isCanceled()) {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // handleResponse gets the action captured when this request
                                    // began.
                                    handleResponse((ResponseElvirelTravellers) response,actionType);
                                    loading = false;
                                }
                            });

                        }
                    }
                });
    }


    /**
     * session and appPrefs are set before requestPage, because fetchPassengers reads both.
     * passengers is created before the adapter shares it and before the scroll listener reads its
     * size.
     */
    private void setupList(){
        try
        {
            ElvirelApplication application=(ElvirelApplication)getActivity().getApplication();
            appPrefs=application.getCacheDatabase();
            session=application.getPreferences();

            refreshLayout=(SwipeRefreshLayout)rootView.findViewById(R.id.swipe_trips_traveller_refresh);
            RecyclerView recyclerView =(RecyclerView)rootView.findViewById(R.id.Recycle_trips_traveller);

            passengers=new ArrayList<>();

            adapter=new TravellersAdapter(getActivity(),passengers);

            LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

            recyclerView.addItemDecoration(new SpacingItemDecoration(getActivity(), 0, 0, 0, R.dimen.width_height_minus_15));

            // Row taps are routed to onItemClick.
            ItemClickSupport.addTo(recyclerView).setOnItemClickListener(this);

            refreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.colorPrimary));
            // Brought to the front so the footer loader draws above the list.
            rootView.findViewById(R.id.layout_more_loading).bringToFront();
            rootView.findViewById(R.id.btn_error_retry).setOnClickListener(this);
            refreshLayout.setOnRefreshListener(TravellerListFragment.this);

            addPaginationScroll(recyclerView,layoutManager);

            // Starts the first load with the full-screen loader.
            requestPage("Main");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }



    private void showLoading() {
        rootView.findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
    }


    private void hideLoading() {
        rootView.findViewById(R.id.layout_loading).setVisibility(View.GONE);
    }

    private void showList() {
        refreshLayout.setVisibility(View.VISIBLE);
    }


    private void hideList() {
        refreshLayout.setVisibility(View.GONE);
    }


    private void hideError() {
        rootView.findViewById(R.id.layout_error).setVisibility(View.GONE);
    }

    /**
     * Notifies the adapter only when rows were actually removed.
     */
    private void clearPassengers() {

        if(passengers.size()>0){
            passengers.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Cancels only the latest request held in request.
     */
    private void cancelRequest() {

        if(request!=null)
            request.cancel();
    }


    @Override
    public void onRefresh() {

        requestPage("Refresh");
    }


    @Override
    public void onItemClick(RecyclerView recyclerView, int position, View v) {

        // adapter.passengers is indexed by the tapped position, which matches the order rows were
        // appended here.
        ResponseElvirelTravellers.PassengerDetails traveler= adapter.passengers.get(position);

        Intent intent = new Intent(getActivity(), UserProfileActivity.class);

        intent.putExtra("Flightno", TripsDetailsTabActivity.subtitle);
        intent.putExtra("Title", traveler.getTitle().trim());
        intent.putExtra("Firstname", traveler.getFirstName().trim());
        intent.putExtra("Lastname", traveler.getLastName().trim());
        intent.putExtra("Type", traveler.getPassengerType());
        intent.putExtra("Userid", traveler.getRegisteredUserId().trim());
        intent.putExtra("Seatno", traveler.getETicketNo());

        ((Activity) TripsDetailsTabActivity.currentContext).startActivity(intent);
        ((Activity) TripsDetailsTabActivity.currentContext).overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }


    public void showMoreLoading() {
        rootView.findViewById(R.id.layout_more_loading).setVisibility(View.VISIBLE);
    }


    public void hideMoreLoading() {
        rootView.findViewById(R.id.layout_more_loading).setVisibility(View.GONE);

    }

    /**
     * Registered only on the retry button in setupList, so any click here restarts a full Main
     * load.
     */
    @Override
    public void onClick(View v) {
        requestPage("Main");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Built once per instance; later calls return the cached view without requesting again. The
        // instance is not retained, so a configuration change builds and requests it again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_trips_traveller, container, false);
            setRetainInstance(false);
            // Runs after rootView is assigned, because setupList finds every view through it.
            setupList();
        }

        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the latest request, so its callbacks skip their UI work after the fragment is
        // gone.
        cancelRequest();
    }

}
