/*
 * Holds a name, an image URL and a click id for one menu item. The values are set together in the
 * constructor and can be changed afterwards through setters.
 */
package com.zenbelix.vesal.vesal.bean;

public class MenuMsgEntity {
    private String proName;
    private String imgUrl;
    private String clickId;

    /**
     * No no-argument constructor is declared, so every instance must be built with all three
     * values, any of which may be null.
     */
    public MenuMsgEntity(String proName, String imgUrl, String clickId){
        this.proName = proName;
        this.imgUrl = imgUrl;
        this.clickId = clickId;
    }

    /**
     * Replaces the id given at construction, with no check for null or duplicates.
     */
    public void setClickId(String clickId){
        this.clickId = clickId;
    }

    public String getClickId(){
        return clickId;
    }

    public void setImgUrl(String imgUrl){
        this.imgUrl = imgUrl;
    }
    public String getImgUrl(){
        return imgUrl;
    }

    public void setProName(String proName){
        this.proName = proName;
    }
    public String getProName(){
        return proName;
    }
}
