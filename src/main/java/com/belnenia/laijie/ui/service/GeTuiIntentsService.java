/*
 * Push-service callback that turns pass-through messages into app actions. Each payload is read as
 * JSON into a NoticeMsg. Type 1 posts a system notification that opens MainActivity, and also an
 * EventBus event with tag 1001. Type 2 compares login times and shows the logged-in-elsewhere
 * screen. The remaining callbacks only log or do nothing.
 */
package com.belnenia.laijie.ui.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.belnenia.klog.KLog;
import com.belnenia.laijie.AppContext;
import com.belnenia.laijie.entity.resulte.NoticeMsg;
import com.belnenia.laijie.entity.resulte.User;
import com.belnenia.laijie.ui.LoginOtherDeviceActivity;
import com.belnenia.laijie.ui.MainActivity;
import com.belnenia.laijie.utils.NotificationUtils;

import java.util.Random;

import org.simple.eventbus.EventBus;

/**
 * 继承 GTIntentService 接收来自个推的消息, 所有消息在线程中回调, 如果注册了该服务, 则务必要在 AndroidManifest中声明, 否则无法接受消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class GeTuiIntentsService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        KLog.d("getui","onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        if (payload != null) {
            // Payload bytes are decoded with the platform default charset.
            String json = new String(payload);
            KLog.w(json);
            // Any failure while parsing or handling a message, such as malformed JSON, is caught
            // here, and only its message is logged under the getui tag.
            try {
                NoticeMsg noticeMsg = JSON.parseObject(json,NoticeMsg.class);
                //type 1:服务器推送的通知
                if(noticeMsg.getType().equals("1")) {
                    // A random id is used so that a new notification normally gets its own slot
                    // instead of replacing an earlier one with the same id.
                    int notifyId = new Random().nextInt();
                    Intent intent = new Intent();
                    intent.setClass(context, MainActivity.class); // 接收透传消息后，点击通知打开 MainActivity
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("ACTION_NOTICE");
                    // The raw JSON travels in the payload extra of the ACTION_NOTICE intent that
                    // the notification opens.
                    intent.putExtra("payload", new String(payload));

                    // The event carries the string GeTuiIntentsService under tag 1001 and is
                    // posted before the notification is built.
                    EventBus.getDefault().post("GeTuiIntentsService", "1001");

                    PendingIntent pIntent = PendingIntent.getActivity(context, 1, intent,PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationUtils.createNotification(context,noticeMsg.getUtitle(), noticeMsg.getUcontent(), pIntent, notifyId);

                } else if (noticeMsg.getType().equals("2")){ //type 2：帐号在其他设备上登陆了
                    User user = AppContext.getInstance().getUser_2();
                    // The other-device screen opens only when the stored user has a login time and
                    // the pushed one differs. For example, stored 10:00 and pushed 10:05 shows it,
                    // while equal times or an empty stored time do nothing.
                    if(!TextUtils.isEmpty(user.getLogintime()) && !noticeMsg.getLogintime().equals(AppContext.getInstance().getUser_2().getLogintime())){
                        LoginOtherDeviceActivity.show(GeTuiIntentsService.this);
                    }
                }
            } catch (Exception e) {
                KLog.e("getui",e.getMessage());
            }
        } else {
            KLog.d("getui","payload == null");
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        KLog.d("getui","clientid=" + clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {

    }

}
