/*
 * Links a tag's text, custom-edit flag and index to the TextView that shows it.
 */
package com.tencent.zb.models;

import android.widget.TextView;

public class TagItem {
    public TextView mView;
    public String tagText;
    public boolean tagCustomEdit;
    public int idx;
    
    @Override
    public String toString(){
        return "tagText:"+tagText+", tagCustomEdit: "+tagCustomEdit+", idx:"+idx;
    }
}
