/*
 * Shows an about screen with the app version and a contact email line rendered from HTML; its
 * confirm control closes the hosting activity.
 */
package com.ixvatia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvatia.IxvaTiaApplication;
import com.dorberia.bugu.R;

public class AboutusFragment extends Fragment {
    
	private TextView verisonTv;
	private TextView emailTv;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	// The layout is inflated with a null parent, so layout parameters on its root element are
    	// not applied from any container.
    	View view = inflater.inflate(R.layout.ixvatia_about_us_layout, null);
    	View aboutus = view.findViewById(R.id.aboutus_ok);
    	aboutus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing the whole activity, rather than removing only this fragment, is how
				// the about screen is dismissed.
				getActivity().finish();
			}
		});
    	verisonTv = (TextView) view.findViewById(R.id.aboutus_version_tv);
    	emailTv = (TextView) view.findViewById(R.id.aboutus_email_tv);
    	verisonTv.setText(IxvaTiaApplication.sVersionName);
    	String ms = getResources().getString(R.string.ixvatia_aboutus_email);
    	String in = "<font color=\"#21aac6\">"
    			+ getResources().getString(R.string.ixvatia_email)
    			+ "<font>";
    	// The label and the colored email address are joined by a non-breaking space entity and
    	// parsed as HTML, so the font markup shows as styling instead of literal text.
    	emailTv.setText(Html.fromHtml(ms+"&nbsp;"+in));
    	return view;
    }
}
