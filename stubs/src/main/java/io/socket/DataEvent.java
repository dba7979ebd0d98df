// Stand-in for the Pomelo client: one push, the whole pushed object {route, body}.
package io.socket;

import org.json.JSONObject;

import java.util.EventObject;

public class DataEvent extends EventObject {
    private final JSONObject message;

    public DataEvent(Object source, JSONObject message) {
        super(source);
        this.message = message;
    }

    public JSONObject getMessage() {
        return message;
    }
}
