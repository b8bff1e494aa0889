/*
 * Base screen for setting a device's parameters over UDP, where every tagged input view stands for
 * the parameter whose numeric id is its tag. Subclasses supply the layout through initView and
 * their wiring through alterInit. readParam and firstReadParam request the tagged ids in batches
 * of 20. The shared listener binds each ReadParamAck to the views and records the read values in
 * paramMap, and writeParam later sends only the values that differ from it. Each request carries
 * an operation id prefixed with fragmentName, and replies are handled only when their id starts
 * with that prefix. A 3000 ms timer then compares the last sent id with the last received one to
 * report failure.
 */
package com.dornera.weatherstationsetting.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dornera.weatherstationsetting.R;
import com.dornera.weatherstationsetting.adapter.IPDropdownAdapter;
import com.dornera.weatherstationsetting.model.DeviceParam;
import com.dornera.weatherstationsetting.model.DictManager;
import com.dornera.weatherstationsetting.net.IDataListener;
import com.dornera.weatherstationsetting.net.UdpHelper;
import com.dornera.weatherstationsetting.protocol.Commands;
import com.dornera.weatherstationsetting.protocol.ReadParamAck;
import com.dornera.weatherstationsetting.protocol.TimingAck;
import com.dornera.weatherstationsetting.protocol.WriteParamAck;
import com.dornera.weatherstationsetting.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public abstract class Fragment_base extends Fragment {

    private final String UNLOCK_CODE="ffffffff";
    /**
     * Parameter id to the value last read from the device, filled only by receiveParamData; its
     * keys are the only parameters writeParam can send, so a parameter never read is never
     * written.
     */
    private Map<Integer,String> paramMap=new HashMap<>();
    /**
     *  服务器IP集合
     */
    protected ArrayList<String> mIpArrayList;
    /**
     *  服务器IP下拉菜单适配器
     */
    protected IPDropdownAdapter mDropdownAdapter;
    /**
     *  服务器IP下拉菜单
     */
    protected RecyclerView mRecyclerView;
    /**
     *  服务器IP下拉菜单弹窗
     */
    protected PopupWindow pop;
    /**
     * Root returned by initView; every lookup by tag or id goes through it, so it must be set
     * before alterInit and before any reply arrives.
     */
    protected View view;

    /**
     * 窗体名称，作为操作ID的前缀
     */
    private String fragmentName;

    /**
     * UDP通信的操作ID
     */
    private String optid="";

    /**
     * 接收到的操作ID
     */
    private String optId_receive="";

    /**
     * 参数读取总数
     */
    private int paramTotalCount=0;

    /**
     * 参数读取计数
     */
    private int paramCurrCount=0;

    /**
     * The counters are reached through the fragment's lock because readParam resets them while
     * receiveParamData adds to them from the listener.
     */
    private synchronized int getParamTotalCount() {
        return paramTotalCount;
    }

    private synchronized void setParamTotalCount(int value) {
        this.paramTotalCount = value;
    }

    private synchronized int getParamCurrCount() {
        return paramCurrCount;
    }

    private synchronized void setParamCurrCount(int value) {
        this.paramCurrCount = value;
    }

    /**
     * 是否显示参数回读的消息
     */
    private Boolean showReadParamMsg=true;

    /**
     * 是否已完成参数召唤
     */
    private Boolean isParamCalled = false;

    /**
     * 递归获取view中所有带tag的子view
     */
    private List<View> getAllChildViews(View view, boolean determineTag) {
        // Depth-first walk that collects every descendant with a non-null tag, in layout order,
        // but never the root itself.
        List<View> allchildren = new ArrayList<View>();
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            for (int i = 0; i < vp.getChildCount(); i++) {
                View viewchild = vp.getChildAt(i);
                if(viewchild.getTag() != null) {
                    allchildren.add(viewchild);
                }
                // The walk also descends into tagged views, so a tagged group and its tagged
                // children are all returned.
                allchildren.addAll(getAllChildViews(viewchild, determineTag));
            }
        }
        return allchildren;
    }

    /**
     * 从界面读取参数字典中所有参数的值
     */
    private List<DeviceParam> getDeviceParamListFromView(){
        // Unlike getChangedParamListFromView, values are set on the objects the dictionary
        // returns, without cloning them first.
        List<DeviceParam> paramList = new ArrayList<>();
        List<DeviceParam> deviceParamCollection = DictManager.getInstance().getAllParamters();
        for(DeviceParam param:deviceParamCollection){
            View paramView= view.findViewWithTag(param.getId().toString());
            if(paramView!=null) {
                try {
                    if (paramView instanceof EditText) {
                        String val = ((EditText) paramView).getText().toString();
                        if(TextUtils.isEmpty(val)) val="";
                        param.setValue(val);
                    } else if (paramView instanceof CheckBox) {
                        // Checked maps to "1" and unchecked to "0", the same encoding
                        // setDeviceParamListToView reads back.
                        String val = ((CheckBox) paramView).isChecked() ? "1" : "0";
                        param.setValue(val);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                // A tagged view that is neither EditText nor CheckBox still adds its parameter,
                // with the value left as it was.
                paramList.add(param);
            }
        }
        return paramList;
    }

    /**
     * 获取界面上改动过的参数集合
     */
    private List<DeviceParam> getChangedParamListFromView(){
        List<DeviceParam> paramList = new ArrayList<>();
        Set<Integer> keys = paramMap.keySet();
        for(Integer id:keys){
            // Ids missing from the dictionary are skipped; the clone receives the view's value.
            DeviceParam param=DictManager.getInstance().getDeviceParam(id);
            if(param==null) continue;
            param = param.clone();
            View paramView= view.findViewWithTag(param.getId().toString());
            if(paramView!=null) {
                String val="";
                try {
                    if (paramView instanceof EditText) {
                        val = ((EditText) paramView).getText().toString();
                        if(TextUtils.isEmpty(val)) val="";
                    } else if (paramView instanceof CheckBox) {
                        val = ((CheckBox) paramView).isChecked() ? "1" : "0";
                    } else {
                        // Other view types yield "", which means an ordinary id is never sent from
                        // them.
                        val="";
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                // Ids 2030, 2031 and 2032 are sent whenever they differ from the read value, even
                // when blank, so clearing one writes an empty value. For any other id a blank
                // field is skipped. Example: 2031 read as "5" and then cleared is sent with "",
                // while id 100 read as "5" and cleared is not sent.
                if (id == 2030 || id == 2031 || id == 2032) { // 必须写
                    // The comparison ignores case, so "AB" after reading "ab" counts as unchanged.
                    if (!val.equalsIgnoreCase(paramMap.get(id))) {
                        param.setValue(val);
                        paramList.add(param);
                    }
                } else {
                    if (!StringUtils.isBlank(val) && !val.equalsIgnoreCase(paramMap.get(id))) {
                        param.setValue(val);
                        paramList.add(param);
                    }
                }
            }
        }

        return paramList;
    }


    /**
     * 将数据绑定到界面上
     */
    private void setDeviceParamListToView(ReadParamAck readParamAck){
        // Only parameters in the ack that have a view tagged with their id are updated; an
        // exception on one parameter is caught so the rest still bind.
        List<DeviceParam> paramList = readParamAck.paramList;
        for(DeviceParam param:paramList){
            try {
                View paramView = view.findViewWithTag(param.getId().toString());
                if (paramView == null) continue;
                if (paramView instanceof EditText) {
                    ((EditText) paramView).setText(param.getValue());
                } else if (paramView instanceof CheckBox) {
                    ((CheckBox) paramView).setChecked(param.getValue().equalsIgnoreCase("1"));
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each callback ignores blank ids and ids that do not start with fragmentName, so replies to
     * other fragments' requests leave this screen alone. Storing optId_receive is what the 3000 ms
     * timers compare against.
     */
    private IDataListener listener=new IDataListener() {
        @Override
        public void receiveWriteParamAck(WriteParamAck ack,String optId) {
            TextView lbBCDCode = view.findViewById(R.id.lbBCDCode);
            EditText txtBCDCode = view.findViewById(R.id.txtBCDCode);
            if (StringUtils.isBlank(optId)) return;
            if (optId.startsWith(fragmentName)) {
                optId_receive = optId;
                new Message().execute("下载参数成功");
                // After a successful write the code field is locked again and loses its scanner
                // icon, like the locked branch of readParam; view.post runs this on the UI thread.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        lbBCDCode.setClickable(false);
                        lbBCDCode.setCompoundDrawables(null,null,null,null);
                        txtBCDCode.setEnabled(false);
                    }
                });
            }
        }

        @Override
        public void receiveTimmingAck(TimingAck ack,String optId) {
            if (StringUtils.isBlank(optId)) return;
            if (optId.startsWith(fragmentName)) {
                optId_receive = optId;
                new Message().execute("校时成功");
            }
        }

        @Override
        public void receiveParamData(ReadParamAck ack,String optId) {
            if(StringUtils.isBlank(optId)) return;
            if (optId.startsWith(fragmentName)) {
                optId_receive=optId;
                // The read values are recorded first so a later writeParam compares against them.
                for(DeviceParam param:ack.getParamList()){
                    paramMap.put(param.getId(),param.getValue());
                }
                new AsyncLoadData().execute(ack);
                // Counts received parameters across batches. Example: 45 tagged views give
                // requests of 20, 20 and 5, and once 45 have arrived the read counts as complete.
                // The success dialog appears only for readParam.
                setParamCurrCount(getParamCurrCount()+ack.getParamList().size());
                if(getParamCurrCount()>=getParamTotalCount()){
                    // Once set, setUserVisibleHint stops triggering firstReadParam.
                    isParamCalled=true;
                    if(showReadParamMsg) {
                        new Message().execute("召唤参数成功");
                    }
                }
            }
        }

    };

    /**
     * 内容加载后台类
     */
    private class AsyncLoadData extends AsyncTask<ReadParamAck, Object, ReadParamAck> {

        @Override
        protected ReadParamAck doInBackground(ReadParamAck... params) {
            // Passes the ack through unchanged; onPostExecute, which AsyncTask runs on the UI
            // thread, does the binding.
            return params[0];
        }

        @Override
        protected void onPostExecute(ReadParamAck result) {
            setDeviceParamListToView(result);
        }
    }

    /**
     * 消息提示类
     */
    private class Message extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(String... params) {
            // Passes the text through so the dialog is built in onPostExecute on the UI thread,
            // since callers include listener and timer threads.
            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            new AlertDialog.Builder(getActivity()).setMessage(result)
                    .setPositiveButton("确定", null).show();
        }
    }

    /**
     * 写参数方法
     */
    protected synchronized void writeParam(){
        EditText editText=view.findViewById(R.id.txtBCDCode);
        // The code must parse as an integer from 10000000 to 99999999, which is exactly 8 digits
        // without a leading zero. Example: "01234567" parses to 1234567, which is below the range,
        // so the hint is shown.
        if (TextUtils.isEmpty(editText.getText().toString().trim())||!StringUtils.isInteger(editText.getText().toString().trim())) {
            showHint();
            return;
        }
        if (Integer.parseInt(editText.getText().toString().trim())<10000000||Integer.parseInt(editText.getText().toString().trim())>99999999) {
            showHint();
            return;
        }
        // The ",showmsg," part follows the prefix, so the reply still passes the listener's
        // startsWith check.
        optid=fragmentName+",showmsg,"+ UUID.randomUUID().toString().replaceAll("-","");
        List<DeviceParam> paramList = getChangedParamListFromView();
        // Nothing is sent when no field differs from its read value, which also holds before any
        // read has completed.
        if(paramList.size()<=0){
            new Message().execute("参数未改动");
            return;
        }
        for(DeviceParam param:paramList){
            // A value that its type cannot encode is refused, so no 0 goes out in its place.
            if(DictManager.getInstance().getBytes(param)==null){
                new Message().execute("下载参数失败");
                return;
            }
        }
        // All changed parameters go out in one WriteParam command, without batching.
        UdpHelper.getInstance().sendData(Commands.WriteParam(paramList),optid);

        // After 3000 ms, failure is reported when the last received id differs from optid. Because
        // optid is a field, any request made in between replaces it, and the check then applies to
        // that newer request.
        Timer timer= new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer's thread ends with this one check.
                timer.cancel();
                if(!optid.equalsIgnoreCase(optId_receive)){
                    new Message().execute("下载参数失败");
                }
            }
        },3000);
    }

    /**
     * 召唤参数方法
     */
    protected synchronized void readParam(){
        // Tags are parsed as short ids, so "2030" becomes 2030; non-numeric tags and values
        // outside the short range are skipped silently.
        List<View> views = getAllChildViews(view,true);
        List<Short> callParamList = new ArrayList<>();
        for(View view : views){
            try {
                callParamList.add(Short.parseShort(view.getTag().toString()));
            }catch (Exception ex){

            }
        }
        // The total is fixed before sending, and the count is reset, so the listener detects
        // completion of this read.
        setParamTotalCount(callParamList.size());
        setParamCurrCount(0);
        showReadParamMsg=true;
        List<Short> currCallParamList = new ArrayList<>();
        for(Short paramId:callParamList){
            currCallParamList.add(paramId);
            // Each full batch of 20 gets its own optid, followed by a 200 ms pause on the calling
            // thread before the next batch.
            if(currCallParamList.size()>=20){
                try {
                    optid=fragmentName+UUID.randomUUID().toString().replaceAll("-","");
                    UdpHelper.getInstance().sendData(Commands.CallParam(currCallParamList),optid);
                    currCallParamList.clear();
                    Thread.sleep(200);
                }catch (Exception ex){

                }
            }
        }
        // The remainder goes out after the loop; when the count is a multiple of 20, including 0,
        // this last request carries an empty list.
        optid=fragmentName+UUID.randomUUID().toString().replaceAll("-","");
        UdpHelper.getInstance().sendData(Commands.CallParam(currCallParamList),optid);
        Timer timer= new Timer();
        // Only the final batch's optid is checked, so a reply to it counts as success even if
        // earlier batches got none.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                if(!optid.equalsIgnoreCase(optId_receive)){
                    new Message().execute("读取参数失败");
                }
            }
        },3000);
        // The lock state follows the field's current text at once, before any reply arrives.
        TextView lbBCDCode = view.findViewById(R.id.lbBCDCode);
        EditText txtBCDCode = view.findViewById(R.id.txtBCDCode);
        // The code field may be edited or scanned only while it holds the value in UNLOCK_CODE;
        // otherwise it stays locked.
        if(UNLOCK_CODE.equals(txtBCDCode.getText().toString().trim())){
            lbBCDCode.setClickable(true);
            Drawable img = getResources().getDrawable(R.drawable.ic_baseline_qr_code_scanner_24);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            lbBCDCode.setCompoundDrawables(null,null,img,null);
            txtBCDCode.setEnabled(true);
        }else{
            lbBCDCode.setClickable(false);
            lbBCDCode.setCompoundDrawables(null,null,null,null);
            txtBCDCode.setEnabled(false);
        }
    }

    /**
     * 首次读取参数
     */
    protected synchronized void firstReadParam(){
        // Same batching as readParam, but with showReadParamMsg false and no timeout timer, so the
        // first load shows neither success nor failure.
        List<View> views = getAllChildViews(view,true);
        List<Short> callParamList = new ArrayList<>();
        for(View view : views){
            try {
                callParamList.add(Short.parseShort(view.getTag().toString()));
            }catch (Exception ex){

            }
        }
        setParamTotalCount(callParamList.size());
        setParamCurrCount(0);
        showReadParamMsg=false;
        List<Short> currCallParamList = new ArrayList<>();
        for(Short paramId:callParamList){
            currCallParamList.add(paramId);
            if(currCallParamList.size()>=20){
                try {
                    optid=fragmentName+UUID.randomUUID().toString().replaceAll("-","");
                    UdpHelper.getInstance().sendData(Commands.CallParam(currCallParamList),optid);
                    currCallParamList.clear();
                    Thread.sleep(200);
                }catch (Exception ex){

                }
            }
        }
        optid=fragmentName+UUID.randomUUID().toString().replaceAll("-","");
        UdpHelper.getInstance().sendData(Commands.CallParam(currCallParamList),optid);
    }

    /**
     * 设置窗体名称
     * @param fragmentName 窗体名称
     */
    protected void setFragmentName(String fragmentName){
        // Must be set before any request, since it prefixes every operation id and onCreateView
        // checks it right after alterInit.
        this.fragmentName=fragmentName;
    }

    /**
     * 校时方法
     */
    protected synchronized void timming(){
        // Single request; success arrives through receiveTimmingAck, and failure is reported by
        // the timer.
        optid = fragmentName+ UUID.randomUUID().toString().replaceAll("-","");
        UdpHelper.getInstance().sendData(Commands.timming(),optid);

        Timer timer= new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                if(!optid.equalsIgnoreCase(optId_receive)){
                    new Message().execute("校时失败");
                }
            }
        },3000);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run first to set view, and initIPDropdownData must run before alterInit
        // because subclass wiring uses mDropdownAdapter.
        view=initView(inflater,container,savedInstanceState);

        initIPDropdownData();
        alterInit();

        //加载数据监听器
        UdpHelper.getInstance().removeDataListener(listener);
        // Removing before adding keeps a recreated view from registering the listener twice.
        UdpHelper.getInstance().addDataListener(listener);

        if(!StringUtils.isBlank(fragmentName)){
            // Only the "Fragment_dust" name starts a silent first read here.
            if("Fragment_dust".equalsIgnoreCase(fragmentName)){
                firstReadParam();
            }
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // The listener goes with the view it updates; onCreateView adds it again.
        UdpHelper.getInstance().removeDataListener(listener);
        super.onDestroyView();
    }

    /**
     * 预留初始化方法
     */
    protected void alterInit(){

    }

    /**
     * 预留初始化view
     */
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        // The default returns null, so a subclass must override this, because every later lookup
        // goes through view.
        return null;
    }

    /**
     * 初始化IP地址下拉
     */
    protected void initIPDropdownData(){
        // Fixed list of server hosts; its size also sets the popup height in Fragment_dust.
        mIpArrayList = new ArrayList<>();
        mIpArrayList.add("dust.server-a.example");
        mIpArrayList.add("iot.server-a.example");
        mIpArrayList.add("app.server-a.example");
        mIpArrayList.add("yy.server-a.example");
        mIpArrayList.add("hj.server-a.example");
        mIpArrayList.add("dust.server-b.example");
        mIpArrayList.add("hj.server-b.example");
        mIpArrayList.add("cq.server-a.example");
        mRecyclerView = new RecyclerView(getActivity());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mDropdownAdapter = new IPDropdownAdapter(getActivity(), mIpArrayList);
        mRecyclerView.setAdapter(mDropdownAdapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Repeats the silent first read each time the fragment becomes visible, until a full read
        // has completed.
        if(isVisibleToUser){//当前用户可见
            if(!isParamCalled){//如果参数未初始化过
                firstReadParam();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of the scanner returns no data and leaves the field as it was.
        if(data==null) return;
        EditText txtBCDCode = view.findViewById(R.id.txtBCDCode);
        // An empty "codedContent" gives a toast, a value out of the 8-digit range gives the hint,
        // a valid value fills the field, and a non-integer text does nothing. requestCode is not
        // checked.
        if(TextUtils.isEmpty(data.getStringExtra("codedContent"))){
            Toast.makeText(getActivity(),"识别码有误请更换",Toast.LENGTH_SHORT).show();
        }else if(StringUtils.isInteger(data.getStringExtra("codedContent"))){
            if(Integer.parseInt(data.getStringExtra("codedContent"))<10000000||Integer.parseInt(data.getStringExtra("codedContent"))>99999999){
                showHint();
            }else{
                txtBCDCode.setText(data.getStringExtra("codedContent"));
            }
        }
    }

    private void showHint(){
        // Shared error for an invalid 8-digit terminal address, from both writeParam and the scan
        // result.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示!");
        builder.setMessage("终端地址不符合8位地址码规范，请修改")
                .setCancelable(true)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * dp 转 px
     * @param dpValue dp值
     * @return 对应的 px 值
     */
    public static int dip2px(float dpValue) {
        // Uses the system display density and rounds by adding 0.5 before truncating. Example: 10
        // dp at density 1.5 gives 15.5, which becomes 15.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
