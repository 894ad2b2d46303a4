package com.example.game;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.PayOrderInfo;

/**
 * 示例游戏：初始化、登录、支付、注销都经过 BDGameSDK
 */
public class GameActivity extends Activity {
    public static final int APP_ID = 1001;
    public static final String APP_KEY = "example-app-key";

    TextView status;
    Button initButton;
    Button loginButton;
    Button payButton;
    Button logoutButton;
    int lastCode = Integer.MIN_VALUE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(this);
        initButton = button(root, "初始化");
        loginButton = button(root, "登录");
        payButton = button(root, "支付 1 元");
        logoutButton = button(root, "注销");
        root.addView(status);
        setContentView(root);

        initButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BDGameSDK.init(GameActivity.this, APP_ID, APP_KEY, BDPlatformSetting.Domain.DOMAIN_ONLINE,
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, report("初始化"));
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BDGameSDK.login(GameActivity.this, report("登录"));
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayOrderInfo order = new PayOrderInfo();
                order.setCooperatorOrderSerial("game-" + System.currentTimeMillis());
                order.setProductName("金币");
                order.setTotalPriceCent(100);
                order.setRatio(10);
                order.setCpUid(BDGameSDK.getLoginUid());
                BDGameSDK.pay(GameActivity.this, order, GameActivity.this.<Object>report("支付"));
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BDGameSDK.logout();
                status.setText("已注销");
            }
        });
    }

    private Button button(LinearLayout root, String text) {
        Button b = new Button(this);
        b.setText(text);
        root.addView(b);
        return b;
    }

    private <T> ICallback<T> report(final String what) {
        return new ICallback<T>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, T data) {
                lastCode = resultCode;
                BDPlatformUser user = BDGameSDK.getLoginUser(GameActivity.this);
                status.setText(what + ": " + resultCode + " " + (resultDesc == null ? "" : resultDesc)
                        + (user == null ? "" : " (" + user.getDisplayName() + ")"));
            }
        };
    }
}
