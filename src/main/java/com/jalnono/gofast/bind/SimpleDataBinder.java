/*
 * Reads the current values out of child views and passes each one to a method of a data object by
 * reflection, filling data from views.
 */
package com.jalnono.gofast.bind;

import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Method;

public class SimpleDataBinder {
    
    public SimpleDataBinder(){
        
    } 
    /**
     * fromView and toData are parallel arrays: the value of the view with id fromView[i] goes to
     * toData[i]; ids not found under view are skipped.
     */
    public void bindData(Object object, View view, int[] fromView, Method[] toData){
        if (object==null || view==null) {
            return;
        }
        

        View v ;
        Object value;
        int count =  fromView.length;
        for (int i=0; i<count; i++) {
            v = view.findViewById(fromView[i]);
            if (v!=null) {
                // Checkable is tested first, so a CheckBox, which is also a TextView, yields a
                // Boolean rather than its label.
                if(v instanceof Checkable){
                    value = ((Checkable)v).isChecked() ;
                } else if(v instanceof TextView){
                    value = ((TextView)v).getText().toString();
                } else if(v instanceof ImageView){
                    value = ((ImageView)v).getDrawingCache();
                } else {
                    value = v;
                }
                invoke(toData[i], object, value);
            }
        }
        
    }
    
    public static Object invoke(Method m, Object object, Object...args) {
        Object retour = null;
        try {
            retour = m.invoke(object, args);
        } catch (Exception e) {
            // Any reflective failure, such as an argument type the method does not take, is
            // rethrown as IllegalStateException naming the method.
            throw new IllegalStateException(" is not possible to bind check data type correspond to args of methode "+m.getName());
        }
        return retour;
    }
}
