package com.jalnono.androidlib.util;

import android.content.Context;
import android.view.View;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Ce SimpleAdapter étendu récupère la liste des données que l'on passe.<br/>
 * On peut choisir les champs qui vont servir au filtrage avec setFromSearch.<br/>
 * <p>
 * Cette classe implémente également une méthode qui permet de lui passer un ATIImageDownloader.
 * </p> 
 * 
 *
 */
public class ATObjectAdapter  extends ATSimpleAdapter {

	/**
	 * Liste des champs qui vont servir au filtrage.<br/>
	 */
	private String[] mFromSearch = null;

    /**
     * The list given to the constructor.
     */
    private List<? extends Map<String, ?>> listMaps = null;
    
    /**
     * Pointeur sur le filtre personnalisé
     */
    private ATSimpleFilter mATFilter = null;

    /**
     * Constructeur
     * 
     * @param context Le contexte d'application
     * @param data La liste des données à afficher
     * @param resource La ressource utilisée pour le layout de chaque item
     * @param from Les champs qui ont pour servir à alimenter le filtre et afficher les données
     * @param to Les vues qui vont afficher les données
     * 
     * @see android.widget.SimpleAdapter#SimpleAdapter(Context, List, int, String[], int[])
     */
	public ATObjectAdapter(Context context,
            List<? extends Map<String, ?>> data, int resource, String[] from,
            int[] to) {
        super(context, data, resource, from, to);
        listMaps = data;
    }

	public List<? extends Map<String, ?>> getListMaps() {
		return listMaps;
	}
	
    /**
     * Created once per adapter and reused, so the same filter serves every later request.
     */
    public Filter getATFilter() {
        if (mATFilter == null) {
            mATFilter = new ATSimpleFilter();
        }
        return mATFilter;
    }
    
 
    
/**
 * 
 * 
 *Méthode qui a pour but de réucupérer une image à partir d'une url<p>
 * Pour cela, le pointeur sur l'interface ATIImageDownloader est stockée 
 * dans une classe anonyme qui implémente l'interface ViewBinder qui possède une méthode
 * pour lier une vue à la donnée et donc si on trouve un ImageView.<p>
 * Dans ce cas, on vérifie si la donnée est une url et si oui, elle fait appel à la 
 * méthode downloadImage de l'interface passée.
 * @param atiImageDownloader permet de passer une instance d'une classe qui implémente l'écouteur 
 * d'une méthode de téléchargement d'image.
 */
	public void setImageDownloader(final ATIImageDownloader atiImageDownloader) {
        if(atiImageDownloader != null){
	        // Returning true tells SimpleAdapter that this binder has handled the view. Returning
	        // false lets the default binding run.
	        setViewBinder(new SimpleAdapter.ViewBinder(){
				@Override
				public boolean setViewValue(View v, Object data, String text) {
					//Si on trouve une image et si les données sont au format String, on vérifie si c'est une url
					if (v instanceof ImageView && data instanceof String) {
						boolean isURL = true;
						try {
							// Only checks syntax and a known protocol; nothing is fetched. A value
							// without a protocol, such as "img.png", counts as not a URL.
							new URL(text);
						} catch (MalformedURLException e) {
							isURL = false;
						}
						//Si c'est bien une url alors on appelle la méthode de téléchargement de l'interface
						//passée par setImageDownloader
						if (isURL) {
							//downloadImage est implémenté côté client
							atiImageDownloader.downloadImage(text, (ImageView) v);
							return true;
						}
					}
					return false;
				}});

		}
	}
	
	public void setFromSearch(String[] from) {
        mFromSearch = from;
	}

	@SuppressWarnings("unchecked")
	public void publishResults(CharSequence constraint,
			int count, Object values) {
		// The filtered list replaces mData. An empty result invalidates the data set instead of
		// just notifying a change.
		mData = (List<? extends Map<String, ?>>) values;
		if (count > 0) {
			notifyDataSetChanged();
		} else {
			notifyDataSetInvalidated();
		}
	}
        
    /**
     * Filtre qui prend en compte les champs de recherche pour 
     * effectuer le filtre.
     *
     * 
     */
    private class ATSimpleFilter extends Filter {
        
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first filtering copies the current data as the base. Every later filtering
            // starts from this copy, so typing "ab" after "a" searches the full list again, not
            // the narrowed one.
            if (mUnfilteredData == null) {
                mUnfilteredData = new ArrayList<Map<String, ?>>(mData);
            }

            // A null or empty prefix restores the full copied list.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<Map<String, ?>> list = mUnfilteredData;
                results.values = list;
                results.count = list.size();
            } else {
                // Matching is case-insensitive and checks "contains", not "starts with". For
                // example, "ar" matches "Paris". toLowerCase uses the default locale.
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<Map<String, ?>> unfilteredValues = mUnfilteredData;
                int count = unfilteredValues.size();

                ArrayList<Map<String, ?>> newValues = new ArrayList<Map<String, ?>>(
                        count);
                
                for (int i = 0; i < count; i++) {
                    Map<String, ?> h = unfilteredValues.get(i);
                    if (h != null) {
                    	int len;
                    	String[] fromArray;
                    	// Without search fields, the loop count comes from mTo while the keys come
                    	// from mFrom. mFrom must therefore have at least mTo.length entries.
                    	if(mFromSearch == null){
                    		len = mTo.length;
                    		fromArray = mFrom;
                    	} else {
                    		len = mFromSearch.length;
                    		fromArray = mFromSearch;
                    	}
                        boolean found = false;
                        for (int j = 0; j < len; j++) {  
                        	// Only String fields are searched; an image resource id or null matches
                        	// nothing.
                        	Object value = h.get(fromArray[j]);
                        	String str = value instanceof String ? (String) value : "";
	                        String[] words = new String[1];
	                        int jmax = words.length;
	                        words[0] = str;
	                        for (int k = 0; k < jmax; k++) {
	                            String word = words[k];
	                            if (word.toLowerCase().contains(prefixString)) {
	                                newValues.add(h);
	                                // A row is added at most once, on its first matching field.
	                                // The flag then ends the loop over fields.
	                                found = true;
	                                break;
	                            }
	                        }
	                        if (found) {
	                            break;
	                        }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
           // Filter calls this on the UI thread, so the adapter is notified on that thread.
           ATObjectAdapter.this.publishResults(constraint, results.count,results.values);
        }
    }

    /**
     * Cette interface a pour but d'être implémentée dans un client et d'être passée à 
     * setImageDownloader pour initialiser une méthode de téléchargement spécifique dans le client
     *
     * 
     */
    public  interface ATIImageDownloader {
    	 /**
    	  * The implementation loads the image at url into imageView. When it is called, the
    	  * adapter skips its own binding for that view.
    	  */
    	 void downloadImage(String url, ImageView imageView);
	}
    

}
