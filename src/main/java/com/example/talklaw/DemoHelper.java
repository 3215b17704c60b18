package com.example.talklaw;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.easemob.chat.EMChat;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.model.EaseNotifier;

public class DemoHelper {
    /**
     * application context
     */
    private Context appContext;
    private LocalBroadcastManager broadcastManager;
    private EaseUI easeUI;

    private static DemoHelper instance = null;

    /**
     * singleton pattern
     */
    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    public EaseNotifier getNotifier(){
        return easeUI.getNotifier();
    }

    /**
     * init helper
     *
     * @param context application context
     */
    public void init(Context context) {
	    // only set up the helper once EaseUI has been initialised
	    if (EaseUI.getInstance().init(context)) {
	        appContext = context;

	        //debug mode, you'd better set it to false, if you want release your App officially.
	        EMChat.getInstance().setDebugMode(true);

	        easeUI  =EaseUI.getInstance();

	        broadcastManager = LocalBroadcastManager.getInstance(appContext);
	    }
    }
}
