/*
 * Shows an exit recommendation screen built from the JSON array in the "exit_push" intent extra:
 * the first element's "ad_map_url" image is loaded into the picture view, and its "ad_jump_url" is
 * kept for a tap on that picture. Each clickable view gets a tag string, and every click is first
 * handed to UiUtil.onClick before the view id picks the action. The gift and new buttons broadcast
 * a target tab to the user center, while the exit button calls the exit callback taken from
 * UnionSDK and closes the screen.
 */
package com.velvonex.darkhorse_ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.velvonex.core.UnionSDK;
import com.velvonex.core.common.constants.UnionCode;
import com.velvonex.core.interfaces.ExitCallBack;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 退出推荐页面
 */
public class ExitPushActivity extends BaseActivity implements View.OnClickListener {

    private Button mWelfareBtn, mExitGameBtn, mHotBtn;
    private ImageView mExitPushIv;
    private String mAdJumpUrl;
    /**
     * Read from the static UnionSDK.sExitInnerCallback in initView, so it holds whatever that
     * field held when the screen opened; it is used only by the exit-game button.
     */
    private ExitCallBack mExitCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariable() {
        setContentView(R.layout.darkhorse_activity_exit_push);
    }

    @Override
    protected void initView() {
        String exitPushInfo = getIntent().getStringExtra("exit_push");
        LogUtil.e("exitPushInfo = " + exitPushInfo);

        // Reports that the exit screen was opened, before any view is looked up.
        ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_out1_open", getApplicationContext()));
        mExitCallBack = UnionSDK.sExitInnerCallback;
        mWelfareBtn = (Button) findViewById(R.id.darkhorse_btn_exit_welfare);
        mExitGameBtn = (Button) findViewById(R.id.darkhorse_btn_exit_game);
        mHotBtn = (Button) findViewById(R.id.darkhorse_btn_exit_hot);
        mExitPushIv = (ImageView) findViewById(R.id.darkhorse_iv_exit);

        // Each clickable view carries its own tag string, and onClick passes the view, tag
        // included, to UiUtil.onClick.
        mWelfareBtn.setTag("sdk_out1_gift");
        mExitGameBtn.setTag("sdk_out1_out");
        mHotBtn.setTag("sdk_out1_new");
        mExitPushIv.setTag("sdk_out1_picture");

        // Only element 0 is read; an empty array, a missing key or unparsable text throws
        // JSONException, which is printed, leaving the picture unset and mAdJumpUrl unassigned.
        try {
            JSONArray exitPushArray = new JSONArray(exitPushInfo);
            String adMapUrl = exitPushArray.getJSONObject(0).getString("ad_map_url");
            mAdJumpUrl = exitPushArray.getJSONObject(0).getString("ad_jump_url");
            // fit() scales the loaded image to the ImageView's measured size.
            Picasso.with(this).load(adMapUrl).fit().into(mExitPushIv);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initListener() {
        mWelfareBtn.setOnClickListener(this);
        mExitGameBtn.setOnClickListener(this);
        mHotBtn.setOnClickListener(this);
        mExitPushIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Runs for every click, before the id comparison decides the action.
        UiUtil.onClick(this, v);
        int id = v.getId();
        if (id == mWelfareBtn.getId()) {
            sendBroadcastToUserCenter("gift");
        } else if (id == mHotBtn.getId()) {
            sendBroadcastToUserCenter("new");
        } else if (id == mExitGameBtn.getId()) {
            LogUtil.d("UnionSDK exit 退出游戏");
            // The callback runs before finish(), so the host hears about the exit while this
            // screen is still open.
            mExitCallBack.onExitGame();
            finish();
        } else if (v.getId() == mExitPushIv.getId()) {
            // Opens the link saved from element 0 of the JSON array in initView.
            UiUtil.jumpToBrowser(this, mAdJumpUrl);
        }
    }

    /**
     * 发送广播 通知用户中心跳转到指定的页签
     *
     * @param extra 需要向用户中心跳转的页签 礼包或新游
     */
    private void sendBroadcastToUserCenter(String extra) {
        Intent intent = new Intent();
        // The action string comes from UnionCode.IntentParam.getUserCenterTarget for this context,
        // so the user center's receiver has to listen for that same action.
        intent.setAction(UnionCode.IntentParam.getUserCenterTarget(this));
        // Carries either "gift" or "new", as chosen in onClick.
        intent.putExtra("target_tab", extra);
        sendBroadcast(intent);
        LogUtil.d("sendBroadcast ACITON_USER_CENTER_TARGET extra = " + extra);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
