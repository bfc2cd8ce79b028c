/*
 * Edits one profile field named by intent extras, which also give the page title, the maximum
 * length and the starting text. On save, text equal to the starting value just closes the screen.
 * Otherwise a progress dialog is shown and the update is sent through BasicUtils with no callback.
 * Completion arrives as a ProfilesUpdateEvent, which dismisses the dialog and finishes.
 */
package com.calralin.christiandating.basic.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.calralin.christiandating.R;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.ixrovio.dating.basic.utils.BasicUtils;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.dialog.CustomProgressDialog;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.ProfilesUpdateEvent;

/**
 * 自定义Field编辑页面
 */
@Layout(layout = "activity_profile_field_edit")
public class EditFieldActivity extends PluginManagerActivity{

    @BindView
    private EditText etContent;

    private String titleStr;
    /**
     * The default of 300 stays when the extras are missing or have no length.
     */
    private int maxLength = 300; // limit string length
    private String desc;
    private String profileField;
    private CustomProgressDialog progressDialog;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile_edit, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_save);
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = etContent.getText().toString();
                // The comparison uses desc as given. If desc is null and the field is left empty,
                // "" does not equal null, so an update is still sent.
                if(value.equals(desc)){
                    finish();
                }else {
                    if(progressDialog!= null){
                        progressDialog.show();
                    }
                    // No callback is passed, so the screen closes only when onProfileFieldUpdated
                    // receives the bus event.
                    BasicUtils.httpUpdateProfiles(profileField,value,null);
                }
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void getExtraData() {
        Intent intent = getIntent();
        // Returning early leaves the field, title and desc null, and maxLength at 300.
        if(intent == null || intent.getExtras() == null) return;
        Bundle bundle = intent.getExtras();
        profileField = bundle.getString("extra_profile_field");
        titleStr = bundle.getString("extra_page_title");
        maxLength = bundle.getInt("extra_max_length", 300);
        desc = bundle.getString("extra_desc");
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(titleStr);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // The filter stops input beyond maxLength characters, including pasted text.
        etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        if(!TextUtils.isEmpty(desc)){
            etContent.setText(desc);
        }

        progressDialog = new CustomProgressDialog(mContext);

        // The check prevents a second registration if initUI runs again.
        if(!BusProvider.getInstance().isRegistered(this)){
            BusProvider.getInstance().register(this);
        }
    }

    @Subscribe
    public void onProfileFieldUpdated(ProfilesUpdateEvent event){
        if(progressDialog!= null){
            progressDialog.dismiss();
        }
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(BusProvider.getInstance().isRegistered(this)){
            BusProvider.getInstance().unregister(this);
        }
    }


}
