/*
 * Turns one ActiveBooking into the values a home-screen map view shows for it: display strings,
 * string and color resource ids, View visibility flags, a map position with an optional marker,
 * and a refund total. All work happens in the constructor. It reads the booking's current status
 * and booking type and passes them to private static helpers, each a switch that maps those
 * integers to one value. The public getters only return the stored results, so an instance is a
 * snapshot taken at construction. Statuses 1, 2, 20, 21 and 22 take the pickup references and
 * coordinates, 3 and 4 take the delivery ones, and any other status leaves reference, location and
 * marker null.
 */
package com.pelvenor.sp.ui.homescreen.map.model;

import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelvenor.sp.R;
import com.pelvenor.sp.data.model.LoginResponse.ActiveBooking;
import com.pelvenor.sp.data.model.LoginResponse.OrderUpdate;
import com.pelvenor.sp.ui.homescreen.note.BookingNotesActivity;
import com.pelvenor.sp.util.CrashUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no setters; each field is either assigned once in the constructor or left at its Java
 * default.
 */
public class BookingDataOrganizer {

    /**
     * The next status number as text, "2" to "5" for statuses 1 to 4, and empty for any other
     * status.
     */
    private String nextStatus;
    private String nextStatusText;
    private String bookingDate;
    private String name;
    private String reference;
    /**
     * Text for the line under the name; it is an address, a name or empty, chosen by status alone.
     */
    private String secondLine;
    private int status;
    /**
     * Stays null when the status matches neither branch of the constructor's switch or the chosen
     * coordinates list is null.
     */
    private LatLng location;
    /**
     * Null unless the constructor was asked for a marker and a location was resolved.
     */
    private MarkerOptions marker;
    private int bookingNumericId;

    /**
     * The int fields from here hold Android resource ids (R.string or R.color) or View visibility
     * constants, not text, so a view must resolve them before display.
     */
    private int statusText;
    private int toDo;
    private int confirmPhaseText;
    private int wtdText;
    private int bookingTypeColor;
    private boolean canCall;
    private boolean canSendOrders;
    private int visibleDetail;
    private int detailButtonText;
    private Class detailActivity;
    private int visibleBookingDetail;
    private String bookingNotes;
    private int visiblePaymentMethod;
    private int visiblePayment;
    private int paymentCollect;
    private List spannableText;
    /**
     * Sum of the card-paid order amounts found by getRefund; 0 for booking types other than 0 and
     * 3.
     */
    private double toRefund;
    private int titleType;
    private boolean showProof;
    private int visibleNavigate;
    private int visibleChat;
    private int visibleChangePhase;
    private String phone;

    public BookingDataOrganizer(ActiveBooking activeBooking, boolean needMarker) {

        // Any exception thrown while handing the booking to CrashUtil is swallowed, so
        // construction always goes on past this call.
        try{
            CrashUtil.setActualBookingData(activeBooking);
        }catch (Exception ig){}

        bookingNumericId = activeBooking.getBookingNumericId();
        bookingDate = activeBooking.getBookingDate();
        // For booking types 2, 3 and 4 this is a generated order label, not the booking's own
        // notes.
        bookingNotes = getBookingNotes(activeBooking);
        status = activeBooking.getCurrentStatus();
        canCall = true;
        nextStatus = getNextStatus(status);
        nextStatusText = getNextStatusText(status);
        name = getName(activeBooking);
        phone = getPhone(activeBooking);
        toDo = getToDo(status);
        statusText = getStatusText(status);
        secondLine = getSecondLine(status,activeBooking);
        // The payment method is passed along because at status 4 it picks between two confirmation
        // texts.
        confirmPhaseText = getConfirmPhaseStep(status,activeBooking.getBookingType(),
                                    activeBooking.getPaymentMethod());
        bookingTypeColor = getColor(activeBooking.getBookingType());
        wtdText = getWtdText(status, activeBooking.getBookingType());
        visibleDetail = View.VISIBLE;
        detailButtonText = R.string.see_order;
        detailActivity = BookingNotesActivity.class;
        // For booking type 0 both rows use GONE and so take no layout space; every other type
        // shows them.
        visibleBookingDetail = (activeBooking.getBookingType()!=0)? View.VISIBLE:View.GONE;
        visiblePaymentMethod = (activeBooking.getBookingType()!=0)?View.VISIBLE:View.GONE;
        visiblePayment = View.GONE;
        paymentCollect = getPaymentText(activeBooking);
        spannableText = getSpannableText(activeBooking);
        toRefund = getRefund(activeBooking);
        titleType = getTitleType(activeBooking.getBookingType());

        // True only at status 4 with a proof type of exactly "PHOTO" or "CODE"; any other proof
        // type, or none, hides the proof step.
        showProof = activeBooking.getCurrentStatus() == 4 && activeBooking.getProofOfDeliveryType()!=null
                && ("PHOTO".equals(activeBooking.getProofOfDeliveryType())
                            || "CODE".equals(activeBooking.getProofOfDeliveryType()));
        // INVISIBLE at statuses 2 and 4 hides the control but keeps its space in the layout,
        // unlike GONE.
        visibleNavigate = ((status==4 || status==2)? View.INVISIBLE:View.VISIBLE);

        // This switch has no default, so a status such as 0 or 5 leaves reference, location and
        // marker null and canSendOrders false.
        switch (status){
            case 1:
            case 2:
            case 20:
            case 21:
            case 22:
                reference = activeBooking.getPickupReferences();
                // If the pickup coordinates list is null, location stays null and the marker check
                // below then yields no marker.
                if(activeBooking.getPickupCoordinates().getCoordinates()!=null)
                    location = getCoordinates(activeBooking.getPickupCoordinates().getCoordinates());
                // At the pickup stages only booking type 0 shows chat; in the delivery branch chat
                // is shown for every type.
                visibleChat = (activeBooking.getBookingType()==0) ? View.VISIBLE:View.GONE;
                // The marker is positioned at location, so it depends on the coordinates read just
                // above; without them there is no marker.
                if(needMarker && location != null) {
                    marker = new MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_pickup));
                } else {
                    marker = null;
                }
                // Statuses 20, 21 and 22 share this branch but get INVISIBLE; only 1 and 2 show
                // the phase control.
                visibleChangePhase = (status==2 || status==1)?View.VISIBLE:View.INVISIBLE;
                // Example: status 2 with type 3 gives true; status 1 with type 0 gives false,
                // because only status 2 qualifies here.
                canSendOrders = status==2
                        && (activeBooking.getBookingType()==0
                        || activeBooking.getBookingType()==3);
                break;

            case 3:
            case 4:
                reference = activeBooking.getDeliveryReferences();
                if(activeBooking.getDeliveryCoordinates().getCoordinates()!=null)
                    location = getCoordinates(activeBooking.getDeliveryCoordinates().getCoordinates());
                visibleChat = View.VISIBLE;
                if(needMarker && location != null) {
                    marker = new MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_delivery));
                } else {
                    marker = null;
                }
                visibleChangePhase = View.VISIBLE;
                // In the delivery branch orders can be sent only at status 4 and only for booking
                // type 0.
                canSendOrders = status==4 && activeBooking.getBookingType()==0;
                break;
        }

    }

    // Coordinates come as [longitude, latitude]
    private static LatLng getCoordinates(List coordinates){
        // LatLng takes latitude first, so the two entries are swapped: [10.5, 20.25] becomes
        // LatLng(20.25, 10.5). The elements must be Double for the cast to work.
        return new LatLng((Double) coordinates.get(1), (Double) coordinates.get(0));
    }

    /**
     * Picks the party to show. For types 2, 3 and 4 it is the business while the status is a
     * pickup stage, and the customer after that. Type 6 and unknown types use the customer.
     */
    private static String getName(ActiveBooking activeBooking){

        switch (activeBooking.getBookingType()){
            case 2:
            case 3:
            case 4:
                if(activeBooking.getCurrentStatus()==1
                        || activeBooking.getCurrentStatus()==2
                        || activeBooking.getCurrentStatus()==21
                        || activeBooking.getCurrentStatus()==20
                        || activeBooking.getCurrentStatus()==22)
                    return activeBooking.getBusinessName();
                else
                    return activeBooking.getCustomerName();

            case 6:return activeBooking.getCustomerName();
            // For type 0 the contact's name is used only when it is non-empty and the contact's
            // type matches the current leg: "PICKUP" at status 1 or 2, "DELIVERY" at 3 or 4.
            // Example: status 3 with a "PICKUP" contact falls back to the customer name.
            case 0:
                if(activeBooking.getContact() !=null
                            && activeBooking.getContact().getName()!=null
                            && activeBooking.getContact().getName().length()>0) {

                    if ((activeBooking.getCurrentStatus() == 1
                            || activeBooking.getCurrentStatus() == 2)
                            && activeBooking.getContact().getType().equals("PICKUP"))
                        return activeBooking.getContact().getName();

                    else if((activeBooking.getCurrentStatus()==3
                            || activeBooking.getCurrentStatus()==4)
                            && activeBooking.getContact().getType().equals("DELIVERY"))
                        return activeBooking.getContact().getName();
                }
                // Every type-0 case that does not match, including statuses 20 to 22, breaks out
                // to the customer-name fallback below.
                break;

            default:
                return activeBooking.getCustomerName();
        }
        return activeBooking.getCustomerName();
    }

    /**
     * Mirrors getName branch for branch, still testing the contact's name, so the phone always
     * belongs to the same party as the name.
     */
    private static String getPhone(ActiveBooking activeBooking){

        switch (activeBooking.getBookingType()){
            case 2:
            case 3:
            case 4:
                if(activeBooking.getCurrentStatus()==1
                        || activeBooking.getCurrentStatus()==2
                        || activeBooking.getCurrentStatus()==21
                        || activeBooking.getCurrentStatus()==20
                        || activeBooking.getCurrentStatus()==22)
                    return activeBooking.getBusinessMobile();
                else
                    return activeBooking.getCustomerMobile();

            case 6:return activeBooking.getCustomerMobile();
            case 0:
                if(activeBooking.getContact() !=null
                        && activeBooking.getContact().getName()!=null
                        && activeBooking.getContact().getName().length()>0) {

                    if ((activeBooking.getCurrentStatus() == 1
                            || activeBooking.getCurrentStatus() == 2)
                            && activeBooking.getContact().getType().equals("PICKUP"))
                        return activeBooking.getContact().getFullMobile();

                    else if((activeBooking.getCurrentStatus()==3
                            || activeBooking.getCurrentStatus()==4)
                            && activeBooking.getContact().getType().equals("DELIVERY"))
                        return activeBooking.getContact().getFullMobile();
                }
                break;

            default:
                return activeBooking.getCustomerMobile();
        }
        return activeBooking.getCustomerMobile();
    }


    /**
     * Example: status 3 gives "4". Statuses 20, 21 and 22 are not listed, so they get an empty
     * string.
     */
    private static String getNextStatus(int status){
        switch (status){
            case 0:
                return "";
            case 1:
                return "2";
            case 2:
                return "3";
            case 3:
                return "4";
            case 4:
                return "5";
            default:
                return "";
        }
    }

    /**
     * Status 4 shows the contact or customer name from getName instead of an address; status 2
     * shows nothing.
     */
    private static String getSecondLine(int status, ActiveBooking activeBooking){
        switch (status){
            case 1:
            case 20:
            case 21:
            case 22:
                return activeBooking.getPickupAddress();
            case 3:
                return activeBooking.getDeliveryAddress();
            case 4:
                return getName(activeBooking);
            case 0:
            case 2:
            default:
                return "";
        }
    }

    /**
     * Example: status 2 gives "WAY_TO_DELIVER". Statuses outside 1 to 4 give an empty string.
     */
    private static String getNextStatusText(int status){
        switch (status){
            case 1:
                return "ARRIVED_AT_PICKUP";
            case 2:
                return "WAY_TO_DELIVER";
            case 3:
                return "ARRIVED_AT_DELIVERY";
            case 4:
                return "COMPLETED";
            case 0:
            default: return "";
        }
    }


    /**
     * paymentMethod is read only at status 4, where a null one gets the plain text.
     */
    private static int getConfirmPhaseStep(int status, int bookingType,String paymentMethod){
        // At the pickup stages, booking types 2, 3 and 4 get the marketplace wording; every other
        // type gets the plain wording.
        switch (status){
            case 1:
            case 20:
            case 21:
            case 22:
                if(bookingType==2 || bookingType==3
                        || bookingType==4)
                    return R.string.text_phase_mkt_accepted_confirm;
                else return R.string.text_phase_accepted_confirm;

            case 2:
                if(bookingType==2 || bookingType==3
                        || bookingType==4)
                    return R.string.text_phase_mkt_arrived_pickup_confirm;
                else return R.string.text_phase_arrived_pickup_confirm;
            case 3: return R.string.text_phase_way_to_deliver_confirm;
            case 4:
                if("TERMINAL".equals(paymentMethod)) return R.string.text_phase_arrived_delivery_confirm_terminal;
                return R.string.text_phase_arrived_delivery_confirm;
            case 0:
            default: return R.string.text_phase_accepted_confirm;
        }
    }

    /**
     * Example: a type 3 booking with numeric id 1532 gives "Pedido # 1532" and ignores the
     * booking's own notes.
     */
    private static String getBookingNotes(ActiveBooking activeBooking){
        switch (activeBooking.getBookingType()){
            case 2:
            case 3:
            case 4:
                return "Pedido # "+activeBooking.getBookingNumericId();
            case 0:
            case 6:
            default:return activeBooking.getBookingNotes();
        }
    }


    /**
     * Builds a fresh list of the same ten fixed strings, in a fixed order, for every booking.
     */
    private static List getSpannableText(ActiveBooking activeBooking){
        List list = new ArrayList();


        list.add("Ver Pedido");
        list.add("chat");
        list.add("comprar");
        list.add("Nota: No compres");
        list.add("Punto A");
        list.add("Navegar");
        list.add("Punto B");
        list.add("Ver Recibo");
        list.add("orden de pago");
        list.add("IMPORTANTE:");
        return list;
    }

    /**
     * Only booking types 0 and 3 are summed. Example: updates (status 1, CARD, 50), (1, CASH, 20)
     * and (2, CARD, 30) give 50, because only status-1 card updates count.
     */
    private static double getRefund(ActiveBooking activeBooking){
        double amount = 0;
        if(activeBooking.getBookingType() == 0 || activeBooking.getBookingType() == 3){
            List<OrderUpdate> orderUpdates = activeBooking.getOrderUpdates();
            for (OrderUpdate orderUpdate : orderUpdates) {
                if(orderUpdate.getStatus()==1 && orderUpdate.getPaymentMethod().equals("CARD"))
                    amount+= orderUpdate.getOrderAmount();
            }
        }
        return amount;
    }

    /**
     * Order of checks matters. TERMINAL wins even when there is cash to collect, and any positive
     * amount to collect wins over LINK_TO_PAY. Everything else, a null payment method included,
     * counts as card.
     */
    private static int getPaymentText(ActiveBooking activeBooking){
        if("TERMINAL".equals(activeBooking.getPaymentMethod())) return R.string.text_terminal_legend_mkt;
        if(activeBooking.getAmountToCollect()>0) return R.string.text_cash_legend_mkt;
        // Example: LINK_TO_PAY with 120 to collect returns the cash legend, because the amount
        // check above runs first.
        if("LINK_TO_PAY".equals(activeBooking.getPaymentMethod())) return R.string.text_l2p_legend_mkt;
        return R.string.text_card_legend_mkt;
    }

    public String getSecondLine() {
        return secondLine;
    }

    public String getReference() {
        return reference;
    }

    /**
     * May be null; see the location field.
     */
    public LatLng getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public boolean isCanCall() {
        return canCall;
    }

    public int getBookingNumericId() {
        return bookingNumericId;
    }

    public String getBookingDate() {
        return bookingDate;
    }

    /**
     * May be null when no marker was requested or no coordinates were found.
     */
    public MarkerOptions getMarker() {
        return marker;
    }

    public boolean isCanSendOrders() {
        return canSendOrders;
    }

    public String getNextStatus() {
        return nextStatus;
    }

    public String getNextStatusText() {
        return nextStatusText;
    }

    public int getToDo() {
        return toDo;
    }

    /**
     * Maps booking type to a color resource; type 0 and any unlisted type share the
     * pickup-and-deliver color.
     */
    private static int getColor(int type){
        switch (type){
            case 3: return R.color.shop_order_color;
            case 4: return R.color.corps_color;
            case 2: return R.color.marketplace_color;
            case 6: return R.color.mass_delivery_color;
            default:return R.color.pickup_deliver_color;
        }
    }

    /**
     * Status 2 shares the at_point_a text with status 0 and any unlisted status.
     */
    private static int getStatusText(int status){
        switch (status){
            case 1:
            case 20:
            case 21:
            case 22:
                return R.string.picking_up;
            case 3:
                return R.string.on_the_way;
            case 4:
                return R.string.at_point_b;
            case 0:
            case 2:
            default: return R.string.at_point_a;
        }
    }

    /**
     * Only statuses 2 and 4 get their own instruction; every other status gets go_to.
     */
    private static int getToDo(int status){
        switch (status){
            case 2: return R.string.pay_or_pickup;
            case 4: return R.string.deliver_to;
            case 0:
            case 1:
            case 3:
            default:return R.string.go_to;
        }
    }

    /**
     * Types 2 and 3 share the marketplace title; 0, 6 and unknown types get the pickup-and-deliver
     * title.
     */
    private static int getTitleType(int type){
        switch (type){
            case 4: return R.string.corporate_order;
            case 2:
            case 3: return R.string.marketplace_order;
            case 0:
            case 6:
            default:return R.string.pickup_and_deliver_order;
        }
    }

    /**
     * Follows the same status and type split as getConfirmPhaseStep, but status 4 does not depend
     * on the payment method here.
     */
    private static int getWtdText(int status, int type){
        switch (status){
            case 1:
            case 20:
            case 21:
            case 22:
                if(type==2 || type==3
                        || type==4)
                    return R.string.text_wtd_mkt_on_deck;
                else return R.string.text_wtd_accepted;
            case 2:
                if(type==2 || type==3
                        || type==4)
                    return R.string.text_wtd_mkt_arrived_pickup;
                else return R.string.text_wtd_arrived_pickup;
            case 3: return R.string.text_wtd_way_to_deliver;
            case 4: return R.string.text_wtd_arrived_delivery;
            case 0:
            default:
                return R.string.text_wtd_accepted;
        }
    }

    public int getStatusText() {
        return statusText;
    }

    public int getConfirmPhaseText() {
        return confirmPhaseText;
    }

    public int getBookingTypeColor() {
        return bookingTypeColor;
    }

    public int getWtdText() {
        return wtdText;
    }

    public int getVisibleDetail() {
        return visibleDetail;
    }

    public int getDetailButtonText() {
        return detailButtonText;
    }

    public Class getDetailActivity() {
        // Always BookingNotesActivity, as set in the constructor.
        return detailActivity;
    }

    public int getPaymentCollect() {
        return paymentCollect;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes what later callers see.
     */
    public List getSpannableText() {
        return spannableText;
    }

    /**
     * Total in the booking's order amounts, summed as double.
     */
    public double getToRefund() {
        return toRefund;
    }

    public int getVisibleChangePhase() {
        return visibleChangePhase;
    }

    /**
     * See the showProof field: status 4 with a PHOTO or CODE proof type.
     */
    public boolean isShowProof() {
        return showProof;
    }
}
