package cn.zaltevel.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.zaltevel.social.rn.TXIMModule;

/**
 * Launcher, also opened by IM notifications: hands its intent to TXIMModule, then opens
 * MainActivity.
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TXIMModule.handleNotification(getIntent());
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
