/*
 * Serializable line of an order holding an int id and product identifiers, name, specification,
 * unit price, quantity and amount, all kept as strings. Only the prod flag, the two g-prefixed
 * order fields and the photo have setters, so those can be filled in after the object is built.
 * The rest are read-only.
 */
package com.dalrorel.gson;

import java.io.Serializable;

public class OrderDetail implements Serializable {
    private int id ;
    private String order_id;
    private String product_id ;
    private String productNumber;
    private String productName;
    private String productSpecification;
    private String productUnitPrice;
    private String orderQuantity;
    private String orderAmount;

    /**
     * Read by isProd and written by setProd, and the constructor starts it at false.
     */
    private boolean bProd ;

    /**
     * Set only through setGordernumber and setGorderDate.
     */
    private String gOrderNumber ;
    private String gOrderDate ;

    private String photo ;

    public OrderDetail() {
        bProd = false ;
    }

    public int getId() { return id ; }
    public String getOrderId() {return order_id ;}
    public String getProductId() { return product_id ; }
    public String getProductNumber() {return productNumber ;}
    public String getProductName() {return productName ;}
    public String getProductSpecification() {return productSpecification ;}
    public String getProductUnitPrice() {return productUnitPrice ;}
    public String getOrderQuantity() {return orderQuantity ;}
    public String getOrderAmount() {return orderAmount ;}

    public boolean isProd() {return bProd ;}
    public String getGordernumber() {return gOrderNumber ;}
    public String getGorderDate() {return gOrderDate ;}

    public String getPhoto() {return photo ;}

    public void setProd(final boolean mProd) {bProd = mProd ;}
    public void setGordernumber(final String gordernumber) {gOrderNumber = gordernumber ;}
    public void setGorderDate(final String gorderDate) {gOrderDate = gorderDate ;}

    public void setPhoto(final String mPhoto) {photo = mPhoto ;}
}
