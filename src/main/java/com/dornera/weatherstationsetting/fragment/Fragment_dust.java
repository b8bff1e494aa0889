/*
 * Dust-device settings screen on top of Fragment_base. It inflates its layout and names itself
 * "Fragment_dust", which makes the base start a silent first read and match replies to it. Its
 * buttons are wired to readParam, writeParam and timming. It also adds a dropdown that fills the
 * server-address field and a QR scanner that fills the locked code field.
 */
package com.dornera.weatherstationsetting.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dornera.weatherstationsetting.R;
import com.dornera.weatherstationsetting.adapter.IPDropdownAdapter;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.zxinglibrary.android.CaptureActivity;
import com.zxinglibrary.bean.ZxingConfig;

import java.util.List;

/**
 * 功能:粉尘的Fragment
 */
public class Fragment_dust extends Fragment_base {

    private Button btnReadParam;
    private Button btnWriteParam;
    private Button btnTimming;
    private TextView lbBCDCode;
    private EditText txtBCDCode;
    private EditText txtServerIP;
    private ImageView img_action_down;
    /**
     * Request code for the scanner; the base onActivityResult reads "codedContent" without
     * checking it.
     */
    private int REQUEST_CODE_SCAN = 111;

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dust,container,false);
    }

    @Override
    protected void alterInit() {
        // Set before anything else, since the base uses it right after alterInit returns and as
        // the prefix of every operation id.
        setFragmentName("Fragment_dust");

        btnReadParam=view.findViewById(R.id.btnReadParam);
        btnWriteParam=view.findViewById(R.id.btnWriteParam);
        btnTimming=view.findViewById(R.id.btnTimming);
        lbBCDCode = view.findViewById(R.id.lbBCDCode);
        txtBCDCode = view.findViewById(R.id.txtBCDCode);
        // The code field starts locked; only readParam unlocks it, when the field holds the unlock
        // value.
        txtBCDCode.setEnabled(false);
        txtServerIP = view.findViewById(R.id.txtServerIP);
        img_action_down=view.findViewById(R.id.img_action_down);

        img_action_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built on the first tap, with a height equal to the number of hosts
                // times the field's current height. Example: 8 hosts at 120 px give 960 px. Later
                // taps toggle it.
                if (pop == null) {
                    pop = new PopupWindow(mRecyclerView, dip2px(200),
                            mIpArrayList.size() * txtServerIP.getHeight());
                    // A background drawable is set alongside setOutsideTouchable so that touching
                    // outside the popup dismisses it.
                    pop.setBackgroundDrawable(new BitmapDrawable());
                    pop.setOutsideTouchable(true);
                    pop.showAsDropDown(txtServerIP);
                } else if (pop.isShowing()) {
                    pop.dismiss();
                } else {
                    pop.showAsDropDown(txtServerIP);
                }
            }
        });
        mDropdownAdapter.setOnSelectedListener(new IPDropdownAdapter.OnSelectedListener() {
            @Override
            public void onclick(int position) {
                // pop is non-null here because the list is only visible inside the popup.
                txtServerIP.setText(mIpArrayList.get(position));
                pop.dismiss();
            }
        });


        lbBCDCode.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // With camera and storage granted, the scanner opens in non-fullscreen mode. When
                // they are denied, the app's system settings page opens along with a toast.
                AndPermission.with(getActivity())
                        .permission("android.permission.CAMERA","android.permission.READ_EXTERNAL_STORAGE")
                        .onGranted(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {

                                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                                ZxingConfig config = new ZxingConfig();
                                config.setFullScreenScan(false);
                                intent.putExtra("zxingConfig", config);
                                getActivity().startActivityForResult(intent, REQUEST_CODE_SCAN);
                            }
                        })
                        .onDenied(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                Uri packageURI = Uri.parse("package:" + getActivity().getPackageName());
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getActivity().startActivity(intent);
                                Toast.makeText(getActivity(),"没有权限无法扫描呦",Toast.LENGTH_LONG).show();
                            }
                        }).start();


            }
        });
        // The label stays unclickable until readParam finds the unlock value, matching the
        // disabled field.
        lbBCDCode.setClickable(false);


        //绑定召唤参数方法
        btnReadParam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button starts one base request, which reports its outcome in a dialog.
                readParam();
            }
        });

        //绑定写参数方法
        btnWriteParam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeParam();
            }
        });

        //绑定对时方法
        btnTimming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timming();
            }
        });
    }
}
