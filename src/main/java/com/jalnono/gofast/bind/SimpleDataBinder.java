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
     * fromView[i] feeds toData[i], so toData must be at least as long as fromView. Ids not found
     * under view are skipped.
     */
    public void bindData(Object object, View view, int[] fromView, Method[] toData){
        if (object==null || view==null) {
            return;
        }
        

        View v ;
        Object data;
        Object value;
        int count =  fromView.length;
        for (int i=0; i<count; i++) {
            v = view.findViewById(fromView[i]);
            if (v!=null) {
                data = v ;
                // Checkable is tested before TextView because a CheckBox is both; its setter
                // receives a Boolean, not its text.
                if(data instanceof Checkable){
                    value = ((Checkable)data).isChecked() ;
                } else if(data instanceof TextView){
                    value = ((TextView)data).getText().toString();
                } else if(data instanceof ImageView){
                    value = ((ImageView)data).getDrawingCache();
                } else {
                    value = data;
                }
                invoke(toData[i], object, value);
            }
        }
        
    }
    
    /**
     * Any failure, including an argument the method does not accept, becomes an
     * IllegalStateException naming the method.
     */
    public static Object invoke(Method m, Object object, Object...args) {
        Object retour = null;
        boolean ok = false;
        if (!ok) {
            try {
                retour = m.invoke(object, args);
                ok = true;
            } catch (Exception e) {
                throw new IllegalStateException(" is not possible to bind check data type correspond to args of methode "+m.getName());
            }
        }
        return retour;
    }
}
