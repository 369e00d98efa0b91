/*
 * Binds a list of items to row views; each item is cast to Tenue when its row is built. The
 * constructor reads @Adaptor annotations on the public methods of T into parallel getter and
 * view-id arrays, and SimpleViewBinder uses those arrays for every row. Each row also has two
 * buttons: one downloads the item's PDF on a background thread and opens it in an external viewer,
 * the other opens DialogFragmentInscription with the item's presence and agape values. The list in
 * mData can be edited, backed up and restored, sorted, and filtered by an inner Filter that
 * searches the getters marked as search keys, starting from a snapshot taken at the first
 * filtering.
 */
package com.jalnono.glamf.Loge;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Toast;

import com.jalnono.glamf.Model.Account;
import com.jalnono.glamf.Model.Tenue;
import com.jalnono.glamf.R;
import com.jalnono.gofast.bind.SimpleViewBinder;
import com.jalnono.gofast.bind.annotation.Adaptor;
import com.jalnono.gofast.bind.helper.FilterHelper;
import com.jalnono.gofast.bind.util.BindUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * T must be Tenue or a subtype, because createViewFromResource casts every row object to Tenue,
 * while the annotated getters of T supply the generic binding.
 */
public class ConvocationAdapter<T> extends BaseAdapter {
	/**
	 * Current rows. When a filter publishes, this field is replaced by the filtered list, so it is
	 * not always the list created here.
	 */
	private List<T> mData = new ArrayList<T>();
	/**
	 * Copy made by backUpListData. It stays null until then, and restaureListData does nothing
	 * while it is null.
	 */
	private List<T> backUpListData;
    private CustomizeView<T> customizeView;
	/**
	 * Snapshot of mData taken at the first filtering and never refreshed afterwards. Every later
	 * filter and cancelFiltering starts from it, so rows added after that first filtering are not
	 * in it.
	 */
	private ArrayList<T> mUnfilteredData;
	/**
	 * mFrom and mTo are parallel: mFrom[i] is the getter whose value is bound into view id mTo[i].
	 * A getter mapped to several views appears once per view.
	 */
	private Method[] mFrom;
	/**
	 * Getters marked isSearchKey. The default filter keeps an item when any of them matches the
	 * prefix.
	 */
	private Method[] mFromSearch;
	private int[] mTo;

	private int mResource;
	private int mDropDownResource;
	private LayoutInflater mInflater;

	private ObjectFilter mFilter;
	private FilterHelper<T> mFilterHelper;

	/**
	 * Position of the last row whose presence button was clicked; 0 until the first click.
	 */
	private int selectedItem;
    private Context context;
    /**
     * Read from the "account" preferences each time a row is bound, and placed into the PDF
     * download URL.
     */
    private String auth_token;
    private SharedPreferences auth;
    /**
     * Document path of the last clicked row. downloadAndOpenPDF reads it, so the click handler
     * sets it first.
     */
    String pdf;

	private SimpleViewBinder simpleViewBinder = new SimpleViewBinder();

	/**
	 * Normal and drop-down rows both use textViewResourceId until setDropDownViewResource changes
	 * the drop-down layout. Example: a getter annotated with viewIdTab {A, B} adds two pairs, so
	 * mFrom becomes [m, m] and mTo becomes [A, B].
	 */
	public ConvocationAdapter(Context context, int textViewResourceId, Class<T> classOfT) {
        mDropDownResource = textViewResourceId;
		mResource = textViewResourceId;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;

		Method[] fields;

		mTo = new int[0];
		mFrom = new Method[0];
		mFromSearch = new Method[0];

		// getMethods returns public methods, inherited ones included, so annotated getters
		// declared in superclasses are bound too.
		fields = classOfT.getMethods();

        for (int i=0; i < fields.length; i++) {
            Method m = fields[i];
            Adaptor adaptor = m.getAnnotation(Adaptor.class);

            if (adaptor != null) {
                int [] indexes = adaptor.viewIdTab();
                for (int p=0; p < indexes.length; p++) {
                    mFrom = BindUtil.addElement(mFrom, m);
                    mTo = BindUtil.addElement(mTo, indexes[p]);
                }

                // A method can be a search key even with an empty viewIdTab, since this check does
                // not depend on the loop above.
                if (adaptor.isSearchKey()) {
                    mFromSearch = BindUtil.addElement(mFromSearch, m);
                }
            }
        }

        // vérification des vues
		if (mTo.length <= 0) {
			// Thrown when no annotated getter names any view id, because the adapter would have
			// nothing to bind.
			throw new IllegalStateException(classOfT.getClass().getName() + " devrait avoir les annotations " + Adaptor.class.getName());
		}
	}

    /**
     * Permet de configurer le téléchargeur d'image
     * 
     * @param imageDownloader
     */
	public void setImageDownloader(SimpleViewBinder.ImageDownloader imageDownloader) {
		simpleViewBinder.setImageDownloader(imageDownloader);
	}

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    /**
     * Returns the position, so an item's id changes whenever rows are added, removed, sorted or
     * filtered.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Ajoute un element à la liste
     *
     * @param e
     * @return
     */
    public boolean add(T e) {
        boolean retour = false;

        // mData is always an ArrayList, whose add returns true, so every call notifies the view.
        if (mData.add(e)) {
            notifyDataSetChanged();
            retour = true;
        }

        return retour;
    }

    /**
     * Supprime un éléments de la liste
     *
     * @param position
     * @return
     */
    public boolean remove(int position) {
        boolean retour = false;

        // A row holding null is still removed, but the method returns false and does not notify.
        // An out-of-range position throws IndexOutOfBoundsException.
        if (mData.remove(position) != null) {
            notifyDataSetChanged();
            retour = true;
        }

        return retour;
    }


    /**
     * Supprime un éléments de la liste
     *
     * @param e
     * @return
     */
    public boolean remove(T e) {
        boolean retour = false;

        // Removes only the first element equal to e, as List.remove does.
        if (mData.remove(e)) {
            notifyDataSetChanged();
            retour = true;
        }

        return retour;
    }

    /**
     * Ajoute des elements à la liste
     *
     * @param dataList
     * @return
     */
    public boolean addAll(List<T> dataList) {
        boolean retour = false;

        // A null or empty dataList returns false and triggers no refresh.
        if ( dataList != null && mData.addAll(dataList)) {
            notifyDataSetChanged();
            retour = true;
        }

        return retour;
    }

    /**
     * Défini les données de la liste. efface et met à jour les données de la liste
     *
     * @param dataList
     * @return
     */
    public boolean setListData(List<T> dataList) {
        // addAll does the notifying. When dataList is null or empty, the list is left empty, the
        // method returns false and no notification is sent.
        mData.clear();
        return addAll(dataList);
    }

    /**
     * Permet d'effacer les données de la liste
     *
     */
    public void clearListData() {
        mData.clear();
        notifyDataSetChanged();
    }


    public int getSelectedItem() {
        return selectedItem;
    }

    /**
     * Permet de sauvgarder les valeurs actuelles avant d'effacer les données par exemple
     * 
     */
    public boolean backUpListData() {
    	boolean retour = false;
    	
    	// Copies the list, so later changes to mData do not reach the backup. The method always
    	// returns true.
    	backUpListData = new ArrayList<T>(mData);
    	retour = true;
    	
    	return retour;
    }
    
    /**
     * Permet de retauré les données sauvgarder. Cette méthode est utilisé par exemple si l'on veut annuler le filtrage d'un tri
     * 
     */
    public boolean restaureListData() {
    	boolean retour = false;
    	
    	if (backUpListData == null) {
    		return retour;
    	}
    	
    	// setListData copies the backup's elements into mData, so the backup itself is kept and
    	// can be restored again.
    	setListData(backUpListData);
    	retour = true;
    	
    	return retour;
    }

    /**
     * Trie les éléments de la listes
     *
     * @param comparator
     */
    public void sort(Comparator<T> comparator) {
        // Sorts in place without notifying, so the caller calls notifyDataSetChanged to redraw the
        // list.
        Collections.sort(mData, comparator);
    }

    /**
     * Permet de filtrer les données contenu dans mUnfilteredData
     * 
     * @param filter
     */
	public void filter(CharSequence filter) {
        // A null helper selects the default search-key matcher in getFilterHelper.
        filter(filter, null);
    }

    /**
     * Permet de filtrer les données contenu dans mUnfilteredData
     * La méthode utilise le filtreur spécifié en argument à la place du filtreur par défaut
     * 
     * @param filter
     */
    public void filter(CharSequence filter, FilterHelper<T> helper) {
        // Runs asynchronously: Filter computes the results on a worker thread and publishes them
        // on the main thread, so mData changes after this call returns.
        getFilter().doFilter(filter, helper);
    }


    /**
     * Permet d'annuler un filtrage
     */
    public void cancelFiltering(){
        // Before any filtering there is no snapshot, and nothing changes.
        if (mUnfilteredData != null) {
        	setListData(mUnfilteredData);
		}
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, mResource);
    }

    private View createViewFromResource(final int position, View convertView, ViewGroup parent,
            int resource) {
        View v;
        // initView runs only on freshly inflated rows; recycled views keep whatever it set
        // earlier.
        if (convertView == null) {
            v = mInflater.inflate(resource, parent, false);
            if (customizeView != null) customizeView.initView(v);
        } else {
            v = convertView;
        }
        // Refreshed on every bind, so a PDF click uses the token stored when its row was last
        // shown.
        auth = context.getApplicationContext().getSharedPreferences("account", Context.MODE_PRIVATE);
        auth_token = auth.getString("auth_token", null);
        final Button ordre = (Button) v.findViewById(R.id.ordre_convoc);
        Button presence = (Button) v.findViewById(R.id.presence_convoc);
        final T obj = mData.get(position);
        // Precondition: every element of mData is a Tenue, otherwise this cast throws
        // ClassCastException.
        final Tenue tenue = (Tenue)obj;
        // TextUtils.isEmpty covers both null and "", so items without a document get no PDF
        // button.
        if (TextUtils.isEmpty(tenue.getPdf())) {
        	ordre.setVisibility(View.GONE);
        } else {
        	ordre.setVisibility(View.VISIBLE);
        }
        ordre.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// The field is shared by all rows, so it is set at click time from the tenue this
            	// listener captured.
            	pdf = tenue.getPdf();
            	if (canDisplayPdf(context.getApplicationContext())) {
            		downloadAndOpenPDF();
            		// Shown as soon as the thread starts, before anyone knows whether the download
            		// will succeed.
            		Toast.makeText(context.getApplicationContext(), "PDF en cours de téléchargement",
                            Toast.LENGTH_SHORT).show();
            	}
            	else {
            	    Toast.makeText(context.getApplicationContext(), "Aucune application pour ouvrir le PDF trouvée",
                            Toast.LENGTH_SHORT).show();
            	}
            	
            }
        });
        // Only the value 1 counts as confirmed.
        if (tenue.getPresence() == 1 && tenue.getAgape() == 1) {
        	presence.setText("Présence / Agape confirmée");
        } else if (tenue.getPresence() == 1){
        	presence.setText("Présence confirmée");
        } else if (tenue.getAgape() == 1) {
        	presence.setText("Agape confirmée");
        }
        else {
        	presence.setText("Non présent");
        }
        
        presence.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {    			
                // Stored so the hosting code can tell which row the dialog refers to.
                selectedItem = position;
                // The context given to the constructor must be a FragmentActivity, or this cast
                // throws.
                FragmentActivity activity = (FragmentActivity) context;
                Bundle args = new Bundle();
                FragmentManager fm = activity.getSupportFragmentManager();
				DialogFragmentInscription fragmentInscription = new DialogFragmentInscription();
				// Values are sent as strings such as "0" or "1"; the dialog preselects "Confirmé"
				// only for "1".
				args.putString(DialogFragmentInscription.PRESENCE_AGAPE, String.valueOf(tenue.getAgape()));
				args.putString(DialogFragmentInscription.PRESENCE_TENUE, String.valueOf(tenue.getPresence()));
				args.putString(DialogFragmentInscription.LOGE_ID, String.valueOf(tenue.getId()));
				fragmentInscription.setArguments(args);
				fragmentInscription.show(fm, "dialogInscription");
				
            }
        });
        // updateView runs before the annotated getters are bound into the row.
        if (customizeView != null) customizeView.updateView(v, position, obj);

		// on ne fait la correspondance des champ que s'il n'y est pas été spécifié de convertisseur
		simpleViewBinder.bindView(v, obj, mFrom, mTo);
        return v;
    }
    
    /**
     * Returns true when at least one activity matched with MATCH_DEFAULT_ONLY handles ACTION_VIEW
     * for the application/pdf MIME type.
     */
    public static boolean canDisplayPdf(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("application/pdf");
        if (packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Set by downloadAndOpenPDF and then read by the worker thread and by downloadFile.
     */
    String download_file_url ;
    String dest_file_path ;
   
    public void downloadAndOpenPDF() {
    	// Relies on auth_token and pdf having been set by createViewFromResource and the click
    	// handler. Both values are concatenated into the URL as they are.
    	String pdfurl = Account.API_URL + "ouvre_docsmart.php?auth_token=" + auth_token + "&doc=" + pdf;
    	dest_file_path = pdf;
    	// Slashes are removed so the document path becomes a single file name: "docs/convoc.pdf"
    	// becomes "docsconvoc.pdf".
    	dest_file_path = dest_file_path.replaceAll("/", "");
    	download_file_url = pdfurl;
    	// The network transfer runs off the main thread, and this same thread starts the viewer
    	// once the file is written.
    	new Thread(new Runnable() {

    	    public void run() {
    	        File downloaded = downloadFile(download_file_url);
    	        // rien à ouvrir si le téléchargement a échoué
    	        if (downloaded == null) {
    	            return;
    	        }
    	        Uri path = Uri.fromFile(downloaded);
    	        try {
    	            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
    	            pdfIntent.setDataAndType(path, "application/pdf");
    	            // Required because the activity is started from the application context, not
    	            // from an activity.
    	            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    	            context.getApplicationContext().startActivity(pdfIntent);
    	        } catch (ActivityNotFoundException e) {}
    	    }
    	}).start();
    	
    }	
    
    int totalsize;
    int downloadedSize=0;
    /**
     * Saves the body of the GET response for fileUrl under dest_file_path in the public Downloads
     * directory and returns that File. Every exception is caught. file stays null when the failure
     * comes before the target file is chosen, and the caller then skips opening it.
     */
    public File downloadFile(String fileUrl) {
        File file = null;
        try {
            String downloadDirectoryPath = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
            // Fall back to a dedicated folder when no download directory is available
            if (downloadDirectoryPath == null || downloadDirectoryPath.equals("")) {
            	downloadDirectoryPath = Environment.getRootDirectory().toString();
                File folder = new File(downloadDirectoryPath, "GLAMF_pdf");
                folder.mkdir();
                downloadDirectoryPath = downloadDirectoryPath + "/GLAMF_pdf";
            }		
            URL url = new URL(fileUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(true);
            urlConnection.connect();
            //create a new file, to save the downloaded file
            file = new File(downloadDirectoryPath, dest_file_path);
            FileOutputStream fileOutput = new FileOutputStream(file);
            InputStream inputStream = urlConnection.getInputStream();
            //this is the total size of the file 
            totalsize = urlConnection.getContentLength();

            // Copies in 1 MiB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[1024 * 1024];
            int bufferLength;
            while ( (bufferLength = inputStream.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, bufferLength);
            } 
                fileOutput.close();
        } catch (final MalformedURLException e) {

        } catch (final IOException e) {

        } catch (final Exception e) {
            
        }
        
        return file;
    }  


    /**
     * <p>
     * Sets the layout resource to create the drop down views.
     * </p>
     * 
     * @see #getDropDownView(int, android.view.View, android.view.ViewGroup)
     * 
     * @param resId the layout resource defining the drop down views
     */
    public void setDropDownViewResource(int resId) {
        // Only getDropDownView uses this layout; rows still get the same buttons and bindings.
        mDropDownResource = resId;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, mDropDownResource);
    }

	public SimpleViewBinder.ViewBinder getViewBinder() {
		return simpleViewBinder.getViewBinder();
	}

    /**
     * Change le convertisseur de champ
     * 
     * @param viewBinder
     */
	public void setViewBinder(SimpleViewBinder.ViewBinder viewBinder) {
		simpleViewBinder.setViewBinder(viewBinder);
	}

    public void setCustomizeView(CustomizeView<T> customizeView) {
        this.customizeView = customizeView;
    }

    /**
     * <p>
     * An array filter constrains the content of the array adapter with a prefix. 
     * The prefix can be made up of arbitrary data since the filtering prefix is given to a 
     * <code>FilterHelper</code>
     * </p>
     */
    private class ObjectFilter extends Filter {
        private FilterHelper<T> helper;

		/**
		 * The chosen helper is kept in a field for performFiltering and publishResults. It is also
		 * passed to Filter.filter as the listener that is told the result count after publishing.
		 */
		public void doFilter(CharSequence prefix, FilterHelper<T> helper) {
			this.helper = helper == null  ? getFilterHelper() : helper;
			super.filter(prefix, this.helper);
		}

        @Override
        protected FilterResults performFiltering(final CharSequence prefix) {
            final Filter.FilterResults results = new FilterResults();
            
            // The snapshot is taken only once, from whatever mData holds at the first filtering.
            if (mUnfilteredData == null) {
                mUnfilteredData = new ArrayList<T>(mData);
            }
            ArrayList<T> listCopy = mUnfilteredData;
            int count = listCopy.size();
            ArrayList<T> newValues = new ArrayList<T>(count);

            for (int i = 0; i < count; i++) {
                T f = listCopy.get(i);
                
                // Null items are skipped, so they never appear in the results.
                if (f != null && helper.performFiltering(prefix, f)) {
                    newValues.add(f);
                }
            }

            results.values = newValues;
            results.count = newValues.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        	// A helper that returns true takes over the results, and mData is left unchanged.
        	if (!helper.onPublishResults(constraint, results.count, results.values)) {

        		@SuppressWarnings("unchecked")
        		List<T> values = (List<T>) results.values;

        		// mData becomes the filtered list itself, while the full snapshot stays in
        		// mUnfilteredData.
        		mData = values;

        		// An empty result invalidates the data set instead of only reporting a change.
        		if (results.count > 0) {
        			notifyDataSetChanged();
        		} else {
        			notifyDataSetInvalidated();
        		}

        	}
        }
    }
    
    /**
     * Created lazily and reused, so every filter call goes through one Filter instance.
     */
    private ObjectFilter getFilter() {
    	if (mFilter == null) {
    		mFilter = new ObjectFilter();
    	}
    	
    	return mFilter;
	}
    
    /**
     * Default matcher, built once: an item matches when the value of any search-key getter passes
     * FilterHelper.performFiltering for the prefix. With no search keys, no item matches.
     */
    private FilterHelper<T> getFilterHelper() {
		if (mFilterHelper == null) {
			mFilterHelper = new FilterHelper<T>() {
				@Override
				public boolean performFiltering(CharSequence prefix, T value) {
					for (Method method : mFromSearch) {
						// Search-key getters must return String, otherwise this cast throws.
						String val = (String) SimpleViewBinder.invoke(method, value);
						
						if (FilterHelper.performFiltering(prefix, val)) {
							return true;
						}
					}
					
					return false;
				}
			};
		}
		
		return mFilterHelper;
	}
    
    /**
     * Permet de modifer la vue en fonction des données par exemple
     *
     * @param <T>
     */
    public static interface CustomizeView<T> {
        public void initView(View v);
        public void updateView(View v, int position, T obj);
    }
}
