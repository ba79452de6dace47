/*
 * Declares one method that packs an object's values into ContentValues.
 */
package com.tencent.zb.models;

import android.content.ContentValues;

public abstract interface IModelArguments {

    public abstract ContentValues getArgumenets();
}
