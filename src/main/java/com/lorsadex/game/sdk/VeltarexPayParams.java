/*
 * Carries one payment order from the game to pay: product, price and quantity, server and role
 * details, callback URL, order id and extras. It implements Parcelable so it can travel in an
 * Intent or Bundle. writeToParcel and the Parcel constructor must list the same fields in the same
 * order, and CREATOR is what the framework uses to rebuild an instance. toString prints every
 * field for logging.
 */
package com.lorsadex.game.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付参数
 */
public class VeltarexPayParams implements Parcelable {
    private String productId;   //商品ID
    private String productName; //商品名称
    private String productDesc; //商品描述
    /**
     * Kept as a string; no parsing or format check happens in this class.
     */
    private String price;       //原价
    /**
     * Stored as given; this class never computes coinNum from ratio and buyNum.
     */
    private int ratio;         //发放游戏币的比率
    private int buyNum;        //购买数量

    private int coinNum;       //游戏币数量
    private String serverId;    //服务器ID
    private String serverName;  //服务器名称
    private String roleId;      //角色ID
    private String roleName;    //角色名称
    private int roleLevel;     //角色等级

    private String payNotifyUrl;//自定义callbackUrl
    private String vip;         //VIP等级
    private String orderID;     //游戏传过来的订单号
    private String extension;   //拓展数据
    //系统参数
    private String sid;
    /**
     * Not written to or read from a Parcel, unlike every other field.
     */
    private String channel_ext;

    /**
     * Strings start null and ints 0 until a setter runs.
     */
    public VeltarexPayParams() {
    }

    public int getBuyNum() {
        return buyNum;
    }

    public String getChannel_ext() {
        return channel_ext;
    }

    public int getCoinNum() {
        return coinNum;
    }

    public String getExtension() {
        return extension;
    }

    public String getOrderID() {
        return orderID;
    }


    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public String getPrice() {
        return price;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getRatio() {
        return ratio;
    }

    public String getRoleId() {
        return roleId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getSid() {
        return sid;
    }

    public String getVip() {
        return vip;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public void setChannel_ext(String channel_ext) {
        this.channel_ext = channel_ext;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }


    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }


    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }


    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    @Override
    public String toString() {
        // Lists all fields with string values in single quotes; a null string shows as 'null'.
        return "VeltarexPayParams{" +
                "productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", price='" + price + '\'' +
                ", ratio=" + ratio +
                ", buyNum=" + buyNum +
                ", coinNum=" + coinNum +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel=" + roleLevel +
                ", payNotifyUrl='" + payNotifyUrl + '\'' +
                ", vip='" + vip + '\'' +
                ", orderID='" + orderID + '\'' +
                ", extension='" + extension + '\'' +
                ", sid='" + sid + '\'' +
                ", channel_ext='" + channel_ext + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor, so no special contents flag is
        // reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format: productId first, then the other fields in exactly this
        // sequence. Reordering or inserting a field here without the same change in the Parcel
        // constructor shifts every later read.
        dest.writeString(this.productId);
        dest.writeString(this.productName);
        dest.writeString(this.productDesc);
        dest.writeString(this.price);
        // Ints go through writeInt and must be read back with readInt at the same position, or
        // every following field is misread.
        dest.writeInt(this.ratio);
        dest.writeInt(this.buyNum);
        dest.writeInt(this.coinNum);
        dest.writeString(this.serverId);
        dest.writeString(this.serverName);
        dest.writeString(this.roleId);
        dest.writeString(this.roleName);
        dest.writeInt(this.roleLevel);

        dest.writeString(this.payNotifyUrl);
        dest.writeString(this.vip);
        dest.writeString(this.orderID);
        dest.writeString(this.extension);
        dest.writeString(this.sid);
    }

    /**
     * Rebuilds an instance by reading fields in the order writeToParcel wrote them; channel_ext is
     * not read, so it stays null.
     */
    protected VeltarexPayParams(Parcel in) {
        this.productId = in.readString();
        this.productName = in.readString();
        this.productDesc = in.readString();
        this.price = in.readString();
        this.ratio = in.readInt();
        this.buyNum = in.readInt();
        this.coinNum = in.readInt();
        this.serverId = in.readString();
        this.serverName = in.readString();
        this.roleId = in.readString();
        this.roleName = in.readString();
        this.roleLevel = in.readInt();

        this.payNotifyUrl = in.readString();
        this.vip = in.readString();
        this.orderID = in.readString();
        this.extension = in.readString();
        this.sid = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name when unparceling, so it must stay public
     * static final.
     */
    public static final Creator<VeltarexPayParams> CREATOR = new Creator<VeltarexPayParams>() {
        @Override
        public VeltarexPayParams createFromParcel(Parcel source) {
            // Hands the parcel to the protected constructor, which reads the fields in write
            // order.
            return new VeltarexPayParams(source);
        }

        @Override
        public VeltarexPayParams[] newArray(int size) {
            // Elements of the new array start as null.
            return new VeltarexPayParams[size];
        }
    };
}
