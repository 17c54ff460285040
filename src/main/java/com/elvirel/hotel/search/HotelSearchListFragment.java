/*
 * Shows hotel search results as a vertical RecyclerView, with ten placeholder rows until the full
 * result arrives and an error panel for failed loads. onCreateView inflates the layout once, and
 * initRecyclerView wires the adapter, spacing, row clicks and scroll listener and publishes this
 * fragment through the static instance. Updates then arrive through onResult, which refreshes the
 * adapter and then clears the placeholders, scrolls back to the top or shows an error. Row clicks
 * and scroll direction go back to HotelSearchResultActivity through its static fields, so that
 * activity must have set filteredHotels, hotelRequest, requestContext, filterLayout,
 * activeListener and appContext before these callbacks run.
 */
package com.elvirel.hotel.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvirel.Activity.Hotels.HotelDetailsActivity;
import com.elvirel.Activity.Hotels.HotelSearchResultActivity;
import com.elvirel.R;
import com.elvirel.Util.Common.CommonUtils.ResultStatus;
import com.elvirel.hotel.result.HotelResultAdapter;
import com.elvirel.listeners.ItemClickSupport;
import com.elvirel.listeners.ResultListener;
import com.elvirel.Decorations.SpacingItemDecoration;

import java.util.ArrayList;

/**
 * Vertical list of hotel results. It reads the shared filteredHotels, requestContext and hotelRequest held
 * statically by HotelSearchResultActivity, and receives result updates through ResultListener.
 */
public class HotelSearchListFragment extends Fragment implements ResultListener , ItemClickSupport.OnItemClickListener
{
    /**
     * Inflated once in onCreateView and reused on later calls, so every findViewById here searches
     * the same view tree.
     */
    private View rootView;
    /**
     * Built with false as its last argument, while the map fragment builds its own adapter with
     * true.
     */
    private HotelResultAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Set in initRecyclerView. While it is null, onResult ignores every update.
     */
    public static ResultListener instance;

    /**
     * Sets and Attach Listener for Hotel result List
     */

    private void attachScrollListener(RecyclerView mRecyclerView, LinearLayoutManager linearLayoutManager)
    {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive when the list moves to show later rows. Scrolling that way while
                // filterLayout is shown sends 0 as the size, and scrolling back while it is hidden
                // sends 1. Other combinations send nothing, so each value only goes out while
                // filterLayout is in the opposite state.
                if((dy > 0 && HotelSearchResultActivity.filterLayout.isShown()))
                {
                    HotelSearchResultActivity.activeListener.onResult( ResultStatus.SUCCESS,0,"",null);
                } else if ((dy < 0 && !HotelSearchResultActivity.filterLayout.isShown()))
                {
                    HotelSearchResultActivity.activeListener.onResult( ResultStatus.SUCCESS,1,"",null);
                }
            }
        });
    }

    /**
     * Show Error View depends on Error Type
     */

    private void showError(String errorStatus)
    {
        String errorMessage = "";
        ImageView imgError = rootView.findViewById(R.id.img_error_icon);
        // The retry button is hidden for every error type, so the panel only ever shows an icon
        // and a message.
        rootView.findViewById(R.id.btn_error_retry).setVisibility(View.GONE);

        // The status arrives in its string form, so each branch compares against
        // ResultStatus.toString(). Any status not listed, SUCCESS for example, falls to the
        // generic icon and the error_null message.
        if (errorStatus.equals((ResultStatus.CONNECTION.toString())))
        {
            imgError.setImageResource(R.drawable.ic_error_internet);
            errorMessage = getResources().getString(R.string.error_connection);
        }
        else if (errorStatus.equals((ResultStatus.NO_DATA.toString())))
        {
            imgError.setImageResource(R.drawable.ic_error_hotel);
            errorMessage = getResources().getString(R.string.error_hotel);
        }
        else if (errorStatus.equals((ResultStatus.TIME_OUT.toString())))
        {
            imgError.setImageResource(R.drawable.ic_error);
            errorMessage =  getResources().getString(R.string.error_timeout);
        }
        else if (errorStatus.equals((ResultStatus.AUTH_ERROR.toString())))
        {
            imgError.setImageResource(R.drawable.ic_error);
            errorMessage =  getResources().getString(R.string.error_auth);
        }
        else if (errorStatus.equals((ResultStatus.NO_FILTER_DATA.toString())))
        {
            imgError.setImageResource(R.drawable.ic_error_filter);
            errorMessage = getResources().getString(R.string.error_filter_flights);
        }
        else
        {
            imgError.setImageResource(R.drawable.ic_error);
            errorMessage = getResources().getString(R.string.error_null);
        }

        TextView txtError = (TextView) rootView.findViewById(R.id.txt_error_message);
        txtError.setText(errorMessage);
        // The panel becomes visible only after its icon and text are set, and hideError at the
        // start of the next onResult hides it again.
        rootView.findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
    }

    /**
     * Initialize Hotel Result List
     */
    private void initRecyclerView()
    {
        try
        {
            // Published before the views are looked up, so from here on onResult's null check lets
            // updates through.
            HotelSearchListFragment.instance = this;
            recyclerView = rootView.findViewById(R.id.Recycle_hotelresult);
            adapter = new HotelResultAdapter(getActivity(),HotelSearchResultActivity.requestContext,false);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new SpacingItemDecoration(getActivity(), 0, 0, 0, R.dimen.width_height_minus_15));
            // Routes row taps to onItemClick, which receives the adapter position.
            ItemClickSupport.addTo(recyclerView).setOnItemClickListener(this);
            // The placeholders go into li_hotelresult_default, a container separate from the
            // RecyclerView. They stay until an onResult with message "ALL" calls
            // hideDefaultLayout.
            showPlaceholders();
            attachScrollListener(recyclerView, linearLayoutManager);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Hide Default Layout View
     */
    private void hideDefaultLayout()
    {
        ((LinearLayout)rootView.findViewById(R.id.li_hotelresult_default)).removeAllViews();
        // Removing the rows first leaves the container empty, so a later showPlaceholders call
        // starts from zero rows.
        rootView.findViewById(R.id.li_hotelresult_default).setVisibility(View.GONE);
    }

    /**
     * Hide Error Layout View
     */
    private void hideError()
    {
        rootView.findViewById(R.id.layout_error).setVisibility(View.GONE);
    }

    /**
     * Show Loaded Place holder until getting the Hotel result
     */

    public void showPlaceholders()
    {
        RelativeLayout relativeLayout = null;

        // Ten rows are appended on each call. Nothing clears the container first, so a second call
        // before hideDefaultLayout would show twenty.
        for(int i =0 ; i<10;i++)
        {
            relativeLayout = (RelativeLayout)View.inflate(getActivity(), R.layout.list_item_activities_item_empty, null);
            ((LinearLayout)rootView.findViewById(R.id.li_hotelresult_default)).addView(relativeLayout);
        }
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, int position, View v)
    {
        // The position indexes filteredHotels directly, so the adapter rows must match that list
        // one-to-one and in the same order. The shared hotelRequest is changed to this hotel's
        // code before it is put into the intent.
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

    /**
     * Listen Result for Hotel Result List
     */
    @Override
    public void onResult(ResultStatus resultStatus, int size, String message, Object hotelDetails)
    {
        try
        {
            // instance is static and set only in initRecyclerView, so updates that arrive before
            // the view is built are dropped and never reach null views.
            if(instance != null)
            {
                // Any earlier error panel is hidden first, so a later success clears it and a
                // later failure refills it.
                hideError();
                // The adapter is refreshed for every status, failures included, before the
                // branches below decide what else to show.
                adapter.notifyDataSetChanged();

                if (resultStatus == ResultStatus.SUCCESS)
                {
                    // message must be non-null here. Example: SUCCESS with "ALL" removes the
                    // placeholders without scrolling, while SUCCESS with any other message leaves
                    // the placeholders alone and jumps to the first row.
                    if (message.equals("ALL"))
                    {
                        hideDefaultLayout();
                    }
                    else
                    {
                        recyclerView.scrollToPosition(0);
                    }

                }
                else
                {
                    // A failed "ALL" result also removes the placeholders, so the error panel is
                    // not shown beside empty rows.
                    if (message.equals("ALL"))
                    {
                        hideDefaultLayout();
                    }
                    showError(resultStatus.toString());
                }

            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Setup runs once per fragment instance, and later calls return the same cached view. The
        // instance is not retained, so a configuration change sets it up again.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_hotel_search_list, container, false);
            setRetainInstance(false);
            initRecyclerView();
        }
        return rootView;
    }
}
