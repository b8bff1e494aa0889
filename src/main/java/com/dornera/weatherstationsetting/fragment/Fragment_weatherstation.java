/*
 * Builds the weather station settings page with the same wiring as Fragment_hothouse, using its
 * own layout and fragment name. It looks up widgets through the inherited view, sends the read,
 * write and timing buttons to readParam, writeParam and timming, and lets the arrow icon show or
 * hide a popup of server IPs sized from mIpArrayList. The code label is set up to request camera
 * and storage permissions and then launch the zxing scanner. alterInit depends on view,
 * mRecyclerView, mIpArrayList and mDropdownAdapter from Fragment_base being ready before it runs.
 */
package com.dornera.weatherstationsetting.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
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

public class Fragment_weatherstation extends Fragment_base {
    private Button btnReadParam;
    private Button btnWriteParam;
    private Button btnTimming;
    private TextView lbBCDCode;
    private EditText txtBCDCode;
    private EditText txtServerIP;
    private ImageView img_action_down;

    /**
     * Request code for the scan. Because getActivity() starts the scan, the result is delivered to
     * the activity's onActivityResult. From there it can be routed to this page through
     * MyFragmentPagerAdapter.onActivityResult with index 2.
     */
    private int REQUEST_CODE_SCAN=111;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is returned unattached; the fragment framework places it into container.
        return inflater.inflate(R.layout.fragment_weatherstation, container, false);
    }

    @Override
    protected void alterInit() {
        this.setFragmentName("Fragment_weatherstation");

        btnReadParam = view.findViewById(R.id.btnReadParam);
        btnWriteParam = view.findViewById(R.id.btnWriteParam);
        btnTimming = view.findViewById(R.id.btnTimming);
        lbBCDCode = view.findViewById(R.id.lbBCDCode);
        txtBCDCode = view.findViewById(R.id.txtBCDCode);
        // Disabled so the code field cannot be typed into.
        txtBCDCode.setEnabled(false);
        txtServerIP = view.findViewById(R.id.txtServerIP);
        img_action_down = view.findViewById(R.id.img_action_down);

        img_action_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creation waits for a click so that txtServerIP has a measured height. The popup
                // is 200 dp wide and the entry count times the field height tall; for example, 3
                // entries and a 100 px field give 300 px. An empty list gives a zero-height popup.
                // Once pop exists, its size is not recomputed.
                if(pop==null){
                    // 初始化弹出菜单
                    pop=new PopupWindow(mRecyclerView,
                            Fragment_base.dip2px(200),
                            mIpArrayList.size() * txtServerIP.getHeight());
                    // Without a background drawable, setOutsideTouchable would not close the popup
                    // on outside touches.
                    pop.setBackgroundDrawable(new BitmapDrawable());
                    pop.setOutsideTouchable(true);
                    pop.showAsDropDown(txtServerIP);
                }else {
                    // 正在显示则隐藏下拉菜单，反之显示
                    if(pop.isShowing()){
                            pop.dismiss();
                    }else {
                        pop.showAsDropDown(txtServerIP);
                    }
                }

            }
        });

        mDropdownAdapter.setOnSelectedListener(new IPDropdownAdapter.OnSelectedListener() {
            @Override
            public void onclick(int i) {
                // The adapter's row position indexes mIpArrayList directly, so both must stay in
                // the same order.
                txtServerIP.setText(mIpArrayList.get(i));
                pop.dismiss();
            }
        });

        lbBCDCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On grant, CaptureActivity opens with a config that turns off full-screen
                // scanning. On denial, the app details settings page opens and a toast explains
                // that scanning needs the permissions.
                AndPermission.with(getActivity())
                        .permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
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
                                Uri uri = Uri.parse("package:" + getActivity().getPackageName());
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                                // NEW_TASK starts the settings screen in its own task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getActivity().startActivity(intent);
                                Toast.makeText(getActivity(), "没有权限无法扫描呦", Toast.LENGTH_LONG).show();
                            }
                        })
                        .start();
            }
        });
        // setOnClickListener had set the label clickable, so this call has to follow it. In this
        // order, taps on the label do not run the scan listener.
        lbBCDCode.setClickable(false);//扫码标签不可点击

        btnReadParam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readParam();
            }
        });

        btnWriteParam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeParam();
            }
        });
        // Each button only calls the matching Fragment_base method; any reading, writing or timing
        // work happens there.
        btnTimming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timming();
            }
        });
    }
}
