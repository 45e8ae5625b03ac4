// Stand-in for the country-picker library's CountryPicker: a dialog, built in code, listing countries by name with their dial codes (no flags: flagDrawableResID is 0).
package com.mukesh.countrypicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Unlike the library picker, which has a search box and flag images, this one offers only the
 * fixed list below, with neither.
 */
public class CountryPicker extends DialogFragment {
    private static final String ARG_TITLE = "dialogTitle";

    /** ISO 3166 code and international dial code of each country offered. */
    private static final String[][] COUNTRIES = {
            {"AR", "+54"}, {"BO", "+591"}, {"BR", "+55"}, {"CA", "+1"}, {"CL", "+56"}, {"CO", "+57"},
            {"CR", "+506"}, {"CU", "+53"}, {"DO", "+1"}, {"EC", "+593"}, {"SV", "+503"}, {"GT", "+502"},
            {"HN", "+504"}, {"MX", "+52"}, {"NI", "+505"}, {"PA", "+507"}, {"PY", "+595"}, {"PE", "+51"},
            {"PR", "+1"}, {"UY", "+598"}, {"VE", "+58"}, {"US", "+1"}, {"ES", "+34"}, {"PT", "+351"},
            {"FR", "+33"}, {"IT", "+39"}, {"DE", "+49"}, {"GB", "+44"}, {"CN", "+86"}, {"IN", "+91"}
    };

    private CountryPickerListener listener;

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, dialogTitle);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (getDialog() != null && getArguments() != null) {
            getDialog().setTitle(getArguments().getString(ARG_TITLE));
        }
        final List<String[]> countries = new ArrayList<>();
        for (String[] country : COUNTRIES) {
            countries.add(new String[]{new Locale("", country[0]).getDisplayCountry(), country[0], country[1]});
        }
        final Collator collator = Collator.getInstance();
        Collections.sort(countries, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return collator.compare(a[0], b[0]);
            }
        });
        List<String> rows = new ArrayList<>();
        for (String[] country : countries) {
            rows.add(country[0] + " (" + country[2] + ")");
        }
        ListView listView = new ListView(requireContext());
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] country = countries.get(position);
                if (listener != null) {
                    // Passes 0 as the flag resource, where the library passes the drawable id of
                    // the country's flag.
                    listener.onSelectCountry(country[0], country[1], country[2], 0);
                }
            }
        });
        return listView;
    }
}
