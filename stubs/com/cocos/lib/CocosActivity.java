// Stand-in for the Cocos Creator engine's activity (no engine here): a plain Activity, no game surface is rendered.
package com.cocos.lib;

import android.app.Activity;

public class CocosActivity extends Activity {
}
