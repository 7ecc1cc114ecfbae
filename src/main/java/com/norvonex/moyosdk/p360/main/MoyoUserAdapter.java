/*
 * Adapts a list of MoyoUser objects for display, rendering each row from the list_user_item layout
 * with the user's toString text in user_data_text_view.
 */
package com.norvonex.moyosdk.p360.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvonex.moyosdk.common.moyodata.MoyoUser;
import com.norvonex.moyosdk.p360.R;

import java.util.List;

class MoyoUserAdapter extends ArrayAdapter<MoyoUser> {

    private List<MoyoUser> mUserList;

    public MoyoUserAdapter(Context context, List<MoyoUser> objects) {
        super(context, R.layout.list_user_item, R.id.user_data_text_view, objects);

        mUserList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base getView reuses convertView when one is given and otherwise inflates
        // list_user_item.
        View itemView = super.getView(position, convertView, parent);

        TextView userDataTextView = (TextView) itemView.findViewById(R.id.user_data_text_view);
        // mUserList is the same list handed to the superclass, so position picks the same user the
        // base adapter used; the text is then set explicitly from toString.
        userDataTextView.setText(mUserList.get(position).toString());

        return itemView;
    }
}
