/*
 * Shows the help-line bottom sheet. show first checks the session for a stored phone; if it is
 * empty, profile2.loadContactInfo runs and showSheet follows in its callback, otherwise showSheet
 * runs at once. showSheet reads the phone and page from a new Session, so it sees whatever loading
 * stored. Tapping the number opens the dialer; tapping the page opens it through VisitLink.
 */
package f1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.shomvob_v3.R;
import com.example.shomvob_v3.Session;
import com.example.shomvob_v3.VisitLink;
import com.example.shomvob_v3.new_user_info;
import com.example.shomvob_v3.profile2;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The help-line sheet (contact_info_popup), as profile2 shows it: the phone number from the
 * session (loaded with profile2's request where missing) dials, the Facebook page opens in the browser.
 */
public class ContactDialog {
    private Context context;
    private Activity activity;

    public ContactDialog(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void show() {
        // profile2's request stores the help line in the session: where it is still missing it is loaded first.
        if (new Session(context).getCONTACT_PHONE().isEmpty()) {
            // A new new_user_info is passed because this class holds none; the lambda shows the
            // sheet when loadContactInfo calls back.
            profile2.loadContactInfo(context, new new_user_info(), () -> showSheet());
        } else {
            showSheet();
        }
    }

    private void showSheet() {
        Session session = new Session(context);
        BottomSheetDialog popUP = new BottomSheetDialog(activity, R.style.BottomSheetStyle);
        popUP.setContentView(R.layout.contact_info_popup);
        popUP.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popUP.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popUP.show();
        // Behaviour is set after show(). Not hideable means a drag down cannot dismiss it, while
        // an outside tap still cancels. Expanded, skipCollapsed and a screen-height peek keep it
        // from resting half open.
        popUP.getBehavior().setHideable(false);
        popUP.setCanceledOnTouchOutside(true);
        BottomSheetBehavior behavior = popUP.getBehavior();
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setSkipCollapsed(true);
        behavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);

        TextView phone_call = popUP.findViewById(R.id.phone);
        TextView facebook_page_visit = popUP.findViewById(R.id.fb_page);

        // The shown number and the dialed number are both read from the session; the dialer reads
        // it again at tap time.
        phone_call.setText(session.getCONTACT_PHONE());

        facebook_page_visit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page URL comes from the session; VisitLink turns a missing handler or null
                // into a toast.
                new VisitLink(context, activity, Uri.parse(session.getCONTACT_PAGE())).showUrlData();
            }
        });
        phone_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only fills in the dialer and places no call, so no call permission
                // is needed.
                activity.startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + session.getCONTACT_PHONE())));
            }
        });
    }
}
