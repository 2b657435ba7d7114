/*
 * Serializable wrapper holding a result code, a success flag and one nested clsData. The clsData
 * carries the order header and its list of OrderDetail lines, and every value is read-only.
 */
package com.dalrorel.gson;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderDetails implements Serializable {

    private int code ;
    private boolean success ;

    private clsData data ;

    public OrderDetails() {
    }

    public boolean getSuccess() {return success ;}
    public int getCode() {return code ;}
    public clsData getData() {return data ;}

    /**
     * Inner, non-static class, so each instance is tied to an enclosing OrderDetails.
     */
    public class clsData implements Serializable {

        private String orderDate ;
        private String orderStatus ;
        private int batch_id ;
        private int user_id ;
        private int id ;
        private String orderNumber;
        private int orderTotalAmount;

        ArrayList<OrderDetail> details ;

        public int getUserId() {return user_id ;}
        public String getOrderDate() {return orderDate ;}
        public String getOrderStatus() {return orderStatus ;}
        public int getBatchId() {return batch_id ;}
        public int getId() {return id ;}
        public int getOrderTotalAmount() {return orderTotalAmount ;}
        public String getOrderNumber() {return orderNumber ;}

        /**
         * A missing list gives a new empty list on each call, so callers can loop without a null
         * check. Items added to that returned list are not kept.
         */
        public ArrayList<OrderDetail> getDetails() {
            if (details != null)
                return details ;
            else
                return new ArrayList<OrderDetail>() ;
        }
    }
}
