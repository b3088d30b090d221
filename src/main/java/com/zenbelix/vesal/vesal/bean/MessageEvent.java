/*
 * Carries a set of independent payloads in one object: a string message, an int message, a
 * location string, a list of strings, a type id and name, a show-head flag and an order record.
 * Each field has its own getter and setter, and none depends on another. The reader decides which
 * fields matter, and fields never set keep their defaults.
 */
package com.zenbelix.vesal.vesal.bean;

import java.util.List;

public class MessageEvent {
    /**
     * Written out as null and 0, the same values these fields would have by default.
     */
    private String msg = null;
    private int intMsg = 0;
    private String newVersionLocation;
    /**
     * Stored by reference, so changes the caller makes to the list after setting it show through
     * getPluginMsg.
     */
    private List<String> pluginMsg;
    private String typeId;
    /**
     * Defaults to false. The accessors are named setShowHead and isShowHead even though the field
     * is isShowHead.
     */
    private boolean isShowHead;
    private String typeName;
    /**
     * Holds the given OrderListBean.DataBean reference directly, so changes made through another
     * reference to that same object are visible here.
     */
    private OrderListBean.DataBean dataBean;

    public void setDataBean(OrderListBean.DataBean dataBean){
        this.dataBean = dataBean;
    }

    public OrderListBean.DataBean getDataBean(){
        return dataBean;
    }

    public void setTypeName(String typeName){
        this.typeName = typeName;
    }

    public String getTypeName(){
        return typeName;
    }

    public void setShowHead(boolean showHead){
        isShowHead = showHead;
    }

    public boolean isShowHead(){
        return isShowHead;
    }

    public void setTypeId(String typeId){
        this.typeId = typeId;
    }

    public String getTypeId(){
        return typeId;
    }

    public void setPluginMsg(List<String> pluginMsg) {
        this.pluginMsg = pluginMsg;
    }

    public List<String> getPluginMsg() {
        return pluginMsg;
    }

    public void setNewVersionLocation(String newVersionLocation){
        this.newVersionLocation = newVersionLocation;
    }

    public String getNewVersionLocation(){
        return newVersionLocation;
    }

    public void setIntMsg(int intMsg){
        this.intMsg = intMsg;
    }

    public int getIntMsg(){
        return intMsg;
    }

    public void setMsg(String msg){
        this.msg = msg;
    }

    public String getMsg(){
        return msg;
    }
}
