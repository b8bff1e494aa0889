/*
 * Builds the hothouse settings page by inflating its layout, looking up its widgets and wiring
 * their clicks to members inherited from Fragment_base. The read, write and timing buttons call
 * readParam, writeParam and timming. The arrow icon toggles a popup list of IP addresses under the
 * server field, and a chosen entry is copied into that field. The code label asks for camera and
 * storage permissions before it launches the zxing scanner. The inherited view must already hold
 * the inflated layout when alterInit runs, because every findViewById goes through it.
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

public class Fragment_hothouse extends Fragment_base {
    private Button btnReadParam;
    private Button btnWriteParam;
    private Button btnTimming;
    private TextView lbBCDCode;
    private EditText txtBCDCode;
    private EditText txtServerIP;
    private ImageView img_action_down;
    /**
     * Request code passed to startActivityForResult for the scanner. The activity, not this
     * fragment, starts the scan, so the result arrives in the activity's onActivityResult rather
     * than this fragment's. MyFragmentPagerAdapter.onActivityResult can then hand it on by page
     * index.
     */
    private int REQUEST_CODE_SCAN = 111;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_hothouse, container, false);
    }

    @Override
    protected void alterInit() {
        this.setFragmentName("Fragment_hothouse");

        btnReadParam = view.findViewById(R.id.btnReadParam);
        btnWriteParam = view.findViewById(R.id.btnWriteParam);
        btnTimming = view.findViewById(R.id.btnTimming);
        lbBCDCode = view.findViewById(R.id.lbBCDCode);
        txtBCDCode = view.findViewById(R.id.txtBCDCode);
        // Disabled so the code field cannot be edited by hand.
        txtBCDCode.setEnabled(false);
        txtServerIP = view.findViewById(R.id.txtServerIP);
        img_action_down = view.findViewById(R.id.img_action_down);

        img_action_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built lazily on the first click, when txtServerIP has been laid out
                // and has a real height. Its height is one field height per IP entry, so 4
                // addresses and a 120 px field give 480 px. The height is computed only while pop
                // is null, so later changes to the list do not resize the popup.
                if (pop == null) {
                    // 初始化弹出菜单
                    pop = new PopupWindow(mRecyclerView,
                            Fragment_base.dip2px(200),
                            mIpArrayList.size() * txtServerIP.getHeight());
                    // A background drawable is set so that setOutsideTouchable lets a touch
                    // outside the popup dismiss it.
                    pop.setBackgroundDrawable(new BitmapDrawable());
                    pop.setOutsideTouchable(true);
                    pop.showAsDropDown(txtServerIP);
                } else {
                    // 正在显示则隐藏下拉菜单，反之显示
                    if (pop.isShowing()) {
                        pop.dismiss();
                    } else {
                        pop.showAsDropDown(txtServerIP);
                    }
                }

            }
        });

        mDropdownAdapter.setOnSelectedListener(new IPDropdownAdapter.OnSelectedListener() {
            @Override
            public void onclick(int i) {
                // i is the row position reported by the adapter and is used directly as an index
                // into mIpArrayList, so both must list the addresses in the same order.
                txtServerIP.setText(mIpArrayList.get(i));
                pop.dismiss();
            }
        });

        lbBCDCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera and storage are requested together. onGranted opens CaptureActivity with
                // a non-fullscreen scan frame. onDenied opens this app's system settings page and
                // shows a toast.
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
                                // NEW_TASK lets the system settings screen start in its own task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getActivity().startActivity(intent);
                                Toast.makeText(getActivity(), "没有权限无法扫描呦", Toast.LENGTH_LONG).show();
                            }
                        })
                        .start();
            }
        });
        // This must come after setOnClickListener, which marks the view clickable again. In this
        // order, touches on the label do not reach the scan listener.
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

        btnTimming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timming();
            }
        });

    }



    @Override
    public void onResume() {
        // Adds nothing to the superclass behaviour.
        super.onResume();
    }

}
