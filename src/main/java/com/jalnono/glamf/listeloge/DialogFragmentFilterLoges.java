/*
 * Builds and runs a filter dialog for the lodge list. It reads rite names stored as JSON in shared
 * preferences and adds one stacked checkbox per rite. It then restores which of four sort options
 * shows its image and makes those options exclusive on click. On validate it raises a
 * "filterLoges" flag, notifies the target fragment and closes. onCreate must take the target
 * fragment as callback before the validate click can use it, and onCreateView calls loadRites
 * before it builds any checkbox.
 */
package com.jalnono.glamf.listeloge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.jalnono.glamf.Loge.DialogClickListener;
import com.jalnono.glamf.R;
import com.jalnono.glamf.filter.CustomFilterSelect;
import com.jalnono.glamf.filter.FilterItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogFragmentFilterLoges extends DialogFragment {

    /**
     * Holds only the rite checkboxes; this list is handed to the CustomFilterSelect so it can act
     * on all rites at once.
     */
    final ArrayList<FilterItem> listCheckBoxLoges = new ArrayList<>();
    /**
     * Holds every item the dialog configures: the rite checkboxes, then the four sort items and
     * the location item, each later given the same preference names.
     */
    final ArrayList<FilterItem> allItemsLoges = new ArrayList<>();
    private ArrayList<String> ListeRites = new ArrayList<>();
    private DialogClickListener callback;
    private SharedPreferences settings;

    /**
     * Adds one rite checkbox under the view whose id is one less, so sequential ids stack
     * vertically; for example id 182565 sits below 182564, the first rite checkbox.
     */
    public void addRite(String name, int id, View view){
        RelativeLayout parent = view.findViewById(R.id.layout_checkbox_loge);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        FilterItem rite_checkbox = new FilterItem(getActivity());
        rite_checkbox.setIdComponent(name);
        rite_checkbox.setLabelAndType(name, "checkbox");
        rite_checkbox.setId(id);
        params.addRule(RelativeLayout.BELOW, id-1);
        rite_checkbox.setLayoutParams(params);
        parent.addView(rite_checkbox);
        listCheckBoxLoges.add(rite_checkbox);
        allItemsLoges.add(rite_checkbox);
    }

    /**
     * Expects a JSON object whose "data" array holds objects with a "nom" field, and appends each
     * name in array order to ListeRites.
     */
    public void loadRites() {

        settings = getActivity().getSharedPreferences("ListeRiteLoge", Context.MODE_PRIVATE);
        try {
            StringBuilder properString = new StringBuilder();
            char[] utf8 = settings.getString("ListeRiteLoge", null).toCharArray();
            // Drop characters at or above U+FDE8 before parsing
            for (int i = 0; i < utf8.length; i++)
                if (utf8[i] < 65000) properString.append(utf8[i]);
            String newJSON = properString.toString();
            JSONObject json = new JSONObject(newJSON);
            // optString yields an empty string for an entry without "nom", so such an entry still
            // adds a checkbox with an empty label.
            JSONArray jsonMainNode = json.optJSONArray("data");
            int lengthJsonArr = jsonMainNode.length();

            for (int i = 0; i < lengthJsonArr; i++) {
                JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
                String nom = jsonChildNode.optString("nom");
                ListeRites.add(nom);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The cast ties the dialog to its target fragment; a target of the wrong type fails
            // here with a clearer message, before any view is built.
            callback = (DialogClickListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement DialogClickListener interface");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_layout_filter_loges, container);
        CustomFilterSelect selectRites = view.findViewById(R.id.allornot_loges);
        // Must run before the checkboxes are built, because the rite count decides how many are
        // added and what ids they get.
        loadRites();
        FilterItem tri_ville = view.findViewById(R.id.tri_ville);
        FilterItem tri_tenue = view.findViewById(R.id.tri_tenue);
        FilterItem tri_nom = view.findViewById(R.id.tri_nom);
        FilterItem tri_num = view.findViewById(R.id.tri_num);
        RelativeLayout parent = view.findViewById(R.id.layout_checkbox_loge);
        FilterItem rite_checkbox = new FilterItem(getActivity());
        // The first checkbox is built outside the loop from index 0; with no rite stored there is
        // none.
        if (!ListeRites.isEmpty()) {
            rite_checkbox.setIdComponent(ListeRites.get(0));
            // Fixed base id for the first rite; later rites take base+1, base+2 and so on, which
            // addRite relies on for its BELOW rule.
            rite_checkbox.setId(182564);
            rite_checkbox.setLabelAndType(ListeRites.get(0), "checkbox");
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Only the first checkbox anchors to the select-all control; every later one anchors
            // to the checkbox before it.
            params.addRule(RelativeLayout.BELOW, R.id.allornot_loges);
            rite_checkbox.setLayoutParams(params);
            parent.addView(rite_checkbox);
            // Exclusive upper bound on ids. With three rites it is 182567, so the loop adds ids
            // 182565 and 182566 for list entries 1 and 2.
            int length = 182564+ListeRites.size();
            int j = 1;
            listCheckBoxLoges.add(rite_checkbox);
            allItemsLoges.add(rite_checkbox);
            for (int i = 182565; i < length; i++) {
                addRite(ListeRites.get(j), i, view);
                j += 1;
            }
        }
        allItemsLoges.add(tri_ville);
        allItemsLoges.add(tri_tenue);
        allItemsLoges.add(tri_nom);
        allItemsLoges.add(tri_num);
        FilterItem lieu_loges = view.findViewById(R.id.lieu_loges);
        allItemsLoges.add(lieu_loges);
        selectRites.setListener(listCheckBoxLoges);
        ImageButton validate = view.findViewById(R.id.validateDialog);
        // Points every item, rite checkboxes included, at the same two preference files so their
        // states are read and written together.
        for (int i = 0; i < allItemsLoges.size(); i++) {
            allItemsLoges.get(i).setPrefSettingsRegion("ListeRegionsLoge");
            allItemsLoges.get(i).setPrefsName("PrefsListeLoges");
        }
        settings = getActivity().getSharedPreferences("PrefsListeLoges", Context.MODE_PRIVATE);
        boolean bool_tri_tenue = settings.getBoolean("tri_tenue_show", false);
        boolean bool_tri_nom = settings.getBoolean("tri_nom_show", false);
        boolean bool_tri_ville = settings.getBoolean("tri_ville_show", false);
        boolean bool_tri_num = settings.getBoolean("tri_num_show", false);
        // With no saved sort choice, sorting by town is shown as the default.
        if(bool_tri_nom == false && bool_tri_tenue == false && bool_tri_ville == false && bool_tri_num == false){
            tri_ville.showImg();
            tri_tenue.hideImg();
            tri_nom.hideImg();
            tri_num.hideImg();
        }
        else if(bool_tri_nom) {
            tri_nom.showImg();
            tri_tenue.hideImg();
            tri_ville.hideImg();
            tri_num.hideImg();
        }
        else if (bool_tri_tenue) {
                tri_tenue.showImg();
                tri_nom.hideImg();
                tri_ville.hideImg();
                tri_num.hideImg();
            }
        else if(bool_tri_ville) {
            tri_ville.showImg();
            tri_tenue.hideImg();
            tri_nom.hideImg();
            tri_num.hideImg();
        }
        else if(bool_tri_num) {
            tri_nom.hideImg();
            tri_tenue.hideImg();
            tri_ville.hideImg();
            tri_num.showImg();
        }
        // Each sort item's click shows its own image and hides the other three, so exactly one
        // sort option appears selected.
        tri_tenue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    tri_tenue.showImg();
                    tri_nom.hideImg();
                    tri_ville.hideImg();
                    tri_num.hideImg();
            }

        });

            tri_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tri_tenue.hideImg();
                    tri_num.showImg();
                    tri_nom.hideImg();
                    tri_ville.hideImg();
                }
            });

            tri_nom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        tri_tenue.hideImg();
                        tri_nom.showImg();
                        tri_ville.hideImg();
                        tri_num.hideImg();
                }
            });

            tri_ville.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tri_tenue.hideImg();
                    tri_nom.hideImg();
                    tri_ville.showImg();
                    tri_num.hideImg();
                }
            });


        validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the flag is already stored when onValidate runs
                // and reads the filters; dismiss comes last so the callback runs while the dialog
                // is still attached.
                settings = getActivity().getSharedPreferences("filter", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("filterLoges", true);
                editor.commit();
                callback.onValidate();
                dismiss();
            }
        });

        getDialog().setTitle("Filtres Loges");
        return view;
    }

}
