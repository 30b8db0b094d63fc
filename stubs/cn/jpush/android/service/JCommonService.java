// Stand-in for JCore's JCommonService (push servers): the service an app extends to keep JCore's connection; nothing to connect to here.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
