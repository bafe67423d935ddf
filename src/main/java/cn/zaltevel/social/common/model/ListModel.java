/*
 * Pairs a row's data object with the view holder class that renders it, reading the row's view
 * type and layout id from that class's public static int fields VIEW_TYPE and LAYOUT by
 * reflection, so a list adapter can choose a layout per row.
 */
package cn.zaltevel.social.common.model;

import java.lang.reflect.Field;

public class ListModel {
    private int mViewType;
    private int mLayout;
    private Class mViewHolderClass;
    private Object mDataModel;

    public int getViewType() {
        return mViewType;
    }
    public int getLayout() {
        return mLayout;
    }

    public Class getViewHolderClass() {
        return mViewHolderClass;
    }

    /**
     * Each field is read in turn; if one is missing or not an int, the exception is printed and
     * that value and any after it keep their previous values, which are 0 if never set. getInt
     * ignores its argument for static fields.
     */
    public void setViewHolderClass(Class viewHolderClass) {
        mViewHolderClass = viewHolderClass;
        try{
            Field viewTypeField = viewHolderClass.getField("VIEW_TYPE");
            mViewType = viewTypeField.getInt(viewHolderClass);
            Field layoutField = viewHolderClass.getField("LAYOUT");
            mLayout = layoutField.getInt(viewHolderClass);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public Object getDataModel() {
        return mDataModel;
    }

    public void setDataModel(Object dataModel) {
        mDataModel = dataModel;
    }
}
