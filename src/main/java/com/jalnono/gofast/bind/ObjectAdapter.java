package com.jalnono.gofast.bind;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;

import com.jalnono.gofast.bind.annotation.Adaptor;
import com.jalnono.gofast.bind.helper.FilterHelper;
import com.jalnono.gofast.bind.util.BindUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * {@link BaseAdapter} qui lie les data de chaque item de la list view
 * aux views contenant des informations correspondantes,
 * via les methodes annotees avec {@link Adaptor}
 * </br>
 * </br>
 * <b>Note</b>: Il est possible to change the way the binding is done via {@link #setCustomizeView(CustomizeView)} or via 
 * {@link #setViewBinder(SimpleViewBinder.ViewBinder)}
 *
 * @param <T>
 */
public class ObjectAdapter<T> extends BaseAdapter{
	private LayoutInflater mInflater;
	private int[] mTo;
	private Method[] mFrom;
	private Method[] mFromSearch;
	private SimpleViewBinder simpleViewBinder = new SimpleViewBinder();
	private CustomizeView<T> customizeView;
	private List<T> backUpListData;
	private List<T> mData = new ArrayList<T>();
	private int mDropDownResource;
	private int mResource;
	
	private ObjectAdapter<T>.ObjectFilter mFilter;
    private ArrayList<T> mUnfilteredData;
    private FilterHelper<T> mFilterHelper;	
	
	/**
	 * A method annotated with several view ids appears once per id in mFrom, paired with mTo by
	 * index. Search-key methods go to mFromSearch once each.
	 */
	public ObjectAdapter(Context context, int resource, Class<T> cls) {
		// Drop-down views use the same layout until setDropDownViewResource changes it.
		mDropDownResource = mResource = resource;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mTo = new int[0] ;
		mFrom = new Method[0];
		mFromSearch = new Method[0];
		
		Method[] methods = cls.getMethods();
		Method m ;
		int[] indexes;
		Adaptor adaptor ;
		for (int i=0; i<methods.length; i++) {
			m=methods[i];
			adaptor = m.getAnnotation(Adaptor.class);
			if (adaptor!=null) {
				indexes = adaptor.viewIdTab();
				for (int p=0; p<indexes.length; p++) {
					mFrom = BindUtil.addElement(mFrom, m);
					mTo = BindUtil.addElement(mTo, indexes[p]) ;
				}
				if(adaptor.isSearchKey()){
					mFromSearch = BindUtil.addElement(mFromSearch, m);
				}
			}
		}
		// Thrown when no annotated method supplies a view id, even if annotations exist with empty
		// id lists.
		if (mTo.length<=0) {
			throw new IllegalStateException(cls.getName()+" devrait avoir les annotations "+Adaptor.class.getName());
		}
	}
	
	/**
     * Sets the listeners to use to download and load (and cache) the 
     * bitmap for the ImageViews.
     */
    public void setImageDownloader(SimpleViewBinder.ImageDownloader imageDownloader){
        simpleViewBinder.setImageDownloader(imageDownloader);
    }

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes when items are added, removed or filtered.
		return position;
	}
	
	public boolean add(T t){
		boolean retour = false;
		// while filtered, the snapshot gets the change too
		if (mUnfilteredData != null) mUnfilteredData.add(t);
		if (mData.add(t)) {
			this.notifyDataSetChanged();
			retour = true;
		}
		return retour;
	}
	
	/**
	 * Throws for a position out of range. When the removed element was null it returns false and
	 * skips the notification. With T as Integer, remove(5) calls this overload, not remove(T).
	 */
	public boolean remove(int position){
		boolean retour = false;
		T removed = mData.remove(position);
		if (mUnfilteredData != null) mUnfilteredData.remove(removed);
		if (removed!=null) {
			this.notifyDataSetChanged();
			retour = true;
		}
		return retour;
	}
	
	public boolean remove(T t){
		boolean retour = false;
		if (mUnfilteredData != null) mUnfilteredData.remove(t);
		if (mData.remove(t)) {
			this.notifyDataSetChanged();
			retour = true;
		}
		return retour;
	}
	
	/**
	 * A null or empty list returns false and does not notify.
	 */
	public boolean addAll(List<T> list){
		boolean retour = false;
		if (list!=null && mUnfilteredData != null) mUnfilteredData.addAll(list);
		if (list!=null && mData.addAll(list)) {
			this.notifyDataSetChanged();
			retour = true;
		}
		return retour;
	}
	
	public boolean setListData(List<T> list){
		// Clearing comes first, so a null or empty list leaves the data empty. The new list
		// replaces the filter's snapshot.
		mData.clear();
		mUnfilteredData = null;
		boolean retour = addAll(list);
		if (!retour) this.notifyDataSetChanged();
		return retour;
	}
	
	public void clearListData(){
		mData.clear();
		this.notifyDataSetChanged();
	}
	
	public boolean backUpListData(){
		// A copy, so later changes to the adapter do not reach it.
		backUpListData = new ArrayList<T>(mData);
		return true;
	}
	
	public boolean restaureListData(){
		boolean result = false;
		if (backUpListData==null) {
			result = false;
		} else {
			setListData(backUpListData);
			result = true;
		}
		return result;
	}
	
	/**
     * Sort a list with a specified comparator, default behavior of Collections.sort
     * Warning : if the state of data change (e.g : if the sorting is based on an attribute of objects)
     * it will have no effect
     *
     * @param comparator how to sort
     */
    public void sort(Comparator<T> comparator) {
        // Sorts only the current list and does not notify; call notifyDataSetChanged to redraw.
        Collections.sort(mData, comparator);
    }
    
    public void filter(CharSequence constraint) {
        filter(constraint, null);
    }

    /**
     * <p>Filters the content of this adapter with
     * the specified filterhelper.</p>
     *
     * @param constraint the constraint used to filter the content of this adapter
     * @param filterHelper the filterhelper which be used to filter the content of this adapter,
     *        or null to use the default one based on the search keys
     *
     * @see #filter(CharSequence)
     */
    public void filter(CharSequence constraint, FilterHelper<T> filterHelper) {
        getFilter().doFilter(constraint, filterHelper) ;
    }
    
    /**
     * Restores the snapshot taken at the first filtering, with the changes made since.
     */
    public void cancelFiltering() {
        if (mUnfilteredData != null) {
            setListData(mUnfilteredData);
        }
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, mResource);
	}
	
	private View createViewFromResource(int position, View convertView,
            ViewGroup parent, int resource) {
        View v;
        // initView runs only on newly inflated views; recycled ones skip it.
        if (convertView == null) {
            v = mInflater.inflate(resource, parent, false);
            
            if (customizeView!=null) {
                customizeView.initView(v);
            }
        } else {
            v = convertView;
        }
        
        T obj = mData.get(position);
        // updateView runs on every bind, before the annotated binding.
        if (customizeView!=null) {
            customizeView.updateView(v, position, obj);
        }
        simpleViewBinder.bindView(v, obj, mFrom, mTo);
        
        return v;
    }

    /**
     * <p>Sets the layout resource to create the drop down views.</p>
     *
     * @param resource the layout resource defining the drop down views
     * @see #getDropDownView(int, android.view.View, android.view.ViewGroup)
     */
    public void setDropDownViewResource(int resource) {
        this.mDropDownResource = resource;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, mDropDownResource);
    }
    
    /**
     * Returns the {@link SimpleViewBinder.ViewBinder} used to bind data to views.
     *
     * @return a ViewBinder or null if the binder does not exist
     *
     * @see #setViewBinder(SimpleViewBinder.ViewBinder)
     */
    public SimpleViewBinder.ViewBinder getViewBinder() {
        return simpleViewBinder.getViewBinder();
    }

    /**
     * <p>Sets the binder used to bind data to views.</p>
     *
     * @param viewBinder the binder used to bind data to views, can be null to
     *        remove the existing binder
     *
     * @see #getViewBinder()
     */
    public void setViewBinder(SimpleViewBinder.ViewBinder viewBinder) {
        simpleViewBinder.setViewBinder(viewBinder);
    }
    
    public void setCustomizeView(CustomizeView<T> customizeView) {
        this.customizeView = customizeView;
    }
    
    public static interface CustomizeView<T>{
        public void initView(View view);
        public void updateView(View view, int position, T target);
    }
    
    
    /**
     * <p>Filter that keeps, from the unfiltered data, the non-null items
     * accepted by the current {@link FilterHelper}.</p>
     */
    private class ObjectFilter extends Filter {
        
        private FilterHelper<T> helper;

        public void doFilter(CharSequence constraint, FilterHelper<T> filterHelper) {
            // The helper is stored before filtering starts, because performFiltering and
            // publishResults read it later from the filter's threads.
            helper = (filterHelper == null) ? getFilterHelper() : filterHelper ;
            super.filter(constraint, helper);
        }

        @Override
        protected FilterResults performFiltering(CharSequence search) {

            final FilterResults results = new FilterResults();

            // Taken on the first filtering, from the data shown then; every later filter starts
            // from this snapshot, which add and remove keep up to date and setListData replaces.
            if (mUnfilteredData == null) {
                mUnfilteredData = new ArrayList<T>(mData);
            }

            final ArrayList<T> unfilteredValues = new ArrayList<T>(mUnfilteredData);
            int count = unfilteredValues.size();

            final ArrayList<T> newValues = new ArrayList<T>(count);

            for (int i = 0; i < count; i++) {
                final T item = unfilteredValues.get(i);
                // Null items are always dropped from the result.
                if (item != null) {
                    if (helper.performFiltering(search, item)) {
                        newValues.add(item);
                    }
                }
            }

            results.values = newValues;
            results.count = newValues.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            
            // A helper returning true keeps the adapter's data unchanged. Otherwise the result
            // list becomes the data, and an empty result invalidates the views instead of
            // refreshing them.
            if (!helper.onPublishResults(constraint, results.count, results.values)) {
                mData = (List<T>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }
    
    private ObjectAdapter<T>.ObjectFilter getFilter(){
        if (mFilter==null) {
            mFilter = new ObjectFilter();
        } 
        return mFilter;
    }
    
    private FilterHelper<T> getFilterHelper(){
        if (mFilterHelper==null) {
            // Matches when any search-key method's value matches, so with no search keys nothing
            // matches. Each search-key method must return a String or the cast throws.
            mFilterHelper = new FilterHelper<T>() {
                @Override
                public boolean performFiltering(CharSequence search, T toFilter) {
                    boolean result = false;
                    for (Method m : mFromSearch) {
                        String value = (String) SimpleViewBinder.invoke(m, toFilter);
                        if(FilterHelper.performFiltering(search, value)){
                            result = true;
                            break;
                        }
                    }
                    return result;
                }
            };
        }
        return mFilterHelper;
    }
}
