// Stand-in for the aggregator host's pay parameters (see README). The price is in yuan.
package com.obnetia.framework.bean;

public class DcPayParam {
    private String productId = "";
    private String productName = "";
    private String productDesc = "";
    private float price;
    private String roleId = "";
    private String roleName = "";
    private String extension = "";
    private String orderID = "";

    public DcPayParam(String productId, String productName, String productDesc, float price, String roleId,
                      String roleName, String extension) {
        this.productId = productId;
        this.productName = productName;
        this.productDesc = productDesc;
        this.price = price;
        this.roleId = roleId;
        this.roleName = roleName;
        this.extension = extension;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public float getPrice() {
        return price;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getExtension() {
        return extension;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }
}
