package com.jalnono.gofast.bind;

import android.util.SparseArray;
import android.view.View;

import com.jalnono.gofast.bind.annotation.SetData;
import com.jalnono.gofast.bind.annotation.SetView;
import com.jalnono.gofast.bind.util.BindUtil;

import java.lang.reflect.Method;

/**
 * Classe pour binder les data vers les views et le contraire.
 *
 */
public class FicheBinder {
    private View root ;
    /**
     * These binders and maps are static, so every FicheBinder shares them. An image downloader or
     * view binder set on one instance applies to all.
     */
    private static SimpleDataBinder simpleDataBinder = new SimpleDataBinder();
    private static SimpleViewBinder simpleViewBinder = new SimpleViewBinder();
    /**
     * Per-class caches keyed by the hash of the class name. Each Method array is parallel to its
     * int array, so entry i of one pairs with entry i of the other.
     */
    private static SparseArray<Method[]> mapFromData = new SparseArray<Method[]>();
    private static SparseArray<int[]> mapToView = new SparseArray<int[]>();
    private static SparseArray<int[]> mapFromView = new SparseArray<int[]>();
    private static SparseArray<Method[]> mapToData = new SparseArray<Method[]>();
    
    /**
     * Constructeur 
     * @param root layout qui sera surcharg\u00e9e plus tard lors du bindView et bindData
     */
    public FicheBinder(View root){
        super();
        this.root=root;
    }
    
    /**
     * On bind les donnees set dans les views du layout root
     * vers les methodes de l'objet possedant une annotation de
     * {@link com.jalnono.gofast.bind.annotation.SetData} avec un id correspondant
     * @param objects List d'objet qui contiendrons les donnees trouvees dans le layout
     */
    public void bindData(Object... objects){
        bindData(root, objects);
    }
    
    /**
     * Object pour gerer le telechargement et la mise en cache des images dans un
     * Activity
     * @param imageDownloader loader des images
     */
    public void setImageDownloader(SimpleViewBinder.ImageDownloader imageDownloader) {
        simpleViewBinder.setImageDownloader(imageDownloader);
    }
    
    /**
     * Interface pour gerer la reception en profondeur du layout lors du bind de la vue
     * @param viewBinder
     */
    public void setViewBinder(SimpleViewBinder.ViewBinder viewBinder){
        simpleViewBinder.setViewBinder(viewBinder);
    }
    
    /**
     * The view found under viewId may be null; SimpleDataBinder then does nothing.
     */
    public void bindData(int viewId, Object...objects){
        View v = root.findViewById(viewId);
        bindData(v, objects);
    }
    
    public void bindData(View view, Object...objects){
        int[] fromView ;
        Method[] toData ;
        for (Object obj : objects) {
            fromView = getFromView(obj.getClass());
            toData = getToData(obj.getClass());
            simpleDataBinder.bindData(obj, view, fromView, toData);
        }
    }
    
    /**
     * On bind les donnees contenues dans l'objet, lues par les methodes possedant une annotation de
     * {@link com.jalnono.gofast.bind.annotation.SetView},
     * vers les views avec un id correspondant dans le layout root.
     * @param objects List d'objet contenants des donnees qui serons lu et set dans le layout
     */
    public void bindView(Object... objects){
        bindView(root, objects);
    }
    
    public void bindView(int viewId, Object... objects){
        View v = root.findViewById(viewId);
        bindView(v, objects);
    }
    
    public void bindView(View view, Object... objects){
        int[] toView ;
        Method[] fromData ;
        
        for (Object obj : objects) {
            toView = getToView(obj.getClass());
            fromData = getFromData(obj.getClass());
            simpleViewBinder.bindView(view, obj, fromData, toView);
        }
    }
    
    /**
     * Les annotations sont chargees au plus une fois par type de class d'objet et par cycle de vie de l'application
     * @param cls type de class contenant les annotations
     */
    private Method[] getFromData(Class<? extends Object> cls){
        // A miss triggers one scan that fills both mapFromData and mapToView.
        int key = cls.getName().hashCode();
        Method[] retour = mapFromData.get(key);
        if (retour==null) {
            loadFromDataAndToView(cls);
            retour = mapFromData.get(key);
        }
        return retour;
    }
    
    /**
     * Les annotations sont chargees au plus une fois par type de class d'objet et par cycle de vie de l'application
     * @param cls type de class contenant les annotations
     */
    private int[] getToView(Class<? extends Object> cls){
        int key = cls.getName().hashCode();
        int[] retour = mapToView.get(key);
        if (retour==null) {
            loadFromDataAndToView(cls);
            retour = mapToView.get(key);
        }
        return retour;
    }
    
    /**
     * Les annotations sont chargees au plus une fois par type de class d'objet et par cycle de vie de l'application
     * @param cls type de class contenant les annotations
     */
    private Method[] getToData(Class<? extends Object> cls){
        // A miss triggers one scan that fills both mapToData and mapFromView.
        int key = cls.getName().hashCode();
        Method[] retour = mapToData.get(key);
        if (retour==null) {
            loadFromViewAndToData(cls);
            retour = mapToData.get(key);
        }
        return retour;
    }
    
    /**
     * Les annotations sont chargees au plus une fois par type de class d'objet et par cycle de vie de l'application
     * @param cls type de class contenant les annotations
     */
    private int[] getFromView(Class<? extends Object> cls){
        int key = cls.getName().hashCode();
        int[] retour = mapFromView.get(key);
        if (retour==null) {
            loadFromViewAndToData(cls);
            retour = mapFromView.get(key);
        }
        return retour;
    }
    
    /**
     * A class without annotations stores empty, non-null arrays, so it is not scanned again.
     */
    private void loadFromViewAndToData(Class<? extends Object> cls){
        int[] mFromView = new int[0];
        Method[] mToData = new Method[0];
        Method[] methods = cls.getMethods();
        
        Method m ;
        SetData setData ;
        for (int i=0; i<methods.length; i++) {
            m=methods[i];
            setData = m.getAnnotation(SetData.class);
            // A viewId of 0 leaves the method out.
            if (setData!=null && setData.viewId()!=0) {
                mToData = BindUtil.addElement(mToData, m);
                mFromView = BindUtil.addElement(mFromView, setData.viewId()) ;
            }
        }
        
        int key = cls.getName().hashCode();
        mapFromView.put(key, mFromView);
        mapToData.put(key, mToData);
    }
    
    /**
     * A method listing several viewIds is added once per id: viewIds {A, B} gives fromData [m, m]
     * and toView [A, B].
     */
    private void loadFromDataAndToView(Class<? extends Object> cls){
        int[] toView = new int[0];
        Method[] fromData = new Method[0];
        
        Method[] methods = cls.getMethods();
        
        Method m ;
        int[] indexes;
        SetView setView ;
        for (int i=0; i<methods.length; i++) {
            m=methods[i];
            setView = m.getAnnotation(SetView.class);
            if (setView!=null) {
                indexes = setView.viewIds();
                for (int p=0; p<indexes.length; p++) {
                    fromData = BindUtil.addElement(fromData, m);
                    toView = BindUtil.addElement(toView, indexes[p]) ;
                }
            }
        }
        
        int key = cls.getName().hashCode();
        mapToView.put(key, toView);
        mapFromData.put(key, fromData);
    }
    
}
