/*
 * Shows one theme preview whose image and theme key arrive in the fragment arguments. newInstance
 * stores both and onCreate reads them back, so the fields are set before onCreateView uses them.
 * The button saves the key as the gauge theme, marks the hosting activity's result as OK and
 * finishes it, so the activity that started it learns a theme was chosen.
 */
package com.dalrolio.android.imquit.fragment.theme;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.addiction.Prefs;

public class ThemeFragment extends Fragment {

    private int themeImageResId;
    private String themeKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys must match those newInstance writes.
        themeImageResId = getArguments().getInt("imageResId");
        themeKey = getArguments().getString("themeKey");
    }

    public static ThemeFragment newInstance(int imageResId, String themeKey) {
        ThemeFragment fragment  = new ThemeFragment();

        Bundle args = new Bundle();
        args.putInt("imageResId", imageResId);
        args.putString("themeKey", themeKey);
        fragment.setArguments(args);

        return fragment;

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_theme, container, false);

        ((ImageView) v.findViewById(R.id.imgTheme)).setImageResource(themeImageResId);
        Button btnTheme = (Button) v.findViewById(R.id.btnThemeSelectTheme);
        btnTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preference is written before the result is set and the activity finished.
                Prefs.setGaugeTheme(getActivity(), themeKey);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });

        return v;
    }
}
