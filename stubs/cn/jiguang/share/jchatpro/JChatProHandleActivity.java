// Stand-in for JShare's JChatProHandleActivity (JChat share servers): the activity JChat opens to hand a share back; there is no JChat here, so it only closes.
package cn.jiguang.share.jchatpro;

import android.app.Activity;
import android.os.Bundle;

public class JChatProHandleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
