/*
 * A RecyclerView adapter that lists hotel rate choices in one of two modes, fixed by the
 * constructor used. In individual mode each row is one rate for the room at selectedRoomIndex, and
 * each room's choice is kept in its IndividualRoom entry. In bundled mode each row is a package of
 * rooms, and one bundle is chosen through selectedIndex. Rows show the last net price entry, the
 * first GST entry when positive, the room lines and the included board items. updateTotals adds up
 * the chosen rates and animates the external priceView and taxView, starting from the last totals
 * it showed.
 */
package com.elvirel.hotel.result;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvirel.Activity.Hotels.HotelSelectRoomsActivity;
import com.elvirel.Model.Hotels.ResponseHotelDetails;
import com.elvirel.Model.Hotels.ResponseHotelDetails.BundledRates;
import com.elvirel.Model.Hotels.ResponseHotelDetails.Rates;
import com.elvirel.R;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The Class HotelRoomsAdapter.
 */
public class HotelRoomsAdapter extends RecyclerView.Adapter {

    /**
     * The bundled rates.
     */
    public List<ResponseHotelDetails.BundledRates> bundledRates;

    /**
     * The rates.
     */
    public List<ResponseHotelDetails.Rates> rates;

    /**
     * The individual rooms.
     */
    public ResponseHotelDetails.IndividualRoom individualRooms[];

    /**
     * The last tax amount.
     */
    public double lastTaxAmount;

    /**
     * The last net price.
     */
    public double lastNetPrice;

    /**
     * The selected index.
     */
    public int selectedIndex;

    /**
     * The selected view.
     */
    private View selectedView = null;

    /**
     * The cancellation dates.
     */
    public List<Date> cancellationDates;
    /**
     * The selected room index.
     */
    public int selectedRoomIndex = 0;

    /**
     * The context.
     */
    private Context context;

    /**
     * The individual mode.
     */
    private boolean individualMode;

    /**
     * The user currency.
     */
    private AppPreferences currencyProvider;

    /**
     * The price view.
     */
    private TextView priceView;

    /**
     * The tax view.
     */
    private TextView taxView;

    /**
     * The Class RoomViewHolder.
     */
    public class RoomViewHolder extends RecyclerView.ViewHolder {

        /**
         * The card view.
         */
        private CardView cardView;

        /**
         * The price text.
         */
        private TextView priceText;

        /**
         * The tax text.
         */
        private TextView taxText;

        /**
         * The tick image.
         */
        ImageView tickImage;

        /**
         * The rooms container.
         */
        private LinearLayout roomsContainer;

        /**
         * The included container.
         */
        private LinearLayout includedContainer;

        /**
         * The last space.
         */
        private View lastSpace;

        /**
         * The first space.
         */
        private View firstSpace;

        /**
         * Instantiates a new room view holder.
         * {@link View}
         *
         * @param itemView the item view
         */
        public RoomViewHolder(View itemView) {
            // Every child view is looked up once when the row is inflated, so binding can reuse
            // these references on recycled rows without searching again.
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cardview_list_hotelsrooms);
            priceText = (TextView) itemView.findViewById(R.id.txt_list_hotelrooms_price);
            taxText = (TextView) itemView.findViewById(R.id.txt_list_hotelrooms_tax);
            tickImage = (ImageView) itemView.findViewById(R.id.img_list_hotelrooms_tick);
            roomsContainer = (LinearLayout) itemView.findViewById(R.id.li_list_hotelrooms_rooms);
            includedContainer = (LinearLayout) itemView.findViewById(R.id.li_list_hotelrooms_included);
            lastSpace = itemView.findViewById(R.id.view_list_hotel_space_last);
            firstSpace = itemView.findViewById(R.id.view_list_hotel_space_first);
        }
    }

    /**
     * Instantiates a new hotel rooms adapter.
     *
     * @param context           the context
     * @param rooms             the rooms
     * @param individualRooms   the individual rooms
     * @param mCurrencyProvider the m currency provider
     * @param priceView         the price view
     * @param taxView           the tax view
     */
    public HotelRoomsAdapter(Context context, List<ResponseHotelDetails.Rates> rooms, ResponseHotelDetails.IndividualRoom[] individualRooms, AppPreferences mCurrencyProvider, TextView priceView, TextView taxView) {
        // Individual-mode constructor. Only this constructor creates cancellationDates;
        // bundledRates stays null, and getItemCount and updateTotals pick their branch from
        // individualMode.
        this.context = context;
        this.individualRooms = individualRooms;
        this.rates = rooms;
        this.currencyProvider = mCurrencyProvider;
        this.priceView = priceView;
        this.taxView = taxView;
        individualMode = true;
        cancellationDates = new ArrayList<>();
    }

    /**
     * Instantiates a new hotel rooms adapter.
     *
     * @param context          the context
     * @param bundledRates     the bundled rates
     * @param mCurrencyService the m currency service
     * @param priceView        the price view
     * @param taxView          the tax view
     */
    public HotelRoomsAdapter(Context context, List<ResponseHotelDetails.BundledRates> bundledRates, AppPreferences mCurrencyService, TextView priceView, TextView taxView) {
        // Bundled-mode constructor. Here rates, individualRooms and cancellationDates stay null,
        // and selectedIndex starts at 0, so the first bundle is ticked when it is bound.
        this.context = context;
        this.bundledRates = bundledRates;
        this.currencyProvider = mCurrencyService;
        this.priceView = priceView;
        this.taxView = taxView;
        individualMode = false;
    }

    /**
     * Index of rate key.
     *
     * @param rateKey the rate key
     * @return the int
     */
    private int indexOfRateKey(String rateKey) {
        // Linear search for the first room whose selected rate key equals rateKey; returns -1 when
        // no room has chosen it. rateKey must be non-null because equals is called on it, while a
        // room whose key is null simply does not match.
        for (int i = 0; i < individualRooms.length; i++) {
            if (rateKey.equals(individualRooms[i].getSelectedRateKey()))
                return i;
        }
        return -1;
    }

    /**
     * Adds the board view.
     *
     * @param includedContainer the included container
     * @param text              the text
     */
    private void addBoardView(LinearLayout includedContainer, String text) {
        // Reuses the flight airline row layout for an included item, hiding its logo and stripping
        // padding so it reads as a plain text line.
        LinearLayout li_board = (LinearLayout) View.inflate(context, R.layout.list_item_flights_airlines, null);

        LinearLayout linear_clicked = (LinearLayout) li_board.findViewById(R.id.li_airlinesname);
        View iconView = li_board.findViewById(R.id.img_airlines_logo);
        iconView.setVisibility(View.GONE);

        TextView txt_head = (TextView) li_board.findViewById(R.id.txt_airlinesname_title);
        linear_clicked.setPadding(0, 0, 0, 0);
        linear_clicked.setBackgroundColor(Color.WHITE);

        // getDimensionPixelSize already returns pixels, so the size is set in PX units and is not
        // scaled a second time.
        txt_head.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.textsize_12));
        // The HTML entity puts a check mark before the title-cased text, for example "BREAKFAST"
        // would show as a ticked "Breakfast" line, depending on toTitleCase.
        txt_head.setText(Html.fromHtml("&#x2713; " + CommonUtils.toTitleCase(text)));
        txt_head.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.header1, null));
        // The line is appended, not replaced, so the container has to be emptied before a row is
        // bound again; resetViewHolder does this.
        includedContainer.addView(li_board);
    }

    /**
     * Creates the view holder.
     *
     * @param parent   the parent
     * @param viewType the view type
     * @return the room view holder
     * {@link ViewGroup}
     * {@link RoomViewHolder}
     */
    public RoomViewHolder createRoomViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false applies the RecyclerView's layout
        // params, while leaving the attaching of the row to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_hotel_select_rooms, parent, false);
        return new RoomViewHolder(view);
    }

    /**
     * Update Totals.
     */
    public void updateTotals() {
        // Individual mode: adds up the chosen rate of every room and skips rooms whose selected
        // position is negative, which means nothing is chosen yet.
        if (individualMode) {
            // Cleared first so that repeated calls rebuild the list instead of adding to it.
            cancellationDates.clear();
            double tax = 0, price = 0;
            for (int i = 0; i < individualRooms.length; i++) {
                int selectedIndex = individualRooms[i].getSelectedPosition();
                if (selectedIndex >= 0) {
                    // The rate comes from the activity's nonBundledRates list for room i, not from
                    // this adapter's rates, so that list's order must match individualRooms.
                    Rates room = HotelSelectRoomsActivity.nonBundledRates.get(i).getRates().get(selectedIndex);
                    if (room.getPriceDetails() != null) {
                        if (room.getPriceDetails().getNet() != null && room.getPriceDetails().getNet().size() > 0) {
                            // The price is the last net entry: with three net entries, the amount
                            // at index 2 is used.
                            int lastIndex = room.getPriceDetails().getNet().size();
                            price += room.getPriceDetails().getNet().get(lastIndex - 1).getAmount();
                        }

                        if (room.getPriceDetails().getGST() != null && room.getPriceDetails().getGST().size() > 0) {
                            // The tax is the first GST entry only.
                            tax += room.getPriceDetails().getGST().get(0).getAmount();
                        }
                    }

                    // Collects the cancellation dates of the chosen rate that are not empty and
                    // keeps the earliest one, so each room adds at most one date. The policy list
                    // must be non-null, because size() is called on it.
                    List<Date> dateList = new ArrayList<Date>();
                    for (int j = 0; j < room.getCancellationPolicy().size(); j++) {
                        String date = room.getCancellationPolicy().get(j).getDate();
                        if (date != null && !date.isEmpty())
                            dateList.add(CommonUtils.parseIsoDate(date));
                    }
                    if (dateList.size() > 0)
                        cancellationDates.add(Collections.min(dateList));
                }
            }
            // The price is always animated, so with no rooms chosen the total runs down to 0.
            animateTotals(false, price, 0);
            // The tax is animated only when positive. When it is zero the view is hidden and
            // lastTaxAmount keeps its old value, so the next tax animation starts from that old
            // figure.
            if (tax > 0) {
                taxView.setVisibility(View.VISIBLE);
                animateTotals(true, 0, tax);
            } else {
                taxView.setVisibility(View.GONE);
            }
        } else {
            // Bundled mode reads the bundle at selectedIndex. Without price details it returns and
            // leaves both views as they are; without net entries the price view keeps its previous
            // text.
            BundledRates room = bundledRates.get(selectedIndex);
            if (room.getPriceDetails() == null)
                return;
            if (room.getPriceDetails().getNet() != null && room.getPriceDetails().getNet().size() > 0) {
                int lastIndex = room.getPriceDetails().getNet().size();
                animateTotals(false, room.getPriceDetails().getNet().get(lastIndex - 1).getAmount(), 0);
            }
            // When GST is missing, taxView keeps whatever visibility it had before.
            if (room.getPriceDetails().getGST() != null && room.getPriceDetails().getGST().size() > 0) {
                double tax = room.getPriceDetails().getGST().get(0).getAmount();
                if (tax > 0) {
                    taxView.setVisibility(View.VISIBLE);
                    animateTotals(true, 0, tax);
                } else {
                    taxView.setVisibility(View.GONE);
                }
            }
        }


    }

    /**
     * Select view.
     *
     * @param view  the selected v
     * @param index the index
     */
    public void selectView(View view, int index) {
        // Clearing the previous view's selected state keeps only one tick shown in bundled mode.
        // Totals are not refreshed here; updateTotals has to be called for that.
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        selectedIndex = index;
        view.setSelected(true);
        selectedView = view;
    }

    /**
     * Bind view holder.
     *
     * @param holder   the holder
     * @param position the position
     */
    public void bindRateRow(RoomViewHolder holder, int position) {
        // Holders are recycled and the containers only ever get views appended, so every earlier
        // change is undone before binding.
        resetViewHolder(holder);
        if (individualMode) {
            Rates room = rates.get(position);
            if (room.getPriceDetails() != null) {
                if (room.getPriceDetails().getNet() != null && room.getPriceDetails().getNet().size() > 0) {
                    int lastIndex = room.getPriceDetails().getNet().size();
                    // Shown price is the last net entry, formatted and prefixed with the user's
                    // currency symbol.
                    String strPrice = CommonUtils.formatAmount(String.valueOf(room.getPriceDetails().getNet().get(lastIndex - 1).getAmount()));
                    holder.priceText.setText(currencyProvider.getUserCurrencySymbol() + strPrice);
                }
                if (room.getPriceDetails().getGST() != null && room.getPriceDetails().getGST().size() > 0) {
                    double tax = room.getPriceDetails().getGST().get(0).getAmount();
                    // A tax line appears only for a positive amount; otherwise it is hidden, and
                    // resetViewHolder makes it visible again for the next bind.
                    if (tax > 0) {
                        String strTax = CommonUtils.formatAmount(String.valueOf(tax));
                        holder.taxText.setText("+ " + currencyProvider.getUserCurrencySymbol() + strTax + " Taxes");
                    } else {
                        holder.taxText.setVisibility(View.GONE);
                    }
                } else {
                    holder.taxText.setVisibility(View.GONE);
                }
            }
            RelativeLayout roomsInflatedView = (RelativeLayout) View.inflate(context, R.layout.list_item_hotel_select_rooms_list, null);
            TextView roomName = (TextView) roomsInflatedView.findViewById(R.id.txt_list_hotelrooms_title);
            TextView txt_rooms_traveler_count = (TextView) roomsInflatedView.findViewById(R.id.txt_list_hotelrooms_traveler);
            // "-" is shown when the rate has no room name.
            String strroomName = "-";
            if (room.getRoomName() != null && !room.getRoomName().isEmpty())
                strroomName = CommonUtils.toTitleCase(room.getRoomName().trim());
            roomName.setText(strroomName);
            // Builds the traveller line; for example 2 adults and 1 child gives "For 2 Adults, 1
            // Child", and 1 adult alone gives "For 1 Adult".
            String adultText = "For ";
            int adults = room.getNo_of_adults(), children = room.getNo_of_children();
            if (adults > 0)
                adultText += (adults > 1) ? adults + " Adults" : adults + " Adult";
            if (children > 0)
                adultText += (children > 1) ? ", " + children + " Children" : ", " + children + " Child";
            txt_rooms_traveler_count.setText(adultText);
            holder.roomsContainer.addView(roomsInflatedView);
            // A missing board name and the exact text "ROOM ONLY" both show as "Room Only"; the
            // comparison is case-sensitive.
            if (room.getBoardName() != null && !room.getBoardName().isEmpty() && !room.getBoardName().equals("ROOM ONLY")) {
                addBoardView(holder.includedContainer, room.getBoardName().trim());
            } else {
                addBoardView(holder.includedContainer, "Room Only");
            }
            // Re-ticks the row that matches the current room's stored position.
            // selectIndividualRoom then points that room's selected view at this holder's tick
            // image.
            if (individualRooms[selectedRoomIndex].getSelectedPosition() == position) {
                selectIndividualRoom(holder.tickImage, position);
            }
            // Spacer views add room above the first row and below the last one; resetViewHolder
            // hides them on every other row.
            if (position == 0) {
                holder.firstSpace.setVisibility(View.VISIBLE);
            }
            if (position == rates.size() - 1) {
                holder.lastSpace.setVisibility(View.VISIBLE);
            }
            // Hide rates already chosen for another room
            int index = indexOfRateKey(room.getRateKey());
            // A rate not chosen by any room (-1), or chosen by the room being edited, stays
            // visible. Only a rate held by a different room has its card hidden.
            if (index >= 0) {
                if (index != selectedRoomIndex) {
                    holder.cardView.setVisibility(View.GONE);
                }
            }
        } else {
            // Bundled mode: one card per bundle, which may list several rooms.
            final BundledRates room = bundledRates.get(position);

            if (room.getPriceDetails() != null) {
                if (room.getPriceDetails().getNet() != null && room.getPriceDetails().getNet().size() > 0) {
                    int lastIndex = room.getPriceDetails().getNet().size();
                    String strPrice = CommonUtils.formatAmount(String.valueOf(room.getPriceDetails().getNet().get(lastIndex - 1).getAmount()));
                    holder.priceText.setText(currencyProvider.getUserCurrencySymbol() + strPrice);
                }
                if (room.getPriceDetails().getGST() != null && room.getPriceDetails().getGST().size() > 0) {
                    double tax = room.getPriceDetails().getGST().get(0).getAmount();
                    if (tax > 0) {
                        String strTax = CommonUtils.formatAmount(String.valueOf(tax));
                        holder.taxText.setText("+ " + currencyProvider.getUserCurrencySymbol() + strTax + " Taxes");
                    } else {
                        holder.taxText.setVisibility(View.GONE);
                    }
                } else {
                    holder.taxText.setVisibility(View.GONE);
                }
            }

            // Adds one line per room in the bundle. The name uses the description first, then the
            // room type, and otherwise "-".
            if (room.getRooms() != null && room.getRooms().size() > 0) {
                for (int i = 0; i < room.getRooms().size(); i++) {
                    RelativeLayout roomsInflatedView = (RelativeLayout) View.inflate(context, R.layout.list_item_hotel_select_rooms_list, null);
                    TextView roomName = (TextView) roomsInflatedView.findViewById(R.id.txt_list_hotelrooms_title);
                    TextView txt_rooms_traveler_count = (TextView) roomsInflatedView.findViewById(R.id.txt_list_hotelrooms_traveler);
                    String strroomName = "-";
                    if (room.getRooms().get(i).getDescription() != null && !room.getRooms().get(i).getDescription().isEmpty()) {
                        strroomName = room.getRooms().get(i).getDescription();
                        strroomName = CommonUtils.toTitleCase(strroomName.trim());
                    } else if (room.getRooms().get(i).getRoom_type() != null && !room.getRooms().get(i).getRoom_type().isEmpty()) {
                        strroomName = room.getRooms().get(i).getRoom_type();
                        strroomName = CommonUtils.toTitleCase(strroomName.trim());
                    }
                    roomName.setText(strroomName);
                    String adultText = "For ";
                    int adults = room.getRooms().get(i).getNo_of_adults(), children = room.getRooms().get(i).getNo_of_children();
                    if (adults > 0)
                        adultText += (adults > 1) ? adults + " Adults" : adults + " Adult";
                    if (children > 0)
                        adultText += (children > 1) ? ", " + children + " Children" : ", " + children + " Child";
                    txt_rooms_traveler_count.setText(adultText);
                    holder.roomsContainer.addView(roomsInflatedView);
                }
            }

            // Each boarding detail becomes its own included line; when there are none, a single
            // "Room Only" line is shown.
            if (room.getBoardingDetails() != null && room.getBoardingDetails().size() > 0) {
                for (int i = 0; i < room.getBoardingDetails().size(); i++) {
                    addBoardView(holder.includedContainer, room.getBoardingDetails().get(i));
                }
            } else {
                addBoardView(holder.includedContainer, "Room Only");
            }
            // Re-ticks the chosen bundle on bind; selectView also stores the position in
            // selectedIndex again.
            if (selectedIndex == position) {
                selectView(holder.tickImage, position);
            }
            if (position == 0) {
                holder.firstSpace.setVisibility(View.VISIBLE);
            }
            if (position == bundledRates.size() - 1) {
                holder.lastSpace.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Select individual room.
     *
     * @param view  the view clicked
     * @param index the index
     */
    public void selectIndividualRoom(View view, int index) {
        // Selection state lives in the IndividualRoom at selectedRoomIndex, so changing
        // selectedRoomIndex changes which room's choice is cleared and set. Totals are not
        // refreshed here either.
        if (individualRooms[selectedRoomIndex].getSelectedView() != null) {
            individualRooms[selectedRoomIndex].getSelectedView().setSelected(false);
        }
        view.setSelected(true);
        individualRooms[selectedRoomIndex].setSelectedPosition(index);
        individualRooms[selectedRoomIndex].setSelectedView(view);
    }

    /**
     * Reset view holder.
     *
     * @param holder the holder
     */
    private void resetViewHolder(RoomViewHolder holder) {
        // Puts back the defaults that binding only changes one way: text empty, tax line and card
        // visible, tick cleared, containers empty and spacers hidden.
        holder.priceText.setText("");
        holder.taxText.setText("");
        holder.taxText.setVisibility(View.VISIBLE);
        holder.tickImage.setSelected(false);
        holder.includedContainer.removeAllViews();
        holder.roomsContainer.removeAllViews();
        holder.firstSpace.setVisibility(View.GONE);
        holder.lastSpace.setVisibility(View.GONE);
        holder.cardView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // The row count follows the mode; the list of the other mode is null.
        if (individualMode)
            return rates.size();
        return bundledRates.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only hands on to the superclass; no extra setup is done on attach.
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Animate totals.
     *
     * @param isTax is a tax.
     * @param price the price
     * @param tax   the tax
     */
    private void animateTotals(final boolean isTax, double price, double tax) {
        // Animates one total over 500 ms from the last amount shown to the new one. Both ends are
        // cast to int, so fractions are dropped: 1234.75 animates to 1234.
        ValueAnimator animator;
        ValueAnimator.AnimatorUpdateListener updateListener;
        if (isTax) {
            animator = new ValueAnimator();
            // Both ends are Integer objects, so each update reads the animated value as an
            // Integer.
            animator.setObjectValues((int) lastTaxAmount, (int) tax);
            animator.setDuration(500);
            // The new target is stored at once rather than when the animation ends, so a call made
            // while an animation is running starts from the new target, not from the figure on
            // screen.
            lastTaxAmount = tax;
            updateListener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    String strTax = CommonUtils.formatAmount(String.valueOf(((Integer) animation.getAnimatedValue()).intValue()));
                    // Each frame formats the current whole amount and writes it to the shared tax
                    // view.
                    taxView.setText(" + " + currencyProvider.getUserCurrencySymbol() + strTax + " Taxes");
                }
            };
        } else {
            animator = new ValueAnimator();
            animator.setObjectValues((int) lastNetPrice, (int) price);
            animator.setDuration(500);
            lastNetPrice = price;
            updateListener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    String strPrice = CommonUtils.formatAmount(String.valueOf(((Integer) animation.getAnimatedValue()).intValue()));
                    // Each frame writes the current whole amount, with the currency symbol, to the
                    // shared price view.
                    priceView.setText(currencyProvider.getUserCurrencySymbol() + strPrice);

                }
            };
        }
        // start() has to come after the listener is added, or the first frames would not reach the
        // views.
        animator.addUpdateListener(updateListener);
        animator.start();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast always holds because onCreateViewHolder only ever makes RoomViewHolder
        // instances.
        bindRateRow((RoomViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is passed along but does not change the
        // holder.
        return createRoomViewHolder(parent, viewType);
    }
}
