package ru.elnobex.elnobex.helper;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Connects to the MQTT broker on port 1883 of the server host set in setup "url" and subscribes
 * to new orders. Nothing is connected when no url is set.
 */
public class MqttHelper {
    private static final String TOPIC = "neworders";
    private MqttAsyncClient client;

    public MqttHelper(Context context) {
        String url = context.getSharedPreferences("setup", Context.MODE_PRIVATE).getString("url", "");
        if (url.equals("")) return;
        try {
            client = new MqttAsyncClient("tcp://" + Uri.parse(url).getHost() + ":1883",
                    MqttAsyncClient.generateClientId(), new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            // The broker keeps the subscription of this session across reconnects.
            options.setAutomaticReconnect(true);
            options.setCleanSession(false);
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    subscribe();
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e("mqtt", "connect failed", exception);
                }
            });
        } catch (MqttException e) {
            Log.e("mqtt", "connect failed", e);
        }
    }

    public void setCallback(MqttCallbackExtended callback) {
        if (client != null) client.setCallback(callback);
    }

    private void subscribe() {
        try {
            client.subscribe(TOPIC, 1);
        } catch (MqttException e) {
            Log.e("mqtt", "subscribe failed", e);
        }
    }
}
