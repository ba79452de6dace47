/*
 * Pairs a display text with an id string, set only through the constructor or the public fields.
 */
package com.tencent.zb.models;

import java.io.Serializable;

public class Pickers implements Serializable{
	public static final long serialVersionUID = 1L;
	public  String showContent;
    public  String showId;
    public  Pickers(){

    }
    public Pickers(String showContent, String showId){
        this.showContent = showContent;
        this.showId = showId;
    }
    public String getShowContent() {
        return showContent;
    }
    public String getShowId() {
        return showId;
    }

    @Override
    public String toString() {
        // No separator is added: showId "3" with showContent "abc" prints showId:3showContent:abc.
        return "showId:"+showId+"showContent:"+showContent;
    }

}
