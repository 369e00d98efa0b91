package com.jalnono.glamf.Loge;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jalnono.glamf.Model.Frere;
import com.jalnono.glamf.R;
import com.jalnono.gofast.bind.SimpleViewBinder;
import com.jalnono.gofast.bind.annotation.Adaptor;
import com.jalnono.gofast.bind.helper.FilterHelper;
import com.jalnono.gofast.bind.util.BindUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MembreAdapter<T> extends BaseAdapter {
    /***
     * Фильтр по умолчанию, создаётся лениво в {@link #getFilterHelper()}.
     */
    private FilterHelper<T> mFilterHelper;

    /**
     * Копия исходного набора данных, сохранённая при первой фильтрации.
     */
    private ArrayList<T> mUnfilteredData;
    /***
     * Базовый тип данных, поддерживаемый адаптером.
     */
    private List<T> mData = new ArrayList<>();

    /***
     * Резервная копия данных списка
     */
    private List<T> backUpListData;

    // Идентификатор макета ресурсов для раскрывающихся списков.
    private int mDropDownResource;

    // Ресурсное макет для просмотра отдельных строк в ListView
    private int mResource;

    // Идентификаторы ресурсов для материала TextViews в дополнение к материалу ImageViews,
    // Определенный в mFrom. Положения этих идентификаторов в этом массиве
    // следует соответствовать позициям связанных данных в mFrom.
    private int[] mTo;

    // поиск всех полей класса и сохранение его тут
    private Method[] mFrom;

    // поиск всехполей класса помеченных с помощью вывода фильтра
    private Method[] mFromSearch;

    // связывание данных с View
    private SimpleViewBinder simpleViewBinder = new SimpleViewBinder();

    // используется для запуска звонков, писем и диалога выбора номера
    private Context context;

    // Filter для поиска внутри объекта
    private ObjectFilter mFilter;

    private LayoutInflater mInflater;

    // переменная для запуска настроек View
    private CustomizeView<T> customizeView;

    /**
     * Конструктор
     *
     * @param context     The context where the View associated with this SimpleAdapter is running
     * @param resource    Resource identifier of a view layout that defines the views for this list
     *                    item. The layout file should include at least those named views defined in "from"
     * @param classObject Объект типа class используем для создания массива фильтров и тегов
     */
    public MembreAdapter(Context context, int resource, Class<T> classObject) {
        // Rows and drop-down entries share one layout until setDropDownViewResource changes the
        // drop-down one.
        mResource = mDropDownResource = resource;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        mTo = new int[0];
        mFrom = new Method[0];
        mFromSearch = new Method[0];

        // getMethods returns only public methods, inherited ones included, so an annotated getter
        // must be public to be picked up.
        Method[] methods = classObject.getMethods();
        // Recherche de tous les elements du model
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            Adaptor adaptor = m.getAnnotation(Adaptor.class);
            if (adaptor != null) {
                int[] tabID = adaptor.viewIdTab();
                // A getter listing several view ids is added once per id, which keeps mFrom and
                // mTo parallel: viewIdTab {a, b} on getter g gives mFrom [g, g] and mTo [a, b].
                for (int k = 0; k < tabID.length; k++) {
                    // Ajout du 'getter' dans le contenant (mFrom) et l'id de la vue dans le contenant (mTo)
                    mFrom = BindUtil.addElement(mFrom, m);
                    mTo = BindUtil.addElement(mTo, tabID[k]);
                }
                // A search key is added once, however many view ids its getter lists.
                if (adaptor.isSearchKey()) {
                    mFromSearch = BindUtil.addElement(mFromSearch, m);
                }
            }
        }
        // At least one annotated getter with at least one view id is required; a getter with an
        // empty viewIdTab adds nothing here.
        if (mTo.length <= 0) {
            // Doit normalement comporter cette annotation
            throw new IllegalStateException(classObject.getName() + " devrait avoir les annotations "
                    + Adaptor.class.getName());
        }
    }

    // Choisir le downloader pour telecharger les images
    public void setImageDownloader(SimpleViewBinder.ImageDownloader imageDownloader) {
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
        // The id is the position, so it is not stable once items are added, removed, sorted or
        // filtered.
        return position;
    }

    // Ajout
    public boolean add(T t) {
        boolean retour = false;
        // while filtered, the snapshot gets the change too
        if (mUnfilteredData != null) mUnfilteredData.add(t);
        if (mData.add(t)) {
            notifyDataSetChanged();
            retour = true;
        }
        return retour;
    }

    // Supprimer
    public boolean remove(int position) {
        boolean retour = false;
        // An out-of-range position throws IndexOutOfBoundsException; false comes back only when
        // the removed slot held null.
        T removed = mData.remove(position);
        if (mUnfilteredData != null) mUnfilteredData.remove(removed);
        if (removed != null) {
            notifyDataSetChanged();
            retour = true;
        }
        return retour;
    }

    public boolean remove(T t) {
        boolean retour = false;
        // Removes only the first element equal to t.
        if (mUnfilteredData != null) mUnfilteredData.remove(t);
        if (mData.remove(t)) {
            notifyDataSetChanged();
            retour = true;
        }
        return retour;
    }

    // ajout de list
    public boolean addAll(List<T> list) {
        boolean retour = false;
        // A null or empty list returns false and sends no change notification.
        if (list != null && mUnfilteredData != null) mUnfilteredData.addAll(list);
        if (list != null && mData.addAll(list)) {
            notifyDataSetChanged();
            retour = true;
        }
        return retour;
    }

    // installation list
    // S'assurer que le set est null
    public boolean setListData(List<T> list) {
        // The list is cleared before adding, so a null or empty argument leaves the adapter empty,
        // and passing mData itself would empty it. The new list replaces the filter's snapshot.
        mData.clear();
        mUnfilteredData = null;
        boolean retour = addAll(list);
        if (!retour) notifyDataSetChanged();
        return retour;
    }

    // Suppression du list
    public void clearListData() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Save the current list data for further use
     * (removing/adding elements will have no effect,
     * use {@link #restaureListData()} for return to the list )
     *
     * @return true list data has been backed up, false otherwise
     */
    public boolean backUpListData() {
        // Copies the references, so later add/remove on the adapter leaves the backup intact,
        // while the items themselves are shared.
        backUpListData = new ArrayList<>(mData);
        return true;
    }

    /**
     * Allow to return to list previously backed up
     *
     * @return true if list has been restored, false otherwise
     */
    public boolean restaureListData() {
        if (backUpListData == null) {
            return false;
        } else {
            // The backup is kept, so it can be restored any number of times.
            setListData(backUpListData);
            return true;
        }
    }

    /**
     * Sort this list by a given comparator
     *
     * @param comparator {@link Comparator}
     */
    public void sort(Comparator<T> comparator) {
        // No change notification is sent; call notifyDataSetChanged afterwards to redraw.
        Collections.sort(mData, comparator);
    }

    /**
     * Filter
     *
     * @param name the filter constraint
     * @see Filter
     */
    public void filter(CharSequence name) {
        filter(name, null);
    }

    /**
     * Filter
     *
     * @param name         the filter constraint
     * @param filterHelper filter helper
     * @see Filter
     */
    public void filter(CharSequence name, FilterHelper<T> filterHelper) {
        // Android's Filter runs performFiltering on a worker thread and publishResults on the UI
        // thread, so the list changes later, not on return.
        getFilter().doFilter(name, filterHelper);
    }

    /**
     * Cancel the previous filtering and restore the original data list
     */
    public void cancelFiltering() {
        // mUnfilteredData is set by filtering only, so cancelling before any filter does
        // nothing.
        if (mUnfilteredData != null) {
            setListData(mUnfilteredData);
        }
    }

    // Renvoie une vue, ce qui peut etrer recoltée à partir de createViewFromResource ()
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, mResource);
    }


    /**
     * Creer la view à partir des ressources fournies arguments.
     *
     * @param position     position in list
     * @param convertView  The old view to reuse, if possible. Note: You should check
     *                     that this view is non-null and of an appropriate type before
     *                     using. If it is not possible to convert this view to display
     *                     the correct data, this method can create a new view.
     * @param parent       The parent that this view will eventually be attached to
     * @param resourceCode {@link Integer layout resource code}
     * @return A view displays data in the specified position in the data set
     */
    private View createViewFromResource(final int position, View convertView, ViewGroup parent,
                                        int resourceCode) {
        View view;
        if (convertView == null) {
            // initView runs only for freshly inflated views; recycled views skip it and get only
            // updateView.
            view = mInflater.inflate(resourceCode, parent, false);
            if (customizeView != null) {
                customizeView.initView(view);
            }
        } else {
            view = convertView;
        }

        // gestion des click des bouton
        ImageButton buttonCall = (ImageButton) view.findViewById(R.id.call_personne);
        // The item is cast to Frere here, which fixes the item type this adapter can show.
        final T obj = mData.get(position);
        final Frere frere = (Frere) obj;

        // enabled / disabled button
        if (TextUtils.isEmpty(frere.getMobile()) && TextUtils.isEmpty(frere.getDom())) {
            buttonCall.setEnabled(false);
        } else {
            buttonCall.setEnabled(true);
        }
        buttonCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The numbers are checked again at click time, since the item may have changed
                // after the button state was set.
                if (TextUtils.isEmpty(frere.getMobile()) && TextUtils.isEmpty(frere.getDom())) {
                    Toast.makeText(v.getContext(), "Aucun numéro disponible", Toast.LENGTH_SHORT).show();
                } else {
                    String nMob = frere.getMobile();
                    String nDom = frere.getDom();


                    //si true on active le dialogfragment (choix du tel si les 2 sont remplis)
                    if (!TextUtils.isEmpty(nMob) && TextUtils.isEmpty(nDom)) {
                        callPhone(nMob);
                    } else if (TextUtils.isEmpty(nMob) && !TextUtils.isEmpty(nDom)) {
                        callPhone(nDom);
                    } else {
                        // Both numbers are present here, and showing the choice dialog requires
                        // the adapter's context to be a FragmentActivity.
                        FragmentActivity context = (FragmentActivity) MembreAdapter.this.context;
                        Bundle args = new Bundle();

                        FragmentManager fm = context.getSupportFragmentManager();
                        DialogFragmentchoosePhone alertDialog = new DialogFragmentchoosePhone();
                        args.putString("numMob", nMob);
                        args.putString("numDom", nDom);
                        alertDialog.setArguments(args);
                        alertDialog.show(fm, "dialogTel");
                    }
                }
            }
            public void callPhone(String numero) {
                // ACTION_CALL places the call directly, which needs the CALL_PHONE permission at
                // run time.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + numero));
                MembreAdapter.this.context.startActivity(callIntent);
            }
        });

        ImageButton buttonMail = (ImageButton) view.findViewById(R.id.mail_personne);
        if (TextUtils.isEmpty(frere.getMail())) {
            buttonMail.setEnabled(false);
        } else {
            buttonMail.setEnabled(true);
        }
        buttonMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The button is disabled for an empty address, so only null is checked again here.
                if (frere.getMail() != null) {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    // This type limits the chooser to mail clients.
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{frere.getMail()});
                    i.putExtra(Intent.EXTRA_SUBJECT, "Sujet");
                    i.putExtra(Intent.EXTRA_TEXT, "Contenu");
                    try {
                        MembreAdapter.this.context.startActivity(Intent.createChooser(i, "Envoyer email..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(v.getContext(), "Aucun client mail installé", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(v.getContext(), "Aucun mail disponible", Toast.LENGTH_SHORT).show();
                }
            }
        });


        if (customizeView != null) {
            // updateView runs before bindView, so values bound from the getters overwrite any
            // change made to the same views.
            customizeView.updateView(view, position, obj);
        }

        simpleViewBinder.bindView(view, obj, mFrom, mTo);

        return view;
    }

    /**
     * <p>Sets the layout resource to create the drop down views.</p>
     *
     * @param resource the layout resource defining the drop down views
     */
    public void setDropDownViewResource(int resource) {
        mDropDownResource = resource;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, mDropDownResource);
    }

    /***
     * @return the {@link com.jalnono.gofast.bind.SimpleViewBinder.ViewBinder}
     * used to bind data to views.
     */
    public SimpleViewBinder.ViewBinder getViewBinder() {
        return simpleViewBinder.getViewBinder();
    }

    /**
     * Sets the binder used to bind data to views.
     *
     * @param viewBinder the binder used to bind data to views, can be null to remove the
     *                   existing binder
     * @see SimpleViewBinder.ViewBinder
     */
    public void setViewBinder(SimpleViewBinder.ViewBinder viewBinder) {
        simpleViewBinder.setViewBinder(viewBinder);
    }

    /**
     * Allow to customize the loaded view (create, update)
     *
     * @param customizeView {@link CustomizeView}
     * @see CustomizeView
     */
    public void setCustomizeView(CustomizeView<T> customizeView) {
        this.customizeView = customizeView;
    }

    /**
     * <p>Filter used in this adapter</p>
     *
     * @return a filter
     */
    private ObjectFilter getFilter() {
        if (mFilter == null) {
            mFilter = new ObjectFilter();
        }
        return mFilter;
    }

    /**
     * @return the current filter helper
     */
    private FilterHelper<T> getFilterHelper() {
        if (mFilterHelper == null) {
            mFilterHelper = new FilterHelper<T>() {
                @Override
                public boolean performFiltering(CharSequence search, T item) {
                    // An item matches if any search-key getter matches; the result is cast to
                    // String, so those getters must return a String or null.
                    for (Method aMFromSearch : mFromSearch) {
                        String val = (String) SimpleViewBinder.invoke(aMFromSearch, item);
                        if (FilterHelper.performFiltering(search, val)) {
                            return true;
                        }
                    }
                    return false;
                }
            };
        }
        return mFilterHelper;
    }

    // Classe Filter interne par le FilterAPI
    private class ObjectFilter extends Filter {

        private FilterHelper<T> helper;

        public void doFilter(CharSequence name, FilterHelper<T> filterHelper) {
            // A helper passed in replaces the default one for both filtering and publishing of
            // this request.
            helper = filterHelper != null ? filterHelper : getFilterHelper();
            super.filter(name, helper);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected FilterResults performFiltering(CharSequence search) {
            final FilterResults results = new FilterResults();

            // The snapshot is taken once, so each later filter starts from it rather than from the
            // filtered list: filtering "ab" and then "a" widens the result again. Changes made
            // while filtered reach it too, and setListData replaces it.
            if (mUnfilteredData == null) {
                mUnfilteredData = new ArrayList<>(mData);
            }

            final ArrayList<T> unfilteredValues = new ArrayList<>(mUnfilteredData);

            final int count = unfilteredValues.size();

            final ArrayList<T> newValues = new ArrayList<>(count);

            for (int i = 0; i < count; i++) {

                final T value = unfilteredValues.get(i);

                // Null items are always dropped from the result.
                if (value != null && helper.performFiltering(search, value)) {
                    newValues.add(value);
                }
            }

            results.values = newValues;
            results.count = newValues.size();

            return results;

        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, final FilterResults results) {
            // A helper returning true takes over the result, and mData is left unchanged.
            if (!helper.onPublishResults(constraint, results.count, results.values)) {
                // mData becomes the filtered list, so later add/remove calls change that list and
                // not the snapshot.
                MembreAdapter.this.mData = (List<T>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    // An empty result invalidates the list instead of reporting a change.
                    notifyDataSetInvalidated();
                }
            }
        }
    }

    /***
     * Interface destine a initialiser la view
     *
     * @param <K> the item's type
     */

    public interface CustomizeView<K> {
        public void initView(View view);

        public void updateView(View view, int position, K obj);
    }
}
