/*
 * Builds a filter dialog for the news list. It reads stored rite names from shared preferences,
 * adds one checkbox per rite below a select-all control, and registers those checkboxes with that
 * control. The rite checkboxes and the four fixed filter items from the layout are gathered in one
 * list, so each gets the same two preference names. Pressing validate stores a flag saying the
 * news filter is active, calls the target fragment through its listener and closes the dialog. The
 * target fragment must be set before onCreate and must implement the listener, otherwise onCreate
 * throws.
 */
package com.jalnono.glamf.Actualite;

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

public class DialogFragmentFilterActu extends DialogFragment {

    /**
     * The rite checkboxes of this dialog's view.
     */
    final ArrayList<FilterItem> listCheckBox = new ArrayList<FilterItem>();
    private SharedPreferences settings;
    /**
     * Holds every item whose preference names are set in onCreateView: first the rite checkboxes,
     * then the four fixed layout items, so it contains everything in listCheckBox.
     */
    final ArrayList<FilterItem> allItems = new ArrayList<FilterItem>();
    private DialogClickListener callback;
    /**
     * Rite names in stored order. Index 0 becomes the checkbox with id 104, and index k (for k of
     * 1 or more) the checkbox with id 104 + k.
     */
    private ArrayList<String> ListeRites = new ArrayList<String>();

    /**
     * Adds one rite checkbox to the checkbox layout, placed below the view whose id is one less,
     * so consecutive ids stack in order: 106 sits below 105, which sits below 104. The checkbox is
     * also appended to both lists, so all calls must finish before those lists are handed on.
     */
    public void addRite(String str, int id, View v) {

        RelativeLayout parent = (RelativeLayout) v
                .findViewById(R.id.layout_checkbox);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        FilterItem rite_checkbox = new FilterItem(getActivity());
        rite_checkbox.setIdComponent(str);
        rite_checkbox.setLabelAndType(str, "checkbox");
        rite_checkbox.setId(id);
        params.addRule(RelativeLayout.BELOW, id - 1);
        rite_checkbox.setLayoutParams(params);
        parent.addView(rite_checkbox);

        listCheckBox.add(rite_checkbox);
        allItems.add(rite_checkbox);
    }

    public void loadRites() {
        // Reads the nom of each object in the data array of the JSON string stored under
        // ListeRiteActu. Names are appended and the list is never cleared, so each call adds to
        // what is already there. A parse failure is only logged, and any names added before it are
        // kept.
        settings = getActivity().getSharedPreferences("ListeRiteActu", Context.MODE_PRIVATE);
        try {
            JSONObject jsonResponse;
            StringBuilder properString = new StringBuilder();
            // Keeps only characters below 0xfde8 and drops the rest before parsing.
            for (char c : settings.getString("ListeRiteActu", null)
                    .toCharArray())
                if (c < 0xfde8)
                    properString.append(c);

            String newJson = properString.toString();

            jsonResponse = new JSONObject(newJson);
            JSONArray jsonMainNode = jsonResponse.optJSONArray("data");

            int lengthJsonArr = jsonMainNode.length();

            String nom;
            for (int i = 0; i < lengthJsonArr; i++) {

                nom = jsonMainNode.getJSONObject(i).optString("nom");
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
            // A target fragment of another type fails here, and the exception is rethrown with a
            // message naming the required interface.
            callback = (DialogClickListener) getTargetFragment();
        } catch (final ClassCastException e) {
            throw new ClassCastException(
                    "Calling fragment must implement DialogClickListener interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_layout_filter_actu,
                container);

        CustomFilterSelect selectRites = (CustomFilterSelect) view
                .findViewById(R.id.allornot_actu);

        // Must run before the checkboxes are built. The first rite is read with get(0), so it is
        // built only when a rite is stored.
        loadRites();

        FilterItem tri_date = (FilterItem) view.findViewById(R.id.tri_date_actu);
        FilterItem lieu_actu = (FilterItem) view.findViewById(R.id.lieu_actu);
        FilterItem glamf = (FilterItem) view.findViewById(R.id.glamf);
        FilterItem solidarite = (FilterItem) view.findViewById(R.id.solidarite);

        RelativeLayout parent = (RelativeLayout) view
                .findViewById(R.id.layout_checkbox);
        FilterItem rite_checkbox = new FilterItem(getActivity());
        // The first rite is placed under the select-all control instead of under id 103, which is
        // why it is built here and not through addRite.
        if (!ListeRites.isEmpty()) {
            rite_checkbox.setIdComponent(ListeRites.get(0));
            rite_checkbox.setId(104);
            rite_checkbox.setLabelAndType(ListeRites.get(0), "checkbox");
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.allornot_actu);
            rite_checkbox.setLayoutParams(params);
            parent.addView(rite_checkbox);
            listCheckBox.add(rite_checkbox);
            allItems.add(rite_checkbox);
        }

        int i, j;
        // Builds rites 1 to size-1 with ids 105 up to size+103. With three rites, i takes 105 and
        // 106 (j is 1, then 2) and stops at 107. With zero or one rite the loop does not run.
        for (i = 105, j = 1; i < (ListeRites.size() + 104); i++, j++)
            addRite(ListeRites.get(j), i, view);

        // These two filters start out checked.
        glamf.setCheckedDefault(true);
        solidarite.setCheckedDefault(true);

        allItems.add(tri_date);
        allItems.add(lieu_actu);
        allItems.add(glamf);
        allItems.add(solidarite);

        // Called only after every rite checkbox is in listCheckBox, so the select-all control
        // receives all of them.
        selectRites.setListener(listCheckBox);

        /* Chaque filtre à son PrefsSettings, on fait ceci à la main */
        for (i = 0; i < allItems.size(); i++) {
            // Runs after the four fixed items are appended, so they get the preference names as
            // well.
            allItems.get(i).setPrefSettingsRegion("ListeRegionsActu");
            allItems.get(i).setPrefsName("PrefsListeActu");
        }

        ImageButton validate = (ImageButton) view
                .findViewById(R.id.validateDialog);
        validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the flag is already stored when onValidate runs
                // and the dialog closes.
                settings = getActivity().getSharedPreferences("filter", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("filterActu", true);
                editor.commit();
                callback.onValidate();
                dismiss();
            }
        });

        getDialog().setTitle("Filtres Actualités");

        return view;
    }

}
