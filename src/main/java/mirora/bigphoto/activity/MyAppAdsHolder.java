/*
 * Keeps references to three logo ImageViews and three RelativeLayout buttons, each looked up once
 * from a given view so callers can reach them without repeated lookups.
 */
package mirora.bigphoto.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import demorapps.bigphotoforinstagram.R;

class MyAppAdsHolder {
    ImageView app1_logo, app2_logo,app3_logo;
    RelativeLayout app1_button,app2_button,app3_button;

    /**
     * Every field stays null when its id is missing from the given view.
     */
    public MyAppAdsHolder(View view) {
        app1_logo = view.findViewById(R.id.my_app1_logo);
        app2_logo = view.findViewById(R.id.my_app2_logo);
        app3_logo = view.findViewById(R.id.my_app3_logo);
        app1_button = view.findViewById(R.id.app1_relLayout);
        app2_button = view.findViewById(R.id.app2_relLayout);
        app3_button = view.findViewById(R.id.app3_relLayout);
    }
}
